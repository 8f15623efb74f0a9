/*
 * Reads a city database made of three sibling files that share one base path and differ only by
 * extension: a header file holding version and update date, a fixed-width city file, and a listing
 * file of countries, city types and central bodies. The constructor joins directory and base name
 * into m_basePath and reads the header once. Every other query reopens and rereads its file on
 * each call, so results reflect the files at that moment. The header and listing files are
 * optional and yield defaults or empty lists when absent, while the city file must open or an
 * InvalidDataException is thrown.
 */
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
import agi.foundation.compatibility.IntHelper;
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
 Represents an STK City Database to read City data from.
 */
public class StkCityDatabase {
    /**
     Constructs a new instance of the StkCityDatabase class using the specified directory and base file name.
     */
    public StkCityDatabase(@Nonnull String directory, @Nonnull String baseFileName) {
        if (directory == null) {
            throw new ArgumentNullException("directory");
        }
        if (baseFileName == null) {
            throw new ArgumentNullException("baseFileName");
        }

        // The license check runs after the null checks but before the path is built or any file is
        // opened.
        ComponentLibrary.getModels().validateLicense();

        // getFilename later swaps the extension on this combined path for each file type, so the
        // base name's own extension never reaches the opened files.
        m_basePath = PathHelper.combine(directory, baseFileName);

        // The header file is optional: if it is missing or fails to open, the version becomes
        // "Unknown" and the date the minimum value, and construction still succeeds.
        BufferedReader reader = openOptionalFile(DatabaseFile.GENERIC_DATABASE);
        try {
            if (reader == null) {
                m_version = "Unknown";
                m_lastUpdate = GregorianDate.MinValue;
            } else {
                StkFileReader parser = new StkFileReader(reader);
                // Only tags under DatabaseUpdate are acted on; pairs with a null tag or an
                // unlisted tag are skipped, and each later matching pair overwrites the field set
                // by an earlier one.
                parser.addHandler("DatabaseUpdate", new StkFileReader.Handler() {
                    @Override
                    public void invoke(String name, StkTagDataPair data)
                    {
                        String tag = data.getTag();
                        if (tag != null)
                        {
                            switch (tag)
                            {
                                case "Version":
                                    m_version = data.getData();
                                    break;
                                // "LasstUpdate" is also accepted as a spelling of "LastUpdate".
                                case "LastUpdate":
                                case "LasstUpdate":
                                    // The value is parsed with an exact eight-digit year, month,
                                    // day pattern in the invariant culture, so the date must be
                                    // stored in exactly that digit form.
                                    m_lastUpdate = GregorianDate.parseExact(data.getData(), "yyyyMMdd", CultureInfoHelper.getInvariantCulture());
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

                });

                // readFile invokes the handler above, so the fields are set during this call; if
                // the file exists but has no Version tag, m_version stays null, and a missing date
                // leaves the default-constructed GregorianDate rather than MinValue.
                parser.readFile();
            }
        } finally {
            // Runs even when parsing throws, and is also reached with a null reader when the
            // header file was absent.
            DisposeHelper.dispose(reader);
        }
    }

    /**
     Version identifier assigned by the team that maintains the database.
     */
    public final String getVersion() {
        return m_version;
    }
    private String m_version;

    /**
     Date that the database was last updated.
     */
    @Nonnull
    public final GregorianDate getLastUpdateDate() {
        return m_lastUpdate;
    }
    @Nonnull
    private GregorianDate m_lastUpdate = new GregorianDate();

    /**
     Gets list of unique country names included in the CountryCityType file.
     */
    @Nonnull
    public final ArrayList<String> getCountries() {
        // Each call reopens and rereads the listing file, returning names in the order the parser
        // reports them.
        return getCountryFileSection(CountryCityTypeSection.COUNTRY);
    }

    /**
     Gets a list of the unique celestial bodies that city exist around.
     */
    @Nonnull
    public final ArrayList<String> getCentralBodies() {
        return getCountryFileSection(CountryCityTypeSection.CENTRAL_BODY);
    }

    /**
     Gets a list of the city types found in the database.
     */
    @Nonnull
    public final ArrayList<String> getCityTypes() {
        return getCountryFileSection(CountryCityTypeSection.TYPE);
    }

    @Nonnull
    private ArrayList<String> getCountryFileSection(@Nonnull CountryCityTypeSection section) {
        BufferedReader reader = openOptionalFile(DatabaseFile.COUNTRY_CITY_TYPE);
        try {
            ArrayList<String> result = new ArrayList<String>();
            if (reader != null) {
                StkFileReader parser = new StkFileReader(reader);
                StkFileReader.Handler collector = new StkFileReader.Handler() {
                    @Override
                    public void invoke(String name, StkTagDataPair pair) {
                        // The anonymous handler captures result, so readFile fills the list in
                        // place before it is returned.
                        result.add(name);
                    }
                };
                StkFileReader.Handler ignorer = new StkFileReader.Handler() {
                    @Override
                    public void invoke(String name, StkTagDataPair pair) {
                    }
                };

                switch (section) {
                    case COUNTRY:
                        parser.addHandler("Country", collector);
                        parser.addHandler("Type", ignorer);
                        parser.addHandler("Central_Body", ignorer);
                        break;

                    case TYPE:
                        parser.addHandler("Country", ignorer);
                        parser.addHandler("Type", collector);
                        parser.addHandler("Central_Body", ignorer);
                        break;

                    case CENTRAL_BODY:
                        parser.addHandler("Country", ignorer);
                        parser.addHandler("Type", ignorer);
                        parser.addHandler("Central_Body", collector);
                        break;

                    // Not reached by the three current constants; a new section constant needs its
                    // own case here, or this throws UnsupportedCaseException.
                    default:
                        throw new UnsupportedCaseException();
                }

                parser.readFile();
            }

            return result;
        } finally {
            DisposeHelper.dispose(reader);
        }
    }

    /**
     Gets a list of {@link StkCityDatabaseEntry} objects from the underlying City database.
     */
    @Nonnull
    public final ArrayList<StkCityDatabaseEntry> getEntries() {
        // A null query keeps every parsed entry.
        return getEntries(null);
    }

    /**
     Gets a list of {@link StkCityDatabaseEntry} objects from the underlying City database.
     */
    @Nonnull
    public final ArrayList<StkCityDatabaseEntry> getEntries(@Nullable StkCityDatabaseQuery query) {
        // Unlike the other two files, the city file is required: failing to open it throws
        // InvalidDataException naming the file.
        BufferedReader reader = openRequiredFile(DatabaseFile.CITY_DATABASE);
        try {
            ArrayList<StkCityDatabaseEntry> entries = new ArrayList<StkCityDatabaseEntry>();

            String line;
            while ((line = TextReaderHelper.readLine(reader)) != null) {
                // Lines under 90 characters are skipped. Longer ones are padded to 151 so every
                // slice stays in range: a line of exactly 90 characters ends inside the province
                // column, so province is partly blank, rank, population, latitude and longitude
                // fall back to 0, and the central body is empty.
                if (line.length() >= 90) {
                    // Columns past the end of a shorter line read as blank.
                    line = String.format("%-151s", line);
                    // Layout by zero-based index: name 7 to 36, type 37 to 38, country 39 to 58,
                    // province 59 to 98, rank 99 to 101, population 102 to 112, latitude 116 to
                    // 132, longitude 133 to 149, and the central body from 151 onward.
                    StkCityDatabaseEntry candidate = new StkCityDatabaseEntry();

                    // Fixed-width columns.
                    candidate.setCityName(StringHelper.substring(line, 7, 30).trim());
                    // A blank or unparsable type field becomes 0, which is UNSPECIFIED, but a
                    // number outside 0 to 4 makes getFromValue throw and ends the whole read.
                    candidate.setTypeOfCity(CityType.getFromValue(getInt(line, 37, 2, 0)));
                    candidate.setProvinceName(StringHelper.substring(line, 59, 40).trim());
                    candidate.setCountryName(StringHelper.substring(line, 39, 20).trim());
                    candidate.setProvinceRank(getInt(line, 99, 3, 0));
                    // Thousands separators are allowed in the invariant culture, so a field
                    // reading "1,234,567" gives 1234567.
                    candidate.setPopulation(getInt(line, 102, 11, 0));
                    // Coordinates are stored in degrees and converted to radians here, so 45.0
                    // becomes about 0.7854; query latitude and longitude bounds are compared
                    // against these radian values.
                    candidate.setLatitude(Trig.degreesToRadians(getDouble(line, 116, 17, 0.0)));
                    candidate.setLongitude(Trig.degreesToRadians(getDouble(line, 133, 17, 0.0)));
                    // Everything from index 151 to the end of the line, trimmed; it is empty for
                    // lines of 151 characters or fewer.
                    candidate.setCentralBodyName(StringHelper.substring(line, 151).trim());

                    // The query sees each candidate only after all its fields are set, so it may
                    // filter on any of them.
                    if (query == null || query.matches(candidate)) {
                        entries.add(candidate);
                    }
                }
            }

            return entries;
        } finally {
            DisposeHelper.dispose(reader);
        }
    }

    /**
     * Returns defaultValue when the slice does not parse, as with an all-blank padded column;
     * thousands separators, a sign, a decimal point and an exponent are allowed in the invariant
     * culture.
     */
    private static double getDouble(@Nonnull String text, int startIndex, int length, double defaultValue) {
        double[] value = {0.0};
        return DoubleHelper.tryParse(StringHelper.substring(text, startIndex, length), NumberStyles.of(new NumberStyles[]{NumberStyles.ALLOW_THOUSANDS, NumberStyles.FLOAT}), CultureInfoHelper.getInvariantCulture(), value) ? value[0] : defaultValue;
    }

    /**
     * Uses the same parse styles as getDouble and falls back to defaultValue, which every caller
     * here passes as 0.
     */
    private static int getInt(@Nonnull String text, int startIndex, int length, int defaultValue) {
        int[] value = {0};
        return IntHelper.tryParse(StringHelper.substring(text, startIndex, length), NumberStyles.of(new NumberStyles[]{NumberStyles.ALLOW_THOUSANDS, NumberStyles.FLOAT}), CultureInfoHelper.getInvariantCulture(), value) ? value[0] : defaultValue;
    }

    /**
     * Set once in the constructor; getFilename derives all three file paths from it.
     */
    private String m_basePath;

    private enum CountryCityTypeSection implements Enumeration {
        COUNTRY(0),

        TYPE(1),

        CENTRAL_BODY(2);

        private final int value;

        private CountryCityTypeSection(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        @Nonnull
        public static CountryCityTypeSection getFromValue(int value) {
            switch (value) {
                case 0: 
                    return COUNTRY;
                case 1: 
                    return TYPE;
                case 2: 
                    return CENTRAL_BODY;
                default:
                    throw new IllegalArgumentException("Undefined enum value.");
            }
        }

        @Nonnull
        public static CountryCityTypeSection getDefault() {
            return COUNTRY;
        }
    }

    /**
     * The three sibling files of one database; getExtension maps each to the extension that
     * getFilename puts on the base path.
     */
    private static enum DatabaseFile implements Enumeration {
        GENERIC_DATABASE(0),

        CITY_DATABASE(1),

        COUNTRY_CITY_TYPE(2);

        private final int value;

        private DatabaseFile(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        @Nonnull
        public static DatabaseFile getFromValue(int value) {
            switch (value) {
                case 0: 
                    return GENERIC_DATABASE;
                case 1: 
                    return CITY_DATABASE;
                case 2: 
                    return COUNTRY_CITY_TYPE;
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
     * A new DatabaseFile constant must be added here, or getFilename throws
     * UnsupportedCaseException.
     */
    @Nonnull
    private static String getExtension(@Nonnull DatabaseFile file) {
        switch (file) {
            case GENERIC_DATABASE:
                return ".gd";
            case CITY_DATABASE:
                return ".cd";
            case COUNTRY_CITY_TYPE:
                return ".cc";
            default:
                throw new UnsupportedCaseException();
        }
    }

    @Nonnull
    private String getFilename(@Nonnull DatabaseFile file) {
        // Replaces the base path's extension rather than appending to it, so the three files
        // differ only in their extensions.
        return PathHelper.changeExtension(m_basePath, getExtension(file));
    }

    @Nonnull
    private BufferedReader openRequiredFile(@Nonnull DatabaseFile file) {
        String filename = getFilename(file);
        // An open failure surfaces as UncheckedIOException and is rewrapped as
        // InvalidDataException, with a localized message naming the file and the original
        // exception as its cause.
        try {
            return FileHelper.openText(filename);
        } catch (UncheckedIOException e) {
            throw new InvalidDataException(Localization.unableToOpenRequiredDataFile(filename), e);
        }
    }

    @Nullable
    private BufferedReader openOptionalFile(@Nonnull DatabaseFile file) {
        String filename = getFilename(file);
        // Checks that the file exists first, and also treats an open failure as absence, so an
        // unreadable optional file behaves like a missing one.
        if (!FileHelper.exists(filename)) {
            return null;
        }

        try {
            return FileHelper.openText(filename);
        } catch (UncheckedIOException ex) {
            return null;
        }
    }
}
