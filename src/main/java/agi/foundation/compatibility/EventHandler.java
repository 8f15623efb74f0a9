package agi.foundation.compatibility;

import java.lang.reflect.Method;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 A handler of an event. Handlers are combined with {@link #combine(EventHandler, EventHandler)}
 into one handler that invokes them in order, and taken out again with
 {@link #remove(EventHandler, EventHandler)}; an event with no handlers is {@code null}.

 @param <T> The type of the event data.
 */
public abstract class EventHandler<T> extends Delegate
{
    /**
     Initializes a handler that describes no target method.
     */
    protected EventHandler()
    {
    }

    /**
     Handles the event.

     @param sender The object raising the event.
     @param e The event data.
     */
    public abstract void invoke(Object sender, T e);

    /**
     Combines two handlers into one that invokes the first and then the second.

     @param <T> The type of the event data.
     @param a The first handler, or {@code null}.
     @param b The second handler, or {@code null}.
     @return The combined handler; the other handler if one of them is {@code null}.
     */
    @Nullable
    public static <T> EventHandler<T> combine(@Nullable EventHandler<T> a, @Nullable EventHandler<T> b)
    {
        if (a == null)
        {
            return b;
        }
        if (b == null)
        {
            return a;
        }
        return new Multicast<T>(new MulticastList<EventHandler<T>>(a, b));
    }

    /**
     Removes the last occurrence of a handler (or of the handlers of a combined handler) from a
     handler.

     @param <T> The type of the event data.
     @param source The handler to remove from, or {@code null}.
     @param value The handler to remove, or {@code null}.
     @return The remaining handler, or {@code null} if none remains.
     */
    @Nullable
    public static <T> EventHandler<T> remove(@Nullable EventHandler<T> source, @Nullable EventHandler<T> value)
    {
        if (source == null)
        {
            return null;
        }
        if (value == null)
        {
            return source;
        }
        if (source.equals(value))
        {
            return null;
        }
        if (source instanceof Multicast)
        {
            MulticastList<EventHandler<T>> remaining = ((Multicast<T>) source).list().removeLast(value);
            if (remaining.size() == 0)
            {
                return null;
            }
            if (remaining.size() == 1)
            {
                return remaining.last();
            }
            return new Multicast<T>(remaining);
        }
        return source;
    }

    private static final class Multicast<T> extends EventHandler<T> implements MulticastDelegate<EventHandler<T>>
    {
        Multicast(@Nonnull MulticastList<EventHandler<T>> handlers)
        {
            m_handlers = handlers;
        }

        @Override
        public void invoke(Object sender, T e)
        {
            for (EventHandler<T> handler : m_handlers.list())
            {
                handler.invoke(sender, e);
            }
        }

        @Nonnull
        @Override
        public MulticastList<EventHandler<T>> list()
        {
            return m_handlers;
        }

        @Override
        public Object getTarget()
        {
            return m_handlers.last().getTarget();
        }

        @Override
        public Method getMethod()
        {
            return m_handlers.last().getMethod();
        }

        @Override
        public boolean equals(Object obj)
        {
            return obj == this || obj instanceof Multicast && m_handlers.equals(((Multicast<?>) obj).m_handlers);
        }

        @Override
        public int hashCode()
        {
            return m_handlers.hashCode();
        }

        @Nonnull
        private final MulticastList<EventHandler<T>> m_handlers;
    }
}
