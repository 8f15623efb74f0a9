package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IEvaluator;
import agi.foundation.Motion1;
import agi.foundation.Motion2;
import agi.foundation.PropertyInvalidException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.AlignedConstrained;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.UnitCartesian;
import agi.foundation.coordinates.UnitQuaternion;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.JulianDate;

import javax.annotation.Nonnull;

/**
 * Axes whose X axis is aligned with a principal vector and whose Z axis lies in the plane of the
 * principal and a reference vector, on the reference vector's side; Y completes the right-handed
 * set (Y = Z × X).  The axes are defined in the axes of the principal vector.
 */
public class AxesAlignedConstrained extends Axes
{
    /**
     * Initializes a new instance.
     * @param principal The vector the X axis is aligned with.
     * @param reference The vector that constrains the Z axis.
     */
    public AxesAlignedConstrained(Vector principal, Vector reference)
    {
        m_principal = principal;
        m_reference = reference;
    }

    /**
     * Initializes a new instance as a copy of an existing instance.
     * @param existingInstance The existing instance to copy.
     * @param context A {@link CopyContext} that controls the depth of the copy.
     */
    protected AxesAlignedConstrained(@Nonnull AxesAlignedConstrained existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
        m_principal = context.updateReference(existingInstance.m_principal);
        m_reference = context.updateReference(existingInstance.m_reference);
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new AxesAlignedConstrained(this, context);
    }

    @Override
    protected final boolean checkForSameDefinition(Axes other)
    {
        AxesAlignedConstrained o = other instanceof AxesAlignedConstrained ? (AxesAlignedConstrained) other : null;
        return o != null
               && areSameDefinition(m_principal, o.m_principal)
               && areSameDefinition(m_reference, o.m_reference)
               && checkForSameDefinition(o);
    }

    /**
     * Checks whether another instance has the same definition as this one.  Subclasses with more
     * state override this.
     * @param other The other instance.
     * @return True if the two are defined identically; otherwise false.
     */
    protected boolean checkForSameDefinition(AxesAlignedConstrained other)
    {
        return other != null && other.getClass() == AxesAlignedConstrained.class;
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(AxesAlignedConstrained.class.hashCode(), super.computeCurrentDefinitionHashCode(),
                                getDefinitionHashCode(m_principal),
                                getDefinitionHashCode(m_reference));
    }

    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
        enumerator.enumerate(m_principal);
        enumerator.enumerate(m_reference);
    }

    /**
     * Computes the rotation from the axes in which two directions are expressed to the axes whose X
     * axis is aligned with the principal direction and whose Z axis is constrained by the reference
     * direction, with the angular velocity and acceleration of the new axes expressed in the
     * original axes.
     * @param principal The principal direction and its derivatives.
     * @param reference The reference direction and its derivatives.
     * @param order The number of derivatives to compute; at most 2, and at most what both motions hold.
     * @return The rotation and its derivatives.
     */
    @Nonnull
    public static Motion2<UnitQuaternion, Cartesian> computeTransformation(@Nonnull Motion2<UnitCartesian, Cartesian> principal,
                                                                           @Nonnull Motion2<UnitCartesian, Cartesian> reference,
                                                                           int order)
    {
        if (principal == null)
        {
            throw new ArgumentNullException("principal");
        }
        if (reference == null)
        {
            throw new ArgumentNullException("reference");
        }
        return AlignedConstrained.getMotion(toCartesianMotion(principal, order), toCartesianMotion(reference, order), order);
    }

    private static Motion1<Cartesian> toCartesianMotion(Motion2<UnitCartesian, Cartesian> motion, int order)
    {
        int n = Math.max(0, Math.min(order, motion.getOrder()));
        Cartesian[] values = new Cartesian[n + 1];
        values[0] = Cartesian.toCartesian(motion.getValue());
        for (int i = 1; i <= n; i++)
        {
            Cartesian d = motion.getDerivative(i);
            values[i] = d != null ? d : Cartesian.getZero();
        }
        return new Motion1<Cartesian>(values);
    }

    /**
     * Gets an evaluator for the orientation of these axes relative to the axes of the principal vector.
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
        PropertyInvalidException.validateNonNull(m_principal, "Principal");
        PropertyInvalidException.validateNonNull(m_reference, "Reference");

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
        VectorEvaluator principal = m_principal.getEvaluator(group);
        VectorEvaluator reference = GeometryTransformer.Advanced.observeVectorInOtherVectorsAxes(m_reference, m_principal, group);
        return new FunctionAxesEvaluator(group, principal.getDefinedInIntervals(), AxesAlignedConstrained::compute, principal, reference);
    }

    private static Motion2<UnitQuaternion, Cartesian> compute(IEvaluator[] evaluators, JulianDate date, int order)
    {
        Motion1<Cartesian> p = ((VectorEvaluator) evaluators[0]).evaluate(date, order);
        Motion1<Cartesian> r = ((VectorEvaluator) evaluators[1]).evaluate(date, order);
        return AlignedConstrained.getMotion(p, r, order);
    }

    private Vector m_principal;
    private Vector m_reference;
}
