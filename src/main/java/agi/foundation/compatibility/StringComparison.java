package agi.foundation.compatibility;

/**
 Specifies the rules that string comparison methods use.
 */
public enum StringComparison
{
    /**
     Compares strings by the numeric values of their UTF-16 characters.
     */
    ORDINAL,

    /**
     Compares strings by the numeric values of their characters after converting them to upper case
     with invariant rules.
     */
    ORDINAL_IGNORE_CASE
}
