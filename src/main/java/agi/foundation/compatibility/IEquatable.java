package agi.foundation.compatibility;

/**
 Implemented by types that define equality with other instances of a type.

 @param <T> The type of the objects to compare with.
 */
public interface IEquatable<T>
{
    /**
     Determines whether this object is equal to another of the same type.

     @param other The object to compare with.
     @return {@code true} if the objects are equal.
     */
    boolean equalsType(T other);
}
