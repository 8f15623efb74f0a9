package agi.foundation.infrastructure;

import javax.annotation.Nonnull;

/**
 * Options of {@link agi.foundation.EvaluatorGroup#parameterize}: whether the evaluator may leave
 * a given parameter unused, and whether it may depend on parameters that are not given. Options
 * combine with {@link #of}.
 */
public final class ParameterAction
{
    /**
     * The evaluator need not depend on every given parameter.
     */
    public static final ParameterAction ALLOW_MISSING_PARAMETERS = new ParameterAction(1);

    /**
     * The evaluator may depend on parameters that are not given.
     */
    public static final ParameterAction ALLOW_SURPLUS_PARAMETERS = new ParameterAction(2);

    private ParameterAction(int flags)
    {
        m_flags = flags;
    }

    /**
     * Combines options.
     *
     * @param actions The options to combine.
     * @return An option holding all the given ones.
     */
    @Nonnull
    public static ParameterAction of(@Nonnull ParameterAction... actions)
    {
        int flags = 0;
        for (ParameterAction action : actions)
        {
            flags |= action.m_flags;
        }
        return new ParameterAction(flags);
    }

    /**
     * Indicates whether this option includes another.
     *
     * @param action The other option.
     * @return true if every option in {@code action} is included in this one.
     */
    public boolean contains(@Nonnull ParameterAction action)
    {
        return (m_flags & action.m_flags) == action.m_flags;
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof ParameterAction && ((ParameterAction) obj).m_flags == m_flags;
    }

    @Override
    public int hashCode()
    {
        return m_flags;
    }

    private final int m_flags;
}
