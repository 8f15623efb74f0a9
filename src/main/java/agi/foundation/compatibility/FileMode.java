package agi.foundation.compatibility;

/**
 Specifies how a file is opened.
 */
public enum FileMode
{
    /**
     A new file is created; it is an error if the file exists.
     */
    CREATE_NEW,

    /**
     A new file is created, replacing any existing file.
     */
    CREATE,

    /**
     An existing file is opened; it is an error if the file does not exist.
     */
    OPEN,

    /**
     The file is opened if it exists and created otherwise.
     */
    OPEN_OR_CREATE,

    /**
     An existing file is opened and truncated to zero length.
     */
    TRUNCATE
}
