package agi.foundation.infrastructure;

import agi.foundation.EvaluatorGroup;

import javax.annotation.Nonnull;

/**
 * Defines a value that does not depend on a date, computed by a {@link ValueEvaluator}.
 *
 * @param <T> The type of the value.
 */
public abstract class ValueDefinition<T> extends DefinitionalObject
{
    /**
     * Initializes a new instance.
     */
    protected ValueDefinition()
    {
    }

    /**
     * Initializes a new instance as a copy of an existing one.
     *
     * @param existingInstance The instance to copy.
     * @param context The context of the copy.
     */
    protected ValueDefinition(@Nonnull ValueDefinition<T> existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
    }

    /**
     * Creates a definition of a constant value.
     *
     * @param value The value.
     * @param <T> The type of the value.
     * @return A {@link ConstantValueDefinition} holding the value.
     */
    @Nonnull
    public static <T> ValueDefinition<T> toValueDefinition(T value)
    {
        return new ConstantValueDefinition<T>(value);
    }

    /**
     * Gets an evaluator that computes the value, created in a new optimized group.
     *
     * @return The evaluator.
     */
    public final ValueEvaluator<T> getEvaluator()
    {
        return EvaluatorGroup.getOptimized(new EvaluatorGroup.Callback0<ValueEvaluator<T>>()
        {
            @Override
            public ValueEvaluator<T> invoke(EvaluatorGroup group)
            {
                return getEvaluator(group);
            }
        });
    }

    /**
     * Gets an evaluator that computes the value.
     *
     * @param group The group in which to create the evaluator.
     * @return The evaluator.
     */
    public abstract ValueEvaluator<T> getEvaluator(EvaluatorGroup group);

    @Override
    @SuppressWarnings("unchecked")
    protected final boolean checkForSameDefinition(DefinitionalObject other)
    {
        return other instanceof ValueDefinition<?> && checkForSameDefinition((ValueDefinition<T>) other);
    }

    /**
     * Checks whether another value definition has the same definition as this one.
     *
     * @param other The definition to compare with.
     * @return true if the two are defined identically.
     */
    protected abstract boolean checkForSameDefinition(ValueDefinition<T> other);

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(1748829135, super.computeCurrentDefinitionHashCode());
    }
}
