package agi.foundation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

/**
 * Test-only helper: runs stubs/DownloadStandIn.java (from the project root) on a data folder and
 * gives the HTTP proxy that reaches it.
 */
public final class DownloadStandInServer
{
    private final Process m_process;
    private final Proxy m_proxy;

    private DownloadStandInServer(Process process, Proxy proxy)
    {
        m_process = process;
        m_proxy = proxy;
    }

    /**
     * Starts the stand-in on a free port, serving the given data folder.
     */
    public static DownloadStandInServer start(Path dataFolder) throws IOException
    {
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        ProcessBuilder builder = new ProcessBuilder(java, "stubs/DownloadStandIn.java", dataFolder.toString(), "0");
        builder.redirectError(ProcessBuilder.Redirect.DISCARD);
        Process process = builder.start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.US_ASCII));
        String first = out.readLine();
        if (first == null || !first.startsWith("listening on 127.0.0.1:"))
        {
            process.destroyForcibly();
            throw new IllegalStateException("stand-in server did not start: " + first);
        }
        int port = Integer.parseInt(first.substring(first.lastIndexOf(':') + 1).trim());
        return new DownloadStandInServer(process, new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port)));
    }

    /**
     * Writes a text file below the data folder, creating its directories.
     */
    public static void write(Path dataFolder, String relativePath, String... lines) throws IOException
    {
        Path file = dataFolder.resolve(relativePath);
        Files.createDirectories(file.getParent());
        Files.write(file, String.join("\n", lines).concat("\n").getBytes(StandardCharsets.US_ASCII));
    }

    /**
     * Gets the proxy that sends requests to the stand-in.
     */
    public Proxy getProxy()
    {
        return m_proxy;
    }

    /**
     * Stops the stand-in.
     */
    public void stop() throws InterruptedException
    {
        m_process.destroy();
        m_process.waitFor(10, TimeUnit.SECONDS);
    }
}
