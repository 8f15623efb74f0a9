package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IEvaluator;
import agi.foundation.Motion1;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.ParameterEvaluator;
import agi.foundation.numericalmethods.advanced.IPartialDifferentiable;
import agi.foundation.numericalmethods.advanced.PartialDerivativesEvaluator;
import agi.foundation.numericalmethods.advanced.PartialDerivativesFixed;
import agi.foundation.propagators.advanced.PropagationEvaluationInformation;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/** 
 * Scalar value based on a state parameter defined at propagation time.
 */
@Internal @Deprecated
public final class ScalarPropagationParameter extends Scalar implements IPartialDifferentiable
{
    /** 
     * Initializes a new instance of the ScalarPropagationParameter class. 
     *  
     */
    public ScalarPropagationParameter()
    {
    }

    /**
     * Copy constructor for ScalarPropagationParameter.
     *
     * @param right The instance to copy.
     * @param context The context for this copy action.
     */
    private ScalarPropagationParameter(@Nonnull ScalarPropagationParameter right, @Nonnull CopyContext context)
    {
        super(right, context);
        // Remap the state parameter through the copy context, so that a deep copy points at the
        // copied parameter when the context copies it.
        m_parameter = (agi.foundation.propagators.advanced.PropagationStateParameter)context.updateReference(right.m_parameter);
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new ScalarPropagationParameter(this, context);
    }

    @Override
    protected boolean checkForSameDefinition(Scalar scalar)
    {
        // Only this very instance counts as the same definition. Another instance with the same
        // state parameter is still a different definition.
        return agi.foundation.compatibility.ObjectHelper.referenceEquals(this, scalar);
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // The hash combines a fixed seed, the base hash and the parameter's definition hash.
        return HashCode.combine(37929213, super.computeCurrentDefinitionHashCode(), DefinitionalObject.getDefinitionHashCode(m_parameter));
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
     * Gets the property that indicates the state parameter that forms the basis of this Scalar's
     * value.
     *  
     */
    public final agi.foundation.propagators.advanced.PropagationStateParameter getStateParameter()
    {
        return m_parameter;
    }

    /** 
     * Sets the property that indicates the state parameter that forms the basis of this Scalar's
     * value.
     *  
     */
    public final void setStateParameter(agi.foundation.propagators.advanced.PropagationStateParameter value)
    {
        throwIfFrozen();
        m_parameter = value;
    }

    /** 
     * Gets the dimension of the value of this Scalar.
     */
    public final int getDimension()
    {
        return 1;
    }

    /** 
     * Gets the evaluator for the scalar at the current state of the scalar and its dependencies.
     *  
     * @param group The group that will contain the evaluator.
     * @return The evaluator.
     */
    public ScalarEvaluator getEvaluator(EvaluatorGroup group)
    {
        // The group is given the callback and m_parameter as its key. configureIndicesOnEvaluator
        // builds the same callback and argument so that the group hands back this same evaluator
        // for it to configure.
        return (ScalarEvaluator)group.createEvaluator(new EvaluatorGroup.Callback1<IntegratedEvaluator, agi.foundation.propagators.advanced.PropagationStateParameter>(this, "createEvaluator", new Class[] { EvaluatorGroup.class, agi.foundation.propagators.advanced.PropagationStateParameter.class }) { @Override public IntegratedEvaluator invoke(EvaluatorGroup param1, agi.foundation.propagators.advanced.PropagationStateParameter param2) { return createEvaluator(param1, param2); } }, m_parameter);
    }

    @Nonnull
    private IntegratedEvaluator createEvaluator(@Nonnull EvaluatorGroup group, agi.foundation.propagators.advanced.PropagationStateParameter parameter)
    {
        // Default indices hold one entry, 0. This yields only the value, read from state element
        // 0, with no derivatives until setIndices is called.
        return new IntegratedEvaluator(group, parameter.getEvaluator(group), new Motion1<Integer>(new Integer[] { 0 }));
    }

    /** 
     * Call this method in the createEvaluator method of a derived scalar that has dependency of
     * type ScalarPropagationParameter to set the Indices property of the evaluator of that
     * ScalarPropagationParameter to turn on derivative calculation. The type and derivative order
     * of the indices determines which PropagationEvaluationInformation values, such as state
     * elements or derivatives, will be returned for the ScalarPropagationParameter.
     *  
     * @param group The evaluator group that is creating the call.
     * @param scalar The dependency object as specified in AddDependency.
     * @param indices The indices to set on the evaluator.
     */
    public static void configureIndicesOnEvaluator(@Nonnull EvaluatorGroup group, @Nonnull final ScalarPropagationParameter scalar, @Nonnull Motion1<Integer> indices)
    {
        if (group == null)
        {
            throw new ArgumentNullException("group");
        }

        if (scalar == null)
        {
            throw new ArgumentNullException("scalar");
        }

        (((IntegratedEvaluator)group.createEvaluator(new EvaluatorGroup.Callback1<IntegratedEvaluator, agi.foundation.propagators.advanced.PropagationStateParameter>(scalar, "createEvaluator", new Class[] { EvaluatorGroup.class, agi.foundation.propagators.advanced.PropagationStateParameter.class }) { @Override public IntegratedEvaluator invoke(EvaluatorGroup param1, agi.foundation.propagators.advanced.PropagationStateParameter param2) { return scalar.createEvaluator(param1, param2); } }, scalar.m_parameter))).setIndices(indices);
    }

    /** 
     * Creates an evaluator to calculate the partial derivatives with respect to a collection of
     * independent parameters at the current state of this IPartialDifferentiable.
     *  
     * @param independentVariables The collection of IPartialDifferentiable objects whose
     *            derivatives will be evaluated.
     * @param group The group that will contain the evaluator.
     * @return The newly created partial derivative evaluator.
     */
    public final PartialDerivativesEvaluator getPartialDerivativesEvaluator(java.util.List<IPartialDifferentiable> independentVariables, EvaluatorGroup group)
    {
        if (independentVariables == null)
        {
            throw new ArgumentNullException("independentVariables");
        }

        if (group == null)
        {
            throw new ArgumentNullException("group");
        }

        return (PartialDerivativesEvaluator)group.createEvaluator(new EvaluatorGroup.Callback1<PartialDerivativesEvaluator, java.util.List<IPartialDifferentiable>>(this, "createPartialEvaluator", new Class[] { EvaluatorGroup.class, java.util.List.class }) { @Override public PartialDerivativesEvaluator invoke(EvaluatorGroup param1, java.util.List<IPartialDifferentiable> param2) { return createPartialEvaluator(param1, param2); } }, independentVariables);
    }

    @Nonnull
    private PartialDerivativesEvaluator createPartialEvaluator(@Nonnull EvaluatorGroup group, @Nonnull java.util.List<IPartialDifferentiable> independentVariables)
    {
        // The partial derivatives are built as "with respect to nothing", so this scalar reports
        // no dependence on any of the independent variables passed in.
        return PartialDerivativesFixed.createPartialDerivativesWithRespectToNothing(this).getPartialDerivativesEvaluator(independentVariables, group);
    }

    /**
     * Starts as the default state parameter instance, so getEvaluator works before
     * setStateParameter is ever called.
     */
    private agi.foundation.propagators.advanced.PropagationStateParameter m_parameter = agi.foundation.propagators.advanced.PropagationStateParameter.getDefaultInstance();

    private static final class IntegratedEvaluator extends ScalarEvaluator
    {
        /**
         * Copy constructor
         *
         * @param frozenOriginal The frozen value from which to copy.
         * @param context The context for this copy action.
         */
        private IntegratedEvaluator(@Nonnull IntegratedEvaluator frozenOriginal, @Nonnull CopyContext context)
        {
            super(frozenOriginal, context);
            m_stateEvaluator = frozenOriginal.m_stateEvaluator;
            m_indices = frozenOriginal.m_indices;
            // The copy first shares the original's state evaluator, then swaps it for the
            // context's copy, if the context has one.
            updateEvaluatorReferences(context);
        }

        public IntegratedEvaluator(@Nonnull EvaluatorGroup group, @Nonnull ParameterEvaluator<PropagationEvaluationInformation> stateEvaluator, @Nonnull Motion1<Integer> indices)
        {
            super(group);
            if (stateEvaluator == null)
            {
                throw new ArgumentNullException("stateEvaluator");
            }

            m_stateEvaluator = stateEvaluator;
            m_indices = indices;
        }

        public void updateEvaluatorReferences(CopyContext context)
        {
            m_stateEvaluator = (ParameterEvaluator<PropagationEvaluationInformation>)context.updateReference(m_stateEvaluator);
        }

        @Override
        public Object clone(CopyContext context)
        {
            return new IntegratedEvaluator(this, context);
        }

        @Override
        protected void dispose(boolean disposing)
        {
            if (disposing)
            {
                // This evaluator owns the state evaluator and closes it when disposed.
                m_stateEvaluator.close();
            }
        }

        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection list)
        {
            return m_stateEvaluator.getAvailabilityIntervals(list);
        }

        public boolean isAvailable(@Nonnull JulianDate time)
        {
            return m_stateEvaluator.isAvailable(time);
        }

        public boolean getIsTimeVarying()
        {
            // Always reported as time varying, whatever the state evaluator says.
            return true;
        }

        public boolean getIsThreadSafe()
        {
            return m_stateEvaluator.getIsThreadSafe();
        }

        public Double evaluate(@Nonnull JulianDate time)
        {
            PropagationEvaluationInformation information = null;

            double[] state = null;

            information = (PropagationEvaluationInformation)m_stateEvaluator.evaluate(time);
            state = information.getState();
            // The value comes from the state element named by the first index. An index past the
            // end of the state array throws.
            return state[m_indices.get(0)];
        }

        @Nonnull
        public Motion1<Double> evaluate(@Nonnull JulianDate time, int derivativeOrder)
        {
            PropagationEvaluationInformation information = (PropagationEvaluationInformation)m_stateEvaluator.evaluate(time);
            double[] state = information.getState();

            // Gives one entry per derivative order, capped by the order of the indices. For
            // example, with derivativeOrder 3 and indices {4, 5} (order 1), the output has 2
            // entries: state[4] and state[5].
            double[] output = new double[Math.min(derivativeOrder, m_indices.getOrder()) + 1];

            for (int i = 0; i < output.length; ++i)
            {
                // Entry i is taken as is from the state slot named by index i. The state layout
                // must hold the i-th derivative at that slot.
                output[i] = state[m_indices.get(i)];
            }

            return new Motion1<Double>(agi.foundation.compatibility.ArrayConverter.<Double>convertArray(output));
        }

        public IEvaluator getCachingWrapper()
        {
            // Returns itself rather than a caching wrapper, so every evaluate call reads the state
            // evaluator again.
            return this;
        }

        private ParameterEvaluator<PropagationEvaluationInformation> m_stateEvaluator;
        private Motion1<Integer> m_indices = new Motion1<Integer>();

        /** 
         * Sets the indices to turn on derivatives for the state elements.
         *  
         * @param indices An Motion1 structure containing the indices to use for the derivatives.
         */
        @Deprecated @Internal
        public final void setIndices(@Nonnull Motion1<Integer> indices)
        {
            // Replacing the indices changes which state elements, and how many derivative orders,
            // later evaluate calls return.
            m_indices = indices;
        }
    }
}
