package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion1;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

/**
 * A scalar quantity whose value and derivatives change with time.  Subclasses supply a
 * {@link ScalarEvaluator} through {@link #getEvaluator(EvaluatorGroup)}.
 */
public abstract class Scalar extends DefinitionalObject
{
    /**
     * Initializes a new instance.
     */
    protected Scalar()
    {
    }

    /**
     * Initializes a new instance as a copy of an existing instance.
     * @param existingInstance The existing instance to copy.
     * @param context A {@link CopyContext} that controls the depth of the copy.
     */
    protected Scalar(@Nonnull Scalar existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
    }

    @Override
    protected final boolean checkForSameDefinition(DefinitionalObject other)
    {
        Scalar o = other instanceof Scalar ? (Scalar) other : null;
        return o != null && checkForSameDefinition(o);
    }

    /**
     * Checks whether another scalar has the same definition as this one.
     * @param other The other matrix.
     * @return True if the two are defined identically; otherwise false.
     */
    protected abstract boolean checkForSameDefinition(Scalar other);

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(Scalar.class.hashCode(), super.computeCurrentDefinitionHashCode());
    }

    /**
     * Gets an evaluator that computes the scalar and its derivatives.
     * @param group The group in which to create the evaluator and its dependencies.
     * @return The evaluator.
     */
    public abstract ScalarEvaluator getEvaluator(EvaluatorGroup group);

    /**
     * Gets an evaluator for the scalar, in a new evaluator group.
     * @return The evaluator.
     */
    public final ScalarEvaluator getEvaluator()
    {
        return getEvaluator(new EvaluatorGroup());
    }

    /**
     * Creates a scalar with a constant value.
     * @param value The value.
     * @return The scalar.
     */
    @Nonnull
    public static Scalar toScalar(double value)
    {
        return new Constant(value);
    }

    /**
     * Creates a scalar that is the difference of two scalars.
     * @param left The scalar to subtract from.
     * @param right The scalar to subtract.
     * @return The difference.
     */
    @Nonnull
    public static Scalar subtract(@Nonnull Scalar left, @Nonnull Scalar right)
    {
        return new Difference(left, right);
    }

    private static final class Constant extends Scalar
    {
        Constant(double value)
        {
            m_value = value;
        }

        private Constant(@Nonnull Constant existingInstance, @Nonnull CopyContext context)
        {
            super(existingInstance, context);
            m_value = existingInstance.m_value;
        }

        @Override
        public Object clone(CopyContext context)
        {
            return new Constant(this, context);
        }

        @Override
        protected boolean checkForSameDefinition(Scalar other)
        {
            return other instanceof Constant && areSameDefinition(m_value, ((Constant) other).m_value);
        }

        @Override
        protected int computeCurrentDefinitionHashCode()
        {
            return HashCode.combine(Constant.class.hashCode(), super.computeCurrentDefinitionHashCode(),
                                    getDefinitionHashCode(m_value));
        }

        @Override
        public ScalarEvaluator getEvaluator(EvaluatorGroup group)
        {
            return FunctionScalarEvaluator.constant(group, new Motion1<Double>(m_value));
        }

        private final double m_value;
    }

    private static final class Difference extends Scalar
    {
        Difference(Scalar left, Scalar right)
        {
            m_left = left;
            m_right = right;
        }

        private Difference(@Nonnull Difference existingInstance, @Nonnull CopyContext context)
        {
            super(existingInstance, context);
            m_left = context.updateReference(existingInstance.m_left);
            m_right = context.updateReference(existingInstance.m_right);
        }

        @Override
        public Object clone(CopyContext context)
        {
            return new Difference(this, context);
        }

        @Override
        protected boolean checkForSameDefinition(Scalar other)
        {
            Difference o = other instanceof Difference ? (Difference) other : null;
            return o != null && areSameDefinition(m_left, o.m_left) && areSameDefinition(m_right, o.m_right);
        }

        @Override
        protected int computeCurrentDefinitionHashCode()
        {
            return HashCode.combine(Difference.class.hashCode(), super.computeCurrentDefinitionHashCode(),
                                    getDefinitionHashCode(m_left), getDefinitionHashCode(m_right));
        }

        @Override
        public void enumerateDependencies(DependencyEnumerator enumerator)
        {
            super.enumerateDependencies(enumerator);
            enumerator.enumerate(m_left);
            enumerator.enumerate(m_right);
        }

        @Override
        public ScalarEvaluator getEvaluator(EvaluatorGroup group)
        {
            return new FunctionScalarEvaluator(group, (e, date, order) ->
            {
                double[] a = GeometryHelper.doubles(((ScalarEvaluator) e[0]).evaluate(date, order), order);
                double[] b = GeometryHelper.doubles(((ScalarEvaluator) e[1]).evaluate(date, order), order);
                int n = Math.min(a.length, b.length);
                double[] r = new double[n];
                for (int i = 0; i < n; i++)
                {
                    r[i] = a[i] - b[i];
                }
                return GeometryHelper.doubleMotion(r);
            }, m_left.getEvaluator(group), m_right.getEvaluator(group));
        }

        private final Scalar m_left;
        private final Scalar m_right;
    }
}
