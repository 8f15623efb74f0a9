package agi.foundation.infrastructure;

import java.io.InputStream;

import javax.annotation.Nonnull;

/**
 * Opens a stream over some data each time one is needed, so that the data can be read again
 * (for example by several evaluators) without keeping a stream open.
 */
public abstract class StreamFactory
{
    /**
     * Initializes a new instance.
     */
    protected StreamFactory()
    {
    }

    /**
     * Opens a new stream positioned at the start of the data. The caller closes it.
     *
     * @return The stream.
     * @throws agi.foundation.compatibility.RuntimeIOException The stream cannot be opened.
     */
    @Nonnull
    public abstract InputStream openStream();
}
