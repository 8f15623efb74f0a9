package agi.foundation.infrastructure;

import agi.foundation.IEvaluator;
import agi.foundation.time.JulianDate;

import javax.annotation.Nonnull;

/**
 * An evaluator whose value depends on a date and on the values of two parameters.
 *
 * @param <TParameter1> The type of the first parameter.
 * @param <TParameter2> The type of the second parameter.
 * @param <T> The type of the value.
 */
public interface IParameterizedEvaluator2<TParameter1, TParameter2, T> extends IEvaluator
{
    /**
     * Sets the parameters and computes the value at the date.
     *
     * @param date The date.
     * @param parameter1 The value of the first parameter.
     * @param parameter2 The value of the second parameter.
     * @return The value.
     */
    T evaluate(@Nonnull JulianDate date, TParameter1 parameter1, TParameter2 parameter2);
}
