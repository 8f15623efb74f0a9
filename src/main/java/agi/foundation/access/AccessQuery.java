package agi.foundation.access;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.infrastructure.DefinitionalObject;

import javax.annotation.Nonnull;

/**
 * A definition of when access exists, evaluated by the {@link AccessEvaluator} it creates.
 */
public abstract class AccessQuery extends DefinitionalObject
{
    /**
     * Initializes the query.
     */
    protected AccessQuery()
    {
    }

    /**
     * Gets an evaluator of this query.
     *
     * @param observer The object whose times the evaluator works in; may be null for the query's
     * own default.
     * @param group The group in which to create the evaluator.
     * @return The evaluator.
     */
    @Nonnull
    public abstract AccessEvaluator getEvaluator(IServiceProvider observer, @Nonnull EvaluatorGroup group);
}
