package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

/**
 * A vector that can only be evaluated once an {@link IServiceProvider} supplies what it depends on
 * (for example the point at which a wind is evaluated, through its {@link ILocationPointService}).
 */
public abstract class VectorDependentOnServiceProvider extends DefinitionalObject
{
    /**
     * Initializes a new instance.
     */
    protected VectorDependentOnServiceProvider()
    {
    }

    /**
     * Initializes a new instance as a copy of an existing instance.
     * @param existingInstance The existing instance to copy.
     * @param context A {@link CopyContext} that controls the depth of the copy.
     */
    protected VectorDependentOnServiceProvider(@Nonnull VectorDependentOnServiceProvider existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
    }

    @Override
    protected final boolean checkForSameDefinition(DefinitionalObject other)
    {
        VectorDependentOnServiceProvider o = other instanceof VectorDependentOnServiceProvider ? (VectorDependentOnServiceProvider) other : null;
        return o != null && checkForSameDefinition(o);
    }

    /**
     * Checks whether another instance has the same definition as this one.
     * @param other The other instance.
     * @return True if the two are defined identically; otherwise false.
     */
    protected abstract boolean checkForSameDefinition(VectorDependentOnServiceProvider other);

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(VectorDependentOnServiceProvider.class.hashCode(), super.computeCurrentDefinitionHashCode());
    }

    /**
     * Gets an evaluator for the vector, given the provider of the services it needs.
     * @param group The group in which to create the evaluator and its dependencies.
     * @param serviceProvider The provider of the services the vector needs.
     * @return The evaluator.
     */
    public abstract VectorEvaluator getEvaluator(EvaluatorGroup group, IServiceProvider serviceProvider);

    /**
     * Creates a {@link Vector} that is this vector bound to a service provider.
     * @param serviceProvider The provider of the services the vector needs.
     * @return The vector.
     */
    @Nonnull
    public final Vector applyServiceProvider(@Nonnull IServiceProvider serviceProvider)
    {
        if (serviceProvider == null)
        {
            throw new ArgumentNullException("serviceProvider");
        }
        return new Applied(this, serviceProvider);
    }

    /**
     * This vector bound to a service provider.
     */
    private static final class Applied extends Vector
    {
        Applied(VectorDependentOnServiceProvider vector, IServiceProvider serviceProvider)
        {
            m_vector = vector;
            m_serviceProvider = serviceProvider;
        }

        private Applied(@Nonnull Applied existingInstance, @Nonnull CopyContext context)
        {
            super(existingInstance, context);
            m_vector = context.updateReference(existingInstance.m_vector);
            m_serviceProvider = context.updateReference(existingInstance.m_serviceProvider);
        }

        @Override
        public Object clone(CopyContext context)
        {
            return new Applied(this, context);
        }

        @Override
        protected boolean checkForSameDefinition(Vector other)
        {
            Applied o = other instanceof Applied ? (Applied) other : null;
            return o != null && areSameDefinition(m_vector, o.m_vector) && areSameDefinition(m_serviceProvider, o.m_serviceProvider);
        }

        @Override
        protected int computeCurrentDefinitionHashCode()
        {
            return HashCode.combine(Applied.class.hashCode(), super.computeCurrentDefinitionHashCode(),
                                    getDefinitionHashCode(m_vector), getDefinitionHashCode(m_serviceProvider));
        }

        @Override
        public void enumerateDependencies(DependencyEnumerator enumerator)
        {
            super.enumerateDependencies(enumerator);
            enumerator.enumerate(m_vector);
            if (m_serviceProvider instanceof DefinitionalObject)
            {
                enumerator.enumerate((DefinitionalObject) m_serviceProvider);
            }
        }

        @Override
        public VectorEvaluator getEvaluator(EvaluatorGroup group)
        {
            if (group == null)
            {
                throw new ArgumentNullException("group");
            }
            return m_vector.getEvaluator(group, m_serviceProvider);
        }

        private final VectorDependentOnServiceProvider m_vector;
        private final IServiceProvider m_serviceProvider;
    }
}
