package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IEvaluator;
import agi.foundation.MotionEvaluator1;
import agi.foundation.PropertyInvalidException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.numericalmethods.TranslationalMotionInterpolator;
import agi.foundation.time.JulianDate;

import javax.annotation.Nonnull;

/**
 * A point whose position is interpolated from dated positions (and, optionally, velocities and
 * accelerations) given in a reference frame.
 */
public class PointInterpolator extends Point
{
    /**
     * Initializes a new instance.
     * @param referenceFrame The frame in which the interpolated positions are given.
     * @param interpolator The interpolator of the dated positions.
     */
    public PointInterpolator(ReferenceFrame referenceFrame, TranslationalMotionInterpolator interpolator)
    {
        m_referenceFrame = referenceFrame;
        m_interpolator = interpolator;
    }

    /**
     * Initializes a new instance as a copy of an existing instance.
     * @param existingInstance The existing instance to copy.
     * @param context A {@link CopyContext} that controls the depth of the copy.
     */
    protected PointInterpolator(@Nonnull PointInterpolator existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
        m_referenceFrame = context.updateReference(existingInstance.m_referenceFrame);
        m_interpolator = context.updateReference(existingInstance.m_interpolator);
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new PointInterpolator(this, context);
    }

    @Override
    protected final boolean checkForSameDefinition(Point other)
    {
        PointInterpolator o = other instanceof PointInterpolator ? (PointInterpolator) other : null;
        return o != null
               && areSameDefinition(m_referenceFrame, o.m_referenceFrame)
               && areSameDefinition(m_interpolator, o.m_interpolator)
               && checkForSameDefinition(o);
    }

    /**
     * Checks whether another instance has the same definition as this one.  Subclasses with more
     * state override this.
     * @param other The other instance.
     * @return True if the two are defined identically; otherwise false.
     */
    protected boolean checkForSameDefinition(PointInterpolator other)
    {
        return other != null && other.getClass() == PointInterpolator.class;
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(PointInterpolator.class.hashCode(), super.computeCurrentDefinitionHashCode(),
                                getDefinitionHashCode(m_referenceFrame),
                                getDefinitionHashCode(m_interpolator));
    }

    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
        enumerator.enumerate(m_referenceFrame);
        enumerator.enumerate(m_interpolator);
    }

    /**
     * Gets the frame in which the interpolated positions are given.
     * @return The reference frame.
     */
    public final ReferenceFrame getReferenceFrame()
    {
        return m_referenceFrame;
    }

    /**
     * Gets the interpolator of the dated positions.
     * @return The interpolator.
     */
    public final TranslationalMotionInterpolator getInterpolator()
    {
        return m_interpolator;
    }

    /**
     * Gets an evaluator for the interpolated position, in the reference frame.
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
        PropertyInvalidException.validateNonNull(m_referenceFrame, "ReferenceFrame");
        PropertyInvalidException.validateNonNull(m_interpolator, "Interpolator");
        PropertyInvalidException.validateNonNull(m_interpolator.getData(), "Interpolator.Data");

        return group.createEvaluator(new EvaluatorGroup.Callback0<PointEvaluator>(this, "createEvaluator", EvaluatorGroup.class)
        {
            @Override
            public PointEvaluator invoke(EvaluatorGroup g)
            {
                return createEvaluator(g);
            }
        });
    }

    private PointEvaluator createEvaluator(EvaluatorGroup group)
    {
        MotionEvaluator1<Cartesian> interpolator = m_interpolator.getEvaluator(group);
        return new FunctionPointEvaluator(group, GeometryHelper.constantInterval(m_referenceFrame),
                                          (IEvaluator[] e, JulianDate date, int order) ->
                                                  ((MotionEvaluator1<Cartesian>) e[0]).evaluate(date, order),
                                          interpolator);
    }

    private ReferenceFrame m_referenceFrame;
    private TranslationalMotionInterpolator m_interpolator;
}
