package agi.foundation.propagators;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Localization;
import agi.foundation.Motion1;
import agi.foundation.PropertyInvalidException;
import agi.foundation.TypeLiteral;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.ArrayConverter;
import agi.foundation.compatibility.CultureInfoHelper;
import agi.foundation.compatibility.IntHelper;
import agi.foundation.compatibility.PrimitiveHelper;
import agi.foundation.geometry.Scalar;
import agi.foundation.geometry.ScalarEvaluator;
import agi.foundation.geometry.ScalarPropagationParameter;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.numericalmethods.DerivativeMode;
import agi.foundation.propagators.advanced.PropagationStateElement;
import agi.foundation.propagators.advanced.PropagationStateElementConverter;
import agi.foundation.propagators.advanced.PropagationStateElementEvaluator;
import agi.foundation.propagators.advanced.PropagationStateParameter;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The state values are given by explicit relation to a Motion.
 */
public class PropagationScalar extends PropagationStateElement {
    /**
     * Initializes a new instance of this class.
     */
    public PropagationScalar() {
        // The identification is built from hashCode() and formatted with the invariant culture, so
        // the digits do not depend on the locale.
        setIdentification("PropagationScalar" + IntHelper.toString(hashCode(), CultureInfoHelper.getInvariantCulture()));
        // The copy constructor does not run this; it clones or maps the template's parameter
        // instead.
        m_scalar = new ScalarPropagationParameter();
    }

    /**
     * Initializes a new instance of this class.
     * @param initialState The initial state values.
     */
    public PropagationScalar(@Nonnull double... initialState) {
        this();
        Double[] values = ArrayConverter.convertArray(initialState);
        // The number of values fixes the initial motion's order. For example, new
        // PropagationScalar(5.0) gives order 0, so getOrder() reports 1.
        m_initialState = new Motion1<Double>(values);
        ArrayConverter.convertArray(values, initialState);
    }

    /**
     * Initializes a new instance of this class.
     * @param template The clone template.
     * @param context The context.
     */
    protected PropagationScalar(@Nonnull PropagationScalar template, @Nonnull CopyContext context) {
        super(template, context);
        // The initial state and weights are shared with the template by reference. The rate is
        // passed through the context, and the parameter is cloned unless the context already maps
        // it.
        m_initialState = template.m_initialState;
        m_rate = (Scalar)context.updateReference(template.m_rate);
        m_weights = template.m_weights;
        m_scalar = (ScalarPropagationParameter)context.cloneIfNotMapped(template.m_scalar);
    }

    /**
     * Clones this instance.
     * @param context The context.
     * @return A deep copy of this instance.
     */
    public Object clone(CopyContext context) {
        return new PropagationScalar(this, context);
    }

    /**
     * Gets a value indicating whether
     * the specified element defines the
     * same propagator parameter
     * as this element.
     * @param element The element to check.
     * @return <code>true</code> if the given
     * element defines the same propagator
     * parameter as this element;
     * otherwise, <code>false</code>.
     */
    @Override
    protected final boolean checkForSameDefinition(PropagationStateElement element) {
        // The field checks run first. The typed overload then lets a subclass add its own
        // conditions.
        PropagationScalar typedElement = element instanceof PropagationScalar ? (PropagationScalar) element : null;
        return typedElement != null &&
            areSameDefinition(m_initialState, typedElement.m_initialState) &&
            areSameDefinition(m_rate, typedElement.m_rate) &&
            areSameDefinition(m_scalar, typedElement.m_scalar) &&
            areSameDefinition(m_weights, typedElement.m_weights) &&
            checkForSameDefinition(typedElement);
    }

    /**
     * Gets a value indicating whether
     * the specified element defines the
     * same propagator parameter
     * as this element.
     * @param element The element to check.
     * @return <code>true</code> if the given
     * element defines the same propagator
     * parameter as this element;
     * otherwise, <code>false</code>.
     */
    protected boolean checkForSameDefinition(PropagationScalar element) {
        // The exact class test means a subclass instance never matches unless the subclass
        // overrides this overload.
        return element != null && element.getClass() == PropagationScalar.class;
    }

    /**
     * Computes the current definition hash code.
     * @return The current definition hash code.
     */
    @Override
    protected int computeCurrentDefinitionHashCode() {
        // This combines the same fields compared in checkForSameDefinition, so elements with equal
        // definitions hash equally.
        return HashCode.combine(65655893, super.computeCurrentDefinitionHashCode(), DefinitionalObject.getDefinitionHashCode(m_initialState), DefinitionalObject.getDefinitionHashCode(m_rate), DefinitionalObject.getDefinitionHashCode(m_scalar), DefinitionalObject.getDefinitionHashCode(m_weights));
    }

    /**
     * Enumerates the dependencies of this instance
     * by calling the {@link DependencyEnumerator#enumerate(agi.foundation.infrastructure.DefinitionalObject)} method of the given
     * enumerator for each dependency.
     * @param enumerator The dependency enumerator.
     */
    public void enumerateDependencies(DependencyEnumerator enumerator) {
        // Only the rate and the integration parameter are reported as dependencies.
        super.enumerateDependencies(enumerator);
        enumerator.enumerate(m_rate);
        enumerator.enumerate(m_scalar);
    }

    /**
     * Freezes aggregated objects.
     */
    @Override
    protected void freezeAggregatedObjects() {
        super.freezeAggregatedObjects();
        // Only the integration parameter is frozen here. The setters on this class are guarded by
        // throwIfFrozen.
        m_scalar.freeze();
    }

    /**
     * Gets a value indicating the dimension of the element.  Dimension must be constant over time.
     * @return A value indicating the dimension.
     */
    public int getDimension() {
        return 1; 
    }

    /**
     * Gets a value indicating the order of the derivatives available on the element.  Order must be constant over time.
     * @return A value indicating the order.
     */
    public int getOrder() {
        // The element order is one more than the initial motion's order. An initial value plus
        // first derivative (order 1) gives 2.
        if (m_initialState == null) {
            throw new PropertyInvalidException("InitialState", PropertyInvalidException.PropertyMustBeSet);
        }
        return m_initialState.getOrder() + 1;
    }

    /**
     * Gets the initial condition.  Partial derivatives ought to be zero.
     * @return A motion describing the initial state.
     */
    @Nonnull
    public final Motion1<Double> getInitialState() {
        // When no initial state is set, this returns a new empty motion that is not stored, so
        // getOrder() still throws.
        return PrimitiveHelper.getValueOrDefault(m_initialState, new Motion1<Double>());
    }

    /**
     * Sets the initial condition.  Partial derivatives ought to be zero.
     * @param value A motion describing the initial state.
     */
    public final void setInitialState(@Nonnull Motion1<Double> value) {
        throwIfFrozen();
        m_initialState = value;
    }

    /**
     * Gets a function describing the weights to use when calculating the norm of derivatives.
     * @return An vector containing the weights at various derivative orders.
     */
    @Nonnull
    public final Motion1<Double> getAdaptiveWeights() {
        // Default weights are built lazily as getOrder() ones, giving the same order as the
        // initial state. For example, initial order 1 gives two weights of 1.0, which is order 1.
        // This throws when the initial state is unset. Once built, the weights are kept even if
        // the initial state later changes order, and getConverter then rejects them.
        if (m_weights == null) {
            double[] values = new double[getOrder()];
            for (int i = 0; i < getOrder(); i++) {
                values[i] = 1.0;
            }
            Double[] weights = ArrayConverter.convertArray(values);
            m_weights = new Motion1<Double>(weights);
            ArrayConverter.convertArray(weights, values);
        }

        return m_weights;
    }

    /**
     * Sets a function describing the weights to use when calculating the norm of derivatives.
     * @param value An vector containing the weights at various derivative orders.
     */
    public final void setAdaptiveWeights(@Nonnull Motion1<Double> value) {
        throwIfFrozen();
        m_weights = value;
    }

    /**
     * Gets the scalar value to use when propagating.
     * @return A parameter for this state element.
     */
    public final Scalar getIntegrationValue() {
        return m_scalar;
    }

    /**
     * Gets an expression for the value of the derivatives of the scalar value.
     * @return A scalar value.
     */
    public final Scalar getScalarDerivative() {
        return m_rate;
    }

    /**
     * Sets an expression for the value of the derivatives of the scalar value.
     * @param value A scalar value.
     */
    public final void setScalarDerivative(Scalar value) {
        throwIfFrozen();
        m_rate = value;
    }

    /**
     * Gets the parameter for the element.
     *
     * @return The state parameter.
     */
    @Override
    public PropagationStateParameter getStateParameter() {
        return m_scalar.getStateParameter();
    }

    /**
     * Sets the parameter for the element.
     * @param value The parameter to set.
     */
    @Override
    public void setStateParameter(PropagationStateParameter value) {
        m_scalar.setStateParameter(value);
    }

    /**
     * Gets a converter for use inside evaluators.
     * @param group The set of things causing this calculation.
     * @param stateIndices The indices of derivatives for the values.
     * @return A converter.
     */
    @Override
    public PropagationStateElementConverter getConverter(EvaluatorGroup group, @Nonnull Motion1<int[]> stateIndices) {
        if (group == null) {
            throw new ArgumentNullException("group");
        }
        if (m_initialState == null) {
            throw new PropertyInvalidException("InitialState", PropertyInvalidException.PropertyMustBeSet);
        }
        PropertyInvalidException.validateNonNull(getScalarDerivative(), "ScalarDerivative");
        // The weights, when present, must have exactly the initial state's derivative order.
        if (m_weights != null && m_weights.getOrder() != m_initialState.getOrder()) {
            throw new PropertyInvalidException("AdaptiveWeights", Localization.getAdaptiveWeightsOrderInconsistent());
        }

        // There is one entry per derivative order. Because the dimension is 1, only the first
        // index of each row is used.
        int[] indices = new int[stateIndices.getOrder() + 1];
        for (int i = 0; i < indices.length; i++) {
            indices[i] = stateIndices.get(i)[0];
        }
        Integer[] target = ArrayConverter.convertArray(indices);
        // This points the integration parameter's evaluators in the group at these state slots.
        ScalarPropagationParameter.configureIndicesOnEvaluator(group, m_scalar, new Motion1<Integer>(target));
        ArrayConverter.convertArray(target, indices);

        // Weights are passed only when m_weights is set, either explicitly or by an earlier call
        // to getAdaptiveWeights.
        return m_weights != null ?
            new PropagationConverter(getIdentification(), stateIndices, m_initialState, m_weights) :
            new PropagationConverter(getIdentification(), stateIndices, m_initialState);
    }

    /**
     * Gets an evaluator that will report the derivatives of the states.
     * @param group The set of things causing this calculation.
     * @return An evaluator for this element's derivatives.
     */
    @Override
    public PropagationStateElementEvaluator getDerivatives(EvaluatorGroup group) {
        // These are the same checks as in getConverter, so a bad configuration fails before any
        // evaluator is created.
        if (group == null) {
            throw new ArgumentNullException("group");
        }
        if (m_initialState == null) {
            throw new PropertyInvalidException("InitialState", PropertyInvalidException.PropertyMustBeSet);
        }
        PropertyInvalidException.validateNonNull(getScalarDerivative(), "ScalarDerivative");
        if (m_weights != null && m_weights.getOrder() != m_initialState.getOrder()) {
            throw new PropertyInvalidException("AdaptiveWeights", Localization.getAdaptiveWeightsOrderInconsistent());
        }

        // The group builds the evaluator by invoking this callback, which calls back into
        // createEvaluator.
        return (PropagationStateElementEvaluator) group.createEvaluator(new EvaluatorGroup.Callback0<PropagationStateElementEvaluator>(this, "createEvaluator", EvaluatorGroup.class) {
            @Override
            public PropagationStateElementEvaluator invoke(EvaluatorGroup group) {
                return PropagationScalar.this.createEvaluator(group);
            }
        });
    }
    
    /**
     * Creates an evaluator for the component's
     * derivative.
     * @param group The evaluator group.
     * @return An evaluator.
     */
    @Nonnull
    private PropagationStateElementEvaluator createEvaluator(@Nonnull EvaluatorGroup group) {
        // m_rate is non-null here because getDerivatives validated it before the callback runs.
        ScalarEvaluator scalarEvaluator = m_rate.getEvaluator(group);
        return new ScalarStateEvaluator(group, scalarEvaluator);
    }

    /**
     * The adaptive weights backing field (optional).
     */
    @Nullable
    private Motion1<Double> m_weights;

    /**
     * The initial condition backing field.
     */
    @Nullable
    private Motion1<Double> m_initialState;

    /**
     * The rate field.
     */
    private Scalar m_rate;

    /**
     * The integration value.
     */
    private ScalarPropagationParameter m_scalar;
    
    /**
     * Provides a conversion from an array into a state element value.
     */
    private static final class PropagationConverter extends PropagationStateElementConverter {
        /**
         * Initializes a new instance of this class.
         * @param name The name of the state element, used for error messages.
         * @param stateIndices An array indicating where the results of this converter are stored.
         * @param initialState The motion for the initial state.
         */
        public PropagationConverter(String name, @Nonnull Motion1<int[]> stateIndices, @Nonnull Motion1<Double> initialState) {
            // When no weights are given, the converter is built with the initial state only.
            super(name, stateIndices, convertInitialState(initialState));
        }

        /**
         * Initializes a new instance of this class.
         * @param name The name of the state element, used for error messages.
         * @param stateIndices An array indicating where the results of this converter are stored.
         * @param initialState The motion for the initial state.
         * @param weights The weights for use in deciding step sizes.
         */
        public PropagationConverter(String name, @Nonnull Motion1<int[]> stateIndices, @Nonnull Motion1<Double> initialState, @Nonnull Motion1<Double> weights) {
            // The weights are converted to the same one-element-per-order shape as the initial
            // state.
            super(name, stateIndices, convertInitialState(initialState), convertInitialState(weights));
        }

        /**
         * Initializes a new instance of this class.
         * @param template The clone template.
         * @param cloneContext The context.
         */
        private PropagationConverter(@Nonnull PropagationConverter template, @Nonnull CopyContext cloneContext) {
            super(template, cloneContext);
        }
        
        /**
         * Clones this instance.
         * @param context The context.
         * @return A deep copy of this instance.
         */
        @Override
        public Object clone(CopyContext context) {
            return new PropagationConverter(this, context);
        }

        /**
         * Converts the initial state.
         * @param initialState The initial state.
         * @return The converted initial state.
         */
        @Nonnull
        private static Motion1<double[]> convertInitialState(@Nonnull Motion1<Double> initialState) {
            // This builds one single-element row per derivative order. For example, {2.0, 0.5}
            // (order 1) becomes {{2.0}, {0.5}}.
            double[][] initialValue = new double[initialState.getOrder() + 1][];
            for (int i = 0; i <= initialState.getOrder(); i++) {
                initialValue[i] = new double[1];
                initialValue[i][0] = initialState.get(i);
            }

            return new Motion1<double[]>(initialValue);
        }

        /**
         * Gets the type of output
         * this converter creates.
         *
         * @return The type of output
         * this converter creates.
         */
        @Override
        public Class<?> getTypeOfOutput() {
            return s_typeOfOutput;
        }

        /**
         * The type of output
         * this converter creates.
         */
        @Nonnull
        private static Class<?> s_typeOfOutput = typeOf(new TypeLiteral<Double>() {});

        /**
         * Gets the type of the given literal.
         * @param <T> The type of the literal.
         * @param literal The literal.
         * @return {@code T}.
         */
        @Nonnull
        private static <T> Class<?> typeOf(TypeLiteral<T> literal) { return literal.asClass(); }

        /**
         * Gets a value indicating the dimension of the output (the row dimension, where each row has one dimension).  
         * This value should correspond to the first dimension of the state indices entry of this type.  It must be 
         * constant over time for a given model configuration.  Dimension is needed so routines that interact with converters
         * can directly size their arrays appropriately.
         * @return A value indicating the dimension (should be one or larger).
         */
        public int getDimension() {
            return 1;
        }

        /**
         * Extracts a motion from the provided state.  Derivative order returned must correspond to the second dimension of the stateIndices entry of this type.
         * @param <T> The type of object associated with this element (a subclass of PropagationStateOutput<T>).
         * @param state The state to use.
         * @return A motion.
         */
        @Override
        @Nonnull
        public <T> Motion1<T> convertState(double[] state) {
            // This reads one value per derivative order from the first index of each row in the
            // state indices.
            double[] motion = new double[this.getStateIndices().getOrder() + 1];
            for (int i = 0; i <= this.getStateIndices().getOrder(); i++) {
                motion[i] = state[this.getStateIndices().get(i)[0]];
            }

            Double[] outputMotion = ArrayConverter.convertArray(motion);
            return (Motion1<T>)new Motion1<Double>(outputMotion);
        }

        /**
         * Extracts a matrix with the motion as columns from the provided state.  Derivative order returned must correspond to the second dimension of the stateIndices entry of this type.
         * @param state The state to use.
         * @return A matrix describing an element.
         */
        @Override
        @Nonnull
        public Motion1<double[]> getElementFromState(double[] state) {
            // This gives the same slots as convertState, but each value is wrapped in a
            // one-element row.
            double[][] cols = new double[this.getStateIndices().getOrder() + 1][];
            for (int i = 0; i <= this.getStateIndices().getOrder(); i++) {
                cols[i] = new double[1];
                cols[i][0] = state[this.getStateIndices().get(i)[0]];
            }

            return new Motion1<double[]>(cols);
        }

        /**
         * Adjusts the provided state with the provided new motion values.
         * @param <T> The type of value associated with this element (a subclass of PropagationStateOutput<T>).
         * @param state The state to adjust.
         * @param newMotion The new motion value.
         * @return Indication of whether the derivative order was large enough, true if it was, false if not.
         */
        @Override
        public <T> boolean adjustStateWithType(double[] state, @Nonnull Motion1<T> newMotion) {
            int order = this.getOrder();
            // At most getOrder() entries are written, and never more than the motion supplies.
            // With order 2, a motion of order 1 writes two values and returns true; order 0 writes
            // one and returns false; order 3 writes two and returns false.
            for (int i = 0; i < order && i <= newMotion.getOrder(); i++) 
            {
                Object uncheckedValue = newMotion.get(i);
                // Entries must be Double. Entries before a wrong-typed one have already been
                // written when the exception is thrown.
                if (uncheckedValue instanceof Double) {
                    Double value = (Double)uncheckedValue;
                    state[this.getStateIndices().get(i)[0]] = value;
                } else {
                    throw new IllegalStateException(Localization.stateOutputIncorrectType(this.getIdentification(), double.class));
                }
            }

            return newMotion.getOrder() == order - 1;
        }

        /**
         * Adjusts the provided state with the provided derivative matrix.
         * @param state The state to adjust.
         * @param newDerivatives The new state values.
         * @return Indication of whether the derivative order was large enough, true if it was, false if not.
         */
        @Override
        public boolean adjustStateFromElement(double[] state, @Nonnull Motion1<double[]> newDerivatives) {
            int order = this.getOrder();
            // This applies the same bounds and result rule as adjustStateWithType, without a type
            // check.
            for (int i = 0; i < order && i <= newDerivatives.getOrder(); i++) {
                state[(this.getStateIndices()).get(i)[0]] = newDerivatives.get(i)[0];
            }

            return newDerivatives.getOrder() == order - 1;
        }
    }

    /**
     * Provides the state parameter.
     */
    private static final class ScalarStateEvaluator extends PropagationStateElementEvaluator {
        /**
         * Initializes a new instance of this class.
         * @param group The set of things that might cause change in the element.
         * @param rateEvaluator The rate evaluator.
         */
        public ScalarStateEvaluator(@Nonnull EvaluatorGroup group, @Nonnull ScalarEvaluator rateEvaluator) {
            super(group);
            // The argument is checked explicitly because the annotation alone does not stop a null
            // from being passed.
            if (rateEvaluator == null) {
                throw new ArgumentNullException("rateEvaluator");
            }
            m_rateEvaluator = rateEvaluator;
        }

        /**
         * Initializes a new instance of this class.
         * @param template The clone template.
         * @param context The clone context.
         */
        private ScalarStateEvaluator(@Nonnull ScalarStateEvaluator template, @Nonnull CopyContext context) {
            super(template, context);
            // The template's reference is copied first, then remapped through the context by the
            // next call.
            m_rateEvaluator = template.m_rateEvaluator;
            updateEvaluatorReferences(context);
        }

        /**
         * Updates references to other evaluators
         * stored in this evaluator as part of a clone operation.
         * @param context The context.
         */
        @Override
        public void updateEvaluatorReferences(CopyContext context) {
            // The context may substitute the copied rate evaluator for the template's one.
            m_rateEvaluator = (ScalarEvaluator)context.updateReference(m_rateEvaluator);
        }

        /**
         * Clones this instance.
         * @param context The context.
         * @return A deep copy of this instance.
         */
        @Override
        public Object clone(CopyContext context) {
            return new ScalarStateEvaluator(this, context);
        }

        /**
         * Releases the managed resources used by
         * this object and optionally releases the
         * unmanaged resource.
         * @param disposing Indicates whether
         * the managed resource should be
         * released.
         */
        @Override
        protected void dispose(boolean disposing) {
            if (disposing) {
                // The rate evaluator is closed only on the disposing path.
                m_rateEvaluator.close();
            }
        }

        /**
         * Adds the time intervals when the underlying objects are available to the given collection.
         * @param collection The collection.
         * @return The collection.
         */
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection collection) {
            // Availability, time variation and thread safety all follow the rate evaluator alone.
            return m_rateEvaluator.getAvailabilityIntervals(collection);
        }

        /**
         * Gets an indicator whether this operator can evaluate for a time value.
         * @param time The time evaluated for.
         * @return True if the operator is available at <paramref name="time"/>, false if it is not.
         */
        public boolean isAvailable(@Nonnull JulianDate time) {
            return m_rateEvaluator.isAvailable(time);
        }

        /**
         * Gets an indicator whether this operator is time varying.
         * @return True if this operator is time varying; otherwise false.
         */
        public boolean getIsTimeVarying() {
            return m_rateEvaluator.getIsTimeVarying();
        }

        /**
         * Gets an indicator whether this operator is thread safe for a read operation.
         * @return True if this operator is thread safe for a read operation; otherwise false.
         */
        public boolean getIsThreadSafe() {
            return m_rateEvaluator.getIsThreadSafe();
        }

        /**
         * Adds the derivatives of this state element.
         * @param time The time of evaluation.
         * @param derivativeMode The derivative mode.
         * @param state The state derivatives.
         */
        @Override
        public void addDerivatives(@Nonnull JulianDate time, @Nonnull DerivativeMode derivativeMode, @Nonnull PropagationStateArray state) {
            // In PERTURBATION_EVALUATION mode nothing is written, so derivative slot 0 keeps its
            // prior value. Otherwise the rate goes into slot 0.
            if (derivativeMode != DerivativeMode.PERTURBATION_EVALUATION) {
                Double value = m_rateEvaluator.evaluate(time);
                state.set(0, value);
            }
        }

        /**
         * The rate evaluator.
         */
        @Nonnull
        private ScalarEvaluator m_rateEvaluator;
    }
}
