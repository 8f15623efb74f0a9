package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion1;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.infrastructure.IEvaluatorParameter;
import agi.foundation.infrastructure.ParameterEvaluator;

import javax.annotation.Nonnull;

/**
 * A parameter whose value is a {@link Cartesian} motion (for example the position and velocity of
 * a point being propagated), supplied to the evaluators that use it when they are evaluated
 * through a parameterized evaluator.
 */
public class CartesianParameter implements IEvaluatorParameter<Motion1<Cartesian>>
{
    /**
     * Initializes a new instance.
     */
    public CartesianParameter()
    {
    }

    /**
     * Gets the evaluator that holds the value of this parameter in the given group; the same
     * evaluator is returned for every request in the group.
     * @param group The group in which to create the evaluator.
     * @return The parameter evaluator.
     */
    @Override
    public ParameterEvaluator<Motion1<Cartesian>> getEvaluator(EvaluatorGroup group)
    {
        if (group == null)
        {
            throw new ArgumentNullException("group");
        }
        return group.createEvaluator(new EvaluatorGroup.Callback1<ParameterEvaluator<Motion1<Cartesian>>, CartesianParameter>(
                CartesianParameter.class, "createEvaluator", EvaluatorGroup.class, CartesianParameter.class)
        {
            @Override
            public ParameterEvaluator<Motion1<Cartesian>> invoke(EvaluatorGroup g, CartesianParameter parameter)
            {
                return createEvaluator(g, parameter);
            }
        }, this);
    }

    @Nonnull
    private static ParameterEvaluator<Motion1<Cartesian>> createEvaluator(@Nonnull EvaluatorGroup group, CartesianParameter parameter)
    {
        return new ParameterEvaluator<Motion1<Cartesian>>(group);
    }
}
