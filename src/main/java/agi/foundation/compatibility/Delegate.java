package agi.foundation.compatibility;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 Base class of the callback types. A delegate may describe the method it stands for (a target
 object or type, a method name and parameter types); two delegates describing the same method on
 the same target are equal. A delegate that describes no method is equal only to itself.
 */
public abstract class Delegate
{
    /**
     Initializes a delegate that describes no method.
     */
    protected Delegate()
    {
        m_target = null;
        m_targetType = null;
        m_methodName = null;
        m_parameterTypes = null;
    }

    /**
     Initializes a delegate that stands for an instance method of a target object.

     @param target The object implementing the method.
     @param methodName The name of the method.
     @param parameterTypes The parameter types of the method.
     */
    protected Delegate(@Nonnull Object target, @Nonnull String methodName, @Nonnull Class<?>... parameterTypes)
    {
        if (target == null)
        {
            throw new ArgumentNullException("target");
        }
        if (methodName == null)
        {
            throw new ArgumentNullException("methodName");
        }
        m_target = target;
        m_targetType = target.getClass();
        m_methodName = methodName;
        m_parameterTypes = parameterTypes == null ? new Class<?>[0] : parameterTypes.clone();
    }

    /**
     Initializes a delegate that stands for a static method of a type.

     @param targetType The type implementing the method.
     @param methodName The name of the method.
     @param parameterTypes The parameter types of the method.
     */
    protected Delegate(@Nonnull Class<?> targetType, @Nonnull String methodName, @Nonnull Class<?>... parameterTypes)
    {
        if (targetType == null)
        {
            throw new ArgumentNullException("targetType");
        }
        if (methodName == null)
        {
            throw new ArgumentNullException("methodName");
        }
        m_target = null;
        m_targetType = targetType;
        m_methodName = methodName;
        m_parameterTypes = parameterTypes == null ? new Class<?>[0] : parameterTypes.clone();
    }

    /**
     Gets the object whose method this delegate stands for.

     @return The target, or {@code null} for a static method or a delegate that describes no method.
     */
    @Nullable
    public Object getTarget()
    {
        return m_target;
    }

    /**
     Gets the method this delegate stands for, searching the target type and its base types,
     including non-public methods.

     @return The method, or {@code null} if this delegate describes no method or the type has no
     such method.
     */
    @Nullable
    public Method getMethod()
    {
        if (m_methodName == null)
        {
            return null;
        }
        for (Class<?> type = m_targetType; type != null; type = type.getSuperclass())
        {
            try
            {
                return type.getDeclaredMethod(m_methodName, m_parameterTypes);
            }
            catch (NoSuchMethodException e)
            {
                // Try the base type.
            }
        }
        try
        {
            return m_targetType.getMethod(m_methodName, m_parameterTypes);
        }
        catch (NoSuchMethodException e)
        {
            return null;
        }
    }

    /**
     Determines whether another delegate stands for the same method of the same target.

     @param obj The object to compare with.
     @return {@code true} if equal.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }
        if (!(obj instanceof Delegate))
        {
            return false;
        }
        Delegate other = (Delegate) obj;
        if (m_methodName == null || other.m_methodName == null)
        {
            return false;
        }
        return m_target == other.m_target
               && m_targetType == other.m_targetType
               && m_methodName.equals(other.m_methodName)
               && Arrays.equals(m_parameterTypes, other.m_parameterTypes);
    }

    /**
     Gets a hash code consistent with {@link #equals(Object)}.

     @return The hash code.
     */
    @Override
    public int hashCode()
    {
        if (m_methodName == null)
        {
            return System.identityHashCode(this);
        }
        return Objects.hash(System.identityHashCode(m_target), m_targetType, m_methodName, Arrays.hashCode(m_parameterTypes));
    }

    /**
     Implemented by delegates that combine several delegates and invoke them in order.

     @param <T> The delegate type.
     */
    public interface MulticastDelegate<T extends Delegate>
    {
        /**
         Gets the combined delegates.

         @return The list, in invocation order.
         */
        @Nonnull
        MulticastList<T> list();
    }

    /**
     An immutable list of delegates combined into a multicast delegate. Combined multicast
     delegates are flattened into their members.

     @param <T> The delegate type.
     */
    public static final class MulticastList<T extends Delegate>
    {
        /**
         Initializes a list holding the delegates of {@code d1} followed by those of {@code d2}.

         @param d1 The first delegate.
         @param d2 The second delegate.
         */
        public MulticastList(@Nonnull T d1, @Nonnull T d2)
        {
            List<T> list = new ArrayList<>();
            addFlattened(list, d1);
            addFlattened(list, d2);
            m_list = Collections.unmodifiableList(list);
        }

        private MulticastList(@Nonnull List<T> list)
        {
            m_list = Collections.unmodifiableList(list);
        }

        @SuppressWarnings("unchecked")
        private static <T extends Delegate> void addFlattened(@Nonnull List<T> list, @Nonnull T d)
        {
            if (d instanceof MulticastDelegate)
            {
                list.addAll(((MulticastDelegate<T>) d).list().list());
            }
            else
            {
                list.add(d);
            }
        }

        /**
         Gets the delegates in invocation order.

         @return The read-only list.
         */
        @Nonnull
        public List<T> list()
        {
            return m_list;
        }

        /**
         Gets the last delegate, which supplies the target and method of the combination.

         @return The last delegate.
         */
        @Nonnull
        public T last()
        {
            return m_list.get(m_list.size() - 1);
        }

        /**
         Creates a list without the last occurrence of a delegate (or of the sequence of delegates
         of a multicast delegate). If there is no occurrence, the result holds the same delegates.

         @param value The delegate to remove.
         @return The new list.
         */
        @Nonnull
        public MulticastList<T> removeLast(@Nonnull T value)
        {
            List<T> toRemove = new ArrayList<>();
            addFlattened(toRemove, value);
            int n = toRemove.size();
            for (int start = m_list.size() - n; start >= 0; --start)
            {
                if (m_list.subList(start, start + n).equals(toRemove))
                {
                    List<T> result = new ArrayList<>(m_list.subList(0, start));
                    result.addAll(m_list.subList(start + n, m_list.size()));
                    return new MulticastList<>(result);
                }
            }
            return this;
        }

        /**
         Gets the number of delegates.

         @return The count.
         */
        public int size()
        {
            return m_list.size();
        }

        @Override
        public boolean equals(Object obj)
        {
            if (obj == this)
            {
                return true;
            }
            return obj instanceof MulticastList && m_list.equals(((MulticastList<?>) obj).m_list);
        }

        @Override
        public int hashCode()
        {
            return m_list.hashCode();
        }

        @Nonnull
        private final List<T> m_list;
    }

    @Nullable
    private final Object m_target;
    @Nullable
    private final Class<?> m_targetType;
    @Nullable
    private final String m_methodName;
    @Nullable
    private final Class<?>[] m_parameterTypes;
}
