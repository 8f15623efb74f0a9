package agi.foundation;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;

/**
 * Captures a type at run time, including its generic arguments. Create it as an anonymous
 * subclass, for example {@code new TypeLiteral<ILocationPointService>() {}}.
 *
 * @param <T> The type captured.
 */
public abstract class TypeLiteral<T>
{
    /**
     * Initializes a new instance, reading the type argument of the anonymous subclass.
     *
     * @throws IllegalStateException The subclass does not give a type argument.
     */
    protected TypeLiteral()
    {
        Type superclass = getClass().getGenericSuperclass();
        if (!(superclass instanceof ParameterizedType))
        {
            throw new IllegalStateException("A TypeLiteral must be created with a type argument.");
        }
        m_type = ((ParameterizedType) superclass).getActualTypeArguments()[0];
    }

    /**
     * Gets the class of the captured type, without its generic arguments.
     *
     * @return The class.
     */
    public final Class<?> asClass()
    {
        return rawClass(m_type);
    }

    private static Class<?> rawClass(Type type)
    {
        if (type instanceof Class<?>)
        {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType)
        {
            return rawClass(((ParameterizedType) type).getRawType());
        }
        if (type instanceof GenericArrayType)
        {
            return java.lang.reflect.Array.newInstance(rawClass(((GenericArrayType) type).getGenericComponentType()), 0).getClass();
        }
        if (type instanceof WildcardType)
        {
            return rawClass(((WildcardType) type).getUpperBounds()[0]);
        }
        if (type instanceof TypeVariable<?>)
        {
            Type[] bounds = ((TypeVariable<?>) type).getBounds();
            return bounds.length == 0 ? Object.class : rawClass(bounds[0]);
        }
        return Object.class;
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof TypeLiteral<?> && m_type.equals(((TypeLiteral<?>) obj).m_type);
    }

    @Override
    public int hashCode()
    {
        return m_type.hashCode();
    }

    @Override
    public String toString()
    {
        return m_type.getTypeName();
    }

    private final Type m_type;
}
