package agi.foundation.propagators;

import agi.foundation.EvaluatorGroup;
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
 * An {@link agi.foundation.propagators.advanced.AuxiliaryStateElement} definition that passes a {@link
 * agi.foundation.geometry.Vector} through as the auxiliary state.
 */
public class AuxiliaryStateVector extends AuxiliaryStateElement
{
    /**
     * Initializes a new instance of the {@link agi.foundation.propagators.AuxiliaryStateVector} class.
     */
    public AuxiliaryStateVector()
    {
        // The identification is the type name followed by this instance's hash code. It is
        // formatted with the invariant culture so the text does not depend on the current locale.
        setIdentification("AuxiliaryStateVector" + IntHelper.toString(this.hashCode(), CultureInfoHelper.getInvariantCulture()));
    }

    /**
     * Initializes a new instance of the {@link agi.foundation.propagators.AuxiliaryStateVector} class.
     *
     * @param auxiliaryVector A {@link agi.foundation.geometry.Vector} that best estimate auxiliary vector.
     */
    public AuxiliaryStateVector(Vector auxiliaryVector)
    {
        // Delegating to this() sets the identification before the vector is assigned, so both
        // constructors produce the same kind of identification.
        this();
        m_auxiliaryVector = auxiliaryVector;
    }

    /**
     * Initializes a new instance of the {@link agi.foundation.propagators.AuxiliaryStateVector}
     * class from another {@code AuxiliaryStateVector} instance.
     *
     * @param original  The instance to copy.
     * @param context    The context of the copy.
     */
    protected AuxiliaryStateVector(@Nonnull AuxiliaryStateVector original, @Nonnull CopyContext context)
    {
        super(original, context);

        m_order = original.m_order;
        // Any reference that was already copied in this context is remapped to its copy, so the
        // copied element and the copy's graph share one vector instance.
        m_auxiliaryVector = (Vector)context.updateReference(original.m_auxiliaryVector);
        m_definedInAxes = (Axes)context.updateReference(original.m_definedInAxes);
    }

    /**
     * Performs a copy of this {@link agi.foundation.propagators.AuxiliaryStateVector} to a new instance.
     *
     * @param context  The CopyContext containing the copied object references.
     * @return A copy of the current {@code AuxiliaryStateVector}.
     */
    public Object clone(CopyContext context)
    {
        return new AuxiliaryStateVector(this, context);
    }

    /**
     * Checks if this object has the same definition (but not necessarily the same identification)
     * as another object.
     *
     * @param other The other object to compare with this object.
     * @return True if this object has the same definition as the other object.
     */
    @Override
    protected final boolean checkForSameDefinition(AuxiliaryStateElement other)
    {
        // Any other runtime type yields null here, and the result below is false.
        AuxiliaryStateVector vector = (other instanceof AuxiliaryStateVector ? (AuxiliaryStateVector)other : (AuxiliaryStateVector)null);
        // The subtype hook runs last, so it is reached only after the order, vector and axes all
        // match.
        return vector != null && areSameDefinition(m_order, vector.m_order) && areSameDefinition(m_auxiliaryVector, vector.m_auxiliaryVector) && areSameDefinition(m_definedInAxes, vector.m_definedInAxes) && checkForSameDefinition(vector);
    }

    /**
     * Subclass implementations should checks if this object has the same definition (but not necessarily the same identification)
     * as another {@link AuxiliaryStateVector}.
     *
     * @param other The other object to compare with this object (it will have the same run-time type as this object).
     * @return True if this object has the same definition as the other object.
     */
    protected boolean checkForSameDefinition(AuxiliaryStateVector other)
    {
        // The runtime type must be exactly AuxiliaryStateVector. A subclass therefore compares as
        // different unless it overrides this overload.
        return other != null && other.getClass() == AuxiliaryStateVector.class;
    }

    /**
     * Computes a unique code that reflects the current definition of this object.
     * The hash code for an object should not change unless the object is modified.
     * Objects that implement this method should be careful that their {@link #equals}
     * implementation matches the implementation of this method.
     *
     * @return A unique code that reflects the current definition of this object.
     */
    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // The constant seed keeps this type's hash apart from other element types. The fields
        // combined here must stay the same as those compared in checkForSameDefinition.
        return HashCode.combine(837208531, super.computeCurrentDefinitionHashCode(),
                                getDefinitionHashCode(m_order), DefinitionalObject.getDefinitionHashCode(m_auxiliaryVector),
                                DefinitionalObject.getDefinitionHashCode(m_definedInAxes));
    }

    /**
     * Enumerates the dependencies of this object. Dependencies include any object that is necessary
     * for computation of the output of the current object. Objects in the dependency hierarchy
     * must implement this method via the following pattern.
     * <p/>
     * <para>
     * public void enumerateDependencies(DependencyEnumerator enumerator) <br/>
     * { <br/>
     * super.enumerateDependencies(enumerator); <br/>
     * <br/>
     * enumerator.enumerate( <br/>
     * DerivedDependency1, <br/>
     * DerivedDependency2, <br/>
     * ...); <br/>
     * } <br/>
     * </para>
     *
     * @param enumerator The enumerator of the dependencies.
     */
    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        // Only the vector and axes are enumerated, because the order is a plain int.
        super.enumerateDependencies(enumerator);

        enumerator.enumerate(m_auxiliaryVector);
        enumerator.enumerate(m_definedInAxes);
    }

    /**
     * Gets the auxiliary {@link agi.foundation.geometry.Vector}.
     */
    public final Vector getAuxiliaryVector()
    {
        return m_auxiliaryVector;
    }

    /**
     * Sets the auxiliary {@link agi.foundation.geometry.Vector}.
     *
     * @param value The value to set.
     */
    public final void setAuxiliaryVector(Vector value)
    {
        // Setters reject changes once this definition is frozen.
        throwIfFrozen();

        m_auxiliaryVector = value;
    }

    private Vector m_auxiliaryVector;

    /**
     * Gets the axes in which the vector will be defined.
     */
    public final Axes getDefinedInAxes()
    {
        return m_definedInAxes;
    }

    /**
     * Sets the axes in which the vector will be defined.
     *
     * @param value The value to set.
     */
    public final void setDefinedInAxes(Axes value)
    {
        throwIfFrozen();

        m_definedInAxes = value;
    }

    private Axes m_definedInAxes;

    /**
     * Gets the dimension of this {@link agi.foundation.propagators.advanced.AuxiliaryStateElement}.
     */
    @Override
    public int getDimension()
    {
        // Each derivative order takes three slots (x, y, z). The whole element therefore spans 3 *
        // (order + 1) values, for example 6 for order 1: position xyz, then rate xyz.
        return 3;
    }

    private int m_order;

    /**
     * Gets the order of this {@link agi.foundation.propagators.advanced.AuxiliaryStateElement}.
     */
    @Override
    public int getOrder()
    {
        return m_order;
    }

    /**
     * Sets the order of this {@link agi.foundation.propagators.advanced.AuxiliaryStateElement}.
     *
     * @param value The value to set.
     */
    @Override
    public void setOrder(int value)
    {
        throwIfFrozen();

        m_order = value;
    }

    /**
     * Creates an {@link agi.foundation.propagators.advanced.AuxiliaryStateElementConverter}
     * instance to support the new auxiliary state element on the specified zero-based indices
     * of the provided output from a {@link agi.foundation.propagators.advanced.InitialConditionsFunction}.
     *
     * @param indices  The zero-based indices that back the auxiliary state element per the original order provided.
     * @return An {@code AuxiliaryConverter} instance.
     */
    @Override
    public AuxiliaryStateElementConverter getConverter(int[] indices)
    {
        // A missing vector is reported here, when the converter is requested, even though the
        // converter itself never reads the vector.
        PropertyInvalidException.validateNonNull(getAuxiliaryVector(), "AuxiliaryVector");

        // The order is copied by value, so a later setOrder call does not affect a converter that
        // already exists.
        return new AuxiliaryConverter(getIdentification(), indices, m_order);
    }

    /**
     * Creates an {@link agi.foundation.propagators.advanced.AuxiliaryStateElementEvaluator}
     * instance to obtain the new auxiliary state element on the given zero-based indices of the
     * {@link agi.foundation.propagators.PropagationState}
     *
     * @param group  The group that will own the evaluator.
     * @param indices  The zero-based indices backing the auxiliary state element per the original order provided.
     * @return A {@code AuxiliaryEvaluator} instance.
     */
    @Override
    public AuxiliaryStateElementEvaluator getEvaluator(EvaluatorGroup group, int[] indices)
    {
        // The group is checked before the vector, so a null group is reported first.
        if (group == null)
        {
            throw new ArgumentNullException("group");
        }

        PropertyInvalidException.validateNonNull(getAuxiliaryVector(), "AuxiliaryVector");

        // Creation goes through the group so that the group owns the resulting evaluator.
        return group.createEvaluator(new EvaluatorGroup.Callback0<AuxiliaryStateElementEvaluator>(this, "createEvaluator", EvaluatorGroup.class)
                {
                    public AuxiliaryStateElementEvaluator invoke(EvaluatorGroup group)
                    {
                        return createEvaluator(group);
                    }
                }
        );
    }

    @Nonnull
    private AuxiliaryStateElementEvaluator createEvaluator(@Nonnull EvaluatorGroup group)
    {
        VectorEvaluator evaluator;
        // With no axes set, the vector is evaluated in its own axes. Otherwise it is observed in
        // the chosen axes.
        if (getDefinedInAxes() == null)
        {
            evaluator = getAuxiliaryVector().getEvaluator(group);
        }
        else
        {
            evaluator = GeometryTransformer.observeVector(getAuxiliaryVector(), getDefinedInAxes(), group);
        }

        // As with the converter, the evaluator keeps a copy of the current order.
        return new AuxiliaryEvaluator(group, evaluator, m_order);
    }

    private static final class AuxiliaryConverter
            extends AuxiliaryStateElementConverter
    {
        private int m_order;

        public AuxiliaryConverter(String identification, int[] indices, int order)
        {
            super(identification, indices);

            m_order = order;
        }

        /**
         * Initializes a new instance of the {@link agi.foundation.propagators.AuxiliaryStateVector.AuxiliaryConverter}
         * class from another {@code AuxiliaryConverter} instance.
         *
         * @param original  The instance to copy.
         * @param context    The context of the copy.
         */
        private AuxiliaryConverter(@Nonnull AuxiliaryConverter original, CopyContext context)
        {
            super(original, context);

            m_order = original.m_order;
        }

        /**
         * Performs a copy of this {@link agi.foundation.propagators.AuxiliaryStateVector.AuxiliaryConverter}
         * to a new instance.
         *
         * @param context   The CopyContext containing the copied object references.
         * @return A copy of the current {@link agi.foundation.propagators.AuxiliaryStateVector.AuxiliaryConverter}.
         */
        @SuppressWarnings({"CloneDoesntCallSuperClone"})
        @Override
        public Object clone(CopyContext context)
        {
            return new AuxiliaryConverter(this, context);
        }

        /**
         * This always returns true, whatever the order or indices.
         */
        public boolean getIsThreadSafe()
        {
            return true;
        }

        /**
         * Gets the order of this converter.
         */
        @Override
        public int getOrder()
        {
            return m_order;
        }

        /**
         * Gets the dimension of this converter.
         */
        @Override
        public int getDimension()
        {
            return 3;
        }

        @Override
        public Class<?> getTypeOfOutput()
        {
            return Cartesian.class;
        }

        @Nonnull
        @Override
        @SuppressWarnings({"MethodDoesntCallSuperMethod"})
        public <T> Motion1<T> convertState(double[] augmentedState)
        {
            // One Cartesian is built per order from 0 through getOrder(), for example 3 for order
            // 2.
            Cartesian[] auxiliaryCoefficients = new Cartesian[getOrder() + 1];

            int auxiliaryCoefficientsIndex = 0;
            // The indices must hold at least 3 * (order + 1) entries, or an
            // ArrayIndexOutOfBoundsException is thrown. Because values are reached through the
            // indices, the element's slots need not be contiguous in augmentedState.
            for (int i = 0; i <= getOrder(); i++)
            {
                auxiliaryCoefficients[i] = new Cartesian(augmentedState[getAuxiliaryIndices()[auxiliaryCoefficientsIndex + 0]],
                        augmentedState[getAuxiliaryIndices()[auxiliaryCoefficientsIndex + 1]],
                        augmentedState[getAuxiliaryIndices()[auxiliaryCoefficientsIndex + 2]]);

                // Advance one xyz triple. Order k reads indices[3k], indices[3k+1] and
                // indices[3k+2].
                auxiliaryCoefficientsIndex += 3;
            }

            // noinspection unchecked,RedundantCast
            return (Motion1<T>)new Motion1<Cartesian>(auxiliaryCoefficients);
        }
    }

    private static final class AuxiliaryEvaluator
            extends AuxiliaryStateElementEvaluator
    {
        @Nonnull
        private VectorEvaluator m_evaluator;
        private int m_order;
        private boolean m_isDisposed;

        public AuxiliaryEvaluator(@Nonnull EvaluatorGroup group, @Nonnull VectorEvaluator evaluator, int order)
        {
            super(group);

            if (evaluator == null)
            {
                throw new ArgumentNullException("evaluator");
            }

            m_evaluator = evaluator;
            m_order = order;
        }

        /**
         * Initializes a new instance of the {@link agi.foundation.propagators.AuxiliaryStateVector.AuxiliaryEvaluator}
         * class from another {@code AuxiliaryEvaluator} instance.
         *
         * @param original  The instance to copy.
         * @param context    The context of the copy.
         */
        private AuxiliaryEvaluator(@Nonnull AuxiliaryEvaluator original, @Nonnull CopyContext context)
        {
            super(original, context);

            // The wrapped evaluator is taken as-is first and then remapped by
            // updateEvaluatorReferences.
            m_evaluator = original.m_evaluator;
            m_order = original.m_order;

            updateEvaluatorReferences(context);
        }

        /**
         * Updates any direct child references of this {@link Evaluator} to refer to the new instances
         * in the given {@link CopyContext} instead of the originally copied instances.
         *
         * @param context The context of the copy.
         */
        @Override
        public void updateEvaluatorReferences(CopyContext context)
        {
            // The reference is replaced only if the context holds a copy of it. Otherwise the
            // original evaluator is kept.
            m_evaluator = (VectorEvaluator)context.updateReference(m_evaluator);
        }

        /**
         * Performs a copy of this {@link agi.foundation.propagators.AuxiliaryStateVector.AuxiliaryEvaluator}
         * to a new instance.
         *
         * @param context   The CopyContext containing the copied object references.
         * @return A copy of the current {@link agi.foundation.propagators.AuxiliaryStateVector.AuxiliaryEvaluator}.
         */
        @SuppressWarnings({"CloneDoesntCallSuperClone"})
        @Override
        public Object clone(CopyContext context)
        {
            return new AuxiliaryEvaluator(this, context);
        }

        /**
         * Disposes any resources owned by this instance.
         *
         * @param disposing If true is passed, managed and unmanaged resources should be
         *                  disposed; otherwise, only unmanaged resources should be disposed.
         */
        @Override
        protected void dispose(boolean disposing)
        {
            // The flag makes repeated disposal a no-op. Nothing is released when disposing is
            // false.
            if (!m_isDisposed && disposing)
            {
                m_isDisposed = true;

                // This evaluator owns the wrapped vector evaluator, so it closes it.
                m_evaluator.close();
            }
        }

        /**
         * Gets the availability of data produced by this evaluator as a {@link agi.foundation.time.TimeIntervalCollection} that
         * represents the intersection, or common availability, between input and output data.
         *
         * @param outputAvailability  A {@link agi.foundation.time.TimeIntervalCollection} that represents the time intervals
         *                            when output data is to be made available from the evaluator.
         * @return A {@link agi.foundation.time.TimeIntervalCollection} representing the common availability among inputs.
         */
        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection outputAvailability)
        {
            // Availability comes entirely from the wrapped vector evaluator.
            return m_evaluator.getAvailabilityIntervals(outputAvailability);
        }

        /**
         * Gets a value indicating whether this instance is available at the specified date.
         *
         * @param date The date at which to check availability.
         * @return a value indicating whether this instance is available.
         */
        @Override
        public boolean isAvailable(@Nonnull JulianDate date)
        {
            return m_evaluator.isAvailable(date);
        }

        /**
         * Gets a value indicating whether the output of this Evaluator changes depending on time.
         *
         * @return true if the output of this Evaluator changes depending on time.
         */
        public boolean getIsTimeVarying()
        {
            return m_evaluator.getIsTimeVarying();
        }

        /**
         * Gets a value indicating whether multiple threads may call this instance without synchronizing
         * the call.
         *
         * @return true if multiple threads may call this instance without synchronizing the call.
         */
        public boolean getIsThreadSafe()
        {
            return m_evaluator.getIsThreadSafe();
        }

        /**
         * Computes the auxiliary state of the object at the given time.
         *
         * @param time  The time at which to evaluate the auxiliary state.
         * @param auxiliaryArray  The state array to be filled with the computed auxiliary state.
         */
        @Override
        public void computeAuxiliary(@Nonnull JulianDate time, @Nonnull PropagationStateArray auxiliaryArray)
        {
            // The order fixed at creation is requested from the vector evaluator.
            Motion1<Cartesian> auxiliaryState = m_evaluator.evaluate(time, m_order);

            int index = 0;
            // The bound comes from the returned motion, and values are written from slot 0 as xyz
            // triples. For example, order 1 fills slots 0 through 5.
            for (int i = 0; i <= auxiliaryState.getOrder(); i++)
            {
                auxiliaryArray.set(index++, auxiliaryState.get(i).getX());
                auxiliaryArray.set(index++, auxiliaryState.get(i).getY());
                auxiliaryArray.set(index++, auxiliaryState.get(i).getZ());
            }
        }
    }
}
