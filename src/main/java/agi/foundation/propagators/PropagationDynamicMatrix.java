package agi.foundation.propagators;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Localization;
import agi.foundation.Motion1;
import agi.foundation.PropertyInvalidException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.CultureInfoHelper;
import agi.foundation.compatibility.IntHelper;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.coordinates.DenseMatrix;
import agi.foundation.coordinates.Matrix;
import agi.foundation.geometry.DynamicMatrix;
import agi.foundation.geometry.DynamicMatrixEvaluator;
import agi.foundation.geometry.DynamicMatrixPropagationParameter;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.numericalmethods.DerivativeMode;
import agi.foundation.propagators.advanced.MatrixStateElementConverter;
import agi.foundation.propagators.advanced.PropagationStateElement;
import agi.foundation.propagators.advanced.PropagationStateElementConverter;
import agi.foundation.propagators.advanced.PropagationStateElementEvaluator;
import agi.foundation.propagators.advanced.PropagationStateParameter;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Represents a matrix that varies with time, and defines a numerical representation for it.
 * @see PropagationStateParameter
 * @deprecated This class is obsolete and should not be used.
 */
@Internal
@Deprecated
public final class PropagationDynamicMatrix extends PropagationStateElement
{
    /**
     * Initializes a new instance of the {@link PropagationDynamicMatrix} class.
     * @deprecated This class is obsolete and should not be used.
     */
    public PropagationDynamicMatrix()
    {
        // The default identification appends this instance's hashCode() formatted with the
        // invariant culture, so the text does not depend on locale. Distinct instances usually,
        // but not surely, get distinct names.
        setIdentification("PropagationDynamicMatrix" + IntHelper.toString(hashCode(), CultureInfoHelper.getInvariantCulture()));

        // Created here so setInitialState can size it before any converter is requested.
        m_matrix = new DynamicMatrixPropagationParameter();
    }

    private PropagationDynamicMatrix(@Nonnull PropagationDynamicMatrix existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
        
        // The initial state and the weights are shared with the existing instance. The integration
        // matrix is cloned unless already mapped, so each copy owns its own parameter.
        m_initialState = existingInstance.m_initialState;
        m_matrixRate = (DynamicMatrix)context.updateReference(existingInstance.m_matrixRate);
        m_weights = existingInstance.m_weights;
        m_matrix = (DynamicMatrixPropagationParameter)context.cloneIfNotMapped(existingInstance.m_matrix);
    }

    public Object clone(CopyContext context)
    {
        return new PropagationDynamicMatrix(this, context);
    }

    /**
     * Determines if this instance is the same definition as the specified instance.
     * @param other The object to compare for definition equality.
     * @return true if these objects are equal by definition; otherwise, false.
     */
    @Override
    protected boolean checkForSameDefinition(PropagationStateElement other)
    {
        PropagationDynamicMatrix otherObj = other instanceof PropagationDynamicMatrix ? (PropagationDynamicMatrix)other : null;

        if (otherObj == null)
            return false;

        // A null m_weights and weights filled in by getAdaptiveWeights compare as different, so
        // calling that getter changes equality and the hash.
        return areSameDefinition(m_initialState, otherObj.m_initialState) &&
            areSameDefinition(m_matrix, otherObj.m_matrix) &&
            areSameDefinition(m_matrixRate, otherObj.m_matrixRate) &&
            areSameDefinition(m_weights, otherObj.m_weights);
    }

    /**
     * Gets a unique hash code for the state of the definition of this instance.
     * State includes both the values of the properties, as well as the state of any aggregated resources.
     * @return A unique hash code for the current state of the definition of this instance.
     */
    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(2120177378,
            super.computeCurrentDefinitionHashCode(),
            DefinitionalObject.getDefinitionHashCode(m_initialState),
            DefinitionalObject.getDefinitionHashCode(m_matrix),
            DefinitionalObject.getDefinitionHashCode(m_matrixRate),
            DefinitionalObject.getDefinitionHashCode(m_weights));
    }

    /**
     * Enumerates the objects that this object has influenced through aggregation.
     * @param dependencyEnumerator The enumerator to use.
     */
    @Override
    public void enumerateDependencies(DependencyEnumerator dependencyEnumerator)
    {
        super.enumerateDependencies(dependencyEnumerator);

        dependencyEnumerator.enumerate(m_matrix);
        dependencyEnumerator.enumerate(m_matrixRate);
    }

    @Override
    protected void freezeAggregatedObjects()
    {
        super.freezeAggregatedObjects();

        // Only the integration matrix is frozen here; the rate matrix is not.
        m_matrix.freeze();
    }

    /**
     * Gets the dimension of the element's derivative.
     * @return The dimension of the derivative.
     */
    @Override
    public int getDimension()
    {
        if (m_initialState == null)
            throw new PropertyInvalidException("InitialState", PropertyInvalidException.PropertyMustBeSet);

        // One derivative slot per matrix entry: a 6x6 initial state gives 36.
        return m_initialState.get(0).getRowDimension() * m_initialState.get(0).getColumnDimension();
    }

    /**
     * Gets the number of rows of this instance.
     * @return The number of rows of this instance.
     */
    public final int getRowDimension()
    {
        if (m_initialState == null)
            throw new PropertyInvalidException("InitialState", PropertyInvalidException.PropertyMustBeSet);

        return m_initialState.get(0).getRowDimension();
    }

    /**
     * Gets the number of columns of this instance.
     * @return number of columns of this instance.
     */
    public final int getColumnDimension()
    {
        if (m_initialState == null)
            throw new PropertyInvalidException("InitialState", PropertyInvalidException.PropertyMustBeSet);

        return m_initialState.get(0).getColumnDimension();
    }

    /**
     * Gets the order of the element's derivative.
     * @return The order of the derivative.
     */
    @Override
    public int getOrder()
    {
        if (m_initialState == null)
            throw new PropertyInvalidException("InitialState", PropertyInvalidException.PropertyMustBeSet);

        // One more than the initial motion's order: a motion holding only the value matrix gives
        // 1.
        return m_initialState.getOrder() + 1;
    }

    /**
     * Gets the initial value of the matrix at the epoch.
     * @return The initial value of the matrix at the epoch.
     */
    @Nonnull
    public final Motion1<Matrix> getInitialState()
    {
        return m_initialState;
    }

    /**
     * Sets the initial value of the matrix at the epoch.
     * @param value The initial value of the matrix at the epoch.
     */
    public final void setInitialState(@Nonnull Motion1<Matrix> value)
    {
        throwIfFrozen();

        // Every derivative matrix must have the value matrix's shape. The check runs before
        // assignment, so a rejected motion leaves the previous state in place.
        for (int i = 1; i <= value.getOrder(); ++i)
        {
            if (value.get(0).getRowDimension() != value.get(i).getRowDimension() ||
                value.get(0).getColumnDimension() != value.get(i).getColumnDimension())
                throw new IllegalStateException(Localization.getDimensionOfMatricesInMotionMustMatch());
        }

        m_initialState = value;

        // Keeps the integration matrix sized like the initial state. Weights created earlier are
        // not resized.
        m_matrix.setRowDimension(value.get(0).getRowDimension());
        m_matrix.setColumnDimension(value.get(0).getColumnDimension());
    }

    /**
     * Gets the values for adaptive error weighting.
     * @return The error weighting.
     */
    @Nonnull
    public final Motion1<Matrix> getAdaptiveWeights()
    {
        // Built lazily with one rows x cols matrix per getOrder() entry and then kept. This runs
        // even when frozen, and the result is what getConverter later passes on.
        if (m_weights == null)
        {
            Matrix[] identities = new Matrix[getOrder()];

            for (int i = 0; i < getOrder(); i++)
                identities[i] = new DenseMatrix(getRowDimension(), getColumnDimension(), 1.0);

            m_weights = new Motion1<Matrix>(identities);
        }

        return m_weights;
    }

    /**
     * Sets the values for adaptive error weighting.
     * @param value The new error weighting.
     */
    public final void setAdaptiveWeights(@Nonnull Motion1<Matrix> value)
    {
        throwIfFrozen();

        m_weights = value;
    }

    /**
     * Gets the matrix included in the integration state.
     * @return The matrix included in the integration state.
     */
    public final DynamicMatrix getIntegrationValue()
    {
        return m_matrix;
    }

    /**
     * Gets the derivative of this matrix.
     * @return The derivative of this matrix.
     */
    public final DynamicMatrix getDynamicMatrixDerivative()
    {
        return m_matrixRate;
    }

    @Nullable
    private Motion1<Matrix> m_initialState = null;
    @Nullable
    private Motion1<Matrix> m_weights = null;
    private DynamicMatrix m_matrixRate;
    private DynamicMatrixPropagationParameter m_matrix;

    /**
     * Sets the derivative of this matrix.
     * @param value The value of the derivative of this matrix.
     */
    public final void setDynamicMatrixDerivative(DynamicMatrix value)
    {
        throwIfFrozen();

        m_matrixRate = value;
    }

	/**
	 * Gets the state parameter to add to the total state.
	 * @return The state parameter to add to the total state.
	 */
    @Override
	public PropagationStateParameter getStateParameter() {
		// The state parameter lives on the integration matrix, so both accessors delegate to it.
		return m_matrix.getStateParameter();
	}
	
	/**
	 * Sets the state parameter to add to the total state.
	 * @param value The value of the state parameter.
	 */
	@Override
	public void setStateParameter(PropagationStateParameter value)
	{
		m_matrix.setStateParameter(value);
	}
	
	/**
	 * Gets the converter for the propagator.
	 * @param group The evaluator group to create and on which to search for evaluators.
	 * @param index The index of the state parameter element.
	 * @return The converter for the propagator.
	 */
	@Override
	public PropagationStateElementConverter getConverter(EvaluatorGroup group, @Nonnull Motion1<int[]> index) {
		// All required properties are checked before anything is configured on the group.
		if (group == null)
			throw new ArgumentNullException("group");

		if (getIdentification() == null)
			throw new PropertyInvalidException("Identification", PropertyInvalidException.PropertyMustBeSet);

		if (m_initialState == null)
			throw new PropertyInvalidException("InitialState", PropertyInvalidException.PropertyMustBeSet);

		if (getDynamicMatrixDerivative() == null)
			throw new PropertyInvalidException("DynamicMatrixDerivative", PropertyInvalidException.PropertyCannotBeNull);

		// Indices are configured on the group before the converter is built, so evaluators of the
		// integration matrix in this group read the right slots.
		DynamicMatrixPropagationParameter.configureIndicesOnEvaluator(group, m_matrix, index);

		// Weights are passed only when set explicitly or created by getAdaptiveWeights.
		if (m_weights != null)
			return new MatrixStateElementConverter(getIdentification(), index, m_initialState, m_weights);

		return new MatrixStateElementConverter(getIdentification(), index, m_initialState);
	}

	/**
	 * Gets an evaluator for computing the derivatives of this state element.
	 * @param group The evaluator group to create and on which to search for evaluators.
	 * @return An evaluator for computing the derivatives of this state element.
	 */
	@Override
	public PropagationStateElementEvaluator getDerivatives(EvaluatorGroup group) {
		if (group == null)
			throw new ArgumentNullException("group");

		// Creation goes through the group with a named callback rather than a direct call, so the
		// group controls when createEvaluator runs.
		return (PropagationStateElementEvaluator)group.createEvaluator(new EvaluatorGroup.Callback0<PropagationStateElementEvaluator>(this, "createEvaluator", new Class<?>[] { EvaluatorGroup.class }) { @Override public PropagationStateElementEvaluator invoke(EvaluatorGroup group) { return PropagationDynamicMatrix.this.createEvaluator(group); } });
	}

	private final PropagationStateElementEvaluator createEvaluator(EvaluatorGroup group)
	{
		DynamicMatrixEvaluator rateEvaluator = m_matrixRate.getEvaluator(group);
		// The rate matrix must match the initial state's shape, or the flattened derivative would
		// not line up with the state slots.
		if (rateEvaluator.getRowDimension() != getRowDimension() || rateEvaluator.getColumnDimension() != getColumnDimension())
			throw new IllegalStateException(Localization.getDerivativeDimensionDoesNotMatchInitialStateDimension());

		return new MatrixStateEvaluator(group, rateEvaluator, getRowDimension(), getColumnDimension());
	}

	/**
	 * Writes the rate matrix into the derivative array in row-major order.
	 */
	private static final class MatrixStateEvaluator extends PropagationStateElementEvaluator
	{
		@Nonnull
		private DynamicMatrixEvaluator m_rateEvaluator;
		private int m_rows;
		private int m_cols;

		public MatrixStateEvaluator(@Nonnull EvaluatorGroup group, @Nonnull DynamicMatrixEvaluator rateEvaluator, int rows, int cols)
		{
			super(group);
			
			if (rateEvaluator == null)
				throw new ArgumentNullException("rateEvaluator");

			m_rateEvaluator = rateEvaluator;
			m_rows = rows;
			m_cols = cols;
		}

        private MatrixStateEvaluator(@Nonnull MatrixStateEvaluator existingInstance, @Nonnull CopyContext context)
        {
            super(existingInstance, context);
            
            m_rateEvaluator = existingInstance.m_rateEvaluator;
            m_rows = existingInstance.m_rows;
            m_cols = existingInstance.m_cols;
            // The rate evaluator is copied as a reference first and then remapped through the
            // context.
            updateEvaluatorReferences(context);
        }

        @Override
        public void updateEvaluatorReferences(CopyContext context)
        {
            m_rateEvaluator = (DynamicMatrixEvaluator)context.updateReference(m_rateEvaluator);
        }

        @Override
        public Object clone(CopyContext context)
        {
            return new MatrixStateEvaluator(this, context);
        }

		@Override
		protected void dispose(boolean disposing)
		{
			// The rate evaluator is closed only on explicit disposal.
			if (disposing)
                m_rateEvaluator.close();
		}

		@Override
		public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection availabilityIntervals)
		{
			return m_rateEvaluator.getAvailabilityIntervals(availabilityIntervals);
		}

		@Override
		public boolean isAvailable(@Nonnull JulianDate date)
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
			return m_rateEvaluator.getIsThreadSafe();
		}

		@Override
		public void addDerivatives(@Nonnull JulianDate evaluationDate, @Nonnull DerivativeMode mode, @Nonnull PropagationStateArray derivative)
		{
			// Perturbation evaluation contributes nothing for this element.
			if (mode != DerivativeMode.PERTURBATION_EVALUATION)
			{
				Matrix m = (Matrix)m_rateEvaluator.evaluate(evaluationDate);
				for (int r = 0; r < m_rows; r++)
					for (int c = 0; c < m_cols; c++)
						derivative.set(r * m_cols + c, m.get(r, c));
			}
		}
	}
}
