/*
 * Sends a request for a URL and wraps the result in a WebResponse whose stream holds the body. The
 * URL, proxy and headers are stored on the request and only read when getResponse runs, so
 * setProxy and setHeader must come before it. Most requests go through URLConnection, with non-2xx
 * HTTP statuses turned into errors. An ftp URL with an HTTP proxy takes a hand-written path
 * instead: a GET is written to a raw socket, the status line and headers are parsed, and the body
 * is wrapped in a chunk decoder, a length limit or left to run to end of stream.
 */
package agi.foundation.compatibility;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 A request for the resource at a URL (http, https, ftp or file). I/O failures, including HTTP
 error statuses, are thrown as {@link UncheckedIOException}.
 <p>
 When an HTTP proxy is set with {@link #setProxy(Proxy)}, http and https requests go through it,
 and so do ftp requests: they are sent to the proxy as "GET ftp://host/path HTTP/1.1" requests and
 the proxy fetches the file.
 */
public class WebRequest
{
    /**
     Initializes a request.

     @param url The URL.
     */
    protected WebRequest(@Nonnull URL url)
    {
        m_url = url;
    }

    /**
     Creates a request for a URL: an {@link HttpWebRequest} for http and https URLs, and a
     {@code WebRequest} otherwise.

     @param requestUriString The URL.
     @return The request.
     @throws ArgumentException if the URL is not valid.
     */
    @Nonnull
    public static WebRequest create(@Nonnull String requestUriString)
    {
        if (requestUriString == null)
        {
            throw new ArgumentNullException("requestUriString");
        }
        URL url;
        try
        {
            url = new URL(requestUriString);
        }
        catch (MalformedURLException e)
        {
            // A malformed string surfaces as ArgumentException carrying the bad text, not as the
            // checked MalformedURLException.
            throw new ArgumentException("Invalid URI: " + requestUriString, "requestUriString", e);
        }
        // Lowercasing with Locale.ROOT lets "HTTP" or "Https" match, and keeps the result
        // independent of the default locale.
        String protocol = url.getProtocol().toLowerCase(Locale.ROOT);
        if (protocol.equals("http") || protocol.equals("https"))
        {
            return new HttpWebRequest(url);
        }
        return new WebRequest(url);
    }

    /**
     Sets the proxy to send the request through.

     @param value The proxy, or {@code null} for the default proxy selection.
     */
    public void setProxy(@Nullable Proxy value)
    {
        m_proxy = value;
    }

    /**
     Sets a header sent with HTTP requests (including ftp requests sent through an HTTP proxy).

     @param name The header name.
     @param value The value.
     */
    protected final void setHeader(@Nonnull String name, @Nonnull String value)
    {
        m_headers.put(name, value);
    }

    /**
     Sends the request and gets the response.

     @return The response, whose stream holds the resource.
     */
    @Nonnull
    public WebResponse getResponse()
    {
        String protocol = m_url.getProtocol().toLowerCase(Locale.ROOT);
        try
        {
            // Only the pairing of an HTTP-type proxy with an ftp URL takes the socket path; every
            // other case, including ftp with no proxy or a SOCKS proxy, uses URLConnection.
            if (m_proxy != null && m_proxy.type() == Proxy.Type.HTTP && protocol.equals("ftp"))
            {
                return getResponseThroughHttpProxy();
            }
            // With no proxy set, openConnection() applies the default proxy selection.
            URLConnection connection = m_proxy == null ? m_url.openConnection() : m_url.openConnection(m_proxy);
            connection.setConnectTimeout(TIMEOUT_MILLISECONDS);
            connection.setReadTimeout(TIMEOUT_MILLISECONDS);
            // Headers are applied in the order first set, since m_headers is a LinkedHashMap.
            for (Map.Entry<String, String> header : m_headers.entrySet())
            {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (connection instanceof HttpURLConnection)
            {
                HttpURLConnection http = (HttpURLConnection) connection;
                // getResponseCode sends the request; a status outside 200–299, e.g. 404,
                // disconnects and becomes an IOException, which the catch below rethrows
                // unchecked.
                int status = http.getResponseCode();
                if (status < 200 || status >= 300)
                {
                    http.disconnect();
                    throw new IOException("The remote server returned an error: (" + status + ") " + http.getResponseMessage() + ".");
                }
            }
            InputStream stream = connection.getInputStream();
            // The response takes ownership of the connection and disconnects it when disposed.
            return new WebResponse(stream, connection);
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    /**
     Sends an ftp request to an HTTP proxy as an HTTP GET of the absolute ftp URL.
     */
    @Nonnull
    private WebResponse getResponseThroughHttpProxy() throws IOException
    {
        SocketAddress address = m_proxy.address();
        // An unresolved address is rebuilt from its host and port, which makes the
        // InetSocketAddress constructor try to resolve the name; Socket.connect throws on an
        // unresolved address.
        if (address instanceof InetSocketAddress && ((InetSocketAddress) address).isUnresolved())
        {
            InetSocketAddress unresolved = (InetSocketAddress) address;
            address = new InetSocketAddress(unresolved.getHostString(), unresolved.getPort());
        }
        Socket socket = new Socket();
        // The finally block closes the socket on every failure; only a successfully built response
        // keeps it open, and that response then owns it.
        boolean success = false;
        try
        {
            socket.connect(address, TIMEOUT_MILLISECONDS);
            socket.setSoTimeout(TIMEOUT_MILLISECONDS);
            StringBuilder request = new StringBuilder();
            request.append("GET ").append(m_url.toExternalForm()).append(" HTTP/1.1\r\n");
            String host = m_url.getHost();
            // getPort is -1 when the URL names no port, so ":port" is added only when one was
            // given, e.g. "host:2121".
            if (m_url.getPort() >= 0)
            {
                host += ":" + m_url.getPort();
            }
            request.append("Host: ").append(host).append("\r\n");
            for (Map.Entry<String, String> header : m_headers.entrySet())
            {
                request.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
            }
            // Asking the proxy to close the connection lets a body with neither length nor
            // chunking end at end of stream.
            request.append("Connection: close\r\n\r\n");
            OutputStream output = socket.getOutputStream();
            output.write(request.toString().getBytes(StandardCharsets.ISO_8859_1));
            output.flush();

            // The buffered stream is kept for the body as well, because header reading may already
            // have buffered the first body bytes.
            InputStream input = new BufferedInputStream(socket.getInputStream());
            String statusLine = readHeaderLine(input);
            if (statusLine == null || !statusLine.startsWith("HTTP/"))
            {
                throw new IOException("The proxy returned an invalid response.");
            }
            // A limit of 3 keeps a reason phrase with spaces whole: "HTTP/1.1 404 Not Found" gives
            // "HTTP/1.1", "404", "Not Found"; a line with no code gives status 0, treated as an
            // error below.
            String[] statusParts = statusLine.split(" ", 3);
            int status = statusParts.length > 1 ? Integer.parseInt(statusParts[1].trim()) : 0;
            long contentLength = -1;
            boolean chunked = false;
            String line;
            // Headers end at the first empty line or at end of stream; names are lowercased so
            // matching ignores case, and lines with no colon or a leading colon are skipped.
            while ((line = readHeaderLine(input)) != null && !line.isEmpty())
            {
                int colon = line.indexOf(':');
                if (colon <= 0)
                {
                    continue;
                }
                String name = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
                String value = line.substring(colon + 1).trim();
                if (name.equals("content-length"))
                {
                    // A non-numeric length, like a non-numeric status code, throws
                    // NumberFormatException, which the catch below reports as an invalid proxy
                    // response.
                    contentLength = Long.parseLong(value);
                }
                else if (name.equals("transfer-encoding") && value.toLowerCase(Locale.ROOT).contains("chunked"))
                {
                    chunked = true;
                }
            }
            // The status is checked only after the headers are consumed, so the reason phrase is
            // available for the message.
            if (status < 200 || status >= 300)
            {
                throw new IOException("The remote server returned an error: (" + status + ") "
                                      + (statusParts.length > 2 ? statusParts[2] : "") + ".");
            }
            // Chunked encoding wins over Content-Length when both appear; with neither, the body
            // runs until the proxy closes the socket.
            InputStream body = chunked ? new ChunkedInputStream(input)
                                       : contentLength >= 0 ? new LengthLimitedInputStream(input, contentLength) : input;
            WebResponse response = new WebResponse(body, socket);
            success = true;
            return response;
        }
        catch (NumberFormatException e)
        {
            throw new IOException("The proxy returned an invalid response.", e);
        }
        finally
        {
            if (!success)
            {
                socket.close();
            }
        }
    }

    /**
     * Reads bytes up to LF and drops every CR, returning null only when the stream ends before any
     * byte; a final line without LF is still returned, decoded one byte per char.
     */
    @Nullable
    private static String readHeaderLine(@Nonnull InputStream input) throws IOException
    {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = input.read()) >= 0)
        {
            if (c == '\n')
            {
                break;
            }
            if (c != '\r')
            {
                line.write(c);
            }
        }
        if (c < 0 && line.size() == 0)
        {
            return null;
        }
        return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    /**
     Reads at most a given number of bytes of a stream.
     */
    private static final class LengthLimitedInputStream extends FilterInputStream
    {
        /**
         * m_remaining counts down with each byte read; once it reaches 0, reads return -1 without
         * touching the underlying stream.
         */
        LengthLimitedInputStream(@Nonnull InputStream input, long length)
        {
            super(input);
            m_remaining = length;
        }

        @Override
        public int read() throws IOException
        {
            if (m_remaining <= 0)
            {
                return -1;
            }
            int c = super.read();
            if (c >= 0)
            {
                --m_remaining;
            }
            return c;
        }

        @Override
        public int read(@Nonnull byte[] b, int off, int len) throws IOException
        {
            if (m_remaining <= 0)
            {
                return -1;
            }
            // The request is capped at the bytes left, e.g. 10 remaining and len 4096 asks for 10;
            // the cast is exact because the minimum never exceeds len.
            int count = super.read(b, off, (int) Math.min(len, m_remaining));
            // A -1 at end of stream leaves m_remaining unchanged.
            if (count > 0)
            {
                m_remaining -= count;
            }
            return count;
        }

        @Override
        public long skip(long n) throws IOException
        {
            long count = super.skip(Math.min(n, m_remaining));
            m_remaining -= count;
            return count;
        }

        @Override
        public int available() throws IOException
        {
            return (int) Math.min(super.available(), m_remaining);
        }

        @Override
        public boolean markSupported()
        {
            // Mark and reset are refused because m_remaining would not be restored by a reset.
            return false;
        }

        private long m_remaining;
    }

    /**
     Decodes an HTTP/1.1 chunked body.
     */
    private static final class ChunkedInputStream extends FilterInputStream
    {
        ChunkedInputStream(@Nonnull InputStream input)
        {
            super(input);
        }

        /**
         * Reads the next chunk header, "hex-size[;extensions]", into m_remaining; e.g. "1a;name=x"
         * gives 26. Before every chunk but the first, it discards the CRLF that ends the previous
         * chunk's data. A size of 0 ends the body: trailer lines are skipped up to the blank line
         * and m_finished makes later calls return false.
         */
        private boolean nextChunk() throws IOException
        {
            if (m_finished)
            {
                return false;
            }
            if (m_started)
            {
                // The CRLF that ends the previous chunk's data.
                readHeaderLine(in);
            }
            m_started = true;
            String sizeLine = readHeaderLine(in);
            if (sizeLine == null)
            {
                throw new IOException("Unexpected end of chunked response.");
            }
            int semicolon = sizeLine.indexOf(';');
            String sizeText = (semicolon >= 0 ? sizeLine.substring(0, semicolon) : sizeLine).trim();
            try
            {
                m_remaining = Long.parseLong(sizeText, 16);
            }
            catch (NumberFormatException e)
            {
                throw new IOException("Invalid chunk size: " + sizeLine, e);
            }
            if (m_remaining == 0)
            {
                // Skip the trailer.
                String trailer;
                while ((trailer = readHeaderLine(in)) != null && !trailer.isEmpty())
                {
                    // Trailer headers are ignored.
                }
                m_finished = true;
                return false;
            }
            return true;
        }

        @Override
        public int read() throws IOException
        {
            byte[] one = new byte[1];
            int count = read(one, 0, 1);
            // Masking with 0xFF returns 0–255, so a data byte of 0xFF is not mistaken for end of
            // stream.
            return count <= 0 ? -1 : one[0] & 0xFF;
        }

        @Override
        public int read(@Nonnull byte[] b, int off, int len) throws IOException
        {
            // A zero-length read returns 0 without reading ahead into the next chunk header.
            if (len == 0)
            {
                return 0;
            }
            // A new chunk header is read only once the current chunk's data is used up.
            if (m_remaining <= 0 && !nextChunk())
            {
                return -1;
            }
            // Reads stop at the chunk's end so the CRLF and the next size line are never returned
            // as data.
            int count = in.read(b, off, (int) Math.min(len, m_remaining));
            // End of stream in the middle of chunk data is an error rather than a normal end.
            if (count < 0)
            {
                throw new IOException("Unexpected end of chunked response.");
            }
            m_remaining -= count;
            return count;
        }

        @Override
        public long skip(long n) throws IOException
        {
            // Skipping reads and discards through read so chunk boundaries are still decoded; the
            // buffer holds 1 to 8192 bytes, and n of 0 or less skips nothing.
            byte[] buffer = new byte[(int) Math.min(8192, Math.max(n, 1))];
            long skipped = 0;
            while (skipped < n)
            {
                int count = read(buffer, 0, (int) Math.min(buffer.length, n - skipped));
                if (count < 0)
                {
                    break;
                }
                skipped += count;
            }
            return skipped;
        }

        @Override
        public int available() throws IOException
        {
            // Only bytes of the current chunk are reported; between chunks this is 0 because the
            // next size line has not been parsed yet.
            return m_remaining > 0 ? (int) Math.min(in.available(), m_remaining) : 0;
        }

        @Override
        public boolean markSupported()
        {
            return false;
        }

        private long m_remaining;
        private boolean m_started;
        private boolean m_finished;
    }

    /**
     * Used for connecting and reading on both paths: 100000 ms, i.e. 100 seconds.
     */
    private static final int TIMEOUT_MILLISECONDS = 100000;

    @Nonnull
    private final URL m_url;
    @Nullable
    private Proxy m_proxy;
    /**
     * Insertion order is kept so headers are sent in the order they were first set; setting a name
     * again replaces its value in place.
     */
    private final Map<String, String> m_headers = new LinkedHashMap<>();
}
