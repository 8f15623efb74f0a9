package agi.foundation.stk;

import agi.foundation.ComponentLibrary;
import agi.foundation.DateMotionCollection2;
import agi.foundation.Localization;
import agi.foundation.Motion2;
import agi.foundation.PropertyInvalidException;
import agi.foundation.Trig;
import agi.foundation.UnsupportedCaseException;
import agi.foundation.celestial.CentralBodiesFacet;
import agi.foundation.celestial.CentralBody;
import agi.foundation.compatibility.ArgumentException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.CultureInfoHelper;
import agi.foundation.compatibility.DisposeHelper;
import agi.foundation.compatibility.DoubleHelper;
import agi.foundation.compatibility.Enumeration;
import agi.foundation.compatibility.EqualityComparerHashMap;
import agi.foundation.compatibility.Func3;
import agi.foundation.compatibility.IntHelper;
import agi.foundation.compatibility.InvalidDataException;
import agi.foundation.compatibility.MapHelper;
import agi.foundation.compatibility.NumberStyles;
import agi.foundation.compatibility.StreamReaderHelper;
import agi.foundation.compatibility.StringComparer;
import agi.foundation.compatibility.StringComparison;
import agi.foundation.compatibility.StringHelper;
import agi.foundation.compatibility.StringSplitOptions;
import agi.foundation.compatibility.TextReaderHelper;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.RotationalTransformation;
import agi.foundation.coordinates.UnitQuaternion;
import agi.foundation.geometry.Axes;
import agi.foundation.geometry.AxesEvaluator;
import agi.foundation.geometry.AxesFixedAtJulianDate;
import agi.foundation.geometry.AxesInAxes;
import agi.foundation.geometry.AxesInterpolator;
import agi.foundation.geometry.GeometryTransformer;
import agi.foundation.infrastructure.ValueDefinition;
import agi.foundation.numericalmethods.RotationalMotionInterpolator;
import agi.foundation.numericalmethods.advanced.HermitePolynomialApproximation;
import agi.foundation.numericalmethods.advanced.InterpolationAlgorithm;
import agi.foundation.numericalmethods.advanced.LagrangePolynomialApproximation;
import agi.foundation.numericalmethods.advanced.LinearApproximation;
import agi.foundation.time.Duration;
import agi.foundation.time.GregorianDate;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeInterval;
import agi.foundation.time.TimeInterval1;
import agi.foundation.time.TimeIntervalCollection1;
import agi.foundation.time.TimeStandard;

import java.io.BufferedReader;
import java.io.Writer;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/// <summary>
/// Represents an attitude file in STK format.
/// </summary>
public class StkAttitudeFile {
    /// <summary>
    /// Initializes a new instance of the <see cref="StkAttitudeFile"/> class.
    /// </summary>
    public StkAttitudeFile() {
        // The license is validated on every construction, including every readFrom call.
        ComponentLibrary.getModels().validateLicense();
    }

    /// <summary>
    /// Creates an <see cref="Axes"/> instance from the file data.
    /// </summary>
    /// <returns>An <see cref="Axes"/>.</returns>
    /// <exception cref="PropertyInvalidException">The <see cref="Data"/> property is <c>null</c>.</exception>
    @Nonnull
    public final Axes createAxes() {
        PropertyInvalidException.validateNonNull(getData(), "Data");
        return getData().createAxes();
    }

    /// <summary>
    /// Configures the attitude data with the data from the specified <see cref="AxesInterpolator"/>.
    /// </summary>
    /// <param name="axesInterpolator">The <see cref="AxesInterpolator"/>.</param>
    /// <exception cref="ArgumentNullException">If <paramref name="axesInterpolator"/> is <c>null</c>.</exception>
    /// <exception cref="PropertyInvalidException">The <see cref="AxesInterpolator.getInterpolator"/> property is <c>null</c>.</exception>
    /// <exception cref="PropertyInvalidException">The <see cref="AxesInterpolator.getInterpolator"/>.<see cref="RotationalMotionInterpolator.getData"/> property is <c>null</c>.</exception>
    @SuppressWarnings("deprecation")
    public final void configureFromAxesInterpolator(@Nonnull AxesInterpolator axesInterpolator) {
        if (axesInterpolator == null) {
            throw new ArgumentNullException("axesInterpolator");
        }

        PropertyInvalidException.validateNonNull(axesInterpolator.getInterpolator(),
                                                               "Interpolator");

        DateMotionCollection2<UnitQuaternion, Cartesian> attitudeData = axesInterpolator.getInterpolator()
                                                                                     .getData();
        PropertyInvalidException.validateNonNull(attitudeData,
                                                               "Interpolator.Data");
        
        AttitudeTimeQuaternions newAttitude;
        // Order 0 means the interpolator holds only quaternions. Any higher order selects the
        // angular-velocity layout.
        switch (attitudeData.getOrder()) {
            case 0: // Quaternion only.
                newAttitude = new AttitudeTimeQuaternions();
            break;

            default:
                newAttitude = new AttitudeTimeQuatAngVels();
            break;
        }

        // AttitudeData holds the interpolator's data in STK convention, and the same interpolator
        // is kept, so createAxes uses it without building another.
        AttitudeTimeQuaternions attitude = newAttitude;
        attitude.setAttitudeData(AttitudeTimeQuaternions.convertToStkAttitudeConvention(attitudeData));
        attitude.setCoordinateAxes(axesInterpolator.getReferenceAxes());
        attitude.setInterpolator(axesInterpolator.getInterpolator());
        setData(attitude);
    }

    /**
     * Configures the attitude data by evaluating the specified <see cref="Axes"/> over the specified time span.
     * 
     * @param axes
     *            The <see cref="Axes"/>.
     * @param startEpoch
     *            The start of the time span to evaluate.
     * @param stopEpoch
     *            The end of the time span to evaluate.
     * @param increment
     *            The increment at which to evaluate the <paramref name="axes"/>.
     * @param order
     *            The order of derivatives of the rotation to evaluate, limited to 2. If <paramref name="order"/>
     *            is 0, only quaternion data will be stored; otherwise angular velocity is stored as well.
     * @throws ArgumentNullException If <paramref name="axes"/> is <see cref="null" />.
     */
    public final void configureFromAxes(@Nonnull Axes axes, @Nonnull JulianDate startEpoch, @Nonnull JulianDate stopEpoch, @Nonnull Duration increment, int order) {
        if (axes == null) {
            throw new ArgumentNullException("axes");
        }

        // We only support evaluating up to angular acceleration.
        order = Math.min(order, 2);

        AttitudeTimeQuaternions attitude;
        // Any order other than 0 selects the angular-velocity layout.
        switch (order) {
            case 0:
                attitude = new AttitudeTimeQuaternions();
                break;

            default:
                attitude = new AttitudeTimeQuatAngVels();
                break;
        }

        AxesEvaluator evaluator = axes.getEvaluator();
        DateMotionCollection2<UnitQuaternion, Cartesian> attitudeData;
        try {
            // If Axes span multiple reference frames (such as J2000 then EarthFixed)
            // we have to convert to a common reference frame,
            // which is the first reference frame found.
            TimeIntervalCollection1<Axes> definedIn = evaluator.getDefinedInIntervals()
                                                                .intersect(new TimeInterval(startEpoch, stopEpoch));

            // With one defined-in interval over the span, the evaluator's own output is used
            // directly. Otherwise the axes are re-expressed in the first interval's axes.
            if (definedIn.size() == 1)
            {
                attitudeData = evaluator.evaluate(startEpoch, stopEpoch, increment, order, null);
            }
            else
            {
                AxesEvaluator compositeEvaluator = new AxesInAxes(axes, definedIn.get(0).getData()).getEvaluator();
                try
                {
                    attitudeData = compositeEvaluator.evaluate(startEpoch, stopEpoch, increment, order, null);
                }
                finally
                {
                    DisposeHelper.dispose(compositeEvaluator);
                }
            }

            // Both branches record the first interval's axes, matching the frame the samples were
            // evaluated in.
            attitude.setCoordinateAxes(definedIn.get(0).getData());
        } finally {
            DisposeHelper.dispose(evaluator);
        }

        // The evaluator yields radians in the proper convention, while AttitudeData is kept in STK
        // convention. createAxes converts back when it builds interpolator data.
        attitudeData = AttitudeTimeQuaternions.convertToStkAttitudeConvention(attitudeData);
        attitude.setAttitudeData(attitudeData);
        setData(attitude);
    }

    /**
     * Configures the <see cref="Interpolator"/> with the specified interpolation algorithm and degree of interpolation.
     * This method only supports parsing file data that is in <see cref="AttitudeTimeQuaternions"/> format. All other data
     * formats must set their interpolator directly.
     * 
     * @param interpolationAlgorithm
     *            The interpolation algorithm.
     * @param degreeOfInterpolation
     *            The degree of interpolation.
     * @throws ArgumentNullException If <paramref name="interpolationAlgorithm"/> is <see cref="null"/>.
     * @throws ArgumentException If <paramref name="interpolationAlgorithm"/> is not supported for attitude data.
     * @throws PropertyInvalidException
     *             The <see cref="getData"/> property is <see cref="null"/>.
     */
    public final void configureInterpolation(@Nonnull InterpolationAlgorithm interpolationAlgorithm, int degreeOfInterpolation) {
        if (interpolationAlgorithm == null) {
            throw new ArgumentNullException("interpolationAlgorithm");
        }

        PropertyInvalidException.validateNonNull(getData(), "Data");

        // These are the three algorithms the writer can name in the InterpolationMethod header.
        if (!(interpolationAlgorithm instanceof LagrangePolynomialApproximation) && !(interpolationAlgorithm instanceof HermitePolynomialApproximation) && !(interpolationAlgorithm instanceof LinearApproximation)) {
            throw new ArgumentException(Localization.getStkFileInterpolatorNotSupported(), "interpolationAlgorithm");
        }

        // An existing interpolator keeps its data; only its algorithm and degree are replaced
        // below.
        if (getData().getInterpolator() == null) {
            getData().setInterpolator(new RotationalMotionInterpolator());

            // Populate the new interpolator's data from the attitude data, if it is quaternion data.
            Attitude data = getData();
            AttitudeTimeQuaternions asQuaternions = data instanceof AttitudeTimeQuaternions ? (AttitudeTimeQuaternions) data : null;
            if (asQuaternions != null) {
                getData().getInterpolator().setData(AttitudeTimeQuaternions.convertFromStkAttitudeConvention(asQuaternions.getAttitudeData()));
            }
        }

        getData().getInterpolator().setInterpolationAlgorithm(interpolationAlgorithm);
        // The degree is applied as given, without the Hermite widening used when reading a file.
        getData().getInterpolator().setDegree(degreeOfInterpolation);
    }

    /// <summary>
    /// Gets the version of the attitude file format.
    /// </summary>
    /// <remarks>
    /// Defaults to <see cref="StkAttitudeFileVersion.V90"/>.
    /// </remarks>
    @Nonnull
    public final StkAttitudeFileVersion getVersion() {
        return m_version;
    }

    public final void setVersion(@Nonnull StkAttitudeFileVersion value) {
        m_version = value;
    }

    @Nonnull
    private StkAttitudeFileVersion m_version = StkAttitudeFileVersion.V90;

    @Nullable
    private String m_fileVersionString;

    /// <summary>
    /// Gets or sets the <see cref="Attitude"/> data for this attitude file.
    /// </summary>
    /// <remarks>There can be data of various types within an attitude file (either variants
    /// of quaternions, Euler Angles, etc) and this will be the parsed representation of
    /// that data.
    /// </remarks>
    public final Attitude getData() {
        return m_data;
    }

    public final void setData(Attitude value) {
        m_data = value;
    }

    private Attitude m_data;

    /**
     * Returns the properties read from the file.
     * When <see cref="writeTo(Writer)"/> is called, these properties are used as the file header.
     */
    @Nonnull
    public final Map<String, String> getProperties() {
        return m_properties;
    }

    @Nonnull
    private Map<String, String> m_properties = new EqualityComparerHashMap<String, String>(StringComparer.getInvariantCultureIgnoreCase());

    /**
     * Returns the list of unsupported properties read from the file.  Keys are the property names, values are the property values.
     * This member is only populated if <see cref="StkAttitudeFileOptions.IgnoreUnsupportedProperties"/> is set to <c>true</c>.
     */
    @Nonnull
    public final Map<String, String> getUnsupportedProperties() {
        return m_unsupportedProperties;
    }

    @Nonnull
    private Map<String, String> m_unsupportedProperties = new EqualityComparerHashMap<String, String>(StringComparer.getInvariantCultureIgnoreCase());

    /**
     * Returns the list of properties with unsupported values read from the file.  Keys are the property names, values are the property values.
     * This member is only populated if <see cref="StkAttitudeFileOptions.IgnorePropertiesWithUnsupportedValues"/> is set to <c>true</c>.
     */
    @Nonnull
    public final Map<String, String> getPropertiesWithUnsupportedValues() {
        return m_propertiesWithUnsupportedValues;
    }

    @Nonnull
    private Map<String, String> m_propertiesWithUnsupportedValues = new EqualityComparerHashMap<String, String>(StringComparer.getInvariantCultureIgnoreCase());

    private void unsupportedPropertyValue(@Nonnull StkAttitudeFileOptions readOptions, @Nonnull String propertyName, String badValue,
                                           @Nonnull Func3<Object, Object, String> logMessageFunction) {
        // This throws unless the options ignore unsupported values. When they are ignored, the
        // value is recorded and the caller continues with its own fallback, usually null.
        if (!readOptions.getIgnorePropertiesWithUnsupportedValues()) {
            throw new InvalidDataException(logMessageFunction.invoke(propertyName, badValue));
        }

        getPropertiesWithUnsupportedValues().put(propertyName, badValue);
    }

    /**
     * Writes this <see cref="StkAttitudeFile"/> to a <see cref="Writer"/> in STK attitude file format.
     * @param writer The <see cref="Writer"/> to write the attitude file to.
     */
    public final void writeTo(Writer writer) {
        writeTo(writer, false);
    }

    public final void writeTo(Writer writer, boolean prettyPrinting) {
        StkFileWriter stkFileWriter = new StkFileWriter(writer);

        // Write the file version at the top.
        String fileVersionToWrite = StkFileHelper.getAttitudeVersionString(getVersion());
        // This falls back to the version tag read from a file when the enum value maps to no
        // string. A file built in code with such a version has neither and throws.
        if (fileVersionToWrite == null) {
            fileVersionToWrite = m_fileVersionString;
        }
        if (fileVersionToWrite == null) {
            throw new UnsupportedCaseException(Localization.invalidEnumerationValue(StkAttitudeFileVersion.class));
        }
        stkFileWriter.writeFileVersion(fileVersionToWrite);

        String dataName = getData().getName();
        // Only the three quaternion layouts can be written, matched ignoring case. Any other
        // Attitude type stops here, after the version line has already been written.
        if (!StringHelper.equals(dataName, AttitudeTimeQuaternionsName, StringComparison.ORDINAL_IGNORE_CASE) &&
            !StringHelper.equals(dataName, AttitudeTimeQuatScalarFirstName, StringComparison.ORDINAL_IGNORE_CASE) &&
            !StringHelper.equals(dataName, AttitudeTimeQuatAngVelsName, StringComparison.ORDINAL_IGNORE_CASE)) {
            throw new UnsupportedCaseException(Localization.attitudeUnknownFormat(dataName));
        }

        DataWriterQuatAngVel dataWriter = new DataWriterQuatAngVel(this, prettyPrinting);

        // StkFileWriter should not have to know how to write Attitude-specific data, so we fill the properties
        // collection at this level and pass it in to writeProperties.
        Map<String, String> propertiesToWrite = MapHelper.createSortedDictionary(getProperties(), new AttitudePropertiesComparer());
        // fillProperties must run before write, because it sets the scenario epoch and target axes
        // that write uses.
        dataWriter.fillProperties(propertiesToWrite, getVersion());
        stkFileWriter.writeBeginBlock(AttitudeSectionName);
        stkFileWriter.writeProperties(propertiesToWrite, prettyPrinting);
        stkFileWriter.writeLine();
        stkFileWriter.writeLine(dataName);
        stkFileWriter.writeLine();
        dataWriter.write(stkFileWriter);
        stkFileWriter.writeLine();
        stkFileWriter.writeEndBlock(AttitudeSectionName);
    }

    /**
     * Reads an <see cref="StkAttitudeFile"/> from the contents of the specified file using default options.
     * @param fileName The name of the attitude file to read.
     * @return A <see cref="StkAttitudeFile"/> representing the attitude file that was read.
     * @throws ArgumentNullException If <paramref name="fileName"/> is <see cref="null" />.
     */
    @Nonnull
    public static StkAttitudeFile readFrom(@Nonnull String fileName) {
        return readFrom(fileName, null);
    }

    /**
     * Reads an <see cref="StkAttitudeFile"/> from the contents of the specified file using the specified options.
     * @param fileName The name of the attitude file to read.
     * @param options The options to use when reading the specified file.
     * @return A <see cref="StkAttitudeFile"/> representing the attitude file that was read.
     * @throws ArgumentNullException If <paramref name="fileName"/> is <see cref="null" />.
     */
    @Nonnull
    public static StkAttitudeFile readFrom(@Nonnull String fileName, StkAttitudeFileOptions options) {
        if (fileName == null) {
            throw new ArgumentNullException("fileName");
        }

        // Disposal in finally closes the file even when parsing throws.
        BufferedReader reader = StreamReaderHelper.create(fileName);
        try {
            return readFrom(reader, options);
        } finally {
            DisposeHelper.dispose(reader);
        }
    }

    /**
     * Reads an <see cref="StkAttitudeFile"/> from a <see cref="BufferedReader"/> using default options.
     * @param reader The <see cref="BufferedReader"/> to read from.
     * @return A <see cref="StkAttitudeFile"/> representing the attitude data that was read.
     * @throws ArgumentNullException If <paramref name="reader"/> is <see cref="null" />.
     */
    @Nonnull
    public static StkAttitudeFile readFrom(@Nonnull BufferedReader reader) {
        return readFrom(reader, null);
    }

    /**
     * Reads an <see cref="StkAttitudeFile"/> from a <see cref="BufferedReader"/> using the specified options.
     * @param reader The <see cref="BufferedReader"/> to read from.
     * @param options The options to use when reading, or <see cref="null" /> for default options.
     * @return A <see cref="StkAttitudeFile"/> representing the attitude data that was read.
     * @throws ArgumentNullException If <paramref name="reader"/> is <see cref="null" />.
     */
    @Nonnull
    public static StkAttitudeFile readFrom(@Nonnull BufferedReader reader, StkAttitudeFileOptions options) {
        if (reader == null) {
            throw new ArgumentNullException("reader");
        }

        // A null options argument means default options.
        if (options == null) {
            options = new StkAttitudeFileOptions();
        }
        final StkAttitudeFileOptions readOptions = options;

        StkAttitudeFile returnValue = new StkAttitudeFile();
        RawPropertyData rawData = new RawPropertyData();

        StkFileReader stkFileReader = new StkFileReader(reader);
        StkFileReader attitudeReader = stkFileReader.addBlockReader(AttitudeSectionName);
        attitudeReader.addLineNotRecognized(new StkFileReader.LineCallback() {
            @Override
            public void invoke(String parseContext, StkTagDataPair tagData) {
                String propertyKey = tagData.getTag();
                String propertyValue = tagData.getData();

                // Unsupported properties are stored in Properties before the option check, so a
                // file read with them ignored writes them back out in its header.
                returnValue.getProperties().put(propertyKey, propertyValue);

                if (!readOptions.getIgnoreUnsupportedProperties()) {
                    throw new InvalidDataException(Localization.stkFileUnsupportedProperty(propertyKey));
                }

                returnValue.getUnsupportedProperties().put(propertyKey, propertyValue);

                // If unsupported property is open ended data, ignore it
                if (StringHelper.isNullOrEmpty(propertyValue))
                {
                    // An unsupported property with an empty value is taken to open a data block.
                    // Following lines that start with a number are skipped, and the first other
                    // line is pushed back for normal handling.
                    String firstLineNotReadByReader = new DataReaderIgnore().read(reader);
                    attitudeReader.unread(firstLineNotReadByReader);
                }
            }
        });

        stkFileReader.addPropertyHandler("stk.v.", new StkFileReader.LineCallback() {
            @Override
            public void invoke(String parseContext, StkTagDataPair tagData) {
                // Any top-level tag starting with "stk.v." is taken as the version. The raw tag is
                // kept so writeTo can still emit it when the enum value has no string of its own.
                returnValue.m_fileVersionString = tagData.getTag();
                returnValue.setVersion(StkFileHelper.getAttitudeVersion(tagData.getTag()));
            }
        });

        attitudeReader.addPropertyHandler(BlockingFactorProperty, new StkFileReader.LineCallback() {
            @Override
            public void invoke(String parseContext, StkTagDataPair tagData) {
                returnValue.getProperties().put(tagData.getTag(), tagData.getData());
                rawData.BlockingFactor = readInteger(returnValue, readOptions, tagData);
            }
        });

        attitudeReader.addPropertyHandler(InterpolationOrderProperty, new StkFileReader.LineCallback() {
            @Override
            public void invoke(String parseContext, StkTagDataPair tagData) {
                returnValue.getProperties().put(tagData.getTag(), tagData.getData());
                // A bad value that was ignored leaves null here, which gives degree 1 when the
                // data block is read.
                rawData.InterpolationOrder = readInteger(returnValue, readOptions, tagData);
            }
        });

        attitudeReader.addPropertyHandler(InterpolationMethodProperty, new StkFileReader.LineCallback() {
            @Override
            public void invoke(String parseContext, StkTagDataPair tagData) {
                returnValue.getProperties().put(tagData.getTag(), tagData.getData());
                rawData.InterpolationMethod = readInterpolationMethod(returnValue, readOptions, tagData);
            }
        });

        attitudeReader.addPropertyHandler(NumberOfAttitudePointsProperty, new StkFileReader.LineCallback() {
            @Override
            public void invoke(String parseContext, StkTagDataPair tagData) {
                returnValue.getProperties().put(tagData.getTag(), tagData.getData());
                rawData.NumberOfAttitudePoints = readInteger(returnValue, readOptions, tagData);
            }
        });

        attitudeReader.addPropertyHandler(AttitudeDeviationsProperty, new StkFileReader.LineCallback() {
            @Override
            public void invoke(String parseContext, StkTagDataPair tagData) {
                returnValue.getProperties().put(tagData.getTag(), tagData.getData());
                rawData.AttitudeDeviations = readAttitudeDeviations(returnValue, readOptions, tagData);
            }
        });

        attitudeReader.addPropertyHandler(ScenarioEpochProperty, new StkFileReader.LineCallback() {
            @Override
            public void invoke(String parseContext, StkTagDataPair tagData) {
                returnValue.getProperties().put(tagData.getTag(), tagData.getData());
                rawData.ScenarioEpoch = readDate(returnValue, readOptions, tagData);
            }
        });

        attitudeReader.addPropertyHandler(CentralBodyProperty, new StkFileReader.LineCallback() {
            @Override
            public void invoke(String parseContext, StkTagDataPair tagData) {
                returnValue.getProperties().put(tagData.getTag(), tagData.getData());
                rawData.CentralBody = readCentralBody(returnValue, readOptions, tagData);
            }
        });

        attitudeReader.addPropertyHandler(CoordinateAxesEpochProperty, new StkFileReader.LineCallback() {
            @Override
            public void invoke(String parseContext, StkTagDataPair tagData) {
                returnValue.getProperties().put(tagData.getTag(), tagData.getData());
                rawData.CoordinateAxesEpoch = readDate(returnValue, readOptions, tagData);
            }
        });

        attitudeReader.addPropertyHandler(CoordinateAxesProperty, new StkFileReader.LineCallback() {
            @Override
            public void invoke(String parseContext, StkTagDataPair tagData) {
                returnValue.getProperties().put(tagData.getTag(), tagData.getData());
                rawData.CoordinateAxes = tagData.getData();
            }
        });

        attitudeReader.addPropertyHandler(TimeFormatProperty, new StkFileReader.LineCallback() {
            @Override
            public void invoke(String parseContext, StkTagDataPair tagData) {
                returnValue.getProperties().put(tagData.getTag(), tagData.getData());
                rawData.TimeFormat = readTimeFormat(returnValue, readOptions, tagData);
            }
        });

        attitudeReader.addPropertyHandler(AttitudeTimeQuaternionsName, new StkFileReader.LineCallback() {
            @Override
            public void invoke(String parseContext, StkTagDataPair tagData) {
                // The data reader pulls lines straight from the underlying reader, not through
                // StkFileReader. The first line it cannot use is pushed back with unread so the
                // section reader still handles it.
                String firstLineNotReadByReader = new DataReaderQuatAngVel(returnValue, readOptions, rawData, 0, false).read(reader);
                attitudeReader.unread(firstLineNotReadByReader);
            }
        });

        attitudeReader.addPropertyHandler(AttitudeTimeQuatAngVelsName, new StkFileReader.LineCallback() {
            @Override
            public void invoke(String parseContext, StkTagDataPair tagData) {
                // Order 1 means each row also carries three angular velocity values.
                String firstLineNotReadByReader = new DataReaderQuatAngVel(returnValue, readOptions, rawData, 1, false).read(reader);
                attitudeReader.unread(firstLineNotReadByReader);
            }
        });

        attitudeReader.addPropertyHandler(AttitudeTimeQuatScalarFirstName, new StkFileReader.LineCallback() {
            @Override
            public void invoke(String parseContext, StkTagDataPair tagData) {
                // This is the same order-0 layout, with the scalar in the first column.
                String firstLineNotReadByReader = new DataReaderQuatAngVel(returnValue, readOptions, rawData, 0, true).read(reader);
                attitudeReader.unread(firstLineNotReadByReader);
            }
        });

        stkFileReader.read();
        return returnValue;
    }

    @Nullable
    private static Integer readInteger(@Nonnull StkAttitudeFile stkAttitudeFile, @Nonnull StkAttitudeFileOptions readOptions, @Nonnull StkTagDataPair tagData) {
        String propertyValue = tagData.getData();
        int parsedValue = 0;
        int[] currentParsedValue = new int[]{parsedValue };
        boolean parsedSuccessfully = IntHelper.tryParse(propertyValue, currentParsedValue);
        parsedValue = currentParsedValue[0];
        if (parsedSuccessfully) {
            return parsedValue;
        }

        stkAttitudeFile.unsupportedPropertyValue(readOptions,
                                                        tagData.getTag(),
                                                        propertyValue,
                                                        new Func3<Object, Object, String>(Localization.class, "stkFileUnableToParsePropertyAsInteger", new Class[]{Object.class, Object.class}) {
                                                            @Override
                                                            public String invoke(Object arg1, Object arg2) {
                                                                return Localization.stkFileUnableToParsePropertyAsInteger(arg1, arg2);
                                                            }
                                                        });
        return null;
    }

    @Nullable
    private static JulianDate readDate(@Nonnull StkAttitudeFile stkAttitudeFile, @Nonnull StkAttitudeFileOptions readOptions, @Nonnull StkTagDataPair tagData) {
        String propertyValue = tagData.getData();
        GregorianDate gregorian = new GregorianDate();
        GregorianDate[] currentGregorian = new GregorianDate[]{gregorian };
        // Parsed dates are converted to TAI, the time standard used for all sample times.
        boolean parsedSuccessfully = GregorianDate.tryParse(propertyValue, currentGregorian);
        gregorian = currentGregorian[0];
        if (parsedSuccessfully) {
            return gregorian.toJulianDate().toTimeStandard(TimeStandard.getInternationalAtomicTime());
        }

        stkAttitudeFile.unsupportedPropertyValue(readOptions, tagData.getTag(), propertyValue, new Func3<Object, Object, String>(Localization.class, "stkFileUnableToParsePropertyAsDate", new Class[]{Object.class, Object.class}) {
            @Override
            public String invoke(Object arg1, Object arg2) {
                return Localization.stkFileUnableToParsePropertyAsDate(arg1, arg2);
            }
        });
        return null;
    }

    private static CentralBody readCentralBody(@Nonnull StkAttitudeFile stkAttitudeFile, @Nonnull StkAttitudeFileOptions readOptions, @Nonnull StkTagDataPair tagData) {
        String propertyValue = tagData.getData();
        CentralBody returnValue = StkFileHelper.stkNameToCentralBody(propertyValue);
        if (returnValue != null) {
            return returnValue;
        }

        stkAttitudeFile.unsupportedPropertyValue(readOptions, tagData.getTag(), propertyValue, new Func3<Object, Object, String>(Localization.class, "stkFileUnsupportedCentralBody", new Class[]{Object.class, Object.class}) {
            @Override
            public String invoke(Object arg1, Object arg2) {
                return Localization.stkFileUnsupportedCentralBody(arg1, arg2);
            }
        });
        return null;
    }

    private static InterpolationAlgorithm readInterpolationMethod(@Nonnull StkAttitudeFile stkAttitudeFile, @Nonnull StkAttitudeFileOptions readOptions, @Nonnull StkTagDataPair tagData) {
        String propertyValue = tagData.getData();
        // The comparison ignores case. Both Hermite and Hermitian map to Hermite, and an
        // unrecognised value yields null once recorded.
        if (StringHelper.equals(propertyValue, LagrangeName, StringComparison.ORDINAL_IGNORE_CASE))
        {
            return new LagrangePolynomialApproximation();
        }

        if (StringHelper.equals(propertyValue, HermiteName, StringComparison.ORDINAL_IGNORE_CASE) || StringHelper.equals(propertyValue, HermitianName, StringComparison.ORDINAL_IGNORE_CASE)) {
            return new HermitePolynomialApproximation();
        }

        stkAttitudeFile.unsupportedPropertyValue(readOptions, tagData.getTag(), propertyValue, new Func3<Object, Object, String>(Localization.class, "stkFileUnsupportedInterpolationMethod", new Class[]{Object.class, Object.class}) {
            @Override
            public String invoke(Object arg1, Object arg2) {
                return Localization.stkFileUnsupportedInterpolationMethod(arg1, arg2);
            }
        });
        return null;
    }

    @Nullable
    private static StkTimeFormat readTimeFormat(@Nonnull StkAttitudeFile stkAttitudeFile, @Nonnull StkAttitudeFileOptions readOptions, @Nonnull StkTagDataPair tagData) {
        String propertyValue = tagData.getData();
        // Only EpSec is recognised, ignoring case.
        if (StringHelper.equals(propertyValue, "EpSec", StringComparison.ORDINAL_IGNORE_CASE))
        {
            return StkTimeFormat.EP_SEC;
        }

        stkAttitudeFile.unsupportedPropertyValue(readOptions, tagData.getTag(), propertyValue, new Func3<Object, Object, String>(Localization.class, "stkFileUnsupportedTimeFormat", new Class[]{Object.class, Object.class}) {
            @Override
            public String invoke(Object arg1, Object arg2) {
                return Localization.stkFileUnsupportedTimeFormat(arg1, arg2);
            }
        });
        return null;
    }

    @Nullable
    private static StkAttitudeDeviations readAttitudeDeviations(@Nonnull StkAttitudeFile stkAttitudeFile, @Nonnull StkAttitudeFileOptions readOptions, @Nonnull StkTagDataPair tagData) {
        String propertyValue = tagData.getData();
        if (StringHelper.equals(propertyValue, RapidName, StringComparison.ORDINAL_IGNORE_CASE))
        {
            return StkAttitudeDeviations.RAPID;
        }

        stkAttitudeFile.unsupportedPropertyValue(readOptions, tagData.getTag(), propertyValue, new Func3<Object, Object, String>(Localization.class, "stkFileUnsupportedAttitudeDeviations", new Class[]{Object.class, Object.class}) {
            @Override
            public String invoke(Object arg1, Object arg2) {
                return Localization.stkFileUnsupportedAttitudeDeviations(arg1, arg2);
            }
        });
        return null;
    }

    public static class AttitudeTimeQuaternions extends Attitude
    {
        /// <summary>
        /// The name of this data as used in STK Files.
        /// </summary>
        @Nonnull
        public String getName() { return AttitudeTimeQuaternionsName; }

        /// <summary>
        /// Gets the times, in <see cref="TimeStandard.getInternationalAtomicTime()"/> (TAI)
        /// time system, at which the <see cref="getAttitudeData"/> is defined.
        /// </summary>
        /// <returns>A collection of date and time values.</returns>
        @Nonnull
        public List<JulianDate> getTimes() { return m_attitudeData.getDates(); }

        /**
         * Gets or sets the attitude data for this type.
         * The data reflects the layout of data in the attitude file in STK's convention, with
         * angular velocities in degrees per second. So <see cref="AttitudeData"/>
         * will deviate from <see cref="InterpolatorData"/> when angular velocity data is specified.
         */
        public final DateMotionCollection2<UnitQuaternion, Cartesian> getAttitudeData() {
            return m_attitudeData;
        }

        public final void setAttitudeData(DateMotionCollection2<UnitQuaternion, Cartesian> value) {
            m_attitudeData = value;
        }

        /**
         * The data that the interpolator created while reading works from, with angular velocities
         * in radians per second. This is not the same as <see cref="AttitudeData"/> if angular velocity is used.
         */
        @Deprecated
        @Nonnull
        @Internal
        public final DateMotionCollection2<UnitQuaternion, Cartesian> InterpolatorData = new DateMotionCollection2<UnitQuaternion, Cartesian>();

        private DateMotionCollection2<UnitQuaternion, Cartesian> m_attitudeData = new DateMotionCollection2<UnitQuaternion, Cartesian>();

        /// <summary>
        /// Converts <paramref name="data"/> from proper convention to the convention
        /// that STK uses in its file format.
        /// </summary>
        /// <param name="data">The data to convert.</param>
        /// <exception cref="ArgumentNullException">If <paramref name="data"/> is <c>null</c>.</exception>
        @Nonnull
        public static DateMotionCollection2<UnitQuaternion, Cartesian> convertToStkAttitudeConvention(@Nonnull DateMotionCollection2<UnitQuaternion, Cartesian> data)
        {
            if (data == null)
            {
                throw new ArgumentNullException("data");
            }

            // Order-0 data has no derivatives to convert, so the same instance is returned rather
            // than a new collection.
            if (data.getOrder() == 0) // just has quaternion data
            {
                return data;
            }

            DateMotionCollection2<UnitQuaternion, Cartesian> convertedData = new DateMotionCollection2<UnitQuaternion, Cartesian>();

            List<Motion2<UnitQuaternion, Cartesian>> motions = data.getMotions();
            List<JulianDate> dates = data.getDates();
            for (int i = 0; i < data.getCount(); ++i)
            {
                convertedData.add(dates.get(i), convertMotionToStk(motions.get(i)));
            }

            return convertedData;
        }

        /// <summary>
        /// Converts <paramref name="data"/> from the convention that STK uses in its file format
        /// to the proper convention.
        /// </summary>
        /// <param name="data">The data to convert.</param>
        /// <exception cref="ArgumentNullException">If <paramref name="data"/> is <c>null</c>.</exception>
        @Nonnull
        public static DateMotionCollection2<UnitQuaternion, Cartesian> convertFromStkAttitudeConvention(@Nonnull DateMotionCollection2<UnitQuaternion, Cartesian> data)
        {
            if (data == null)
            {
                throw new ArgumentNullException("data");
            }

            // As in convertToStkAttitudeConvention, order-0 data is returned as the same instance.
            if (data.getOrder() == 0) // just has quaternion data
            {
                return data;
            }

            DateMotionCollection2<UnitQuaternion, Cartesian> convertedData = new DateMotionCollection2<UnitQuaternion, Cartesian>();

            List<Motion2<UnitQuaternion, Cartesian>> motions = data.getMotions();
            List<JulianDate> dates = data.getDates();
            for (int i = 0; i < data.getCount(); ++i)
            {
                convertedData.add(dates.get(i), convertMotionFromStk(motions.get(i)));
            }

            return convertedData;
        }

        /// <summary>
        /// Converts <paramref name="motion"/> to the convention that STK uses in its file format.
        /// </summary>
        @Nonnull
        @Internal
        @Deprecated
        public static Motion2<UnitQuaternion, Cartesian> convertMotionToStk(@Nonnull Motion2<UnitQuaternion, Cartesian> motion)
        {
            // Each derivative is rotated by the orientation and converted from radians to degrees.
            Cartesian[] attitudeDataMotion = new Cartesian[motion.getOrder()];
            for (int i = 0; i < motion.getOrder(); ++i)
            {
                attitudeDataMotion[i] = new Cartesian();
            }

            for (int i = 0; i < motion.getOrder(); ++i)
            {
                // 57.29577951308232 is 180/π, so 1 rad/s becomes about 57.2958 deg/s. Index i
                // holds derivative i + 1 because get(0) is the orientation itself. Each derivative
                // is rotated by the orientation before scaling.
                attitudeDataMotion[i] = motion.get(i + 1).rotate(motion.getValue()).multiply(57.29577951308232);
            }
            return new Motion2<UnitQuaternion, Cartesian>(motion.getValue(), attitudeDataMotion);
        }

        /// <summary>
        /// Converts <paramref name="motion"/> from the convention that STK uses in its file format.
        /// </summary>
        @Nonnull
        @Internal
        @Deprecated
        public static Motion2<UnitQuaternion, Cartesian> convertMotionFromStk(@Nonnull Motion2<UnitQuaternion, Cartesian> motion)
        {
            // Each derivative is rotated by the conjugate of the orientation and converted from degrees to radians.
            Cartesian[] attitudeDataMotion = new Cartesian[motion.getOrder()];
            for (int i = 0; i < motion.getOrder(); ++i)
            {
                attitudeDataMotion[i] = new Cartesian();
            }

            for (int i = 0; i < motion.getOrder(); ++i)
            {
                // 0.017453292519943295 is π/180, the inverse of the factor in convertMotionToStk,
                // so 57.2958 deg/s maps back to 1 rad/s. Rotating by the conjugate undoes the
                // rotation applied there.
                attitudeDataMotion[i] = motion.get(i + 1).rotate(motion.getValue().conjugate()).multiply(0.017453292519943295);
            }
            return new Motion2<UnitQuaternion, Cartesian>(motion.getValue(), attitudeDataMotion);
        }

        /**
         * Gets or sets the axes in which the attitude orientation is defined.
         */
        public final Axes getCoordinateAxes() {
            return m_coordinateAxes;
        }

        public final void setCoordinateAxes(Axes value) {
            m_coordinateAxes = value;
        }

        private Axes m_coordinateAxes;

        @Override
        public RotationalMotionInterpolator getInterpolator() {
            return m_interpolator;
        }

        @Override
        public void setInterpolator(RotationalMotionInterpolator value) {
            m_interpolator = value;
        }

        private RotationalMotionInterpolator m_interpolator;

        /// <summary>
        /// Creates the <see cref="Axes"/> interpolated by this attitude type.
        /// </summary>
        @Override
        @Nonnull
        public Axes createAxes()
        {
            // Without coordinate axes, the data is taken as Earth inertial.
            Axes orientationAxes = getCoordinateAxes() != null ? getCoordinateAxes() : CentralBodiesFacet.getFromContext().getEarth().getInertialFrame().getAxes();

            RotationalMotionInterpolator interpolator = getInterpolator();
            // The default linear degree-1 interpolator is local only. It is not stored, so
            // getInterpolator stays null after this call.
            if (interpolator == null)
            {
                PropertyInvalidException.validateNonNull(getAttitudeData(), "AttitudeData");

                // Provide a default interpolator in case the user hasn't set one yet.
                interpolator = new RotationalMotionInterpolator(new LinearApproximation(), 1, convertFromStkAttitudeConvention(getAttitudeData()));
            }
            else if (interpolator.getData() == null)
            {
                PropertyInvalidException.validateNonNull(getAttitudeData(), "AttitudeData");

                // This sets the data on the stored interpolator, so the change persists on it.
                interpolator.setData(convertFromStkAttitudeConvention(getAttitudeData()));
            }

            return new AxesInterpolator(orientationAxes, interpolator);
        }
    }

    public static class AttitudeTimeQuatAngVels extends AttitudeTimeQuaternions
    {
        /// <summary>
        /// The name of this data as used in STK Files.
        /// </summary>
        @Nonnull
        public String getName() { return AttitudeTimeQuatAngVelsName; }
    }

    public static class AttitudeTimeQuatScalarFirst extends AttitudeTimeQuaternions
    {
        /// <summary>
        /// The name of this data as used in STK Files.
        /// </summary>
        @Nonnull
        public String getName() { return AttitudeTimeQuatScalarFirstName; }
    }

    public static abstract class Attitude
    {
        /// <summary>
        /// The name of this data as used in STK Files.
        /// </summary>
        @Nonnull
        public abstract String getName();

        /// <summary>
        /// Gets the times, in <see cref="TimeStandard.getInternationalAtomicTime"/> (TAI) time system, at which
        /// the <see cref="Interpolator"/> is defined.
        /// </summary>
        /// <returns>A collection of <see cref="JulianDate"/> values.</returns>
        @Nonnull
        public abstract List<JulianDate> getTimes();

        public abstract RotationalMotionInterpolator getInterpolator();

        public abstract void setInterpolator(RotationalMotionInterpolator value);

        /// <summary>
        /// Creates the <see cref="Axes"/> interpolated by this attitude type.
        /// </summary>
        @Nonnull
        public abstract Axes createAxes();
    }

    private static final class RawPropertyData
    {
        /// <summary>
        /// Gets the ScenarioEpoch property specified in the attitude file.
        /// </summary>
        public JulianDate ScenarioEpoch = null;

        /// <summary>
        /// Gets the BlockingFactor property specified in the attitude file.
        /// </summary>
        public Integer BlockingFactor = null;

        /// <summary>
        /// Gets the InterpolationOrder property specified in the attitude file.
        /// </summary>
        public Integer InterpolationOrder = null;

        /// <summary>
        /// Gets the InterpolationMethod property specified in the attitude file.
        /// </summary>
        public InterpolationAlgorithm InterpolationMethod;

        public Integer NumberOfAttitudePoints = null;

        public StkAttitudeDeviations AttitudeDeviations = null;

        public CentralBody CentralBody;

        public JulianDate CoordinateAxesEpoch = null;

        public String CoordinateAxes;

        public StkTimeFormat TimeFormat = null;
    }

    private static abstract class DataReader
    {
        protected DataReader() {
        }

        protected DataReader(@Nonnull StkAttitudeFile attitudeFile, @Nonnull StkAttitudeFileOptions readOptions, @Nonnull StkAttitudeFile.RawPropertyData propertyData)
        {
            m_attitudeFile = attitudeFile;
            m_readOptions = readOptions;
            m_propertyData = propertyData;

            // The ScenarioEpoch is resolved when the data header line is reached, so a
            // ScenarioEpoch property only takes effect if it comes before the data block. With
            // OverrideScenarioEpoch the option's epoch replaces any value from the file; otherwise
            // the option is only a fallback. A null result either way throws.
            if (readOptions.getOverrideScenarioEpoch())
            {
                propertyData.ScenarioEpoch = readOptions.getScenarioEpoch();
                if (propertyData.ScenarioEpoch == null)
                {
                    throw new InvalidDataException(Localization.getScenarioEpochNotSpecified());
                }
            }
            else if (propertyData.ScenarioEpoch == null)
            {
                propertyData.ScenarioEpoch = readOptions.getScenarioEpoch();
                if (propertyData.ScenarioEpoch == null)
                {
                    throw new InvalidDataException(Localization.scenarioEpochNotInFile("StkAttitudeFileOptions"));
                }
            }
        }
        private StkAttitudeFile m_attitudeFile;
        protected final StkAttitudeFile getAttitudeFile()
        {
            return m_attitudeFile;
        }

        private StkAttitudeFileOptions m_readOptions;
        protected final StkAttitudeFileOptions getReadOptions()
        {
            return m_readOptions;
        }

        private StkAttitudeFile.RawPropertyData m_propertyData;
        protected final StkAttitudeFile.RawPropertyData getPropertyData()
        {
            return m_propertyData;
        }

        /**
         * Reads through the attitude data block from a file, populating the associated fields of the attitudeFile
         * @param reader The reader representing this attitude data block.
         * @return The first line that this reader didn't handle, or null if the end of the reader was reached.
         */
        @Nullable
        public final String read(@Nonnull BufferedReader reader) {
            String line;
            // Lines are trimmed before handling, so the line returned to the caller for unreading
            // is the trimmed text.
            while ((line = TextReaderHelper.readLine(reader)) != null) {
                line = line.trim();
                if (!read(line)) {
                    return line;
                }
            }

            return null;
        }

        protected abstract boolean read(@Nonnull String line);

        @Nonnull
        protected static final char[] DataSeparators = new char[]{' ', '\t'};
        protected static double readDouble(String input)
        {
            double value = 0.0;
            double[] currentValue = new double[]{value};
            boolean parsed = DoubleHelper.tryParse(input, NumberStyles.FLOAT, CultureInfoHelper.getInvariantCulture(), currentValue);
            value = currentValue[0];
            if (parsed)
            {
                return value;
            }

            throw new InvalidDataException(Localization.unableToParseDouble(input));
        }
    }

    private static final class DataReaderQuatAngVel extends DataReader
    {
        private boolean m_scalarFirst;
        public DataReaderQuatAngVel(@Nonnull StkAttitudeFile attitudeFile, @Nonnull StkAttitudeFileOptions readOptions, @Nonnull StkAttitudeFile.RawPropertyData propertyData, int order, boolean scalarFirst)
        {
            // CentralBody, CoordinateAxes, CoordinateAxesEpoch, InterpolationMethod and
            // InterpolationOrder are all consumed here. Only properties seen before the data
            // header line count.
            super(attitudeFile, readOptions, propertyData);

            m_scalarFirst = scalarFirst;

            if (order == 0)
            {
                if (scalarFirst)
                {
                    m_rotations = new AttitudeTimeQuatScalarFirst();
                }
                else
                {
                    m_rotations = new AttitudeTimeQuaternions();
                }
            }
            else if (order > 0)
            {
                m_rotations = new AttitudeTimeQuatAngVels();
            }
            // A later data block in the same section creates a new reader and replaces this object
            // on the file.
            attitudeFile.setData(m_rotations);

            // A missing CentralBody defaults to Earth and a missing CoordinateAxes to Inertial. A
            // CentralBody value that failed to parse and was ignored also arrives here as null.
            if (propertyData.CentralBody == null)
            {
                propertyData.CentralBody = CentralBodiesFacet.getFromContext().getEarth();
            }

            if (propertyData.CoordinateAxes == null)
            {
                propertyData.CoordinateAxes = InertialName;
            }

            m_rotations.setCoordinateAxes(StkFileHelper.stkNameToAxes(propertyData.CentralBody, propertyData.CoordinateAxes));

            // An unknown axes name throws unless unsupported values are ignored. In that case it
            // is recorded and the central body's inertial axes are used.
            if (m_rotations.getCoordinateAxes() == null)
            {
                attitudeFile.unsupportedPropertyValue(readOptions, CoordinateAxesProperty, propertyData.CoordinateAxes, new Func3<Object, Object, String>(Localization.class, "stkFileUnsupportedCoordinateAxes", new Class[]{Object.class, Object.class}) {
                    @Override
                    public String invoke(Object arg1, Object arg2) {
                        return Localization.stkFileUnsupportedCoordinateAxes(arg1, arg2);
                    }
                });

                m_rotations.setCoordinateAxes(propertyData.CentralBody.getInertialFrame().getAxes());
            }

            // CoordinateAxesEpoch only takes effect when the resolved axes are fixed at a date.
            // For other axes it is read but not applied.
            if (propertyData.CoordinateAxesEpoch != null)
            {
                Axes coordinateAxes = m_rotations.getCoordinateAxes();
                AxesFixedAtJulianDate fixedAxes = coordinateAxes instanceof AxesFixedAtJulianDate ? (AxesFixedAtJulianDate) coordinateAxes : null;
                if (fixedAxes != null)
                {
                    fixedAxes.setFixedAt(ValueDefinition.toValueDefinition(propertyData.CoordinateAxesEpoch));
                }
            }

            // An unrecognised InterpolationMethod that was ignored also lands here as null and
            // becomes Lagrange.
            if (propertyData.InterpolationMethod == null)
            {
                propertyData.InterpolationMethod = new LagrangePolynomialApproximation();
            }

            // A missing or ignored unparseable InterpolationOrder gives degree 1.
            int degreeOfInterpolation = propertyData.InterpolationOrder != null ? propertyData.InterpolationOrder : 1;

            int requiredDegreeOfInterpolation = degreeOfInterpolation;
            if (propertyData.InterpolationMethod instanceof HermitePolynomialApproximation) {
                // For Hermite the file's InterpolationOrder n becomes the interpolator degree 2n +
                // 1, so an InterpolationOrder of 3 gives degree 7. Lagrange uses the value
                // unchanged. The writer reverses this through getRequiredDataPoints minus one.
                requiredDegreeOfInterpolation = 2 * degreeOfInterpolation + 1;
            }

            // This is the number of values per row after the time column: 4 quaternion components
            // plus 3 per derivative. Order 0 gives 4 and order 1 gives 7.
            m_numberOfValuesPerDataPoint = 4 + 3 * order;
            m_readBuffer = new double[m_numberOfValuesPerDataPoint];
            // The interpolator is built over InterpolatorData, in radians and rotated, not over
            // AttitudeData, which keeps the file's degrees.
            m_rotations.setInterpolator(new RotationalMotionInterpolator(propertyData.InterpolationMethod, requiredDegreeOfInterpolation, m_rotations.InterpolatorData));
        }

        private AttitudeTimeQuaternions m_rotations;
        @Nonnull
        private double[] m_readBuffer;
        private int m_numberOfValuesPerDataPoint;
        private int m_pointsRead;

        protected boolean read(String line)
        {
            String[] values = StringHelper.split(line, DataSeparators, StringSplitOptions.REMOVE_EMPTY_ENTRIES);

            if (values.length == 0)
            {
                // Read nothing; return true, because nothing indicates we aren't done.
                return true;
            }

            double seconds = 0;
            double[] currentSeconds = new double[]{seconds};
            boolean parsed = DoubleHelper.tryParse(values[0], NumberStyles.FLOAT, CultureInfoHelper.getInvariantCulture(), currentSeconds);
            seconds = currentSeconds[0];
            // A first token that is not a number ends the block, and that line goes back to the
            // section reader. The point count is checked only here, so a block that runs to the
            // end of input is not checked.
            if (!parsed)
            {
                if (getPropertyData().NumberOfAttitudePoints != null)
                {
                    if (m_pointsRead != (int)getPropertyData().NumberOfAttitudePoints)
                    {
                        // With unsupported values ignored, the declared count is recorded under
                        // NumberOfAttitudePoints and reading continues. Otherwise the message,
                        // which includes the number of points actually read, is thrown.
                        getAttitudeFile().unsupportedPropertyValue(getReadOptions(), NumberOfAttitudePointsProperty, Integer.toString((int)getPropertyData().NumberOfAttitudePoints),
                                                                                new Func3<Object, Object, String>() {
                            @Override
                            public String invoke(Object arg1, Object arg2) {
                                return Localization.stkFileIncorrectNumberOfAttitudePoints(arg1, arg2, m_pointsRead);
                            }
                        });
                    }
                }

                // then values[0] was not a double, indicating we are done reading this block.
                return false;
            }

            // Every row must hold exactly the time plus the expected values: 5 tokens for
            // quaternions, 8 with angular velocities. A mismatch throws whatever the read options
            // say.
            if (values.length != m_numberOfValuesPerDataPoint + 1)
            {
                throw new InvalidDataException(Localization.stkFileWrongNumberOfElementsInDataBlock(getAttitudeFile().getData().getName(), values.length, m_numberOfValuesPerDataPoint + 1));
            }

            // Times are seconds after the ScenarioEpoch, which the base constructor guarantees is
            // set. A value of 60.5 means 60.5 s after that epoch.
            JulianDate time = getPropertyData().ScenarioEpoch.addSeconds(seconds);

            for (int i = 1; i < values.length; ++i)
            {
                // A value column that is not a number throws from readDouble, regardless of the
                // ignore options.
                m_readBuffer[i - 1] = readDouble(values[i]);
            }

            addNewDataPoint(time, m_readBuffer);
            ++m_pointsRead;
            return true;
        }

        private void addNewDataPoint(@Nonnull JulianDate time, @Nonnull double[] readBuffer)
        {
            UnitQuaternion orientation = new UnitQuaternion();
            if (m_scalarFirst)
            {
                orientation = new UnitQuaternion(readBuffer[0], readBuffer[1], readBuffer[2], readBuffer[3]);
            } else
            {
                // The scalar-last layout stores the columns as x, y, z, w, so the fourth value
                // becomes the scalar. The constructor takes the scalar first, as the scalar-first
                // branch shows by passing the columns in order.
                orientation = new UnitQuaternion(readBuffer[3], readBuffer[0], readBuffer[1], readBuffer[2]);
            }

            // The buffer length was fixed from the order in the constructor, so a length of 4
            // means the block carries no angular velocity.
            if (readBuffer.length == 4) // just quaternion data
            {
                m_rotations.getAttitudeData().add(time, orientation);
                // Both collections receive every point, so their dates stay aligned index for
                // index.
                m_rotations.InterpolatorData.add(time, orientation);
            } else // quaternions & angular velocities
            {
                // Angular velocity is read from buffer positions 4 to 6, right after the four
                // quaternion components.
                Cartesian angularVelocity = new Cartesian(readBuffer, 4);

                // The attitude data keeps the angular velocity as written in the file.
                m_rotations.getAttitudeData().add(time, orientation, angularVelocity);
                // The interpolator data gets the angular velocity converted to radians
                // and rotated by the conjugate of the orientation.
                double x = Trig.degreesToRadians(angularVelocity.getX());
                double y = Trig.degreesToRadians(angularVelocity.getY());
                double z = Trig.degreesToRadians(angularVelocity.getZ());
                angularVelocity = new Cartesian(x, y, z).rotate(orientation.conjugate());
                m_rotations.InterpolatorData.add(time, orientation, angularVelocity);
            }
        }
    }

    private static final class DataWriterQuatAngVel
    {
        @Nonnull
        private AttitudeTimeQuaternions m_rotations;
        private int m_order;
        private boolean m_scalarFirst;
        private boolean m_prettyPrinting;
        private Axes m_targetAxes;

        public DataWriterQuatAngVel(@Nonnull StkAttitudeFile attitudeFile, boolean prettyPrinting)
        {
            Attitude data = attitudeFile.getData();
            // Every type writeTo accepts derives from AttitudeTimeQuaternions, so this cast
            // succeeds for all of them.
            m_rotations = data instanceof AttitudeTimeQuaternions ? (AttitudeTimeQuaternions) data : null;
            if (m_rotations == null) {
                throw new IllegalStateException(Localization.getDataWriterUnknownFormat());
            }

            // Only AttitudeTimeQuatAngVels writes angular velocity. AttitudeTimeQuatScalarFirst
            // passes the cast above as a subclass and is told apart here by its type.
            m_order = (attitudeFile.getData() instanceof AttitudeTimeQuatAngVels) ? 1 : 0;
            m_scalarFirst = attitudeFile.getData() instanceof AttitudeTimeQuatScalarFirst;
            m_prettyPrinting = prettyPrinting;
        }

        public final void fillProperties(@Nonnull Map<String, String> properties, @Nonnull StkAttitudeFileVersion fileVersion)
        {
            // The first sample's date becomes the written epoch, so the first row's time column is
            // 0. With no samples, the current time only fills the header.
            if (m_rotations.getAttitudeData().getCount() > 0) {
                m_scenarioEpoch = m_rotations.getAttitudeData().getDates().get(0);
            } else {
                m_scenarioEpoch = JulianDate.getNow();
            }

            CentralBody targetCentralBody = null;
            if (m_rotations.getCoordinateAxes() != null) {
                String targetOrientationAxes = null;
                m_targetAxes = m_rotations.getCoordinateAxes();
                CentralBody[] currentTargetCentralBody = new CentralBody[]{targetCentralBody};
                targetOrientationAxes = StkFileHelper.axesToStkName(m_targetAxes, currentTargetCentralBody);
                targetCentralBody = currentTargetCentralBody[0];

                // While the [CoordinateAxes] could not be found or mapped to an STK orientationAxes name or CentralBody... move up the frame tree
                while (targetOrientationAxes == null && m_targetAxes != Axes.getRoot() && m_targetAxes != null)
                {
                    AxesEvaluator targetEvaluator = m_targetAxes.getEvaluator();
                    try
                    {
                        TimeInterval1<Axes> definedInInterval = targetEvaluator.getDefinedInIntervals().findIntervalContainingDate(m_scenarioEpoch);
                        if (definedInInterval == null)
                        {
                            break;
                        }

                        m_targetAxes = definedInInterval.getData();
                    }
                    finally
                    {
                        DisposeHelper.dispose(targetEvaluator);
                    }
                    CentralBody[] currentTargetCentralBody1 = new CentralBody[]{targetCentralBody};
                    targetOrientationAxes = StkFileHelper.axesToStkName(m_targetAxes, currentTargetCentralBody1);
                    targetCentralBody = currentTargetCentralBody1[0];
                }

                // The fallback to Earth inertial also replaces m_targetAxes, and write transforms
                // every sample into m_targetAxes, so the data follows the header.
                if (targetOrientationAxes == null)
                {
                    // Could not be found, make it Earth Inertial
                    targetCentralBody = CentralBodiesFacet.getFromContext().getEarth();
                    m_targetAxes = targetCentralBody.getInertialFrame().getAxes();
                    targetOrientationAxes = InertialName;
                }
                else
                {
                    // If the target axes are fixed at an epoch, write that epoch.
                    JulianDate coordinateAxesEpoch = null;
                    JulianDate[] currentCoordinateAxesEpoch = new JulianDate[]{coordinateAxesEpoch};
                    // The epoch is written only when the axes found are fixed at an epoch. This
                    // mirrors how the reader applies CoordinateAxesEpoch only to
                    // AxesFixedAtJulianDate.
                    if (StkFileHelper.tryGetFixedEpoch(m_targetAxes, currentCoordinateAxesEpoch))
                    {
                        coordinateAxesEpoch = currentCoordinateAxesEpoch[0];

                        // Write CoordinateAxesEpoch
                        properties.put(CoordinateAxesEpochProperty, StkFileHelper.formatDate(coordinateAxesEpoch));
                    }
                }

                // Write out the coordinate axes (targetOrientationAxes) and
                // the central body that these axes are centered at (targetCentralBody).
                properties.put(CoordinateAxesProperty, targetOrientationAxes);
                properties.put(CentralBodyProperty, targetCentralBody.getName());
            }

            // InterpolationOrder and InterpolationMethod appear only when an interpolator is set.
            // Data from configureFromAxes has none until configureInterpolation is called.
            if (m_rotations.getInterpolator() != null) {
                int degreeOfInterpolation = m_rotations.getInterpolator().getDegree();
                int orderOfInterpolatedMotion = m_rotations.getInterpolator().getData().getOrder();

                // The written InterpolationOrder is the number of points the algorithm needs minus
                // one, not the stored degree. This keeps it consistent with the Hermite widening
                // applied when reading. The interpolator's data must be set here, because its
                // order is part of the count.
                properties.put(InterpolationOrderProperty,
                               IntHelper.toString(m_rotations.getInterpolator().getInterpolationAlgorithm().getInterpolator().getRequiredDataPoints(degreeOfInterpolation, orderOfInterpolatedMotion) - 1, CultureInfoHelper.getInvariantCulture()));
                if (m_rotations.getInterpolator().getInterpolationAlgorithm() instanceof LagrangePolynomialApproximation) {
                    properties.put(InterpolationMethodProperty, LagrangeName);
                } else if (m_rotations.getInterpolator().getInterpolationAlgorithm() instanceof HermitePolynomialApproximation) {
                    properties.put(InterpolationMethodProperty, HermiteName);
                } else if (m_rotations.getInterpolator().getInterpolationAlgorithm() instanceof LinearApproximation) {
                    // LinearApproximation is written as Lagrange, so such a file reads back with
                    // LagrangePolynomialApproximation.
                    properties.put(InterpolationMethodProperty, LagrangeName);
                }
            }

            // The count comes from getTimes, which returns the AttitudeData dates, so it matches
            // the number of rows write emits.
            properties.put(NumberOfAttitudePointsProperty, IntHelper.toString(m_rotations.getTimes().size(), CultureInfoHelper.getInvariantCulture()));
            properties.put(ScenarioEpochProperty, StkFileHelper.formatDate(m_scenarioEpoch));
        }

        public final void write(StkFileWriter stkFileWriter)
        {
            // Evaluates the transformation between the target axes written to the file
            // and the coordinate axes of the attitude data.
            AxesEvaluator targetAxesEvaluator = null;
            // m_targetAxes is set in fillProperties whenever the coordinate axes are non-null, so
            // the transform exists exactly when the header names axes.
            if (m_targetAxes != null && m_rotations.getCoordinateAxes() != null)
            {
                targetAxesEvaluator = GeometryTransformer.getAxesTransformation(m_targetAxes, m_rotations.getCoordinateAxes());
            }

            try
            {

                StkFileWriter.PrettyPrintingHelper prettyPrintingHelper = null;

                if (m_prettyPrinting)
                {
                    // This column count must match the values stored per row below: 5 for
                    // quaternions, 8 with angular velocities.
                    int numberOfValuesPerDataPoint = 5; // Time and the four quaternion components
                    if (m_order > 0)
                    {
                        numberOfValuesPerDataPoint += 3; // Rx, Ry, Rz angular velocities
                    }
                    // if we move up to angular acceleration, we will have to change this.

                    prettyPrintingHelper = new StkFileWriter.PrettyPrintingHelper(numberOfValuesPerDataPoint, m_rotations.getAttitudeData().getCount());
                }

                for (int i = 0; i < m_rotations.getAttitudeData().getCount(); ++i)
                {
                    Motion2<UnitQuaternion, Cartesian> assumedData = m_rotations.getAttitudeData().getMotions().get(i);
                    if (targetAxesEvaluator != null)
                    {
                        // AttitudeData holds angular velocity in STK convention, in degrees and
                        // rotated. It must be converted to radians in the proper convention before
                        // composing with the axes transformation.
                        if (assumedData.getOrder() > 0)
                        {
                            // Convert the angular velocity back from the STK convention before composing.
                            assumedData = AttitudeTimeQuaternions.convertMotionFromStk(assumedData);
                        }
                        // Each sample is composed with the transformation between the header's
                        // axes and the data's own axes at that sample's date, evaluated to the
                        // same order as the data.
                        assumedData = RotationalTransformation.compose(assumedData, targetAxesEvaluator.evaluate(m_rotations.getTimes().get(i), m_order), m_order);
                    }

                    Duration secondsSinceEpoch = JulianDate.subtract(m_rotations.getTimes().get(i), m_scenarioEpoch);
                    double time = secondsSinceEpoch.getTotalSeconds();
                    UnitQuaternion orientation = assumedData.getValue();
                    Cartesian angularVelocity = null;
                    if (m_order > 0) // if the data in AttitudeData has angular velocity
                    {
                        // The file is written in the STK convention.
                        angularVelocity = targetAxesEvaluator != null ? AttitudeTimeQuaternions.convertMotionToStk(assumedData).get(1) : assumedData.get(1);
                    } // End getting angular velocity

                    // These four locals hold the file columns in order, not the named quaternion
                    // parts. For the scalar-last layout the first column is X and the last is W,
                    // which mirrors how rows are parsed when reading.
                    double orientationW = m_scalarFirst ? orientation.getW() : orientation.getX();
                    double orientationX = m_scalarFirst ? orientation.getX() : orientation.getY();
                    double orientationY = m_scalarFirst ? orientation.getY() : orientation.getZ();
                    double orientationZ = m_scalarFirst ? orientation.getZ() : orientation.getW();

                    if (m_prettyPrinting && prettyPrintingHelper != null)
                    {
                        int j = 0;
                        prettyPrintingHelper.storeData(i, j++, time);
                        prettyPrintingHelper.storeData(i, j++, orientationW);
                        prettyPrintingHelper.storeData(i, j++, orientationX);
                        prettyPrintingHelper.storeData(i, j++, orientationY);
                        prettyPrintingHelper.storeData(i, j++, orientationZ);
                        if (angularVelocity != null)
                        {
                            prettyPrintingHelper.storeData(i, j++, angularVelocity.getX());
                            prettyPrintingHelper.storeData(i, j++, angularVelocity.getY());
                            // The last column takes j without incrementing, so j ends at index 7
                            // of the 8 columns.
                            prettyPrintingHelper.storeData(i, j, angularVelocity.getZ());
                        }
                    } else
                    {
                        // The invariant culture keeps the decimal separator a point, which matches
                        // the reader's invariant parsing.
                        stkFileWriter.write(StringHelper.format(CultureInfoHelper.getInvariantCulture(), "{0} {1} {2} {3} {4}", time, orientationW, orientationX, orientationY, orientationZ));
                        if (angularVelocity != null)
                        {
                            stkFileWriter.write(StringHelper.format(CultureInfoHelper.getInvariantCulture(), " {0} {1} {2}", angularVelocity.getX(), angularVelocity.getY(), angularVelocity.getZ()));
                        }
                        stkFileWriter.writeLine();
                    }
                } // End for through all orientation data

                // Rows are only buffered above in pretty-printing mode. They reach the writer
                // here, after the loop.
                if (prettyPrintingHelper != null)
                {
                    prettyPrintingHelper.writeData(stkFileWriter);
                }
            }
            finally
            {
                DisposeHelper.dispose(targetAxesEvaluator);
            }
        }

        @Nonnull
        private JulianDate m_scenarioEpoch = new JulianDate();

    }

    /**
     * This reader is built with the no-argument constructor, so skipping a block never requires a
     * scenario epoch.
     */
    private static final class DataReaderIgnore extends DataReader
    {
        @Override
        protected boolean read(String line) {
            if (StringHelper.isNullOrEmpty(line)) {
                return true;
            }

            // The token up to the first space or tab decides: a number continues the ignored block
            // and anything else ends it. Blank lines also continue it.
            int separatorIndex = StringHelper.indexOfAny(line, DataSeparators);
            String testValue = separatorIndex < 0 ? line : StringHelper.substring(line, 0, separatorIndex);

            double value = 0.0;
            double[] currentValue = new double[]{value};
            boolean parsed = DoubleHelper.tryParse(testValue, NumberStyles.FLOAT, CultureInfoHelper.getInvariantCulture(), currentValue);
            value = currentValue[0];
            // Lines starting with a number belong to the ignored data block; any other line ends it.
            return parsed;
        }
    }

    private static enum StkTimeFormat implements Enumeration {
        EP_SEC(0);

        private final int value;

        StkTimeFormat(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        @Nonnull
        public static StkTimeFormat getFromValue(int value) {
            switch (value) {
                case 0:
                    return EP_SEC;
                default:
                    throw new IllegalArgumentException("Undefined enum value.");
            }
        }

        @Nonnull
        public static StkTimeFormat getDefault() {
            return EP_SEC;
        }
    }

    private static enum StkAttitudeDeviations implements Enumeration {
        RAPID(0);

        private final int value;

        StkAttitudeDeviations(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        @Nonnull
        public static StkAttitudeDeviations getFromValue(int value) {
            switch (value) {
                case 0:
                    return RAPID;
                default:
                    throw new IllegalArgumentException("Undefined enum value.");
            }
        }

        @Nonnull
        public static StkAttitudeDeviations getDefault() {
            return RAPID;
        }
    }

    private static final class AttitudePropertiesComparer extends StkPropertiesComparer
    {
        @Override
        protected int getPropertyOrder(String propertyName)
        {
            if (propertyName == null)
            {
                return 0;
            }

            // Names match here with exact case, while the property map ignores case. Unlisted
            // names and null share order 0.
            switch (propertyName)
            {
                case NumberOfAttitudePointsProperty:
                    return 1;

                case BlockingFactorProperty:
                    return 2;

                case InterpolationOrderProperty:
                    return 3;

                case InterpolationMethodProperty:
                    return 4;

                case InterpolationInOriginalProperty:
                    return 5;

                case AttitudeDeviationsProperty:
                    return 6;

                case FileDispositionProperty:
                    return 7;

                case CentralBodyProperty:
                    return 8;

                case ScenarioEpochProperty:
                    return 9;

                case CoordinateAxesProperty:
                    return 10;

                case CoordinateAxesEpochProperty:
                    return 11;

                case TimeFormatProperty:
                    return 12;

                default:
                    return 0;
            }
        }
    }

    private static final String AttitudeSectionName = "Attitude";
    private static final String NumberOfAttitudePointsProperty = "NumberOfAttitudePoints";
    private static final String BlockingFactorProperty = "BlockingFactor";
    private static final String InterpolationOrderProperty = "InterpolationOrder";
    private static final String InterpolationMethodProperty = "InterpolationMethod";
    private static final String InterpolationInOriginalProperty = "InterpolationInOriginal";
    private static final String AttitudeDeviationsProperty = "AttitudeDeviations";
    private static final String FileDispositionProperty = "FileDisposition";
    private static final String CentralBodyProperty = "CentralBody";
    private static final String ScenarioEpochProperty = "ScenarioEpoch";
    private static final String CoordinateAxesProperty = "CoordinateAxes";
    private static final String CoordinateAxesEpochProperty = "CoordinateAxesEpoch";
    private static final String TimeFormatProperty = "TimeFormat";

    private static final String InertialName = "Inertial";


    private static final String HermiteName = "Hermite";
    private static final String HermitianName = "Hermitian";
    private static final String LagrangeName = "Lagrange";

    private static final String RapidName = "Rapid";

    private static final String AttitudeTimeQuaternionsName = "AttitudeTimeQuaternions";
    private static final String AttitudeTimeQuatAngVelsName = "AttitudeTimeQuatAngVels";
    private static final String AttitudeTimeQuatScalarFirstName = "AttitudeTimeQuatScalarFirst";
}
