package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion2;
import agi.foundation.PropertyInvalidException;
import agi.foundation.celestial.CentralBodiesFacet;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.UnitQuaternion;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.ValueDefinition;
import agi.foundation.infrastructure.ValueEvaluator;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;
import agi.foundation.time.TimeIntervalCollection1;

import javax.annotation.Nonnull;

/**
 * Axes that keep, at all times, the orientation that other axes have relative to reference axes
 * at a given date (for example the true-of-date axes frozen at an epoch).  The axes are defined in
 * the reference axes and do not rotate relative to them.
 */
public class AxesFixedAtJulianDate extends Axes
{
    /**
     * Initializes a new instance whose reference axes are the inertial axes of the Earth of the
     * current calculation context.
     * @param fixedAxes The axes whose orientation is frozen.
     * @param fixedAt The date at which the orientation is taken.
     */
    public AxesFixedAtJulianDate(Axes fixedAxes, ValueDefinition<JulianDate> fixedAt)
    {
        this(fixedAxes, CentralBodiesFacet.getFromContext().getEarth().getInertialFrame().getAxes(), fixedAt);
    }

    /**
     * Initializes a new instance.
     * @param fixedAxes The axes whose orientation is frozen.
     * @param referenceAxes The axes relative to which the orientation is frozen.
     * @param fixedAt The date at which the orientation is taken.
     */
    public AxesFixedAtJulianDate(Axes fixedAxes, Axes referenceAxes, ValueDefinition<JulianDate> fixedAt)
    {
        m_fixedAxes = fixedAxes;
        m_referenceAxes = referenceAxes;
        m_fixedAt = fixedAt;
    }

    /**
     * Initializes a new instance as a copy of an existing instance.
     * @param existingInstance The existing instance to copy.
     * @param context A {@link CopyContext} that controls the depth of the copy.
     */
    protected AxesFixedAtJulianDate(@Nonnull AxesFixedAtJulianDate existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
        m_fixedAxes = context.updateReference(existingInstance.m_fixedAxes);
        m_referenceAxes = context.updateReference(existingInstance.m_referenceAxes);
        m_fixedAt = context.updateReference(existingInstance.m_fixedAt);
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new AxesFixedAtJulianDate(this, context);
    }

    @Override
    protected final boolean checkForSameDefinition(Axes other)
    {
        AxesFixedAtJulianDate o = other instanceof AxesFixedAtJulianDate ? (AxesFixedAtJulianDate) other : null;
        return o != null
               && areSameDefinition(m_fixedAxes, o.m_fixedAxes)
               && areSameDefinition(m_referenceAxes, o.m_referenceAxes)
               && areSameDefinition(m_fixedAt, o.m_fixedAt)
               && checkForSameDefinition(o);
    }

    /**
     * Checks whether another instance has the same definition as this one.  Subclasses with more
     * state override this.
     * @param other The other instance.
     * @return True if the two are defined identically; otherwise false.
     */
    protected boolean checkForSameDefinition(AxesFixedAtJulianDate other)
    {
        return other != null && other.getClass() == AxesFixedAtJulianDate.class;
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(AxesFixedAtJulianDate.class.hashCode(), super.computeCurrentDefinitionHashCode(),
                                getDefinitionHashCode(m_fixedAxes),
                                getDefinitionHashCode(m_referenceAxes),
                                getDefinitionHashCode(m_fixedAt));
    }

    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
        enumerator.enumerate(m_fixedAxes);
        enumerator.enumerate(m_referenceAxes);
        enumerator.enumerate(m_fixedAt);
    }

    /**
     * Gets the axes whose orientation is frozen.
     * @return The fixed axes.
     */
    public final Axes getFixedAxes()
    {
        return m_fixedAxes;
    }

    /**
     * Gets the date at which the orientation is taken.
     * @return The date.
     */
    public final ValueDefinition<JulianDate> getFixedAt()
    {
        return m_fixedAt;
    }

    /**
     * Sets the date at which the orientation is taken.
     * @param value The date.
     */
    public final void setFixedAt(ValueDefinition<JulianDate> value)
    {
        throwIfFrozen();
        m_fixedAt = value;
    }

    /**
     * Gets an evaluator for the (constant) orientation of these axes relative to the reference axes.
     * @param group The group in which to create the evaluator and its dependencies.
     * @return The evaluator.
     */
    @Override
    public AxesEvaluator getEvaluator(EvaluatorGroup group)
    {
        if (group == null)
        {
            throw new ArgumentNullException("group");
        }
        PropertyInvalidException.validateNonNull(m_fixedAxes, "FixedAxes");
        PropertyInvalidException.validateNonNull(m_referenceAxes, "ReferenceAxes");
        PropertyInvalidException.validateNonNull(m_fixedAt, "FixedAt");

        return group.createEvaluator(new EvaluatorGroup.Callback0<AxesEvaluator>(this, "createEvaluator", EvaluatorGroup.class)
        {
            @Override
            public AxesEvaluator invoke(EvaluatorGroup g)
            {
                return createEvaluator(g);
            }
        });
    }

    private AxesEvaluator createEvaluator(EvaluatorGroup group)
    {
        AxesEvaluator transformation = GeometryTransformer.getAxesTransformation(m_referenceAxes, m_fixedAxes, group);
        ValueEvaluator<JulianDate> fixedAt = m_fixedAt.getEvaluator(group);
        return new Evaluator(group, m_referenceAxes, transformation, fixedAt);
    }

    /**
     * Evaluates the transformation once, at the fixed date, and returns it at every date.
     */
    private static final class Evaluator extends AxesEvaluator
    {
        Evaluator(@Nonnull EvaluatorGroup group, Axes referenceAxes, AxesEvaluator transformation, ValueEvaluator<JulianDate> fixedAt)
        {
            super(group);
            m_referenceAxes = referenceAxes;
            m_transformation = transformation;
            m_fixedAt = fixedAt;
        }

        private Evaluator(@Nonnull Evaluator existingInstance, @Nonnull CopyContext context)
        {
            super(existingInstance, context);
            m_referenceAxes = existingInstance.m_referenceAxes;
            m_transformation = existingInstance.m_transformation;
            m_fixedAt = existingInstance.m_fixedAt;
            m_rotation = existingInstance.m_rotation;
            updateEvaluatorReferences(context);
        }

        @Override
        public Object clone(CopyContext context)
        {
            return new Evaluator(this, context);
        }

        @Override
        public void updateEvaluatorReferences(CopyContext context)
        {
            m_transformation = context.updateReference(m_transformation);
            m_fixedAt = context.updateReference(m_fixedAt);
        }

        @Override
        protected void dispose(boolean disposing)
        {
            if (disposing && !m_disposed)
            {
                m_disposed = true;
                GeometryHelper.close(m_transformation, m_fixedAt);
            }
        }

        private JulianDate fixedDate()
        {
            return m_fixedAt.evaluate();
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consideredIntervals)
        {
            if (m_transformation.isAvailable(fixedDate()))
            {
                return consideredIntervals == null ? TimeIntervalCollection.getInfinite() : consideredIntervals;
            }
            return new TimeIntervalCollection();
        }

        @Override
        public boolean isAvailable(@Nonnull JulianDate date)
        {
            return m_transformation.isAvailable(fixedDate());
        }

        @Override
        public boolean getIsTimeVarying()
        {
            return false;
        }

        @Override
        public boolean getIsThreadSafe()
        {
            return false;
        }

        @Override
        public TimeIntervalCollection1<Axes> getDefinedInIntervals()
        {
            return createConstantDefinedIn(m_referenceAxes);
        }

        @Nonnull
        @Override
        public UnitQuaternion evaluate(@Nonnull JulianDate date)
        {
            return evaluate(date, 0).getValue();
        }

        @Nonnull
        @Override
        public Motion2<UnitQuaternion, Cartesian> evaluate(@Nonnull JulianDate date, int order)
        {
            JulianDate fixed = fixedDate();
            if (m_rotation == null || !fixed.equals(m_rotationDate))
            {
                m_rotation = m_transformation.evaluate(fixed, 0).getValue();
                m_rotationDate = fixed;
            }
            // The axes do not rotate relative to the reference axes: every rate is zero.
            Cartesian[] rates = new Cartesian[Math.max(0, order)];
            for (int i = 0; i < rates.length; i++)
            {
                rates[i] = Cartesian.getZero();
            }
            return new Motion2<UnitQuaternion, Cartesian>(m_rotation, rates);
        }

        private final Axes m_referenceAxes;
        private AxesEvaluator m_transformation;
        private ValueEvaluator<JulianDate> m_fixedAt;
        private UnitQuaternion m_rotation;
        private JulianDate m_rotationDate;
        private boolean m_disposed;
    }

    private Axes m_fixedAxes;
    private Axes m_referenceAxes;
    private ValueDefinition<JulianDate> m_fixedAt;
}
