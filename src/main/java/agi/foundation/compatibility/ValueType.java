package agi.foundation.compatibility;

/**
 Marks a type whose instances have value semantics: they are compared by value and copied rather
 than shared.
 */
public interface ValueType
{
}
