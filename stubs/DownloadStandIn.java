/*
 * A stand-in for three download sites that the library's download jobs reach but that cannot be
 * had here: the Earth Orientation Parameters (EOP) download server
 * (ftp://eop-server.example/pub/DynamicEarthData/EOP-v1.1.txt, used by
 * EarthOrientationParametersFile.downloadData/downloadRawData), the TLE query service
 * (http://tle-service.example/cgi-bin/TleRequest.pl?...SSC=...&StartYYDDD=...&StopYYDDD=..., used by
 * TwoLineElementSet.downloadTles) and the satellite database download site
 * (ftp://downloads.example/dist/satdb/<name>40.ZIP, used by StkSatelliteDatabase.download).
 *
 * It is a stand-in, not those servers: it is reached as an HTTP proxy (the java.net.Proxy the
 * download calls take), answers from a local data folder, and ignores the host named in the URL.
 * JDK only; run it with the single-file source launcher:
 *
 *     java stubs/DownloadStandIn.java <dataFolder> [port]
 *
 * It binds to 127.0.0.1 on the port (0, the default, picks any free port) and prints
 * "listening on 127.0.0.1:PORT" as the first line of its standard output. Requests are logged on
 * standard error. It runs until it is killed.
 *
 * What it answers (requests arrive as "GET ftp://host/path HTTP/1.1", "GET http://host/path?query
 * HTTP/1.1" or plain "GET /path HTTP/1.1"; only the path and query are used):
 *   - /cgi-bin/TleRequest.pl?SSC=n&StartYYDDD=a&StopYYDDD=b: the two-line element sets of satellite n
 *     in <dataFolder>/tles.txt whose epochs lie in [a, b], ordered by epoch, as bare line 1 / line 2
 *     pairs (no name lines). Nothing found gives an empty 200 answer.
 *   - any other path: the file <dataFolder>/<path> if it exists; otherwise, for
 *     dist/satdb/<name>40.ZIP, a zip built on the fly from the satellite database files
 *     (<name>.gd, .sd, .tce, .wr, .fr, .om) found in <dataFolder>/dist/satdb or <dataFolder>
 *     (if there are no <name>.* files, those of one other base name); otherwise 404.
 */

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A stand-in HTTP proxy for the EOP, TLE and satellite database download sites (see the comment at
 * the top of this file).
 */
public final class DownloadStandIn
{
    private static final String TLE_QUERY_PATH = "/cgi-bin/TleRequest.pl";
    private static final String TLE_FILE_NAME = "tles.txt";
    private static final Pattern SATELLITE_DATABASE_ARCHIVE = Pattern.compile("^/?dist/satdb/([^/]+)40\\.zip$",
                                                                              Pattern.CASE_INSENSITIVE);
    /**
     * The extensions of the satellite database files, in the order they go into the archive.
     */
    private static final String[] SATELLITE_DATABASE_EXTENSIONS = { ".gd", ".sd", ".tce", ".wr", ".fr", ".om" };

    private final Path m_dataFolder;

    private DownloadStandIn(Path dataFolder)
    {
        m_dataFolder = dataFolder;
    }

    /**
     * Starts the server: args are the data folder and, optionally, the port (0 for any free port).
     */
    public static void main(String[] args) throws IOException
    {
        if (args.length < 1 || args.length > 2)
        {
            System.err.println("usage: java stubs/DownloadStandIn.java <dataFolder> [port]");
            System.exit(2);
        }
        Path dataFolder = Paths.get(args[0]).toAbsolutePath().normalize();
        if (!Files.isDirectory(dataFolder))
        {
            System.err.println("not a directory: " + dataFolder);
            System.exit(2);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;

        DownloadStandIn standIn = new DownloadStandIn(dataFolder);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", standIn::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();

        System.out.println("listening on 127.0.0.1:" + server.getAddress().getPort());
        System.out.flush();
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        try
        {
            String method = exchange.getRequestMethod();
            URI uri = exchange.getRequestURI();
            if (!method.equals("GET") && !method.equals("HEAD"))
            {
                send(exchange, 405, "text/plain", ("method not allowed: " + method + "\n").getBytes(StandardCharsets.US_ASCII));
                return;
            }

            String path = uri.getPath() == null ? "/" : uri.getPath();
            if (path.equals(TLE_QUERY_PATH))
            {
                answerTleQuery(exchange, uri.getRawQuery());
                return;
            }

            Path file = resolveInDataFolder(path);
            if (file != null && Files.isRegularFile(file))
            {
                send(exchange, 200, contentType(file), Files.readAllBytes(file));
                return;
            }

            Matcher archive = SATELLITE_DATABASE_ARCHIVE.matcher(path);
            if (archive.matches())
            {
                byte[] zip = buildSatelliteDatabaseArchive(archive.group(1));
                if (zip != null)
                {
                    send(exchange, 200, "application/zip", zip);
                    return;
                }
            }

            send(exchange, 404, "text/plain", ("not found: " + path + "\n").getBytes(StandardCharsets.US_ASCII));
        }
        catch (RuntimeException | IOException e)
        {
            e.printStackTrace();
            send(exchange, 500, "text/plain", ("error: " + e + "\n").getBytes(StandardCharsets.UTF_8));
        }
        finally
        {
            exchange.close();
        }
    }

    /**
     * Maps a URL path to a file below the data folder, or null if it would leave the folder.
     */
    private Path resolveInDataFolder(String path)
    {
        String relative = path;
        while (relative.startsWith("/"))
        {
            relative = relative.substring(1);
        }
        if (relative.isEmpty())
        {
            return null;
        }
        Path file = m_dataFolder.resolve(relative).normalize();
        return file.startsWith(m_dataFolder) ? file : null;
    }

    private static String contentType(Path file)
    {
        String name = file.getFileName().toString().toLowerCase(Locale.ROOT);
        if (name.endsWith(".zip"))
        {
            return "application/zip";
        }
        if (name.endsWith(".txt"))
        {
            return "text/plain";
        }
        return "application/octet-stream";
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException
    {
        Headers headers = exchange.getResponseHeaders();
        headers.set("Content-Type", contentType);
        boolean head = exchange.getRequestMethod().equals("HEAD");
        // A length of -1 means "no body" (Content-length: 0); 0 would mean a chunked body.
        exchange.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0)
        {
            try (OutputStream output = exchange.getResponseBody())
            {
                output.write(body);
            }
        }
        System.err.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status + " ("
                           + body.length + " bytes)");
    }

    // ---------------------------------------------------------------------------------------------
    // TLE query service

    private void answerTleQuery(HttpExchange exchange, String rawQuery) throws IOException
    {
        Map<String, String> parameters = parseQuery(rawQuery);
        String ssc = parameters.get("ssc");
        Double start = parseYyddd(parameters.get("startyyddd"));
        Double stop = parseYyddd(parameters.get("stopyyddd"));
        if (ssc == null || ssc.trim().isEmpty() || start == null || stop == null)
        {
            send(exchange, 400, "text/plain",
                 "SSC, StartYYDDD and StopYYDDD are required\n".getBytes(StandardCharsets.US_ASCII));
            return;
        }
        double startKey = epochKey(start);
        double stopKey = epochKey(stop);

        List<String[]> found = new ArrayList<>();
        Path tleFile = m_dataFolder.resolve(TLE_FILE_NAME);
        if (Files.isRegularFile(tleFile))
        {
            for (String[] set : readElementSets(Files.readAllLines(tleFile, StandardCharsets.ISO_8859_1)))
            {
                if (!sameSatellite(set[0].substring(2, 7), ssc))
                {
                    continue;
                }
                Double epoch = parseEpoch(set[0]);
                if (epoch == null)
                {
                    continue;
                }
                double key = epochKey(epoch);
                if (key >= startKey && key <= stopKey)
                {
                    found.add(set);
                }
            }
        }
        else
        {
            System.err.println("no " + tleFile + "; answering with no element sets");
        }

        // The service answers in epoch order; the sort is stable for equal epochs.
        found.sort(Comparator.comparingDouble(set -> epochKey(parseEpoch(set[0]))));

        StringBuilder answer = new StringBuilder();
        for (String[] set : found)
        {
            answer.append(set[0]).append("\r\n").append(set[1]).append("\r\n");
        }
        send(exchange, 200, "text/plain; charset=US-ASCII", answer.toString().getBytes(StandardCharsets.US_ASCII));
    }

    /**
     * Finds the element sets in a TLE file: a line 1 (starting "1 ") directly followed by a line 2
     * (starting "2 ") of the same satellite. Name lines and anything else are skipped. Trailing
     * blanks are removed, so each line is returned as its 68 or 69 characters.
     */
    private static List<String[]> readElementSets(List<String> lines)
    {
        List<String[]> sets = new ArrayList<>();
        for (int i = 0; i + 1 < lines.size(); ++i)
        {
            String line1 = stripTrailing(lines.get(i));
            String line2 = stripTrailing(lines.get(i + 1));
            if (line1.length() >= 68 && line2.length() >= 68 && line1.startsWith("1 ") && line2.startsWith("2 ")
                && line1.substring(2, 7).equals(line2.substring(2, 7)))
            {
                sets.add(new String[] { line1, line2 });
                ++i;
            }
        }
        return sets;
    }

    private static String stripTrailing(String line)
    {
        int end = line.length();
        while (end > 0 && (line.charAt(end - 1) <= ' '))
        {
            --end;
        }
        return line.substring(0, end);
    }

    /**
     * Compares a catalogue number field with the requested SSC: as numbers when both are numeric
     * ("00005" matches "5"), as trimmed text otherwise.
     */
    private static boolean sameSatellite(String field, String ssc)
    {
        String a = field.trim();
        String b = ssc.trim();
        if (a.matches("\\d+") && b.matches("\\d+"))
        {
            return Long.parseLong(a) == Long.parseLong(b);
        }
        return a.equalsIgnoreCase(b);
    }

    /**
     * The epoch of line 1, columns 19-32 (YYDDD.DDDDDDDD); blanks in the field count as zeros.
     */
    private static Double parseEpoch(String line1)
    {
        if (line1.length() < 32)
        {
            return null;
        }
        String field = line1.substring(18, 32).trim().replace(' ', '0');
        try
        {
            return Double.parseDouble(field);
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }

    /**
     * Parses a YYDDD query value. Values formatted in a culture with a decimal comma are accepted.
     */
    private static Double parseYyddd(String value)
    {
        if (value == null)
        {
            return null;
        }
        String text = value.trim();
        if (text.indexOf('.') < 0)
        {
            text = text.replace(',', '.');
        }
        try
        {
            return Double.parseDouble(text);
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }

    /**
     * Turns YYDDD.DDD (two-digit years below 57 are 20YY, others 19YY) into a value that orders
     * epochs across the century: year * 1000 + day of year.
     */
    private static double epochKey(double yyddd)
    {
        int yy = (int) Math.floor(yyddd / 1000.0);
        double day = yyddd - yy * 1000.0;
        int year = yy < 57 ? 2000 + yy : 1900 + yy;
        return year * 1000.0 + day;
    }

    private static Map<String, String> parseQuery(String rawQuery)
    {
        Map<String, String> parameters = new LinkedHashMap<>();
        if (rawQuery == null)
        {
            return parameters;
        }
        for (String pair : rawQuery.split("&"))
        {
            if (pair.isEmpty())
            {
                continue;
            }
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            parameters.put(URLDecoder.decode(name, StandardCharsets.UTF_8).toLowerCase(Locale.ROOT),
                           URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return parameters;
    }

    // ---------------------------------------------------------------------------------------------
    // Satellite database archive

    /**
     * Zips the satellite database files for an archive name, or returns null if there are none.
     * The files named <name>.<extension> are taken; if there are none, the files of one other
     * base name are (the first, in name order, that has a .sd file, else the first): the library
     * picks zip entries by extension alone, so one database goes in. Entries keep their file names.
     */
    private byte[] buildSatelliteDatabaseArchive(String name) throws IOException
    {
        List<Path> folders = new ArrayList<>();
        folders.add(m_dataFolder.resolve("dist").resolve("satdb"));
        folders.add(m_dataFolder);

        // Database files by base name, then by extension; the first folder wins for a duplicate.
        Map<String, Map<String, Path>> byBaseName = new TreeMap<>();
        for (Path folder : folders)
        {
            if (!Files.isDirectory(folder))
            {
                continue;
            }
            try (Stream<Path> files = Files.list(folder))
            {
                files.filter(Files::isRegularFile).sorted().forEach(file ->
                {
                    String extension = extensionOf(file);
                    if (Arrays.asList(SATELLITE_DATABASE_EXTENSIONS).contains(extension))
                    {
                        byBaseName.computeIfAbsent(baseNameOf(file), k -> new TreeMap<>())
                                  .putIfAbsent(extension, file);
                    }
                });
            }
        }

        Map<String, Path> database = null;
        for (Map.Entry<String, Map<String, Path>> group : byBaseName.entrySet())
        {
            if (group.getKey().equalsIgnoreCase(name))
            {
                database = group.getValue();
                break;
            }
        }
        if (database == null)
        {
            for (Map<String, Path> group : byBaseName.values())
            {
                if (group.containsKey(".sd"))
                {
                    database = group;
                    break;
                }
            }
        }
        if (database == null && !byBaseName.isEmpty())
        {
            database = byBaseName.values().iterator().next();
        }
        if (database == null)
        {
            return null;
        }

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes))
        {
            for (String extension : SATELLITE_DATABASE_EXTENSIONS)
            {
                Path file = database.get(extension);
                if (file == null)
                {
                    continue;
                }
                ZipEntry entry = new ZipEntry(file.getFileName().toString());
                entry.setTime(Files.getLastModifiedTime(file).toMillis());
                zip.putNextEntry(entry);
                zip.write(Files.readAllBytes(file));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static String extensionOf(Path file)
    {
        String name = file.getFileName().toString();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot).toLowerCase(Locale.ROOT);
    }

    private static String baseNameOf(Path file)
    {
        String name = file.getFileName().toString();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }
}
