/*
 * Models a matrix-valued quantity as one element of an integrated propagation state, stored row by
 * row in the flat state vector. setInitialState fixes the matrix shape and passes it to the owned
 * DynamicMatrixPropagationParameter. getDimension, getOrder and the default adaptive weights are
 * all derived from that initial motion, so it must be set before they are read. getConverter
 * validates the configuration, registers this element's state indices with the evaluator group and
 * builds a MatrixStateElementConverter. getDerivatives has the group build a MatrixStateEvaluator
 * around the user-supplied rate matrix, which writes the rate into this element's slice of the
 * state rates.
 */
package agi.internal.agi.foundation.models.agi.foundation.propagators;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion1;
import agi.foundation.PropertyInvalidException;
import agi.foundation.compatibility.CultureInfoHelper;
import agi.foundation.compatibility.IntHelper;
import agi.foundation.compatibility.ObjectHelper;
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
import agi.foundation.propagators.ModelsLocalization;
import agi.foundation.propagators.PropagationStateArray;
import agi.foundation.propagators.advanced.MatrixStateElementConverter;
import agi.foundation.propagators.advanced.PropagationStateElement;
import agi.foundation.propagators.advanced.PropagationStateElementConverter;
import agi.foundation.propagators.advanced.PropagationStateElementEvaluator;
import agi.foundation.propagators.advanced.PropagationStateParameter;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

@Internal
public final class PropagationDynamicMatrix extends PropagationStateElement {
    public PropagationDynamicMatrix() {
        // The default identification joins the class's simple name with this instance's hashCode.
        // The number is formatted with the invariant culture so the text does not change with
        // locale.
        setIdentification((PropagationDynamicMatrix.class.getSimpleName() + IntHelper.toString(hashCode(), CultureInfoHelper.getInvariantCulture())));
        m_matrix = new DynamicMatrixPropagationParameter();
    }

    /**
     * The initial state and the weights are shared by reference. The rate matrix and the
     * propagation parameter are remapped through the copy context.
     */
    private PropagationDynamicMatrix(PropagationDynamicMatrix source, CopyContext context) {
        super(source, context);
        m_initialState = source.m_initialState;
        m_matrixRate = (DynamicMatrix) context.updateReference(source.m_matrixRate);
        m_weights = source.m_weights;
        m_matrix = (DynamicMatrixPropagationParameter) context.updateReference(source.m_matrix);
        // If the context left the parameter unmapped, it is cloned so that the copy owns its own
        // parameter. Otherwise, later dimension changes and freezing on either object would reach
        // the other.
        if (ObjectHelper.referenceEquals(m_matrix, source.m_matrix)) {
            m_matrix = (DynamicMatrixPropagationParameter) source.m_matrix.clone(context);
        }
    }

    @Override
    public Object clone(CopyContext context) {
        return new PropagationDynamicMatrix(this, context);
    }

    @Override
    protected final boolean checkForSameDefinition(PropagationStateElement otherStateElement) {
        PropagationDynamicMatrix other = otherStateElement instanceof PropagationDynamicMatrix
                ? (PropagationDynamicMatrix) otherStateElement : null;
        // Any other element type becomes null here and compares unequal. The same four fields are
        // compared here as are hashed in computeCurrentDefinitionHashCode, and the two must stay
        // in step.
        return other != null
                && areSameDefinition(m_initialState, other.m_initialState)
                && areSameDefinition(m_matrix, other.m_matrix)
                && areSameDefinition(m_matrixRate, other.m_matrixRate)
                && areSameDefinition(m_weights, other.m_weights);
    }

    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator) {
        super.enumerateDependencies(enumerator);
        // Only the parameter and the rate matrix are reported as dependencies; the two Motion1
        // fields are not enumerated.
        enumerator.enumerate(m_matrix);
        enumerator.enumerate(m_matrixRate);
    }

    @Override
    protected int computeCurrentDefinitionHashCode() {
        // A fixed seed is mixed with the base hash and the same four fields used by
        // checkForSameDefinition.
        return HashCode.combine(new int[]{2120177378, super.computeCurrentDefinitionHashCode(),
                DefinitionalObject.getDefinitionHashCode(m_initialState),
                DefinitionalObject.getDefinitionHashCode(m_matrix),
                DefinitionalObject.getDefinitionHashCode(m_matrixRate),
                DefinitionalObject.getDefinitionHashCode(m_weights)});
    }

    @Override
    protected void freezeAggregatedObjects() {
        super.freezeAggregatedObjects();

        // The parameter is owned by this element, made distinct even in copies, so freezing the
        // element freezes it as well.
        m_matrix.freeze();
    }

    @Override
    public int getDimension() {
        if (m_initialState == null) {
            throw new PropertyInvalidException("InitialState", PropertyInvalidException.PropertyMustBeSet);
        }

        // This is the number of state slots one order of the matrix takes; for example, a 3 by 2
        // matrix gives 6.
        return m_initialState.get(0).getRowDimension() * m_initialState.get(0).getColumnDimension();
    }

    public final int getRowDimension() {
        if (m_initialState == null) {
            throw new PropertyInvalidException("InitialState", PropertyInvalidException.PropertyMustBeSet);
        }

        return m_initialState.get(0).getRowDimension();
    }

    public final int getColumnDimension() {
        if (m_initialState == null) {
            throw new PropertyInvalidException("InitialState", PropertyInvalidException.PropertyMustBeSet);
        }

        return m_initialState.get(0).getColumnDimension();
    }

    @Override
    public int getOrder() {
        if (m_initialState == null) {
            throw new PropertyInvalidException("InitialState", PropertyInvalidException.PropertyMustBeSet);
        }

        // The element order is one more than the motion's order. For example, a motion holding
        // only the matrix value has order 0, so this returns 1.
        return (m_initialState.getOrder() + 1);
    }

    public final Motion1<Matrix> getInitialState() {
        return m_initialState;
    }

    public final void setInitialState(Motion1<Matrix> value) {
        throwIfFrozen();
        // Check to make sure dimensions of elements of value are consistent.
        for (int i = 1; i <= value.getOrder(); i++) {
            if ((value.get(0).getRowDimension() != value.get(i).getRowDimension()) ||
                    (value.get(0).getColumnDimension() != value.get(i).getColumnDimension())) {
                throw new IllegalStateException(ModelsLocalization.getDimensionOfMatricesInMotionMustMatch());
            }
        }

        m_initialState = value;
        // The shape is pushed into the parameter so that evaluators reading it know the matrix
        // size.
        m_matrix.setRowDimension(m_initialState.get(0).getRowDimension());
        m_matrix.setColumnDimension(m_initialState.get(0).getColumnDimension());
    }

    /**
     * When no weights were set, this builds and caches one all-ones matrix per order and keeps it
     * in m_weights. That requires the initial state, because getOrder and the dimension getters
     * throw without it. Calling this before getConverter therefore changes which converter
     * constructor is used.
     */
    public final Motion1<Matrix> getAdaptiveWeights() {
        if (m_weights == null) {
            Matrix[] weights = new Matrix[getOrder()];
            for (int i = 0; i < getOrder(); i++) {
                weights[i] = new DenseMatrix(getRowDimension(), getColumnDimension(), 1.0);
            }
            m_weights = new Motion1<Matrix>(weights);
        }
        return m_weights;
    }

    public final void setAdaptiveWeights(Motion1<Matrix> value) {
        throwIfFrozen();
        m_weights = value;
    }

    public final DynamicMatrix getIntegrationValue() {
        return m_matrix;
    }

    public final DynamicMatrix getDynamicMatrixDerivative() {
        return m_matrixRate;
    }

    public final void setDynamicMatrixDerivative(DynamicMatrix value) {
        throwIfFrozen();
        m_matrixRate = value;
    }

    @Override
    public PropagationStateParameter getStateParameter() {
        return m_matrix.getStateParameter();
    }

    @Override
    public void setStateParameter(PropagationStateParameter value) {
        m_matrix.setStateParameter(value);
    }

    @Override
    public PropagationStateElementConverter getConverter(EvaluatorGroup group, Motion1<int[]> stateIndices) {
        // The checks run in order: identification, then initial state, then derivative. The first
        // missing value is the one reported.
        if (getIdentification() == null) {
            throw new PropertyInvalidException("Identification", PropertyInvalidException.PropertyMustBeSet);
        }
        if (m_initialState == null) {
            throw new PropertyInvalidException("InitialState", PropertyInvalidException.PropertyMustBeSet);
        }
        if (getDynamicMatrixDerivative() == null) {
            throw new PropertyInvalidException("DynamicMatrixDerivative", PropertyInvalidException.PropertyCannotBeNull);
        }

        // Tells the evaluator group where this matrix's entries sit in the state vector, so
        // evaluators built from the parameter read the right slots.
        DynamicMatrixPropagationParameter.configureIndicesOnEvaluator(group, m_matrix, stateIndices);

        if (m_weights != null) {
            // Weights go to the converter only when they were set or lazily created; otherwise the
            // converter is built without them.
            return new MatrixStateElementConverter(getIdentification(), stateIndices, m_initialState, m_weights);
        }

        return new MatrixStateElementConverter(getIdentification(), stateIndices, m_initialState);
    }

    @Override
    public PropagationStateElementEvaluator getDerivatives(EvaluatorGroup group) {
        // The callback lets the group call createEvaluator itself with the target group it
        // supplies, instead of this method building the evaluator directly.
        EvaluatorGroup.Callback0<PropagationStateElementEvaluator> c = new EvaluatorGroup.Callback0<PropagationStateElementEvaluator>(this, "createEvaluator", new Class[]{EvaluatorGroup.class}) {
            @Override
            public PropagationStateElementEvaluator invoke(EvaluatorGroup targetEvaluatorGroup) {
                return PropagationDynamicMatrix.this.createEvaluator(targetEvaluatorGroup);
            }
        };

        return (PropagationStateElementEvaluator) group.createEvaluator(c);
    }

    private final PropagationStateElementEvaluator createEvaluator(EvaluatorGroup group) {
        // The rate matrix must be set before this runs, since its evaluator is requested here
        // without a null check.
        DynamicMatrixEvaluator rate = m_matrixRate.getEvaluator(group);
        // The rate must have the same shape as the integrated matrix, or the row-major writes in
        // addDerivatives would target the wrong slots.
        if (rate.getRowDimension() != this.getRowDimension() || rate.getColumnDimension() != this.getColumnDimension()) {
            throw new IllegalStateException(ModelsLocalization.getDerivativeDimensionDoesNotMatchInitialStateDimension());
        }
        return new MatrixStateEvaluator(rate, this.getRowDimension(), this.getColumnDimension());
    }

    private Motion1<Matrix> m_initialState = null;
    private Motion1<Matrix> m_weights = null;
    private DynamicMatrixPropagationParameter m_matrix;
    private DynamicMatrix m_matrixRate;

    /**
     * Copies the rate matrix evaluated at each time into the rates, in row-major order matching
     * the converter's layout.
     */
    private static final class MatrixStateEvaluator extends PropagationStateElementEvaluator {
        public MatrixStateEvaluator(DynamicMatrixEvaluator rate, int rowDimension, int colDimension) {
            m_rate = rate;
            m_rows = rowDimension;
            m_cols = colDimension;
        }

        /**
         * The copy first shares the source's rate evaluator, then updateEvaluatorReferences swaps
         * in the context's mapped instance.
         */
        private MatrixStateEvaluator(MatrixStateEvaluator source, CopyContext context) {
            super(source, context);
            m_rate = source.m_rate;
            m_rows = source.m_rows;
            m_cols = source.m_cols;

            updateEvaluatorReferences(context);
        }

        @Override
        public void addDerivatives(JulianDate date, DerivativeMode useEvaluationInformation, PropagationStateArray rates) {
            // In perturbation evaluation this element contributes nothing. Its rate is written
            // only in the other derivative modes.
            if (useEvaluationInformation != DerivativeMode.PERTURBATION_EVALUATION) {
                Matrix tempRate = m_rate.evaluate(date);

                for (int row = 0; row < m_rows; row++) {
                    for (int col = 0; col < m_cols; col++) {
                        // Entries are set, not added, at row times columns plus col. For example,
                        // in a 2 by 3 matrix, entry (1,2) lands at index 5.
                        rates.set(row * m_cols + col, tempRate.get(row, col));
                    }
                }
            }
        }

        @Override
        public void updateEvaluatorReferences(CopyContext context) {
            m_rate = (DynamicMatrixEvaluator) context.updateReference(m_rate);
        }

        /**
         * Availability, thread safety and time variation all come straight from the rate
         * evaluator, the only evaluator this one holds.
         */
        @Override
        public boolean isAvailable(JulianDate time) {
            return m_rate.isAvailable(time);
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection results) {
            return m_rate.getAvailabilityIntervals(results);
        }

        @Override
        public boolean getIsThreadSafe() {
            return m_rate.getIsThreadSafe();
        }

        @Override
        public Object clone(CopyContext context) {
            return new MatrixStateEvaluator(this, context);
        }

        @Override
        protected void dispose(boolean disposing) {
            // The rate evaluator is released only on an explicit dispose, not when called with
            // false.
            if (disposing) {
                m_rate.dispose();
            }
        }

        @Override
        public boolean getIsTimeVarying() {
            return m_rate.getIsTimeVarying();
        }

        private DynamicMatrixEvaluator m_rate;
        private int m_rows;
        private int m_cols;
    }
}
