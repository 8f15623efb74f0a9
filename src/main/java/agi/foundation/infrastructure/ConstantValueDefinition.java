package agi.foundation.infrastructure;

import agi.foundation.EvaluatorGroup;
import agi.foundation.compatibility.ArgumentNullException;

import javax.annotation.Nonnull;

/**
 * Defines a value that never changes.
 *
 * @param <T> The type of the value.
 */
public class ConstantValueDefinition<T> extends ValueDefinition<T>
{
    /**
     * Initializes a new instance holding the given value.
     *
     * @param value The value.
     */
    public ConstantValueDefinition(T value)
    {
        m_value = value;
    }

    /**
     * Initializes a new instance as a copy of an existing one.
     *
     * @param existingInstance The instance to copy.
     * @param context The context of the copy.
     */
    protected ConstantValueDefinition(@Nonnull ConstantValueDefinition<T> existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
        m_value = context.updateReference(existingInstance.m_value);
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new ConstantValueDefinition<T>(this, context);
    }

    @Override
    protected boolean checkForSameDefinition(ValueDefinition<T> other)
    {
        return other instanceof ConstantValueDefinition<?> && other.getClass() == getClass()
               && areSameDefinition(m_value, ((ConstantValueDefinition<?>) other).m_value);
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(-1316094721, super.computeCurrentDefinitionHashCode(), getDefinitionHashCode(m_value));
    }

    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
        enumerator.enumerateAnyObject(m_value);
    }

    /**
     * Gets an evaluator that returns the value.
     *
     * @param group The group in which to create the evaluator.
     * @return The evaluator.
     */
    @Override
    public ValueEvaluator<T> getEvaluator(@Nonnull EvaluatorGroup group)
    {
        if (group == null)
        {
            throw new ArgumentNullException("group");
        }
        return new ConstantEvaluator<T>(group, m_value);
    }

    private static final class ConstantEvaluator<T> extends ValueEvaluator<T>
    {
        ConstantEvaluator(@Nonnull EvaluatorGroup group, T value)
        {
            super(group);
            m_value = value;
        }

        private ConstantEvaluator(@Nonnull ConstantEvaluator<T> existingInstance, @Nonnull CopyContext context)
        {
            super(existingInstance, context);
            m_value = existingInstance.m_value;
        }

        @Override
        public Object clone(CopyContext context)
        {
            return new ConstantEvaluator<T>(this, context);
        }

        @Override
        public boolean getIsThreadSafe()
        {
            return true;
        }

        @Override
        public T evaluate()
        {
            return m_value;
        }

        private final T m_value;
    }

    private final T m_value;
}
