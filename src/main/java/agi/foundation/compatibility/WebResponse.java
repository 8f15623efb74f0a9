package agi.foundation.compatibility;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.Socket;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 The response to a {@link WebRequest}. Disposing it closes its stream and its connection.
 */
public class WebResponse implements IDisposable
{
    /**
     Initializes a response.

     @param stream The stream of the body.
     @param connection The connection (a {@link java.net.URLConnection} or {@link Socket}) to
     release on dispose, or {@code null}.
     */
    WebResponse(@Nonnull InputStream stream, @Nullable Object connection)
    {
        m_stream = stream;
        m_connection = connection;
    }

    /**
     Gets the stream of the body of the response.

     @return The stream.
     */
    @Nonnull
    public InputStream getResponseStream()
    {
        return m_stream;
    }

    /**
     Closes the stream and the connection.
     */
    @Override
    public void dispose()
    {
        try
        {
            m_stream.close();
            if (m_connection instanceof Socket)
            {
                ((Socket) m_connection).close();
            }
            else if (m_connection instanceof HttpURLConnection)
            {
                ((HttpURLConnection) m_connection).disconnect();
            }
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    @Nonnull
    private final InputStream m_stream;
    @Nullable
    private final Object m_connection;
}
