package agi.foundation.compatibility;

/**
 Specifies the reference position of a seek offset.
 */
public enum SeekOrigin
{
    /**
     The offset is from the start of the stream.
     */
    BEGIN,

    /**
     The offset is from the current position.
     */
    CURRENT,

    /**
     The offset is from the end of the stream.
     */
    END
}
