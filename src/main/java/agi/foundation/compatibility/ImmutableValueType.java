package agi.foundation.compatibility;

/**
 Marks a type whose instances have value semantics and cannot change after construction, so they
 may be shared instead of copied.
 */
public interface ImmutableValueType
{
}
