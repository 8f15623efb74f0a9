package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.PropertyInvalidException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.JulianDate;

import agi.foundation.coordinates.Matrix;
import agi.foundation.coordinates.Matrix3By3;
import agi.foundation.numericalmethods.advanced.IPartialDifferentiable;
import agi.foundation.numericalmethods.advanced.PartialDerivativesEvaluator;
import agi.foundation.numericalmethods.advanced.PartialDerivativesFixed;
import agi.foundation.time.TimeIntervalCollection;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * A point observed in a given reference frame: its position relative to the frame origin, in the frame axes.
 */
public class PointInReferenceFrame extends Point implements IPartialDifferentiable
{
    /**
     * Initializes a new instance.
     * @param definingPoint The definingPoint.
     * @param referenceFrame The referenceFrame.
     */
    public PointInReferenceFrame(Point definingPoint, ReferenceFrame referenceFrame)
    {
        m_definingPoint = definingPoint;
        m_referenceFrame = referenceFrame;
    }

    /**
     * Initializes a new instance as a copy of an existing instance.
     * @param existingInstance The existing instance to copy.
     * @param context A {@link CopyContext} that controls the depth of the copy.
     */
    protected PointInReferenceFrame(@Nonnull PointInReferenceFrame existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
        m_definingPoint = context.updateReference(existingInstance.m_definingPoint);
        m_referenceFrame = context.updateReference(existingInstance.m_referenceFrame);
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new PointInReferenceFrame(this, context);
    }

    @Override
    protected final boolean checkForSameDefinition(Point other)
    {
        PointInReferenceFrame o = other instanceof PointInReferenceFrame ? (PointInReferenceFrame) other : null;
        return o != null
               && areSameDefinition(m_definingPoint, o.m_definingPoint)
               && areSameDefinition(m_referenceFrame, o.m_referenceFrame)
               && checkForSameDefinition(o);
    }

    /**
     * Checks whether another instance has the same definition as this one.  Subclasses with more
     * state override this.
     * @param other The other instance.
     * @return True if the two are defined identically; otherwise false.
     */
    protected boolean checkForSameDefinition(PointInReferenceFrame other)
    {
        return other != null && other.getClass() == PointInReferenceFrame.class;
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(PointInReferenceFrame.class.hashCode(), super.computeCurrentDefinitionHashCode(),
                                getDefinitionHashCode(m_definingPoint),
                                getDefinitionHashCode(m_referenceFrame));
    }

    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
        enumerator.enumerate(m_definingPoint);
        enumerator.enumerate(m_referenceFrame);
    }

    /**
     * Gets the point to observe.
     * @return The point to observe.
     */
    public final Point getDefiningPoint()
    {
        return m_definingPoint;
    }

    /**
     * Gets an evaluator for this object.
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
        PropertyInvalidException.validateNonNull(m_definingPoint, "DefiningPoint");
        PropertyInvalidException.validateNonNull(m_referenceFrame, "ReferenceFrame");

        return GeometryTransformer.observePoint(m_definingPoint, m_referenceFrame, group);
    }

    /**
     * Gets the number of elements of the position: 3.
     * @return The dimension.
     */
    @Override
    public int getDimension()
    {
        return 3;
    }

    /**
     * Gets an evaluator of the partial derivatives of the position in the reference frame with
     * respect to independent variables: those of the defining point (if it has partials), rotated
     * from the axes of the defining point's frame into the reference frame's axes.
     * @param independentVariables The independent variables.
     * @param group The group in which to create the evaluator.
     * @return The evaluator.
     */
    @Override
    public PartialDerivativesEvaluator getPartialDerivativesEvaluator(List<IPartialDifferentiable> independentVariables, EvaluatorGroup group)
    {
        if (independentVariables == null)
        {
            throw new ArgumentNullException("independentVariables");
        }
        if (group == null)
        {
            throw new ArgumentNullException("group");
        }
        PropertyInvalidException.validateNonNull(m_definingPoint, "DefiningPoint");
        PropertyInvalidException.validateNonNull(m_referenceFrame, "ReferenceFrame");

        IPartialDifferentiable defining = m_definingPoint instanceof IPartialDifferentiable ? (IPartialDifferentiable) m_definingPoint : null;
        if (defining == null)
        {
            return PartialDerivativesFixed.createPartialDerivativesWithRespectToNothing(this).getPartialDerivativesEvaluator(independentVariables, group);
        }
        PartialDerivativesEvaluator child = defining.getPartialDerivativesEvaluator(independentVariables, group);
        AxesEvaluator rotation = new AxesInPointsAxes(m_referenceFrame.getAxes(), m_definingPoint).getEvaluator(group);
        return new PartialsEvaluator(group, independentVariables, this, child, rotation);
    }

    /**
     * The partials of the defining point, rotated into the reference frame's axes.
     */
    private static final class PartialsEvaluator extends PartialDerivativesEvaluator
    {
        PartialsEvaluator(@Nonnull EvaluatorGroup group, @Nonnull List<IPartialDifferentiable> independentVariables,
                          @Nonnull IPartialDifferentiable subject, @Nonnull PartialDerivativesEvaluator child,
                          @Nonnull AxesEvaluator rotation)
        {
            super(group, independentVariables, subject, child.getIndependentVariables());
            m_child = child;
            m_rotation = rotation;
        }

        private PartialsEvaluator(@Nonnull PartialsEvaluator existingInstance, @Nonnull CopyContext context)
        {
            super(existingInstance, context);
            m_child = context.updateReference(existingInstance.m_child);
            m_rotation = context.updateReference(existingInstance.m_rotation);
        }

        @Override
        public Object clone(CopyContext context)
        {
            return new PartialsEvaluator(this, context);
        }

        @Override
        public void updateEvaluatorReferences(CopyContext context)
        {
            m_child = context.updateReference(m_child);
            m_rotation = context.updateReference(m_rotation);
        }

        @Override
        protected void dispose(boolean disposing)
        {
            if (disposing)
            {
                GeometryHelper.close(m_child, m_rotation);
            }
        }

        @Override
        public Matrix evaluatePartialsOfChildren(@Nonnull JulianDate date)
        {
            return Matrix.multiply(new Matrix3By3(m_rotation.evaluate(date)), m_child.evaluate(date));
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consideredIntervals)
        {
            return GeometryHelper.getAvailabilityIntervals(consideredIntervals, m_child, m_rotation);
        }

        @Override
        public boolean isAvailable(@Nonnull JulianDate date)
        {
            return GeometryHelper.isAvailable(date, m_child, m_rotation);
        }

        @Override
        public boolean getIsThreadSafe()
        {
            return GeometryHelper.isThreadSafe(m_child, m_rotation);
        }

        private PartialDerivativesEvaluator m_child;
        private AxesEvaluator m_rotation;
    }

    private Point m_definingPoint;
    private ReferenceFrame m_referenceFrame;
}
