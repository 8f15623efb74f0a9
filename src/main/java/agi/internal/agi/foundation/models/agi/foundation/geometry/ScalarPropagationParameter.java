package agi.internal.agi.foundation.models.agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IEvaluator;
import agi.foundation.Motion1;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.ArrayConverter;
import agi.foundation.compatibility.ObjectHelper;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.geometry.Scalar;
import agi.foundation.geometry.ScalarEvaluator;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.ParameterEvaluator;
import agi.foundation.numericalmethods.advanced.IPartialDifferentiable;
import agi.foundation.numericalmethods.advanced.PartialDerivativesEvaluator;
import agi.foundation.numericalmethods.advanced.PartialDerivativesFixed;
import agi.foundation.propagators.advanced.PropagationEvaluationInformation;
import agi.foundation.propagators.advanced.PropagationStateParameter;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import java.util.List;

/**
 * Defines a scalar value whose value and partial derivatives are given directly by a propagation state parameter or a component of a state vector parameter.
 */
@Internal
public final class ScalarPropagationParameter extends Scalar implements IPartialDifferentiable
{
    /**
     * Creates a default scalar propagation parameter instance.
     * <p>The state parameter property defaults to the default state parameter instance.
     */
    public ScalarPropagationParameter()
    {
    }

    /**
     * Clones the specified source.
     * @param source The source.
     * @param context The context.
     */
    private ScalarPropagationParameter(ScalarPropagationParameter source, CopyContext context)
    {
        super(source, context);
        m_parameter = (PropagationStateParameter) context.updateReference(source.m_parameter);
    }

    /**
     * Clones this instance.
     * @param context The context.
     * @return A copy of this instance.
     */
    @Override
	public Object clone(CopyContext context)
    {
        return new ScalarPropagationParameter(this, context);
    }

	protected final boolean checkForSameDefinition(Scalar value)
    {
        // Definitions match only when both refer to the same object. Equal instances therefore
        // always share the hash below.
        boolean result = ObjectHelper.referenceEquals(this, value);
        return result;
    }

    @Override
	protected int computeCurrentDefinitionHashCode()
    {
        int hashCode = HashCode.combine(37929213, super.computeCurrentDefinitionHashCode(),
            DefinitionalObject.getDefinitionHashCode(m_parameter));
        return hashCode;
    }

    /**
     * Enumerates the dependencies of this definition: the base's and the state parameter.
     */
    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
        enumerator.enumerate(m_parameter);
    }

    /**
     * Gets the parameter defining this scalar.
     * This property may not be null.
     * @return The parameter.
     * @see #setStateParameter
     */
    public final PropagationStateParameter getStateParameter()
    {
        return m_parameter;
    }
    /**
     * Sets the parameter defining this scalar.
     * This property may not be null.
     * @param value The parameter.
     * @see #getStateParameter
     */
    public final void setStateParameter(PropagationStateParameter value)
    {
        throwIfFrozen();
        m_parameter = value;
    }
    /**
     * The parameter starts as the shared default instance rather than null.
     */
    private PropagationStateParameter m_parameter = PropagationStateParameter.getDefaultInstance();

    /**
     * Gets the dimension of this value.
     * @return For scalar values, this property will always be 1.  For vectors, the dimension will
     * be 2 or 3 depending on whether the motion is planar or spatial, respectively.
     * @see Scalar#getDimension
     */
    @Override
	public final int getDimension()
    {
        return 1;
    }

    /**
     * Gets an evaluator for this scalar value.
     * @param group The evaluator group.
     * @return The evaluator.
     * @see Scalar#getEvaluator
     */
    @Override
	public ScalarEvaluator getEvaluator(EvaluatorGroup group)
    {
        // The group is passed a named callback and the parameter, so it can reuse an evaluator it
        // has already made for them.
        return (ScalarEvaluator) group.createEvaluator(new EvaluatorGroup.Callback1<IntegratedEvaluator, PropagationStateParameter>(this, "createEvaluator", new Class[]{EvaluatorGroup.class, PropagationStateParameter.class})
        	{
				@Override
				public IntegratedEvaluator invoke(EvaluatorGroup group, PropagationStateParameter arg) {
					return  createEvaluator(group, arg);
				}
			}, m_parameter);
    }

    private IntegratedEvaluator createEvaluator(EvaluatorGroup group, PropagationStateParameter parameter)
    {
        // By default only state element 0 is read, as a value with no derivatives.
        return new IntegratedEvaluator(group, parameter, new Motion1<Integer>(new Integer[]{Integer.valueOf(0)}));
    }

    /**
     * Method used by ScalarPropagationParameter to set the indices particular for this Scalar Motion.
     * @param group The evaluator group.
     * @param scalar The scalar whose evaluator is configured.
     * @param indices The array of indices referencing scalar elements on the parameter for which this motion is represented.
     */
    public static void configureIndicesOnEvaluator(EvaluatorGroup group, final ScalarPropagationParameter scalar, Motion1<Integer> indices)
    {
        // This uses the same callback name and parameter as getEvaluator, so the group can hand
        // back the evaluator built there. setIndices then changes which state elements that
        // evaluator reads.
        IntegratedEvaluator evaluator = (IntegratedEvaluator) group.createEvaluator(new EvaluatorGroup.Callback1<IntegratedEvaluator, PropagationStateParameter>(scalar, "createEvaluator", new Class[]{EvaluatorGroup.class, PropagationStateParameter.class})
        	{
				@Override
				public IntegratedEvaluator invoke(EvaluatorGroup g, PropagationStateParameter arg) {
					return  scalar.createEvaluator(g, arg);
				}
			}, scalar.m_parameter);
        evaluator.setIndices(indices);
    }

    /**
     * An evaluator for this ScalarPropagationParameter-derived motion.
     */
    private static final class IntegratedEvaluator extends ScalarEvaluator
    {
        /**
         * Create an IntegratedEvaluator.
         */
        public IntegratedEvaluator(EvaluatorGroup group, PropagationStateParameter parameter, Motion1<Integer> indices)
        {
            super();
            m_stateEvaluator = (ParameterEvaluator<PropagationEvaluationInformation>) parameter.getEvaluator(group);
            m_indices = indices;
        }

        /**
         * Clones the specified source.
         * @param source The source.
         * @param context The context.
         */
        private IntegratedEvaluator(IntegratedEvaluator source, CopyContext context)
        {
            super(source, context);
            // The copy shares the indices object with the source. setIndices replaces the
            // reference rather than changing it, so a later call on one does not affect the other.
            m_indices = source.m_indices;
            m_stateEvaluator = (ParameterEvaluator<PropagationEvaluationInformation>) source.m_stateEvaluator;
            // The state evaluator reference starts as the source's and is then remapped through
            // the context.
            updateEvaluatorReferences(context);
        }

        @Override
		public Double evaluate(JulianDate time)
        {
            double[] state = m_stateEvaluator.evaluate(time).getState();
            // The entry at order 0 gives the position in the state array of this scalar's value.
            return state[((Integer) m_indices.get(0)).intValue()];
        }

        @Override
		public Motion1<Double> evaluate(JulianDate time, int order)
        {
            double[] state = m_stateEvaluator.evaluate(time).getState();
            // The result length is capped by the available indices. For example, indices {4, 5}
            // have order 1, so order 3 gives a length of min(3, 1) + 1 = 2, filled from state[4]
            // and state[5].
            double[] stateMotion = new double[Math.min(order, m_indices.getOrder()) + 1];
            for (int j = 0; j < stateMotion.length; j++)
            {
                stateMotion[j] = state[((Integer) m_indices.get(j)).intValue()];
            }
            return new Motion1<Double>(ArrayConverter.convertArray(stateMotion));
        }

        @Override
		public boolean isAvailable(JulianDate time)
        {
            return m_stateEvaluator.isAvailable(time);
        }

        @Override
		public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection intersectedAvailability)
        {
            return m_stateEvaluator.getAvailabilityIntervals(intersectedAvailability);
        }

		public void updateEvaluatorReferences(CopyContext context)
        {
            m_stateEvaluator = (ParameterEvaluator<PropagationEvaluationInformation>) context.updateReference(m_stateEvaluator);
        }

        @Override
		public boolean getIsTimeVarying()
        {
            // The value is read from propagated state, so it is always reported as varying with
            // time.
            return true;
        }

        @Override
		public boolean getIsThreadSafe()
        {
            // Thread safety follows the state evaluator, since that evaluator does all the work.
            return m_stateEvaluator.getIsThreadSafe();
        }

		public Object clone(CopyContext context)
        {
            return new IntegratedEvaluator(this, context);
        }

        /**
         * Releases all of the managed or unmanaged resources used by this object.
         * @param disposing {@code true} to release both managed and unmanaged resources;
         * {@code false} to release only unmanaged resources.
         */
		protected void dispose(boolean disposing)
        {
            if (disposing)
            {
                // The state evaluator is disposed only on a managed dispose, because this
                // evaluator owns the reference it holds.
                m_stateEvaluator.dispose();
            }
        }

		public IEvaluator getCachingWrapper()
        {
            return this;
        }

        /**
         * Sets the indices.
         * @param value The value.
         */
        @Internal
        public final void setIndices(Motion1<Integer> value)
        {
            m_indices = value;
        }

        private ParameterEvaluator<PropagationEvaluationInformation> m_stateEvaluator;
        private Motion1<Integer> m_indices = new Motion1<Integer>();
    }

    /**
     * Gets a motion evaluator that calculates this scalar's partial derivatives with respect to a set of independent variables.
     * @param independentVariables The motion's independent variables.
     * @param group The evaluator group.
     * @return A partial derivatives motion evaluator for this IPartialDifferentiable instance.
     * @see IPartialDifferentiable#getPartialDerivativesEvaluator
     */
    @Override
	public final PartialDerivativesEvaluator getPartialDerivativesEvaluator(List<IPartialDifferentiable> independentVariables, EvaluatorGroup group)
    {
        // The group is checked before independentVariables, so a call with both null reports the
        // group.
        if (group == null)
        {
            throw new ArgumentNullException("group");
        }
        if (independentVariables == null)
        {
            throw new ArgumentNullException("independentVariables");
        }
        return (PartialDerivativesEvaluator) group.createEvaluator(new EvaluatorGroup.Callback1<PartialDerivativesEvaluator, List<IPartialDifferentiable>>(this, "createPartialEvaluator", new Class[]{EvaluatorGroup.class, List.class})
        	{
				@Override
				public PartialDerivativesEvaluator invoke(EvaluatorGroup group, List<IPartialDifferentiable> arg) {
					return  createPartialEvaluator(group, arg);
				}
			}, independentVariables);
    }

    private PartialDerivativesEvaluator createPartialEvaluator(EvaluatorGroup group, List<IPartialDifferentiable> independentVariables)
    {
        // Partials come from a fixed partial-derivatives object built for this scalar with respect
        // to no variables. They are then evaluated against the requested independent variables.
        return PartialDerivativesFixed.createPartialDerivativesWithRespectToNothing(this).getPartialDerivativesEvaluator(independentVariables, group);
    }
}
