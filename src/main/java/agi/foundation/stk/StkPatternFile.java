package agi.foundation.stk;

import agi.foundation.ComponentLibrary;
import agi.foundation.Localization;
import agi.foundation.PropertyInvalidException;
import agi.foundation.Trig;
import agi.foundation.UnsupportedCaseException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.Converter;
import agi.foundation.compatibility.CultureInfoHelper;
import agi.foundation.compatibility.DisposeHelper;
import agi.foundation.compatibility.DoubleHelper;
import agi.foundation.compatibility.EqualityComparerHashMap;
import agi.foundation.compatibility.Func3;
import agi.foundation.compatibility.IntHelper;
import agi.foundation.compatibility.InvalidDataException;
import agi.foundation.compatibility.ListHelper;
import agi.foundation.compatibility.MapHelper;
import agi.foundation.compatibility.NumberStyles;
import agi.foundation.compatibility.ObjectHelper;
import agi.foundation.compatibility.StreamReaderHelper;
import agi.foundation.compatibility.StringComparer;
import agi.foundation.compatibility.StringComparison;
import agi.foundation.compatibility.StringHelper;
import agi.foundation.compatibility.StringSplitOptions;
import agi.foundation.compatibility.TextReaderHelper;
import agi.foundation.coordinates.Polar;
import agi.foundation.coordinates.UnitSpherical;
import agi.foundation.geometry.shapes.CustomSensorPattern;

import java.io.BufferedReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Represents an STK pattern file.
 */
public class StkPatternFile
{
    //region Constructors

    /**
     * Creates a new STK pattern file object.
     */
    public StkPatternFile()
    {
        // Runs on every construction, including each readFrom call.
        ComponentLibrary.getModels().validateLicense();
    }

    //endregion

    //region Methods

    /**
     * Method used to create a custom pattern associated with the pattern file.
     * @return The custom pattern.
     */
    @Nonnull
    public final CustomSensorPattern createCustomSensorPattern()
    {
        // Data stays null until a data block is read or setData is called.
        PropertyInvalidException.validateNonNull(getData(), "Data");
        return getData().createCustomSensorPattern();
    }

    //endregion

    //region Data types

    /**
     * A pattern file record.
     */
    public abstract static class Pattern
    {
        //region Constructors

        /**
         * Initializes the private members of the Pattern class.
         */
        protected Pattern() { }

        //endregion

        //region Methods

        /**
         * Converts the pattern data into a custom sensor pattern, each data point becoming a UnitSpherical
         * made of a clock angle and a cone angle in radians.
         *
         * @return The converted custom sensor pattern.
         */
        @Nonnull
        public abstract CustomSensorPattern createCustomSensorPattern();

        //endregion

        //region Properties

        /**
         * Gets the name of the data that follows the properties (i.e. "PatternData").
         * @return The name of the data that follows the properties (i.e. "PatternData").
         */
        @Nonnull
        public abstract String getDataName();

        /**
         * Gets the pattern data points.
         *
         * @return The pattern data points.
         */
        @Nonnull
        public final ArrayList<Polar> getPatternData()
        {
            return m_patternData;
        }

        /**
         * getPatternData returns this list itself, and the data readers fill it in place.
         */
        @Nonnull
        private ArrayList<Polar> m_patternData = new ArrayList<Polar>();

        //endregion
    }

    /**
     * A pattern file record.
     */
    public static class PatternReferencePlane extends Pattern
    {
        //region Constructors

        /**
         * Initializes the private members of the PatternReferencePlane class.
         */
        public PatternReferencePlane() { }

        //endregion

        //region Properties

        /**
         * {@inheritDoc}
         */
        @Override
        public String getDataName()
        {
            return PatternReferencePlaneDataName;
        }

        /**
         * Gets the distance from the focal point of the sensor to the reference plane.
         *
         * @return The distance from the focal point of the sensor to the reference plane.
         */
        public final double getReferenceDistance()
        {
            return m_referenceDistance;
        }

        /**
         * Sets the distance from the focal point of the sensor to the reference plane.
         *
         * @param value The distance from the focal point of the sensor to the reference plane.
         */
        public final void setReferenceDistance(double value)
        {
            m_referenceDistance = value;
        }

        private double m_referenceDistance;

        //endregion

        //region Methods

        /**
         * {@inheritDoc}
         */
        @Override
        public CustomSensorPattern createCustomSensorPattern()
        {
            // Zero would divide by zero in the cone below, and a negative distance would flip the
            // sign of every cone angle. This also rejects the default of 0 when no
            // ReferenceDistance was read before the data block.
            if (getReferenceDistance() <= 0.0)
            {
                throw new InvalidDataException(Localization.getStkPatternReferenceDistanceMustBePositive());
            }

            return new CustomSensorPattern(ListHelper.convertAll(getPatternData(), new Converter<Polar, UnitSpherical>() {
                @Override
                public UnitSpherical invoke(Polar item)
                {
                    double clock = Trig.degreesToRadians(item.getClock());
                    // The radial value is a distance on the reference plane, not an angle. A
                    // radial of 1 at a reference distance of 1 gives atan(1) = 45 degrees, and a
                    // radial of 0 lies on the boresight.
                    double cone = Math.atan(item.getRadial() / getReferenceDistance());
                    
                    return new UnitSpherical(clock, cone);
                }
            }));
        }

        //endregion
    }

    /**
     * Pattern file enhanced to include data in AZ-EL form.
     */
    public static class PatternAzElMask extends Pattern
    {
        //region Constructors

        /**
         * Initializes the private members of the PatternAzElMask class.
         */
        public PatternAzElMask() { }

        //endregion

        //region Properties

        /**
         * {@inheritDoc}
         */
        @Override
        public String getDataName()
        {
            return PatternAzElMaskDataName;
        }

        //endregion

        //region Methods

        /**
         * {@inheritDoc}
         */
        @Override
        public CustomSensorPattern createCustomSensorPattern()
        {
            return new CustomSensorPattern(ListHelper.convertAll(getPatternData(), new Converter<Polar, UnitSpherical>() {
                @Override
                public UnitSpherical invoke(Polar item)
                {
                    double clock = Trig.degreesToRadians(item.getRadial());
                    // Here the clock slot holds elevation and the radial slot holds azimuth, both
                    // in degrees. Cone is measured from the boresight, so an elevation of 30 gives
                    // a cone of 90 - 30 = 60 degrees, and an elevation of 90 gives a cone of 0.
                    double cone = Trig.degreesToRadians(90.0 - item.getClock());

                    return new UnitSpherical(clock, cone);
                }
            }));
        }

        //endregion
    }

    /**
     * A pattern file record.
     */
    public static class PatternAngleOffBoresight extends Pattern
    {
        //region Constructors

        /**
         * Initializes the private members of the PatternAngleOffBoresight class.
         */
        public PatternAngleOffBoresight() { }

        //endregion

        //region Properties

        /**
         * {@inheritDoc}
         */
        @Override
        public String getDataName()
        {
            return PatternAngleOffBoresightDataName;
        }

        //endregion

        //region Methods

        /**
         * {@inheritDoc}
         */
        @Override
        public CustomSensorPattern createCustomSensorPattern()
        {
            return new CustomSensorPattern(ListHelper.convertAll(getPatternData(), new Converter<Polar, UnitSpherical>() {
                @Override
                public UnitSpherical invoke(Polar item)
                {
                    double clock = Trig.degreesToRadians(item.getClock());
                    double cone = Trig.degreesToRadians(item.getRadial());

                    return new UnitSpherical(clock, cone);
                }
            }));
        }

        //endregion
    }

    /**
     * Consumes lines straight from the underlying reader until a subclass reports that a line ends
     * the block. That line is returned so the caller can push it back into the StkFileReader.
     */
    private abstract static class DataReader
    {
        //region Constructors

        protected DataReader() { }

        protected DataReader(
                @Nonnull StkPatternFile patternFile,
                @Nonnull StkPatternFileOptions readOptions,
                @Nonnull RawPropertyData propertyData)
        {
            m_patternFile = patternFile;
            m_readOptions = readOptions;
            m_propertyData = propertyData;
        }

        //endregion

        //region Methods

        @Nullable
        public final String read(@Nonnull BufferedReader reader)
        {
            String line;
            while ((line = TextReaderHelper.readLine(reader)) != null)
            {
                // Lines are trimmed before the subclass sees them, so DataReaderIgnore's
                // first-token split never meets leading whitespace.
                line = line.trim();
                
                if (!read(line))
                {
                    return line;
                }
            }
            
            // Reached the end of the file without seeing "End" line?
            
            if (getPropertyData() != null && getPropertyData().NumberPoints != null
                    && ObjectHelper.notEquals(getPatternFile().getData().getPatternData().size(), getPropertyData().NumberPoints))
            {
                getPatternFile().unsupportedPropertyValue(
                        getReadOptions(), 
                        "NumberPoints", 
                        Integer.toString(getPropertyData().NumberPoints),
                        
                        new Func3<Object, Object, String>()
                        {
                            @Override
                            public String invoke(Object arg1, Object arg2)
                            {
                                return Localization.stkFileIncorrectNumberOfPatternPoints(arg1, arg2, getPatternFile().getData().getPatternData().size());
                            }
                        });
            }

            return null;
        }

        //endregion

        //region Properties

        protected final StkPatternFile getPatternFile()
        {
            return m_patternFile;
        }

        private StkPatternFile m_patternFile;

        protected final StkPatternFileOptions getReadOptions()
        {
            return m_readOptions;
        }

        private StkPatternFileOptions m_readOptions;

        protected final RawPropertyData getPropertyData()
        {
            return m_propertyData;
        }

        private RawPropertyData m_propertyData;

        //endregion

        //region Methods

        /**
         * Reads the input line and returns a value indicating whether we are still in the same data block or not.
         *
         * @param line The line to read.
         * @return A value indicating whether we are still in the same data block or not.
         */
        protected abstract boolean read(@Nonnull String line);

        protected static double readDouble(String text)
        {        
            double[] value = { 0.0 };
            
            // Unlike the first-token probe in DataReaderPattern.read, a failure here always
            // throws, whatever the read options say. The invariant culture makes "1.5" parse the
            // same in every locale.
            if (!DoubleHelper.tryParse(text, NumberStyles.FLOAT, CultureInfoHelper.getInvariantCulture(), value))
            {
                throw new InvalidDataException(Localization.unableToParseDouble(text));
            }
            
            return value[0];
        }

        //endregion

        //region Constants

        @Nonnull
        protected static final char[] DataSeparators = { ' ', '\t' };

        //endregion
    }

    /**
     * Reads one pattern data block of two numbers per line. It enforces NumberPoints and the
     * closed-pattern rule.
     */
    private abstract static class DataReaderPattern extends DataReader
    {
        //region Constructors

        protected DataReaderPattern(
                @Nonnull StkPatternFile patternFile,
                @Nonnull StkPatternFileOptions readOptions,
                @Nonnull RawPropertyData propertyData)
        {
            super(patternFile, readOptions, propertyData);

            // The superclass and field initializers of this class have run by now, so the count is
            // 2. Subclass fields such as m_data are still unassigned during this constructor, so
            // nothing here may call getData().
            m_readBuffer = new double[m_numberOfValuesPerDataPoint];
        }

        //endregion

        //region Properties

        @Nonnull
        public abstract Pattern getData();

        //endregion

        //region Methods

        /**
         * {@inheritDoc}
         */
        @Override
        protected boolean read(String line)
        {
            String[] items = StringHelper.split(line, DataSeparators, StringSplitOptions.REMOVE_EMPTY_ENTRIES);

            if (items.length == 0)
            {
                // This line is empty so just go to the next one
                return true;
            }

            double[] value = { 0.0 };
            // Only the first token decides whether a line is data. A line that starts with a
            // number but has any other token count throws instead of ending the block.
            if (DoubleHelper.tryParse(items[0], NumberStyles.FLOAT, CultureInfoHelper.getInvariantCulture(), value))
            {
                if (items.length != m_numberOfValuesPerDataPoint)
                {
                    throw new InvalidDataException(Localization.stkFileWrongNumberOfElementsInDataBlock(getPatternFile().getData().getDataName(), Integer.valueOf(items.length), Integer.valueOf(m_numberOfValuesPerDataPoint)));
                }

                for (int i = 0; i < items.length; i++)
                {
                    // This will never parse as a hex
                    m_readBuffer[i] = readDouble(items[i]);
                }
                // The buffer is reused for every line. This is only sound because addNewDataPoint
                // copies the two values into a new Polar before the next line overwrites them.
                addNewDataPoint(m_readBuffer);
                m_pointsRead++;

                // NumberPoints is read live from propertyData, so it only limits the block if its
                // line came before the data header. Each point past the limit is reported again.
                // With unsupported values ignored, each report just overwrites the same map entry.
                if (getPropertyData().NumberPoints != null && m_pointsRead > getPropertyData().NumberPoints)
                {
                    getPatternFile().unsupportedPropertyValue(
                            getReadOptions(),
                            "NumberPoints",
                            Integer.toString(getPropertyData().NumberPoints),

                            new Func3<Object, Object, String>()
                            {
                                @Override
                                public String invoke(Object arg1, Object arg2)
                                {
                                    return Localization.stkFileIncorrectNumberOfPatternPoints(arg1, arg2, m_pointsRead);
                                }
                            });
                }

                return true;
            }

            // This is not a number

            // Was the correct number of points read?
            if (getPropertyData().NumberPoints != null && m_pointsRead != getPropertyData().NumberPoints)
            {
                getPatternFile().unsupportedPropertyValue(
                        getReadOptions(),
                        "NumberPoints",
                        Integer.toString(getPropertyData().NumberPoints),

                        new Func3<Object, Object, String>()
                        {
                            @Override
                            public String invoke(Object arg1, Object arg2)
                            {
                                return Localization.stkFileIncorrectNumberOfPatternPoints(arg1, arg2, m_pointsRead);
                            }
                        });
            }

            if (getData().getPatternData().isEmpty())
            {
                throw new InvalidDataException(Localization.stkPatternTooFewDataPoints(getData().getPatternData().size()));
            }

            // Does the pattern close on itself (first is the same as the last)?
            if (Polar.notEquals(getData().getPatternData().get(0), getData().getPatternData().get(getData().getPatternData().size() - 1)))
            {
                throw new InvalidDataException(Localization.getStkPatternDataMustBeClosed());
            }
            // We're done reading data for this pattern.
            return false;
        }

        //endregion

        //region Methods

        private final void addNewDataPoint(@Nonnull double[] dataRecord)
        {
            // The first column of a data line goes to the radial value and the second to the clock
            // value. DataWriter.write emits radial first and clock second, so these two indices
            // must stay in step with it for a written file to read back the same.
            getData().getPatternData().add(new Polar(dataRecord[1], dataRecord[0]));
        }

        //endregion

        //region Fields

        private int m_pointsRead = 0;

        @Nonnull
        private double[] m_readBuffer;

        private int m_numberOfValuesPerDataPoint = 2;

        //endregion
    }

    private static final class DataReaderReferenceDistance extends DataReaderPattern
    {
        //region Constructors

        public DataReaderReferenceDistance(
                @Nonnull StkPatternFile patternFile,
                @Nonnull StkPatternFileOptions readOptions,
                @Nonnull RawPropertyData propertyData)
        {
            super(patternFile, readOptions, propertyData);
            // The reference distance is copied once, when the data block header is reached. A
            // ReferenceDistance line placed after the block is still parsed into propertyData but
            // never reaches the pattern.
            if (propertyData.ReferenceDistance != null)
            {
                m_data.setReferenceDistance(propertyData.ReferenceDistance);
            }

            // The pattern is attached before any point is read, so getPatternFile().getData() in
            // DataReader.read and in the error messages refers to this block. A file with several
            // data blocks keeps only the last one.
            patternFile.setData(m_data);
        }

        //endregion

        //region Properties

        /**
         * {@inheritDoc}
         */
        @Override
        public Pattern getData()
        {
            return m_data;
        }

        @Nonnull
        private PatternReferencePlane m_data = new PatternReferencePlane();

        //endregion
    }

    private static final class DataReaderAzElMask extends DataReaderPattern
    {
        //region Constructors

        public DataReaderAzElMask(
                @Nonnull StkPatternFile patternFile,
                @Nonnull StkPatternFileOptions readOptions,
                @Nonnull RawPropertyData propertyData)
        {
            super(patternFile, readOptions, propertyData);

            patternFile.setData(m_data);
        }

        //endregion

        //region Properties

        /**
         * {@inheritDoc}
         */
        @Override
        public Pattern getData()
        {
            return m_data;
        }

        @Nonnull
        private PatternAzElMask m_data = new PatternAzElMask();

        //endregion
    }

    private static final class DataReaderAngleOffBoresight extends DataReaderPattern
    {
        //region Constructors

        public DataReaderAngleOffBoresight(
                @Nonnull StkPatternFile patternFile,
                @Nonnull StkPatternFileOptions readOptions,
                @Nonnull RawPropertyData propertyData)
        {
            super(patternFile, readOptions, propertyData);

            patternFile.setData(m_data);
        }

        //endregion

        //region Properties

        /**
         * {@inheritDoc}
         */
        @Override
        public Pattern getData()
        {
            return m_data;
        }

        @Nonnull
        private PatternAngleOffBoresight m_data = new PatternAngleOffBoresight();

        //endregion
    }

    /**
     * @exclude
     */
    private static final class DataReaderIgnore extends DataReader
    {
        //region Methods

        /**
         * {@inheritDoc}
         */
        @Override
        protected boolean read(String line)
        {
            if (StringHelper.isNullOrEmpty(line))
            {
                // This line is empty so just go to the next one
                return true;
            }

            // The first token runs up to the first space or tab. A line with neither is treated
            // whole.
            int dataSeparatorIndex = StringHelper.indexOfAny(line, DataSeparators);
            String firstNumber = line;
            if (dataSeparatorIndex != -1)
            {
                firstNumber = StringHelper.substring(line, 0, dataSeparatorIndex);
            }

            double[] value = { 0.0 };
            // Any line whose first token is numeric is swallowed as data. The first non-numeric
            // line ends the skipped block.
            return DoubleHelper.tryParse(firstNumber, NumberStyles.FLOAT, CultureInfoHelper.getInvariantCulture(), value);
        }

        //endregion
    }

    //endregion

    //region Parsing

    /**
     * Reads in the file with the given filename and returns a new STK pattern file object containing the file's contents.
     * @param fileName The path of the file to read.
     * @return A new STK pattern file object containing the file's contents.
     */
    @Nonnull
    public static StkPatternFile readFrom(
            @Nonnull String fileName)
    {
        return readFrom(fileName, null);
    }

    /**
     * Reads in the file with the given filename and returns a new STK pattern file object containing the file's contents.
     * @param fileName The path of the file to read.
     * @param options The options to use while reading in the file.
     * @return A new STK pattern file object containing the file's contents.
     */
    @Nonnull
    public static StkPatternFile readFrom(
            @Nonnull String fileName,
            StkPatternFileOptions options)
    {
        if (fileName == null)
        {
            throw new ArgumentNullException("fileName");
        }

        BufferedReader reader = StreamReaderHelper.create(fileName);
        try
        {
            return readFrom(reader, options);
        }
        finally
        {
            // The reader is released even when parsing throws.
            DisposeHelper.dispose(reader);
        }
    }

    /**
     * Reads in the file from the given reader and returns a new STK pattern file object containing the file's contents.
     * @param reader The reader to read from.
     * @return A new STK pattern file object containing the file's contents.
     */
    @Nonnull
    public static StkPatternFile readFrom(
            @Nonnull BufferedReader reader)
    {
        return readFrom(reader, null);
    }

    /**
     * Reads in the file from the given reader and returns a new STK pattern file object containing the file's contents.
     * @param reader The reader to read from.
     * @param options The options to use while reading in the file.
     * @return A new STK pattern file object containing the file's contents.
     */
    @Nonnull
    public static StkPatternFile readFrom(
            @Nonnull BufferedReader reader,
            StkPatternFileOptions options)
    {
        if (reader == null)
        {
            throw new ArgumentNullException("reader");
        }
        // A null options argument means default options.
        final StkPatternFileOptions readOptions = options == null ? new StkPatternFileOptions() : options;

        final StkPatternFile patternFile = new StkPatternFile();
        final RawPropertyData propertyData = new RawPropertyData();

        // The handlers below read straight from the same BufferedReader. They hand lines back
        // through unread, so StkFileReader and the data readers share one position in the stream.
        final StkFileReader patternReader = new StkFileReader(reader);

        // Lines that aren't handled by a property handler are recorded as unsupported properties.
        patternReader.addLineNotRecognized(
            new StkFileReader.LineCallback()
            {
                @Override
                public void invoke(String line, StkTagDataPair tagDataPair)
                {
                    String tag = tagDataPair.getTag();

                    // Skip version lines here and catch them in 
                    // addPropertyHandler().
                    if (StringHelper.startsWith(tag, "stk.v.", StringComparison.ORDINAL_IGNORE_CASE))
                    {
                        return;
                    }

                    String value = tagDataPair.getData();
                    patternFile.getProperties().put(tag, value);

                    // The property is stored in Properties before the option check, so the entry
                    // exists even when this throws.
                    if (!readOptions.getIgnoreUnsupportedProperties())
                    {
                        throw new InvalidDataException(Localization.stkFileUnsupportedProperty(tag));
                    }

                    patternFile.getUnsupportedProperties().put(tag, value);

                    // If no value was in the line containing the property (e.g. it was on the following lines),
                    // the rest of the property has to be skipped.
                    if (StringHelper.isNullOrEmpty(value))
                    {
                        // Read in rest of data
                        String unprocessedString = new DataReaderIgnore().read(reader);
                        // A terminating line containing "End" is consumed here. Any other line is
                        // pushed back so the StkFileReader can treat it as the next header.
                        if (unprocessedString != null && !StringHelper.contains(unprocessedString, "End"))// Not end of this data
                        {
                            // If there is still some data left, go ahead and (hopefully) process it as a header
                            patternReader.unread(unprocessedString);
                        }
                    }
                }
            });

        // File version
        patternReader.addPropertyHandler("stk.v.",
            new StkFileReader.LineCallback()
            {
                @Override
                public void invoke(String line, StkTagDataPair tagDataPair)
                {
                    patternFile.m_fileVersionString = tagDataPair.getTag();
                    StkPatternFileVersion version = StkFileHelper.getPatternVersion(tagDataPair.getTag());
                    patternFile.setVersion(version);
                }
            });

        // ReferenceDistance
        patternReader.addPropertyHandler(ReferenceDistanceProperty,
            new StkFileReader.LineCallback()
            {
                @Override
                public void invoke(String line, StkTagDataPair tagDataPair)
                {
                    patternFile.getProperties().put(tagDataPair.getTag(), tagDataPair.getData());
                    propertyData.ReferenceDistance = StkPatternFile.readDouble(patternFile, readOptions, tagDataPair);
                }
            });

        // NumberPoints
        patternReader.addPropertyHandler(NumberPointsProperty,
            new StkFileReader.LineCallback()
            {
                @Override
                public void invoke(String line, StkTagDataPair tagDataPair)
                {
                    patternFile.getProperties().put(tagDataPair.getTag(), tagDataPair.getData());
                    propertyData.NumberPoints = StkPatternFile.readInteger(patternFile, readOptions, tagDataPair);

                    // A closed pattern repeats its first point as its last, and four points are
                    // the fewest accepted. When the value failed to parse and was ignored,
                    // NumberPoints is null and this check is skipped.
                    if (propertyData.NumberPoints != null && propertyData.NumberPoints < 4)
                    {
                        throw new InvalidDataException(Localization.stkPatternTooFewDataPoints(propertyData.NumberPoints));
                    }
                }
            });

        // FovSamplingAngle
        patternReader.addPropertyHandler(FovSamplingAngleProperty,
            new StkFileReader.LineCallback()
            {
                @Override
                public void invoke(String line, StkTagDataPair tagDataPair)
                {
                    patternFile.getProperties().put(tagDataPair.getTag(), tagDataPair.getData());
                }
            });

        // PatternData
        patternReader.addPropertyHandler(PatternReferencePlaneDataName,
            new StkFileReader.LineCallback()
            {
                @Override
                public void invoke(String line, StkTagDataPair tagDataPair)
                {
                    DataReaderReferenceDistance dataReader = new DataReaderReferenceDistance(patternFile, readOptions, propertyData);
                    String leftoverLine = dataReader.read(reader);
                    // The terminating "End..." line is dropped, and any other line is handed back
                    // to be parsed as a property or a new block header.
                    if (leftoverLine != null && !StringHelper.startsWith(leftoverLine, "End", StringComparison.ORDINAL_IGNORE_CASE))
                    {
                        patternReader.unread(leftoverLine);
                    }
                }
            });

        // AzElMaskData
        patternReader.addPropertyHandler(PatternAzElMaskDataName,
            new StkFileReader.LineCallback()
            {
                @Override
                public void invoke(String line, StkTagDataPair tagDataPair)
                {
                    DataReaderAzElMask dataReader = new DataReaderAzElMask(patternFile, readOptions, propertyData);
                    String leftoverLine = dataReader.read(reader);
                    if (leftoverLine != null && !StringHelper.startsWith(leftoverLine, "End", StringComparison.ORDINAL_IGNORE_CASE))
                    {
                        patternReader.unread(leftoverLine);
                    }
                }
            });

        // HalfAngleAzimuthData
        patternReader.addPropertyHandler(PatternAngleOffBoresightDataName,
            new StkFileReader.LineCallback()
            {
                @Override
                public void invoke(String line, StkTagDataPair tagDataPair)
                {
                    DataReaderAngleOffBoresight dataReader = new DataReaderAngleOffBoresight(patternFile, readOptions, propertyData);
                    String leftoverLine = dataReader.read(reader);
                    if (leftoverLine != null && !StringHelper.startsWith(leftoverLine, "End", StringComparison.ORDINAL_IGNORE_CASE))
                    {
                        patternReader.unread(leftoverLine);
                    }
                }
            });

        // All handlers must be registered before this call, since it drives the whole parse.
        patternReader.read();

        return patternFile;
    }

    /**
     * The message is built only when it is about to be thrown. When ignoring, only the last
     * reported value per property is kept.
     */
    private final void unsupportedPropertyValue(@Nonnull StkPatternFileOptions readOptions, @Nonnull String property, String value, @Nonnull Func3<Object, Object, String> errorFunction)
    {
        if (!readOptions.getIgnorePropertiesWithUnsupportedValues())
        {
            throw new InvalidDataException(errorFunction.invoke(property, value));
        }
        getPropertiesWithUnsupportedValues().put(property, value);
    }

    /**
     * Returns null when the text does not parse and the options allow that. Callers treat null as
     * "not given", which turns off the checks that depend on the value.
     */
    @Nullable
    private static Integer readInteger(@Nonnull StkPatternFile patternFile, @Nonnull StkPatternFileOptions readOptions, @Nonnull StkTagDataPair tagDataPair)
    {
        String data = tagDataPair.getData();
        
        int[] value = { 0 };
        if (IntHelper.tryParse(data, value))
        {
            return value[0];
        }

        patternFile.unsupportedPropertyValue(readOptions, tagDataPair.getTag(), data, new Func3<Object, Object, String>(Localization.class, "stkFileUnableToParsePropertyAsInteger", new Class[] { Object.class, Object.class }) { @Override public String invoke(Object arg1, Object arg2) { return Localization.stkFileUnableToParsePropertyAsInteger(arg1, arg2); } });

        return null;
    }

    /**
     * Same contract as readInteger. A null result leaves the pattern's reference distance at its
     * default.
     */
    @Nullable
    private static Double readDouble(@Nonnull StkPatternFile patternFile, @Nonnull StkPatternFileOptions readOptions, @Nonnull StkTagDataPair tagDataPair)
    {
        String data = tagDataPair.getData();
        
        double[] value = { 0.0 };
        if (DoubleHelper.tryParse(data, NumberStyles.FLOAT, CultureInfoHelper.getInvariantCulture(), value))
        {
            return value[0];
        }

        patternFile.unsupportedPropertyValue(readOptions, tagDataPair.getTag(), data, new Func3<Object, Object, String>(Localization.class, "stkFileUnableToParsePropertyAsDouble", new Class[] { Object.class, Object.class }) { @Override public String invoke(Object arg1, Object arg2) { return Localization.stkFileUnableToParsePropertyAsDouble(arg1, arg2); } });

        return null;
    }

    //endregion

    //region Writing

    /**
     * Writes the pattern file to the given writer.
     * @param writer The writer to write the pattern file to.
     */
    public final void writeTo(
            Writer writer)
    {
        StkFileWriter stkWriter = new StkFileWriter(writer);

        // File format version.
        String fileVersionString = StkFileHelper.getPatternVersionString(getVersion());
        // A version the enumeration cannot express falls back to the exact tag text read from the
        // file. Only a file object whose version was never mapped and never read fails here.
        if (fileVersionString == null)
        {
            fileVersionString = m_fileVersionString;
        }

        if (fileVersionString == null)
        {
            throw new UnsupportedCaseException(Localization.invalidEnumerationValue(StkPatternFileVersion.class));
        }
        stkWriter.writeFileVersion(fileVersionString);

        final String dataName = getData().getDataName();
        if (!StringHelper.equals(dataName, PatternReferencePlaneDataName, StringComparison.ORDINAL_IGNORE_CASE)
                && !StringHelper.equals(dataName, PatternAzElMaskDataName, StringComparison.ORDINAL_IGNORE_CASE)
                && !StringHelper.equals(dataName, PatternAngleOffBoresightDataName, StringComparison.ORDINAL_IGNORE_CASE))
        {
            throw new UnsupportedCaseException(Localization.patternUnknownFormat(dataName));
        }

        DataWriter dataWriter = new DataWriter(this);
        // The properties are re-sorted so the known ones come out in a fixed order however they
        // were inserted.
        TreeMap<String, String> properties = MapHelper.createSortedDictionary(getProperties(), new PatternPropertiesComparer());
        // fillProperties writes into the sorted map. The ReferenceDistance and NumberPoints
        // written therefore always come from the current data, not from values read earlier.
        dataWriter.fillProperties(properties);

        stkWriter.writeProperties(properties, true);

        stkWriter.writeLine();
        stkWriter.writeLine(dataName);
        stkWriter.writeLine();

        dataWriter.write(stkWriter);

        // The End statement goes on its own line.
        stkWriter.writeLine();
        // The closing tag is the data name prefixed with "End", for example "EndPatternData". That
        // prefix is what the reader's startsWith "End" check looks for.
        stkWriter.write("End" + dataName);
    }

    //endregion

    //region Properties

    /**
     * Gets the version of the pattern file.
     * @return The version of the pattern file.
     */
    @Nonnull
    public final StkPatternFileVersion getVersion()
    {
        return m_version;
    }

    /**
     * Sets the version of the pattern file.
     * @param value The version of the pattern file.
     */
    public final void setVersion(@Nonnull StkPatternFileVersion value)
    {
        m_version = value;
    }

    /**
     * Used as file tags and as switch labels in PatternPropertiesComparer, so they must stay
     * constant string literals.
     */
    private final static String ReferenceDistanceProperty = "ReferenceDistance";
    private final static String NumberPointsProperty = "NumberPoints";
    private final static String FovSamplingAngleProperty = "FovSamplingAngle";

    /**
     * These names are both the block headers matched when reading and the values returned by
     * getDataName.
     */
    private final static String PatternReferencePlaneDataName = "PatternData";
    private final static String PatternAzElMaskDataName = "AzElMaskData";
    private final static String PatternAngleOffBoresightDataName = "HalfAngleAzimuthData";

    /**
     * Gets the data of the pattern file. This may be <see langword="null"/>.
     * @return The data of the pattern file. This may be <see langword="null"/>.
     */
    public final Pattern getData()
    {
        return m_data;
    }

    /**
     * Sets the data of the pattern file.
     * @param value The data of the pattern file.
     */
    public final void setData(Pattern value)
    {
        m_data = value;
    }

    private Pattern m_data;

    /**
     * Keys compare case-insensitively, so "numberpoints" and "NumberPoints" share one entry.
     */
    @Nonnull
    private Map<String, String> m_properties = new EqualityComparerHashMap<String, String>(StringComparer.getInvariantCultureIgnoreCase());

    /**
     * Gets the properties of the pattern file, keyed by property name.
     */
    @Nonnull
    public final Map<String, String> getProperties()
    {
        return m_properties;
    }

    @Nonnull
    private Map<String, String> m_unsupportedProperties = new EqualityComparerHashMap<String, String>(StringComparer.getInvariantCultureIgnoreCase());

    /**
     * The properties that were not recognized while reading the pattern file.
     *
     * <para>This is only relevant when the <see cref="StkPatternFileOptions.getIgnoreUnsupportedProperties()"/>
     * parameter is {@code true} and is valid after the pattern file has been read.</para>
     */
    @Nonnull
    public final Map<String, String> getUnsupportedProperties()
    {
        return m_unsupportedProperties;
    }

    @Nonnull
    private Map<String, String> m_propertiesWithUnsupportedValues = new EqualityComparerHashMap<String, String>(StringComparer.getInvariantCultureIgnoreCase());

    /**
     * The property names of the properties whose values were invalid for the given data.
     *
     * <para>This is only relevant when the <see cref="StkPatternFileOptions.getIgnorePropertiesWithUnsupportedValues()"/>
     * parameter is {@code true} and is valid after the pattern file has been read.</para>
     */
    @Nonnull
    public final Map<String, String> getPropertiesWithUnsupportedValues()
    {
        return m_propertiesWithUnsupportedValues;
    }

    /**
     * Kept when the file has no version line.
     */
    @Nonnull
    private StkPatternFileVersion m_version = StkPatternFileVersion.V60;

    /**
     * Holds the raw version tag read from the file, used by writeTo when the enumeration has no
     * string for the version.
     */
    @Nullable
    private String m_fileVersionString;

    //endregion

    //region Inner Classes

    private static class RawPropertyData
    {
        //region Constructors

        public RawPropertyData() { }

        //endregion

        //region Fields

        @Nullable
        public Integer NumberPoints = null;

        @Nullable
        public Double ReferenceDistance = null;

        //endregion
    }

    /**
     * @exclude
     */
    private final static class PatternPropertiesComparer extends StkPropertiesComparer
    {
        //region Methods

        /**
         * Get the property order that should be used to set the order in which the properties are written.
         *
         * @param property The property to get the property order for.
         * @return The property order.
         */
        @Override
        protected int getPropertyOrder(String property)
        {
            if (property != null)
            {
                // The property constants are compile-time constants, which these case labels
                // require. Known properties rank 1 to 3 in this order, and every other property
                // ranks 0.
                switch (property)
                {
                    case ReferenceDistanceProperty:
                        return 1;
                    case NumberPointsProperty:
                        return 2;
                    case FovSamplingAngleProperty:
                        return 3;
                    default:
                        return 0;
                }
            }
            return 0;
        }

        //endregion
    }

    /**
     * @exclude
     */
    private final static class DataWriter
    {
        public DataWriter(@Nonnull StkPatternFile patternFile)
        {
            m_data = patternFile.getData();
        }

        public final void fillProperties(@Nonnull Map<String, String> properties)
        {
            // Only the reference-plane form has a reference distance to write.
            PatternReferencePlane pattern = (m_data instanceof PatternReferencePlane) ? (PatternReferencePlane)m_data : null;

            if (pattern != null)
            {
                properties.put(ReferenceDistanceProperty, DoubleHelper.toString(pattern.getReferenceDistance(), CultureInfoHelper.getInvariantCulture()));
            }

            properties.put(NumberPointsProperty, IntHelper.toString(m_data.getPatternData().size(), CultureInfoHelper.getInvariantCulture()));
        }

        public final void write(StkFileWriter writer)
        {
            // Must match the two columns DataReaderPattern expects per data line.
            final int ValuesPerDataPoint = 2;
            StkFileWriter.PrettyPrintingHelper arrangingData = new StkFileWriter.PrettyPrintingHelper(ValuesPerDataPoint, m_data.getPatternData().size());
            for (int i = 0; i < m_data.getPatternData().size(); i++)
            {
                // Radial goes in column 0 and clock in column 1, the reverse of the Polar accessor
                // pairing in addNewDataPoint.
                arrangingData.storeData(i, 0, DoubleHelper.toString(m_data.getPatternData().get(i).getRadial(), CultureInfoHelper.getInvariantCulture()));
                arrangingData.storeData(i, 1, DoubleHelper.toString(m_data.getPatternData().get(i).getClock(), CultureInfoHelper.getInvariantCulture()));
            }

            arrangingData.writeData(writer);
        }

        private Pattern m_data;
    }

    //endregion
}
