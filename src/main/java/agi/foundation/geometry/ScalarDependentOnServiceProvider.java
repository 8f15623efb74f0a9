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
 * A scalar that can only be evaluated once an {@link IServiceProvider} supplies what it depends on
 * (for example the point at which an atmospheric density is evaluated).
 */
public abstract class ScalarDependentOnServiceProvider extends DefinitionalObject
{
    /**
     * Initializes a new instance.
     */
    protected ScalarDependentOnServiceProvider()
    {
    }

    /**
     * Initializes a new instance as a copy of an existing instance.
     * @param existingInstance The existing instance to copy.
     * @param context A {@link CopyContext} that controls the depth of the copy.
     */
    protected ScalarDependentOnServiceProvider(@Nonnull ScalarDependentOnServiceProvider existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
    }

    @Override
    protected final boolean checkForSameDefinition(DefinitionalObject other)
    {
        ScalarDependentOnServiceProvider o = other instanceof ScalarDependentOnServiceProvider ? (ScalarDependentOnServiceProvider) other : null;
        return o != null && checkForSameDefinition(o);
    }

    /**
     * Checks whether another instance has the same definition as this one.
     * @param other The other instance.
     * @return True if the two are defined identically; otherwise false.
     */
    protected abstract boolean checkForSameDefinition(ScalarDependentOnServiceProvider other);

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(ScalarDependentOnServiceProvider.class.hashCode(), super.computeCurrentDefinitionHashCode());
    }

    /**
     * Gets an evaluator for the scalar, given the provider of the services it needs.
     * @param group The group in which to create the evaluator and its dependencies.
     * @param serviceProvider The provider of the services the scalar needs.
     * @return The evaluator.
     */
    public abstract ScalarEvaluator getEvaluator(EvaluatorGroup group, IServiceProvider serviceProvider);

    /**
     * Creates a {@link Scalar} that is this scalar bound to a service provider.
     * @param serviceProvider The provider of the services the scalar needs.
     * @return The scalar.
     */
    @Nonnull
    public final Scalar applyServiceProvider(@Nonnull IServiceProvider serviceProvider)
    {
        if (serviceProvider == null)
        {
            throw new ArgumentNullException("serviceProvider");
        }
        return new Applied(this, serviceProvider);
    }

    /**
     * This scalar bound to a service provider.
     */
    private static final class Applied extends Scalar
    {
        Applied(ScalarDependentOnServiceProvider scalar, IServiceProvider serviceProvider)
        {
            m_scalar = scalar;
            m_serviceProvider = serviceProvider;
        }

        private Applied(@Nonnull Applied existingInstance, @Nonnull CopyContext context)
        {
            super(existingInstance, context);
            m_scalar = context.updateReference(existingInstance.m_scalar);
            m_serviceProvider = context.updateReference(existingInstance.m_serviceProvider);
        }

        @Override
        public Object clone(CopyContext context)
        {
            return new Applied(this, context);
        }

        @Override
        protected boolean checkForSameDefinition(Scalar other)
        {
            Applied o = other instanceof Applied ? (Applied) other : null;
            return o != null && areSameDefinition(m_scalar, o.m_scalar) && areSameDefinition(m_serviceProvider, o.m_serviceProvider);
        }

        @Override
        protected int computeCurrentDefinitionHashCode()
        {
            return HashCode.combine(Applied.class.hashCode(), super.computeCurrentDefinitionHashCode(),
                                    getDefinitionHashCode(m_scalar), getDefinitionHashCode(m_serviceProvider));
        }

        @Override
        public void enumerateDependencies(DependencyEnumerator enumerator)
        {
            super.enumerateDependencies(enumerator);
            enumerator.enumerate(m_scalar);
            if (m_serviceProvider instanceof DefinitionalObject)
            {
                enumerator.enumerate((DefinitionalObject) m_serviceProvider);
            }
        }

        @Override
        public ScalarEvaluator getEvaluator(EvaluatorGroup group)
        {
            if (group == null)
            {
                throw new ArgumentNullException("group");
            }
            return m_scalar.getEvaluator(group, m_serviceProvider);
        }

        private final ScalarDependentOnServiceProvider m_scalar;
        private final IServiceProvider m_serviceProvider;
    }
}
