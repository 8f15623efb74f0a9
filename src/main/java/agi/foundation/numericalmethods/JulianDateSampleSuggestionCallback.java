package agi.foundation.numericalmethods;

import agi.foundation.compatibility.Delegate;
import agi.foundation.time.JulianDate;

import javax.annotation.Nonnull;

/**
 * A callback that suggests the next date at which a {@link JulianDateFunctionExplorer} samples its functions.
 */
public abstract class JulianDateSampleSuggestionCallback extends Delegate
{
    /**
     * Initializes a new delegate that invokes an instance method.
     * @param target The target object.
     * @param methodName The method's name.
     * @param parameterTypes The types of the method's parameters.
     */
    public JulianDateSampleSuggestionCallback(@Nonnull Object target, @Nonnull String methodName, @Nonnull Class<?>... parameterTypes)
    {
        super(target, methodName, parameterTypes);
    }

    /**
     * Suggests the next sample date.
     * @param lastSample The date of the last sample.
     * @param startDate The date at which the exploration started.
     * @param stopDate The date at which the exploration stops.
     * @return The next date to sample.
     */
    @Nonnull
    public abstract JulianDate invoke(@Nonnull JulianDate lastSample, @Nonnull JulianDate startDate, @Nonnull JulianDate stopDate);
}
