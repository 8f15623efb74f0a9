/*
 * Supplies the propagation state information to evaluators as a parameter. getEvaluator hands the
 * group a callback that calls the static createEvaluator, which returns a plain ParameterEvaluator
 * bound to that group. A shared default instance is made when the class loads.
 */
package agi.foundation.propagators.advanced;

import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.infrastructure.IEvaluatorParameter;
import agi.foundation.infrastructure.ParameterEvaluator;

import javax.annotation.Nonnull;

/**
Represents a parameter that supplies the {@link PropagationEvaluationInformation}  of the propagation state
to evaluators.
*/

public class PropagationStateParameter implements IEvaluatorParameter<PropagationEvaluationInformation>
{
    public PropagationStateParameter()
    {
        // The license check runs first, so building any instance, including the default one, fails
        // if it throws.
        ComponentLibrary.getModels().validateLicense();
    }

    @SuppressWarnings({"unchecked", "deprecation"})
    public final ParameterEvaluator<PropagationEvaluationInformation> getEvaluator(final EvaluatorGroup group)
    {
        // A null group is rejected before any callback is built.
        if (group == null)
			throw new ArgumentNullException("group");

        final PropagationStateParameter parameter = this;

        // The callback names the declaring class, method and parameter types of createEvaluator,
        // and this parameter is passed as its argument.
        return group.createEvaluator(new EvaluatorGroup.Callback1<ParameterEvaluator<PropagationEvaluationInformation>, PropagationStateParameter>(PropagationStateParameter.class, "createEvaluator",
            new Class[] { EvaluatorGroup.class, PropagationStateParameter.class})
        {
            public ParameterEvaluator<PropagationEvaluationInformation> invoke(final EvaluatorGroup group, final PropagationStateParameter parameter)
            {
                return PropagationStateParameter.createEvaluator(group, parameter);
            }
        }
        , parameter);
    }

    /**
     * The parameter argument goes unused here.
     */
    @Nonnull
    private static ParameterEvaluator<PropagationEvaluationInformation> createEvaluator(@Nonnull final EvaluatorGroup group, final PropagationStateParameter parameter)
    {
        // The ParameterEvaluator supports all of the functionality we need for this parameter
        return new ParameterEvaluator<PropagationEvaluationInformation>(group);
    }

    @Nonnull
    public static PropagationStateParameter getDefaultInstance()
    {
        return s_instance;
    }

    /**
     * Created once, so getDefaultInstance returns the same object on every call.
     */
    @Nonnull
    private static PropagationStateParameter s_instance = new PropagationStateParameter();
}
