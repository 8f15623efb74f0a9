package agi.foundation.stk;

import agi.foundation.ComponentLibrary;
import agi.foundation.Localization;
import agi.foundation.Trig;
import agi.foundation.UnsupportedCaseException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.CultureInfoHelper;
import agi.foundation.compatibility.DisposeHelper;
import agi.foundation.compatibility.DoubleHelper;
import agi.foundation.compatibility.Enumeration;
import agi.foundation.compatibility.FileHelper;
import agi.foundation.compatibility.InvalidDataException;
import agi.foundation.compatibility.NumberStyles;
import agi.foundation.compatibility.PathHelper;
import agi.foundation.compatibility.StringHelper;
import agi.foundation.compatibility.TextReaderHelper;
import agi.foundation.time.GregorianDate;

import java.io.BufferedReader;
import java.io.UncheckedIOException;
import java.util.ArrayList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Represents an STK facility database. An STK facility database consists of multiple files, including a generic
 * database file, a facility database file, and a facility network file. All files have the same base name, which is
 * specified when this object is created. For example, if the base file name is GrdSites, then the database files
 * are GrdSites.gd, GrdSites.fd, and GrdSites.fn. The facility database file is where the facility entries are located.
 * The facility database class provides methods to get and query for facility entries in this file.
 */
public class StkFacilityDatabase {
    /**
     * Chooses which section of the network file getNetworkFileSection collects; the other section
     * gets a handler that discards its keys.
     */
    private enum NetworkSection implements Enumeration {
        NETWORK(0),
        CENTRAL_BODY(1);

        private NetworkSection(int value) {
            this.value = value;
        }

        private final int value;

        public int getValue() {
            return this.value;
        }

        @Nonnull
        public static NetworkSection getFromValue(int value) {
            switch (value) {
            case 0:
                return NETWORK;
            case 1:
                return CENTRAL_BODY;
            default:
                throw new IllegalArgumentException("Undefined enum value.");
            }
        }

        @Nonnull
        public static NetworkSection getDefault() {
            return NETWORK;
        }
    }

    /**
     * Each member maps to one extension in getExtension, and all three files share the same base
     * path.
     */
    private enum DatabaseFile implements Enumeration {
        GENERIC_DATABASE(0),
        FACILITY_DATABASE(1),
        NETWORK(2);

        private DatabaseFile(int value) {
            this.value = value;
        }

        private final int value;

        public int getValue() {
            return this.value;
        }

        @Nonnull
        public static DatabaseFile getFromValue(int value) {
            switch (value) {
            case 0:
                return GENERIC_DATABASE;
            case 1:
                return FACILITY_DATABASE;
            case 2:
                return NETWORK;
            default:
                throw new IllegalArgumentException("Undefined enum value.");
            }
        }

        @Nonnull
        public static DatabaseFile getDefault() {
            return GENERIC_DATABASE;
        }
    }

    /**
     * Initializes a new instance.
     * @param directory The directory containing the database files.
     * @param baseFileName The base of the database file names.
     */

    public StkFacilityDatabase(@Nonnull String directory, @Nonnull String baseFileName) {
        if (directory == null) {
            throw new ArgumentNullException("directory");
        }

        if (baseFileName == null) {
            throw new ArgumentNullException("baseFileName");
        }

        // The license is validated before any database file is opened.
        ComponentLibrary.getModels().validateLicense();

        // Stored without an extension; getFilename later swaps in .gd, .fd or .fn.
        m_basePath = PathHelper.combine(directory, baseFileName);

        // Read the version and last update date from the generic database file.
        BufferedReader reader = this.openOptionalFile(DatabaseFile.GENERIC_DATABASE);

        try {
            // A generic database file that is absent or cannot be opened is not an error: the
            // version becomes Unknown and the date MinValue.
            if (reader == null) {
                m_version = "Unknown";
                m_lastUpdate = GregorianDate.MinValue;
            } else {
                StkFileReader fileReader = new StkFileReader(reader);
                fileReader.addHandler("DatabaseUpdate", new StkFileReader.Handler() {
                    @Override
                    public void invoke(String key, StkTagDataPair tagDataPair) {
                        String tag = tagDataPair.getTag();
                        // A pair without a tag cannot match either case, so it is skipped.
                        if (tag == null) {
                            return;
                        }
                        switch (tag) {
                        case "Version":
                            m_version = tagDataPair.getData();
                            break;

                        case "LastUpdate":
                            // Expects four year digits, two month digits and two day digits with
                            // no separators; invariant culture keeps the result independent of the
                            // machine locale.
                            m_lastUpdate = GregorianDate.parseExact(tagDataPair.getData(), "yyyyMMdd", CultureInfoHelper.getInvariantCulture());
                            break;

                        default:
                            break;
                        }
                    }
                });

                fileReader.readFile();
            }
        } finally {
            // Runs even when reading throws. The reader is null when the file was absent, so
            // dispose can receive null.
            DisposeHelper.dispose(reader);
        }
    }

    /**
     * Gets the version of the database as shown in the generic database file.
     * @return The version of the database as shown in the generic database file.
     */

    public final String getVersion() {
        return this.m_version;
    }

    /**
     * Null if the generic file exists but has no Version tag; Unknown only when the file was not
     * opened.
     */
    private String m_version;

    /**
     * Gets the last date the database was updated as shown in the generic database file.
     *
     * The default value is GregorianDate.MinValue if the generic database file is not present.
     * @return The last date the database was updated as shown in the generic database file.
     *
     * The default value is GregorianDate.MinValue if the generic database file is not present.
     */

    @Nonnull

    public final GregorianDate getLastUpdateDate() {
        return this.m_lastUpdate;
    }

    @Nonnull
    private GregorianDate m_lastUpdate = new GregorianDate();

    /**
     * Gets the list of network names in the network file.
     * @return The list of names if the network file exists; otherwise, an empty list.
     */

    @Nonnull

    public final ArrayList<String> getNetworks() {
        return this.getNetworkFileSection(NetworkSection.NETWORK);
    }

    /**
     * Gets the list of central body names in the network file.
     * @return The list of names if the network file exists; otherwise, an empty list.
     */

    @Nonnull

    public final ArrayList<String> getCentralBodies() {
        return this.getNetworkFileSection(NetworkSection.CENTRAL_BODY);
    }

    @Nonnull

    private ArrayList<String> getNetworkFileSection(@Nonnull NetworkSection section) {
        // The network file is opened and read again on every call; nothing is cached.
        BufferedReader reader = this.openOptionalFile(DatabaseFile.NETWORK);

        try {
            final ArrayList<String> result = new ArrayList<String>();

            if (reader != null) {
                StkFileReader fileReader = new StkFileReader(reader);

                StkFileReader.Handler collect = new StkFileReader.Handler() {
                    @Override
                    public void invoke(String key, StkTagDataPair tagDataPair) {
                        // Only the key is kept, and the list does not remove duplicates, so a
                        // repeated key appears again.
                        result.add(key);
                    }
                };

                // The section not requested still gets a handler, one that does nothing with its
                // keys.
                StkFileReader.Handler ignore = new StkFileReader.Handler() {
                    @Override
                    public void invoke(String key, StkTagDataPair tagDataPair) {
                    }
                };

                switch (section) {
                case NETWORK:
                    fileReader.addHandler("Network", collect);
                    fileReader.addHandler("Central_Body", ignore);
                    break;

                case CENTRAL_BODY:
                    fileReader.addHandler("Network", ignore);
                    fileReader.addHandler("Central_Body", collect);
                    break;

                default:
                    throw new UnsupportedCaseException();
                }

                fileReader.readFile();
            }

            // Empty, never null, when the network file is missing or cannot be opened.
            return result;
        } finally {
            DisposeHelper.dispose(reader);
        }
    }

    /**
     * Gets all the entries in the facility database.
     * @return The list of entries.
     */

    @Nonnull

    public final ArrayList<StkFacilityDatabaseEntry> getEntries() {
        return this.getEntries(null);
    }

    /**
     * Gets STK facility entries that match the criteria specified by a query.
     * @param query Specifies which entries to retrieve; null retrieves all entries.
     * @return The list of entries that match the criteria specified by the query.
     */

    @Nonnull

    public final ArrayList<StkFacilityDatabaseEntry> getEntries(@Nullable StkFacilityDatabaseQuery query) {
        // Unlike the other two files, the facility database must exist; a failure to open it
        // surfaces as InvalidDataException.
        BufferedReader reader = this.openRequiredFile(DatabaseFile.FACILITY_DATABASE);

        try {
            ArrayList<StkFacilityDatabaseEntry> retval = new ArrayList<StkFacilityDatabaseEntry>();

            // The file is read afresh on each call, so a changed file is reflected in the next
            // query.
            for (String line = TextReaderHelper.readLine(
                reader); line != null; line = TextReaderHelper.readLine(reader)) {
                // Skip lines shorter than 79 characters; every entry is at least that long.
                if (line.length() < 79) {
                    continue;
                }

                StkFacilityDatabaseEntry entry = new StkFacilityDatabaseEntry();

                // Fixed-width columns: name 0-36, network 37-48, latitude 49-58, longitude 59-69,
                // altitude 70-77, central body from 78 to the end of the line. The 79-character
                // minimum keeps every slice inside the line.
                entry.setFacilityName(StringHelper.substring(line, 0, 37).trim());

                entry.setNetworkName(StringHelper.substring(line, 37, 12).trim());

                // The file holds degrees and entries hold radians. A field that does not parse,
                // such as a blank one, becomes 0 before conversion.
                entry.setLatitude(Trig.degreesToRadians(getDouble(line, 49, 10, 0.0)));

                entry.setLongitude(Trig.degreesToRadians(getDouble(line, 59, 11, 0.0)));

                // Altitude is stored in the file's own unit with no conversion; a field that does
                // not parse gives 0.
                entry.setAltitude(getDouble(line, 70, 8, 0.0));

                entry.setCentralBodyName(StringHelper.substring(line, 78).trim());

                StkFacilityDatabaseEntry candidate = entry;

                // Determine if the candidate needs to be added to the retval.
                if (query == null || query.matches(candidate)) {
                    retval.add(candidate);
                }
            }

            return retval;
        } finally {
            DisposeHelper.dispose(reader);
        }
    }

    /**
     * Returns defaultValue when the slice does not parse. Invariant culture with thousands
     * separators allowed means the text "1,234.5" gives 1234.5.
     */
    private static double getDouble(@Nonnull String value, int startIndex, int count, double defaultValue) {
        double retval = 0;
        // One-element array serves as the output slot that tryParse fills.
        double[] retvalRef = new double[]{retval};
        boolean boolRetvalTmp = DoubleHelper.tryParse(
            StringHelper.substring(value, startIndex, count),
            NumberStyles.of(new NumberStyles[] { NumberStyles.ALLOW_THOUSANDS, NumberStyles.FLOAT }),
            CultureInfoHelper.getInvariantCulture(),
            retvalRef);
        retval = retvalRef[0];
        if (boolRetvalTmp) {
            return retval;
        } else {
            return defaultValue;
        }
    }

    @Nonnull
    private String m_basePath;

    @Nonnull
    private static String getExtension(@Nonnull DatabaseFile file) {
        switch (file) {
        case GENERIC_DATABASE:
            return ".gd";

        case FACILITY_DATABASE:
            return ".fd";

        case NETWORK:
            return ".fn";

        default:
            throw new UnsupportedCaseException();
        }
    }

    @Nonnull

    private String getFilename(@Nonnull DatabaseFile file) {
        // Replaces the extension of the base path; for example, GrdSites with FACILITY_DATABASE
        // gives GrdSites.fd.
        return PathHelper.changeExtension(m_basePath, getExtension(file));
    }

    @Nonnull

    private BufferedReader openRequiredFile(@Nonnull DatabaseFile file) {
        String fileName = getFilename(file);

        try {
            return FileHelper.openText(fileName);
        } catch (UncheckedIOException exception) {
            // The original I/O failure is kept as the cause.
            throw new InvalidDataException(Localization.unableToOpenRequiredDataFile(fileName), exception);
        }
    }

    @Nullable

    private BufferedReader openOptionalFile(@Nonnull DatabaseFile file) {
        String fileName = getFilename(file);

        // Returning early for a missing file avoids an exception in that case; the catch below
        // still covers a file that exists but cannot be opened.
        if (!FileHelper.exists(fileName)) {
            return null;
        }

        try {
            return FileHelper.openText(fileName);
        } catch (UncheckedIOException exception) {
            return null;
        }
    }
}
