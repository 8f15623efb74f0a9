package agi.foundation.numericalmethods;

import agi.foundation.compatibility.Delegate;
import agi.foundation.time.JulianDate;

import javax.annotation.Nonnull;

/**
 * A real-valued function of a {@link JulianDate}.
 */
public abstract class JulianDateSimpleFunction extends Delegate
{
    /**
     * Initializes a new instance.
     */
    public JulianDateSimpleFunction()
    {
    }

    /**
     * Evaluates the function.
     * @param date The date at which to evaluate the function.
     * @return The value of the function.
     */
    public abstract double invoke(@Nonnull JulianDate date);
}
