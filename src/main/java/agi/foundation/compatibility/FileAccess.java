package agi.foundation.compatibility;

/**
 Specifies the access a file is opened for.
 */
public enum FileAccess
{
    /**
     Read access.
     */
    READ,

    /**
     Write access.
     */
    WRITE
}
