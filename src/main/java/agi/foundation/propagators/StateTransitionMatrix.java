package agi.foundation.propagators;

import agi.foundation.DateMotionCollection1;
import agi.foundation.EvaluatorGroup;
import agi.foundation.IEvaluator;
import agi.foundation.Localization;
import agi.foundation.Motion1;
import agi.foundation.PropertyInvalidException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.CultureInfoHelper;
import agi.foundation.compatibility.IntHelper;
import agi.foundation.compatibility.ObjectHelper;
import agi.foundation.compatibility.StringHelper;
import agi.foundation.coordinates.DenseMatrix;
import agi.foundation.coordinates.Matrix;
import agi.foundation.geometry.DynamicMatrix;
import agi.foundation.geometry.DynamicMatrixEvaluator;
import agi.foundation.geometry.DynamicMatrixPropagationParameter;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.numericalmethods.DerivativeMode;
import agi.foundation.numericalmethods.advanced.IPartialDifferentiable;
import agi.foundation.numericalmethods.advanced.PartialDerivativesEvaluator;
import agi.foundation.propagators.advanced.MatrixStateElementConverter;
import agi.foundation.propagators.advanced.PropagationStateElement;
import agi.foundation.propagators.advanced.PropagationStateElementConverter;
import agi.foundation.propagators.advanced.PropagationStateElementEvaluator;
import agi.foundation.propagators.advanced.PropagationStateParameter;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * A propagation state element that integrates a state transition matrix for a set of
 * state parameters and, optionally, consider parameters.  The matrix is square, its side
 * being the sum of the state dimension and the consider dimension, and it is stored in the
 * propagation state in row-major order.
 */
public class StateTransitionMatrix extends PropagationStateElement {

    /**
     * The dynamic matrix parameter that holds the integrated matrix.
     */
    private DynamicMatrixPropagationParameter m_matrix;

    /**
     * The state parameters, in the order they were added.
     */
    private java.util.ArrayList<IPartialDifferentiable> m_stateParameters;

    /**
     * The derivatives of the state parameters, at the same indices as m_stateParameters.
     */
    private java.util.ArrayList<IPartialDifferentiable> m_stateDerivatives;

    /**
     * The consider parameters, which follow the state parameters in the matrix.
     */
    private java.util.ArrayList<IPartialDifferentiable> m_considerParameters;

    /**
     * The total dimension of the parameters held by m_stateParameters.
     */
    private int m_dimensionState;

    /**
     * The total dimension of the parameters held by m_considerParameters.
     */
    private int m_dimensionConsider;

    /**
     * The initial state transition matrix.
     */
    private Matrix m_initialStateMatrix;

    /**
     * The initial consider transition matrix (goes through m_dimensionState rows).
     */
    private Matrix m_initialConsiderMatrix;

    /**
     * Initializes a new instance of the <see cref="StateTransitionMatrix"/> class.
     */
    public StateTransitionMatrix() {
        super();

        m_matrix = new DynamicMatrixPropagationParameter();
        m_stateParameters = new java.util.ArrayList<IPartialDifferentiable>();
        m_stateDerivatives = new java.util.ArrayList<IPartialDifferentiable>();
        m_considerParameters = new java.util.ArrayList<IPartialDifferentiable>();

        // Field initializers run before this line, so this overrides the default transition type
        // for new instances. The copy constructor takes the type from the source instead.
        m_transitionType = TransitionType.EPOCH_TRANSITION;

        // Gives each new instance a non-empty default identification, which getConverter and
        // getDerivatives require.
        setIdentification("StateTransitionMatrix" + IntHelper.toString(this.hashCode(), CultureInfoHelper.getInvariantCulture()));
    }

    /**
     * Initializes a new instance of the <see cref="StateTransitionMatrix"/> class.
     *
     * @param matrix  The value to copy.
     * @param context The interface specifying how to treat references to objects contained in the object being copied.
     */
    protected StateTransitionMatrix(@Nonnull final StateTransitionMatrix matrix, @Nonnull final CopyContext context) {
        super(matrix, context);

        m_dimensionConsider = matrix.m_dimensionConsider;
        m_dimensionState = matrix.m_dimensionState;
        m_initialConsiderMatrix = context.updateReference(matrix.m_initialConsiderMatrix);
        m_initialStateMatrix = context.updateReference(matrix.m_initialStateMatrix);
        m_transitionType = matrix.m_transitionType;
        m_considerParameters = context.updateReference(matrix.m_considerParameters);
        // If the context maps the list to itself, a new list is made. Otherwise adding or removing
        // parameters on the copy would change the source's list.
        if (ObjectHelper.referenceEquals(m_considerParameters, matrix.m_considerParameters)) {
            m_considerParameters = new java.util.ArrayList<IPartialDifferentiable>(matrix.m_considerParameters);
        }
        m_stateDerivatives = context.updateReference(matrix.m_stateDerivatives);
        if (ObjectHelper.referenceEquals(m_stateDerivatives, matrix.m_stateDerivatives)) {
            m_stateDerivatives = new java.util.ArrayList<IPartialDifferentiable>(matrix.m_stateDerivatives);
        }
        m_stateParameters = context.updateReference(matrix.m_stateParameters);
        if (ObjectHelper.referenceEquals(m_stateParameters, matrix.m_stateParameters)) {
            m_stateParameters = new java.util.ArrayList<IPartialDifferentiable>(matrix.m_stateParameters);
        }
        m_matrix = context.updateReference(matrix.m_matrix);
        // The copy gets its own dynamic matrix unless the context maps one. The dimension setters
        // resize this object, and a shared one would resize the source too.
        if (ObjectHelper.referenceEquals(m_matrix, matrix.m_matrix)) {
            m_matrix = (DynamicMatrixPropagationParameter) matrix.m_matrix.clone(context);
        }
    }

    /**
     * The clone method. This method should not be called directly by callers. Instead, the static
     * method CopyHelper.Copy should be used.
     *
     * @param context The interface specifying how to treat references to objects contained in the object being copied.
     * @return A copy of the object.
     */
    public Object clone(final CopyContext context) {
        return new StateTransitionMatrix(this, context);
    }

    /**
     * Checks whether an object has the same definition as the current object.
     *
     * @param other The other object with which to check the definition.
     * @return Whether the two objects are the same.
     */
    @Override
    protected final boolean checkForSameDefinition(final PropagationStateElement other) {
        final StateTransitionMatrix matrix = other instanceof StateTransitionMatrix ? (StateTransitionMatrix) other : null;

        return matrix != null && areSameDefinition(m_dimensionConsider, matrix.m_dimensionConsider) &&
                areSameDefinition(m_dimensionState, matrix.m_dimensionState) &&
                areSameDefinition(m_initialConsiderMatrix, matrix.m_initialConsiderMatrix) &&
                areSameDefinition(m_initialStateMatrix, matrix.m_initialStateMatrix) &&
                areSameDefinition(m_matrix, matrix.m_matrix) &&
                areSameDefinition(m_transitionType, matrix.m_transitionType) &&
                DefinitionalObject.collectionItemsAreSameDefinition(m_considerParameters, matrix.m_considerParameters) &&
                DefinitionalObject.collectionItemsAreSameDefinition(m_stateDerivatives, matrix.m_stateDerivatives) &&
                DefinitionalObject.collectionItemsAreSameDefinition(m_stateParameters, matrix.m_stateParameters) &&
                checkForSameDefinition(matrix);
    }

    /**
     * Requires the exact class, so a subclass compares unequal unless it overrides this.
     */
    protected boolean checkForSameDefinition(final StateTransitionMatrix other) {
        return other != null && other.getClass() == StateTransitionMatrix.class;
    }

    /**
     * Helper method to compute the current definition hash code.
     *
     * @return The hash code based on the object's definition.
     */
    @Override
    protected int computeCurrentDefinitionHashCode() {
        return HashCode.combine(new int[]{-15877287, super.computeCurrentDefinitionHashCode(), getDefinitionHashCode(m_dimensionConsider), getDefinitionHashCode(m_dimensionState), DefinitionalObject.getDefinitionHashCode(m_initialConsiderMatrix), DefinitionalObject.getDefinitionHashCode(m_initialStateMatrix), DefinitionalObject.getDefinitionHashCode(m_matrix), DefinitionalObject.getDefinitionHashCode(m_transitionType), DefinitionalObject.getCollectionHashCode(m_considerParameters), DefinitionalObject.getCollectionHashCode(m_stateDerivatives), DefinitionalObject.getCollectionHashCode(m_stateParameters)});
    }

    /**
     * Enumerates the objects on which this object depends.
     *
     * @param enumerator The enumerator to callback for each object.
     */
    @Override
    public void enumerateDependencies(final DependencyEnumerator enumerator) {
        super.enumerateDependencies(enumerator);

        enumerator.enumerateAnyObjectCollection(m_considerParameters);
        enumerator.enumerate(m_initialConsiderMatrix);
        enumerator.enumerate(m_initialStateMatrix);
        enumerator.enumerate(m_matrix);
        enumerator.enumerateAnyObjectCollection(m_stateDerivatives);
        enumerator.enumerateAnyObjectCollection(m_stateParameters);
    }

    /**
     * Freezes objects that are aggregated by this object.
     */
    @Override
    protected void freezeAggregatedObjects() {
        super.freezeAggregatedObjects();

        // Freezing the dynamic matrix means later dimension changes through the setters fail on it
        // as well.
        m_matrix.freeze();
    }

    /**
     * Adds a new state parameter and its corresponding derivative to the state transition matrix.
     * The method assures the new parameter is not a part of the state transition matrix a
     * second time.
     *
     * @param stateParameter The state parameter to add.
     * @param stateDerivative The derivative of the state parameter; it must have the same dimension
     * as the state parameter.
     */
    public final void addStateParameter(@Nonnull final IPartialDifferentiable stateParameter, @Nonnull final IPartialDifferentiable stateDerivative) {
        if (stateParameter == null) {
            throw new ArgumentNullException("stateParameter");
        }

        if (stateDerivative == null) {
            throw new ArgumentNullException("stateDerivative");
        }

        // The derivative fills the same number of rate rows as its parameter occupies, so the
        // dimensions must be equal.
        if (stateParameter.getDimension() != stateDerivative.getDimension()) {
            throw new IllegalStateException(Localization.getStateParameterAndDerivativeDimensionMismatch());
        }

        // Uniqueness is by reference. A distinct instance that happens to be equal is accepted as
        // a new parameter.
        if (indexOfStateParameter(stateParameter) >= 0) {
            throw new IllegalStateException(Localization.getStateParametersMustBeUnique());
        }

        // The two lists are kept parallel, with each derivative at the index of its parameter.
        m_stateParameters.add(stateParameter);
        m_stateDerivatives.add(stateDerivative);

        // The matrix grows with the summed dimension. For example, adding position(3) with
        // velocity(3), then velocity(3) with acceleration(3), gives a state dimension of 6 and a
        // 6x6 matrix.
        setStateDimension(getStateDimension() + stateParameter.getDimension());
    }

    /**
     * Gets the state parameter at the specified index.
     *
     * @param index The index of the state parameter to get.
     * @return The state parameter at the specified index.
     */
    public final IPartialDifferentiable getStateParameter(final int index) {
        return m_stateParameters.get(index);
    }

    /**
     * Gets the index of a specific state parameter instance.
     *
     * @param stateParameter The state parameter for which to get the index.
     * @return The zero-based index of the specified state parameter, or -1 if it is not present.
     */
    public final int indexOfStateParameter(final IPartialDifferentiable stateParameter) {
        for (int i = 0; i < m_stateParameters.size(); ++i) {
            if (ObjectHelper.referenceEquals(stateParameter, m_stateParameters.get(i))) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Removes the state parameter at the specified index.
     *
     * @param index The index of the state parameter to remove.
     */
    public final void removeStateParameterAt(final int index) {
        // The parameter is read first so its dimension is known for the resize. An invalid index
        // throws here, before either list changes.
        final IPartialDifferentiable parameter = m_stateParameters.get(index);

        m_stateParameters.remove(index);
        // Removes the matching derivative to keep the lists parallel.
        m_stateDerivatives.remove(index);

        setStateDimension(getStateDimension() - parameter.getDimension());
    }

    /**
     * Gets the state derivative at the specified index.
     *
     * @param index The index of the state derivative to get.
     * @return The state derivative at the specified index.
     */
    public final IPartialDifferentiable getStateDerivative(final int index) {
        return m_stateDerivatives.get(index);
    }

    /**
     * Gets the index of a specific state derivative instance.
     *
     * @param stateDerivative The state derivative for which to get the index.
     * @return The zero-based index of the specified state derivative, or -1 if it is not present.
     */
    public final int indexOfStateDerivative(final IPartialDifferentiable stateDerivative) {
        for (int i = 0; i < m_stateDerivatives.size(); ++i) {
            if (ObjectHelper.referenceEquals(stateDerivative, m_stateDerivatives.get(i))) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Adds a new consider parameter to the state transition matrix.  The method assures
     * the new parameter is not a part of the matrix a second time.
     *
     * @param considerParameter The consider parameter to add.
     */
    public final void addConsiderParameter(@Nonnull final IPartialDifferentiable considerParameter) {
        if (considerParameter == null) {
            throw new ArgumentNullException("considerParameter");
        }

        if (indexOfConsiderParameter(considerParameter) >= 0) {
            throw new IllegalStateException(Localization.getConsiderParametersMustBeUnique());
        }

        m_considerParameters.add(considerParameter);

        setConsiderDimension(getConsiderDimension() + considerParameter.getDimension());
    }

    /**
     * Gets the consider parameter at the specified index.
     *
     * @param index The index of the consider parameter to get.
     * @return The consider parameter at the specified index.
     */
    public final IPartialDifferentiable getConsiderParameter(final int index) {
        return m_considerParameters.get(index);
    }

    /**
     * Gets the index of a specific consider parameter instance.
     *
     * @param considerParameter The consider parameter for which to get the index.
     * @return The zero-based index of the specified consider parameter, or -1 if it is not present.
     */
    public final int indexOfConsiderParameter(final IPartialDifferentiable considerParameter) {
        for (int i = 0; i < m_considerParameters.size(); ++i) {
            if (ObjectHelper.referenceEquals(considerParameter, m_considerParameters.get(i))) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Removes the consider parameter at the specified index.
     *
     * @param index The index of the consider parameter to remove.
     */
    public final void removeConsiderParameterAt(final int index) {
        final IPartialDifferentiable parameter = m_considerParameters.get(index);

        m_considerParameters.remove(index);

        setConsiderDimension(getConsiderDimension() - parameter.getDimension());
    }

    /**
     * Gets the maximum order of derivatives described by the state element type.
     */
    @Override
    public int getOrder() {
        return 1;
    }

    /**
     * Gets the dimension of the quantity described by the propagation state element.
     */
    @Override
    public int getDimension() {
        // One entry per matrix element. For example, a linear dimension of 7 gives 49 state
        // values.
        return getLinearDimension() * getLinearDimension();
    }

    /**
     * Gets the dimension that the underlying state transition matrix should
     * take.  This is the sum of the state dimension and the consider dimension.
     */
    public final int getLinearDimension() {
        // State rows and columns come first, followed by the consider ones.
        return m_dimensionState + m_dimensionConsider;
    }

    /**
     * Gets the cumulative size of the state parameter dimensions.
     */
    public final int getStateDimension() {
        return m_dimensionState;
    }

    /**
     * Both dimensions are set to the linear dimension so the matrix stays square whenever either
     * part changes.
     */
    private final void setStateDimension(final int newStateDimension) {
        throwIfFrozen();
        m_dimensionState = newStateDimension;
        m_matrix.setRowDimension(getLinearDimension());
        m_matrix.setColumnDimension(getLinearDimension());
    }

    /**
     * Gets the number of state parameters.
     */
    public final int getNumberOfStateParameters() {
        return m_stateParameters.size();
    }

    /**
     * Gets the cumulative size of the consider parameter dimensions.
     */
    public final int getConsiderDimension() {
        return m_dimensionConsider;
    }

    private final void setConsiderDimension(final int newConsiderDimension) {
        throwIfFrozen();
        m_dimensionConsider = newConsiderDimension;
        m_matrix.setRowDimension(getLinearDimension());
        m_matrix.setColumnDimension(getLinearDimension());
    }

    /**
     * Gets the number of consider parameters.
     */
    public final int getNumberOfConsiderParameters() {
        return m_considerParameters.size();
    }

    @Nonnull
    public final TransitionType getTransitionType() {
        return m_transitionType;
    }

    public final void setTransitionType(@Nonnull final TransitionType value) {
        throwIfFrozen();

        m_transitionType = value;
    }

    /**
     * Gets the <see cref="PropagationStateParameter"/> instance that represents
     * this element's state.
     */
    @Override
    public PropagationStateParameter getStateParameter() {
        return m_matrix.getStateParameter();
    }

    @Override
    public void setStateParameter(PropagationStateParameter value) {
        m_matrix.setStateParameter(value);
    }

    /**
     * The dynamic matrix that holds the integrated matrix for both state parameters and consider parameters.
     */
    public final DynamicMatrix getIntegrationDynamicMatrix() {
        return m_matrix;
    }

    /**
     * Initial state transition matrix for the state parameters.  If left unspecified,
     * the identity is used.
     */
    public final Matrix getInitialStateTransitionMatrix() {
        return m_initialStateMatrix;
    }

    public final void setInitialStateTransitionMatrix(final Matrix value) {
        throwIfFrozen();

        m_initialStateMatrix = value;
    }

    /**
     * Initial transition matrix between the state parameters and the consider parameters.
     * If left unspecified, a matrix of zeros is used.
     */
    public final Matrix getInitialConsiderTransitionMatrix() {
        return m_initialConsiderMatrix;
    }

    public final void setInitialConsiderTransitionMatrix(final Matrix value) {
        throwIfFrozen();

        m_initialConsiderMatrix = value;
    }

    /**
     * Takes a time series of state transition matrices and an initial covariance matrix
     * and produces the covariance at each date in the series, as in
     * C<sub>i</sub> = ő¶<sub>i</sub> * C * ő¶<sub>i</sub><sup>T</sup>.
     *
     * @param initialCovariance       The initial covariance, assigned to the first date of the series.
     * @param stateTransitionMatrices The state transition matrices, which must match the dimensions of the covariance.
     * @param transitionType          With an epoch transition, each matrix is applied to the initial covariance;
     * otherwise each matrix is applied to the previous covariance in the series.
     * @return The propagated covariances.
     * @exception ArgumentNullException initialCovariance or stateTransitionMatrices is null.
     * @exception IllegalStateException initialCovariance is not square, stateTransitionMatrices is empty,
     * or a state transition matrix does not match the covariance dimensions.
     */
    @Nonnull
    public static DateMotionCollection1<Matrix> populateCovarianceCollection(@Nonnull final Matrix initialCovariance, @Nonnull final DateMotionCollection1<Matrix> stateTransitionMatrices, @Nonnull final TransitionType transitionType) {
        if (initialCovariance == null) {
            throw new ArgumentNullException("initialCovariance");
        }

        if (stateTransitionMatrices == null) {
            throw new ArgumentNullException("stateTransitionMatrices");
        }

        final int rowDim = initialCovariance.getRowDimension();
        final int colDim = initialCovariance.getColumnDimension();
        if (rowDim != colDim) {
            throw new IllegalStateException(Localization.getCovarianceMatrixMustBeSquare());
        }

        // The first matrix is never applied or dimension-checked. Its date only anchors the
        // initial covariance, so a single-entry series yields just the initial covariance.
        if (stateTransitionMatrices.getCount() < 1) {
            throw new IllegalStateException(Localization.getEmptyStateTransitionMatrixCollection());
        }

        // Reserve the return value
        final DateMotionCollection1<Matrix> covariances = new DateMotionCollection1<Matrix>();

        // Assign the initial covariance
        covariances.add(stateTransitionMatrices.getDates().get(0), new DenseMatrix(initialCovariance));

        // Produce the covariances through the time series, starting from the second one in the series.
        for (int i = 1; i < stateTransitionMatrices.getCount(); ++i) {
            // Make sure all the transitions match our desired rows/cols
            final Matrix transition = stateTransitionMatrices.getValues().get(i);
            if (rowDim != transition.getRowDimension() || colDim != transition.getColumnDimension()) {
                throw new IllegalStateException(Localization.collectionContainsMatrixWithIncorrectDimension("stateTransitionMatrices", i));
            }

            // Apply the stm to the initial or the previous covariance.
            Matrix currentCovariance;
            if (transitionType == TransitionType.EPOCH_TRANSITION) {
                // Each matrix is applied to the initial covariance. For example, in 1x1 with an
                // initial covariance of 4 and each matrix equal to 2, every later date gets 2*4*2
                // = 16.
                currentCovariance = Matrix.multiply(Matrix.multiply(transition, initialCovariance), transition.transpose());
            } else {
                // Each matrix is applied to the covariance of the previous date, so errors chain.
                // For example, in 1x1 with an initial covariance of 4 and each matrix equal to 2,
                // the results are 4, 16, 64.
                currentCovariance = Matrix.multiply(Matrix.multiply(transition, covariances.getValues().get(i - 1)), transition.transpose());
            }

            // Add the result to the covariance collection
            covariances.add(stateTransitionMatrices.getDates().get(i), currentCovariance);
        }

        return covariances;
    }

    /**
     * Internal method to get the converter.
     *
     * @param group           The evaluator group to use.
     * @param layoutIndexMaps The mappings from state element to layout index.
     * @return The converter.
     */
    @Override
    public PropagationStateElementConverter getConverter(final EvaluatorGroup group, @Nonnull final Motion1<int[]> layoutIndexMaps) {
        if (group == null) {
            throw new ArgumentNullException("group");
        }

        if (StringHelper.isNullOrEmpty(getIdentification())) {
            throw new PropertyInvalidException("Identification", PropertyInvalidException.PropertyMustBeSet);
        }

        // Both initial matrices are checked against the current parameter dimensions here, not in
        // their setters. This is because parameters may be added or removed after the matrices are
        // set.
        if (m_initialStateMatrix != null) {
            if (m_initialStateMatrix.getRowDimension() != m_dimensionState) {
                throw new PropertyInvalidException("InitialStateTransitionMatrix", Localization.getInvalidInitialStateTransitionMatrixRowDimension());
            }

            if (m_initialStateMatrix.getColumnDimension() != m_dimensionState) {
                throw new PropertyInvalidException("InitialStateTransitionMatrix", Localization.getInvalidInitialStateTransitionMatrixColumnDimension());
            }
        }

        if (m_initialConsiderMatrix != null) {
            if (m_initialConsiderMatrix.getRowDimension() != m_dimensionState) {
                throw new PropertyInvalidException("InitialConsiderTransitionMatrix", Localization.getInvalidInitialConsiderTransitionMatrixRowDimension());
            }

            if (m_initialConsiderMatrix.getColumnDimension() != m_dimensionConsider) {
                throw new PropertyInvalidException("InitialConsiderTransitionMatrix", Localization.getInvalidInitialConsiderTransitionMatrixColumnDimension());
            }
        }

        // At least one state parameter is required. Without one there are no rate rows, and the
        // matrix would be all consider rows.
        if (m_stateParameters.size() == 0) {
            throw new IllegalStateException(Localization.getNoStateParametersInStateTransitionMatrix());
        }

        // Configure the dynamic matrix indices on the evaluator group.
        DynamicMatrixPropagationParameter.configureIndicesOnEvaluator(group, m_matrix, layoutIndexMaps);

        // Start from the identity and insert the initial matrices, if any
        final DenseMatrix value = DenseMatrix.identity(getLinearDimension(), getLinearDimension());
        if (m_initialStateMatrix != null) {
            // The initial state matrix replaces the top-left state-by-state block of the identity.
            // Without one, that block remains identity.
            value.setMatrix(0, m_dimensionState, 0, m_dimensionState, m_initialStateMatrix);
        }

        if (m_initialConsiderMatrix != null) {
            // The consider block fills the top-right corner: rows 0 to state dimension minus one,
            // and the columns after the state columns. The bottom-left block stays zero and the
            // bottom-right block stays identity. For example, with state 6 and consider 2, the 8x8
            // identity gets a 6x6 block at (0,0) and a 6x2 block at (0,6).
            value.setMatrix(0, m_dimensionState, m_dimensionState, getLinearDimension() - m_dimensionState, m_initialConsiderMatrix);
        }

        // Only the value is supplied as the initial state, and it is the identity-based matrix
        // built above.
        return new MatrixStateElementConverter(getIdentification(), layoutIndexMaps, new Motion1<Matrix>(new Matrix[]{value}));
    }

    /**
     * Internal method to create a state updater.
     *
     * @param group The evaluator group to use.
     * @return An updater that resets the state transition matrix to the identity before each step,
     * or null for an epoch transition.
     */
    @Override
    public IUpdatePriorToStep getStateUpdater(final EvaluatorGroup group) {
        if (group == null) {
            throw new ArgumentNullException("group");
        }

        // With an epoch transition there is no per-step reset, so the integrated matrix
        // accumulates from the initial value. For other types the updater resets it to the
        // identity before every step, so each stored matrix maps only across one step. That is the
        // case populateCovarianceCollection handles by chaining from the previous covariance.
        if (m_transitionType == TransitionType.EPOCH_TRANSITION) {
            return null;
        }

        if (m_stateParameters.size() == 0) {
            throw new IllegalStateException(Localization.getNoStateParametersInStateTransitionMatrix());
        }

        return (IUpdatePriorToStep) group.createEvaluator(new EvaluatorGroup.Callback0<IUpdatePriorToStep>(this, "createUpdater", new Class[]{EvaluatorGroup.class}) {
            @Override
            public IUpdatePriorToStep invoke(EvaluatorGroup group) {
                return createUpdater(group);
            }
        });
    }

    @Nonnull
    private IUpdatePriorToStep createUpdater(@Nonnull final EvaluatorGroup group) {
        // The linear dimension is captured now. Parameters added or removed later do not resize an
        // updater that already exists.
        return new StateTransitionMatrix.Updater(group, getLinearDimension());
    }

    /**
     * Internal method to create an output object that can produce derivatives.
     *
     * @param group The evaluator group to use.
     * @return An evaluator that produces the derivatives of the state transition matrix.
     */
    @Override
    public PropagationStateElementEvaluator getDerivatives(final EvaluatorGroup group) {
        if (group == null) {
            throw new ArgumentNullException("group");
        }

        if (StringHelper.isNullOrEmpty(getIdentification())) {
            throw new PropertyInvalidException("Identification", PropertyInvalidException.PropertyMustBeSet);
        }

        if (m_stateParameters.size() == 0) {
            throw new IllegalStateException(Localization.getNoStateParametersInStateTransitionMatrix());
        }

        return (PropagationStateElementEvaluator) group.createEvaluator(new EvaluatorGroup.Callback0<PropagationStateElementEvaluator>(this, "createEvaluator", new Class[]{EvaluatorGroup.class}) {
            @Override
            public PropagationStateElementEvaluator invoke(EvaluatorGroup group) {
                return createEvaluator(group);
            }
        });
    }

    @Nonnull
    private PropagationStateElementEvaluator createEvaluator(@Nonnull final EvaluatorGroup group) {
        final DynamicMatrixEvaluator dynamicMatrixEvaluator = m_matrix.getEvaluator(group);

        // Make a generalized collection of state parameters followed by consider parameters.
        java.util.ArrayList<IPartialDifferentiable> generalizedState = new java.util.ArrayList<IPartialDifferentiable>(m_stateParameters.size() + m_considerParameters.size());
        // State parameters come first and consider parameters after them, matching the row and
        // column layout of the integrated matrix.
        generalizedState.addAll(m_stateParameters);
        generalizedState.addAll(m_considerParameters);

        java.util.ArrayList<PartialDerivativesEvaluator> derivPartials = new java.util.ArrayList<PartialDerivativesEvaluator>();
        for (int i = 0; i < m_stateDerivatives.size(); i++) {
            // Each derivative's partials are taken against the whole generalized state. The list
            // stays at the same index as its derivative.
            derivPartials.add(m_stateDerivatives.get(i).getPartialDerivativesEvaluator(generalizedState, group));
        }

        return new StateTransitionMatrix.DerivativeEvaluator(group, dynamicMatrixEvaluator, m_stateDerivatives, generalizedState, derivPartials, getLinearDimension());
    }

    private static final class Updater implements IUpdatePriorToStep {
        @Nonnull
        private EvaluatorGroup m_group;

        private int m_linearDimension;

        public Updater(@Nonnull final EvaluatorGroup group, final int linearDimension) {
            m_group = group;
            m_linearDimension = linearDimension;
        }

        private Updater(@Nonnull final Updater existingInstance, @Nonnull final CopyContext context) {
            // Validate the arguments.
            if (existingInstance == null) {
                throw new ArgumentNullException("existingInstance");
            }

            if (context == null) {
                throw new ArgumentNullException("context");
            }

            // Register this object to prevent infinite recursion of circular references.
            context.addObjectMapping(existingInstance, this);

            // The group is shared with the source, not copied.
            m_group = existingInstance.m_group;

            m_linearDimension = existingInstance.m_linearDimension;

            updateEvaluatorReferences(context);
        }

        // There are no evaluator references to update.
        public final void updateEvaluatorReferences(final CopyContext context) {
        }

        public final Object clone(final CopyContext context) {
            return new StateTransitionMatrix.Updater(this, context);
        }

        public final void dispose() {
        }

        /**
         * Every value is overwritten, so the updater imposes no availability limits of its own.
         */
        public final TimeIntervalCollection getAvailabilityIntervals(final TimeIntervalCollection immediateIntervals) {
            // The updater replaces anything in the arrays, so it's not restricted by any availabilities.
            return immediateIntervals;
        }

        public final boolean isAvailable(@Nonnull final JulianDate instant) {
            return true;
        }

        public final boolean getIsThreadSafe() {
            return false;
        }

        public final EvaluatorGroup getGroup() {
            return m_group;
        }

        public final IEvaluator getCachingWrapper() {
            return this;
        }

        @Override
        public final void updatePriorToStep(@Nonnull final JulianDate instant, @Nonnull final PropagationStateArray values) {
            // Reset the matrix to the identity before each step.
            for (int i = 0; i < m_linearDimension; i++) {
                for (int j = 0; j < m_linearDimension; j++) {
                    if (i == j) {
                        // Row-major layout: for n = 2, indices 0 and 3 are set to 1, and indices 1
                        // and 2 are set to 0.
                        values.set(i * m_linearDimension + j, 1.0);
                    } else {
                        values.set(i * m_linearDimension + j, 0.0);
                    }
                }
            }
        }
    }

    @Nonnull
    private TransitionType m_transitionType = TransitionType.getDefault();

    private static final class DerivativeEvaluator extends PropagationStateElementEvaluator {
        private java.util.ArrayList<Integer> m_inputIndices;

        private java.util.ArrayList<IPartialDifferentiable> m_stateDerivatives;

        private java.util.ArrayList<IPartialDifferentiable> m_generalizedState;

        private java.util.ArrayList<PartialDerivativesEvaluator> m_derivPartials;

        private int m_dimensionLinear;

        private boolean m_isDisposed;

        /**
         * The evaluator of the dynamic matrix holding the integrated state transition matrix.
         */
        @Nonnull
        private DynamicMatrixEvaluator m_matrixEvaluator;

        /**
         * Creates a new instance.
         *
         * @param group The evaluator group that will hold this evaluator.
         * @param matrix The evaluator of the state transition matrix.
         * @param primaryState The state derivatives.
         * @param generalizedState The state parameters followed by the consider parameters.
         * @param stateDerivs The partial derivatives evaluators of the state derivatives, in the same order.
         * @param dimensionLinear The total size of the state and consider parameters.
         * @exception ArgumentNullException matrix is <c>null</c>.
         */
        public DerivativeEvaluator(@Nonnull final EvaluatorGroup group, @Nonnull final DynamicMatrixEvaluator matrix,
                                   java.util.ArrayList<IPartialDifferentiable> primaryState,
                                   java.util.ArrayList<IPartialDifferentiable> generalizedState,
                                   java.util.ArrayList<PartialDerivativesEvaluator> stateDerivs,
                                   int dimensionLinear) {
            super(group);

            if (matrix == null) {
                throw new ArgumentNullException("matrixEvaluator");
            }

            m_matrixEvaluator = matrix;
            m_stateDerivatives = new java.util.ArrayList<IPartialDifferentiable>(primaryState);
            m_generalizedState = generalizedState;
            m_derivPartials = stateDerivs;
            m_inputIndices = new java.util.ArrayList<Integer>();
            m_dimensionLinear = dimensionLinear;

            for (int i = 0; i < m_stateDerivatives.size(); i++) {
                // Try to get the index where this input is represented in the array.
                int index = beginningIndexOfPartialsRepresentedInArray(m_stateDerivatives.get(i), m_generalizedState);
                // An index of -1 means the derivative is not itself in the generalized state, so
                // its rows must come from evaluated partials.
                m_inputIndices.add(index);
            }
        }

        /**
         * Initializes a new instance of the <see cref="DerivativeEvaluator"/> class.
         *
         * @param existingInstance The instance to copy.
         * @param context The interface specifying how to treat references to objects
         * contained in the object being copied.
         */
        private DerivativeEvaluator(@Nonnull final DerivativeEvaluator existingInstance, @Nonnull final CopyContext context) {
            super(existingInstance, context);

            m_matrixEvaluator = existingInstance.m_matrixEvaluator;
            m_stateDerivatives = context.updateReference(existingInstance.m_stateDerivatives);
            m_generalizedState = context.updateReference(existingInstance.m_generalizedState);
            // A fresh list is built so that updateEvaluatorReferences replaces elements in this
            // copy only, leaving the source's list untouched.
            m_derivPartials = new java.util.ArrayList<PartialDerivativesEvaluator>(existingInstance.m_derivPartials);
            m_dimensionLinear = existingInstance.m_dimensionLinear;
            m_inputIndices = context.updateReference(existingInstance.m_inputIndices);

            updateEvaluatorReferences(context);
        }

        /**
         * Updates the evaluator references held by this object.
         *
         * @param context The clone context.
         */
        @Override
        public void updateEvaluatorReferences(final CopyContext context) {
            m_matrixEvaluator = context.updateReference(m_matrixEvaluator);
            EvaluatorHelper.updateCollectionReferences(m_derivPartials, context);
        }

        /**
         * Called when the evaluator needs to be cloned. This should not be called directly
         * by callers. Instead the static <see cref="CopyHelper.Copy"/> method should be called.
         *
         * @param context The context for the cloning operation.
         * @return The cloned evaluator.
         */
        @Override
        public Object clone(final CopyContext context) {
            return new StateTransitionMatrix.DerivativeEvaluator(this, context);
        }

        /**
         * Disposes the object.
         *
         * @param disposing true if managed resources should be disposed.
         */
        @Override
        protected void dispose(final boolean disposing) {
            // The check stops a second dispose from closing the evaluators again. Nothing is
            // released when disposing is false.
            if (!m_isDisposed && disposing) {
                m_isDisposed = true;
                m_matrixEvaluator.close();

                // dispose of the other evaluators
                EvaluatorHelper.dispose(m_derivPartials);
                return;
            }
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(final TimeIntervalCollection immediateIntervals) {
            // The result is available only where the matrix evaluator and every partials evaluator
            // are available.
            return EvaluatorHelper.getAvailabilityIntervals(EvaluatorHelper.getAvailabilityIntervals(immediateIntervals, m_matrixEvaluator), m_derivPartials);
        }

        @Override
        public boolean isAvailable(@Nonnull final JulianDate instant) {
            return m_matrixEvaluator.isAvailable(instant) && EvaluatorHelper.allEvaluatorsAreAvailable(instant, m_derivPartials);
        }

        @Override
        public boolean getIsTimeVarying() {
            return m_matrixEvaluator.getIsTimeVarying() || EvaluatorHelper.anyEvaluatorIsTimeVarying(m_derivPartials);
        }

        @Override
        public boolean getIsThreadSafe() {
            return m_matrixEvaluator.getIsThreadSafe() && EvaluatorHelper.allEvaluatorsAreThreadSafe(m_derivPartials);
        }

        @Override
        public void addDerivatives(@Nonnull final JulianDate instant, @Nonnull final DerivativeMode mode, @Nonnull final PropagationStateArray arrayToSum) {
            // Nothing is added for the principal evaluation
            if (mode == DerivativeMode.PRINCIPAL_EVALUATION) {
                return;
            }

            // The derivative of the state transition matrix.
            DenseMatrix allDerivatives = new DenseMatrix(m_dimensionLinear, m_dimensionLinear);

            // Grab the current state transition matrix
            Matrix stm = m_matrixEvaluator.evaluate(instant);

            // Fill in the rows for each state derivative
            int currRowIndex = 0;
            for (int i = 0; i < m_stateDerivatives.size(); i++) {
                IPartialDifferentiable derivParameter = m_stateDerivatives.get(i);
                PartialDerivativesEvaluator derivEvaluator = m_derivPartials.get(i);

                // A non-negative index means the derivative is itself one of the generalized state parameters,
                // so its rows are taken directly from the state transition matrix.
                int stateRowIndex = m_inputIndices.get(i);
                // The derivative is itself a generalized state parameter, for example velocity as
                // the derivative of position. Its rate rows are then the rows of the current
                // matrix at that parameter's offset, so no partials are evaluated. With a state of
                // position(3) and velocity(3), rows 0-2 of the rate copy rows 3-5 of the matrix.
                // The row index starts at the parameter's offset and advances with each copied
                // row.
                if (stateRowIndex >= 0) {
                    for (int j = 0; j < derivParameter.getDimension(); j++) {
                        // Copy all columns of the corresponding row of the state transition matrix.
                        for (int k = 0; k < m_dimensionLinear; k++) {
                            allDerivatives.set(currRowIndex, k, stm.get(stateRowIndex, k));
                        }

                        currRowIndex++;
                        stateRowIndex++;
                    }
                } else {
                    // Evaluate the partial derivatives and pad them to the dimensions of the state transition matrix.
                    Matrix derivatives = padPartialDerivativeResults(derivEvaluator.evaluate(instant), derivEvaluator.getIndependentVariables());

                    // Multiply the partials by the state transition matrix
                    Matrix result = Matrix.multiply(derivatives, stm);
                    allDerivatives.setMatrix(currRowIndex, derivParameter.getDimension(), 0, m_dimensionLinear, result);
                    currRowIndex += derivParameter.getDimension();
                }
            }

            // Copy the matrix into the state array in row-major order.
            for (int i = 0; i < m_dimensionLinear; i++) {
                for (int j = 0; j < m_dimensionLinear; j++) {
                    // Uses the same row-major layout as the initial value and the updater, so
                    // entry (i, j) is at index i times n plus j.
                    arrayToSum.set(i * m_dimensionLinear + j, allDerivatives.get(i, j));
                }
            }
        }

        /**
         * Returns the beginning index of the parameter represented in the input array
         * or -1 if it isn't in the array.
         */
        private static int beginningIndexOfPartialsRepresentedInArray(IPartialDifferentiable refParameter, List<IPartialDifferentiable> generalizedParameters) {
            // Run through keeping track of offsets of each parameter
            int currentIndex = 0;
            // Offsets accumulate by dimension. For example, in position(3), velocity(3), drag(1),
            // velocity starts at 3 and drag at 6.
            for (int i = 0; i < generalizedParameters.size(); i++) {
                if (ObjectHelper.referenceEquals(refParameter, generalizedParameters.get(i))) {
                    return currentIndex;
                }

                currentIndex += generalizedParameters.get(i).getDimension();
            }

            // Not in the array, so return -1
            return -1;
        }

        /**
         * Spreads the columns of the retrieved partials out to the layout of the generalized state,
         * leaving zero columns for the parameters that are not among the input parameters.
         *
         * @param retrievedPartials  The partial derivatives with respect to the input parameters.
         * @param inputParameters    The parameters corresponding to the columns of retrievedPartials, in generalized state order.
         * @return The padded partial derivatives, with one column per dimension of the generalized state.
         */
        private DenseMatrix padPartialDerivativeResults(Matrix retrievedPartials, java.util.List<IPartialDifferentiable> inputParameters) {
            DenseMatrix results = new DenseMatrix(retrievedPartials.getRowDimension(), m_dimensionLinear);
            int currentEvalParam = 0;
            int currentCol = 0;
            int currentResultCol = 0;

            // Run through the generalized state; matching input parameters have their columns copied,
            // the others are left as zero columns.
            for (int i = 0; i < m_generalizedState.size(); i++) {
                // The input parameters must appear in the same relative order as in the
                // generalized state, because the walk only ever compares against the next
                // unmatched input. An input that comes out of that order is never matched, and it
                // gets zero columns like a parameter that is not an input. Matching here uses
                // Objects.equals, unlike the reference comparisons used elsewhere in this class.
                if ((currentEvalParam >= inputParameters.size()) || !Objects.equals(m_generalizedState.get(i), inputParameters.get(currentEvalParam))) {
                    // Not an input parameter, so leave zeros.
                    currentCol += m_generalizedState.get(i).getDimension();
                    continue;
                }

                // Take the input
                currentEvalParam++;

                // Copy the columns of this parameter.
                for (int k = 0; k < results.getRowDimension(); k++) {
                    for (int l = 0; l < m_generalizedState.get(i).getDimension(); l++) {
                        // Copies every row for this parameter's columns, shifting from the
                        // retrieved column offset to the padded column offset.
                        results.set(k, currentCol + l, retrievedPartials.get(k, currentResultCol + l));
                    }
                }

                // Advance to the next column in the padded result and in the retrieved partials.
                currentCol += m_generalizedState.get(i).getDimension();
                // The column in the retrieved partials advances only for matched parameters, while
                // the padded column advances for every parameter. For example, with a generalized
                // state of A(3), B(2), C(1) and inputs A and C, the retrieved matrix has 4
                // columns. A's columns 0-2 go to 0-2, B's columns 3-4 stay zero, and C's retrieved
                // column 3 goes to padded column 5.
                currentResultCol += m_generalizedState.get(i).getDimension();
            }

            return results;
        }
    }
}
