package agi.foundation.geometry;

import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
import agi.foundation.IEvaluator;
import agi.foundation.Localization;
import agi.foundation.Motion1;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.ObjectHelper;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.coordinates.DenseMatrix;
import agi.foundation.coordinates.Matrix;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.ParameterEvaluator;
import agi.foundation.propagators.advanced.PropagationEvaluationInformation;
import agi.foundation.propagators.advanced.PropagationStateParameter;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/** 
 * Defines a transformation from state to a {@link Matrix} obtained by reordering
 * the state in terms of a {@link PropagationStateParameter}.
 */
public final class DynamicMatrixPropagationParameter extends DynamicMatrix
{
    /** 
     * Initializes a new instance of the {@link DynamicMatrixPropagationParameter} class. 
     */
    public DynamicMatrixPropagationParameter()
    {
        // Throw if none of the ModelsFeature sharing this class's license are available
        ComponentLibrary.getModels().validateLicense();
    }

    /** 
     * Initializes a new instance of the {@link DynamicMatrixPropagationParameter} class. 
     * @param rows Row dimension.
     * @param columns Column dimension.
     */
    public DynamicMatrixPropagationParameter(int rows, int columns)
    {
        // Runs the license check; with the parameterless constructor, rows and columns stay 0.
        this();

        m_rows = rows;
        m_columns = columns;
    }

    private DynamicMatrixPropagationParameter(@Nonnull DynamicMatrixPropagationParameter original, @Nonnull CopyContext context)
    {
        super(original, context);
        // Dimensions are plain values copied as they are; only the parameter goes through the copy
        // context.
        m_columns = original.m_columns;
        m_parameter = context.updateReference(original.m_parameter);
        m_rows = original.m_rows;
    }

    /**
     * Creates a new instance that is a clone of this instance.
     * @param context Helper class that will be used to resolve references to other <see cref="DefinitionalObject" /> instances when determining the instance to set by an assignment to a property of this object's clone.
     * @return An clone of this instance that is unfrozen (see <see cref="isFrozen()" />) and, if copyOptions is Default, has its own instances of referenced objects.
     */
    public Object clone(CopyContext context)
    {
            return new DynamicMatrixPropagationParameter(this, context);
    }

    /** 
     * Returns whether this instance represents the same definition as a specified instance.
     * <p>
     *  Note that just because two instances are different, does not mean
     *  that they represent different definitions. Before concluding two instances represent
     *  different definitions, also compare them when the type of the more derived definitional
     *  class is ignored. (See {@link #stripOuterDerivedTypes()()} and {@link #stripAllDerivedTypes()()}.)
     *  If {@code checkDerivedTypes} is {@code false}, this method is essentially equivalent
     *  to applying {@link #stripAllDerivedTypes()()} to both this and {@code definitional},
     *  followed by {@link #equals(Object)()}.
     * </p>
     * <p>Note that if the definition of <em>this</em> (or any of its components) is based on an evaluation in terms of any frame,
     * and if that definition is not the same as <em>definitional</em> (or any of its components) only because they use different frames,
     * the two definitions will <em>not</em> be considered the same by this method.
     * Thus you should be careful about calling this method on objects whose definitions may be based on frame transformations, like {@link TransformedDirection},
     * {@link TransformedPolynomialCartesianPolarFormPosition}, {@link FixedOrientation}, etc.</p>
     * @param definitional Other instance.
     * @return true if other represents the same definition as this; otherwise, false.
     */
    protected boolean checkForSameDefinition(DynamicMatrix definitional)
    {
        // Only the identical instance counts as the same definition; two matrices with equal
        // dimensions and parameter do not.
        return ObjectHelper.referenceEquals(this, definitional);
    }

    /**
     * Gets a hash code that reflects all properties in the definitional tree that GetHashCode considers by default.
     * Overriding derived types should override this method and call this instance method in their implementation, combining its result with their
     * contribution to the definitional hash code.
     * <p>
     * <em>CAUTION:</em> For both the result of this method and the {@link #getDefinitionHashCode()()} non-virtual method, no guarantees are
     * made about whether the result will or will not change at some point in the future for a given object. This method (and the {@link #getDefinitionHashCode()()}
     * method) are intended primarily for use within the implementation of {@link #equals(Object)()} for definitional objects as well as by other classes
     * providing similar type intimacy.
     * </p>
     * @return The hash code.
     */
    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // Equal hash codes do not imply the same definition here, since that requires the
        // identical instance.
        return HashCode.combine(1681036829, super.computeCurrentDefinitionHashCode(), getDefinitionHashCode(m_columns), getDefinitionHashCode(m_rows), DefinitionalObject.getDefinitionHashCode(m_parameter));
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
     * Gets or sets the state parameter whose evaluated state is remapped into the matrix.
     * @exception DefinitionalObjectFrozenException The instance is {@linkplain #freeze() frozen} and therefore may not be modified.
     */
    public final PropagationStateParameter getStateParameter()
    {
        return m_parameter;
    }

    public final void setStateParameter(PropagationStateParameter value)
    {
        throwIfFrozen();
        m_parameter = value;
    }

    /**
     * Starts as the default instance, so a new matrix reads the default state parameter until
     * another is set.
     */
    private PropagationStateParameter m_parameter = PropagationStateParameter.getDefaultInstance();
    
    /** 
     * Gets or sets the row dimension.
     * @exception DefinitionalObjectFrozenException The instance is {@linkplain #freeze() frozen} and therefore may not be modified.
     */
    public final int getRowDimension()
    {
        return m_rows;
    }

    /**
     * Dimensions are not checked against the state here; the index length check in
     * configureIndicesOnEvaluator compares them with the index arrays.
     */
    public final void setRowDimension( int value)
    {
        throwIfFrozen();
        m_rows = value;
    }

    private int m_rows;

    /** 
     * Gets or sets the column dimension.
     * @exception DefinitionalObjectFrozenException The instance is {@linkplain #freeze() frozen} and therefore may not be modified.
     */
    public final int getColumnDimension()
    {
        return m_columns;
    }

    public final void setColumnDimension( int value)
    {
        throwIfFrozen();
        m_columns = value;
    }

    private int m_columns;

    /** 
     * Creates an evaluator for this {@link DynamicMatrixPropagationParameter} under a group of evaluators.
     * @param group The group of evaluators. (See the {@link EvaluatorGroup} class overview for information about evaluator groups and how they can affect memory and performance.)
     * @return An evaluator for this dynamic matrix.
     */
    @Override
    public DynamicMatrixEvaluator getEvaluator(EvaluatorGroup group)
    {
        // The parameter is passed as the callback argument rather than read inside the callback;
        // configureIndicesOnEvaluator uses the same callback method and argument.
        return (DynamicMatrixEvaluator)group.createEvaluator(new EvaluatorGroup.Callback1<IntegratedEvaluator, PropagationStateParameter>(this, "createEvaluator", new Class[] { EvaluatorGroup.class, PropagationStateParameter.class })
        {
            @Override
            public IntegratedEvaluator invoke(EvaluatorGroup group, PropagationStateParameter parameter)
            {
                return createEvaluator(group, parameter);
            };
        }, m_parameter);
    }

    @Nonnull
    private IntegratedEvaluator createEvaluator(@Nonnull EvaluatorGroup group, @Nonnull PropagationStateParameter parameter )
    {
        ParameterEvaluator evaluator = parameter.getEvaluator(group);
        // Starts with a single empty index array, so no state element is mapped until
        // configureIndicesOnEvaluator sets the indices.
        return new IntegratedEvaluator(group, evaluator, m_rows, m_columns, new Motion1<int[]>(new int[] {}));
    }

    /**
     * Sets the state-to-matrix index map on the evaluator the group returns for this matrix.
     * indices.get(k) lists, for order k, the state index of each matrix element.
     */
    public static void configureIndicesOnEvaluator(@Nonnull EvaluatorGroup group, @Nonnull DynamicMatrixPropagationParameter matrix, @Nonnull Motion1<int[]> indices )
    {
        if (group == null)
        {
	        throw new ArgumentNullException("group");
        }

        if (matrix == null)
        {
	        throw new ArgumentNullException("matrix");
        }

        // Validate that the indices arrays match the given matrix dimensions.
        for (int i = 0; i <= indices.getOrder(); i++)
        {
	        // Every order from 0 through indices.getOrder() inclusive must give one index per
	        // element: a 3 by 2 matrix needs arrays of length 6.
	        if (matrix.getRowDimension() * matrix.getColumnDimension() != indices.get(i).length)
	        {
		        throw new IllegalStateException(Localization.getMatrixDimensionsDoNotMatchLengthOfStateInputIndexArray());
	        }
        }

        // Requested through the group with the same callback method and parameter as getEvaluator.
        IntegratedEvaluator evaluator = (IntegratedEvaluator)group.createEvaluator(new EvaluatorGroup.Callback1<IntegratedEvaluator, PropagationStateParameter>(matrix, "createEvaluator", new Class[] { EvaluatorGroup.class, PropagationStateParameter.class })
        {
            @Override
            public IntegratedEvaluator invoke(EvaluatorGroup group, PropagationStateParameter parameter)
            {
                return matrix.createEvaluator(group, parameter);
            };
        }, matrix.m_parameter);

        // Set after the group has produced the evaluator, because createEvaluator always starts
        // with empty indices.
        evaluator.setIndices(indices);
    }

    /**
     * Reads the state from the parameter evaluator and copies selected entries into a matrix; each
     * derivative order is looked up in the same state array through its own index array, not
     * differentiated.
     */
    private static final class IntegratedEvaluator extends DynamicMatrixEvaluator
    {
        public IntegratedEvaluator(@Nonnull EvaluatorGroup group, @Nonnull ParameterEvaluator<PropagationEvaluationInformation> stateEvaluator, int rows, int columns, @Nonnull Motion1<int[]> indices)
        {
            super(group, rows, columns);

            if (stateEvaluator == null)
            {
                throw new ArgumentNullException("stateEvaluator");
            }

            m_stateEvaluator = stateEvaluator;
            m_indices = indices;
        }

       private IntegratedEvaluator(@Nonnull IntegratedEvaluator original, @Nonnull CopyContext context)
       {
           super(original, context);
           // The index set is shared by reference with the original; setIndices replaces the
           // reference rather than mutating it, so a later setIndices on one copy leaves the other
           // unchanged.
           m_indices = original.m_indices;
           m_stateEvaluator = original.m_stateEvaluator;
           updateEvaluatorReferences(context);
       }

       /**
        * Allows derived types to update their evaluator references. This method will be called immediately after creation and
        * also during a copy operation, after the {@link #clone(CopyContext)()} method has been invoked.
        * In order to get the updated {@link ParameterEvaluator<PropagationEvaluationInformation>}, call the preferred method
        * of <see cref="CopyContext" />. If this method is not overriden, copying
        * an {@link IntegratedEvaluator} is thread safe for that class and any derived types.
        */
       @Override
       public void updateEvaluatorReferences(CopyContext context)
       {
           m_stateEvaluator = context.updateReference(m_stateEvaluator);
       }

       /**
        * Implementers should return a deep copy of this evaluator. For instance, the following is a valid clone method implementation:
        * <pre><code language="C#">protected override Object clone(CopyContext context)
	       {
		       return new IntegratedEvaluator(this, context);
	       }</code></pre>
        * @return A deep copy of the evaluator.
        */
       @Override
       public Object clone(CopyContext context)
       {
           return new IntegratedEvaluator(this, context);
       }

       @Override
       protected void dispose(boolean disposing)
       {
            // Only on the close path; on the finalizer path the state evaluator is left alone.
            if (disposing)
            {
                m_stateEvaluator.close();
            }
       }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection output)
        {
            // Availability is exactly that of the state evaluator.
            return m_stateEvaluator.getAvailabilityIntervals(output);
        }

        @Override
        public boolean isAvailable(@Nonnull JulianDate time)
        {
            return m_stateEvaluator.isAvailable(time);
        }

        @Override
        public boolean getIsTimeVarying()
        {
            // State will be a function of time, so it's time-varying.
            return true;
        }

        @Override
        public boolean getIsThreadSafe()
        {
            return m_stateEvaluator.getIsThreadSafe();
        }

        @Override
        public IEvaluator getCachingWrapper()
        {
            // No caching required
            return this;
        }

        @Nonnull
        @Override
        public Matrix evaluate(@Nonnull JulianDate date)
        {
            double[] state = m_stateEvaluator.evaluate(date).getState();

            // Map the given indices to the state.
            int[] iTransformedState = m_indices.get(0);
            // Example: indices {4, 0, 2, 1} give data {state[4], state[0], state[2], state[1]},
            // laid out by DenseMatrix with the row dimension. An index outside the state throws
            // ArrayIndexOutOfBoundsException.
            double[] data = new double[iTransformedState.length];
            for (int j = 0; j < iTransformedState.length; j++)
            {
                data[j] = state[iTransformedState[j]];
            }

            return new DenseMatrix(data, getRowDimension());
        }

        @Nonnull
        @Override
        public Motion1<Matrix> evaluate(@Nonnull JulianDate date, int maximumOrder)
        {
            // The state is evaluated once and every order is read from that same array.
            double[] state = m_stateEvaluator.evaluate(date).getState();

            // Only as many orders as there are index arrays can be produced.
            Matrix[] resultElements = new Matrix[Math.min(maximumOrder, m_indices.getOrder()) + 1];
            // Example: maximumOrder 3 with indices of order 1 gives 2 matrices, orders 0 and 1.
            for (int i = 0; i < resultElements.length; i++)
            {
                // Map the given indices to the state.
                int[] iTransformedState = m_indices.get(i);
                double[] data = new double[iTransformedState.length];
                for (int j = 0; j < iTransformedState.length; j++)
                {
                    data[j] = state[iTransformedState[j]];
                }

                resultElements[i] = new DenseMatrix(data, getRowDimension());
            }

            return new Motion1<Matrix>(resultElements);
        }

        /** 
         * Sets the set of indices used to remap the state.
         */
        @Deprecated
        @Internal
        public final void setIndices(@Nonnull Motion1<int[]> value)
        {
            // Replaces the reference without a length check, unlike configureIndicesOnEvaluator.
            m_indices = value;
        }

        @Nonnull
        private Motion1<int[]> m_indices = new Motion1<int[]>();

       private ParameterEvaluator<PropagationEvaluationInformation> m_stateEvaluator;
    }
}
