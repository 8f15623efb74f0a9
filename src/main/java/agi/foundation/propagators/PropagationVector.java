package agi.foundation.propagators;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Localization;
import agi.foundation.Motion1;
import agi.foundation.PropertyInvalidException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.CultureInfoHelper;
import agi.foundation.compatibility.IntHelper;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.geometry.Axes;
import agi.foundation.geometry.GeometryTransformer;
import agi.foundation.geometry.Vector;
import agi.foundation.geometry.VectorEvaluator;
import agi.foundation.geometry.VectorPropagationParameter;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.numericalmethods.DerivativeMode;
import agi.foundation.propagators.advanced.CartesianStateElementConverter;
import agi.foundation.propagators.advanced.PropagationStateElement;
import agi.foundation.propagators.advanced.PropagationStateElementConverter;
import agi.foundation.propagators.advanced.PropagationStateElementEvaluator;
import agi.foundation.propagators.advanced.PropagationStateParameter;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/// <summary>
/// A propagation parameter that describes a vector that varies over time.
/// </summary>
public class PropagationVector extends PropagationStateElement
{
    //#region Constructors

    /// <summary>
    /// Initializes a new instance of the PropagationVector class.
    /// </summary>
    public PropagationVector()
    {
        // The ID embeds this instance's hash code, formatted with the invariant culture so it
        // doesn't depend on the current locale.
        this.setIdentification("PropagationVector" + IntHelper.toString(this.hashCode(), CultureInfoHelper.getInvariantCulture()));
        m_vector = new VectorPropagationParameter();
    }

    /// <summary>
    /// Initializes a new instance of the PropagationVector class with an initial state.
    /// </summary>
    /// <param name="initialState">An array of Cartesian where each element represents the value of a timed derivative.</param>
    public PropagationVector(@Nonnull final Cartesian...initialState)
    {
        // this() runs first so the identification and m_vector exist before the initial state is
        // set.
        this();
        m_initialState = new Motion1<Cartesian>(initialState);
    }

    protected PropagationVector(@Nonnull final PropagationVector existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
        m_axes = context.updateReference(existingInstance.m_axes);
        // The initial state and weights are shared with the source rather than copied.
        m_initialState = existingInstance.m_initialState;
        m_vectorRate = context.updateReference(existingInstance.m_vectorRate);
        m_weights = existingInstance.m_weights;
        // m_vector is owned by this element. It is cloned unless this context already mapped it,
        // so the copy gets its own parameter.
        m_vector = context.cloneIfNotMapped(existingInstance.m_vector);
    }

    public Object clone(CopyContext context)
    {
        return new PropagationVector(this, context);
    }

    //#endregion

    //#region DefinitionalObject Overrides

    @Override
    protected final boolean checkForSameDefinition(final PropagationStateElement otherObject)
    {
        PropagationVector vector = otherObject instanceof PropagationVector ? (PropagationVector)otherObject : null;
        // Calls the PropagationVector overload below, so subclasses can extend the comparison by
        // overriding it.
        return vector != null &&
            DefinitionalObject.areSameDefinition(m_axes, vector.m_axes) &&
            DefinitionalObject.areSameDefinition(m_initialState, vector.m_initialState) &&
            DefinitionalObject.areSameDefinition(m_vector, vector.m_vector) &&
            DefinitionalObject.areSameDefinition(m_vectorRate, vector.m_vectorRate) &&
            DefinitionalObject.areSameDefinition(m_weights, vector.m_weights) &&
            this.checkForSameDefinition(vector);
    }

    protected boolean checkForSameDefinition(final PropagationVector otherObject)
    {
        // Exact class match, so a subclass instance never has the same definition as a
        // PropagationVector.
        return otherObject != null && PropagationVector.class == otherObject.getClass();
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // Hashes the same fields compared in checkForSameDefinition, so same definitions give the
        // same hash.
        return HashCode.combine(
            -1926105827,
            super.computeCurrentDefinitionHashCode(),
            DefinitionalObject.getDefinitionHashCode(m_axes),
            DefinitionalObject.getDefinitionHashCode(m_initialState),
            DefinitionalObject.getDefinitionHashCode(m_vector),
            DefinitionalObject.getDefinitionHashCode(m_vectorRate),
            DefinitionalObject.getDefinitionHashCode(m_weights));
    }

    //#endregion

    //#region RuntimeTypeObject Overrides

    @Override
    public void enumerateDependencies(final DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
        enumerator.enumerate(m_axes);
        enumerator.enumerate(m_vector);
        enumerator.enumerate(m_vectorRate);
    }

    @Override
    protected void freezeAggregatedObjects()
    {
        super.freezeAggregatedObjects();
        // m_vector is owned, so it is frozen along with this element.
        m_vector.freeze();
    }

    //#endregion

    //#region Elemental Members

    /**
     * Gets the number of derivative inputs used by this vector.
     */
    @Override
    public int getDimension()
    {
        // One value per Cartesian component, matching indices 0 to 2 written in addDerivatives.
        return 3;
    }

    /**
     * Gets the order of the state, including force and flux.
     */
    @Override
    public int getOrder()
    {
        // Throws when InitialState was never set; the same applies through getAdaptiveWeights.
        if (m_initialState == null)
            throw new PropertyInvalidException("InitialState", PropertyInvalidException.PropertyMustBeSet);
            
        // One more than the initial state's order, for the rate that addDerivatives supplies: an
        // initial state of order 0 gives order 1.
        return m_initialState.getOrder() + 1;
    }

    //#endregion

    //#region Public Members

    /// <summary>
    /// Gets the value of the initial state.
    /// </summary>
    @Nonnull
    public final Motion1<Cartesian> getInitialState()
    {
        return m_initialState;
    }
    /// <summary>
    /// Sets the value of the initial state.
    /// </summary>
    public final void setInitialState(@Nonnull Motion1<Cartesian> value)
    {
        throwIfFrozen();
        m_initialState = value;
    }
    @Nullable
    private Motion1<Cartesian> m_initialState = null;

    /// <summary>
    /// Gets a value that indicates the weight that integration should give to each timed vector derivative.
    /// </summary>
    /// <remarks>
    /// The array elements of this value should be between 0 and 1.
    /// A value of 1 indicates that the error computed during the integration of this set of derivatives
    /// will be used directly to reject or accept an integration step.
    /// A value of 0 means that no error dimensions for the derivative set will be computed.
    /// </remarks>
    @Nonnull
    public final Motion1<double[]> getAdaptiveWeights()
    {
        if (m_weights == null)
        {

            // Default weights are 1.0 for each of the 3 components at every order: order 2 gives
            // two arrays of three ones. They are cached, so a later InitialState change doesn't
            // resize them.
            double[][] values = new double[(int)this.getOrder()][];
            for (int i = 0; i < this.getOrder(); i++)
            {
                values[i] = new double[this.getDimension()];
                for (int j = 0; j < this.getDimension(); j++)
                {
                    values[i][j] = 1.0;
                }
            }

            m_weights = new Motion1<double[]>(values);
        }

        return m_weights;
    }
    /// <summary>
    /// Sets the value that indicates the weight that integration should give to each timed vector derivative.
    /// </summary>
    public final void setAdaptiveWeights(@Nonnull Motion1<double[]> value)
    {
        throwIfFrozen();
        m_weights = value;
    }
    @Nullable
    private Motion1<double[]> m_weights = null;

    /// <summary>
    /// Gets the integration value made by this propagation parameter.
    /// </summary>
    public final Vector getIntegrationValue()
    {
        return m_vector;
    }

    /// <summary>
    /// Gets or sets the vector that is time varying and reported when evaluating
    /// splined position parameters.
    /// </summary>
    public final Vector getVectorDerivative()
    {
        return m_vectorRate;
    }
    /**
     * Sets the vector that is time varying and reported when evaluating
     * splined position parameters.
     */
    public final void setVectorDerivative(final Vector value)
    {
        throwIfFrozen();

        m_vectorRate = value;
    }
    private Vector m_vectorRate;

    /// <summary>
    /// Gets or sets the axes in which the vector will be transformed before
    /// it is added to the position parameters.
    /// </summary>
    public final Axes getPropagationAxes()
    {
        return m_axes;
    }
    /**
     * Sets the axes in which the vector will be transformed before
     * it is added to the position parameters.
     */
    public final void setPropagationAxes(final Axes value)
    {
        throwIfFrozen();
        m_axes = value;
    }
    private Axes m_axes;
    private VectorPropagationParameter m_vector;

    //#endregion

    //#region Convenience Members

    /// <summary>
    /// Gets or sets the state of this vector (position, velocity, etc).
    /// </summary>
    @Override
    public PropagationStateParameter getStateParameter()
    {
        return m_vector.getStateParameter();
    }
    @Override
    public void setStateParameter(final PropagationStateParameter value)
    {
        m_vector.setStateParameter(value);
    }

    //#endregion

    //#region Configuration Members

    @Override
    public PropagationStateElementConverter getConverter(final EvaluatorGroup group, @Nonnull final Motion1<int[]> indices)
    {
        if (group == null)
            throw new ArgumentNullException("group");

        // All properties are validated before indices are configured on the group, so a failing
        // check leaves the group untouched.
        if (m_initialState == null)
            throw new PropertyInvalidException("InitialState", PropertyInvalidException.PropertyMustBeSet);

        PropertyInvalidException.validateNonNull(getPropagationAxes(), "PropagationAxes");

        PropertyInvalidException.validateNonNull(getVectorDerivative(), "VectorDerivative");

        // Only weights that were set get their order checked against the initial state.
        if (m_weights != null &&
            m_weights.getOrder() != m_initialState.getOrder())
        {
            throw new PropertyInvalidException("AdaptiveWeights", Localization.getAdaptiveWeightsOrderInconsistent());
        }

        VectorPropagationParameter.configureIndicesOnEvaluator(group, m_vector, indices);

        if (m_weights != null)
        {
            // Weights are passed only when set; otherwise the converter is built without them.
            return new CartesianStateElementConverter(getIdentification(), indices, m_initialState, m_weights);
        }
        else
        {
            return new CartesianStateElementConverter(getIdentification(), indices, m_initialState);
        }
    }

    @Override
    public PropagationStateElementEvaluator getDerivatives(final EvaluatorGroup group)
    {
        if (group == null)
            throw new ArgumentNullException("group");

        // The evaluator is built through the group's callback rather than directly, so creation
        // follows the group's rules.
        return group.createEvaluator(new EvaluatorGroup.Callback0<PropagationStateElementEvaluator>(this, "createEvaluator", EvaluatorGroup.class)
        {
			@Override
			public PropagationStateElementEvaluator invoke(EvaluatorGroup group)
            {
				return PropagationVector.this.createEvaluator(group);
			}
		});
    }

    @Nonnull
    private final PropagationStateElementEvaluator createEvaluator(@Nonnull EvaluatorGroup group)
    {
        // The rate vector is observed in the propagation axes; both were checked non-null in
        // getConverter.
        VectorEvaluator evaluator = GeometryTransformer.observeVector(m_vectorRate, m_axes, group);
        return new VectorStateEvaluator(group, evaluator);
    }

    /**
     * Supplies the vector rate as the element's derivative during propagation.
     */
    private static final class VectorStateEvaluator extends PropagationStateElementEvaluator
    {
        //#region Constructor

        public VectorStateEvaluator(@Nonnull EvaluatorGroup group, @Nonnull VectorEvaluator rateEvaluator)
        {
            super(group);

            if (rateEvaluator == null)
                throw new ArgumentNullException("rateEvaluator");

            m_rateEvaluator = rateEvaluator;
        }

        private VectorStateEvaluator(@Nonnull final VectorStateEvaluator existingInstance, @Nonnull final CopyContext copyContext)
        {
            super(existingInstance, copyContext);
            // The reference is assigned first, then remapped through the copy context in
            // updateEvaluatorReferences.
            m_rateEvaluator = existingInstance.m_rateEvaluator;
            this.updateEvaluatorReferences(copyContext);
        }

        @Override
        public void updateEvaluatorReferences(final CopyContext copyContext)
        {
            m_rateEvaluator = copyContext.updateReference(m_rateEvaluator);
        }

        @Override
        public Object clone(CopyContext context)
        {
            return new VectorStateEvaluator(this, context);
        }

        //#endregion

        //#region DisposableObject Overrides

        @Override
        protected void dispose(boolean disposing)
        {
            if (disposing)
            {
                // The rate evaluator is owned and closed only on explicit disposal.
                m_rateEvaluator.close();
            }
        }

        //#endregion

        //#region TimeVaryingDataEvaluator Overrides

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection result)
        {
            return m_rateEvaluator.getAvailabilityIntervals(result);
        }

        @Override
        public boolean isAvailable(final @Nonnull JulianDate date)
        {
            return m_rateEvaluator.isAvailable(date);
        }

        @Override
        public boolean getIsTimeVarying()
        {
            return m_rateEvaluator.getIsTimeVarying();
        }

        @Override
        public boolean getIsThreadSafe()
        {
            // Thread safety follows the rate evaluator, the only state this evaluator holds.
            return m_rateEvaluator.getIsThreadSafe();
        }

        //#endregion

        //#region Evaluator Overrides

        @Override
        public void addDerivatives(final @Nonnull JulianDate date, final @Nonnull DerivativeMode mode, final @Nonnull PropagationStateArray delta)
        {
            // In perturbation evaluation mode nothing is written and delta keeps its values.
            if (mode != DerivativeMode.PERTURBATION_EVALUATION)
            {
                Cartesian v = m_rateEvaluator.evaluate(date);
                delta.set(0, v.getX());
                delta.set(1, v.getY());
                delta.set(2, v.getZ());
            }
        }

        //#endregion

        //#region Fields

        @Nonnull
        private VectorEvaluator m_rateEvaluator;

        //#endregion
    }

    //#endregion
}
