package agi.foundation.infrastructure;

import agi.foundation.IEvaluator;
import agi.foundation.time.JulianDate;

import javax.annotation.Nonnull;

/**
 * An evaluator whose value depends on a date and on the value of one parameter.
 *
 * @param <TParameter> The type of the parameter.
 * @param <T> The type of the value.
 */
public interface IParameterizedEvaluator1<TParameter, T> extends IEvaluator
{
    /**
     * Sets the parameter and computes the value at the date.
     *
     * @param date The date.
     * @param parameter The value of the parameter.
     * @return The value.
     */
    T evaluate(@Nonnull JulianDate date, TParameter parameter);
}
