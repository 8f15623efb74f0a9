package agi.foundation.compatibility;

/**
 Specifies how a {@link ZipArchive} is used.
 */
public enum ZipArchiveMode
{
    /**
     The entries of the archive are only read.
     */
    READ
}
