package agi.foundation.propagators;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion1;
import agi.foundation.PropertyInvalidException;
import agi.foundation.TypeLiteral;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.ArrayConverter;
import agi.foundation.compatibility.CultureInfoHelper;
import agi.foundation.compatibility.IntHelper;
import agi.foundation.geometry.Scalar;
import agi.foundation.geometry.ScalarEvaluator;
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
 * The {@link AuxiliaryStateElement} representing one {@link Scalar} as an element within a larger {@link AuxiliaryState}.
 */
public class AuxiliaryStateScalar extends AuxiliaryStateElement
{
    /**
     * Initializes a new instance of the {@link AuxiliaryStateScalar} class.
     */
    public AuxiliaryStateScalar()
    {
        // The identification is built from this instance's hash code. It is formatted with the
        // invariant culture so the text does not depend on the current locale.
        setIdentification("AuxiliaryStateScalar" + IntHelper.toString(hashCode(), CultureInfoHelper.getInvariantCulture()));
    }

    /**
     * Initializes a new instance of the {@link AuxiliaryStateScalar} class.
     * @param scalar The {@link Scalar} representing the auxiliary value.
     */
    public AuxiliaryStateScalar(Scalar scalar)
    {
        // Chaining to the default constructor first ensures the identification is set before the
        // scalar is stored.
        this();
        m_auxiliaryScalar = scalar;
    }

    /**
     * Initializes a new instance of the {@link AuxiliaryStateScalar} class.
     * @param scalar An existing instance to use as a template.
     * @param context The copy context.
     */
    protected AuxiliaryStateScalar(@Nonnull AuxiliaryStateScalar scalar, @Nonnull CopyContext context)
    {
        super(scalar, context);
        m_order = scalar.m_order;
        // The order is copied as a value. The scalar goes through the copy context, which decides
        // whether the copy shares it or gets a replacement.
        m_auxiliaryScalar = (Scalar)context.updateReference(scalar.m_auxiliaryScalar);
    }

    /**
     * Clones this instantiation of the {@link AuxiliaryStateScalar}.
     * @param context The copy context.
     * @return The cloned instantiation of the {@link AuxiliaryStateScalar}.
     */
    public Object clone(CopyContext context)
    {
        return new AuxiliaryStateScalar(this, context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final boolean checkForSameDefinition(AuxiliaryStateElement element)
    {
        AuxiliaryStateScalar scalar = element instanceof AuxiliaryStateScalar ? (AuxiliaryStateScalar)element : null;

        // The order and scalar must match before the type-specific overload is consulted. An
        // element of another type yields false.
        if ((scalar == null) ||
            (!areSameDefinition(m_order, scalar.m_order)) ||
            (!areSameDefinition(m_auxiliaryScalar, scalar.m_auxiliaryScalar)))
        {
            return false;
        }

        // This hands off to the overload so a subclass can compare its own members.
        return checkForSameDefinition(scalar);
    }

    /**
     * Check two copies of this class for definitional equality.  Required by the {@link DefinitionalObject}.
     * This method is overridden so that a definitional copy of a class extending {@link AuxiliaryStateScalar} may be
     * intelligently acquired from this object.
     * When methods are overridden in derived types, they perform all the work for that type (comparing new members and
     * invoking the parent type's method).  Without a separate
     * method (or property), the overridden method would have to be called to get this information.
     * @param scalar to check for definitional equality.  This object is guaranteed to be of
     * the same type as this object.
     * @return true if this object is defined identically to this input object.
     */
    protected boolean checkForSameDefinition(AuxiliaryStateScalar scalar)
    {
        // This returns true only when the argument is exactly AuxiliaryStateScalar. A subclass
        // that does not override this overload therefore never matches another instance, even an
        // identical one.
        return (scalar != null && (scalar.getClass() == AuxiliaryStateScalar.class));
    }

    /**
     * {@inheritDoc}
     * @see DefinitionalObject
     */
    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // This hash covers the same members compared in checkForSameDefinition, so equal
        // definitions hash alike.
        return HashCode.combine(698055724, super.computeCurrentDefinitionHashCode(),
            AuxiliaryStateScalar.getDefinitionHashCode(m_order),
            DefinitionalObject.getDefinitionHashCode(m_auxiliaryScalar));
    }

    /**
     * Enumerates the direct dependencies of this instance.
     * @param enumerator The dependency enumerator.
     */
    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
        enumerator.enumerate(m_auxiliaryScalar);
    }

    /**
     * Gets the {@link Scalar} representing the auxiliary value to include as a part of the propagator.
     * @see #setAuxiliaryScalar
     * @return The {@link Scalar} representing the auxiliary value.
     */
    public final Scalar getAuxiliaryScalar() {
        return m_auxiliaryScalar;
    }

    /**
     * Sets the {@link Scalar} representing the auxiliary value to include as a part of the propagator.
     * @see #getAuxiliaryScalar
     * @param value The {@link Scalar} representing the auxiliary value.
     */
    public final void setAuxiliaryScalar(Scalar value) {
        throwIfFrozen();
        m_auxiliaryScalar = value;
    }

    private Scalar m_auxiliaryScalar;

    /**
     * Gets the number of scalar values needed to represent this element.
     */
    public int getDimension()
    {
        // A scalar takes one slot per derivative level, so the element occupies order + 1 slots in
        // total.
        return 1;
    }

    /**
     * Gets the maximum order of this element's derivative (or integral).
     */
    public int getOrder()
    {
        return m_order;
    }

    /**
     * Sets the maximum order of this element's derivative (or integral).
     * @param value The order of the element's {@link Motion1}.
     */
    public void setOrder(int value)
    {
        throwIfFrozen();
        m_order = value;
    }

    private int m_order;

    /**
     * Gets the converter for rearranging the auxiliary state (at indices specified by auxiliaryIndices)
     * on each heart beat into an {@link Motion1}.
     * @param auxiliaryIndices The indices of the auxiliary data variables
     * @return The converter
     */
    public AuxiliaryStateElementConverter getConverter(int[] auxiliaryIndices)
    {
        PropertyInvalidException.validateNonNull(getAuxiliaryScalar(), "AuxiliaryScalar");
        return new AuxiliaryConverter(getIdentification(), auxiliaryIndices, m_order);
    }

    /**
     * Gets the {@link AuxiliaryStateElementEvaluator} for computing the values of the auxiliary state variables.
     * @param group The group to use when creating the {@link AuxiliaryStateElementEvaluator}.
     * @param auxiliaryIndices The indices of the auxiliary data variables.  When these values need to be set,
     *                         they should be inserted in the proper order and the supplied number of elements.
     * @return The evaluator
     */
    public AuxiliaryStateElementEvaluator getEvaluator(EvaluatorGroup group, int[] auxiliaryIndices)
    {
        // A null group is reported before the missing-scalar check, so that error takes
        // precedence.
        if (group == null)
        {
            throw new ArgumentNullException("group");
        }

        PropertyInvalidException.validateNonNull(getAuxiliaryScalar(), "AuxiliaryScalar");
        // The method name and parameter types given to the callback describe createEvaluator
        // below. Keep them in step if that method is renamed or its parameters change.
        return group.createEvaluator(new EvaluatorGroup.Callback0<AuxiliaryStateElementEvaluator>(this, "createEvaluator", new Class[]{EvaluatorGroup.class}) {
            @Override
            public AuxiliaryStateElementEvaluator invoke(EvaluatorGroup eg) {
                return createEvaluator(eg);
            }
        });
    }

    @Nonnull
    private AuxiliaryStateElementEvaluator createEvaluator(@Nonnull EvaluatorGroup eg)
    {
        ScalarEvaluator evaluator = getAuxiliaryScalar().getEvaluator(eg);
        return new AuxiliaryEvaluator(eg, evaluator, m_order);
    }

    private static final class AuxiliaryConverter extends AuxiliaryStateElementConverter
    {
        public AuxiliaryConverter(String identification, int[] auxiliaryIndices, int order)
        {
            super(identification, auxiliaryIndices);
            m_order = order;
        }

        private AuxiliaryConverter(@Nonnull AuxiliaryConverter converter, CopyContext context)
        {
            super(converter, context);

            m_order = converter.m_order;
        }

        @Override
        public Object clone(CopyContext context)
        {
            return new AuxiliaryConverter(this, context);
        }

        @Override
        public boolean getIsThreadSafe()
        {
            // This only reads fields fixed at construction and the array passed in, so it reports
            // itself thread safe.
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
            return 1;
        }

        @Override
        public Class<?> getTypeOfOutput() {
            return s_typeOfOutput;
        }

        @Override
        @Nonnull
        public <T> Motion1<T> convertState(double[] propagationState)
        {
            double[] coefficients = new double[m_order + 1];
            for (int i = 0; i <= m_order; i++)
            {
                // auxiliaryIndices[i] holds derivative i, so it needs at least m_order + 1
                // entries. For example, order 2 reads auxiliaryIndices[0], [1] and [2].
                coefficients[i] = propagationState[getAuxiliaryIndices()[i]];
            }

            // A double[] cannot be cast to T[], so the coefficients are first turned into an
            // object array. T must be Double, which is the type getTypeOfOutput reports.
            return new Motion1<T>((T[])ArrayConverter.convertArray(coefficients));
        }

        private int m_order;
        @Nonnull
        private static Class<?> s_typeOfOutput = typeOf(new TypeLiteral<Double>(){});
    }

    private static final class AuxiliaryEvaluator extends AuxiliaryStateElementEvaluator
    {
        public AuxiliaryEvaluator(@Nonnull EvaluatorGroup eg, @Nonnull ScalarEvaluator evaluator, int order)
        {
            super(eg);
            // @Nonnull is not enforced at run time, so null is rejected here explicitly.
            if (evaluator == null)
            {
                throw new ArgumentNullException("evaluator");
            }

            m_evaluator = evaluator;
            m_order = order;
        }

        private AuxiliaryEvaluator(@Nonnull AuxiliaryEvaluator evaluator, @Nonnull CopyContext context)
        {
            super(evaluator, context);
            m_evaluator = evaluator.m_evaluator;
            m_order = evaluator.m_order;

            // The copy first takes the source's evaluator and then lets the context map it to its
            // counterpart.
            updateEvaluatorReferences(context);
        }

        @Override
        public void updateEvaluatorReferences(CopyContext context)
        {
            m_evaluator = (ScalarEvaluator)context.updateReference(m_evaluator);
        }

        @Override
        public Object clone(CopyContext context)
        {
            return new AuxiliaryEvaluator(this, context);
        }

        @Override
        protected void dispose(boolean disposing)
        {
            // The flag is set only when disposing is true. A dispose(false) call therefore leaves
            // the wrapped evaluator open, and the evaluator is closed at most once.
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
            // Thread safety is whatever the wrapped scalar evaluator reports.
            return m_evaluator.getIsThreadSafe();
        }

        @Override
        public void computeAuxiliary( @Nonnull JulianDate time, @Nonnull PropagationStateArray propagationState)
        {
            Motion1<Double> coefficients = (Motion1)m_evaluator.evaluate(time, m_order);
            // The loop runs to the order the evaluator actually returned, so only the levels it
            // supplies are written.
            for (int i = 0; i <= coefficients.getOrder(); i++)
            {
                // Slot i holds derivative i, which matches the converter reading
                // auxiliaryIndices[i].
                propagationState.set(i, coefficients.get(i));
            }
        }

        @Nonnull
        private ScalarEvaluator m_evaluator;
        private int m_order;
        private boolean m_isDisposed;
    }

    @Nonnull
    private static<T> Class<?> typeOf(final TypeLiteral<T> typeLiteral){
        return typeLiteral.asClass();
    }

}
