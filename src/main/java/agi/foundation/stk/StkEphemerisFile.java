/*
 * Reads and writes STK ephemeris text files, and holds the parsed metadata, the Cartesian,
 * cartographic or longitude-latitude-radius samples and any position or position-velocity
 * covariance. Reading registers per-tag callbacks on nested block readers. Scalar properties fill
 * a shared RawPropertyData, and when a data-format keyword appears, a DataReader reads those
 * properties, installs an Ephemeris or Covariance object on the file and consumes numeric rows
 * until a line it rejects, which goes back to the block reader. Writing picks a DataWriter by the
 * ephemeris name, lets it add computed properties, then emits the version line, the Ephemeris
 * block, optional segment boundary times, the sample rows and any covariance rows. The Ephemeris
 * and Covariance types convert their stored units and dates to meters and TAI only when an
 * interpolator is first requested.
 */
package agi.foundation.stk;

import agi.foundation.ComponentLibrary;
import agi.foundation.DateMotionCollection1;
import agi.foundation.DateMotionCollection2;
import agi.foundation.Localization;
import agi.foundation.Motion1;
import agi.foundation.PropertyInvalidException;
import agi.foundation.Trig;
import agi.foundation.UnsupportedCaseException;
import agi.foundation.celestial.CentralBodiesFacet;
import agi.foundation.celestial.CentralBody;
import agi.foundation.compatibility.ArgumentException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.ArrayHelper;
import agi.foundation.compatibility.CultureInfoHelper;
import agi.foundation.compatibility.Delegate;
import agi.foundation.compatibility.DisposeHelper;
import agi.foundation.compatibility.DoubleHelper;
import agi.foundation.compatibility.Enumeration;
import agi.foundation.compatibility.EqualityComparerHashMap;
import agi.foundation.compatibility.Func2;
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
import agi.foundation.coordinates.Cartographic;
import agi.foundation.coordinates.Covariance3By3SizeAndOrientation;
import agi.foundation.coordinates.KinematicTransformation;
import agi.foundation.coordinates.LongitudeLatitudeRadius;
import agi.foundation.coordinates.Matrix3By3;
import agi.foundation.coordinates.Matrix3By3Symmetric;
import agi.foundation.coordinates.Matrix6By6;
import agi.foundation.coordinates.Matrix6By6Symmetric;
import agi.foundation.geometry.Axes;
import agi.foundation.geometry.AxesFixedAtJulianDate;
import agi.foundation.geometry.GeometryTransformer;
import agi.foundation.geometry.Point;
import agi.foundation.geometry.PointEvaluator;
import agi.foundation.geometry.PointInReferenceFrame;
import agi.foundation.geometry.PointInterpolator;
import agi.foundation.geometry.ReferenceFrame;
import agi.foundation.geometry.ReferenceFrameEvaluator;
import agi.foundation.infrastructure.ValueDefinition;
import agi.foundation.numericalmethods.Covariance3By3SizeAndOrientationInterpolator;
import agi.foundation.numericalmethods.TranslationalMotionInterpolator;
import agi.foundation.numericalmethods.advanced.HermitePolynomialApproximation;
import agi.foundation.numericalmethods.advanced.InterpolationAlgorithm;
import agi.foundation.numericalmethods.advanced.LagrangeOrbitVariationOfParameters;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Represents an STK ephemeris (.e) file.
 * @see DateMotionCollection1
 */
public class StkEphemerisFile {
  /**
   * Block and property tag names, used both to register read handlers and to write the file; the
   * property maps compare keys without case, while the ordering comparer below switches on these
   * exact spellings.
   */
  private static final String EphemerisSectionName = "Ephemeris";
  private static final String SegmentBoundaryTimesSectionName = "SegmentBoundaryTimes";
  private static final String NumberOfEphemerisPointsProperty = "NumberOfEphemerisPoints";
  private static final String NumberOfCovariancePointsProperty = "NumberOfCovariancePoints";
  private static final String ScenarioEpochProperty = "ScenarioEpoch";
  private static final String HeightAboveSurfaceProperty = "HeightAboveSurface";
  private static final String InterpolationMethodProperty = "InterpolationMethod";
  private static final String InterpolationSamplesM1Property = "InterpolationSamplesM1";
  private static final String InterpolationOrderProperty = "InterpolationOrder";
  private static final String CovarianceInterpolationMethodProperty = "CovarianceInterpolationMethod";
  private static final String CentralBodyProperty = "CentralBody";
  private static final String SmoothDataProperty = "SmoothData";
  private static final String CoordinateSystemProperty = "CoordinateSystem";
  private static final String CoordinateSystemEpochProperty = "CoordinateSystemEpoch";
  private static final String CovarianceFormatProperty = "CovarianceFormat";
  private static final String BlockingFactorProperty = "BlockingFactor";
  private static final String DistanceUnitProperty = "DistanceUnit";
  private static final String TimeFormatProperty = "TimeFormat";
  /**
   * The seven ephemeris format names; each is both the keyword that starts a data block when
   * reading and the value an Ephemeris subclass returns from getName when writing.
   */
  private static final String EphemerisTimePosName = "EphemerisTimePos";
  private static final String EphemerisTimePosVelName = "EphemerisTimePosVel";
  private static final String EphemerisTimePosVelAccName = "EphemerisTimePosVelAcc";
  private static final String EphemerisLLATimePosName = "EphemerisLLATimePos";
  private static final String EphemerisLLATimePosVelName = "EphemerisLLATimePosVel";
  private static final String EphemerisLLRTimePosName = "EphemerisLLRTimePos";
  private static final String EphemerisLLRTimePosVelName = "EphemerisLLRTimePosVel";
  /**
   * Covariance block keywords, also returned by the two covariance classes' getName and written on
   * the line before their rows.
   */
  private static final String CovarianceTimePosName = "CovarianceTimePos";
  private static final String CovarianceTimePosVelName = "CovarianceTimePosVel";
  /**
   * Both spellings select Hermite interpolation on read; the writer always emits HermiteName.
   */
  private static final String HermiteName = "Hermite";
  private static final String HermitianName = "Hermitian";
  private static final String LagrangeName = "Lagrange";
  /**
   * Matched as a prefix on read because the gravitational parameter follows it in the same value;
   * the writer appends a space and that parameter.
   */
  private static final String LagrangeVopName = "LagrangeVOP";
  /**
   * Written as the coordinate system name when no STK axes name can be found for the ephemeris
   * frame or any axes above it.
   */
  private static final String InertialName = "Inertial";
  /**
   * Covariance layouts; the two-letter forms UT and LT are also accepted on read, and the writer
   * always declares LowerTriangularName because it emits only the lower triangle.
   */
  private static final String UpperTriangularName = "UpperTriangular";
  private static final String LowerTriangularName = "LowerTriangular";

  /**
   * Initializes a new instance of the {@link StkEphemerisFile} class.
   */
  public StkEphemerisFile() {
    // Every instance runs the license check, including the one readFrom creates, so reading a file
    // also passes through it before any line is parsed.
    ComponentLibrary.getModels().validateLicense();
  }

  /**
   * Creates a point from the ephemeris data.
   * @return A point defined by the ephemeris data.
   */
  @Nonnull
  public final Point createPoint() {
    // Rejects a missing ephemeris before delegating; the Ephemeris subclass chooses the reference
    // frame and interpolator for the returned point.
    PropertyInvalidException.validateNonNull(getData(), "Data");
    return getData().createPoint();
  }

  /**
   * Creates a covariance interpolator from covariance data.
   * @return A covariance interpolator from covariance data.
   */
  public final Covariance3By3SizeAndOrientationInterpolator createCovarianceInterpolator() {
    // The covariance object builds and caches its interpolator on the first call, converting its
    // matrices to square meters and its dates to TAI at that moment.
    PropertyInvalidException.validateNonNull(getCovarianceData(), "CovarianceData");
    return getCovarianceData().getInterpolator();
  }

  /**
   * Configures the target {@link StkEphemerisFile} from the given {@link PointInterpolator}.
   * @param pointInterpolator The {@link PointInterpolator} to use.
   */
  public final void configureFromPointInterpolator(@Nonnull PointInterpolator pointInterpolator) {
    // The argument, its interpolator and the interpolator's data are checked in turn, so each
    // missing piece is reported under its own name.
    if (pointInterpolator == null) {
      throw new ArgumentNullException("pointInterpolator");
    }

    PropertyInvalidException.validateNonNull(pointInterpolator.getInterpolator(), "Interpolator");

    DateMotionCollection1<Cartesian> data = pointInterpolator.getInterpolator().getData();
    PropertyInvalidException.validateNonNull(data, "Interpolator.Data");

    EphemerisTimePos ephemeris;

    // The data's motion order picks the ephemeris type: 0 gives position only, 1 adds velocity,
    // and anything higher the acceleration form, so order 3 data is stored as
    // EphemerisTimePosVelAcc.
    int order = data.getOrder();
    if (order == 0) {
      ephemeris = new EphemerisTimePos();
    } else if (order == 1) {
      ephemeris = new EphemerisTimePosVel();
    } else {
      ephemeris = new EphemerisTimePosVelAcc();
    }

    // The same data collection and interpolator objects are attached here, and the interpolator's
    // reference frame becomes the coordinate system that writeTo later tries to name.
    ephemeris.setEphemerisData(data);
    ephemeris.setCoordinateSystem(pointInterpolator.getReferenceFrame());
    ephemeris.setInterpolator(pointInterpolator.getInterpolator());
    // Replaces any earlier ephemeris; covariance data, properties and segment boundary times are
    // left as they were.
    setData(ephemeris);
  }

  /**
   * Configures the target {@link StkEphemerisFile} from the given {@link Point} sampled between the given start and stop dates using the given step size.
   * @param point The {@link Point} to use.
   * @param startDate The start date.
   * @param stopDate The stop date.
   * @param outputStepSize The output step size.
   * @param outputMotionOrder The motion order of the outputs to use when sampling the point.
   */
  public final void configureFromPoint(@Nonnull Point point, @Nonnull JulianDate startDate, @Nonnull JulianDate stopDate, @Nonnull Duration outputStepSize,
      int outputMotionOrder) {
    if (point == null) {
      throw new ArgumentNullException("point");
    }

    // Orders above 2 are capped because the format has no columns beyond acceleration; e.g. a
    // request for order 4 becomes 2 and yields EphemerisTimePosVelAcc.
    int order = Math.min(outputMotionOrder, 2);
    EphemerisTimePos ephemerisTimePos;
    switch (order) {
      case 0:
        ephemerisTimePos = new EphemerisTimePos();
        break;
      case 1:
        ephemerisTimePos = new EphemerisTimePosVel();
        break;
      default:
        ephemerisTimePos = new EphemerisTimePosVelAcc();
        break;
    }

    // This evaluator is disposed in the outer finally even when sampling throws.
    PointEvaluator pointEvaluator = point.getEvaluator();
    try {
      // Clipping the point's definition intervals to the requested span shows which frames it is
      // expressed in; the first overlapping frame becomes the coordinate system of the file.
      TimeIntervalCollection1<ReferenceFrame> frames = pointEvaluator.getDefinedInIntervals().intersect(new TimeInterval(startDate, stopDate));
      ephemerisTimePos.setCoordinateSystem(frames.get(0).getData());
      // With exactly one frame over the span, samples come straight from the point's own evaluator
      // and are already in that frame.
      if (frames.size() == 1) {
        ephemerisTimePos.setEphemerisData(pointEvaluator.evaluate(startDate, stopDate, outputStepSize, order, null));
      } else {
        // The point changes frames over the interval, so sample it in the first frame.
        PointInReferenceFrame pointInReferenceFrame = new PointInReferenceFrame(point, ephemerisTimePos.getCoordinateSystem());
        // The wrapped point's evaluator is disposed in its own finally, before the outer
        // evaluator.
        PointEvaluator pointInFrameEvaluator = pointInReferenceFrame.getEvaluator();
        try {
          ephemerisTimePos.setEphemerisData(pointInFrameEvaluator.evaluate(startDate, stopDate, outputStepSize, order, null));
        } finally {
          DisposeHelper.dispose(pointInFrameEvaluator);
        }
      }
    } finally {
      DisposeHelper.dispose(pointEvaluator);
    }

    // Set only after sampling has succeeded, so an exception during evaluation leaves the earlier
    // ephemeris attached.
    setData(ephemerisTimePos);
  }

  /**
   * Configures the interpolation algorithm and degree of the attached {@link #getData() data}.
   * @param interpolationAlgorithm The interpolation algorithm.
   * @param degree The degree of the polynomial interpolator or the order of the force model interpolator.
   */
  public final void configureInterpolation(InterpolationAlgorithm interpolationAlgorithm, int degree) {
    if (interpolationAlgorithm == null) {
      throw new ArgumentNullException("interpolationAlgorithm");
    }

    // The interpolator lives on the ephemeris, so an ephemeris must be attached before
    // interpolation can be configured; this check runs after the algorithm null check and before
    // the type check.
    PropertyInvalidException.validateNonNull(getData(), "Data");

    // Currently, only polynomial and force model interpolation methods are supported.
    if (!(interpolationAlgorithm instanceof LagrangePolynomialApproximation) && !(interpolationAlgorithm instanceof HermitePolynomialApproximation)
        && !(interpolationAlgorithm instanceof LinearApproximation) && !(interpolationAlgorithm instanceof LagrangeOrbitVariationOfParameters)) {
      throw new ArgumentException(Localization.getStkFileInterpolatorNotSupported(), "interpolationAlgorithm");
    }

    if (getData().getInterpolator() == null) {
      // No interpolator yet, so create one.
      getData().setInterpolator(new TranslationalMotionInterpolator());
      // Use the ephemeris data as the interpolation data.
      EphemerisTimePos timePos = getData() instanceof EphemerisTimePos ? (EphemerisTimePos) getData() : null;
      // Only Cartesian ephemerides get their samples attached here; for cartographic and
      // longitude-latitude-radius data the new interpolator keeps no data, so their
      // getInterpolator fills it with converted Cartesian samples on first use.
      if (timePos != null) {
        getData().getInterpolator().setData(timePos.getEphemerisData());
      }
    }

    // Algorithm and degree are applied to a new or an existing interpolator alike, overwriting any
    // values read from a file.
    getData().getInterpolator().setInterpolationAlgorithm(interpolationAlgorithm);
    getData().getInterpolator().setDegree(degree);
  }

  /**
   * Gets or sets the version of the STK .e file.
   */
  @Nonnull
  public final StkEphemerisFileVersion getVersion() {
      return m_version;
  }

  /**
   * When the chosen version has no version string, writeTo falls back to the tag read from the
   * file, and throws if there is none.
   */
  public final void setVersion(@Nonnull StkEphemerisFileVersion value) {
      m_version = value;
  }

  /**
   * Defaults to V90 for files built in memory; readFrom overwrites it from the stk.v. line.
   */
  @Nonnull
  private StkEphemerisFileVersion m_version = StkEphemerisFileVersion.V90;

  /**
   * Raw version tag as read, kept so writeTo can still emit a version line when the enum value has
   * no string of its own; null for files not read from text.
   */
  @Nullable
  private String m_fileVersionString;

  /**
   * Gets/sets the STK ephemeris data object.
   */
  public final Ephemeris getData() {
        return m_data;
  }

  /**
   * Not validated here; writeTo later picks its writer from the name of whatever object is set,
   * and each writer checks its runtime type.
   */
  public final void setData(Ephemeris value) {
      m_data = value;
  }

    private Ephemeris m_data;

  /**
   * Gets/sets the STK covariance data object.
   */
  public final Covariance getCovarianceData() {
        return m_covariance;
  }

  /**
   * Written only when non-null; the covariance writer chooses position or position-velocity output
   * by the runtime type of this object.
   */
  public final void setCovarianceData(Covariance value) {
      m_covariance = value;
  }

    private Covariance m_covariance;

  /**
   * Gets the metadata properties read from a file or to be written to a file.
   * @see #getPropertiesWithUnsupportedValues()
   */
  @Nonnull
  public final Map<String, String> getProperties() {
      // Returned live, so callers edit the same map that writeTo copies into its sorted map before
      // filling in computed values; readFrom stores every recognized and unknown tag here with its
      // raw text.
      return m_properties;
  }

  /**
   * Gets metadata parameters that were not explicitly supported, but still need to be available when writing the file.
   */
  @Nonnull
  public final Map<String, String> getUnsupportedProperties() {
        // Tags the reader did not recognize, added only when unsupported properties are ignored;
        // the same tags are also in getProperties, which is the map that gets written.
        return m_unsupportedProperties;
  }

    @Nonnull
    private Map<String, String> m_properties = new EqualityComparerHashMap<>(StringComparer.getInvariantCultureIgnoreCase());

    @Nonnull
    private Map<String, String> m_unsupportedProperties = new EqualityComparerHashMap<>(StringComparer.getInvariantCultureIgnoreCase());

  /**
   * Gets the properties read from a file whose values could not be parsed or are not supported.
   * @see #getProperties()
   */
  @Nonnull
  public final Map<String, String> getPropertiesWithUnsupportedValues() {
      // Filled by unsupportedPropertyValue when a value cannot be parsed or is not supported and
      // the options say to record such values instead of throwing.
      return m_propertiesWithUnsupportedValues;
  }

    @Nonnull
    private Map<String, String> m_propertiesWithUnsupportedValues = new EqualityComparerHashMap<>(StringComparer.getInvariantCultureIgnoreCase());

  /**
   * Gets the epoch times when the file transitioned between data points.
   */
  public final List<JulianDate> getSegmentBoundaryTimes() {
        // readFrom fills this list from both the SegmentBoundaryTimes block and repeated sample
        // dates, skipping duplicates, then sorts it into time order.
        return m_segmentBoundaryTimes;
  }

  public final void setSegmentBoundaryTimes(List<JulianDate> value) {
      m_segmentBoundaryTimes = value;
  }

    /**
     * Covariance objects created while reading store this same list by reference, so boundaries
     * added and the sort done later in the read are visible through them.
     */
    private List<JulianDate> m_segmentBoundaryTimes = new ArrayList<>();

  /**
   * Writes {@link StkEphemerisFile} information to the given writer.
   * @param writer The writer to which the {@link StkEphemerisFile} data will be written.
   */
  public final void writeTo(Writer writer) {
    // Delegates with pretty printing off, giving one space-separated line per sample.
    writeTo(writer, false);
  }

  /**
   * Writes {@link StkEphemerisFile} information to the given writer.
   * @param writer The writer to which the {@link StkEphemerisFile} data will be written.
   * @param prettyPrinting If set to true, the data is written in aligned columns.
   */
  public final void writeTo(Writer writer, boolean prettyPrinting) {
    StkFileWriter sfw = new StkFileWriter(writer);

    // Write the STK version line.
    String stkEphemerisVersionString = StkFileHelper.getEphemerisVersionString(getVersion());
    // The enum's string is preferred and the tag read from the file is the fallback; with neither,
    // the method throws before anything has been written.
    stkEphemerisVersionString = stkEphemerisVersionString != null ? stkEphemerisVersionString : m_fileVersionString;
    if (stkEphemerisVersionString == null) {
      throw new UnsupportedCaseException(Localization.invalidEnumerationValue(StkEphemerisFileVersion.class));
    }
    sfw.writeFileVersion(stkEphemerisVersionString);

    // Create data writer based on file format.
    String ephemerisDataName = getData().getName();

    // The name chooses the writer; comparison ignores case, and each writer's constructor
    // separately checks that the data has the matching runtime type.
    DataWriter dataWriter;
    if (StringHelper.equals(ephemerisDataName, EphemerisTimePosName, StringComparison.ORDINAL_IGNORE_CASE)
        || StringHelper.equals(ephemerisDataName, EphemerisTimePosVelName, StringComparison.ORDINAL_IGNORE_CASE)
        || StringHelper.equals(ephemerisDataName, EphemerisTimePosVelAccName, StringComparison.ORDINAL_IGNORE_CASE)) {
      dataWriter = new DataWriterCartesian(this, prettyPrinting);
    } else if (StringHelper.equals(ephemerisDataName, EphemerisLLATimePosName, StringComparison.ORDINAL_IGNORE_CASE)
        || StringHelper.equals(ephemerisDataName, EphemerisLLATimePosVelName, StringComparison.ORDINAL_IGNORE_CASE)) {
      dataWriter = new DataWriterCartographic(this, prettyPrinting);
    } else if (StringHelper.equals(ephemerisDataName, EphemerisLLRTimePosName, StringComparison.ORDINAL_IGNORE_CASE)
        || StringHelper.equals(ephemerisDataName, EphemerisLLRTimePosVelName, StringComparison.ORDINAL_IGNORE_CASE)) {
      dataWriter = new DataWriterLongitudeLatitudeRadius(this, prettyPrinting);
    } else {
      // A custom Ephemeris subclass whose name is not one of the seven known formats cannot be
      // written.
      throw new UnsupportedCaseException(Localization.ephemerisUnknownFormat(ephemerisDataName));
    }

    // Fill properties.  Use sorted dictionary with custom comparer to put into STK native order for readability.
    TreeMap<String, String> properties = MapHelper.createSortedDictionary(getProperties(), new EphemerisPropertiesComparer());
    // Must run before the properties are written: the writer adds ScenarioEpoch, point counts,
    // interpolation and frame properties, and the Cartesian writer also chooses here the target
    // frame that its write method later uses.
    dataWriter.fillProperties(properties, getVersion());

    // Write Ephemeris section.
    sfw.writeBeginBlock(EphemerisSectionName);

    sfw.writeProperties(properties, prettyPrinting);

    // The block is skipped when the list is null or empty.
    if (getSegmentBoundaryTimes() != null && getSegmentBoundaryTimes().size() > 0) {
      sfw.writeLine();
      sfw.writeBeginBlock(SegmentBoundaryTimesSectionName);

      for (JulianDate segmentBoundaryTime : getSegmentBoundaryTimes()) {
        // Boundaries are written as seconds from the writer's scenario epoch, the first ephemeris
        // time, so they share the time base of the data rows; e.g. a boundary 90 s after the first
        // sample is written as 90.
        sfw.writeLine(DoubleHelper.toString(JulianDate.subtract(segmentBoundaryTime, dataWriter.getScenarioEpoch()).getTotalSeconds(), CultureInfoHelper.getInvariantCulture()));
      }

      sfw.writeLine();
      sfw.writeEndBlock(SegmentBoundaryTimesSectionName);
    }

    sfw.writeLine();
    // The format keyword line precedes the rows; on read, this keyword is what triggers the
    // matching data reader.
    sfw.writeLine(ephemerisDataName);
    sfw.writeLine();

    // Writes the sample rows and then any covariance block, both inside the same Ephemeris block.
    dataWriter.write(sfw);

    sfw.writeLine();
    sfw.writeEndBlock(EphemerisSectionName);
    }

    /**
     * Reads {@link StkEphemerisFile} information from the given file.  This overload uses the default {@link StkEphemerisFileOptions}.
     * @param fileName The file name of the file to be read.
     * @return The {@link StkEphemerisFile} instance.
     */
    @Nonnull
    public static StkEphemerisFile readFrom(@Nonnull String fileName) {
        // Null options are replaced with defaults in the reader overload.
        return readFrom(fileName, null);
    }

    /**
     * Reads {@link StkEphemerisFile} information from the given file.
     * @param fileName The file name of the file to be read.
     * @param readOptions The options for reading the Ephemeris file.
     * @return The {@link StkEphemerisFile} instance.
     */
    @Nonnull
    public static StkEphemerisFile readFrom(@Nonnull String fileName, StkEphemerisFileOptions readOptions) {
        if (fileName == null) {
          throw new ArgumentNullException("fileName");
        }

        // The reader is disposed in the finally whether parsing succeeds or throws.
        BufferedReader reader = StreamReaderHelper.create(fileName);
        try {
          return readFrom(reader, readOptions);
        } finally {
          DisposeHelper.dispose(reader);
        }
    }

    /**
     * Reads {@link StkEphemerisFile} information from the given reader.  This overload uses the default {@link StkEphemerisFileOptions}.
     * @param reader The reader to use when reading the .e file.
     * @return The {@link StkEphemerisFile} instance.
     */
    @Nonnull
    public static StkEphemerisFile readFrom(@Nonnull BufferedReader reader) {
        return readFrom(reader, null);
    }

    /**
     * Reads {@link StkEphemerisFile} information from the given reader.
     * @param reader The reader to use when reading the .e file.
     * @param readOptions  The options for reading the Ephemeris file.
     * @return The {@link StkEphemerisFile} instance.
     */
    @Nonnull
    public static StkEphemerisFile readFrom(@Nonnull BufferedReader reader, StkEphemerisFileOptions readOptions) {
      // A one-element array so the anonymous callbacks, which may only capture effectively final
      // locals, still see the default options assigned below.
      final StkEphemerisFileOptions[] readOptionsHolder = new StkEphemerisFileOptions[] { readOptions };
      if (reader == null) {
        throw new ArgumentNullException("reader");
      }

      // Set the default option if none was provided.
      if (readOptionsHolder[0] == null) {
        readOptionsHolder[0] = new StkEphemerisFileOptions();
      }

      // Handlers fill this instance in place, together with the RawPropertyData below; property
      // callbacks store parsed values there and each data reader reads them when its keyword is
      // met, so properties must precede the data block to affect it.
      final StkEphemerisFile ephemerisFile = new StkEphemerisFile();
      // Used to store property data before the data section is read.
      final RawPropertyData propertyData = new RawPropertyData();

      // Handlers are registered per block: the outer reader sees the version line, the Ephemeris
      // block reader sees properties and data keywords, and the nested reader sees each line of
      // the SegmentBoundaryTimes block.
      StkFileReader fileReader = new StkFileReader(reader);
      StkFileReader ephemerisReader = fileReader.addBlockReader(EphemerisSectionName);

      StkFileReader segmentTimesReader = ephemerisReader.addBlockReader(SegmentBoundaryTimesSectionName);

      // Allow unknown properties to be read (but not interpreted).
      ephemerisReader.addLineNotRecognized(new StkFileReader.LineCallback() {
        @Override
        public void invoke(String line, StkTagDataPair tagValuePair) {
          // Unknown tags go into the general properties first so they are written back; the option
          // check comes after, so when unsupported properties are not ignored the read stops on
          // the first unknown tag.
          String tag = tagValuePair.getTag();
          String value = tagValuePair.getData();
          ephemerisFile.getProperties().put(tag, value);

          if (!readOptionsHolder[0].getIgnoreUnsupportedProperties()) {
            throw new InvalidDataException(Localization.stkFileUnsupportedProperty(tag));
          }
          ephemerisFile.getUnsupportedProperties().put(tag, value);

          // If the tag has no data for the value, then assume the data is on the following lines.
          if (StringHelper.isNullOrEmpty(value)) {
            // An empty value is taken as a tag heading a run of numeric lines; DataReaderIgnore
            // skips them and the first line it rejects is handed back so the block reader still
            // processes it.
            String unreadString = new DataReaderIgnore().read(reader);
            ephemerisReader.unread(unreadString);
          }
        }
      });
      fileReader.addPropertyHandler("stk.v.", new StkFileReader.LineCallback() {
        @Override
        public void invoke(String line, StkTagDataPair tagValuePair) {
          // The raw tag is kept for writeTo's fallback, even when the helper also maps it to a
          // known version.
          ephemerisFile.m_fileVersionString = tagValuePair.getTag();
          ephemerisFile.setVersion(StkFileHelper.getEphemerisVersion(tagValuePair.getTag()));
        }
      });
      ephemerisReader.addPropertyHandler(NumberOfEphemerisPointsProperty, new StkFileReader.LineCallback() {
        @Override
        public void invoke(String line, StkTagDataPair tagValuePair) {
          // Each property handler stores the raw text under its tag first, so the value is written
          // back unchanged, then parses it into propertyData; when bad values are ignored, a
          // failed parse leaves that field null and the readers apply their defaults.
          ephemerisFile.getProperties().put(tagValuePair.getTag(), tagValuePair.getData());
          propertyData.NumberOfEphemerisPoints = readInteger(ephemerisFile, readOptionsHolder[0], tagValuePair);
        }
      });
      ephemerisReader.addPropertyHandler(NumberOfCovariancePointsProperty, new StkFileReader.LineCallback() {
        @Override
        public void invoke(String line, StkTagDataPair tagValuePair) {
          ephemerisFile.getProperties().put(tagValuePair.getTag(), tagValuePair.getData());
          propertyData.NumberOfCovariancePoints = readInteger(ephemerisFile, readOptionsHolder[0], tagValuePair);
        }
      });
      ephemerisReader.addPropertyHandler(ScenarioEpochProperty, new StkFileReader.LineCallback() {
        @Override
        public void invoke(String line, StkTagDataPair tagValuePair) {
          ephemerisFile.getProperties().put(tagValuePair.getTag(), tagValuePair.getData());
          // readDate returns the date in TAI; epoch-second rows and segment boundary times are
          // offsets from this value.
          propertyData.ScenarioEpoch = readDate(ephemerisFile, readOptionsHolder[0], tagValuePair);
        }
      });
      ephemerisReader.addPropertyHandler(CoordinateSystemEpochProperty, new StkFileReader.LineCallback() {
        @Override
        public void invoke(String line, StkTagDataPair tagValuePair) {
          ephemerisFile.getProperties().put(tagValuePair.getTag(), tagValuePair.getData());
          propertyData.CoordinateSystemEpoch = readDate(ephemerisFile, readOptionsHolder[0], tagValuePair);
        }
      });
      ephemerisReader.addPropertyHandler(CoordinateSystemProperty, new StkFileReader.LineCallback() {
        @Override
        public void invoke(String line, StkTagDataPair tagValuePair) {
          ephemerisFile.getProperties().put(tagValuePair.getTag(), tagValuePair.getData());
          // Kept as raw text here; it is resolved to a frame only when a data reader starts,
          // together with the central body.
          propertyData.CoordinateSystem = tagValuePair.getData();
        }
      });
      ephemerisReader.addPropertyHandler(DistanceUnitProperty, new StkFileReader.LineCallback() {
        @Override
        public void invoke(String line, StkTagDataPair tagValuePair) {
          ephemerisFile.getProperties().put(tagValuePair.getTag(), tagValuePair.getData());
          propertyData.DistanceUnit = readDistanceUnit(ephemerisFile, readOptionsHolder[0], tagValuePair);
        }
      });
      ephemerisReader.addPropertyHandler(CentralBodyProperty, new StkFileReader.LineCallback() {
        @Override
        public void invoke(String line, StkTagDataPair tagValuePair) {
          ephemerisFile.getProperties().put(tagValuePair.getTag(), tagValuePair.getData());
          // Resolved to a CentralBody now; an unknown name leaves null when ignored, and the
          // ephemeris reader then uses Earth.
          propertyData.CentralBody = readCentralBody(ephemerisFile, readOptionsHolder[0], tagValuePair);
        }
      });
      ephemerisReader.addPropertyHandler(InterpolationMethodProperty, new StkFileReader.LineCallback() {
        @Override
        public void invoke(String line, StkTagDataPair tagValuePair) {
          ephemerisFile.getProperties().put(tagValuePair.getTag(), tagValuePair.getData());
          propertyData.InterpolationMethod = readInterpolationMethod(ephemerisFile, readOptionsHolder[0], tagValuePair);
        }
      });
      ephemerisReader.addPropertyHandler(InterpolationOrderProperty, new StkFileReader.LineCallback() {
        @Override
        public void invoke(String line, StkTagDataPair tagValuePair) {
          ephemerisFile.getProperties().put(tagValuePair.getTag(), tagValuePair.getData());
          // InterpolationOrder and InterpolationSamplesM1 are stored independently; the ephemeris
          // reader prefers InterpolationSamplesM1 when both were read.
          propertyData.InterpolationOrder = readInteger(ephemerisFile, readOptionsHolder[0], tagValuePair);
        }
      });
      ephemerisReader.addPropertyHandler(InterpolationSamplesM1Property, new StkFileReader.LineCallback() {
        @Override
        public void invoke(String line, StkTagDataPair tagValuePair) {
          ephemerisFile.getProperties().put(tagValuePair.getTag(), tagValuePair.getData());
          propertyData.InterpolationSamplesM1 = readInteger(ephemerisFile, readOptionsHolder[0], tagValuePair);
        }
      });
      ephemerisReader.addPropertyHandler(BlockingFactorProperty, new StkFileReader.LineCallback() {
        @Override
        public void invoke(String line, StkTagDataPair tagValuePair) {
          ephemerisFile.getProperties().put(tagValuePair.getTag(), tagValuePair.getData());
          propertyData.BlockingFactor = readInteger(ephemerisFile, readOptionsHolder[0], tagValuePair);
        }
      });
      ephemerisReader.addPropertyHandler(TimeFormatProperty, new StkFileReader.LineCallback() {
        @Override
        public void invoke(String line, StkTagDataPair tagValuePair) {
          ephemerisFile.getProperties().put(tagValuePair.getTag(), tagValuePair.getData());
          // The time format decides whether rows start with one epoch-second column or four
          // Gregorian date columns, so it must appear before the data block and before the
          // SegmentBoundaryTimes block.
          propertyData.TimeFormat = readTimeFormat(ephemerisFile, readOptionsHolder[0], tagValuePair);
        }
      });
      ephemerisReader.addPropertyHandler(CovarianceFormatProperty, new StkFileReader.LineCallback() {
        @Override
        public void invoke(String line, StkTagDataPair tagValuePair) {
          ephemerisFile.getProperties().put(tagValuePair.getTag(), tagValuePair.getData());
          propertyData.CovarianceFormat = readCovarianceFormat(ephemerisFile, readOptionsHolder[0], tagValuePair);
        }
      });

      ephemerisReader.addPropertyHandler(EphemerisTimePosName, new StkFileReader.LineCallback() {
        @Override
        public void invoke(String line, StkTagDataPair tagValuePair) {
          // The last argument is the motion order: 0, 1 and 2 give 3, 6 and 9 values per row after
          // the time columns.
          DataReader dataReader = new DataReaderCartesian(ephemerisFile, readOptionsHolder[0], propertyData, 0);
          String unreadString = dataReader.read(reader);
          // The data reader consumes rows up to the first line it does not accept and returns that
          // line; unreading it lets the block reader handle it, such as the block end or a
          // covariance keyword.
          ephemerisReader.unread(unreadString);
        }
      });
      ephemerisReader.addPropertyHandler(EphemerisTimePosVelName, new StkFileReader.LineCallback() {
        @Override
        public void invoke(String line, StkTagDataPair tagValuePair) {
          DataReader dataReader = new DataReaderCartesian(ephemerisFile, readOptionsHolder[0], propertyData, 1);
          String unreadString = dataReader.read(reader);
          ephemerisReader.unread(unreadString);
        }
      });
      ephemerisReader.addPropertyHandler(EphemerisTimePosVelAccName, new StkFileReader.LineCallback() {
        @Override
        public void invoke(String line, StkTagDataPair tagValuePair) {
          DataReader dataReader = new DataReaderCartesian(ephemerisFile, readOptionsHolder[0], propertyData, 2);
          String unreadString = dataReader.read(reader);
          ephemerisReader.unread(unreadString);
        }
      });
      ephemerisReader.addPropertyHandler(EphemerisLLATimePosName, new StkFileReader.LineCallback() {
        @Override
        public void invoke(String line, StkTagDataPair tagValuePair) {
          // Cartographic data has only orders 0 and 1, matching the two LLA keywords.
          DataReader dataReader = new DataReaderCartographic(ephemerisFile, readOptionsHolder[0], propertyData, 0);
          String unreadString = dataReader.read(reader);
          ephemerisReader.unread(unreadString);
        }
      });
      ephemerisReader.addPropertyHandler(EphemerisLLATimePosVelName, new StkFileReader.LineCallback() {
        @Override
        public void invoke(String line, StkTagDataPair tagValuePair) {
          DataReader dataReader = new DataReaderCartographic(ephemerisFile, readOptionsHolder[0], propertyData, 1);
          String unreadString = dataReader.read(reader);
          ephemerisReader.unread(unreadString);
        }
      });
      ephemerisReader.addPropertyHandler(EphemerisLLRTimePosName, new StkFileReader.LineCallback() {
        @Override
        public void invoke(String line, StkTagDataPair tagValuePair) {
          DataReader dataReader = new DataReaderLongitudeLatitudeRadius(ephemerisFile, readOptionsHolder[0], propertyData, 0);
          String unreadString = dataReader.read(reader);
          ephemerisReader.unread(unreadString);
        }
      });
      ephemerisReader.addPropertyHandler(EphemerisLLRTimePosVelName, new StkFileReader.LineCallback() {
        @Override
        public void invoke(String line, StkTagDataPair tagValuePair) {
          DataReader dataReader = new DataReaderLongitudeLatitudeRadius(ephemerisFile, readOptionsHolder[0], propertyData, 1);
          String unreadString = dataReader.read(reader);
          ephemerisReader.unread(unreadString);
        }
      });
      ephemerisReader.addPropertyHandler(CovarianceTimePosName, new StkFileReader.LineCallback() {
        @Override
        public void invoke(String line, StkTagDataPair tagValuePair) {
          DataReader dataReader;
          // DO_NOT_READ_COVARIANCE still consumes the numeric rows through DataReaderIgnore so
          // they are not mistaken for property lines.
          switch (readOptionsHolder[0].getCovarianceOptions()) {
            case DO_NOT_READ_COVARIANCE:
              dataReader = new DataReaderIgnore();
              break;
            case READ_ONLY_POSITION_COVARIANCE:
            case READ_ALL_FILE_COVARIANCE:
              dataReader = new DataReaderCovarianceTimePos(ephemerisFile, readOptionsHolder[0], propertyData);
              break;
            default:
              throw new UnsupportedCaseException();
          }

          String unreadString = dataReader.read(reader);
          ephemerisReader.unread(unreadString);
        }
      });
      ephemerisReader.addPropertyHandler(CovarianceTimePosVelName, new StkFileReader.LineCallback() {
        @Override
        public void invoke(String line, StkTagDataPair tagValuePair) {
          DataReader dataReader;
          switch (readOptionsHolder[0].getCovarianceOptions()) {
            case DO_NOT_READ_COVARIANCE:
              dataReader = new DataReaderIgnore();
              break;
            case READ_ONLY_POSITION_COVARIANCE:
              // With READ_ONLY_POSITION_COVARIANCE the full 21-value samples are still read, but
              // only the 3 by 3 position block of each is stored.
              dataReader = new DataReaderCovarianceTimePosVel(ephemerisFile, readOptionsHolder[0], propertyData, true);
              break;
            case READ_ALL_FILE_COVARIANCE:
              dataReader = new DataReaderCovarianceTimePosVel(ephemerisFile, readOptionsHolder[0], propertyData, false);
              break;
            default:
              throw new UnsupportedCaseException();
          }

          String unreadString = dataReader.read(reader);
          ephemerisReader.unread(unreadString);
        }
      });

      // Blank lines are ignored.  Otherwise the line is a time in epoch seconds or a date, depending on the time format.
      segmentTimesReader.addLineNotRecognized(new StkFileReader.LineCallback() {
        @Override
        public void invoke(String line, StkTagDataPair tagValuePair) {
          // Ignore blank lines.
          if (line.length() == 0) {
            return;
          }

          JulianDate segmentTime = new JulianDate();

          // These columns are defined by the time format property.
          StkTimeFormat timeFormat = propertyData.TimeFormat;

          // The format is read as each line arrives, so a TimeFormat that appears after this block
          // has no effect here and the lines are taken as epoch seconds.
          if (timeFormat == StkTimeFormat.EP_SEC) {
            double totalSeconds = 0.0;
            double[] totalSecondsHolder = new double[] { totalSeconds };
            // Thousands separators are accepted here, unlike in data rows; under the invariant
            // culture, e.g. 1,200.5 gives 1200.5 seconds.
            boolean parsed = DoubleHelper.tryParse(line, NumberStyles.of(NumberStyles.ALLOW_THOUSANDS, NumberStyles.FLOAT), CultureInfoHelper.getInvariantCulture(), totalSecondsHolder);
            totalSeconds = totalSecondsHolder[0];

            if (!parsed) {
              throw new InvalidDataException(Localization.getStkEphemerisInvalidFormat());
            }

            // EpochSeconds is always relative to ScenarioEpoch, so we need to find that.
            if (propertyData.ScenarioEpoch == null) {
              throw new InvalidDataException(Localization.getScenarioEpochNotFoundBeforeEpochSeconds());
            }

            // e.g. a line of 3600 gives a boundary one hour after the scenario epoch, which
            // readDate has already placed in TAI.
            segmentTime = propertyData.ScenarioEpoch.addSeconds(totalSeconds);
          } else {
            GregorianDate gregorianDate = new GregorianDate();
            GregorianDate[] gregorianDateHolder = new GregorianDate[] { null };
            boolean parsed = GregorianDate.tryParse(line, CultureInfoHelper.getInvariantCulture(), gregorianDateHolder);
            gregorianDate = gregorianDateHolder[0];

            if (!parsed) {
              throw new InvalidDataException(Localization.getStkEphemerisInvalidFormat());
            }

            // The date is read in the time standard named by the format, e.g. UTC for UtcG, then
            // converted to TAI like every other stored date.
            segmentTime = new JulianDate(gregorianDate, timeFormatToTimeStandard(timeFormat)).toTimeStandard(TimeStandard.getInternationalAtomicTime());
          }

          // Ignore any duplicates.
          if (!ephemerisFile.getSegmentBoundaryTimes().contains(segmentTime)) {
            // A data reader may already have added this date from repeated sample times, so the
            // contains check also removes overlap between the two sources.
            ephemerisFile.getSegmentBoundaryTimes().add(segmentTime);
          }
        }
      });

      // Drives all callbacks above in file order; data readers run inside their keyword callbacks
      // and pull lines from the same BufferedReader before control returns here.
      fileReader.read();

      // Segment times may not have been read in order.
      Collections.sort((ArrayList<JulianDate>)ephemerisFile.getSegmentBoundaryTimes());

      return ephemerisFile;
    }

  /**
   * Central policy for bad property values: throws InvalidDataException with the given message
   * unless the options ignore such values, in which case the name and raw text are recorded and
   * the caller returns its fallback.
   */
  private final void unsupportedPropertyValue(@Nonnull StkEphemerisFileOptions readOptions, @Nonnull String propertyName, String propertyValue,
      @Nonnull Func3<Object, Object, String> createMessage) {
    if (!readOptions.getIgnorePropertiesWithUnsupportedValues()) {
      // The message function is called only on this path, so no message is built when values are
      // ignored.
      throw new InvalidDataException(createMessage.invoke(propertyName, propertyValue));
    }
    getPropertiesWithUnsupportedValues().put(propertyName, propertyValue);
  }

  @Nullable
  private static Integer readInteger(@Nonnull StkEphemerisFile ephemerisFile, @Nonnull StkEphemerisFileOptions readOptions, @Nonnull StkTagDataPair tagValuePair) {
    String value = tagValuePair.getData();
    int[] resultHolder = new int[] { 0 };
    // Integer parse with no fallback value: e.g. 8 returns 8, while text such as abc goes to
    // unsupportedPropertyValue and yields null when ignored.
    boolean parsed = IntHelper.tryParse(value, resultHolder);
    if (parsed) {
      return resultHolder[0];
    }

    ephemerisFile.unsupportedPropertyValue(readOptions, tagValuePair.getTag(), value,
        new Func3<Object, Object, String>(Localization.class, "stkFileUnableToParsePropertyAsInteger", Object.class, Object.class) {
          @Override
          public String invoke(Object arg1, Object arg2) {
            return Localization.stkFileUnableToParsePropertyAsInteger(arg1, arg2);
          }
        });
    return null;
  }

  @Nullable
  private static JulianDate readDate(@Nonnull StkEphemerisFile ephemerisFile, @Nonnull StkEphemerisFileOptions readOptions, @Nonnull StkTagDataPair tagValuePair) {
    String value = tagValuePair.getData();
    GregorianDate[] dateHolder = new GregorianDate[] { null };
    boolean parsed = GregorianDate.tryParse(value, dateHolder);
    if (parsed) {
      // Every date the reader keeps is converted to TAI, so dates from properties, rows and
      // boundaries compare on one time standard.
      return dateHolder[0].toJulianDate().toTimeStandard(TimeStandard.getInternationalAtomicTime());
    }

    ephemerisFile.unsupportedPropertyValue(readOptions, tagValuePair.getTag(), value,
        new Func3<Object, Object, String>(Localization.class, "stkFileUnableToParsePropertyAsDate", Object.class, Object.class) {
          @Override
          public String invoke(Object arg1, Object arg2) {
            return Localization.stkFileUnableToParsePropertyAsDate(arg1, arg2);
          }
        });
    return null;
  }

  @Nullable
  private static DistanceUnit readDistanceUnit(@Nonnull StkEphemerisFile ephemerisFile, @Nonnull StkEphemerisFileOptions readOptions, @Nonnull StkTagDataPair tagValuePair) {
    String value = tagValuePair.getData();
    // An unknown unit name yields null when ignored; the data readers then fall back to meters.
    DistanceUnit unit = UnitConverter.getUnitFromName(value);
    if (unit != null) {
      return unit;
    }

    ephemerisFile.unsupportedPropertyValue(readOptions, tagValuePair.getTag(), value,
        new Func3<Object, Object, String>(Localization.class, "stkFileUnsupportedStkUnit", Object.class, Object.class) {
          @Override
          public String invoke(Object arg1, Object arg2) {
            return Localization.stkFileUnsupportedStkUnit(arg1, arg2);
          }
        });
    return null;
  }

  private static CentralBody readCentralBody(@Nonnull StkEphemerisFile ephemerisFile, @Nonnull StkEphemerisFileOptions readOptions, @Nonnull StkTagDataPair tagValuePair) {
    String value = tagValuePair.getData();
    // An unknown body name yields null when ignored, and the ephemeris reader then substitutes
    // Earth.
    CentralBody centralBody = StkFileHelper.stkNameToCentralBody(value);
    if (centralBody != null) {
      return centralBody;
    }

    ephemerisFile.unsupportedPropertyValue(readOptions, tagValuePair.getTag(), value,
        new Func3<Object, Object, String>(Localization.class, "stkFileUnsupportedCentralBody", Object.class, Object.class) {
          @Override
          public String invoke(Object arg1, Object arg2) {
            return Localization.stkFileUnsupportedCentralBody(arg1, arg2);
          }
        });
    return null;
  }

  @Nonnull
  private static ReferenceFrame readCoordinateSystem(@Nonnull StkEphemerisFile ephemerisFile, @Nonnull StkEphemerisFileOptions readOptions, @Nonnull RawPropertyData propertyData) {
    // Combines the central body and the coordinate system name from propertyData, so both must
    // already be set; the ephemeris reader fills in Earth and Fixed before calling this.
    ReferenceFrame frame = StkFileHelper.stkNameToReferenceFrame(propertyData.CentralBody, propertyData.CoordinateSystem);
    if (frame != null) {
      return frame;
    }

    // The property name is passed explicitly because this works from the stored name rather than a
    // tag pair.
    ephemerisFile.unsupportedPropertyValue(readOptions, CoordinateSystemProperty, propertyData.CoordinateSystem,
        new Func3<Object, Object, String>(Localization.class, "stkFileUnsupportedCoordinateSystem", Object.class, Object.class) {
          @Override
          public String invoke(Object arg1, Object arg2) {
            return Localization.stkFileUnsupportedCoordinateSystem(arg1, arg2);
          }
        });

    // Fall back to the central body's fixed frame.
    return propertyData.CentralBody.getFixedFrame();
  }

  private static InterpolationAlgorithm readInterpolationMethod(@Nonnull StkEphemerisFile ephemerisFile, @Nonnull StkEphemerisFileOptions readOptions,
      @Nonnull StkTagDataPair tagValuePair) {
    String value = tagValuePair.getData();
    // Compared without case, so lagrange and LAGRANGE both match.
    if (StringHelper.equals(value, LagrangeName, StringComparison.ORDINAL_IGNORE_CASE)) {
      return new LagrangePolynomialApproximation();
    }

    if (StringHelper.equals(value, HermiteName, StringComparison.ORDINAL_IGNORE_CASE)
        || StringHelper.equals(value, HermitianName, StringComparison.ORDINAL_IGNORE_CASE)) {
      return new HermitePolynomialApproximation();
    }

    if (StringHelper.startsWith(value, LagrangeVopName, StringComparison.ORDINAL_IGNORE_CASE)) {
      // The gravitational parameter follows the method name.
      String gravitationalParameterText = StringHelper.substring(value, LagrangeVopName.length());
      double gravitationalParameter = 0.0;
      double[] gravitationalParameterHolder = new double[] { gravitationalParameter };
      // Everything after the prefix, including the separating space, is parsed as the
      // gravitational parameter, e.g. LagrangeVOP 1.5 aims to give 1.5.
      boolean parsed = DoubleHelper.tryParse(gravitationalParameterText, NumberStyles.FLOAT, CultureInfoHelper.getInvariantCulture(), gravitationalParameterHolder);
      gravitationalParameter = gravitationalParameterHolder[0];

      if (parsed) {
        return new LagrangeOrbitVariationOfParameters(gravitationalParameter);
      }

      ephemerisFile.unsupportedPropertyValue(readOptions, tagValuePair.getTag(), value,
          new Func3<Object, Object, String>(Localization.class, "stkFileUnsupportedInterpolationMethod", Object.class, Object.class) {
            @Override
            public String invoke(Object arg1, Object arg2) {
              return Localization.stkFileUnsupportedInterpolationMethod(arg1, arg2);
            }
          });
      // When the parameter cannot be read and the options ignore it, a variation-of-parameters
      // algorithm is still returned, built from the value left in the holder.
      return new LagrangeOrbitVariationOfParameters(gravitationalParameter);
    }

    ephemerisFile.unsupportedPropertyValue(readOptions, tagValuePair.getTag(), value,
        new Func3<Object, Object, String>(Localization.class, "stkFileUnsupportedInterpolationMethod", Object.class, Object.class) {
          @Override
          public String invoke(Object arg1, Object arg2) {
            return Localization.stkFileUnsupportedInterpolationMethod(arg1, arg2);
          }
        });
    // Null makes the ephemeris reader fall back to Lagrange.
    return null;
  }

  @Nonnull
  private static StkTimeFormat readTimeFormat(@Nonnull StkEphemerisFile ephemerisFile, @Nonnull StkEphemerisFileOptions readOptions, @Nonnull StkTagDataPair tagValuePair) {
    String value = tagValuePair.getData();
    // Several aliases per format are accepted, all without case; e.g. GregorianUtc and utcg both
    // give UTC_G.
    if (StringHelper.equals(value, "EpSec", StringComparison.ORDINAL_IGNORE_CASE)
        || StringHelper.equals(value, "EpochSec", StringComparison.ORDINAL_IGNORE_CASE)
        || StringHelper.equals(value, "EpochSecond", StringComparison.ORDINAL_IGNORE_CASE)) {
      return StkTimeFormat.EP_SEC;
    }

    if (StringHelper.equals(value, "GpsG", StringComparison.ORDINAL_IGNORE_CASE)
        || StringHelper.equals(value, "GregGps", StringComparison.ORDINAL_IGNORE_CASE)
        || StringHelper.equals(value, "GregGpsTime", StringComparison.ORDINAL_IGNORE_CASE)
        || StringHelper.equals(value, "GregorianGpsTime", StringComparison.ORDINAL_IGNORE_CASE)) {
      return StkTimeFormat.GPS_G;
    }

    if (StringHelper.equals(value, "UtcG", StringComparison.ORDINAL_IGNORE_CASE)
        || StringHelper.equals(value, "GregUtc", StringComparison.ORDINAL_IGNORE_CASE)
        || StringHelper.equals(value, "GregorianUtc", StringComparison.ORDINAL_IGNORE_CASE)) {
      return StkTimeFormat.UTC_G;
    }

    if (StringHelper.equals(value, "TaiG", StringComparison.ORDINAL_IGNORE_CASE)
        || StringHelper.equals(value, "GregTai", StringComparison.ORDINAL_IGNORE_CASE)
        || StringHelper.equals(value, "GregorianTai", StringComparison.ORDINAL_IGNORE_CASE)) {
      return StkTimeFormat.TAI_G;
    }

    if (StringHelper.equals(value, "TdtG", StringComparison.ORDINAL_IGNORE_CASE)
        || StringHelper.equals(value, "GregTdt", StringComparison.ORDINAL_IGNORE_CASE)
        || StringHelper.equals(value, "GregorianTdt", StringComparison.ORDINAL_IGNORE_CASE)) {
      return StkTimeFormat.TDT_G;
    }

    ephemerisFile.unsupportedPropertyValue(readOptions, tagValuePair.getTag(), value,
        new Func3<Object, Object, String>(Localization.class, "stkFileUnsupportedTimeFormat", Object.class, Object.class) {
          @Override
          public String invoke(Object arg1, Object arg2) {
            return Localization.stkFileUnsupportedTimeFormat(arg1, arg2);
          }
        });
    // Unknown formats fall back to epoch seconds when ignored, so rows are then expected to start
    // with a single time column.
    return StkTimeFormat.EP_SEC;
  }

  @Nullable
  private static StkCovarianceFormat readCovarianceFormat(@Nonnull StkEphemerisFile ephemerisFile, @Nonnull StkEphemerisFileOptions readOptions,
      @Nonnull StkTagDataPair tagValuePair) {
    String value = tagValuePair.getData();
    if (StringHelper.equals(value, UpperTriangularName, StringComparison.ORDINAL_IGNORE_CASE)) {
      return StkCovarianceFormat.UPPER_TRIANGULAR;
    }
    if (StringHelper.equals(value, "UT", StringComparison.ORDINAL_IGNORE_CASE)) {
      return StkCovarianceFormat.UPPER_TRIANGULAR;
    }
    if (StringHelper.equals(value, LowerTriangularName, StringComparison.ORDINAL_IGNORE_CASE)) {
      return StkCovarianceFormat.LOWER_TRIANGULAR;
    }
    if (StringHelper.equals(value, "LT", StringComparison.ORDINAL_IGNORE_CASE)) {
      return StkCovarianceFormat.LOWER_TRIANGULAR;
    }

    ephemerisFile.unsupportedPropertyValue(readOptions, tagValuePair.getTag(), value,
        new Func3<Object, Object, String>(Localization.class, "stkFileUnsupportedCovarianceFormat", Object.class, Object.class) {
          @Override
          public String invoke(Object arg1, Object arg2) {
            return Localization.stkFileUnsupportedCovarianceFormat(arg1, arg2);
          }
        });
    // Null lets each covariance reader apply its own default: upper triangular for position rows,
    // lower triangular for position-velocity rows.
    return null;
  }

  @Nonnull
  private static TimeStandard timeFormatToTimeStandard(@Nonnull StkTimeFormat timeFormat) {
    // Maps only the Gregorian formats; EP_SEC has no entry, and every caller reaches this only
    // after ruling out EP_SEC.
    switch (timeFormat) {
      case GPS_G:
        return TimeStandard.getGlobalPositioningSystemTime();
      case UTC_G:
        return TimeStandard.getCoordinatedUniversalTime();
      case TAI_G:
        return TimeStandard.getInternationalAtomicTime();
      case TDT_G:
        return TimeStandard.getTerrestrialTime();
      default:
        throw new InvalidDataException(Localization.stkFileUnsupportedStkUnit(TimeFormatProperty, timeFormat));
    }
  }

  /**
   * Base for the line-driven readers: the constructor resolves scenario epoch, distance unit and
   * time format from the shared propertyData, and read(BufferedReader) feeds trimmed lines to the
   * subclass until one is rejected.
   */
  private abstract static class DataReader {
    /**
     * Used by DataReaderIgnore, which reads no file state and leaves every field at its default.
     */
    protected DataReader() {
    }

    protected DataReader(@Nonnull StkEphemerisFile ephemerisFile, @Nonnull StkEphemerisFileOptions readOptions, @Nonnull RawPropertyData propertyData) {
      m_ephemerisFile = ephemerisFile;
      m_readOptions = readOptions;
      m_propertyData = propertyData;

      // The epoch seconds are in relation to the scenario epoch.  Use the options scenario epoch if
      // it is set to override, or if no file scenario epoch was set.
      if (propertyData.TimeFormat == StkTimeFormat.EP_SEC && readOptions.getOverrideScenarioEpoch()) {
        // The override is stored back in propertyData, so it applies even when the file gave a
        // ScenarioEpoch, and any reader created later in the same read sees the same epoch.
        propertyData.ScenarioEpoch = readOptions.getScenarioEpoch();
        if (propertyData.ScenarioEpoch == null) {
          throw new InvalidDataException(Localization.getScenarioEpochNotSpecified());
        }
      } else if (propertyData.TimeFormat == StkTimeFormat.EP_SEC && propertyData.ScenarioEpoch == null) {
        // Without an override, the options epoch is used only when the file gave none; formats
        // other than EP_SEC need no epoch and skip both branches.
        propertyData.ScenarioEpoch = readOptions.getScenarioEpoch();
        if (propertyData.ScenarioEpoch == null) {
          throw new InvalidDataException(Localization.scenarioEpochNotInFile("StkEphemerisFileOptions"));
        }
      }

      // A missing or unparsed DistanceUnit means meters.
      m_distanceUnit = propertyData.DistanceUnit != null ? propertyData.DistanceUnit : DistanceUnit.METERS;

      m_timeFormat = propertyData.TimeFormat;
    }

    protected final StkEphemerisFile getEphemerisFile() {
      return m_ephemerisFile;
    }

    protected final StkEphemerisFileOptions getReadOptions() {
      return m_readOptions;
    }

    protected final RawPropertyData getPropertyData() {
      return m_propertyData;
    }

    @Nonnull
    protected final DistanceUnit getDistanceUnit() {
      return m_distanceUnit;
    }

    @Nonnull
    protected final StkTimeFormat getTimeFormat() {
      return m_timeFormat;
    }

    /**
     * Reads lines until one is not accepted, and returns that line, or null at the end of the input.
     */
    @Nullable
    public final String read(@Nonnull BufferedReader reader) {
      String line;
      // Lines are trimmed before parsing, so leading whitespace such as the tab-led continuation
      // lines the covariance writer emits does not matter.
      while ((line = TextReaderHelper.readLine(reader)) != null) {
        line = line.trim();

        if (!read(line)) {
          // The rejected line is returned in trimmed form for the caller to unread.
          return line;
        }
      }

      // Null means the input ended while still inside the data block.
      return null;
    }

    protected abstract boolean read(@Nonnull String line);

    /**
     * Strict counterpart to the tryParse calls: any value in a row that does not parse stops the
     * read with an error naming that text.
     */
    protected static double readDouble(String numberText) {
      double doubleValue = 0;
      double[] doubleValueHolder = new double[] { doubleValue };
      boolean parsed = DoubleHelper.tryParse(numberText, NumberStyles.FLOAT, CultureInfoHelper.getInvariantCulture(), doubleValueHolder);
      doubleValue = doubleValueHolder[0];

      if (!parsed) {
        throw new InvalidDataException(Localization.unableToParseDouble(numberText));
      }

      return doubleValue;
    }

    /**
     * Space and tab; rows are split with empty entries removed, so a run of separators counts as
     * one.
     */
    @Nonnull
    protected static final char[] DataSeparators = new char[] { ' ', '\t' };

    private StkEphemerisFile m_ephemerisFile;
    private StkEphemerisFileOptions m_readOptions;
    private RawPropertyData m_propertyData;

    @Nonnull
    private DistanceUnit m_distanceUnit = DistanceUnit.getDefault();

    @Nonnull
    private StkTimeFormat m_timeFormat = StkTimeFormat.getDefault();
  }

  /**
   * Common row parsing for the three position formats: resolves frame, interpolation method and
   * degree once at construction, then for each line checks the column count, builds the sample
   * date, fills a reusable buffer and passes it to the subclass.
   */
  private abstract static class DataReaderEphemeris extends DataReader {
    protected DataReaderEphemeris(@Nonnull StkEphemerisFile ephemerisFile, @Nonnull StkEphemerisFileOptions readOptions, @Nonnull RawPropertyData propertyData,
        int numberOfValuesPerDataPoint) {
      super(ephemerisFile, readOptions, propertyData);

      // Number of values after the time columns, e.g. 6 for position and velocity.
      m_numberOfValuesPerDataPoint = numberOfValuesPerDataPoint;

      // Defaults are written into propertyData, so later readers such as a covariance reader
      // resolve the same body and frame name.
      if (propertyData.CentralBody == null) {
        propertyData.CentralBody = CentralBodiesFacet.getFromContext().getEarth();
      }
      if (propertyData.CoordinateSystem == null) {
        propertyData.CoordinateSystem = "Fixed";
      }

      // An unsupported frame name falls back to the central body's fixed frame when ignored.
      m_coordinateSystem = readCoordinateSystem(ephemerisFile, readOptions, propertyData);
      // A CoordinateSystemEpoch takes effect only when the frame's axes are fixed at a date; for
      // other axes it is read but not applied.
      if (propertyData.CoordinateSystemEpoch != null && getCoordinateSystem() != null) {
        Axes axes = getCoordinateSystem().getAxes();
        AxesFixedAtJulianDate fixed = axes instanceof AxesFixedAtJulianDate ? (AxesFixedAtJulianDate) axes : null;
        if (fixed != null) {
          fixed.setFixedAt(ValueDefinition.toValueDefinition(propertyData.CoordinateSystemEpoch));
        }
      }

      if (propertyData.InterpolationMethod == null) {
        // Lagrange is the default when the file names no method or its value was not usable.
        propertyData.InterpolationMethod = new LagrangePolynomialApproximation();
      }

      // Use InterpolationSamplesM1 if present, else InterpolationOrder, else a default of 5.
      int degree = 5;
      // e.g. InterpolationSamplesM1 7 with InterpolationOrder 5 gives 7; InterpolationOrder 5
      // alone gives 5; neither gives 5.
      if (propertyData.InterpolationSamplesM1 != null) {
        degree = propertyData.InterpolationSamplesM1;
      } else if (propertyData.InterpolationOrder != null) {
        degree = propertyData.InterpolationOrder;
      }
      m_interpolationDegree = degree;

      // Hermite interpolation uses both position and velocity at each sample, so its degree is 2 * n + 1.
      if (propertyData.InterpolationMethod instanceof HermitePolynomialApproximation) {
        // e.g. a value of 5 becomes degree 11 for Hermite, while Lagrange and the other methods
        // keep 5.
        degree = 2 * degree + 1;
      }
      m_interpolationDegree = degree;

      // One buffer is reused for every row; addNewDataPoint reads it before the next row
      // overwrites it.
      m_readBuffer = new double[numberOfValuesPerDataPoint];
    }

    protected final ReferenceFrame getCoordinateSystem() {
      return m_coordinateSystem;
    }

    protected final int getInterpolationDegree() {
      return m_interpolationDegree;
    }

    @Override
    protected boolean read(String line) {
      String[] dataPointStrings = StringHelper.split(line, DataSeparators, StringSplitOptions.REMOVE_EMPTY_ENTRIES);

      // Ignore blank lines.
      if (dataPointStrings.length == 0) {
        return true;
      }

      // Values start after the epoch seconds, or after the four parts of a Gregorian date.
      int currentStringIndex = getPropertyData().TimeFormat == StkTimeFormat.EP_SEC ? 1 : 4;
      double totalSeconds = 0.0;
      double[] totalSecondsHolder = new double[] { totalSeconds };
      // Only the first token is tested; for Gregorian rows it is the day number, which also
      // parses, and the parsed value is then ignored in favor of the full date.
      boolean isSecondsPoint = verifyDateTimeFormatting(dataPointStrings, currentStringIndex, totalSecondsHolder);
      totalSeconds = totalSecondsHolder[0];

      // The line is not a data point, so the data block has ended.
      if (!isSecondsPoint) {
        // Returning false ends this reader, and read(BufferedReader) hands the line back to the
        // block reader.
        return false;
      }

      JulianDate pointDate = new JulianDate();
      // Time can be seconds or a gregorian date.
      if (getPropertyData().TimeFormat == StkTimeFormat.EP_SEC) {
        // Epoch seconds is always relative to ScenarioEpoch, so we need to get that.
        if (getPropertyData().ScenarioEpoch == null) {
          throw new InvalidDataException(Localization.getScenarioEpochNotFoundBeforeEpochSeconds());
        }

        // e.g. 60.5 gives the scenario epoch plus 60.5 seconds, on the epoch's TAI standard.
        pointDate = getPropertyData().ScenarioEpoch.addSeconds(totalSeconds);
      } else {
        // Date tokens are rejoined with single spaces, so extra spacing in the file does not
        // affect parsing.
        String dateString = dataPointStrings[0] + " " + dataPointStrings[1] + " " + dataPointStrings[2] + " " + dataPointStrings[3];
        pointDate = new JulianDate(GregorianDate.parse(dateString), timeFormatToTimeStandard(getPropertyData().TimeFormat)).toTimeStandard(TimeStandard.getInternationalAtomicTime());
      }

      // Parse the remaining values into the buffer.
      for (int i = currentStringIndex; i < dataPointStrings.length; i++) {
        // The column count has already been checked, so each index falls inside the buffer.
        m_readBuffer[i - currentStringIndex] = readDouble(dataPointStrings[i]);
      }

      // A repeated date marks a segment boundary.
      if (JulianDate.equals(pointDate, m_lastDate) && !getEphemerisFile().getSegmentBoundaryTimes().contains(pointDate)) {
        // Consecutive rows with the same date mark where one segment ends and the next begins;
        // e.g. two rows at 120 s add the date 120 s after the epoch, and a third row at that date
        // adds nothing more.
        getEphemerisFile().getSegmentBoundaryTimes().add(pointDate);
      }

      // Both samples at a repeated date are kept; only the boundary list records the split.
      addNewDataPoint(pointDate, m_readBuffer);

      m_lastDate = pointDate;
      m_pointsRead++;
      return true;
    }

    /**
     * Decides whether a row is data: a non-numeric first token ends the block after checking the
     * declared point count, and a numeric one must be followed by exactly the expected number of
     * columns.
     */
    private final boolean verifyDateTimeFormatting(@Nonnull final String[] dataPointStrings, int currentStringIndex, @Nonnull double[] valueHolder) {
      boolean isSecondsPoint = DoubleHelper.tryParse(dataPointStrings[0], NumberStyles.FLOAT, CultureInfoHelper.getInvariantCulture(), valueHolder);
      if (!isSecondsPoint) {
        // e.g. NumberOfEphemerisPoints 100 with 98 rows read is passed to
        // unsupportedPropertyValue, which throws unless such values are ignored; when ignored, the
        // 98 rows are kept.
        if (getPropertyData().NumberOfEphemerisPoints != null && m_pointsRead != getPropertyData().NumberOfEphemerisPoints) {
          getEphemerisFile().unsupportedPropertyValue(getReadOptions(), NumberOfEphemerisPointsProperty, Integer.toString(getPropertyData().NumberOfEphemerisPoints),
              new Func3<Object, Object, String>() {
                @Override
                public String invoke(Object arg1, Object arg2) {
                  return Localization.stkFileIncorrectNumberOfEphemerisPoints(arg1, arg2, m_pointsRead);
                }
              });
        }

        return false;
      }

      // Make sure the number of values is correct.  Adding currentStringIndex accounts for the time columns.
      if (dataPointStrings.length != m_numberOfValuesPerDataPoint + currentStringIndex) {
        // e.g. an epoch-second position-velocity row must have 7 tokens and a Gregorian one 10;
        // getData already returns this reader's ephemeris, installed by the subclass constructor,
        // so the message names the right format.
        throw new InvalidDataException(Localization.stkFileWrongNumberOfElementsInDataBlock(getEphemerisFile().getData().getName(), dataPointStrings.length,
            m_numberOfValuesPerDataPoint + currentStringIndex));
      }

      return true;
    }
    
    /**
     * Subclasses turn the buffer into one sample; its length is the values-per-point count fixed
     * at construction.
     */
    protected abstract void addNewDataPoint(@Nonnull JulianDate pointDate, @Nonnull double[] buffer);

    /**
     * Starts at a default date, so the first row matches it only if its own date equals that
     * default.
     */
    @Nonnull
    private JulianDate m_lastDate = new JulianDate();

    private ReferenceFrame m_coordinateSystem;
    private int m_interpolationDegree;
    private int m_numberOfValuesPerDataPoint;
    private double[] m_readBuffer;
    /**
     * Rows accepted so far, compared with NumberOfEphemerisPoints when the block ends.
     */
    private int m_pointsRead;
  }

  /**
   * Builds a Cartesian ephemeris whose type follows the order and installs it on the file before
   * any row is read.
   */
  private static final class DataReaderCartesian extends DataReaderEphemeris {
    public DataReaderCartesian(@Nonnull StkEphemerisFile ephemerisFile, @Nonnull StkEphemerisFileOptions readOptions, @Nonnull RawPropertyData propertyData, int order) {
      super(ephemerisFile, readOptions, propertyData, (order + 1) * 3);
      assert order >= 0 : "order >= 0";

      switch (order) {
        case 0:
          m_pos = new EphemerisTimePos();
          break;
        case 1:
          m_pos = new EphemerisTimePosVel();
          break;
        default:
          m_pos = new EphemerisTimePosVelAcc();
          break;
      }

      // Installed at once, replacing any earlier ephemeris, so getData already names this format
      // if a row has the wrong column count.
      ephemerisFile.setData(m_pos);

      // Units and time format are recorded as read; conversion to meters happens later in
      // getInterpolator.
      m_pos.setDistanceUnit(getDistanceUnit());
      m_pos.setTimeFormat(getTimeFormat());

      // No data is set on the interpolator here; EphemerisTimePos.getInterpolator fills it from
      // the samples when it finds the data null.
      TranslationalMotionInterpolator interpolator = new TranslationalMotionInterpolator();
      interpolator.setInterpolationAlgorithm(propertyData.InterpolationMethod);
      interpolator.setDegree(getInterpolationDegree());
      // Given the file's boundary list, which this read may still add to and later sorts.
      interpolator.setSegmentBoundaryTimes(ephemerisFile.getSegmentBoundaryTimes());

      m_pos.setInterpolator(interpolator);
      m_pos.setCoordinateSystem(getCoordinateSystem());
    }

    @Override
    protected void addNewDataPoint(@Nonnull JulianDate pointDate, double[] buffer) {
      // Length 3, 6 or 9 follows the order: position from index 0, velocity from index 3,
      // acceleration from index 6.
      switch (buffer.length) {
        case 3:
          m_pos.getEphemerisData().add(pointDate, new Cartesian(buffer, 0));
          break;
        case 6:
          m_pos.getEphemerisData().add(pointDate, new Cartesian(buffer, 0), new Cartesian(buffer, 3));
          break;
        default:
          m_pos.getEphemerisData().add(pointDate, new Cartesian(buffer, 0), new Cartesian(buffer, 3), new Cartesian(buffer, 6));
      }
    }

    @Nonnull
    private EphemerisTimePos m_pos;
  }

  /**
   * Builds a cartographic ephemeris from latitude, longitude and height rows, and installs it on
   * the file before any row is read.
   */
  private static final class DataReaderCartographic extends DataReaderEphemeris {
    public DataReaderCartographic(@Nonnull StkEphemerisFile ephemerisFile, @Nonnull StkEphemerisFileOptions readOptions, @Nonnull RawPropertyData propertyData, int order) {
      super(ephemerisFile, readOptions, propertyData, (order + 1) * 3);
      assert order >= 0 : "order >= 0";

      // This can be LLA Position or Position/Velocity data.
      switch (order) {
        case 0:
          m_pos = new EphemerisLLATimePos();
          break;
        default:
          m_pos = new EphemerisLLATimePosVel();
          break;
      }

      ephemerisFile.setData(m_pos);

      m_pos.setDistanceUnit(getDistanceUnit());
      m_pos.setTimeFormat(getTimeFormat());

      TranslationalMotionInterpolator interpolator = new TranslationalMotionInterpolator();
      interpolator.setInterpolationAlgorithm(propertyData.InterpolationMethod);
      interpolator.setDegree(getInterpolationDegree());
      interpolator.setSegmentBoundaryTimes(ephemerisFile.getSegmentBoundaryTimes());

      m_pos.setInterpolator(interpolator);
      // No frame is stored for cartographic data; the central body supplies the shape for
      // conversion and the fixed frame for the point.
      m_pos.setCentralBody(propertyData.CentralBody);
    }

    @Override
    protected void addNewDataPoint(@Nonnull JulianDate pointDate, double[] buffer) {
      switch (buffer.length) {
        case 3:
          m_pos.getEphemerisData().add(pointDate, createCartographic(buffer, 0));
          break;
        case 6:
          m_pos.getEphemerisData().add(pointDate, createCartographic(buffer, 0), createCartographic(buffer, 3));
          break;
        default:
          m_pos.getEphemerisData().add(pointDate, createCartographic(buffer, 0), createCartographic(buffer, 3), createCartographic(buffer, 6));
      }
    }

    // The file stores latitude before longitude.
    @Nonnull
    private static Cartographic createCartographic(@Nonnull double[] buffer, int startIndex) {
      // e.g. a row 10 20 500 becomes latitude 10, longitude 20, height 500; values stay in the
      // file's degrees and distance unit until getInterpolator converts them.
      return new Cartographic(buffer[startIndex + 1], buffer[startIndex + 0], buffer[startIndex + 2]);
    }

    @Nonnull
    private EphemerisLLATimePos m_pos;
  }

  /**
   * Builds a longitude-latitude-radius ephemeris the same way as the cartographic reader, with the
   * third value taken as a radius.
   */
  private static final class DataReaderLongitudeLatitudeRadius extends DataReaderEphemeris {
    public DataReaderLongitudeLatitudeRadius(@Nonnull StkEphemerisFile ephemerisFile, @Nonnull StkEphemerisFileOptions readOptions, @Nonnull RawPropertyData propertyData,
        int order) {
      super(ephemerisFile, readOptions, propertyData, (order + 1) * 3);
      assert order >= 0 : "order >= 0";

      // This can be LLR Position or Position/Velocity data.
      switch (order) {
        case 0:
          m_pos = new EphemerisLLRTimePos();
          break;
        default:
          m_pos = new EphemerisLLRTimePosVel();
          break;
      }

      ephemerisFile.setData(m_pos);

      m_pos.setDistanceUnit(getDistanceUnit());
      m_pos.setTimeFormat(getTimeFormat());

      TranslationalMotionInterpolator interpolator = new TranslationalMotionInterpolator();
      interpolator.setInterpolationAlgorithm(propertyData.InterpolationMethod);
      interpolator.setDegree(getInterpolationDegree());
      interpolator.setSegmentBoundaryTimes(ephemerisFile.getSegmentBoundaryTimes());

      m_pos.setInterpolator(interpolator);
      m_pos.setCentralBody(propertyData.CentralBody);
    }

    @Override
    protected void addNewDataPoint(@Nonnull JulianDate pointDate, double[] buffer) {
      switch (buffer.length) {
        case 3:
          m_pos.getEphemerisData().add(pointDate, createLongitudeLatitudeRadius(buffer, 0));
          break;
        default:
          m_pos.getEphemerisData().add(pointDate, createLongitudeLatitudeRadius(buffer, 0), createLongitudeLatitudeRadius(buffer, 3));
      }
    }

    // The file stores latitude before longitude.
    @Nonnull
    private static LongitudeLatitudeRadius createLongitudeLatitudeRadius(@Nonnull double[] buffer, int startIndex) {
      // Same latitude-first swap as the cartographic reader, with the third value used as the
      // radius.
      return new LongitudeLatitudeRadius(buffer[startIndex + 1], buffer[startIndex + 0], buffer[startIndex + 2]);
    }

    @Nonnull
    private EphemerisLLRTimePos m_pos;
  }

  /**
   * Reads six-value position covariance rows into a CovarianceTimePos, one row per date.
   */
  private static final class DataReaderCovarianceTimePos extends DataReader {
    public DataReaderCovarianceTimePos(@Nonnull StkEphemerisFile ephemerisFile, @Nonnull StkEphemerisFileOptions readOptions, @Nonnull RawPropertyData propertyData) {
      super(ephemerisFile, readOptions, propertyData);

      // Upper triangular is assumed when the file gives no usable CovarianceFormat; the default is
      // written back to propertyData.
      if (propertyData.CovarianceFormat == null) {
        propertyData.CovarianceFormat = StkCovarianceFormat.UPPER_TRIANGULAR;
      }

      switch (propertyData.CovarianceFormat) {
        case UPPER_TRIANGULAR:
          // Delegate wrapping a static factory; the anonymous subclass supplies the call, while
          // the class and method name identify it to the Delegate base.
          m_createMatrixFunc = new CreateMatrixFunc(Matrix3By3Symmetric.class, "fromUpperTriangular", double.class, double.class, double.class, double.class, double.class, double.class) {
            @Override
            public Matrix3By3Symmetric invoke(double arg1, double arg2, double arg3, double arg4, double arg5, double arg6) {
              return Matrix3By3Symmetric.fromUpperTriangular(arg1, arg2, arg3, arg4, arg5, arg6);
            }
          };
          break;

        case LOWER_TRIANGULAR:
          m_createMatrixFunc = new CreateMatrixFunc(Matrix3By3Symmetric.class, "fromLowerTriangular", double.class, double.class, double.class, double.class, double.class, double.class) {
            @Override
            public Matrix3By3Symmetric invoke(double arg1, double arg2, double arg3, double arg4, double arg5, double arg6) {
              return Matrix3By3Symmetric.fromLowerTriangular(arg1, arg2, arg3, arg4, arg5, arg6);
            }
          };
          break;

        default:
          throw new UnsupportedCaseException();
      }

      // Installed on the file at once, replacing any earlier covariance.
      m_cov = new CovarianceTimePos();
      ephemerisFile.setCovarianceData(m_cov);

      // Shares the file's boundary list by reference, so boundaries added or sorted later in the
      // read are visible here.
      m_cov.setSegmentBoundaryTimes(ephemerisFile.getSegmentBoundaryTimes());
      m_cov.setDistanceUnit(propertyData.DistanceUnit != null ? propertyData.DistanceUnit : DistanceUnit.METERS);
      m_cov.setTimeFormat(propertyData.TimeFormat);

      // Only the axes of the resolved frame are kept; an unsupported frame name falls back to the
      // fixed frame when ignored.
      ReferenceFrame referenceFrame = readCoordinateSystem(ephemerisFile, readOptions, propertyData);
      Axes axes = referenceFrame.getAxes();
      m_cov.setCoordinateAxes(axes);
    }

    @Override
    protected boolean read(String line) {
      String[] dataPointStrings = StringHelper.split(line, DataSeparators, StringSplitOptions.REMOVE_EMPTY_ENTRIES);

      // Ignore blank lines.
      if (dataPointStrings.length == 0) {
        return true;
      }

      // The first element is either epoch seconds or the start of a date, both numeric.
      double totalSeconds = 0.0;
      double[] totalSecondsHolder = new double[] { totalSeconds };
      // As in the ephemeris reader, only the first token is tested, and a Gregorian day number
      // also passes.
      boolean isSecondsPoint = DoubleHelper.tryParse(dataPointStrings[0], NumberStyles.FLOAT, CultureInfoHelper.getInvariantCulture(), totalSecondsHolder);
      totalSeconds = totalSecondsHolder[0];

      if (!isSecondsPoint) {
        // Check to see if there was a problem with the NumberOfCovariancePoints property.
        if (getPropertyData().NumberOfCovariancePoints != null && m_pointsRead != getPropertyData().NumberOfCovariancePoints) {
          // The count is checked against NumberOfCovariancePoints when given, otherwise against
          // NumberOfEphemerisPoints; e.g. with only NumberOfEphemerisPoints 50, ending after 48
          // rows is reported under that property.
          getEphemerisFile().unsupportedPropertyValue(getReadOptions(), NumberOfCovariancePointsProperty, Integer.toString(getPropertyData().NumberOfCovariancePoints),
              new Func3<Object, Object, String>() {
                @Override
                public String invoke(Object arg1, Object arg2) {
                  return Localization.stkFileIncorrectNumberOfCovariancePoints(arg1, arg2, m_pointsRead);
                }
              });
        } else if (getPropertyData().NumberOfCovariancePoints == null && getPropertyData().NumberOfEphemerisPoints != null && m_pointsRead != getPropertyData().NumberOfEphemerisPoints) {
          getEphemerisFile().unsupportedPropertyValue(getReadOptions(), NumberOfEphemerisPointsProperty, Integer.toString(getPropertyData().NumberOfEphemerisPoints),
              new Func3<Object, Object, String>() {
                @Override
                public String invoke(Object arg1, Object arg2) {
                  return Localization.stkFileIncorrectNumberOfCovariancePoints(arg1, arg2, m_pointsRead);
                }
              });
        }

        // If we failed to parse as a double, then we hit the end of the covariance matrix data and should exit.
        return false;
      }

      // Values start after the epoch seconds, or after the four parts of a Gregorian date.
      int currentStringIndex = getPropertyData().TimeFormat == StkTimeFormat.EP_SEC ? 1 : 4;

      // Make sure the number of values is correct.  6 data elements + the time for seconds, or 10 data elements if gregorian
      if (dataPointStrings.length != 6 + currentStringIndex) {
        // e.g. an epoch-second row must have 7 tokens and a Gregorian row 10.
        throw new InvalidDataException(Localization.stkFileWrongNumberOfElementsInDataBlock(getEphemerisFile().getCovarianceData().getName(), dataPointStrings.length,
            6 + currentStringIndex));
      }

      // The six values go in file order to the chosen factory, which fills the symmetric matrix
      // from the upper or lower triangle.
      Matrix3By3Symmetric covarianceMatrix = m_createMatrixFunc.invoke(
          readDouble(dataPointStrings[0 + currentStringIndex]),
          readDouble(dataPointStrings[1 + currentStringIndex]),
          readDouble(dataPointStrings[2 + currentStringIndex]),
          readDouble(dataPointStrings[3 + currentStringIndex]),
          readDouble(dataPointStrings[4 + currentStringIndex]),
          readDouble(dataPointStrings[5 + currentStringIndex])
          );

      // Find point date.
      JulianDate pointDate = new JulianDate();
      // Time can be seconds or a gregorian date.
      if (getPropertyData().TimeFormat == StkTimeFormat.EP_SEC) {
        // Epoch seconds is always relative to ScenarioEpoch, so we need to get that.
        if (getPropertyData().ScenarioEpoch == null) {
          throw new InvalidDataException(Localization.getScenarioEpochNotFoundBeforeEpochSeconds());
        }

        pointDate = getPropertyData().ScenarioEpoch.addSeconds(totalSeconds);
      } else {
        String dateString = dataPointStrings[0] + " " + dataPointStrings[1] + " " + dataPointStrings[2] + " " + dataPointStrings[3];
        pointDate = new JulianDate(GregorianDate.parse(dateString), timeFormatToTimeStandard(getPropertyData().TimeFormat)).toTimeStandard(TimeStandard.getInternationalAtomicTime());
      }

      // Stored in the file's units; CovarianceTimePos.getInterpolator converts them later.
      m_cov.getCovarianceData().add(pointDate, covarianceMatrix);

      m_pointsRead++;

      return true;
    }

    /**
     * Six-argument delegate type producing a symmetric 3 by 3 matrix; the of factories wrap a
     * lambda in FunctionImpl, passing along the target or declaring type and method name when
     * supplied.
     */
    private abstract static class CreateMatrixFunc extends Delegate {

      public CreateMatrixFunc() {
        super();
      }

      public CreateMatrixFunc(@Nonnull Object target, @Nonnull String methodName, @Nonnull Class<?>... parameterTypes) {
        super(target, methodName, parameterTypes);
      }

      public CreateMatrixFunc(@Nonnull Class<?> declaringType, @Nonnull String methodName, @Nonnull Class<?>... parameterTypes) {
        super(declaringType, methodName, parameterTypes);
      }

      @Nonnull
      public abstract Matrix3By3Symmetric invoke(double param1, double param2, double param3, double param4, double param5, double param6);

      @Nonnull
      public static CreateMatrixFunc of(@Nonnull Function delegate) {
        return new FunctionImpl(delegate);
      }

      @Nonnull
      public static CreateMatrixFunc of(@Nonnull Function delegate, @Nonnull Object target, @Nonnull String methodName, @Nonnull Class<?>... parameterTypes) {
        return new FunctionImpl(delegate, target, methodName, parameterTypes);
      }

      @Nonnull
      public static CreateMatrixFunc of(@Nonnull Function delegate, @Nonnull Class<?> declaringType, @Nonnull String methodName, @Nonnull Class<?>... parameterTypes) {
        return new FunctionImpl(delegate, declaringType, methodName, parameterTypes);
      }

      /**
       * Equality requires another CreateMatrixFunc and then defers to the Delegate comparison.
       */
      @Override
      public boolean equals(Object obj) {
        if (obj == this) {
          return true;
        }

        if (!(obj instanceof CreateMatrixFunc)) {
          return false;
        }

        return super.equals(obj);
      }

      /**
       * Forwards invoke to the wrapped functional interface.
       */
      private static final class FunctionImpl extends CreateMatrixFunc {
        public FunctionImpl(@Nonnull Function delegate) {
          m_delegate = delegate;
        }

        public FunctionImpl(@Nonnull Function delegate, @Nonnull Object target, @Nonnull String methodName, @Nonnull Class<?>... parameterTypes) {
          super(target, methodName, parameterTypes);

          m_delegate = delegate;
        }

        public FunctionImpl(@Nonnull Function delegate, @Nonnull Class<?> declaringType, @Nonnull String methodName, @Nonnull Class<?>... parameterTypes) {
          super(declaringType, methodName, parameterTypes);

          m_delegate = delegate;
        }

        @Override
        @Nonnull
        public Matrix3By3Symmetric invoke(double arg1, double arg2, double arg3, double arg4, double arg5, double arg6) {
          return m_delegate.invoke(arg1, arg2, arg3, arg4, arg5, arg6);
        }

        @Nonnull
        private final Function m_delegate;
      }

      @FunctionalInterface
      public interface Function {
        @Nonnull
        Matrix3By3Symmetric invoke(double arg1, double arg2, double arg3, double arg4, double arg5, double arg6);
      }
    }

    @Nonnull
    private CreateMatrixFunc m_createMatrixFunc;

    @Nonnull
    private CovarianceTimePos m_cov;

    private int m_pointsRead;
  }

  /**
   * Reads position-velocity covariance, where one sample of 21 triangle values plus its time may
   * span several lines, and stores either the full 6 by 6 matrix or only its position block.
   */
  private static final class DataReaderCovarianceTimePosVel extends DataReader {
    public DataReaderCovarianceTimePosVel(@Nonnull StkEphemerisFile ephemerisFile, @Nonnull StkEphemerisFileOptions readOptions, @Nonnull RawPropertyData propertyData,
        boolean onlyOutputPosition) {
      super(ephemerisFile, readOptions, propertyData);
      m_buildOnlyTimePos = onlyOutputPosition;

      if (propertyData.CovarianceFormat == null) {
        // Lower triangular is assumed here when unspecified, unlike the position-only reader, and
        // the default is written back to propertyData.
        propertyData.CovarianceFormat = StkCovarianceFormat.LOWER_TRIANGULAR;
      }

      switch (propertyData.CovarianceFormat) {
        case UPPER_TRIANGULAR:
          // Both a 6 by 6 and a 3 by 3 factory are set for the chosen layout; m_buildOnlyTimePos
          // decides which one each sample uses.
          m_createMatrixPosVelFunc = new Func2<ArrayList<Double>, Matrix6By6Symmetric>(DataReaderCovarianceTimePosVel.class, "posVelFromUpper", ArrayList.class) {
            @Nonnull
            @Override
            public Matrix6By6Symmetric invoke(ArrayList<Double> arg1) {
              return posVelFromUpper(arg1);
            }
          };
          m_createMatrixPosFunc = new Func2<ArrayList<Double>, Matrix3By3Symmetric>(DataReaderCovarianceTimePosVel.class, "posFromUpper", ArrayList.class) {
            @Nonnull
            @Override
            public Matrix3By3Symmetric invoke(ArrayList<Double> arg1) {
              return posFromUpper(arg1);
            }
          };
          break;

        case LOWER_TRIANGULAR:
          m_createMatrixPosVelFunc = new Func2<ArrayList<Double>, Matrix6By6Symmetric>(DataReaderCovarianceTimePosVel.class, "posVelFromLower", ArrayList.class) {
            @Nonnull
            @Override
            public Matrix6By6Symmetric invoke(ArrayList<Double> arg1) {
              return posVelFromLower(arg1);
            }
          };
          m_createMatrixPosFunc = new Func2<ArrayList<Double>, Matrix3By3Symmetric>(DataReaderCovarianceTimePosVel.class, "posFromLower", ArrayList.class) {
            @Nonnull
            @Override
            public Matrix3By3Symmetric invoke(ArrayList<Double> arg1) {
              return posFromLower(arg1);
            }
          };
          break;

        default:
          throw new UnsupportedCaseException();
      }

      ReferenceFrame referenceFrame = readCoordinateSystem(ephemerisFile, readOptions, propertyData);
      Axes axes = referenceFrame.getAxes();

      // Only one of the two covariance fields is created; the other stays null and is not touched
      // by read.
      if (m_buildOnlyTimePos) {
        m_covPos = new CovarianceTimePos();
        m_covPos.setCoordinateAxes(axes);

        ephemerisFile.setCovarianceData(m_covPos);
      } else {
        m_covPosVel = new CovarianceTimePosVel();
        m_covPosVel.setCoordinateAxes(axes);

        ephemerisFile.setCovarianceData(m_covPosVel);
      }

      // getCovarianceData now returns whichever object was just installed; the boundary list is
      // shared by reference.
      ephemerisFile.getCovarianceData().setSegmentBoundaryTimes(ephemerisFile.getSegmentBoundaryTimes());
      ephemerisFile.getCovarianceData().setDistanceUnit(propertyData.DistanceUnit != null ? propertyData.DistanceUnit : DistanceUnit.METERS);
      ephemerisFile.getCovarianceData().setTimeFormat(propertyData.TimeFormat);

      // Capacity 22 fits an epoch-second sample: one time token plus 21 matrix values.
      m_strings = new ArrayList<>(22);
    }

    @Override
    protected boolean read(String line) {
      String[] dataPointStrings = StringHelper.split(line, DataSeparators, StringSplitOptions.REMOVE_EMPTY_ENTRIES);

      // Ignore blank lines.
      if (dataPointStrings.length == 0) {
        return true;
      }

      double totalSeconds = 0.0;
      double[] totalSecondsHolder = new double[] { totalSeconds };
      // Continuation lines begin with a matrix value, which also parses, so a numeric first token
      // does not by itself mean a new sample starts.
      boolean isSecondsPoint = DoubleHelper.tryParse(dataPointStrings[0], NumberStyles.FLOAT, CultureInfoHelper.getInvariantCulture(), totalSecondsHolder);
      totalSeconds = totalSecondsHolder[0];

      if (!isSecondsPoint) {
        // Check to see if there was a problem with the NumberOfCovariancePoints property.
        if (getPropertyData().NumberOfCovariancePoints != null && m_pointsRead != getPropertyData().NumberOfCovariancePoints) {
          getEphemerisFile().unsupportedPropertyValue(getReadOptions(), NumberOfCovariancePointsProperty, Integer.toString(getPropertyData().NumberOfCovariancePoints),
              new Func3<Object, Object, String>() {
                @Override
                public String invoke(Object arg1, Object arg2) {
                  return Localization.stkFileIncorrectNumberOfCovariancePoints(arg1, arg2, m_pointsRead);
                }
              });
        } else if (getPropertyData().NumberOfCovariancePoints == null && getPropertyData().NumberOfEphemerisPoints != null && m_pointsRead != getPropertyData().NumberOfEphemerisPoints) {
          getEphemerisFile().unsupportedPropertyValue(getReadOptions(), NumberOfEphemerisPointsProperty, Integer.toString(getPropertyData().NumberOfEphemerisPoints),
              new Func3<Object, Object, String>() {
                @Override
                public String invoke(Object arg1, Object arg2) {
                  return Localization.stkFileIncorrectNumberOfCovariancePoints(arg1, arg2, m_pointsRead);
                }
              });
        }

        // If we failed to parse as a double, then we hit the end of the covariance matrix data and should exit.
        return false;
      }

      // Values start after the epoch seconds, or after the four parts of a Gregorian date.
      int currentStringIndex = getPropertyData().TimeFormat == StkTimeFormat.EP_SEC ? 1 : 4;

      // Make sure the number of values is correct.  21 data elements + the time for seconds, or 25 data elements if gregorian
      if ((dataPointStrings.length + m_strings.size()) > 21 + currentStringIndex) {
        // The check runs before appending: e.g. with 15 tokens already held, an 8-token line would
        // make 23 of the 22 allowed and throws.
        throw new InvalidDataException(Localization.stkFileWrongNumberOfElementsInDataBlock(getEphemerisFile().getCovarianceData().getName(), (m_strings.size() + dataPointStrings.length),
            21 + currentStringIndex));
      }

      // A data point can span several lines, so collect the elements.
      m_strings.addAll(ArrayHelper.arrayAsList(dataPointStrings));

      // Wait until we have 22 elements, or 25 if gregorian.
      if (m_strings.size() != 21 + currentStringIndex) {
        // Switch to the next line.
        return true;
      }

      // Find point date using first item, it's always along the first line.
      JulianDate pointDate = new JulianDate();
      // Time can be seconds or a gregorian date.
      if (getPropertyData().TimeFormat == StkTimeFormat.EP_SEC) {
        // Reached once the full token count is held, e.g. after epoch-second lines of 8, 7 and 7
        // tokens; the time is the first token of the first line.
        double epochSeconds = readDouble(m_strings.get(0));

        // Epoch seconds is always relative to ScenarioEpoch, so we need to get that.
        if (getPropertyData().ScenarioEpoch == null) {
          throw new InvalidDataException(Localization.getScenarioEpochNotFoundBeforeEpochSeconds());
        }

        pointDate = getPropertyData().ScenarioEpoch.addSeconds(epochSeconds);
      } else {
        String dateString = m_strings.get(0) + " " + m_strings.get(1) + " " + m_strings.get(2) + " " + m_strings.get(3);
        pointDate = new JulianDate(GregorianDate.parse(dateString), timeFormatToTimeStandard(getPropertyData().TimeFormat)).toTimeStandard(TimeStandard.getInternationalAtomicTime());
      }

      // Parse the matrix elements that follow the time.
      ArrayList<Double> doubleValues = new ArrayList<>();
      // Values start after the time tokens, giving 21 values indexed 0 to 20 in file order.
      for (int i = 0 + currentStringIndex; i < m_strings.size(); i++) {
        doubleValues.add(readDouble(m_strings.get(i)));
      }

      if (m_buildOnlyTimePos) {
        // Both branches get the same 21 values; the position-only factory picks six of them.
        m_covPos.getCovarianceData().add(pointDate, m_createMatrixPosFunc.invoke(doubleValues));
      } else {
        m_covPosVel.getCovarianceData().add(pointDate, m_createMatrixPosVelFunc.invoke(doubleValues));
      }

      m_pointsRead++;

      // Cleared so the next line starts a new sample.
      m_strings.clear();

      return true;
    }

    @Nonnull
    private static Matrix6By6Symmetric posVelFromUpper(@Nonnull ArrayList<Double> doubleValues) {
      // Passes all 21 values in file order; the matrix factory interprets the layout.
      return Matrix6By6Symmetric.fromUpperTriangular(doubleValues.get(0), doubleValues.get(1), doubleValues.get(2), doubleValues.get(3), doubleValues.get(4), doubleValues.get(5),
          doubleValues.get(6), doubleValues.get(7), doubleValues.get(8), doubleValues.get(9), doubleValues.get(10), doubleValues.get(11), doubleValues.get(12), doubleValues.get(13),
          doubleValues.get(14), doubleValues.get(15), doubleValues.get(16), doubleValues.get(17), doubleValues.get(18), doubleValues.get(19), doubleValues.get(20));
    }

    @Nonnull
    private static Matrix6By6Symmetric posVelFromLower(@Nonnull ArrayList<Double> doubleValues) {
      return Matrix6By6Symmetric.fromLowerTriangular(doubleValues.get(0), doubleValues.get(1), doubleValues.get(2), doubleValues.get(3), doubleValues.get(4), doubleValues.get(5),
          doubleValues.get(6), doubleValues.get(7), doubleValues.get(8), doubleValues.get(9), doubleValues.get(10), doubleValues.get(11), doubleValues.get(12), doubleValues.get(13),
          doubleValues.get(14), doubleValues.get(15), doubleValues.get(16), doubleValues.get(17), doubleValues.get(18), doubleValues.get(19), doubleValues.get(20));
    }

    // Takes the position block of the upper triangle.
    @Nonnull
    private static Matrix3By3Symmetric posFromUpper(@Nonnull ArrayList<Double> doubleValues) {
      // Upper rows hold 6, 5, 4, 3, 2 and 1 values, so m11, m12 and m13 are indices 0 to 2, m22
      // and m23 are 6 and 7, and m33 is 11.
      return Matrix3By3Symmetric.fromUpperTriangular(doubleValues.get(0), doubleValues.get(1), doubleValues.get(2), doubleValues.get(6), doubleValues.get(7), doubleValues.get(11));
    }

    // Takes the position block of the lower triangle.
    @Nonnull
    private static Matrix3By3Symmetric posFromLower(@Nonnull ArrayList<Double> doubleValues) {
      // Lower rows hold 1, 2, 3, 4, 5 and 6 values, so m11, m21, m22, m31, m32 and m33 are exactly
      // the first six indices, 0 to 5.
      return Matrix3By3Symmetric.fromLowerTriangular(doubleValues.get(0), doubleValues.get(1), doubleValues.get(2), doubleValues.get(3), doubleValues.get(4), doubleValues.get(5));
    }

    @Nonnull
    private Func2<ArrayList<Double>, Matrix6By6Symmetric> m_createMatrixPosVelFunc;

    @Nonnull
    private Func2<ArrayList<Double>, Matrix3By3Symmetric> m_createMatrixPosFunc;

    private CovarianceTimePosVel m_covPosVel;

    private CovarianceTimePos m_covPos;

    /**
     * Tokens of the sample in progress, kept across calls to read until the count is reached.
     */
    private ArrayList<String> m_strings;

    private boolean m_buildOnlyTimePos;

    private int m_pointsRead;
  }

  /**
   * Skips lines of numeric data.
   */
  private static final class DataReaderIgnore extends DataReader {
    @Override
    protected boolean read(String line) {
      if (StringHelper.isNullOrEmpty(line)) {
        return true;
      }

      int firstSeparatorIndex = StringHelper.indexOfAny(line, DataSeparators);

      double value = 0;
      double[] valueHolder = new double[] { value };
      // Accepts empty lines and lines whose first token, up to the first space or tab, parses as a
      // number; the first other line ends the skip and is returned to the caller.
      String trimmedLine = firstSeparatorIndex < 0 ? line : StringHelper.substring(line, 0, firstSeparatorIndex);
      boolean parsed = DoubleHelper.tryParse(trimmedLine, NumberStyles.FLOAT, CultureInfoHelper.getInvariantCulture(), valueHolder);
      value = valueHolder[0];

      if (parsed) {
        return true;
      }

      return false;
    }
  }

  /**
   * Base for the writers: fixes the scenario epoch, creates the covariance writer on that same
   * epoch and fills the properties common to every format.
   */
  private abstract static class DataWriter {
    protected DataWriter(@Nonnull StkEphemerisFile ephemerisFile, boolean prettyPrinting) {
      m_ephemeris = ephemerisFile.getData();

      // Times are written relative to the first ephemeris time.
      if (m_ephemeris.getTimes().size() > 0) {
        // Times are written relative to this epoch; e.g. samples at the first time and 60 s later
        // are written as 0 and 60.
        m_scenarioEpoch = m_ephemeris.getTimes().get(0);
      } else {
        // With no samples, the current time is used, so the written ScenarioEpoch depends on when
        // the file is written.
        m_scenarioEpoch = JulianDate.getNow();
      }

      m_covarianceWriter = new DataWriterCovariance(ephemerisFile.getCovarianceData(), m_scenarioEpoch, prettyPrinting);
      m_prettyPrinting = prettyPrinting;
    }

    @Nonnull
    public final JulianDate getScenarioEpoch() {
      return m_scenarioEpoch;
    }

    public abstract void write(@Nonnull StkFileWriter writer);

    public void fillProperties(@Nonnull Map<String, String> metadata, @Nonnull StkEphemerisFileVersion version) {
      // Overwrites any ScenarioEpoch and NumberOfEphemerisPoints read earlier, so the written
      // values match the rows that follow.
      metadata.put(ScenarioEpochProperty, StkFileHelper.formatDate(getScenarioEpoch()));
      metadata.put(NumberOfEphemerisPointsProperty, IntHelper.toString(m_ephemeris.getTimes().size(), CultureInfoHelper.getInvariantCulture()));
      // The rows are written as epoch seconds, so a read Gregorian TimeFormat is not written again.
      metadata.remove(TimeFormatProperty);

      TranslationalMotionInterpolator interpolator = m_ephemeris.getInterpolator();
      if (interpolator != null) {
        int degree = interpolator.getDegree();
        int order = interpolator.getData().getOrder();
        // The algorithm reports how many samples its degree and the data's order need, and one
        // less is written; e.g. if 6 samples are required, 5 is written.
        int samplesM1 = interpolator.getInterpolationAlgorithm().getInterpolator().getRequiredDataPoints(degree, order) - 1;

        // Versions after V43 get InterpolationSamplesM1; V43 and older get the same number under
        // InterpolationOrder.
        if (version.getValue() > StkEphemerisFileVersion.V43.getValue()) {
          metadata.put(InterpolationSamplesM1Property, IntHelper.toString(samplesM1, CultureInfoHelper.getInvariantCulture()));
        } else {
          metadata.put(InterpolationOrderProperty, IntHelper.toString(samplesM1, CultureInfoHelper.getInvariantCulture()));
        }

        InterpolationAlgorithm algorithm = interpolator.getInterpolationAlgorithm();
        // An algorithm outside these four leaves any InterpolationMethod read from the file in
        // place.
        if (algorithm instanceof LagrangePolynomialApproximation) {
          metadata.put(InterpolationMethodProperty, LagrangeName);
        } else if (algorithm instanceof HermitePolynomialApproximation) {
          metadata.put(InterpolationMethodProperty, HermiteName);
        } else if (algorithm instanceof LinearApproximation) {
          // Linear interpolation is written as Lagrange.
          metadata.put(InterpolationMethodProperty, LagrangeName);
        } else if (algorithm instanceof LagrangeOrbitVariationOfParameters) {
          metadata.put(InterpolationMethodProperty, LagrangeVopName + " "
              + DoubleHelper.toString(((LagrangeOrbitVariationOfParameters) algorithm).getGravitationalParameter(), CultureInfoHelper.getInvariantCulture()));
        }
      }

      // Covariance properties come last and are added only when covariance data exists.
      m_covarianceWriter.fillProperties(metadata);
    }

    @Nonnull
    protected final DataWriterCovariance getCovarianceWriter() {
      return m_covarianceWriter;
    }

    protected final boolean getPrettyPrinting() {
      return m_prettyPrinting;
    }

    @Nonnull
    private JulianDate m_scenarioEpoch = new JulianDate();

    private Ephemeris m_ephemeris;

    @Nonnull
    private DataWriterCovariance m_covarianceWriter;

    private boolean m_prettyPrinting;
  }

  /**
   * Writes Cartesian rows of time, position and, by order, velocity and acceleration, expressed in
   * a frame that STK can name.
   */
  private static final class DataWriterCartesian extends DataWriter {
    public DataWriterCartesian(@Nonnull StkEphemerisFile ephemerisFile, boolean prettyPrinting) {
      super(ephemerisFile, prettyPrinting);

      // Guards against a data object whose name matched while its runtime type does not.
      EphemerisTimePos pos = ephemerisFile.getData() instanceof EphemerisTimePos ? (EphemerisTimePos) ephemerisFile.getData() : null;
      if (pos == null) {
        throw new IllegalStateException(Localization.getDataWriterUnknownFormat());
      }
      m_pos = pos;
      m_order = pos.getOrder();
    }

    @Override
    public void fillProperties(Map<String, String> metadata, @Nonnull StkEphemerisFileVersion version) {
      super.fillProperties(metadata, version);

      if (m_pos.getCoordinateSystem() != null) {
        // The central body is found from the frame origin at the scenario epoch; Earth is used
        // when none is found.
        CentralBody centralBody = CentralBodiesFacet.getFromContext().getCentralBodyOfPoint(getScenarioEpoch(), m_pos.getCoordinateSystem().getOrigin());

        if (centralBody == null) {
          centralBody = CentralBodiesFacet.getFromContext().getEarth();
        }

        Point ephemerisCenterPoint = centralBody.getCenterOfMassPoint();

        Axes axes = m_pos.getCoordinateSystem().getAxes();
        // Null means STK has no name for these axes about this central body.
        String axesName = StkFileHelper.axesToStkName(centralBody, axes);

        // Walk up the axes hierarchy until an axes known to STK is found.
        while (axesName == null && axes != Axes.getRoot() && axes != null) {
          // Steps to the axes this one is defined in at the scenario epoch; the walk stops at the
          // root axes, at null, or when no interval covers that date.
          TimeInterval1 interval = axes.getEvaluator().getDefinedInIntervals().findIntervalContainingDate(getScenarioEpoch());

          if (interval == null) {
            break;
          }

          axes = (Axes) interval.getData();
          axesName = StkFileHelper.axesToStkName(centralBody, axes);
        }

        if (axesName == null) {
          // With no nameable axes, data is written in the body's inertial frame and labeled
          // Inertial.
          m_targetReferenceFrame = centralBody.getInertialFrame();
          axesName = InertialName;
        } else {
          // Centered on the body's center of mass with the named axes; write then transforms each
          // sample from the ephemeris frame into this one.
          m_targetReferenceFrame = new ReferenceFrame(ephemerisCenterPoint, axes);

          JulianDate fixedEpoch = new JulianDate();
          JulianDate[] fixedEpochHolder = new JulianDate[] { null };
          // Axes fixed at a date also get CoordinateSystemEpoch, so reading the file back can fix
          // the axes at that same date.
          boolean fixed = StkFileHelper.tryGetFixedEpoch(axes, fixedEpochHolder);
          fixedEpoch = fixedEpochHolder[0];

          if (fixed) {
            metadata.put(CoordinateSystemEpochProperty, StkFileHelper.formatDate(fixedEpoch));
          }
        }

        metadata.put(CentralBodyProperty, centralBody.getName());
        metadata.put(CoordinateSystemProperty, axesName);
      }
    }

    @Override
    public void write(StkFileWriter writer) {
      // Stays null when fillProperties found no coordinate system, and samples and covariance are
      // then written untransformed; fillProperties must run first to set the target frame.
      ReferenceFrameEvaluator referenceFrameEvaluator = null;

      // If the coordinate system has changed, create a reference frame evaluator.
      if (m_targetReferenceFrame != null && m_pos.getCoordinateSystem() != null) {
        referenceFrameEvaluator = GeometryTransformer.getReferenceFrameTransformation(m_pos.getCoordinateSystem(), m_targetReferenceFrame);
      }

      DateMotionCollection1<Cartesian> data = m_pos.getEphemerisData();
      int dataCount = data.getCount();

      StkFileWriter.PrettyPrintingHelper p = null;
      boolean usePrettyPrinting = getPrettyPrinting();
      if (usePrettyPrinting) {
        // Time plus three position columns, with three more per derivative order: 4, 7 or 10
        // columns.
        int columnCount = 4;

        // Add more columns for each motion.
        if (m_order > 0) {
          columnCount += 3;
          if (m_order > 1) {
            columnCount += 3;
          }
        }

        p = new StkFileWriter.PrettyPrintingHelper(columnCount, dataCount);
      }

      for (int i = 0; i < dataCount; i++) {
        Motion1<Cartesian> motion = data.getMotions().get(i);

        if (referenceFrameEvaluator != null) {
          // The transformation is evaluated at each sample date to the data's own order, so
          // velocity and acceleration are transformed along with position.
          motion = referenceFrameEvaluator.evaluate(data.getDates().get(i), m_order).transform(motion, m_order);
        }

        // Seconds from the scenario epoch; fillProperties removes TimeFormat so the file declares
        // the default epoch-second format.
        double pointSeconds = JulianDate.subtract(data.getDates().get(i), getScenarioEpoch()).getTotalSeconds();

        Cartesian position = motion.getValue();

        if (usePrettyPrinting) {
          assert p != null : "helper != null";

          int columnIndex = 0;

          // Seconds (StkTimeFormat.EpSec)
          p.storeData(i, columnIndex++, pointSeconds);

          // Position
          p.storeData(i, columnIndex++, position.getX());
          p.storeData(i, columnIndex++, position.getY());
          p.storeData(i, columnIndex++, position.getZ());

          if (m_order > 0) {
            Cartesian velocity = motion.getFirstDerivative();

            // Velocity
            p.storeData(i, columnIndex++, velocity.getX());
            p.storeData(i, columnIndex++, velocity.getY());
            p.storeData(i, columnIndex++, velocity.getZ());

            if (m_order > 1) {
              Cartesian acceleration = motion.getSecondDerivative();

              // Acceleration
              p.storeData(i, columnIndex++, acceleration.getX());
              p.storeData(i, columnIndex++, acceleration.getY());
              p.storeData(i, columnIndex, acceleration.getZ());
            }
          }
        } else {
          // Write time and position.
          writer.write(StringHelper.format(CultureInfoHelper.getInvariantCulture(), "{0} {1} {2} {3}", pointSeconds, position.getX(), position.getY(), position.getZ()));
          if (m_order > 0) {
            Cartesian velocity = motion.getFirstDerivative();

            // Write velocity.
            writer.write(StringHelper.format(CultureInfoHelper.getInvariantCulture(), " {0} {1} {2}", velocity.getX(), velocity.getY(), velocity.getZ()));
            if (m_order > 1) {
              Cartesian acceleration = motion.getSecondDerivative();
              writer.write(StringHelper.format(CultureInfoHelper.getInvariantCulture(), " {0} {1} {2}", acceleration.getX(), acceleration.getY(), acceleration.getZ()));
            }
          }

          writer.writeLine();
        }
      }

      if (usePrettyPrinting) {
        assert p != null : "helper != null";

        // Rows stored in the helper are written out together here, after every sample has been
        // collected.
        p.writeData(writer);
      }

      // The same evaluator rotates covariance into the target frame; null leaves it as stored.
      getCovarianceWriter().write(writer, referenceFrameEvaluator);
    }

    private int m_order;

    @Nonnull
    private EphemerisTimePos m_pos;

    private ReferenceFrame m_targetReferenceFrame;
  }

  /**
   * Writes rows of time, latitude, longitude and height, plus rates for order 1, in the stored
   * units and with no frame transformation.
   */
  private static final class DataWriterCartographic extends DataWriter {
    public DataWriterCartographic(@Nonnull StkEphemerisFile ephemerisFile, boolean prettyPrinting) {
      super(ephemerisFile, prettyPrinting);

      EphemerisLLATimePos pos = ephemerisFile.getData() instanceof EphemerisLLATimePos ? (EphemerisLLATimePos) ephemerisFile.getData() : null;
      if (pos == null) {
        throw new IllegalStateException(Localization.getDataWriterUnknownFormat());
      }
      m_pos = pos;
      m_order = pos.getOrder();
    }

    @Override
    public void fillProperties(Map<String, String> metadata, @Nonnull StkEphemerisFileVersion version) {
      super.fillProperties(metadata, version);

      // Only the central body is named, not a coordinate system; on read, createPoint places such
      // data in the body's fixed frame.
      if (m_pos.getCentralBody() != null) {
        metadata.put(CentralBodyProperty, m_pos.getCentralBody().getName());
      }
    }

    @Override
    public void write(StkFileWriter writer) {
      DateMotionCollection1<Cartographic> data = m_pos.getEphemerisData();

      int dataCount = data.getCount();

      StkFileWriter.PrettyPrintingHelper p = null;
      boolean usePrettyPrinting = getPrettyPrinting();

      if (usePrettyPrinting) {
        int columnCount = 4;

        // Add more columns for each motion.
        if (m_order > 0) {
          columnCount += 3;
        }

        p = new StkFileWriter.PrettyPrintingHelper(columnCount, dataCount);
      }

      for (int i = 0; i < dataCount; i++) {
        double pointSeconds = JulianDate.subtract(data.getDates().get(i), getScenarioEpoch()).getTotalSeconds();

        Cartographic position = data.getValues().get(i);

        if (usePrettyPrinting) {
          assert p != null : "helper != null";

          int columnIndex = 0;

          // Seconds (StkTimeFormat.EpSec)
          p.storeData(i, columnIndex++, pointSeconds);

          // Latitude is written before longitude, the order the reader expects.
          p.storeData(i, columnIndex++, position.getLatitude());
          p.storeData(i, columnIndex++, position.getLongitude());
          p.storeData(i, columnIndex++, position.getHeight());

          if (m_order > 0) {
            Cartographic velocity = data.getFirstDerivatives().get(i);

            p.storeData(i, columnIndex++, velocity.getLatitude());
            p.storeData(i, columnIndex++, velocity.getLongitude());
            p.storeData(i, columnIndex, velocity.getHeight());
          }
        } else {
          // Write time and position.
          writer.write(StringHelper.format(CultureInfoHelper.getInvariantCulture(), "{0} {1} {2} {3}", pointSeconds, position.getLatitude(), position.getLongitude(), position.getHeight()));

          if (m_order > 0) {
            Cartographic velocity = data.getFirstDerivatives().get(i);

            // Write velocity.
            writer.write(StringHelper.format(CultureInfoHelper.getInvariantCulture(), " {0} {1} {2}", velocity.getLatitude(), velocity.getLongitude(), velocity.getHeight()));
          }

          writer.writeLine();
        }
      }

      if (usePrettyPrinting) {
        assert p != null : "helper != null";

        p.writeData(writer);
      }

      // Cartographic covariance is written with no rotation.
      getCovarianceWriter().write(writer, null);
    }

    @Nonnull
    private EphemerisLLATimePos m_pos;

    private int m_order;
  }

  /**
   * Writes rows of time, latitude, longitude and radius, plus rates for order 1, in the stored
   * units and with no frame transformation.
   */
  private static final class DataWriterLongitudeLatitudeRadius extends DataWriter {
    public DataWriterLongitudeLatitudeRadius(@Nonnull StkEphemerisFile ephemerisFile, boolean prettyPrinting) {
      super(ephemerisFile, prettyPrinting);

      EphemerisLLRTimePos pos = ephemerisFile.getData() instanceof EphemerisLLRTimePos ? (EphemerisLLRTimePos) ephemerisFile.getData() : null;
      if (pos == null) {
        throw new IllegalStateException(Localization.getDataWriterUnknownFormat());
      }
      m_pos = pos;
      m_order = pos.getOrder();
    }

    @Override
    public void fillProperties(Map<String, String> metadata, @Nonnull StkEphemerisFileVersion version) {
      super.fillProperties(metadata, version);

      if (m_pos.getCentralBody() != null) {
        metadata.put(CentralBodyProperty, m_pos.getCentralBody().getName());
      }
    }

    @Override
    public void write(StkFileWriter writer) {
      DateMotionCollection1<LongitudeLatitudeRadius> data = m_pos.getEphemerisData();

      int dataCount = data.getCount();

      StkFileWriter.PrettyPrintingHelper p = null;
      boolean usePrettyPrinting = getPrettyPrinting();

      if (usePrettyPrinting) {
        int columnCount = 4;

        // Add more columns for each motion.
        if (m_order > 0) {
          columnCount += 3;
        }

        p = new StkFileWriter.PrettyPrintingHelper(columnCount, dataCount);
      }

      for (int i = 0; i < dataCount; i++) {
        double pointSeconds = JulianDate.subtract(data.getDates().get(i), getScenarioEpoch()).getTotalSeconds();

        LongitudeLatitudeRadius position = data.getValues().get(i);

        if (usePrettyPrinting) {
          assert p != null : "helper != null";

          int columnIndex = 0;
          p.storeData(i, columnIndex++, pointSeconds);
          p.storeData(i, columnIndex++, position.getLatitude());
          p.storeData(i, columnIndex++, position.getLongitude());
          p.storeData(i, columnIndex++, position.getRadius());

          if (m_order > 0) {
            LongitudeLatitudeRadius velocity = data.getFirstDerivatives().get(i);

            p.storeData(i, columnIndex++, velocity.getLatitude());
            p.storeData(i, columnIndex++, velocity.getLongitude());
            p.storeData(i, columnIndex, velocity.getRadius());
          }
        } else {
          // Write time and position.
          writer.write(StringHelper.format(CultureInfoHelper.getInvariantCulture(), "{0} {1} {2} {3}", pointSeconds, position.getLatitude(), position.getLongitude(), position.getRadius()));

          if (m_order > 0) {
            LongitudeLatitudeRadius velocity = data.getFirstDerivatives().get(i);

            // Write velocity.
            writer.write(StringHelper.format(CultureInfoHelper.getInvariantCulture(), " {0} {1} {2}", velocity.getLatitude(), velocity.getLongitude(), velocity.getRadius()));
          }

          writer.writeLine();
        }
      }

      if (usePrettyPrinting) {
        assert p != null : "helper != null";

        p.writeData(writer);
      }

      // Longitude-latitude-radius covariance is written with no rotation.
      getCovarianceWriter().write(writer, null);
    }

    private int m_order;

    @Nonnull
    private EphemerisLLRTimePos m_pos;
  }

  /**
   * Writes the covariance block after the ephemeris rows, always in lower triangular order, with
   * times in seconds from the shared scenario epoch.
   */
  private static final class DataWriterCovariance {
    public DataWriterCovariance(Covariance covariance, @Nonnull JulianDate scenarioEpoch, boolean prettyPrinting) {
      m_covariance = covariance;
      m_scenarioEpoch = scenarioEpoch;
      m_prettyPrinting = prettyPrinting;
    }

    public final void fillProperties(Map<String, String> metadata) {
      if (m_covariance != null) {
        metadata.put(NumberOfCovariancePointsProperty, IntHelper.toString(m_covariance.getTimes().size(), CultureInfoHelper.getInvariantCulture()));

        // Fixed to LowerTriangular because write emits the lower triangle for both covariance
        // types, whatever format was read.
        metadata.put(CovarianceFormatProperty, LowerTriangularName);
      }
    }

    public final void write(@Nonnull StkFileWriter writer, @Nullable ReferenceFrameEvaluator referenceFrameEvaluator) {
      // No covariance means no block here and no covariance properties in fillProperties.
      if (m_covariance == null) {
        return;
      }

      writer.writeLine();
      writer.writeLine(m_covariance.getName());
      writer.writeLine();

      StkFileWriter.PrettyPrintingHelper helper = null;
      CovarianceTimePos covariancePos = m_covariance instanceof CovarianceTimePos ? (CovarianceTimePos) m_covariance : null;
      CovarianceTimePosVel covariancePosVel = m_covariance instanceof CovarianceTimePosVel ? (CovarianceTimePosVel) m_covariance : null;

      if (covariancePos != null) {
        int dataCount = m_covariance.getTimes().size();

        if (m_prettyPrinting) {
          helper = new StkFileWriter.PrettyPrintingHelper(7, dataCount);
        }

        for (int i = 0; i < dataCount; i++) {
          Matrix3By3 covariance = new Matrix3By3(covariancePos.getCovarianceData().getValues().get(i));

          // Rotate the covariance if necessary.
          if (referenceFrameEvaluator != null) {
            KinematicTransformation kinematicTransformation = referenceFrameEvaluator.evaluate(m_covariance.getTimes().get(i), 0);
            Matrix3By3 transformation = new Matrix3By3(kinematicTransformation.getRotation());
            // R C Rᵀ rotates the covariance into the target axes; evaluating at order 0 gives the
            // rotation alone.
            covariance = Matrix3By3.multiply(Matrix3By3.multiply(transformation, covariance), transformation.transpose());
          }

          double posSeconds = JulianDate.subtract(m_covariance.getTimes().get(i), m_scenarioEpoch).getTotalSeconds();

          // STK wants it in a lower triangular format, left to right then top to bottom.
          double m11 = covariance.getM11();
          double m21 = covariance.getM21();
          double m22 = covariance.getM22();
          double m31 = covariance.getM31();
          double m32 = covariance.getM32();
          double m33 = covariance.getM33();

          if (m_prettyPrinting) {
            int columnIndex = 0;

            assert helper != null : "helper != null";

            // Seconds (StkTimeFormat.EpSec)
            helper.storeData(i, columnIndex++, posSeconds);

            helper.storeData(i, columnIndex++, m11);
            helper.storeData(i, columnIndex++, m21);
            helper.storeData(i, columnIndex++, m22);
            helper.storeData(i, columnIndex++, m31);
            helper.storeData(i, columnIndex++, m32);
            helper.storeData(i, columnIndex, m33);
          } else {
            // One line of seven tokens: the time, then m11, m21, m22, m31, m32 and m33.
            writer.writeLine(StringHelper.format(CultureInfoHelper.getInvariantCulture(), "{0} {1} {2} {3} {4} {5} {6}", posSeconds, m11, m21, m22, m31, m32, m33));
          }
        }

        if (m_prettyPrinting) {
          assert helper != null : "helper != null";

          helper.writeData(writer);
        }
      } else if (covariancePosVel != null) {
        // STK wants it in a lower triangular format, left to right then top to bottom, over three lines.

        if (m_prettyPrinting) {
          // Three rows per data point to represent the complete matrix.
          helper = new StkFileWriter.PrettyPrintingHelper(8, m_covariance.getTimes().size() * 3);
        }

        for (int i = 0; i < m_covariance.getTimes().size(); i++) {
          // Expanded into a full matrix so it can be multiplied by the transformation.
          Matrix6By6 covarianceMatrix = new Matrix6By6((Matrix6By6Symmetric) covariancePosVel.getCovarianceData().getValues().get(i));

          // Rotate the covariance if necessary.
          if (referenceFrameEvaluator != null) {
            // Order 1 also yields the rotational velocity needed for the velocity block.
            KinematicTransformation kinematicTransformation = referenceFrameEvaluator.evaluate(m_covariance.getTimes().get(i), 1);

            // Rotate position and velocity values.
            Matrix3By3 rotation = new Matrix3By3(kinematicTransformation.getRotation());

            // Derivative matrix is the cross product matrix of the body's angular velocity vector.
            Cartesian bodyAngularVelocity = kinematicTransformation.getRotationalVelocity();

            // The body's angular velocity is passed through the kinematic transformation before it
            // forms the skew-symmetric matrix below.
            Cartesian rotationVelocity = kinematicTransformation.transform(new Motion1<Cartesian>(bodyAngularVelocity)).getValue();

            Matrix3By3 derivativeMatrix = new Matrix3By3(0.0, rotationVelocity.getZ(), -rotationVelocity.getY(),
                -rotationVelocity.getZ(), 0.0, rotationVelocity.getX(),
                rotationVelocity.getY(), -rotationVelocity.getX(), 0.0);
            derivativeMatrix = Matrix3By3.multiply(derivativeMatrix, rotation);

            // Block form [[R, 0], [D, R]] with D the skew matrix times R, so transformed velocity
            // combines the rotated velocity with a rate term from position.
            Matrix6By6 transformation = new Matrix6By6(rotation.getM11(), rotation.getM12(), rotation.getM13(), 0.0, 0.0, 0.0,
                rotation.getM21(), rotation.getM22(), rotation.getM23(), 0.0, 0.0, 0.0,
                rotation.getM31(), rotation.getM32(), rotation.getM33(), 0.0, 0.0, 0.0,
                derivativeMatrix.getM11(), derivativeMatrix.getM12(), derivativeMatrix.getM13(), rotation.getM11(),
                rotation.getM12(), rotation.getM13(),
                derivativeMatrix.getM21(), derivativeMatrix.getM22(), derivativeMatrix.getM23(), rotation.getM21(),
                rotation.getM22(), rotation.getM23(),
                derivativeMatrix.getM31(), derivativeMatrix.getM32(), derivativeMatrix.getM33(), rotation.getM31(),
                rotation.getM32(), rotation.getM33());

            covarianceMatrix = Matrix6By6.multiply(transformation, covarianceMatrix);
            // T C Tᵀ, applied in two multiplications.
            covarianceMatrix = Matrix6By6.multiply(covarianceMatrix, transformation.transpose());
          }

          double covSeconds = JulianDate.subtract(m_covariance.getTimes().get(i), m_scenarioEpoch).getTotalSeconds();

          double m11 = covarianceMatrix.getM11();
          double m21 = covarianceMatrix.getM21();
          double m22 = covarianceMatrix.getM22();
          double m31 = covarianceMatrix.getM31();
          double m32 = covarianceMatrix.getM32();
          double m33 = covarianceMatrix.getM33();
          double m41 = covarianceMatrix.getM41();
          double m42 = covarianceMatrix.getM42();
          double m43 = covarianceMatrix.getM43();
          double m44 = covarianceMatrix.getM44();
          double m51 = covarianceMatrix.getM51();
          double m52 = covarianceMatrix.getM52();
          double m53 = covarianceMatrix.getM53();
          double m54 = covarianceMatrix.getM54();
          double m55 = covarianceMatrix.getM55();
          double m61 = covarianceMatrix.getM61();
          double m62 = covarianceMatrix.getM62();
          double m63 = covarianceMatrix.getM63();
          double m64 = covarianceMatrix.getM64();
          double m65 = covarianceMatrix.getM65();
          double m66 = covarianceMatrix.getM66();

          if (m_prettyPrinting) {
            int columnIndex = 0;
            int rowIndex = i * 3;

            assert helper != null : "helper != null";

            // Seconds (StkTimeFormat.EpSec)
            helper.storeData(rowIndex, columnIndex++, covSeconds);

            helper.storeData(rowIndex, columnIndex++, m11);
            helper.storeData(rowIndex, columnIndex++, m21);
            helper.storeData(rowIndex, columnIndex++, m22);
            helper.storeData(rowIndex, columnIndex++, m31);
            helper.storeData(rowIndex, columnIndex++, m32);
            helper.storeData(rowIndex, columnIndex++, m33);
            helper.storeData(rowIndex, columnIndex, m41);
            rowIndex++;
            columnIndex = 0;

            // Continuation rows start with an empty time cell, so their matrix values line up with
            // the first row's columns.
            helper.storeData(rowIndex, columnIndex++, "");
            helper.storeData(rowIndex, columnIndex++, m42);
            helper.storeData(rowIndex, columnIndex++, m43);
            helper.storeData(rowIndex, columnIndex++, m44);
            helper.storeData(rowIndex, columnIndex++, m51);
            helper.storeData(rowIndex, columnIndex++, m52);
            helper.storeData(rowIndex, columnIndex++, m53);
            helper.storeData(rowIndex, columnIndex, m54);
            rowIndex++;
            columnIndex = 0;

            helper.storeData(rowIndex, columnIndex++, "");
            helper.storeData(rowIndex, columnIndex++, m55);
            helper.storeData(rowIndex, columnIndex++, m61);
            helper.storeData(rowIndex, columnIndex++, m62);
            helper.storeData(rowIndex, columnIndex++, m63);
            helper.storeData(rowIndex, columnIndex++, m64);
            helper.storeData(rowIndex, columnIndex++, m65);
            helper.storeData(rowIndex, columnIndex, m66);
          } else {
            // Eight tokens, then seven and seven, 22 in all; the reader gathers them across lines
            // by count, and the leading tab only indents because the reader trims lines.
            writer.writeLine(StringHelper.format(CultureInfoHelper.getInvariantCulture(), "{0} {1} {2} {3} {4} {5} {6} {7}", covSeconds, m11, m21, m22, m31, m32, m33, m41));
            writer.writeLine(StringHelper.format(CultureInfoHelper.getInvariantCulture(), "\t {0} {1} {2} {3} {4} {5} {6}", m42, m43, m44, m51, m52, m53, m54));
            writer.writeLine(StringHelper.format(CultureInfoHelper.getInvariantCulture(), "\t {0} {1} {2} {3} {4} {5} {6}", m55, m61, m62, m63, m64, m65, m66));
          }
        }

        if (m_prettyPrinting) {
          assert helper != null : "helper != null";

          helper.writeData(writer);
        }
      } else {
        // A Covariance subclass other than the two known types cannot be written.
        throw new UnsupportedCaseException(Localization.covarianceUnknownFormat(m_covariance.getName()));
      }
    }

    @Nonnull
    private JulianDate m_scenarioEpoch = new JulianDate();

    private Covariance m_covariance;

    private boolean m_prettyPrinting;
  }

  /**
   * Represents an ephemeris, the base class responsible for maintaining the ephemeris data.
   */
  public abstract static class Ephemeris {
      /**
       * Gets the STK type name representing this type of {@link Ephemeris} object.
       */
      @Nonnull
      public abstract String getName();

      /**
       * Gets the times that make up this ephemeris.
       */
      @Nonnull
      public abstract List<JulianDate> getTimes();

      /**
       * Gets the distance unit for this data.
       */
      @Nonnull
      public abstract DistanceUnit getDistanceUnit();

      /**
       * Sets the distance unit for this data.
       */
      @Deprecated
      @Internal
      public abstract void setDistanceUnit(@Nonnull DistanceUnit value);

      /**
       * Gets the time format for this data.
       */
      @Nonnull
      public final StkTimeFormat getTimeFormat() {
          return m_timeFormat;
      }

      /**
       * Sets the time format for this data.
       */
      public final void setTimeFormat(@Nonnull StkTimeFormat value) {
          m_timeFormat = value;
      }

      /**
       * Gets the motion order of the data.
       */
      public abstract int getOrder();

      /**
       * Gets a translational motion interpolator defined by the ephemeris data.
       */
      public abstract TranslationalMotionInterpolator getInterpolator();

      /**
       * Sets a translational motion interpolator defined by the ephemeris data.
       */
      public abstract void setInterpolator(TranslationalMotionInterpolator value);

      /**
       * Creates a point that uses this ephemeris data.
       */
      @Nonnull
      public abstract Point createPoint();

      /**
       * Defaults to epoch seconds; readers overwrite it with the file's time format.
       */
      @Nonnull
      private StkTimeFormat m_timeFormat = StkTimeFormat.getDefault();
  }

  /**
   * Represents a Cartesian ephemeris in {@link DateMotionCollection1} of position and time.
   */
  public static class EphemerisTimePos extends Ephemeris {
      @Override
      public String getName() {
        return EphemerisTimePosName;
      }

      @Override
      public List<JulianDate> getTimes() {
        // The data's date list; writers take its first entry as the scenario epoch.
        return getEphemerisData().getDates();
      }

      /**
       * Gets the distance unit for this data.
       */
      @Override
      @Nonnull
      public DistanceUnit getDistanceUnit() {
            return m_distanceUnit;
      }

      @Override
      @Deprecated
      @Internal
      public void setDistanceUnit(@Nonnull DistanceUnit value) {
          m_distanceUnit = value;
      }

    @Nonnull
        private DistanceUnit m_distanceUnit = DistanceUnit.METERS;

    /**
     * Gets ephemeris data.
     */
    public final DateMotionCollection1<Cartesian> getEphemerisData() {
            return m_ephemerisData;
    }

    public final void setEphemerisData(DateMotionCollection1<Cartesian> value) {
        m_ephemerisData = value;
    }

    /**
     * Starts empty rather than null, so a new ephemeris can take samples at once.
     */
    private DateMotionCollection1<Cartesian> m_ephemerisData = new DateMotionCollection1<Cartesian>();

        /**
     * The coordinate system for this data.
     */
        public final ReferenceFrame getCoordinateSystem() {
            return m_coordinateSystem;
    }

        public final void setCoordinateSystem(ReferenceFrame value) {
            m_coordinateSystem = value;
    }

    private ReferenceFrame m_coordinateSystem;

    /**
     * The order of this data.
     */
    @Override
    public int getOrder() {
      // Order 0 selects the position-only conversion in getInterpolator; subclasses override it to
      // add derivatives.
      return 0;
    }

    @Override
    public TranslationalMotionInterpolator getInterpolator() {
        // Converts lazily: only when an interpolator is set, has no data yet, and samples exist;
        // once filled, later changes to the samples do not reach the interpolator.
        if (m_interpolator != null && m_interpolator.getData() == null && getEphemerisData() != null) {
          // Get conversion factor for distance unit to meter.
          double conversionFactor = UnitConverter.getConversionFactorToMeters(getDistanceUnit());
          int order = getOrder();

          // Interpolation data must be in meters and seconds, so convert.
          m_interpolator.setData(new DateMotionCollection1<Cartesian>());
          for (int i = 0; i < getEphemerisData().getCount(); i++) {
            Cartesian cartesian = getEphemerisData().getMotions().get(i).getValue();

            Motion1<Cartesian> data = new Motion1<Cartesian>();

            if (order == 0) {
              // e.g. if the factor is 1000, position (7000, 0, 0) becomes (7000000, 0, 0);
              // velocity and acceleration use the same factor because time is already in seconds.
              data = new Motion1<Cartesian>(Cartesian.multiply(cartesian, conversionFactor));
            } else if (order == 1) {
              Cartesian velocity = getEphemerisData().getMotions().get(i).getFirstDerivative();
              data = new Motion1<Cartesian>(Cartesian.multiply(cartesian, conversionFactor), Cartesian.multiply(velocity, conversionFactor));
            } else {
              Cartesian velocity = getEphemerisData().getMotions().get(i).getFirstDerivative();
              Cartesian acceleration = getEphemerisData().getMotions().get(i).getSecondDerivative();
              data = new Motion1<Cartesian>(Cartesian.multiply(cartesian, conversionFactor), Cartesian.multiply(velocity, conversionFactor),
                  Cartesian.multiply(acceleration, conversionFactor));
            }

            // Each converted sample is stored under its date in TAI.
            m_interpolator.getData().add(getEphemerisData().getDates().get(i).toTimeStandard(TimeStandard.getInternationalAtomicTime()), data);
          }
        }

        return m_interpolator;
    }

    @Override
    public void setInterpolator(TranslationalMotionInterpolator value) {
        m_interpolator = value;
    }

    private TranslationalMotionInterpolator m_interpolator;

    @Override
    public Point createPoint() {
        ReferenceFrame coordinateSystem = getCoordinateSystem();

        // Default to the Earth's fixed frame when no coordinate system is given.
        if (coordinateSystem == null) {
          coordinateSystem = CentralBodiesFacet.getFromContext().getEarth().getFixedFrame();
        }

        TranslationalMotionInterpolator interpolator = getInterpolator();
        if (interpolator == null) {
          PropertyInvalidException.validateNonNull(getEphemerisData(), "EphemerisData");

          // With no interpolator, a degree-5 Lagrange interpolator is built over the stored
          // samples as they are, without the unit conversion getInterpolator applies.
          interpolator = new TranslationalMotionInterpolator(new LagrangePolynomialApproximation(), 5, getEphemerisData());
        }
        else if (interpolator.getData() == null) {
          // Reached only when getInterpolator left the data null, which happens when there are no
          // samples; validation then reports EphemerisData.
          PropertyInvalidException.validateNonNull(getEphemerisData(), "EphemerisData");

          interpolator.setData(getEphemerisData());
        }

        // The point interpolates the samples in the chosen frame.
        return new PointInterpolator(coordinateSystem, interpolator);
     }
  }

  /**
   * Represents a Cartesian ephemeris in {@link DateMotionCollection1} of position/velocity and time.
   */
  public static class EphemerisTimePosVel extends EphemerisTimePos {
    @Override
    public String getName() {
        return EphemerisTimePosVelName;
    }

      @Override
      public int getOrder() {
        // Order 1 makes getInterpolator also convert velocity and makes the writer add three
        // columns.
        return 1;
      }
    }

  /**
   * Represents a Cartesian ephemeris in {@link DateMotionCollection1} of position/velocity/acceleration and time.
   */
    public static class EphemerisTimePosVelAcc extends EphemerisTimePosVel {
    @Override
    public String getName() {
        return EphemerisTimePosVelAccName;
    }

    @Override
      public int getOrder() {
        // Order 2 makes getInterpolator also convert acceleration and makes the writer add six
        // columns.
        return 2;
      }
    }

  /**
   * Represents a point ephemeris using a central body position in {@link DateMotionCollection1} of {@link Cartographic} and time.
   */
    public static class EphemerisLLATimePos extends Ephemeris {
    @Override
    public String getName() {
        return EphemerisLLATimePosName;
    }

    @Override
    public List<JulianDate> getTimes() {
        return getEphemerisData().getDates();
    }

    /**
     * Gets the distance unit for this data.
     */
    @Override
    @Nonnull
    public DistanceUnit getDistanceUnit() {
            return m_distanceUnit;
    }

    @Override
    @Deprecated
    @Internal
    public void setDistanceUnit(@Nonnull DistanceUnit value) {
        m_distanceUnit = value;
    }

      @Nonnull
      private DistanceUnit m_distanceUnit = DistanceUnit.METERS;

      /**
         * Gets the ephemeris data.
         */
    public final DateMotionCollection1<Cartographic> getEphemerisData() {
            return m_ephemerisData;
    }

    public final void setEphemerisData(DateMotionCollection1<Cartographic> value) {
        m_ephemerisData = value;
    }

    private DateMotionCollection1<Cartographic> m_ephemerisData = new DateMotionCollection1<Cartographic>();

    /**
     * The central body that owns the coordinate system represented by this data.
     */
    public final CentralBody getCentralBody() {
            return m_centralBody;
        }

    public final void setCentralBody(CentralBody value) {
        m_centralBody = value;
    }

    private CentralBody m_centralBody;

    /**
     * The order of this data.
     */
      @Override
    public int getOrder() {
        return 0;
      }

    @Override
    public TranslationalMotionInterpolator getInterpolator() {
        // As for Cartesian data, conversion runs once, when the interpolator first has no data.
        if (m_interpolator != null && m_interpolator.getData() == null && getEphemerisData() != null) {
          // Get conversion factor for distance unit to meter.
          double conversionFactor = UnitConverter.getConversionFactorToMeters(getDistanceUnit());
          int order = getOrder();

          // Interpolation data must be in meters and seconds, so convert.
          m_interpolator.setData(new DateMotionCollection1<Cartesian>());
          for (int i = 0; i < getEphemerisData().getCount(); i++) {
            // Convert degrees to radians and the distance unit to meters.
            Cartographic cartographic = getEphemerisData().getMotions().get(i).getValue();
            // Cartographic takes longitude first; angles are stored in degrees and heights in the
            // file unit, so e.g. latitude 30 becomes about 0.5236 radians.
            Cartographic value = new Cartographic(Trig.degreesToRadians(cartographic.getLongitude()), Trig.degreesToRadians(cartographic.getLatitude()),
                cartographic.getHeight() * conversionFactor);

            Motion1<Cartographic> dataMotion = new Motion1<Cartographic>();

            if (order == 0) {
              dataMotion = new Motion1<Cartographic>(value);
            } else {
              // Convert degrees to radians and the distance unit to meters.
              Cartographic cartographicVelocity = getEphemerisData().getMotions().get(i).getFirstDerivative();
              Cartographic velocity = new Cartographic(Trig.degreesToRadians(cartographicVelocity.getLongitude()), Trig.degreesToRadians(cartographicVelocity.getLatitude()),
                  cartographicVelocity.getHeight() * conversionFactor);

              dataMotion = new Motion1<Cartographic>(value, velocity);
            }

            // Convert the cartographic motion into a cartesian.
            Motion1<Cartesian> data = getCentralBody().getShape().cartographicToCartesian(dataMotion, order);

            // Each converted sample is stored under its TAI date; the shape conversion above needs
            // the central body to be set before the first call.
            m_interpolator.getData().add(getEphemerisData().getDates().get(i).toTimeStandard(TimeStandard.getInternationalAtomicTime()), data);
          }
        }

        return m_interpolator;
    }

    @Override
    public void setInterpolator(TranslationalMotionInterpolator value) {
        m_interpolator = value;
    }

    private TranslationalMotionInterpolator m_interpolator;

    @Override
    public Point createPoint() {
      // Requires a central body and an interpolator; unlike Cartesian data, no default
      // interpolator is built, so the reader or configureInterpolation must have set one.
      PropertyInvalidException.validateNonNull(getCentralBody(), "CentralBody");
      PropertyInvalidException.validateNonNull(getInterpolator(), "Interpolator");
      return new PointInterpolator(getCentralBody().getFixedFrame(), getInterpolator());
    }
  }

  /**
   * Represents a point ephemeris using a central body position in {@link DateMotionCollection1} of {@link Cartographic} position/velocity and time.
   */
  public static class EphemerisLLATimePosVel extends EphemerisLLATimePos {
      @Override
      public String getName() {
        return EphemerisLLATimePosVelName;
      }

      @Override
      public int getOrder() {
        return 1;
      }
    }

    /**
     * Represents a point ephemeris using a central body position in {@link DateMotionCollection1} of {@link LongitudeLatitudeRadius} and time.
     */
    public static class EphemerisLLRTimePos extends Ephemeris {
    @Override
    public String getName() {
        return EphemerisLLRTimePosName;
    }

    @Override
    public List<JulianDate> getTimes() {
        return getEphemerisData().getDates();
    }

    /**
     * Gets the distance unit for this data.
     */
    @Override
    @Nonnull
    public DistanceUnit getDistanceUnit() {
        return m_distanceUnit;
    }

    @Override
    @Deprecated
    @Internal
    public void setDistanceUnit(@Nonnull DistanceUnit value) {
        m_distanceUnit = value;
    }

    @Nonnull
    private DistanceUnit m_distanceUnit = DistanceUnit.METERS;

    /**
     * Gets the ephemeris data.
     */
    public final DateMotionCollection1<LongitudeLatitudeRadius> getEphemerisData() {
        return m_ephemerisData;
    }

    public final void setEphemerisData(DateMotionCollection1<LongitudeLatitudeRadius> value) {
        m_ephemerisData = value;
    }

    private DateMotionCollection1<LongitudeLatitudeRadius> m_ephemerisData = new DateMotionCollection1<LongitudeLatitudeRadius>();

    /**
     * The central body that owns the coordinate system represented by this data.
     */
    public final CentralBody getCentralBody() {
        return m_centralBody;
    }

    public final void setCentralBody(CentralBody value) {
        m_centralBody = value;
    }

    private CentralBody m_centralBody;

    /**
     * The order of this data.
     */
    @Override
    public int getOrder() {
      return 0;
    }

    @Override
    public TranslationalMotionInterpolator getInterpolator() {
        if (m_interpolator != null && m_interpolator.getData() == null && getEphemerisData() != null) {
          // Get conversion factor for distance unit to meter.
          double conversionFactor = UnitConverter.getConversionFactorToMeters(getDistanceUnit());
          int order = getOrder();

          // Interpolation data must be in meters and seconds, so convert.
          m_interpolator.setData(new DateMotionCollection1<Cartesian>());
          for (int i = 0; i < getEphemerisData().getCount(); i++) {
            // Convert degrees to radians and the distance unit to meters.
            LongitudeLatitudeRadius llr = getEphemerisData().getMotions().get(i).getValue();
            // Angles go to radians and the radius to meters; e.g. radius 6378 with a factor of
            // 1000 becomes 6378000.
            LongitudeLatitudeRadius value = new LongitudeLatitudeRadius(Trig.degreesToRadians(llr.getLongitude()), Trig.degreesToRadians(llr.getLatitude()), llr.getRadius() * conversionFactor);

            Motion1<LongitudeLatitudeRadius> dataMotion = new Motion1<LongitudeLatitudeRadius>();
            if (order == 0) {
              dataMotion = new Motion1<LongitudeLatitudeRadius>(value);
            } else {
              // Convert degrees to radians and the distance unit to meters.
              LongitudeLatitudeRadius rate = getEphemerisData().getMotions().get(i).getFirstDerivative();
              LongitudeLatitudeRadius velocity = new LongitudeLatitudeRadius(Trig.degreesToRadians(rate.getLongitude()), Trig.degreesToRadians(rate.getLatitude()), rate.getRadius() * conversionFactor);
              dataMotion = new Motion1<LongitudeLatitudeRadius>(value, velocity);
            }

            // Convert the spherical motion into a cartesian.
            Motion1<Cartesian> data =  Cartesian.convertMotion(dataMotion, order);
            // The spherical values are converted straight to Cartesian, with no central body shape
            // involved.
            m_interpolator.getData().add(getEphemerisData().getDates().get(i).toTimeStandard(TimeStandard.getInternationalAtomicTime()), data);
          }
        }

        return m_interpolator;
    }

    @Override
    public void setInterpolator(TranslationalMotionInterpolator value) {
        m_interpolator = value;
    }

    private TranslationalMotionInterpolator m_interpolator;

    @Override
    public Point createPoint() {
      PropertyInvalidException.validateNonNull(getCentralBody(), "CentralBody");
      PropertyInvalidException.validateNonNull(getInterpolator(), "Interpolator");
      return new PointInterpolator(getCentralBody().getFixedFrame(), getInterpolator());
    }
  }

  /**
   * Represents a point ephemeris using a central body position in {@link DateMotionCollection1} of {@link LongitudeLatitudeRadius} position/velocity and time.
   */
  public static class EphemerisLLRTimePosVel extends EphemerisLLRTimePos {
      @Override
      public String getName() {
        return EphemerisLLRTimePosVelName;
      }

      @Override
      public int getOrder() {
        return 1;
      }
    }

  /**
   * Distance units used in the file.
   */
    public enum DistanceUnit implements Enumeration {
      /**
       * Numeric values back getFromValue; the reader maps unit names to these through
       * UnitConverter.
       */
      METERS(0),

      KILOMETERS(1),

      FEET(2),

      KILOFEET(3),

      NAUTICAL_MILES(4),

      STATUTE_MILES(5);

      /**
       * Defines the underlying value of the enum type.
       */
      private final int value;

      DistanceUnit(int value) {
        this.value = value;
      }

      /**
       * Defines the underlying value of the enum type.
       */
      @Override
      public int getValue() {
        return value;
      }

      /**
       * Gets the {@link DistanceUnit} that corresponds to the specified {@code int}.
       * @param value The value to convert to a {@link DistanceUnit}.
       * @return The converted value.
       */
      @Nonnull
      public static DistanceUnit getFromValue(int value) {
        // Values outside 0 to 5 throw IllegalArgumentException.
        switch (value) {
          case 0:
            return METERS;

          case 1:
            return KILOMETERS;

          case 2:
            return FEET;

          case 3:
            return KILOFEET;

          case 4:
            return NAUTICAL_MILES;

          case 5:
            return STATUTE_MILES;

          default:
            throw new IllegalArgumentException("Undefined enum value.");
        }
      }

      /**
       * Gets the default enum value.
       */
      @Nonnull
      public static DistanceUnit getDefault() {
        return METERS;
      }
    }

  /**
   * Layouts of covariance matrix elements in the file.
   */
  private enum StkCovarianceFormat implements Enumeration {

    /**
     * Triangle layouts of six or 21 covariance values; each covariance reader picks its own
     * default when the file names none.
     */
    UPPER_TRIANGULAR(0),

    LOWER_TRIANGULAR(1);

    /**
     * Defines the underlying value of the enum type.
     */
    private final int value;

    StkCovarianceFormat(int value) {
      this.value = value;
    }

    /**
     * Defines the underlying value of the enum type.
     */
    @Override
    public int getValue() {
      return value;
    }

    /**
     * Gets the {@link StkCovarianceFormat} that corresponds to the specified {@code int}.
     * @param value The value to convert to a {@link StkCovarianceFormat}.
     * @return The converted value.
     */
    @Nonnull
    public static StkCovarianceFormat getFromValue(int value) {
      switch (value) {
        case 0:
          return UPPER_TRIANGULAR;

        case 1:
          return LOWER_TRIANGULAR;

        default:
          throw new IllegalArgumentException("Undefined enum value.");
      }
    }

    /**
     * Gets the default enum value.
     */
    @Nonnull
    public static StkCovarianceFormat getDefault() {
      return UPPER_TRIANGULAR;
    }
  }

  /**
   * Time formats used in the file.
   */
    public enum StkTimeFormat implements Enumeration {

        /**
         * EP_SEC rows start with one seconds column; the Gregorian formats start with a four-token
         * date in the named time standard.
         */
        EP_SEC(0),

    UTC_G(1),

    GPS_G(2),

        TAI_G(3),

        TDT_G(4);
    /**
     * Defines the underlying value of the enum type.
     */
    private final int value;

    StkTimeFormat(int value) {
      this.value = value;
    }

    /**
     * Defines the underlying value of the enum type.
     */
    @Override
    public int getValue() {
      return value;
    }

        /**
         * Gets the {@link StkTimeFormat} that corresponds to the specified {@code int}.
         * @param value The value to convert to a {@link StkTimeFormat}.
         * @return The converted value.
         */
        @Nonnull
        public static StkTimeFormat getFromValue(int value) {
            // Values outside 0 to 4 throw IllegalArgumentException.
            switch (value) {
                case 0:
                    return EP_SEC;

                case 1:
                    return UTC_G;

                case 2:
                    return GPS_G;

                case 3:
                    return TAI_G;

                case 4:
                    return TDT_G;

                default:
                    throw new IllegalArgumentException("Undefined enum value.");
            }
        }

        /**
         * Gets the default enum value.
         */
        @Nonnull
        public static StkTimeFormat getDefault() {
      return EP_SEC;
        }
    }

    /**
     * Represents the base class for covariances.
     */
    public abstract static class Covariance {
    /**
     * Gets the STK type name represented by this type of {@link Covariance} object.
     */
    @Nonnull
    public abstract String getName();

        /**
         * Gets the times that make up this covariance.
         */
        @Nonnull
        public abstract List<JulianDate> getTimes();

        /**
         * Gets the epoch times when the file transitioned between data points.
         */
       public abstract List<JulianDate> getSegmentBoundaryTimes();

    @Deprecated
    @Internal
    public abstract void setSegmentBoundaryTimes(List<JulianDate> value);

    /**
     * Gets the distance unit for this data.
     */
    @Nonnull
    public abstract DistanceUnit getDistanceUnit();

    /**
     * Sets the distance unit for this data.
     */
    @Deprecated
    @Internal
    public abstract void setDistanceUnit(@Nonnull DistanceUnit value);

        /**
     * The coordinate axes for this data.
     */
        public final Axes getCoordinateAxes() {
            return coordinateAxes;
        }

        @Deprecated
        @Internal
        public final void setCoordinateAxes(Axes value) {
            coordinateAxes = value;
        }

        /**
         * Axes the covariance is expressed in; when set, the interpolator is defined in them.
         */
        private Axes coordinateAxes;

        /**
         * Gets a covariance interpolator for this data.
         */
        public abstract Covariance3By3SizeAndOrientationInterpolator getInterpolator();

        /**
         * Sets a covariance interpolator for this data.
         */
        public abstract void setInterpolator(Covariance3By3SizeAndOrientationInterpolator value);

        /**
         * Gets the time format for this data.
         */
        @Deprecated
        @Internal
        @Nonnull
        public final StkTimeFormat getTimeFormat() {
            return timeFormat;
        }

        @Deprecated
        @Internal
        public final void setTimeFormat(@Nonnull StkTimeFormat value) {
            timeFormat = value;
        }

        @Nonnull
        private StkTimeFormat timeFormat = StkTimeFormat.getDefault();
    }

    /**
     * Represents position covariance data.
     */
    public static class CovarianceTimePos extends Covariance {
        @Override
        public String getName() {
            return CovarianceTimePosName;
        }

        @Override
        public List<JulianDate> getTimes() {
            return getCovarianceData().getDates();
        }

        @Override
        public List<JulianDate> getSegmentBoundaryTimes() {
            return m_segmentBoundaryTimes;
        }

        @Deprecated
        @Internal
        @Override
        public void setSegmentBoundaryTimes(List<JulianDate> value) {
            m_segmentBoundaryTimes = value;
        }

        private List<JulianDate> m_segmentBoundaryTimes;

        /**
         * Gets the distance unit for this data.
         */
        @Override
        @Nonnull
        public DistanceUnit getDistanceUnit() {
            return m_distanceUnit;
        }

        @Deprecated
        @Internal
        @Override
        public void setDistanceUnit(@Nonnull DistanceUnit value) {
            m_distanceUnit = value;
        }

        @Nonnull
        private DistanceUnit m_distanceUnit = DistanceUnit.METERS;

        /**
         * Gets the raw covariance data.
         */
        public final DateMotionCollection1<Matrix3By3Symmetric> getCovarianceData() {
            return m_covarianceData;
    }

        public final void setCovarianceData(DateMotionCollection1<Matrix3By3Symmetric> value) {
            m_covarianceData = value;
    }

        private DateMotionCollection1<Matrix3By3Symmetric> m_covarianceData = new DateMotionCollection1<Matrix3By3Symmetric>();

        @Override
        public Covariance3By3SizeAndOrientationInterpolator getInterpolator() {
            // Built once and cached; changes to the raw data after the first call do not reach it
            // unless setInterpolator clears or replaces it.
            if (m_interpolator == null) {
                // Get conversion factor for distance unit to meter.
                double conversionFactor = UnitConverter.getConversionFactorToMeters(getDistanceUnit());

                m_interpolator = new Covariance3By3SizeAndOrientationInterpolator(new DateMotionCollection2());
                if (getCoordinateAxes() != null) {
                        m_interpolator.setDefinedInAxes(getCoordinateAxes());
                    }
                if (getSegmentBoundaryTimes() != null) {
                    // Boundary times are copied into a new TAI list at this point, so later
                    // additions to the shared list do not reach the interpolator.
                    m_interpolator.setSegmentBoundaryTimes(new ArrayList<JulianDate>());
                    for (JulianDate d : getSegmentBoundaryTimes()) {
                      m_interpolator.getSegmentBoundaryTimes().add(d.toTimeStandard(TimeStandard.getInternationalAtomicTime()));
                    }
                }

                // Convert from the stored distance units to meters.
                for (int i = 0; i < m_covarianceData.getCount(); i++) {
                    Matrix3By3Symmetric matrix = (Matrix3By3Symmetric) m_covarianceData.getValues().get(i);

                    // Scaling on both sides multiplies every element by the factor squared,
                    // turning squared file units into square meters; e.g. 1 with a factor of 1000
                    // becomes 1000000.
                    matrix = Matrix3By3Symmetric.multiply(conversionFactor, matrix);
                    matrix = Matrix3By3Symmetric.multiply(matrix, conversionFactor);

                    // Each matrix is wrapped as a size-and-orientation covariance under its TAI
                    // date.
                    m_interpolator.getCovarianceData().add(m_covarianceData.getDates().get(i).toTimeStandard(TimeStandard.getInternationalAtomicTime()), new Covariance3By3SizeAndOrientation(matrix));
                }
            }

            return m_interpolator;
        }

        @Override
        public void setInterpolator(Covariance3By3SizeAndOrientationInterpolator value) {
            m_interpolator = value;
        }

        private Covariance3By3SizeAndOrientationInterpolator m_interpolator;
    }

    /**
     * Represents position and velocity covariance data.
     */
    public static class CovarianceTimePosVel extends Covariance {
        @Override
        public String getName() {
            return CovarianceTimePosVelName;
        }

        @Override
        public List<JulianDate> getTimes() {
            return getCovarianceData().getDates();
        }

        @Override
        public List<JulianDate> getSegmentBoundaryTimes() {
            return m_segmentBoundaryTimes;
        }

        @Deprecated
        @Internal
        @Override
        public void setSegmentBoundaryTimes(List<JulianDate> value) {
            m_segmentBoundaryTimes = value;
        }

        private List<JulianDate> m_segmentBoundaryTimes;

        /**
         * Gets the distance unit for this data.
         */
        @Override
        @Nonnull
        public DistanceUnit getDistanceUnit() {
            return m_distanceUnit;
        }

        @Deprecated
        @Internal
        @Override
        public void setDistanceUnit(@Nonnull DistanceUnit value) {
            m_distanceUnit = value;
        }

        @Nonnull
        private DistanceUnit m_distanceUnit = DistanceUnit.METERS;

        /**
         * Gets the raw covariance data.
         */
        public final DateMotionCollection1<Matrix6By6Symmetric> getCovarianceData() {
            return m_covarianceData;
    }

        public final void setCovarianceData(DateMotionCollection1<Matrix6By6Symmetric> value) {
            m_covarianceData = value;
    }

        private DateMotionCollection1<Matrix6By6Symmetric> m_covarianceData = new DateMotionCollection1<Matrix6By6Symmetric>();

        @Override
        public Covariance3By3SizeAndOrientationInterpolator getInterpolator() {
            if (m_interpolator == null) {
                // Get conversion factor for distance unit to meter.
                double conversionFactor = UnitConverter.getConversionFactorToMeters(getDistanceUnit());

                m_interpolator = new Covariance3By3SizeAndOrientationInterpolator(new DateMotionCollection2());
                if (getCoordinateAxes() != null) {
                        m_interpolator.setDefinedInAxes(getCoordinateAxes());
                    }
                if (getSegmentBoundaryTimes() != null) {
                    m_interpolator.setSegmentBoundaryTimes(new ArrayList<JulianDate>());
                    for (JulianDate d : getSegmentBoundaryTimes()) {
                      m_interpolator.getSegmentBoundaryTimes().add(d.toTimeStandard(TimeStandard.getInternationalAtomicTime()));
                    }
                }

                // Convert from the stored distance units to meters.
                for (int i = 0; i < m_covarianceData.getCount(); i++) {
                    Matrix6By6Symmetric matrix = (Matrix6By6Symmetric) m_covarianceData.getValues().get(i);

                    // Scaled on both sides like the 3 by 3 case; the full 6 by 6 matrix is then
                    // passed to the size-and-orientation constructor.
                    matrix = Matrix6By6Symmetric.multiply(conversionFactor, matrix);
                    matrix = Matrix6By6Symmetric.multiply(matrix, conversionFactor);

                    m_interpolator.getCovarianceData().add(m_covarianceData.getDates().get(i).toTimeStandard(TimeStandard.getInternationalAtomicTime()), new Covariance3By3SizeAndOrientation(matrix));
                }
            }

            return m_interpolator;
        }

        @Override
        public void setInterpolator(Covariance3By3SizeAndOrientationInterpolator value) {
            m_interpolator = value;
        }

        private Covariance3By3SizeAndOrientationInterpolator m_interpolator;
    }

  /**
   * Orders the ephemeris properties the way STK writes them.
   */
  private static final class EphemerisPropertiesComparer extends StkPropertiesComparer {

    @Override
    protected int getPropertyOrder(String property) {
      // Null ranks with unknown tags.
      if (property == null) {
        return 0;
      }

      // Ranks follow the order STK writes these tags; the switch matches exact spellings, so a tag
      // read in other case ranks as unknown.
      switch (property) {
        case NumberOfEphemerisPointsProperty:
          return 1;
        case NumberOfCovariancePointsProperty:
          return 2;
        case ScenarioEpochProperty:
          return 3;
        case HeightAboveSurfaceProperty:
          return 4;
        case InterpolationMethodProperty:
          return 5;
        case InterpolationSamplesM1Property:
          return 6;
        case InterpolationOrderProperty:
          return 7;
        case CovarianceInterpolationMethodProperty:
          return 8;
        case CentralBodyProperty:
          return 9;
        case SmoothDataProperty:
          return 10;
        case CoordinateSystemProperty:
          return 11;
        case CoordinateSystemEpochProperty:
          return 12;
        case CovarianceFormatProperty:
          return 13;
        case BlockingFactorProperty:
          return 14;
        case DistanceUnitProperty:
          return 15;
        case TimeFormatProperty:
          return 16;
      }

      // Any other properties come before the known ones.
      return 0;
    }
  }
    /**
     * Class to store the data properties before the ephemeris data section is fully read.
     */
    private static final class RawPropertyData {
      /**
       * Nullable fields stay null until their property is read and parsed; null tells the data
       * readers to apply their defaults.
       */
      @Nullable
      public Integer NumberOfEphemerisPoints = null;
      @Nullable
      public Integer NumberOfCovariancePoints = null;
      @Nullable
      public JulianDate ScenarioEpoch = null;
      @Nullable
      public JulianDate CoordinateSystemEpoch = null;
      /**
       * Raw frame name, resolved together with CentralBody when a data reader starts.
       */
      public String CoordinateSystem;
      @Nullable
      public DistanceUnit DistanceUnit = null;
      /**
       * Null until read; the ephemeris reader sets Earth when it is still null.
       */
      public CentralBody CentralBody;
      public InterpolationAlgorithm InterpolationMethod;
      @Nullable
      public Integer InterpolationOrder = null;
      @Nullable
      public Integer InterpolationSamplesM1 = null;
      @Nullable
      public Integer BlockingFactor = null;
      /**
       * Defaults to epoch seconds, so a file without TimeFormat is read as seconds from
       * ScenarioEpoch.
       */
      @Nonnull
      public StkTimeFormat TimeFormat = StkTimeFormat.getDefault();
      @Nullable
      public StkCovarianceFormat CovarianceFormat = null;
    }
}
