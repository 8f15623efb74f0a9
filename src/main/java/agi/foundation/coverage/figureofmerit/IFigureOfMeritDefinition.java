package agi.foundation.coverage.figureofmerit;

import agi.foundation.IServiceProvider;
import agi.foundation.coverage.CoverageData;
import agi.foundation.geometry.Scalar;
import agi.foundation.infrastructure.ValueDefinition;

import javax.annotation.Nonnull;

/**
 * Defines an object which results in a scalar figure of merit after taking a coverage result as an input.
 */
public abstract interface IFigureOfMeritDefinition
{
    /**
     * Obtain the scalar figure of merit for this definition.
     * 
     * @param coverageResultDefinition
     *            The source {@link ValueDefinition}&lt;{@link CoverageData}&gt; that is the input to the
     *            figure of merit evaluation.
     * @param context
     *            the context object in which the evaluator is being obtained.
     * @return A {@link Scalar} for the a scalar figure of merit.
     */
    @Nonnull
    Scalar getScalarFigureOfMerit(ValueDefinition<CoverageData> coverageResultDefinition,
                                  @Nonnull IServiceProvider context);
}
