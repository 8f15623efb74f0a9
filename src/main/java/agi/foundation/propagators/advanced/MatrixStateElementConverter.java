package agi.foundation.propagators.advanced;

import agi.foundation.Localization;
import agi.foundation.Motion1;
import agi.foundation.coordinates.DenseMatrix;
import agi.foundation.coordinates.Matrix;
import agi.foundation.infrastructure.CopyContext;

import javax.annotation.Nonnull;

/**
 A converter to transform the matrix elements that represent a state element's
 state vector to a <see cref="Motion{T}"/>.*/
public class MatrixStateElementConverter extends PropagationStateElementConverter {
    /**
     Initializes a new instance of the <see cref="MatrixStateElementConverter"/> class.

     <param name="identification">Identification of this state element converter.</param>
     <param name="stateIndices">A <see cref="Motion{T}"/> whose elements index the elements in which this converter
        object's state is stored within a <see cref="PropagationStateArray"/>.</param>
     <param name="initialState">Initial matrix state.</param>*/
    public MatrixStateElementConverter(String identification, @Nonnull Motion1<int[]> stateIndices, @Nonnull Motion1<Matrix> initialState) {
        // initialState is flattened row by row before reaching the base class.
        super(identification, stateIndices, convertInitialState(initialState));
        // The shape is taken from the order 0 entry; all other orders are expected to have the
        // same rows and columns.
        m_rows = initialState.get(0).getRowDimension();
        m_cols = initialState.get(0).getColumnDimension();
    }

    /**
     Initializes a new instance of the <see cref="MatrixStateElementConverter"/> class.

     <param name="identification">Identification of this state element converter.</param>
     <param name="stateIndices">A <see cref="Motion{T}"/> whose elements index the elements in which this converter
        object's state is stored within a <see cref="PropagationStateArray"/>.</param>
     <param name="initialState">Initial matrix state.</param>
     <param name="initialElementState">Initial element state.</param>*/
    public MatrixStateElementConverter(String identification, @Nonnull Motion1<int[]> stateIndices, @Nonnull Motion1<Matrix> initialState, @Nonnull Motion1<Matrix> initialElementState) {
        // initialElementState is flattened using its own entry 0 shape, while m_rows and m_cols
        // below come from initialState.
        super(identification, stateIndices, convertInitialState(initialState), convertInitialState(initialElementState));
        m_rows = initialState.get(0).getRowDimension();
        m_cols = initialState.get(0).getColumnDimension();
    }

    /**
     Initializes a new instance of the <see cref="MatrixStateElementConverter"/> class.

     <param name="existingInstance">The existing instance from which to clone a new instance.</param>
     <param name="context">The context in which the clone is performed.</param>*/
    protected MatrixStateElementConverter(@Nonnull MatrixStateElementConverter existingInstance, @Nonnull CopyContext context) {
        super(existingInstance, context);
        this.m_rows = existingInstance.m_rows;
        this.m_cols = existingInstance.m_cols;
    }

    /**
     Clones this instance.

     <param name="context">The context in which the clone is performed.</param>
     <returns>A clone of this instance.</returns>*/
    @Override
    public Object clone(CopyContext context) {
        return new MatrixStateElementConverter(this, context);
    }

    /**
     Gets a type object of the output of <see cref="MatrixStateElementConverter"/>.

     <returns>Type of the output of MatrixStateElementConverter.</returns>*/
    @Override
    public Class<?> getTypeOfOutput() {
        return Matrix.class;
    }

    /**
     Returns the size needed to represent a matrix state element.

     <returns>Number of elements to represent a Matrix state vector.</returns>*/
    @Override
    public int getDimension() {
        // One double per matrix entry; for example, a 6 by 6 matrix needs 36.
        return m_rows * m_cols;
    }

    /**
     Transforms a generic state vector into an element state.

     <param name="state">The double[] that represents the state vector.</param>
     <returns>The <see cref="Motion{T}"/> of Matrix read from the state.</returns>*/
    @SuppressWarnings("unchecked")
    @Override
    @Nonnull
    public final Motion1<Matrix> convertState(double[] state) {
        // Produces getOrder() matrices, one for each entry 0 through getOrder() - 1.
        DenseMatrix[] values = new DenseMatrix[getOrder()];
        for (int i = 0; i < getOrder(); ++i) {
            double[] elements = new double[getDimension()];
            for (int j = 0; j < getDimension(); ++j) {
                // The j-th index of each order gives the global position of the j-th flattened
                // matrix entry.
                elements[j] = state[this.getStateIndices().get(i)[j]];
            }
            // The flat elements are handed over together with the row count m_rows.
            values[i] = new DenseMatrix(elements, m_rows);
        }

        return new Motion1<Matrix>(values);
    }

    /**
     Extracts the element state directly from the passed-in state.

     <param name="state">The PropagationState.</param>
     <returns>The <see cref="Motion{T}"/> that represents the element's state derived from the general propagation state.</returns>*/
    @Override
    @Nonnull
    public Motion1<double[]> getElementFromState(double[] state) {
        double[][] values = new double[getOrder()][];
        for (int i = 0; i < getOrder(); ++i) {
            values[i] = new double[getDimension()];
            for (int j = 0; j < getDimension(); ++j) {
                values[i][j] = state[this.getStateIndices().get(i)[j]];
            }
        }

        return new Motion1<double[]>(values);
    }

    /**
     Adjusts the given state such that its elements are valued just as the given motion.

     <param name="globalState">The double[] that represents the state to be adjusted.</param>
     <param name="motionList">The <see cref="Motion{T}"/> that holds the values to be transfered to <paramref name="globalState"/>.</param>
     <returns><b>true</b> if the transfer is complete, <b>false</b> if that transfer is not necessarily complete.</returns>
     <exception cref="IllegalStateException">An element of the motion is not a Matrix.</exception>*/
    @Override
    public <T> boolean adjustStateWithType(double[] globalState, @Nonnull Motion1<T> motionList) {
        // Only orders below getOrder() that the motion supplies are written; higher orders in
        // motionList are ignored.
        for (int i = 0; i < getOrder() && i <= motionList.getOrder(); ++i) {
            Object value = motionList.get(i);
            // Non-matrix entries, null included, become null here and are rejected below.
            Matrix item = value instanceof Matrix ? (Matrix)value : null;
            if (item == null) {
                throw new IllegalStateException(Localization.stateOutputIncorrectType(getIdentification(), Matrix.class));
            }

            for (int j = 0; j < m_rows; ++j) {
                for (int k = 0; k < m_cols; ++k) {
                    // Row-major layout: entry (j, k) lands at offset j * m_cols + k, so in a 2 by
                    // 3 matrix entry (1, 2) uses index 5.
                    globalState[this.getStateIndices().get(i)[j * m_cols + k]] = item.get(j, k);
                }
            }
        }

        // True only when the motion holds exactly getOrder() entries.
        return motionList.getOrder() == getOrder() - 1;
    }

    /**
     Adjusts the given state such that its elements are valued just as the given motion.

     <param name="globalState">The double[] that represents the propagation state to be adjusted.</param>
     <param name="elementMotion">The <see cref="Motion{T}"/> that holds the values to be transfered to <paramref name="globalState"/>.</param>
     <returns><b>true</b> if the transfer is complete, <b>false</b> if that transfer is not necessarily complete.</returns>*/
    @SuppressWarnings("unchecked")
    @Override
    public boolean adjustStateFromElement(double[] globalState, @Nonnull Motion1<double[]> elementMotion) {
        for (int i = 0; i < getOrder() && i <= elementMotion.getOrder(); ++i) {
            // Values are copied as they are, so each element array must already use the row-major
            // layout and hold at least getDimension() values.
            for (int j = 0; j < getDimension(); ++j) {
                globalState[this.getStateIndices().get(i)[j]] = elementMotion.get(i)[j];
            }
        }

        return elementMotion.getOrder() == getOrder() - 1;
    }

    private int m_rows;

    private int m_cols;

    @SuppressWarnings("unchecked")
    @Nonnull
    private static Motion1<double[]> convertInitialState(@Nonnull Motion1<Matrix> initialState) {
        // The entry 0 shape applies to all orders; entries of a larger later matrix beyond these
        // rows and columns are not read.
        int rows = initialState.get(0).getRowDimension();
        int cols = initialState.get(0).getColumnDimension();

        double[][] values = new double[initialState.getOrder() + 1][];
        for (int i = 0; i <= initialState.getOrder(); ++i) {
            values[i] = new double[rows * cols];
            for (int j = 0; j < rows; ++j) {
                for (int k = 0; k < cols; ++k) {
                    // Same row-major layout as adjustStateWithType, with offset j * cols + k.
                    values[i][j * cols + k] = initialState.get(i).get(j, k);
                }
            }
        }

        return new Motion1<double[]>(values);
    }
}
