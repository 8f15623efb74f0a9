package agi.foundation.celestial;

import agi.foundation.DataUnavailableException;
import agi.foundation.Localization;
import agi.foundation.UnsupportedCaseException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.CultureInfoHelper;
import agi.foundation.compatibility.DisposeHelper;
import agi.foundation.compatibility.Enumeration;
import agi.foundation.compatibility.Func2;
import agi.foundation.compatibility.IntHelper;
import agi.foundation.compatibility.InvalidDataException;
import agi.foundation.compatibility.ObjectHelper;
import agi.foundation.compatibility.StreamReaderHelper;
import agi.foundation.compatibility.StringComparison;
import agi.foundation.compatibility.StringHelper;
import agi.foundation.compatibility.StringSplitOptions;
import agi.foundation.compatibility.TextReaderHelper;
import agi.foundation.compatibility.WebRequest;
import agi.foundation.compatibility.WebResponse;
import agi.foundation.time.Duration;
import agi.foundation.time.JulianDate;
import agi.foundation.time.LeapSecond;
import agi.foundation.time.TimeInterval;
import agi.foundation.time.TimeStandard;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.Proxy;
import java.util.ArrayList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Represents a local or remote Earth Orientation Parameters (EOP) file, and performs the ability to
 * read and download EOP files into a EarthOrientationParameters object.
 */
public final class EarthOrientationParametersFile
{
    private EarthOrientationParametersFile()
    {
    }

    /**
     * Reads the Earth Orientation Parameters data from a local or network file and returns
     * a EarthOrientationParameters object.
     * <p/>
     * Two types of files are supported: an older type whose first line holds the number of
     * data points, and a newer type whose first line starts with <c>VERSION</c>.
     *
     * @param fileName The local or network path and file name containing the EOP data
     */
    @Nonnull
    public static EarthOrientationParameters readData(@Nonnull final String fileName)
    {
        // The cast picks the options overload rather than the reader overload.
        return readData(fileName, (EarthOrientationParametersReadOptions)null);
    }

    /**
     * Reads the Earth Orientation Parameters data from a file and returns
     * a EarthOrientationParameters object.
     * <p/>
     * Two types of files are supported: an older type whose first line holds the number of
     * data points, and a newer type whose first line starts with <c>VERSION</c>.
     *
     * @param fileName The local or network path and file name containing the EOP data
     * @param options The options for reading the file
     */
    @Nonnull
    public static EarthOrientationParameters readData(@Nonnull final String fileName, @Nullable final EarthOrientationParametersReadOptions options)
    {
        if (fileName == null)
        {
            throw new ArgumentNullException("fileName");
        }

        // The reader is opened here, so it is disposed here even when parsing throws. The
        // overloads that take a reader leave closing it to the caller.
        java.io.BufferedReader reader = StreamReaderHelper.create(fileName);
        try
        {
            return readData(reader, options);
        }
        finally
        {
            DisposeHelper.dispose(reader);
        }
    }

    /**
     * Reads the Earth Orientation Parameters data from a text file reader and returns
     * a EarthOrientationParameters object.
     * <p/>
     * Two types of files are supported: an older type whose first line holds the number of
     * data points, and a newer type whose first line starts with <c>VERSION</c>.
     *
     * @param source The reader from which to read the file data
     */
    @Nonnull
    public static EarthOrientationParameters readData(@Nonnull final java.io.BufferedReader source)
    {
        return readData(source, null);
    }

    /**
     * Reads the Earth Orientation Parameters data from a text file reader and returns
     * a EarthOrientationParameters object.
     * <p/>
     * Two types of files are supported: an older type whose first line holds the number of
     * data points, and a newer type whose first line starts with <c>VERSION</c>.
     *
     * @param source The reader from which to read the file data
     * @param options The options for reading the file
     */
    @Nonnull
    public static EarthOrientationParameters readData(@Nonnull final java.io.BufferedReader source, @Nullable final EarthOrientationParametersReadOptions options)
    {
        if (source == null)
        {
            throw new ArgumentNullException("source");
        }

        // After the loop, line holds the first non-comment line, trimmed, or null at end of input.
        String line = "";

        boolean firstLineFound = false;
        // Leading comments and blank lines are skipped. The first remaining line decides the
        // format and is consumed, so neither parser sees it again.
        while (!firstLineFound && (line = TextReaderHelper.readLine(source)) != null)
        {
            line = line.trim();
            if (lineIsComment(line))
            {
                continue;
            }

            firstLineFound = true;
            break;
        }

        // Empty or comment-only input is rejected.
        if (!firstLineFound)
        {
            throw new InvalidDataException(Localization.getErrorParsingEopData());
        }

        // A case-sensitive prefix match: any first line starting with the exact text VERSION
        // selects the newer format.
        if (StringHelper.startsWith(line, Reader.VERSION, StringComparison.ORDINAL))
        {
            return new Reader(source, options).read();
        }
        else
        {
            // Otherwise the line must parse as an integer. If it does not, the parse error below
            // is thrown.
            int count = 0;
            final int[] tempOut_count = new int[1];
            final boolean tempReturnValue = IntHelper.tryParse(line, tempOut_count);
            count = tempOut_count[0];
            if (tempReturnValue)
            {
                return readOldFormat(source, count);
            }
        }
        throw new InvalidDataException(Localization.getErrorParsingEopData());
    }

    /**
     * Downloads the latest Earth Orientation Parameter file from the EOP data server and returns
     * the equivalent <seealso cref="EarthOrientationParameters"/> object.
     */
    @Nonnull
    public static EarthOrientationParameters downloadData()
    {
        return downloadData((Proxy)null);
    }

    /**
     * Downloads the latest Earth Orientation Parameter file from the EOP data server and returns
     * the equivalent <seealso cref="EarthOrientationParameters"/> object.
     *
     * @param proxy The web proxy to use when fetching the file, if desired, and
     * <c>null</c> if not
     */
    @Nonnull
    public static EarthOrientationParameters downloadData(@Nullable final Proxy proxy)
    {
        return downloadData(null, proxy);
    }

    /**
     * Downloads the latest Earth Orientation Parameter file from the EOP data server and returns
     * the equivalent <seealso cref="EarthOrientationParameters"/> object.
     *
     * @param readOptions The options for reading the file
     * @param proxy The web proxy to use when fetching the file, if desired, and
     * <c>null</c> if not
     */
    @Nonnull
    public static EarthOrientationParameters downloadData(final EarthOrientationParametersReadOptions readOptions, @Nullable final Proxy proxy)
    {
        // The read options pass through to readData, and only the newer format uses them.
        return download(proxy, new Func2<BufferedReader, EarthOrientationParameters>()
        {
            @Override
            public EarthOrientationParameters invoke(BufferedReader source)
            {
                return readData(source, readOptions);
            }
        });
    }

    /**
     * Downloads the latest Earth Orientation Parameter file from the EOP data server and returns
     * its contents as a string.
     * <p>
     * This string is not intended to be used for parsing the file data but only displaying it
     * as if viewing the file directly.
     * </p>
     */
    @Nonnull
    public static String downloadRawData()
    {
        return downloadRawData(null);
    }

    /**
     * Downloads the latest Earth Orientation Parameter file from the EOP data server and returns
     * its contents as a string.
     * <p>
     * This string is not intended to be used for parsing the file data but only displaying it
     * as if viewing the file directly.
     *
     * @param proxy The web proxy to use when fetching the file, if desired, and
     * <c>null</c> if not
     */
    @Nonnull
    public static String downloadRawData(@Nullable final Proxy proxy)
    {
        return download(proxy, new Func2<BufferedReader, String>()
        {
            @Override
            public String invoke(BufferedReader source)
            {
                return TextReaderHelper.readToEnd(source);
            }
        });
    }

    @Nonnull
    private static <T> T download(@Nullable final Proxy proxy, @Nonnull final Func2<BufferedReader, T> getValue)
    {
        // The source is fixed; callers can only change the proxy.
        String url = "ftp://eop-server.example/pub/DynamicEarthData/EOP-v1.1.txt";
        WebRequest request = WebRequest.create(url);
        if (proxy != null)
        {
            request.setProxy(proxy);
        }

        // Resources are released innermost first: reader, then stream, then response. Each has its
        // own finally, so a throw at one stage still releases the outer ones.
        try
        {
            WebResponse response = request.getResponse();
            try
            {
                InputStream stream = response.getResponseStream();
                try
                {
                    // A missing response stream is reported as the same download failure as an I/O
                    // error.
                    if (stream == null)
                    {
                        throw new DataUnavailableException(Localization.getEopDataDownloadFailed());
                    }

                    BufferedReader source = StreamReaderHelper.create(stream);
                    try
                    {
                        // The callback runs while the stream is open. Its result must not depend
                        // on the reader after it returns.
                        return getValue.invoke(source);
                    }
                    finally
                    {
                        DisposeHelper.dispose(source);
                    }
                }
                finally
                {
                    DisposeHelper.dispose(stream);
                }
            }
            finally
            {
                DisposeHelper.dispose(response);
            }
        }
        catch (UncheckedIOException e)
        {
            // Only I/O failures are wrapped as a download failure. Parse errors from the callback,
            // such as InvalidDataException, propagate unchanged.
            throw new DataUnavailableException(Localization.getEopDataDownloadFailed(), e);
        }
    }

    @Nonnull
    private static EarthOrientationParameters readOldFormat(@Nonnull final java.io.BufferedReader source, final int numDataPoints)
    {
        // The count from the first line only presizes the list. Lines are read to the end of input
        // whatever it says.
        ArrayList<EarthOrientationParametersData> doubleForm = new ArrayList<EarthOrientationParametersData>(numDataPoints);

        String line;
        while ((line = TextReaderHelper.readLine(source)) != null)
        {
            line = line.trim();
            if (lineIsComment(line))
            {
                continue;
            }

            String[] splits = StringHelper.split(line, new char[] { ' ' }, StringSplitOptions.REMOVE_EMPTY_ENTRIES);
            // Fields are split on runs of spaces. At least seven are required, although only
            // fields 0, 1, 3 and 5 are read.
            if (splits.length < 7)
            {
                throw new InvalidDataException(Localization.getErrorParsingEopData());
            }

            // Number parsing here is not wrapped, so a bad number surfaces as
            // NumberFormatException rather than InvalidDataException.
            double mjd = Double.parseDouble(splits[0]);
            // A line with this MJD is treated as a marker once at least two data points have been read.
            if (mjd == 75000.0 && doubleForm.size() >= 2)
            {
                // firstData is the most recently added point and previousData the one before it.
                // With fewer than two points read, a marker line falls through and is stored as an
                // ordinary point.
                EarthOrientationParametersData firstData = (EarthOrientationParametersData)doubleForm.get(doubleForm.size() - 1);
                EarthOrientationParametersData previousData = (EarthOrientationParametersData)doubleForm.get(doubleForm.size() - 2);
                // previousData counts as the preceding day if its date lies within the 1E-3
                // tolerance of this date.
                JulianDate previousSecondDate = JulianDate.subtract(firstData.getDate(), Duration.fromDays(1.0));

                // If the day before the last data point has data and the last data point does not,
                // the last data point is an empty day.
                if (previousData.getDate().equalsEpsilon(previousSecondDate, 1E-3) && (firstData.getUt1MinusUtc() == 0.0 && Math.abs(previousData.getUt1MinusUtc()) > 1E-3 || firstData.getPoleWanderX() == 0.0 && Math
                    .abs(previousData.getPoleWanderX()) > 1E-3 || firstData.getPoleWanderY() == 0.0 && Math.abs(previousData.getPoleWanderY()) > 1E-3))
                {
                    // The previous day has data and this last data point does not, so this day is empty.  Remove it.
                    doubleForm.remove(doubleForm.size() - 1);
                }

                // The marker line itself is never stored. At most one point is removed per marker.
                continue;
            }

            // MJD to JD adds 2400000.5, for example MJD 51544 gives JD 2451544.5. Old-format dates
            // are always UTC, whatever the read options say.
            JulianDate date = new JulianDate(mjd + 2400000.5, TimeStandard.getCoordinatedUniversalTime());
            double polarWanderX = Double.parseDouble(splits[1]);
            double polarWanderY = Double.parseDouble(splits[3]);
            double ut1MinusUtc = Double.parseDouble(splits[5]);

            // Old-format points always take TAI minus UTC from the facet and carry no other
            // corrections.
            doubleForm.add(new EarthOrientationParametersData(date, polarWanderX, polarWanderY, ut1MinusUtc));
        }

        // An empty list reaches the constructor as is; only the newer format rejects empty data
        // before this point.
        return new EarthOrientationParameters(doubleForm);
    }

    private static boolean lineIsComment(final String line)
    {
        // Blank lines count as comments. Callers trim first, so indentation does not hide a
        // comment character.
        if (line.length() == 0)
        {
            return true;
        }

        char first = line.charAt(0);
        return first == '\'' || first == '#' || first == '/';
    }

    private static final class Reader
    {
        public Reader(@Nonnull final java.io.BufferedReader source, @Nullable final EarthOrientationParametersReadOptions options)
        {
            m_source = source;
            // Null options mean defaults, under which dates are built from the file's TAI minus
            // UTC.
            m_readOptions = options != null ? options : new EarthOrientationParametersReadOptions();

            m_data = new ArrayList<EarthOrientationParametersData>();
            m_leapSeconds = new ArrayList<LeapSecond>();
        }

        public final EarthOrientationParameters read()
        {
            String line;
            while ((line = TextReaderHelper.readLine(m_source)) != null)
            {
                line = line.trim();
                if (lineIsComment(line))
                {
                    continue;
                }

                // Non-comment lines outside a section that are not BEGIN markers are ignored.
                if (StringHelper.startsWith(line, OBSERVED_BEGIN, StringComparison.ORDINAL))
                {
                    // readDataPoints consumes lines through the END line, so this loop resumes
                    // after the section.
                    readDataPoints(Section.OBSERVED);
                }
                else if (StringHelper.startsWith(line, PREDICTED_BEGIN, StringComparison.ORDINAL))
                {
                    readDataPoints(Section.PREDICTED);
                }
            }

            // A VERSION file with no data points in any section is rejected.
            if (m_data.size() <= 0)
            {
                throw new InvalidDataException(Localization.getErrorParsingEopData());
            }

            // A missing section yields an empty interval rather than null.
            TimeInterval observedInterval = TimeInterval.getEmpty();
            if (m_observedStart != null && m_observedStop != null)
            {
                observedInterval = new TimeInterval(m_observedStart, m_observedStop);
            }

            TimeInterval predictedInterval = TimeInterval.getEmpty();
            if (m_predictedStart != null && m_predictedStop != null)
            {
                predictedInterval = new TimeInterval(m_predictedStart, m_predictedStop);
            }

            return new EarthOrientationParameters(m_data, observedInterval, predictedInterval, m_leapSeconds);
        }

        private final void readDataPoints(@Nonnull final Section section)
        {
            String line;
            while ((line = TextReaderHelper.readLine(m_source)) != null)
            {
                line = line.trim();
                if (lineIsComment(line))
                {
                    continue;
                }

                // Either END marker closes the open section, whichever kind it is. End of input
                // also closes it without an error.
                if (StringHelper.startsWith(line, OBSERVED_END, StringComparison.ORDINAL) || StringHelper.startsWith(line, PREDICTED_END, StringComparison.ORDINAL))
                {
                    break;
                }

                String[] splits = StringHelper.split(line, new char[] { ' ' }, StringSplitOptions.REMOVE_EMPTY_ENTRIES);
                // At least 13 fields are required. Field 3 is the MJD, and fields 4 to 12 are the
                // values in the order the data constructor takes them.
                if (splits.length < 13)
                {
                    throw new InvalidDataException(Localization.getErrorParsingEopData());
                }

                try
                {
                    // The MJD must be a whole day number.
                    int mjd = IntHelper.parse(splits[3], CultureInfoHelper.getInvariantCulture());
                    double polarWanderX = Double.parseDouble(splits[4]);
                    double polarWanderY = Double.parseDouble(splits[5]);
                    double ut1MinusUtc = Double.parseDouble(splits[6]);
                    double lengthOfDay = Double.parseDouble(splits[7]);
                    double deltaPsi = Double.parseDouble(splits[8]);
                    double deltaEpsilon = Double.parseDouble(splits[9]);
                    double celestialPoleOffsetX = Double.parseDouble(splits[10]);
                    double celestialPoleOffsetY = Double.parseDouble(splits[11]);
                    double secondsDifference = Double.parseDouble(splits[12]);

                    JulianDate date = new JulianDate();
                    // With the option off, for example, MJD 58849 with TAI minus UTC 37 gives day
                    // 2458849 plus 43237 seconds TAI. The Julian day begins at noon, so 43200 s
                    // reaches midnight and the 37 s shift UTC midnight to TAI. The data
                    // constructor still queries the facet before the file value replaces it.
                    if (m_readOptions.getInterpretTimesUsingLeapSecondsFacet())
                    {
                        // For example, MJD 58849 gives JD 2458849.5 UTC; the data constructor then
                        // converts it to TAI.
                        date = new JulianDate(mjd + 2400000.5, TimeStandard.getCoordinatedUniversalTime());
                    }
                    else
                    {
                        // Midnight UTC of the given day, shifted to TAI by the file's TAI minus UTC.
                        date = new JulianDate(mjd + 2400000, 43200.0 + secondsDifference, TimeStandard.getInternationalAtomicTime());
                    }

                    switch (section)
                    {
                        case OBSERVED:
                            // Start keeps the first date read in a section of this kind and stop
                            // the latest, even across repeated sections, so the interval follows
                            // file order.
                            if (m_observedStart == null)
                            {
                                m_observedStart = date;
                            }
                            m_observedStop = date;
                            break;
                        case PREDICTED:
                            if (m_predictedStart == null)
                            {
                                m_predictedStart = date;
                            }
                            m_predictedStop = date;
                            break;
                        default:
                            // Unreachable with the two current constants; it guards any added
                            // later.
                            throw new UnsupportedCaseException();
                    }

                    m_data.add(new EarthOrientationParametersData(date, polarWanderX, polarWanderY, ut1MinusUtc, lengthOfDay, deltaPsi, deltaEpsilon, celestialPoleOffsetX, celestialPoleOffsetY, secondsDifference));

                    // A leap second is recorded whenever TAI minus UTC differs from the previous
                    // point's value, even across the observed and predicted boundary. Its epoch is
                    // this point's date in UTC, and its offset is the new value.
                    if (m_previousTaiMinusUtc != null && ObjectHelper.notEquals(secondsDifference, m_previousTaiMinusUtc))
                    {
                        m_leapSeconds.add(new LeapSecond(date.toTimeStandard(TimeStandard.getCoordinatedUniversalTime()), secondsDifference));
                    }
                    m_previousTaiMinusUtc = secondsDifference;
                }
                catch (NumberFormatException e)
                {
                    // A malformed number aborts the whole read, and no partial data is returned.
                    throw new InvalidDataException(Localization.getErrorParsingEopData(), e);
                }
            }
        }

        /**
         * The values given to the constants must agree with getFromValue.
         */
        private static enum Section implements Enumeration
        {
            OBSERVED(0),
            PREDICTED(1);

            private final int value;

            Section(int value)
            {
                this.value = value;
            }

            public int getValue()
            {
                return value;
            }

            @Nonnull
            public static Section getFromValue(int value)
            {
                switch (value)
                {
                    case 0:
                        return OBSERVED;
                    case 1:
                        return PREDICTED;
                    default:
                        throw new IllegalArgumentException("Undefined enum value.");
                }
            }

            @Nonnull
            public static Section getDefault()
            {
                return OBSERVED;
            }
        }

        /**
         * These are matched as case-sensitive prefixes of trimmed lines. VERSION is also used by
         * readData outside this class.
         */
        private static final String VERSION = "VERSION";
        private static final String OBSERVED_BEGIN = "BEGIN OBSERVED";
        private static final String OBSERVED_END = "END OBSERVED";
        private static final String PREDICTED_BEGIN = "BEGIN PREDICTED";
        private static final String PREDICTED_END = "END PREDICTED";

        @Nonnull
        private java.io.BufferedReader m_source;
        @Nonnull
        private EarthOrientationParametersReadOptions m_readOptions;

        /**
         * Each stays null until the first point of its section kind is read.
         */
        @Nullable
        private JulianDate m_observedStart = null, m_observedStop = null, m_predictedStart = null, m_predictedStop = null;
        /**
         * Null before the first point is read, so the first point never records a leap second.
         */
        @Nullable
        private Double m_previousTaiMinusUtc = null;
        @Nonnull
        private ArrayList<EarthOrientationParametersData> m_data;
        @Nonnull
        private ArrayList<LeapSecond> m_leapSeconds;
    }
}
