package agi.foundation;

import agi.foundation.compatibility.ArgumentException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.IDisposable;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.IEvaluatorParameter;
import agi.foundation.infrastructure.ParameterAction;
import agi.foundation.infrastructure.ParameterEvaluator;
import agi.foundation.infrastructure.ParameterizedEvaluator1;
import agi.foundation.infrastructure.ParameterizedEvaluator2;
import agi.foundation.infrastructure.ParameterizedMotionEvaluator1;
import agi.foundation.infrastructure.ParameterizedValueEvaluator1;
import agi.foundation.infrastructure.ValueEvaluator;

import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Creates and shares evaluators. An evaluator requested through {@link #createEvaluator} with a
 * callback that names its target and method is created once per group for the same target
 * definition and arguments, and returned again on later requests. The group records which
 * evaluators were created while creating which others, so that {@link #optimizeEvaluators()} can
 * replace evaluators used in several places by caching wrappers, and {@link #dispose()} releases
 * them all.
 */
public class EvaluatorGroup implements IDisposable
{
    /**
     * Initializes a new, empty group.
     */
    public EvaluatorGroup()
    {
    }

    /**
     * Creates a new group, lets the callback create an evaluator (or any object holding
     * evaluators) in it, optimizes the group, and returns the result as updated by the
     * optimization.
     *
     * @param callback The callback that creates the result in the group it is given.
     * @param <T> The type of the result.
     * @return The result.
     * @throws ArgumentNullException {@code callback} is null.
     */
    public static <T> T getOptimized(@Nonnull Callback0<T> callback)
    {
        if (callback == null)
        {
            throw new ArgumentNullException("callback");
        }
        EvaluatorGroup group = new EvaluatorGroup();
        T result = callback.invoke(group);
        group.optimizeEvaluators();
        return group.updateReference(result);
    }

    /**
     * Gets the evaluator the callback creates, creating it only if the group holds none for the
     * same callback target and method.
     *
     * @param callback The callback that creates the evaluator.
     * @param <T> The type of the evaluator.
     * @return The evaluator.
     */
    public final <T extends IEvaluator> T createEvaluator(@Nonnull final Callback0<T> callback)
    {
        if (callback == null)
        {
            throw new ArgumentNullException("callback");
        }
        return create(callback, new Object[0], new Creator<T>()
        {
            @Override
            public T create()
            {
                return callback.invoke(EvaluatorGroup.this);
            }
        });
    }

    /**
     * Gets the evaluator the callback creates from one argument, creating it only if the group
     * holds none for the same callback target, method and argument.
     *
     * @param callback The callback that creates the evaluator.
     * @param arg1 The argument passed to the callback.
     * @param <T> The type of the evaluator.
     * @return The evaluator.
     */
    @SuppressWarnings("unchecked")
    public final <T extends IEvaluator> T createEvaluator(@Nonnull Callback1<T, ?> callback, final Object arg1)
    {
        if (callback == null)
        {
            throw new ArgumentNullException("callback");
        }
        final Callback1<T, Object> typed = (Callback1<T, Object>) callback;
        return create(callback, new Object[] { arg1 }, new Creator<T>()
        {
            @Override
            public T create()
            {
                return typed.invoke(EvaluatorGroup.this, arg1);
            }
        });
    }

    /**
     * Gets the evaluator the callback creates from two arguments, creating it only if the group
     * holds none for the same callback target, method and arguments.
     *
     * @param callback The callback that creates the evaluator.
     * @param arg1 The first argument passed to the callback.
     * @param arg2 The second argument passed to the callback.
     * @param <T> The type of the evaluator.
     * @return The evaluator.
     */
    @SuppressWarnings("unchecked")
    public final <T extends IEvaluator> T createEvaluator(@Nonnull Callback2<T, ?, ?> callback, final Object arg1, final Object arg2)
    {
        if (callback == null)
        {
            throw new ArgumentNullException("callback");
        }
        final Callback2<T, Object, Object> typed = (Callback2<T, Object, Object>) callback;
        return create(callback, new Object[] { arg1, arg2 }, new Creator<T>()
        {
            @Override
            public T create()
            {
                return typed.invoke(EvaluatorGroup.this, arg1, arg2);
            }
        });
    }

    /**
     * Gets the evaluator the callback creates from three arguments, creating it only if the group
     * holds none for the same callback target, method and arguments.
     *
     * @param callback The callback that creates the evaluator.
     * @param arg1 The first argument passed to the callback.
     * @param arg2 The second argument passed to the callback.
     * @param arg3 The third argument passed to the callback.
     * @param <T> The type of the evaluator.
     * @return The evaluator.
     */
    @SuppressWarnings("unchecked")
    public final <T extends IEvaluator> T createEvaluator(@Nonnull Callback3<T, ?, ?, ?> callback, final Object arg1, final Object arg2,
                                                          final Object arg3)
    {
        if (callback == null)
        {
            throw new ArgumentNullException("callback");
        }
        final Callback3<T, Object, Object, Object> typed = (Callback3<T, Object, Object, Object>) callback;
        return create(callback, new Object[] { arg1, arg2, arg3 }, new Creator<T>()
        {
            @Override
            public T create()
            {
                return typed.invoke(EvaluatorGroup.this, arg1, arg2, arg3);
            }
        });
    }

    /**
     * Tells the group that the evaluator being created does not depend on an evaluator it
     * obtained from the group while being created (for example one it only inspected).
     *
     * @param evaluator The evaluator that is no longer a dependency.
     */
    public final void forgetDependency(@Nullable IEvaluator evaluator)
    {
        if (evaluator == null || m_creationStack.isEmpty())
        {
            return;
        }
        List<IEvaluator> children = m_creationStack.peek();
        for (int i = children.size() - 1; i >= 0; --i)
        {
            if (children.get(i) == evaluator)
            {
                children.remove(i);
                break;
            }
        }
    }

    /**
     * Binds an evaluator to the value of a parameter: the returned evaluator sets the parameter
     * to the value it is given, then evaluates {@code evaluator}.
     *
     * @param evaluator The evaluator that depends on the parameter.
     * @param parameter The parameter.
     * @param action Whether the parameter may be unused by the evaluator, and whether the
     *            evaluator may use other parameters.
     * @param <TParameter> The type of the parameter.
     * @param <T> The type of the value.
     * @return The parameterized evaluator.
     */
    public final <TParameter, T> ParameterizedMotionEvaluator1<TParameter, T> parameterize(@Nonnull MotionEvaluator1<T> evaluator,
                                                                                           @Nonnull IEvaluatorParameter<TParameter> parameter,
                                                                                           @Nonnull ParameterAction action)
    {
        ParameterEvaluator<TParameter> parameterEvaluator = checkParameter(evaluator, action, parameter);
        return register(new ParameterizedMotionEvaluator1<TParameter, T>(this, evaluator, parameterEvaluator));
    }

    /**
     * Binds a value evaluator to the value of a parameter.
     *
     * @param evaluator The evaluator that depends on the parameter.
     * @param parameter The parameter.
     * @param action Whether the parameter may be unused by the evaluator, and whether the
     *            evaluator may use other parameters.
     * @param <TParameter> The type of the parameter.
     * @param <T> The type of the value.
     * @return The parameterized evaluator.
     */
    public final <TParameter, T> ParameterizedValueEvaluator1<TParameter, T> parameterize(@Nonnull ValueEvaluator<T> evaluator,
                                                                                          @Nonnull IEvaluatorParameter<TParameter> parameter,
                                                                                          @Nonnull ParameterAction action)
    {
        ParameterEvaluator<TParameter> parameterEvaluator = checkParameter(evaluator, action, parameter);
        return register(new ParameterizedValueEvaluator1<TParameter, T>(this, evaluator, parameterEvaluator));
    }

    /**
     * Binds an evaluator to the value of a parameter.
     *
     * @param evaluator The evaluator that depends on the parameter.
     * @param parameter The parameter.
     * @param action Whether the parameter may be unused by the evaluator, and whether the
     *            evaluator may use other parameters.
     * @param <TParameter> The type of the parameter.
     * @param <T> The type of the value.
     * @return The parameterized evaluator.
     */
    public final <TParameter, T> ParameterizedEvaluator1<TParameter, T> parameterize(@Nonnull Evaluator<T> evaluator,
                                                                                     @Nonnull IEvaluatorParameter<TParameter> parameter,
                                                                                     @Nonnull ParameterAction action)
    {
        ParameterEvaluator<TParameter> parameterEvaluator = checkParameter(evaluator, action, parameter);
        return register(new ParameterizedEvaluator1<TParameter, T>(this, evaluator, parameterEvaluator));
    }

    /**
     * Binds an evaluator to the values of two parameters.
     *
     * @param evaluator The evaluator that depends on the parameters.
     * @param parameter1 The first parameter.
     * @param parameter2 The second parameter.
     * @param action Whether the parameters may be unused by the evaluator, and whether the
     *            evaluator may use other parameters.
     * @param <TParameter1> The type of the first parameter.
     * @param <TParameter2> The type of the second parameter.
     * @param <T> The type of the value.
     * @return The parameterized evaluator.
     */
    @SuppressWarnings("unchecked")
    public final <TParameter1, TParameter2, T> ParameterizedEvaluator2<TParameter1, TParameter2, T> parameterize(
            @Nonnull Evaluator<T> evaluator, @Nonnull IEvaluatorParameter<TParameter1> parameter1,
            @Nonnull IEvaluatorParameter<TParameter2> parameter2, @Nonnull ParameterAction action)
    {
        List<ParameterEvaluator<?>> parameterEvaluators = checkParameters(evaluator, action, parameter1, parameter2);
        return register(new ParameterizedEvaluator2<TParameter1, TParameter2, T>(this, evaluator,
                (ParameterEvaluator<TParameter1>) parameterEvaluators.get(0),
                (ParameterEvaluator<TParameter2>) parameterEvaluators.get(1)));
    }

    /**
     * Replaces, where worthwhile, evaluators that are used by more than one evaluator (or
     * requested more than once) by their caching wrappers ({@link IEvaluator#getCachingWrapper()}),
     * and updates the references held by the evaluators of this group accordingly. Evaluators
     * that depend on a parameter are not wrapped, since their value can change without the date
     * changing. Use {@link #updateReference} to update references held outside the group.
     */
    public final void optimizeEvaluators()
    {
        CopyContext context = new CopyContext();
        boolean replaced = false;
        for (IEvaluator evaluator : new ArrayList<IEvaluator>(m_evaluators))
        {
            if (m_replacements.containsKey(evaluator) || m_wrappers.containsKey(evaluator))
            {
                continue;
            }
            Integer uses = m_useCounts.get(evaluator);
            if (uses == null || uses.intValue() < 2 || dependsOnParameter(evaluator))
            {
                continue;
            }
            IEvaluator wrapper = evaluator.getCachingWrapper();
            if (wrapper == null || wrapper == evaluator || !canReplace(evaluator, wrapper))
            {
                continue;
            }
            m_replacements.put(evaluator, wrapper);
            m_wrappers.put(wrapper, Boolean.TRUE);
            context.addObjectMapping(evaluator, wrapper);
            replaced = true;
        }
        if (!replaced)
        {
            return;
        }
        for (IEvaluator evaluator : m_evaluators)
        {
            if (!m_wrappers.containsKey(evaluator))
            {
                evaluator.updateEvaluatorReferences(context);
            }
        }
        for (Map.Entry<Key, IEvaluator> entry : m_cache.entrySet())
        {
            IEvaluator replacement = m_replacements.get(entry.getValue());
            if (replacement != null)
            {
                entry.setValue(replacement);
            }
        }
    }

    /**
     * Gets the object to use in place of a reference to an evaluator of this group after
     * {@link #optimizeEvaluators()}: its caching wrapper if it was replaced, otherwise the
     * reference itself. An object that is not an evaluator but holds evaluators has its
     * references updated.
     *
     * @param reference The reference.
     * @param <T> The type of the reference.
     * @return The updated reference.
     */
    @SuppressWarnings("unchecked")
    public final <T> T updateReference(@Nullable T reference)
    {
        if (reference == null)
        {
            return null;
        }
        Object replacement = m_replacements.get(reference);
        if (replacement != null)
        {
            return (T) replacement;
        }
        if (reference instanceof IEvaluator && !m_replacements.isEmpty() && !m_evaluators.contains(reference)
            && !m_wrappers.containsKey(reference))
        {
            // An evaluator created outside createEvaluator may hold evaluators of this group.
            CopyContext context = new CopyContext();
            for (Map.Entry<IEvaluator, IEvaluator> entry : m_replacements.entrySet())
            {
                context.addObjectMapping(entry.getKey(), entry.getValue());
            }
            ((IEvaluator) reference).updateEvaluatorReferences(context);
        }
        else if (reference instanceof List<?> && !m_replacements.isEmpty())
        {
            // A list of evaluators, for example one evaluator per occluding body.
            List<Object> list = (List<Object>) reference;
            for (int i = 0; i < list.size(); ++i)
            {
                Object item = m_replacements.get(list.get(i));
                if (item != null)
                {
                    list.set(i, item);
                }
            }
        }
        return reference;
    }

    /**
     * Releases every evaluator created through this group, and their caching wrappers.
     */
    public void dispose()
    {
        List<IEvaluator> all = new ArrayList<IEvaluator>(m_evaluators);
        all.addAll(m_replacements.values());
        m_evaluators.clear();
        m_cache.clear();
        m_replacements.clear();
        m_wrappers.clear();
        m_useCounts.clear();
        m_children.clear();
        for (IEvaluator evaluator : all)
        {
            evaluator.dispose();
        }
    }

    private <T extends IEvaluator> T create(Callback callback, Object[] args, Creator<T> creator)
    {
        Key key = callback.m_methodName == null ? null : new Key(callback.m_target, callback.m_methodName, callback.m_parameterTypes, args);
        if (key != null)
        {
            IEvaluator existing = m_cache.get(key);
            if (existing != null)
            {
                recordUse(existing);
                @SuppressWarnings("unchecked")
                T result = (T) existing;
                return result;
            }
        }
        List<IEvaluator> children = new ArrayList<IEvaluator>();
        m_creationStack.push(children);
        T result;
        try
        {
            result = creator.create();
        }
        finally
        {
            m_creationStack.pop();
        }
        if (result == null)
        {
            return null;
        }
        if (!m_children.containsKey(result))
        {
            m_children.put(result, children);
            m_evaluators.add(result);
        }
        else
        {
            m_children.get(result).addAll(children);
        }
        if (key != null)
        {
            m_cache.put(key, result);
        }
        recordUse(result);
        return result;
    }

    private <T extends IEvaluator> T register(T evaluator)
    {
        if (!m_children.containsKey(evaluator))
        {
            m_children.put(evaluator, new ArrayList<IEvaluator>());
            m_evaluators.add(evaluator);
        }
        recordUse(evaluator);
        return evaluator;
    }

    private void recordUse(IEvaluator evaluator)
    {
        Integer uses = m_useCounts.get(evaluator);
        m_useCounts.put(evaluator, uses == null ? 1 : uses.intValue() + 1);
        if (!m_creationStack.isEmpty())
        {
            m_creationStack.peek().add(evaluator);
        }
    }

    @SuppressWarnings("unchecked")
    private <TParameter> ParameterEvaluator<TParameter> checkParameter(IEvaluator evaluator, ParameterAction action,
                                                                       IEvaluatorParameter<TParameter> parameter)
    {
        return (ParameterEvaluator<TParameter>) checkParameters(evaluator, action, parameter).get(0);
    }

    private List<ParameterEvaluator<?>> checkParameters(IEvaluator evaluator, ParameterAction action, IEvaluatorParameter<?>... parameters)
    {
        if (evaluator == null)
        {
            throw new ArgumentNullException("evaluator");
        }
        if (action == null)
        {
            throw new ArgumentNullException("action");
        }
        Set<IEvaluator> closure = dependencyClosure(evaluator);
        List<ParameterEvaluator<?>> result = new ArrayList<ParameterEvaluator<?>>();
        for (int i = 0; i < parameters.length; ++i)
        {
            if (parameters[i] == null)
            {
                throw new ArgumentNullException("parameter");
            }
            ParameterEvaluator<?> parameterEvaluator = parameters[i].getEvaluator(this);
            if (!action.contains(ParameterAction.ALLOW_MISSING_PARAMETERS) && !closure.contains(parameterEvaluator))
            {
                throw new ArgumentException(Localization.getParameterNotUsedByEvaluator(), "parameter");
            }
            result.add(parameterEvaluator);
        }
        if (!action.contains(ParameterAction.ALLOW_SURPLUS_PARAMETERS))
        {
            for (IEvaluator dependency : closure)
            {
                if (dependency instanceof ParameterEvaluator<?> && !result.contains(dependency))
                {
                    throw new ArgumentException(Localization.getEvaluatorUsesOtherParameters(), "evaluator");
                }
            }
        }
        return result;
    }

    private boolean dependsOnParameter(IEvaluator evaluator)
    {
        for (IEvaluator dependency : dependencyClosure(evaluator))
        {
            if (dependency instanceof ParameterEvaluator<?>)
            {
                return true;
            }
        }
        return false;
    }

    private Set<IEvaluator> dependencyClosure(IEvaluator evaluator)
    {
        Set<IEvaluator> result = Collections.newSetFromMap(new IdentityHashMap<IEvaluator, Boolean>());
        Deque<IEvaluator> pending = new ArrayDeque<IEvaluator>();
        pending.push(evaluator);
        while (!pending.isEmpty())
        {
            IEvaluator current = pending.pop();
            if (!result.add(current))
            {
                continue;
            }
            List<IEvaluator> children = m_children.get(current);
            if (children != null)
            {
                for (IEvaluator child : children)
                {
                    pending.push(child);
                }
            }
        }
        return result;
    }

    /**
     * A wrapper may replace an evaluator only if it is an instance of the most derived abstract
     * class of the evaluator (for example a point evaluator must stay a point evaluator), since
     * the references to the evaluator are typed by that class.
     */
    private static boolean canReplace(IEvaluator evaluator, IEvaluator wrapper)
    {
        Class<?> type = evaluator.getClass();
        while (type != null && !Modifier.isAbstract(type.getModifiers()))
        {
            type = type.getSuperclass();
        }
        return type != null && type != Object.class && type.isInstance(wrapper);
    }

    private interface Creator<T>
    {
        T create();
    }

    /**
     * The identity of a requested evaluator: the callback's target and method, and the arguments.
     * Targets and arguments are compared by definition.
     */
    private static final class Key
    {
        Key(Object target, String methodName, Class<?>[] parameterTypes, Object[] args)
        {
            m_target = target;
            m_methodName = methodName;
            m_parameterTypes = parameterTypes;
            m_args = args;
            int hash = HashCode.combine(DefinitionalObject.getDefinitionHashCode(target), methodName.hashCode(),
                                        Arrays.hashCode(parameterTypes));
            for (Object arg : args)
            {
                hash = HashCode.combine(hash, DefinitionalObject.getDefinitionHashCode(arg));
            }
            m_hashCode = hash;
        }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
            {
                return true;
            }
            if (!(obj instanceof Key))
            {
                return false;
            }
            Key other = (Key) obj;
            if (m_hashCode != other.m_hashCode || !m_methodName.equals(other.m_methodName)
                || !Arrays.equals(m_parameterTypes, other.m_parameterTypes) || m_args.length != other.m_args.length)
            {
                return false;
            }
            if (!sameTarget(m_target, other.m_target))
            {
                return false;
            }
            for (int i = 0; i < m_args.length; ++i)
            {
                if (!DefinitionalObject.areSameDefinition(m_args[i], other.m_args[i]))
                {
                    return false;
                }
            }
            return true;
        }

        @Override
        public int hashCode()
        {
            return m_hashCode;
        }

        private static boolean sameTarget(Object first, Object second)
        {
            // Targets of different classes run different code even if their definitions match.
            if (first == second)
            {
                return true;
            }
            if (first == null || second == null || first.getClass() != second.getClass())
            {
                return false;
            }
            return DefinitionalObject.areSameDefinition(first, second);
        }

        private final Object m_target;
        private final String m_methodName;
        private final Class<?>[] m_parameterTypes;
        private final Object[] m_args;
        private final int m_hashCode;
    }

    /**
     * Base class of the callbacks that create evaluators. A callback that names its target (the
     * object or class whose method it calls) and method lets the group share the evaluator it
     * creates; one created with the no-argument constructor creates a new evaluator each time.
     */
    public abstract static class Callback
    {
        /**
         * Initializes a callback that does not identify the method it calls.
         */
        protected Callback()
        {
            m_target = null;
            m_methodName = null;
            m_parameterTypes = new Class<?>[0];
        }

        /**
         * Initializes a callback that calls the given method of the given target.
         *
         * @param target The object whose method is called, or its class for a static method.
         * @param methodName The name of the method.
         * @param parameterTypes The parameter types of the method.
         */
        protected Callback(Object target, @Nonnull String methodName, Class<?>... parameterTypes)
        {
            if (methodName == null)
            {
                throw new ArgumentNullException("methodName");
            }
            m_target = target;
            m_methodName = methodName;
            m_parameterTypes = parameterTypes == null ? new Class<?>[0] : parameterTypes.clone();
        }

        private final Object m_target;
        private final String m_methodName;
        private final Class<?>[] m_parameterTypes;
    }

    /**
     * A callback that creates an object in a group.
     *
     * @param <TResult> The type of the object created.
     */
    public abstract static class Callback0<TResult> extends Callback
    {
        /**
         * Initializes a callback that does not identify the method it calls.
         */
        public Callback0()
        {
        }

        /**
         * Initializes a callback that calls the given method of the given target.
         *
         * @param target The object whose method is called, or its class for a static method.
         * @param methodName The name of the method.
         * @param parameterTypes The parameter types of the method.
         */
        public Callback0(Object target, @Nonnull String methodName, Class<?>... parameterTypes)
        {
            super(target, methodName, parameterTypes);
        }

        /**
         * Creates the object.
         *
         * @param group The group in which to create it.
         * @return The object.
         */
        public abstract TResult invoke(EvaluatorGroup group);
    }

    /**
     * A callback that creates an object in a group from one argument.
     *
     * @param <TResult> The type of the object created.
     * @param <TArg1> The type of the argument.
     */
    public abstract static class Callback1<TResult, TArg1> extends Callback
    {

        /**
         * Initializes a callback that calls the given method of the given target.
         *
         * @param target The object whose method is called, or its class for a static method.
         * @param methodName The name of the method.
         * @param parameterTypes The parameter types of the method.
         */
        public Callback1(Object target, @Nonnull String methodName, Class<?>... parameterTypes)
        {
            super(target, methodName, parameterTypes);
        }

        /**
         * Creates the object.
         *
         * @param group The group in which to create it.
         * @param arg1 The argument.
         * @return The object.
         */
        public abstract TResult invoke(EvaluatorGroup group, TArg1 arg1);
    }

    /**
     * A callback that creates an object in a group from two arguments.
     *
     * @param <TResult> The type of the object created.
     * @param <TArg1> The type of the first argument.
     * @param <TArg2> The type of the second argument.
     */
    public abstract static class Callback2<TResult, TArg1, TArg2> extends Callback
    {

        /**
         * Initializes a callback that calls the given method of the given target.
         *
         * @param target The object whose method is called, or its class for a static method.
         * @param methodName The name of the method.
         * @param parameterTypes The parameter types of the method.
         */
        public Callback2(Object target, @Nonnull String methodName, Class<?>... parameterTypes)
        {
            super(target, methodName, parameterTypes);
        }

        /**
         * Creates the object.
         *
         * @param group The group in which to create it.
         * @param arg1 The first argument.
         * @param arg2 The second argument.
         * @return The object.
         */
        public abstract TResult invoke(EvaluatorGroup group, TArg1 arg1, TArg2 arg2);
    }

    /**
     * A callback that creates an object in a group from three arguments.
     *
     * @param <TResult> The type of the object created.
     * @param <TArg1> The type of the first argument.
     * @param <TArg2> The type of the second argument.
     * @param <TArg3> The type of the third argument.
     */
    public abstract static class Callback3<TResult, TArg1, TArg2, TArg3> extends Callback
    {

        /**
         * Initializes a callback that calls the given method of the given target.
         *
         * @param target The object whose method is called, or its class for a static method.
         * @param methodName The name of the method.
         * @param parameterTypes The parameter types of the method.
         */
        public Callback3(Object target, @Nonnull String methodName, Class<?>... parameterTypes)
        {
            super(target, methodName, parameterTypes);
        }

        /**
         * Creates the object.
         *
         * @param group The group in which to create it.
         * @param arg1 The first argument.
         * @param arg2 The second argument.
         * @param arg3 The third argument.
         * @return The object.
         */
        public abstract TResult invoke(EvaluatorGroup group, TArg1 arg1, TArg2 arg2, TArg3 arg3);
    }

    private final Map<Key, IEvaluator> m_cache = new HashMap<Key, IEvaluator>();
    private final List<IEvaluator> m_evaluators = new ArrayList<IEvaluator>();
    private final Map<IEvaluator, List<IEvaluator>> m_children = new IdentityHashMap<IEvaluator, List<IEvaluator>>();
    private final Map<IEvaluator, Integer> m_useCounts = new IdentityHashMap<IEvaluator, Integer>();
    private final Map<IEvaluator, IEvaluator> m_replacements = new IdentityHashMap<IEvaluator, IEvaluator>();
    private final Map<IEvaluator, Boolean> m_wrappers = new IdentityHashMap<IEvaluator, Boolean>();
    private final Deque<List<IEvaluator>> m_creationStack = new ArrayDeque<List<IEvaluator>>();
}
