package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion1;
import agi.foundation.PropertyInvalidException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.ParameterEvaluator;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;
import agi.foundation.time.TimeIntervalCollection1;

import javax.annotation.Nonnull;

/**
 * A point whose position, velocity and higher derivatives are the value of a
 * {@link CartesianParameter}, expressed in a reference frame.  Its evaluator gives the value the
 * parameter has when it is evaluated through a parameterized evaluator
 * ({@link EvaluatorGroup#parameterize}).
 */
public class ParameterizedPoint extends Point
{
    /**
     * Initializes a new instance.
     * @param parameter The parameter that gives the motion of the point.
     * @param referenceFrame The frame in which the motion is expressed.
     */
    public ParameterizedPoint(CartesianParameter parameter, ReferenceFrame referenceFrame)
    {
        m_parameter = parameter;
        m_referenceFrame = referenceFrame;
    }

    /**
     * Initializes a new instance as a copy of an existing instance.
     * @param existingInstance The existing instance to copy.
     * @param context A {@link CopyContext} that controls the depth of the copy.
     */
    protected ParameterizedPoint(@Nonnull ParameterizedPoint existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
        m_parameter = existingInstance.m_parameter;
        m_referenceFrame = context.updateReference(existingInstance.m_referenceFrame);
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new ParameterizedPoint(this, context);
    }

    @Override
    protected final boolean checkForSameDefinition(Point other)
    {
        ParameterizedPoint o = other instanceof ParameterizedPoint ? (ParameterizedPoint) other : null;
        return o != null
               && m_parameter == o.m_parameter
               && areSameDefinition(m_referenceFrame, o.m_referenceFrame)
               && checkForSameDefinition(o);
    }

    /**
     * Checks whether another instance has the same definition as this one.  Subclasses with more
     * state override this.
     * @param other The other instance.
     * @return True if the two are defined identically; otherwise false.
     */
    protected boolean checkForSameDefinition(ParameterizedPoint other)
    {
        return other != null && other.getClass() == ParameterizedPoint.class;
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(ParameterizedPoint.class.hashCode(), super.computeCurrentDefinitionHashCode(),
                                System.identityHashCode(m_parameter),
                                getDefinitionHashCode(m_referenceFrame));
    }

    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
        enumerator.enumerate(m_referenceFrame);
    }

    /**
     * Gets the parameter that gives the motion of the point.
     * @return The parameter.
     */
    public final CartesianParameter getParameter()
    {
        return m_parameter;
    }

    /**
     * Sets the frame in which the motion is expressed.
     * @param value The reference frame.
     */
    public final void setReferenceFrame(ReferenceFrame value)
    {
        throwIfFrozen();
        m_referenceFrame = value;
    }

    /**
     * Gets an evaluator that gives the current value of the parameter, in the reference frame.
     * @param group The group in which to create the evaluator and its dependencies.
     * @return The evaluator.
     */
    @Override
    public PointEvaluator getEvaluator(EvaluatorGroup group)
    {
        if (group == null)
        {
            throw new ArgumentNullException("group");
        }
        PropertyInvalidException.validateNonNull(m_parameter, "Parameter");
        PropertyInvalidException.validateNonNull(m_referenceFrame, "ReferenceFrame");

        return group.createEvaluator(new EvaluatorGroup.Callback0<PointEvaluator>(this, "createEvaluator", EvaluatorGroup.class)
        {
            @Override
            public PointEvaluator invoke(EvaluatorGroup g)
            {
                return new Evaluator(g, m_parameter.getEvaluator(g), m_referenceFrame);
            }
        });
    }

    private static final class Evaluator extends PointEvaluator
    {
        Evaluator(@Nonnull EvaluatorGroup group, @Nonnull ParameterEvaluator<Motion1<Cartesian>> parameter, ReferenceFrame frame)
        {
            super(group);
            m_parameter = parameter;
            m_frame = frame;
        }

        private Evaluator(@Nonnull Evaluator existingInstance, @Nonnull CopyContext context)
        {
            super(existingInstance, context);
            m_parameter = context.updateReference(existingInstance.m_parameter);
            m_frame = existingInstance.m_frame;
        }

        @Override
        public Object clone(CopyContext context)
        {
            return new Evaluator(this, context);
        }

        @Override
        public void updateEvaluatorReferences(CopyContext context)
        {
            m_parameter = context.updateReference(m_parameter);
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consideredIntervals)
        {
            return consideredIntervals == null ? TimeIntervalCollection.getInfinite() : consideredIntervals;
        }

        @Override
        public boolean isAvailable(@Nonnull JulianDate date)
        {
            return true;
        }

        @Override
        public boolean getIsThreadSafe()
        {
            return false;
        }

        @Override
        public TimeIntervalCollection1<ReferenceFrame> getDefinedInIntervals()
        {
            return createConstantDefinedIn(m_frame);
        }

        @Nonnull
        @Override
        public Motion1<Cartesian> evaluate(@Nonnull JulianDate date, int order)
        {
            Motion1<Cartesian> value = m_parameter.evaluate(date);
            if (value == null)
            {
                throw new IllegalStateException("The value of the Cartesian parameter has not been set.");
            }
            int n = Math.max(0, Math.min(order, value.getOrder()));
            if (n == value.getOrder())
            {
                return value;
            }
            Cartesian[] values = new Cartesian[n + 1];
            for (int i = 0; i <= n; i++)
            {
                values[i] = value.get(i);
            }
            return new Motion1<Cartesian>(values);
        }

        private ParameterEvaluator<Motion1<Cartesian>> m_parameter;
        private final ReferenceFrame m_frame;
    }

    private CartesianParameter m_parameter;
    private ReferenceFrame m_referenceFrame;
}
