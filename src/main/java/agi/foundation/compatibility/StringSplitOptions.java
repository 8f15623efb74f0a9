package agi.foundation.compatibility;

/**
 Specifies whether splitting a string keeps empty substrings.
 */
public enum StringSplitOptions
{
    /**
     Empty substrings are included in the result.
     */
    NONE,

    /**
     Empty substrings are omitted from the result.
     */
    REMOVE_EMPTY_ENTRIES
}
