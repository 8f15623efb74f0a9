package agi.foundation.compatibility;

/**
 Implemented by enumerations that carry an integer value, as returned by {@code getValue()} and
 mapped back by each enumeration's {@code getFromValue(int)}.
 */
public interface Enumeration
{
    /**
     Gets the integer value of this enumeration constant.

     @return The value.
     */
    int getValue();
}
