/*
 * Carries a DynamicMatrix and its derivatives up to a chosen order as flat auxiliary values in a
 * propagation state. The outer element holds the definition: the matrix, row and column counts,
 * and order. Setters refuse changes once the element is frozen. getConverter and getEvaluator pass
 * their own copies of order and dimensions to two nested classes. The evaluator writes each
 * derivative level's matrix into the state as a flat block, row by row. The converter reads values
 * back through the auxiliary indices, block by block, into a Motion1 of Matrix objects.
 */
package agi.foundation.propagators;

import agi.foundation.EvaluatorGroup;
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
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.propagators.advanced.AuxiliaryStateElement;
import agi.foundation.propagators.advanced.AuxiliaryStateElementConverter;
import agi.foundation.propagators.advanced.AuxiliaryStateElementEvaluator;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/**
 * The {@link AuxiliaryStateElement} representing one {@link DynamicMatrix} as an element within a larger {@link AuxiliaryState}.
 */
@Internal
@Deprecated
final public class AuxiliaryStateDynamicMatrix extends AuxiliaryStateElement
{
    /**
     * Initializes a new instance of the {@link AuxiliaryStateDynamicMatrix} class.
     */
    public AuxiliaryStateDynamicMatrix()
    {
        // The identification joins a fixed prefix with this instance's hashCode, formatted with
        // the invariant culture so the text does not vary with locale.
        setIdentification("PropagationCovariance" + IntHelper.toString(hashCode(), CultureInfoHelper.getInvariantCulture()));
    }

    /**
     * Initializes a new instance of the {@link AuxiliaryStateDynamicMatrix} class.
     * @param rowDimension The row dimension of the {@link DynamicMatrix}
     * @param columnDimension The column dimension of the {@link DynamicMatrix}
     */
    public AuxiliaryStateDynamicMatrix(int rowDimension, int columnDimension)
    {
        // Delegates first so the identification is set; order stays 0 and the matrix stays null
        // until their setters are called.
        this();

        m_rowDimension = rowDimension;
        m_columnDimension = columnDimension;
    }

    /**
     * Plain ints are copied directly, while the matrix goes through the copy context, which
     * decides what reference the clone holds.
     */
    private AuxiliaryStateDynamicMatrix(AuxiliaryStateDynamicMatrix matrix, CopyContext context)
    {
        super(matrix, context);

        m_columnDimension = matrix.m_columnDimension;
        m_rowDimension = matrix.m_rowDimension;
        m_order = matrix.m_order;
        m_auxiliaryDynamicMatrix = (DynamicMatrix)context.updateReference(matrix.m_auxiliaryDynamicMatrix);
    }

    /**
     * Clones this instantiation of the {@link AuxiliaryStateDynamicMatrix}
     * @param context The copy context.
     * @return The cloned instantiation of the {@link AuxiliaryStateDynamicMatrix}
     */
    public Object clone(CopyContext context)
    {
        return new AuxiliaryStateDynamicMatrix(this, context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final boolean checkForSameDefinition(AuxiliaryStateElement element)
    {
        AuxiliaryStateDynamicMatrix matrix = (element instanceof AuxiliaryStateDynamicMatrix ? (AuxiliaryStateDynamicMatrix)element: null);
        // A non-matching element type becomes null and fails at once; otherwise all four
        // definitional fields must agree.
        if (matrix == null || !DefinitionalObject.areSameDefinition(m_columnDimension, matrix.m_columnDimension) || !DefinitionalObject.areSameDefinition(m_rowDimension, matrix.m_rowDimension) || !DefinitionalObject.areSameDefinition(m_order, matrix.m_order) || !DefinitionalObject.areSameDefinition(m_auxiliaryDynamicMatrix, matrix.m_auxiliaryDynamicMatrix))
        {
            return false;
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // Hashes exactly the fields compared in checkForSameDefinition, so definitionally equal
        // elements produce equal hash codes.
        return HashCode.combine(816472355, super.computeCurrentDefinitionHashCode(),
            DefinitionalObject.getDefinitionHashCode(m_columnDimension),
            DefinitionalObject.getDefinitionHashCode(m_rowDimension),
            DefinitionalObject.getDefinitionHashCode(m_order),
            DefinitionalObject.getDefinitionHashCode(m_auxiliaryDynamicMatrix));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
        // Only the matrix is reported as a dependency; the dimensions and order are plain values.
        enumerator.enumerate(m_auxiliaryDynamicMatrix);
    }

    /**
     * Gets the {@link DynamicMatrix} representing the uncertainty in the initial state.
     * @see #setAuxiliaryDynamicMatrix
     * @return The covariance value for the dynamic objects associated with this propagator
     */
    public final DynamicMatrix getAuxiliaryDynamicMatrix() {
        return m_auxiliaryDynamicMatrix;
    }

    /**
     * Sets the {@link DynamicMatrix} representing the uncertainty in the initial state.
     * @see #getAuxiliaryDynamicMatrix
     * @param value The covariance value for the dynamic objects associated with this propagator
     */
    public final void setAuxiliaryDynamicMatrix( DynamicMatrix value) {
        // Throws if the element is frozen, so a definition in use cannot change underneath its
        // converters or evaluators.
        throwIfFrozen();
        m_auxiliaryDynamicMatrix = value;
    }

    private DynamicMatrix m_auxiliaryDynamicMatrix;
    /**
     * Gets the row dimension of the {@link DynamicMatrix}.
     * @see #setRowDimension
     * @return The row dimension of the {@link DynamicMatrix}.
     */
    public final int getRowDimension() {
        return m_rowDimension;
    }

    /**
     * Sets the row dimension of the {@link DynamicMatrix}.
     * @see #getRowDimension
     * @param value The row dimension of the {@link DynamicMatrix}.
     */
    public final void setRowDimension(int value) {
        throwIfFrozen();
        m_rowDimension = value;
    }

    private int m_rowDimension;

    /**
     * Gets the column dimension of the {@link DynamicMatrix}.
     * @see #setColumnDimension
     * @return The column dimension of the {@link DynamicMatrix}.
     */
    public final int getColumnDimension() {
        return m_columnDimension;
    }

    /**
     * Sets the column dimension of the {@link DynamicMatrix}.
     * @see #getColumnDimension
     * @param value The column dimension of the {@link DynamicMatrix}.
     */
    public final void setColumnDimension(int value) {
        throwIfFrozen();
        m_columnDimension = value;
    }

    private int m_columnDimension;
    
    @Override
    public int getDimension()
    {
        // Values per derivative level, not the total: a 6 by 6 matrix gives 36, and with order 1
        // the state holds 2 * 36 = 72 values.
        return m_rowDimension * m_columnDimension;
    }

    @Override
    public int getOrder()
    {
        return m_order;
    }

    @Override
    public void setOrder(int value)
    {
        throwIfFrozen();
        m_order = value;
    }

    private int m_order;

    @Override
    public AuxiliaryStateElementConverter getConverter(int[] auxiliaryIndices)
    {
        // Fails with PropertyInvalidException when no matrix is set. The converter gets copies of
        // order and dimensions taken now, so later setter calls do not reach it.
        PropertyInvalidException.validateNonNull(getAuxiliaryDynamicMatrix(), "AuxiliaryDynamicMatrix");
        return new AuxiliaryConverter(getIdentification(), auxiliaryIndices, m_order, m_rowDimension, m_columnDimension);
    }

    @Override
    public AuxiliaryStateElementEvaluator getEvaluator(EvaluatorGroup group, int[] auxiliaryIndices)
    {
        PropertyInvalidException.validateNonNull(getAuxiliaryDynamicMatrix(), "AuxiliaryDynamicMatrix");
        // Creation is routed through the group, which invokes the callback with itself to build
        // the evaluator.
        return group.createEvaluator(new EvaluatorGroup.Callback0<AuxiliaryStateElementEvaluator>(this, "createEvaluator", new Class[]{EvaluatorGroup.class}) {
            @Override
            public AuxiliaryStateElementEvaluator invoke(EvaluatorGroup group) {
                return createEvaluator(group);
            }
        });
    }
    
    private AuxiliaryStateElementEvaluator createEvaluator(EvaluatorGroup group)
    {
        // The wrapped matrix's evaluator is created in the same group as the auxiliary evaluator.
        DynamicMatrixEvaluator evaluator = getAuxiliaryDynamicMatrix().getEvaluator(group);
        return new AuxiliaryEvaluator(group, evaluator, m_order, m_rowDimension, m_columnDimension);
    }

    /**
     * Turns raw propagation-state doubles back into matrices, one per derivative level from 0 to
     * order.
     */
    private static class AuxiliaryConverter extends AuxiliaryStateElementConverter
    {
        public AuxiliaryConverter(String identification, int[] auxiliaryIndices, int order, int rowDimension, int columnDimension)
        {
            super(identification, auxiliaryIndices);
            m_order = order;
            m_rowDimension = rowDimension;
            m_columnDimension = columnDimension;
        }

        private AuxiliaryConverter( AuxiliaryConverter converter, CopyContext context)
        {
            super(converter, context);

            m_order = converter.m_order;
            m_rowDimension = converter.m_rowDimension;
            m_columnDimension = converter.m_columnDimension;
        }

        @Override
        public Object clone(CopyContext context)
        {
            return new AuxiliaryConverter(this, context);
        }

        @Override
        public boolean getIsThreadSafe()
        {
            // Holds only integers fixed at construction and reads its input array, so it reports
            // itself thread-safe.
            return true;
        }

        @Override
        public int getOrder()
        {
            return m_order;
        }

        @Override
        public int getDimension()
        {
            return m_rowDimension * m_columnDimension;
        }
        @Override
        public Class<?> getTypeOfOutput() {
            return Matrix.class;
        }

        @Override
        @Nonnull
        public <T> Motion1<T> convertState(double[] propagationState)
        {
            // Order + 1 slots: index 0 holds the value and index i holds the i-th derivative.
            Matrix[] coefficients = new Matrix[getOrder() + 1];
            int elementDimension = getDimension();
            for (int i = 0; i <= getOrder(); i++)
            {
                double[] values = new double[elementDimension];
                for (int j = 0; j < elementDimension; j++)
                {
                    // Block i occupies indices i * dimension to i * dimension + dimension - 1. For
                    // example, with 2 rows and 3 columns, i = 1 and j = 4 read
                    // auxiliaryIndices[10]. The indices array must hold at least (order + 1) *
                    // dimension entries.
                    values[j] = propagationState[getAuxiliaryIndices()[i * elementDimension + j]];
                }
                // The flat values and the row count are handed to DenseMatrix, which shapes them
                // into the coefficient matrix.
                coefficients[i] = new DenseMatrix(values, m_rowDimension);
            }

            // The Matrix array is cast to T[] unchecked, so callers use Matrix for T, as
            // getTypeOfOutput reports.
            return new Motion1<T>((T[])coefficients);
        }

        private int m_order;
        private int m_rowDimension;
        private int m_columnDimension;
    }

    /**
     * Evaluates the wrapped matrix at a time and writes its value and derivatives into the
     * propagation state.
     */
    private static final class AuxiliaryEvaluator extends AuxiliaryStateElementEvaluator
    {
        public AuxiliaryEvaluator(@Nonnull EvaluatorGroup eg, @Nonnull DynamicMatrixEvaluator evaluator,
                                  int order, int rowDimension, int columnDimension)
        {
            super(eg);
            // The annotation does not enforce non-null at run time, so the check is explicit.
            if (evaluator == null)
            {
                throw new ArgumentNullException("evaluator");
            }

            m_evaluator = evaluator;
            m_order = order;
            m_rowDimension = rowDimension;
            m_columnDimension = columnDimension;
        }

        private AuxiliaryEvaluator(@Nonnull AuxiliaryEvaluator evaluator, @Nonnull CopyContext context)
        {
            super(evaluator, context);
            m_evaluator = evaluator.m_evaluator;
            m_order = evaluator.m_order;
            m_rowDimension = evaluator.m_rowDimension;
            m_columnDimension = evaluator.m_columnDimension;

            // The copy first takes the source's evaluator reference, then maps it through the
            // context so the clone can hold the context's counterpart.
            updateEvaluatorReferences(context);
        }

        @Override
        public void updateEvaluatorReferences(CopyContext context)
        {
            m_evaluator = (DynamicMatrixEvaluator)context.updateReference(m_evaluator);
        }

        @Override
        public Object clone(CopyContext context)
        {
            return new AuxiliaryEvaluator(this, context);
        }

        @Override
        protected void dispose(boolean disposing)
        {
            // Closes the wrapped evaluator once, and only on an explicit dispose; later calls and
            // calls with disposing false do nothing.
            if (!m_isDisposed)
            {
                if (disposing)
                {
                    m_isDisposed = true;
                    m_evaluator.close();
                }
            }
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection intervals)
        {
            // Availability, time variation and thread safety all come straight from the matrix
            // evaluator, since this class adds no state of its own.
            return m_evaluator.getAvailabilityIntervals(intervals);
        }

        @Override
        public boolean isAvailable(@Nonnull JulianDate time)
        {
            return m_evaluator.isAvailable(time);
        }

        @Override
        public boolean getIsTimeVarying()
        {
            return m_evaluator.getIsTimeVarying();
        }

        @Override
        public boolean getIsThreadSafe()
        {
            return m_evaluator.getIsThreadSafe();
        }

        @Override
        public void computeAuxiliary( @Nonnull JulianDate time, @Nonnull PropagationStateArray propagationState)
        {
            // Asks for derivatives up to m_order, but the loop bound comes from the returned
            // Motion1. If fewer levels come back, fewer blocks are written.
            Motion1<Matrix> coefficients = (Motion1)m_evaluator.evaluate(time, m_order);
            for (int i = 0; i <= coefficients.getOrder(); i++) {
                for (int j = 0; j < m_rowDimension; j++) {
                    for (int k = 0; k < m_columnDimension; k++) {
                        // Index = level * rows * cols + row * cols + column. For example, with 2
                        // rows and 3 columns, level 1, row 1, column 2 go to 6 + 3 + 2 = 11.
                        propagationState.set(i * m_rowDimension * m_columnDimension + j *
                                m_columnDimension + k, ((coefficients.get(i))).get(j, k));
                    }
                }
            }
        }

        private int m_order;
        private int m_rowDimension;
        private int m_columnDimension;
        @Nonnull
        private DynamicMatrixEvaluator m_evaluator;
        /**
         * Set only inside dispose so that repeated dispose calls do not close the wrapped
         * evaluator twice.
         */
        private boolean m_isDisposed;

    }

}
