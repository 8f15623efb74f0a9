package agi.foundation.infrastructure;

import agi.foundation.EvaluatorGroup;
import agi.foundation.compatibility.ArgumentNullException;

import javax.annotation.Nonnull;

/**
 * Defines a value that is given by a parameter: its evaluator returns the value last given to
 * the parameter through a {@link ParameterizedValueEvaluator1}.
 *
 * @param <T> The type of the value.
 */
public class ParameterizedValueDefinition<T> extends ValueDefinition<T>
{
    /**
     * Initializes a new instance with a new parameter of its own.
     */
    public ParameterizedValueDefinition()
    {
        m_parameter = new Parameter<T>();
    }

    /**
     * Initializes a new instance as a copy of an existing one. The copy shares the parameter, so
     * both are set by the same parameterized evaluators.
     *
     * @param existingInstance The instance to copy.
     * @param context The context of the copy.
     */
    protected ParameterizedValueDefinition(@Nonnull ParameterizedValueDefinition<T> existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
        m_parameter = existingInstance.m_parameter;
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new ParameterizedValueDefinition<T>(this, context);
    }

    /**
     * Gets the parameter that gives the value.
     *
     * @return The parameter.
     */
    @Nonnull
    public final IEvaluatorParameter<T> getParameter()
    {
        return m_parameter;
    }

    @Override
    protected boolean checkForSameDefinition(ValueDefinition<T> other)
    {
        return other instanceof ParameterizedValueDefinition<?>
               && ((ParameterizedValueDefinition<?>) other).m_parameter == m_parameter;
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(612373907, super.computeCurrentDefinitionHashCode(), System.identityHashCode(m_parameter));
    }

    /**
     * Gets an evaluator that returns the current value of the parameter.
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
        return group.createEvaluator(new EvaluatorGroup.Callback1<ValueEvaluator<T>, Parameter<T>>(ParameterizedValueDefinition.class,
                "createEvaluator", EvaluatorGroup.class, Parameter.class)
        {
            @Override
            public ValueEvaluator<T> invoke(EvaluatorGroup evaluatorGroup, Parameter<T> parameter)
            {
                return createEvaluator(evaluatorGroup, parameter);
            }
        }, m_parameter);
    }

    private static <T> ValueEvaluator<T> createEvaluator(@Nonnull EvaluatorGroup group, @Nonnull Parameter<T> parameter)
    {
        return new ParameterValueEvaluator<T>(group, parameter.getEvaluator(group));
    }

    /**
     * The parameter of a definition; its evaluator is shared within a group.
     */
    private static final class Parameter<T> implements IEvaluatorParameter<T>
    {
        @Override
        public ParameterEvaluator<T> getEvaluator(@Nonnull EvaluatorGroup group)
        {
            if (group == null)
            {
                throw new ArgumentNullException("group");
            }
            return group.createEvaluator(new EvaluatorGroup.Callback1<ParameterEvaluator<T>, Parameter<T>>(Parameter.class,
                    "createEvaluator", EvaluatorGroup.class, Parameter.class)
            {
                @Override
                public ParameterEvaluator<T> invoke(EvaluatorGroup evaluatorGroup, Parameter<T> parameter)
                {
                    return new ParameterEvaluator<T>(evaluatorGroup);
                }
            }, this);
        }
    }

    /**
     * Reads the current value of a parameter evaluator.
     */
    private static final class ParameterValueEvaluator<T> extends ValueEvaluator<T>
    {
        ParameterValueEvaluator(@Nonnull EvaluatorGroup group, @Nonnull ParameterEvaluator<T> parameterEvaluator)
        {
            super(group);
            m_parameterEvaluator = parameterEvaluator;
        }

        private ParameterValueEvaluator(@Nonnull ParameterValueEvaluator<T> existingInstance, @Nonnull CopyContext context)
        {
            super(existingInstance, context);
            m_parameterEvaluator = context.updateReference(existingInstance.m_parameterEvaluator);
        }

        @Override
        public Object clone(CopyContext context)
        {
            return new ParameterValueEvaluator<T>(this, context);
        }

        @Override
        public void updateEvaluatorReferences(CopyContext context)
        {
            m_parameterEvaluator = context.updateReference(m_parameterEvaluator);
        }

        @Override
        public boolean getIsThreadSafe()
        {
            return false;
        }

        @Override
        public T evaluate()
        {
            return m_parameterEvaluator.getValue();
        }

        @Nonnull
        private ParameterEvaluator<T> m_parameterEvaluator;
    }

    @Nonnull
    private final Parameter<T> m_parameter;
}
