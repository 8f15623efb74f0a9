package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion1;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

/**
 * A vector whose value and derivatives are expressed in a set of {@link Axes}.  Subclasses supply
 * a {@link VectorEvaluator} through {@link #getEvaluator(EvaluatorGroup)}.
 */
public abstract class Vector extends DefinitionalObject
{
    /**
     * Initializes a new instance.
     */
    protected Vector()
    {
    }

    /**
     * Initializes a new instance as a copy of an existing instance.
     * @param existingInstance The existing instance to copy.
     * @param context A {@link CopyContext} that controls the depth of the copy.
     */
    protected Vector(@Nonnull Vector existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
    }

    @Override
    protected final boolean checkForSameDefinition(DefinitionalObject other)
    {
        Vector o = other instanceof Vector ? (Vector) other : null;
        return o != null && checkForSameDefinition(o);
    }

    /**
     * Checks whether another vector has the same definition as this one.
     * @param other The other vector.
     * @return True if the two are defined identically; otherwise false.
     */
    protected abstract boolean checkForSameDefinition(Vector other);

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(Vector.class.hashCode(), super.computeCurrentDefinitionHashCode());
    }

    /**
     * Gets an evaluator that computes the vector and its derivatives.
     * @param group The group in which to create the evaluator and its dependencies.
     * @return The evaluator.
     */
    public abstract VectorEvaluator getEvaluator(EvaluatorGroup group);

    /**
     * Creates a vector that is this vector minus another.
     * @param other The vector to subtract.
     * @return The difference vector.
     */
    @Nonnull
    public final Vector subtract(@Nonnull Vector other)
    {
        return new Combination(this, other, null);
    }

    /**
     * Creates a scalar that is the dot product of this vector with another.
     * @param other The other vector.
     * @return The dot product.
     */
    @Nonnull
    public final Scalar dot(@Nonnull Vector other)
    {
        return new ScalarDotProduct(this, other);
    }

    /**
     * Creates a vector that is a vector scaled by a scalar.
     * @param scalar The scale factor.
     * @param vector The vector.
     * @return The scaled vector.
     */
    @Nonnull
    public static Vector multiply(@Nonnull Scalar scalar, @Nonnull Vector vector)
    {
        return new Combination(vector, null, scalar);
    }

    /**
     * Either the difference of two vectors (scalar null), or a vector scaled by a scalar (second
     * vector null).  Both operands are observed in the first vector's axes.
     */
    private static final class Combination extends Vector
    {
        Combination(Vector first, Vector second, Scalar scale)
        {
            m_first = first;
            m_second = second;
            m_scale = scale;
        }

        private Combination(@Nonnull Combination existingInstance, @Nonnull CopyContext context)
        {
            super(existingInstance, context);
            m_first = context.updateReference(existingInstance.m_first);
            m_second = context.updateReference(existingInstance.m_second);
            m_scale = context.updateReference(existingInstance.m_scale);
        }

        @Override
        public Object clone(CopyContext context)
        {
            return new Combination(this, context);
        }

        @Override
        protected boolean checkForSameDefinition(Vector other)
        {
            Combination o = other instanceof Combination ? (Combination) other : null;
            return o != null && areSameDefinition(m_first, o.m_first) && areSameDefinition(m_second, o.m_second)
                   && areSameDefinition(m_scale, o.m_scale);
        }

        @Override
        protected int computeCurrentDefinitionHashCode()
        {
            return HashCode.combine(Combination.class.hashCode(), super.computeCurrentDefinitionHashCode(),
                                    getDefinitionHashCode(m_first), getDefinitionHashCode(m_second),
                                    getDefinitionHashCode(m_scale));
        }

        @Override
        public void enumerateDependencies(DependencyEnumerator enumerator)
        {
            super.enumerateDependencies(enumerator);
            enumerator.enumerate(m_first);
            enumerator.enumerate(m_second);
            enumerator.enumerate(m_scale);
        }

        @Override
        public VectorEvaluator getEvaluator(EvaluatorGroup group)
        {
            VectorEvaluator first = m_first.getEvaluator(group);
            if (m_second != null)
            {
                VectorEvaluator second = GeometryTransformer.Advanced.observeVectorInOtherVectorsAxes(m_second, m_first, group);
                return new FunctionVectorEvaluator(group, first.getDefinedInIntervals(), (e, date, order) ->
                {
                    Cartesian[] a = GeometryHelper.values(((VectorEvaluator) e[0]).evaluate(date, order), order);
                    Cartesian[] b = GeometryHelper.values(((VectorEvaluator) e[1]).evaluate(date, order), order);
                    int n = Math.min(a.length, b.length);
                    Cartesian[] r = new Cartesian[n];
                    for (int i = 0; i < n; i++)
                    {
                        r[i] = a[i].subtract(b[i]);
                    }
                    return new Motion1<Cartesian>(r);
                }, first, second);
            }
            ScalarEvaluator scale = m_scale.getEvaluator(group);
            return new FunctionVectorEvaluator(group, first.getDefinedInIntervals(), (e, date, order) ->
            {
                Cartesian[] a = GeometryHelper.values(((VectorEvaluator) e[0]).evaluate(date, order), order);
                double[] s = GeometryHelper.doubles(((ScalarEvaluator) e[1]).evaluate(date, order), order);
                int n = Math.min(a.length, s.length) - 1;
                double[] x = GeometryHelper.leibniz(s, GeometryHelper.component(a, 0), n);
                double[] y = GeometryHelper.leibniz(s, GeometryHelper.component(a, 1), n);
                double[] z = GeometryHelper.leibniz(s, GeometryHelper.component(a, 2), n);
                return new Motion1<Cartesian>(GeometryHelper.fromComponents(x, y, z));
            }, first, scale);
        }

        private Vector m_first;
        private Vector m_second;
        private Scalar m_scale;
    }
}
