package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.PropertyInvalidException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

/**
 * An angle wrapped into the range [minimum, minimum + 2 pi); derivatives are unchanged.
 */
public class ScalarAngleInRange extends Scalar
{
    /**
     * Initializes a new instance.
     * @param angle The angle.
     * @param minimum The minimum.
     * @param maximum The maximum.
     */
    public ScalarAngleInRange(Scalar angle, double minimum, double maximum)
    {
        m_angle = angle;
        m_minimum = minimum;
        m_maximum = maximum;
    }

    /**
     * Initializes a new instance as a copy of an existing instance.
     * @param existingInstance The existing instance to copy.
     * @param context A {@link CopyContext} that controls the depth of the copy.
     */
    protected ScalarAngleInRange(@Nonnull ScalarAngleInRange existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
        m_angle = context.updateReference(existingInstance.m_angle);
        m_minimum = existingInstance.m_minimum;
        m_maximum = existingInstance.m_maximum;
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new ScalarAngleInRange(this, context);
    }

    @Override
    protected final boolean checkForSameDefinition(Scalar other)
    {
        ScalarAngleInRange o = other instanceof ScalarAngleInRange ? (ScalarAngleInRange) other : null;
        return o != null
               && areSameDefinition(m_angle, o.m_angle)
               && areSameDefinition(m_minimum, o.m_minimum)
               && areSameDefinition(m_maximum, o.m_maximum)
               && checkForSameDefinition(o);
    }

    /**
     * Checks whether another instance has the same definition as this one.  Subclasses with more
     * state override this.
     * @param other The other instance.
     * @return True if the two are defined identically; otherwise false.
     */
    protected boolean checkForSameDefinition(ScalarAngleInRange other)
    {
        return other != null && other.getClass() == ScalarAngleInRange.class;
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(ScalarAngleInRange.class.hashCode(), super.computeCurrentDefinitionHashCode(),
                                getDefinitionHashCode(m_angle),
                                getDefinitionHashCode(m_minimum),
                                getDefinitionHashCode(m_maximum));
    }

    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
        enumerator.enumerate(m_angle);
    }

    /**
     * Gets an evaluator for this object.
     * @param group The group in which to create the evaluator and its dependencies.
     * @return The evaluator.
     */
    @Override
    public ScalarEvaluator getEvaluator(EvaluatorGroup group)
    {
        if (group == null)
        {
            throw new ArgumentNullException("group");
        }
        PropertyInvalidException.validateNonNull(m_angle, "Angle");

        final double minimum = m_minimum;
        final double maximum = m_maximum;
        return new FunctionScalarEvaluator(group, (e, date, order) ->
        {
            double[] a = GeometryHelper.doubles(((ScalarEvaluator) e[0]).evaluate(date, order), order);
            double span = 2.0 * Math.PI;
            double v = a[0];
            while (v < minimum)
            {
                v += span;
            }
            while (v >= maximum && v - span >= minimum)
            {
                v -= span;
            }
            a[0] = v;
            return GeometryHelper.doubleMotion(a);
        }, m_angle.getEvaluator(group));
    }

    private Scalar m_angle;
    private double m_minimum;
    private double m_maximum;
}
