package agi.foundation.numericalmethods.advanced;

import agi.foundation.EvaluatorGroup;
import agi.foundation.infrastructure.IEquatableDefinition;

import java.util.List;

/**
 * An object whose value has partial derivatives with respect to other such objects.
 */
public interface IPartialDifferentiable extends IEquatableDefinition
{
    /**
     * Gets the number of dimensions of the value; always the same, and never 0.
     */
    int getDimension();

    /**
     * Gets an evaluator of the partial derivatives of this object with respect to independent variables.
     * @param independentVariables The independent variables.
     * @param group The group in which to create evaluators.
     * @return The evaluator. Its matrix has a row for each dimension of this object and a column
     * for each dimension of those independent variables it depends on, listed by
     * {@link PartialDerivativesEvaluator#getIndependentVariables()}.
     */
    PartialDerivativesEvaluator getPartialDerivativesEvaluator(List<IPartialDifferentiable> independentVariables, EvaluatorGroup group);
}
