/*
 * Translates between the text an STK file uses and the library's objects. It maps version header
 * strings to and from version enums for ephemeris, attitude and pattern files, frame names to and
 * from reference frames and axes, body names to central bodies, and dates to text. Version lookups
 * read six static maps, a forward and a reverse map for each file kind, which the static
 * initializer fills through paired add helpers before any lookup runs. Frame and body lookups take
 * bodies and Earth's frames from the current central-bodies context. The "OfEpoch" names stand for
 * axes fixed at the J2000 epoch, and tryGetFixedEpoch can read that epoch back.
 */
package agi.foundation.stk;

import agi.foundation.celestial.CentralBodiesFacet;
import agi.foundation.celestial.CentralBody;
import agi.foundation.celestial.EarthCentralBody;
import agi.foundation.celestial.SunCentralBody;
import agi.foundation.compatibility.CultureInfoHelper;
import agi.foundation.compatibility.MapHelper;
import agi.foundation.compatibility.StringComparison;
import agi.foundation.compatibility.StringHelper;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.geometry.Axes;
import agi.foundation.geometry.AxesFixedAtJulianDate;
import agi.foundation.geometry.ReferenceFrame;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.ValueDefinition;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeConstants;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Deprecated
@Internal
/**
This class contains static methods for helping to parse STK files.
*/
public final class StkFileHelper
{
    /**
     * Every member is static, so the private constructor keeps the class from being instantiated.
     */
    private StkFileHelper()
    {
    }

    /**
     * Each registered version string is this prefix followed by a version number, for example
     * "stk.v." + "11.0" gives "stk.v.11.0".
     */
    public static final String VersionPrefix = "stk.v.";

    /**
     * Registers one ephemeris pairing in both directions at once, so the forward and reverse maps
     * always hold the same pairs.
     */
    private static void addEphemerisVersion(
        @Nonnull StkEphemerisFileVersion version,
        @Nonnull String string)
    {
        MapHelper.add(s_ephemerisVersionsToStrings, version, string);
        MapHelper.add(s_ephemerisStringsToVersions, string, version);
    }

    /**
     * Registers one attitude pairing in the forward and reverse maps together, keeping the two
     * maps inverse to each other.
     */
    private static void addAttitudeVersion(
        @Nonnull StkAttitudeFileVersion version,
        @Nonnull String string)
    {
        MapHelper.add(s_attitudeVersionsToStrings, version, string);
        MapHelper.add(s_attitudeStringsToVersions, string, version);
    }

    /**
     * Registers one pattern pairing in both maps together, so each lookup direction sees the same
     * set of versions.
     */
    private static void addPatternVersion(
        @Nonnull StkPatternFileVersion version,
        @Nonnull String string)
    {
        MapHelper.add(s_patternVersionsToStrings, version, string);
        MapHelper.add(s_patternStringsToVersions, string, version);
    }

    /**
     * Forward lookup for writing an ephemeris header, for example V90 gives "stk.v.9.0".
     */
    @Deprecated
    @Nullable
    @Internal
    public static String getEphemerisVersionString(@Nonnull StkEphemerisFileVersion version)
    {
        // The one-element array receives the lookup result and starts as null, so a version with
        // no registered string, such as UNKNOWN, returns null.
        String[] valueAndResult_string = { null };
        MapHelper.tryGetValue(s_ephemerisVersionsToStrings, version, valueAndResult_string);
        return valueAndResult_string[0];
    }

    /**
     * Reverse lookup for reading an ephemeris header, for example "stk.v.10.0" gives V100. A
     * string with no entry, such as "stk.v.5.0", gives UNKNOWN rather than null.
     */
    @Deprecated
    @Nonnull
    @Internal
    public static StkEphemerisFileVersion getEphemerisVersion(@Nonnull String string)
    {
        boolean result_boolean;
        StkEphemerisFileVersion[] valueAndResult_stkEphemerisFileVersion = { null };
        // The boolean reports whether a key was found, and the matched value is written into
        // element 0 of the array.
        result_boolean = MapHelper.tryGetValue(s_ephemerisStringsToVersions, string, valueAndResult_stkEphemerisFileVersion);
        StkEphemerisFileVersion value_stkEphemerisFileVersion = valueAndResult_stkEphemerisFileVersion[0];

        if (result_boolean)
        {
            return value_stkEphemerisFileVersion;
        }
        else
        {
            return StkEphemerisFileVersion.UNKNOWN;
        }
    }

    /**
     * Forward lookup for attitude files, for example V60 gives "stk.v.6.0". A version with no
     * entry leaves the slot at its initial null.
     */
    @Deprecated
    @Nullable
    @Internal
    public static String getAttitudeVersionString(@Nonnull StkAttitudeFileVersion version)
    {
        String[] valueAndResult_string = { null };
        MapHelper.tryGetValue(s_attitudeVersionsToStrings, version, valueAndResult_string);
        return valueAndResult_string[0];
    }

    /**
     * Reverse lookup for attitude headers. "stk.v.8.0" gives V80, while "stk.v.4.2", which is
     * registered only for ephemeris files, gives UNKNOWN.
     */
    @Deprecated
    @Nonnull
    @Internal
    public static StkAttitudeFileVersion getAttitudeVersion(@Nonnull String string)
    {
        boolean result_boolean;
        StkAttitudeFileVersion[] valueAndResult_stkAttitudeFileVersion = { null };
        result_boolean = MapHelper.tryGetValue(s_attitudeStringsToVersions, string, valueAndResult_stkAttitudeFileVersion);
        StkAttitudeFileVersion value_stkAttitudeFileVersion = valueAndResult_stkAttitudeFileVersion[0];

        if (result_boolean)
        {
            return value_stkAttitudeFileVersion;
        }
        else
        {
            return StkAttitudeFileVersion.UNKNOWN;
        }
    }

    /**
     * Forward lookup for pattern files, for example V30 gives "stk.v.3.0". A version with no entry
     * returns the slot's initial null.
     */
    @Deprecated
    @Nullable
    @Internal
    public static String getPatternVersionString(@Nonnull StkPatternFileVersion version)
    {
        String[] valueAndResult_string = { null };
        MapHelper.tryGetValue(s_patternVersionsToStrings, version, valueAndResult_string);
        return valueAndResult_string[0];
    }

    /**
     * Reverse lookup for pattern headers. "stk.v.2.0" gives V20, while "stk.v.12.0" has no pattern
     * entry and gives UNKNOWN.
     */
    @Deprecated
    @Nonnull
    @Internal
    public static StkPatternFileVersion getPatternVersion(@Nonnull String string)
    {
        boolean result_boolean;
        StkPatternFileVersion[] valueAndResult_stkPatternFileVersion = { null };
        result_boolean = MapHelper.tryGetValue(s_patternStringsToVersions, string, valueAndResult_stkPatternFileVersion);
        StkPatternFileVersion value_stkPatternFileVersion = valueAndResult_stkPatternFileVersion[0];

        if (result_boolean)
        {
            return value_stkPatternFileVersion;
        }
        else
        {
            return StkPatternFileVersion.UNKNOWN;
        }
    }

    /**
     * Keywords that open and close a block in an STK file.
     */
    static public final String StkFileBlockBegin = "BEGIN";
    static public final String StkFileBlockEnd = "END";

    /**
     * Tries each central body in the current context in iteration order and returns the first name
     * the per-body overload yields. The matching body is written to element 0, so the caller gets
     * the name and its body together; if no body matches, both are null.
     */
    @Nullable
    public static String axesToStkName(Axes axes, @Nonnull CentralBody[] out_centralBody)
    {
        for (CentralBody centralBody : CentralBodiesFacet.getFromContext())
        {
            String frameName = axesToStkName(centralBody, axes);

            if (frameName != null)
            {
                out_centralBody[0] = centralBody;
                return frameName;
            }
        }

        out_centralBody[0] = null;
        return null;
    }

    /**
     * Returns the STK name of the given axes relative to the given body, or null. Earth names are
     * tried first, then the Sun's ICRF, then the Fixed and Inertial frames that any body can have,
     * and the first match wins. Matching compares definitions through areSameDefinition, so an
     * equivalent object counts as a match even when it is a different instance.
     */
    @Nullable
    public static String axesToStkName(CentralBody centralBody, Axes axes)
    {
        // Null axes match no name, and returning early keeps null out of the definition
        // comparisons below.
        if (axes == null)
        {
            return null;
        }

        EarthCentralBody earth = centralBody instanceof EarthCentralBody ? (EarthCentralBody)centralBody : null;

        if (earth != null)
        {
            if (DefinitionalObject.areSameDefinition(
                axes,
                earth.getInternationalCelestialReferenceFrame().getAxes()))
            {
                return "ICRF";
            }

            if (DefinitionalObject.areSameDefinition(
                axes,
                earth.getJ2000Frame().getAxes()))
            {
                return "J2000";
            }

            if (DefinitionalObject.areSameDefinition(
                axes,
                earth.getTrueEquatorTrueEquinoxFrame().getAxes()))
            {
                return "TrueOfDate";
            }

            if (DefinitionalObject.areSameDefinition(
                axes,
                earth.getMeanEquatorMeanEquinoxFrame().getAxes()))
            {
                return "MeanOfDate";
            }

            if (DefinitionalObject.areSameDefinition(
                axes,
                earth.getTrueEquatorMeanEquinoxFrame().getAxes()))
            {
                return "TEMEOfDate";
            }

            // Fixed-at-date axes are unwrapped so their inner axes can be compared. Only the
            // wrapped axes decide the name, not the epoch, so TEME axes fixed at any date give
            // "TEMEOfEpoch"; tryGetFixedEpoch reads the epoch separately.
            AxesFixedAtJulianDate axesFixedAtJD = axes instanceof AxesFixedAtJulianDate ? (AxesFixedAtJulianDate)axes : null;

            if (axesFixedAtJD != null)
            {
                Axes fixedAxes = axesFixedAtJD.getFixedAxes();

                if (DefinitionalObject.areSameDefinition(
                    fixedAxes,
                    earth.getTrueEquatorMeanEquinoxFrame().getAxes()))
                {
                    return "TEMEOfEpoch";
                }

                if (DefinitionalObject.areSameDefinition(
                    fixedAxes,
                    earth.getTrueEquatorTrueEquinoxFrame().getAxes()))
                {
                    return "TrueOfEpoch";
                }

                if (DefinitionalObject.areSameDefinition(
                    fixedAxes,
                    earth.getMeanEquatorMeanEquinoxFrame().getAxes()))
                {
                    return "MeanOfEpoch";
                }
            }
        }

        SunCentralBody sun = centralBody instanceof SunCentralBody ? (SunCentralBody)centralBody : null;
        // Earth is fetched from the context because the Sun's ICRF frame, as built by
        // stkNameToReferenceFrame, uses Earth's ICRF axes centered on the Sun.
        EarthCentralBody earth2 = CentralBodiesFacet.getFromContext().getEarth();

        if (sun != null)
        {
            if (DefinitionalObject.areSameDefinition(
                axes,
                earth2.getInternationalCelestialReferenceFrame().getAxes()))
            {
                return "ICRF";
            }
        }

        // Each frame is null-checked before its axes are read, because these generic names apply
        // only when the body defines such a frame.
        if (centralBody.getFixedFrame() != null &&
            DefinitionalObject.areSameDefinition(
                axes,
                centralBody.getFixedFrame().getAxes()))
        {
            return "Fixed";
        }

        if (centralBody.getInertialFrame() != null &&
            DefinitionalObject.areSameDefinition(
                axes,
                centralBody.getInertialFrame().getAxes()))
        {
            return "Inertial";
        }

        return null;
    }

    /**
     * Resolves a frame name against a body using case-insensitive ordinal comparison, so "icrf"
     * and "ICRF" match alike. Fixed and Inertial work for any body, other names only for Earth or
     * the Sun, and anything else gives null.
     */
    @Nullable
    public static ReferenceFrame stkNameToReferenceFrame(CentralBody centralBody, String frameName)
    {
        if (StringHelper.equals(frameName, "Fixed", StringComparison.ORDINAL_IGNORE_CASE))
        {
            return centralBody.getFixedFrame();
        }
        else if (StringHelper.equals(frameName, "Inertial", StringComparison.ORDINAL_IGNORE_CASE))
        {
            return centralBody.getInertialFrame();
        }

        EarthCentralBody earth = centralBody instanceof EarthCentralBody ? (EarthCentralBody)centralBody : null;

        if (earth != null)
        {
            if (StringHelper.equals(frameName, "J2000", StringComparison.ORDINAL_IGNORE_CASE))
            {
                return earth.getJ2000Frame();
            }
            else if (StringHelper.equals(frameName, "ICRF", StringComparison.ORDINAL_IGNORE_CASE))
            {
                return earth.getInternationalCelestialReferenceFrame();
            }
            else if (StringHelper.equals(frameName, "TEMEOfDate", StringComparison.ORDINAL_IGNORE_CASE))
            {
                return earth.getTrueEquatorMeanEquinoxFrame();
            }
            else if (StringHelper.equals(frameName, "TEMEOfEpoch", StringComparison.ORDINAL_IGNORE_CASE))
            {
                // Builds a new frame on each call, placing Earth's center with TEME axes frozen at
                // the J2000 epoch. Passing the result to axesToStkName gives "TEMEOfEpoch" again
                // through its fixed-axes branch.
                return new ReferenceFrame(earth.getCenterOfMassPoint(), new AxesFixedAtJulianDate(
                    earth.getTrueEquatorMeanEquinoxFrame().getAxes(),
                    ValueDefinition.toValueDefinition(TimeConstants.J2000)));
            }
            else if (StringHelper.equals(frameName, "TrueOfDate", StringComparison.ORDINAL_IGNORE_CASE))
            {
                return earth.getTrueEquatorTrueEquinoxFrame();
            }
            else if (StringHelper.equals(frameName, "TrueOfEpoch", StringComparison.ORDINAL_IGNORE_CASE))
            {
                // Same construction as TEMEOfEpoch but with true-equator, true-equinox axes frozen
                // at J2000.
                return new ReferenceFrame(earth.getCenterOfMassPoint(), new AxesFixedAtJulianDate(
                    earth.getTrueEquatorTrueEquinoxFrame().getAxes(),
                    ValueDefinition.toValueDefinition(TimeConstants.J2000)));
            }
            else if (StringHelper.equals(frameName, "MeanOfDate", StringComparison.ORDINAL_IGNORE_CASE))
            {
                return earth.getMeanEquatorMeanEquinoxFrame();
            }
            else if (StringHelper.equals(frameName, "MeanOfEpoch", StringComparison.ORDINAL_IGNORE_CASE))
            {
                // Same construction with mean-equator, mean-equinox axes frozen at J2000.
                return new ReferenceFrame(earth.getCenterOfMassPoint(), new AxesFixedAtJulianDate(
                    earth.getMeanEquatorMeanEquinoxFrame().getAxes(),
                    ValueDefinition.toValueDefinition(TimeConstants.J2000)));
            }
        }

        SunCentralBody sun = centralBody instanceof SunCentralBody ? (SunCentralBody)centralBody : null;

        if (sun != null)
        {
            if (StringHelper.equals(frameName, "J2000", StringComparison.ORDINAL_IGNORE_CASE))
            {
                return sun.getJ2000Frame();
            }
            else if (StringHelper.equals(frameName, "ICRF", StringComparison.ORDINAL_IGNORE_CASE))
            {
                // The Sun has no ICRF frame of its own here, so Earth's ICRF axes are placed at
                // the Sun's center. axesToStkName's Sun branch compares against those same axes to
                // name it "ICRF".
                return new ReferenceFrame(
                    sun.getCenterOfMassPoint(),
                    CentralBodiesFacet.getFromContext().getEarth().getInternationalCelestialReferenceFrame().getAxes());
            }
        }

        return null;
    }

    /**
     * Takes the axes of the resolved frame, so any name the frame lookup rejects also gives null
     * here.
     */
    @Nullable
    public static Axes stkNameToAxes(CentralBody centralBody, String frameName)
    {
        ReferenceFrame frame = stkNameToReferenceFrame(centralBody, frameName);
        if (frame != null)
        {
            return frame.getAxes();
        }

        return null;
    }

    /**
     * Reports whether the axes are frozen at a date and writes that date to element 0. For
     * "MeanOfEpoch" axes from stkNameToAxes this is J2000.
     */
    public static boolean tryGetFixedEpoch(Axes axes, @Nonnull JulianDate[] out_epoch)
    {
        AxesFixedAtJulianDate fixedAxes = axes instanceof AxesFixedAtJulianDate ? (AxesFixedAtJulianDate)axes : null;
        // The output is set to a default date before the type check, so it never keeps a stale
        // value from the caller when false is returned.
        out_epoch[0] = new JulianDate();

        if (fixedAxes != null)
        {
            // Evaluates the date definition held by the fixed axes to get the epoch as a concrete
            // date.
            out_epoch[0] = fixedAxes.getFixedAt().getEvaluator().evaluate();
            return true;
        }

        return false;
    }

    /**
     * Maps only "Earth", "Sun" and "Moon", compared case-insensitively, to bodies from the current
     * context. Any other name gives null.
     */
    @Nullable
    public static CentralBody stkNameToCentralBody(@Nonnull String frameName)
    {
        if (StringHelper.equals(frameName, "Earth", StringComparison.ORDINAL_IGNORE_CASE))
        {
            return CentralBodiesFacet.getFromContext().getEarth();
        }
        else if (StringHelper.equals(frameName, "Sun", StringComparison.ORDINAL_IGNORE_CASE))
        {
            return CentralBodiesFacet.getFromContext().getSun();
        }
        else if (StringHelper.equals(frameName, "Moon", StringComparison.ORDINAL_IGNORE_CASE))
        {
            return CentralBodiesFacet.getFromContext().getMoon();
        }

        return null;
    }

    @Deprecated
    @Nonnull
    @Internal
    public static String formatDate(@Nonnull JulianDate date)
    {
        // Writes day, abbreviated month, four-digit year and 24-hour time with fifteen
        // fractional-second placeholders. The invariant culture keeps month names and separators
        // the same whatever the machine's locale.
        return date.toGregorianDate().toString("d MMM yyyy HH:mm:ss.FFFFFFFFFFFFFFF", CultureInfoHelper.getInvariantCulture());
    }

    /**
     * The maps are declared above the static block on purpose: Java runs static initializers in
     * the order they appear, so moving the block above these fields would hand null maps to the
     * add helpers.
     */
    @Nonnull
    private static Map<StkEphemerisFileVersion, String> s_ephemerisVersionsToStrings = new LinkedHashMap<StkEphemerisFileVersion, String>();
    @Nonnull
    private static Map<String, StkEphemerisFileVersion> s_ephemerisStringsToVersions = new LinkedHashMap<String, StkEphemerisFileVersion>();
    @Nonnull
    private static Map<StkAttitudeFileVersion, String> s_attitudeVersionsToStrings = new LinkedHashMap<StkAttitudeFileVersion, String>();
    @Nonnull
    private static Map<String, StkAttitudeFileVersion> s_attitudeStringsToVersions = new LinkedHashMap<String, StkAttitudeFileVersion>();
    @Nonnull
    private static Map<StkPatternFileVersion, String> s_patternVersionsToStrings = new LinkedHashMap<StkPatternFileVersion, String>();
    @Nonnull
    private static Map<String, StkPatternFileVersion> s_patternStringsToVersions = new LinkedHashMap<String, StkPatternFileVersion>();

    /**
     * Each file kind has its own pair of maps, so the same text, such as "stk.v.4.3", can stand
     * for a different enum in each kind without clashing.
     */
    static
    {
        addEphemerisVersion(StkEphemerisFileVersion.V410, VersionPrefix + "4.0");
        addEphemerisVersion(StkEphemerisFileVersion.V42, VersionPrefix + "4.2");
        addEphemerisVersion(StkEphemerisFileVersion.V43, VersionPrefix + "4.3");
        addEphemerisVersion(StkEphemerisFileVersion.V62, VersionPrefix + "6.2");
        addEphemerisVersion(StkEphemerisFileVersion.V80, VersionPrefix + "8.0");
        addEphemerisVersion(StkEphemerisFileVersion.V90, VersionPrefix + "9.0");
        addEphemerisVersion(StkEphemerisFileVersion.V100, VersionPrefix + "10.0");
        addEphemerisVersion(StkEphemerisFileVersion.V110, VersionPrefix + "11.0");
        addEphemerisVersion(StkEphemerisFileVersion.V120, VersionPrefix + "12.0");
        addAttitudeVersion(StkAttitudeFileVersion.V43, VersionPrefix + "4.3");
        addAttitudeVersion(StkAttitudeFileVersion.V60, VersionPrefix + "6.0");
        addAttitudeVersion(StkAttitudeFileVersion.V80, VersionPrefix + "8.0");
        addAttitudeVersion(StkAttitudeFileVersion.V90, VersionPrefix + "9.0");
        addAttitudeVersion(StkAttitudeFileVersion.V100, VersionPrefix + "10.0");
        addAttitudeVersion(StkAttitudeFileVersion.V110, VersionPrefix + "11.0");
        addAttitudeVersion(StkAttitudeFileVersion.V120, VersionPrefix + "12.0");
        addPatternVersion(StkPatternFileVersion.V20, VersionPrefix + "2.0");
        addPatternVersion(StkPatternFileVersion.V30, VersionPrefix + "3.0");
        addPatternVersion(StkPatternFileVersion.V43, VersionPrefix + "4.3");
        addPatternVersion(StkPatternFileVersion.V60, VersionPrefix + "6.0");
    }
}
