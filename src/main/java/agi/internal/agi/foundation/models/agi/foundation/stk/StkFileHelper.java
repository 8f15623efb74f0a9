/*
 * Translates between this library's axes, reference frames and central bodies and the text names
 * that STK files use, and keeps the version header strings for ephemeris and attitude files. Name
 * lookups compare axes by definition, not by reference, so newly built but equivalent axes still
 * match. Central bodies come from the CentralBodiesFacet of the calling context. Out-values travel
 * through one-element arrays, and any lookup that finds nothing returns null. stkNameToAxes
 * delegates to stkNameToReferenceFrame and keeps only the axes.
 */
package agi.internal.agi.foundation.models.agi.foundation.stk;

import agi.foundation.celestial.CentralBodiesFacet;
import agi.foundation.celestial.CentralBody;
import agi.foundation.celestial.EarthCentralBody;
import agi.foundation.celestial.SunCentralBody;
import agi.foundation.compatibility.CultureInfoHelper;
import agi.foundation.compatibility.ObjectHelper;
import agi.foundation.compatibility.SimpleEntry;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.geometry.Axes;
import agi.foundation.geometry.AxesFixedAtJulianDate;
import agi.foundation.geometry.ReferenceFrame;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.stk.StkAttitudeFileVersion;
import agi.foundation.stk.StkEphemerisFileVersion;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeConstants;

import java.util.ArrayList;
import java.util.Map;

/**
 * A set of helper routines for StkFile reader and writers.
 */
@Internal
public final class StkFileHelper {

    /**
     * All members are static, so no instances are created.
     */
    private StkFileHelper() {}

    /**
     * Both version tables join this prefix to a number while the class initializes, e.g. "stk.v."
     * + "4.2" gives "stk.v.4.2"; they hold the strings built at that moment.
     */
    public static String VersionPrefix = "stk.v.";
    /**
     * A list of entries rather than a map keeps the versions in ascending order and lets a caller
     * scan in either direction, enum to header string or header string to enum.
     */
    public static final ArrayList<Map.Entry<StkEphemerisFileVersion, String>> StkEphemerisFileVersions;
    static {
        ArrayList<Map.Entry<StkEphemerisFileVersion, String>> versions = new ArrayList<Map.Entry<StkEphemerisFileVersion, String>>();
        versions.add(new SimpleEntry<StkEphemerisFileVersion, String>(StkEphemerisFileVersion.V410, VersionPrefix + "4.0"));
        versions.add(new SimpleEntry<StkEphemerisFileVersion, String>(StkEphemerisFileVersion.V42, VersionPrefix + "4.2"));
        versions.add(new SimpleEntry<StkEphemerisFileVersion, String>(StkEphemerisFileVersion.V43, VersionPrefix + "4.3"));
        versions.add(new SimpleEntry<StkEphemerisFileVersion, String>(StkEphemerisFileVersion.V62, VersionPrefix + "6.2"));
        versions.add(new SimpleEntry<StkEphemerisFileVersion, String>(StkEphemerisFileVersion.V80, VersionPrefix + "8.0"));
        versions.add(new SimpleEntry<StkEphemerisFileVersion, String>(StkEphemerisFileVersion.V90, VersionPrefix + "9.0"));
        versions.add(new SimpleEntry<StkEphemerisFileVersion, String>(StkEphemerisFileVersion.V100, VersionPrefix + "10.0"));
        StkEphemerisFileVersions = versions;
    }

    /**
     * Uses the same prefix as the ephemeris table, so a header string such as "stk.v.8.0" appears
     * in both tables; the file kind decides which table applies.
     */
    public static final ArrayList<Map.Entry<StkAttitudeFileVersion, String>> StkAttitudeFileVersions;
    static {
        ArrayList<Map.Entry<StkAttitudeFileVersion, String>> versions = new ArrayList<Map.Entry<StkAttitudeFileVersion, String>>();
        versions.add(new SimpleEntry<StkAttitudeFileVersion, String>(StkAttitudeFileVersion.V43, VersionPrefix + "4.3"));
        versions.add(new SimpleEntry<StkAttitudeFileVersion, String>(StkAttitudeFileVersion.V60, VersionPrefix + "6.0"));
        versions.add(new SimpleEntry<StkAttitudeFileVersion, String>(StkAttitudeFileVersion.V80, VersionPrefix + "8.0"));
        versions.add(new SimpleEntry<StkAttitudeFileVersion, String>(StkAttitudeFileVersion.V90, VersionPrefix + "9.0"));
        versions.add(new SimpleEntry<StkAttitudeFileVersion, String>(StkAttitudeFileVersion.V100, VersionPrefix + "10.0"));
        StkAttitudeFileVersions = versions;
    }

    public static final String STK_BEGIN = "BEGIN";

    public static final String STK_END = "END";

    /**
     * centralBody must have at least one slot. Bodies are tried in the facet's iteration order and
     * the first non-null name wins. The order matters because one axes object can match several
     * bodies: Earth's ICRF axes give "ICRF" for Earth and also for the Sun. With no match, the
     * slot is set to null and null is returned.
     */
    public static String axesToStkName(Axes axes, CentralBody[] centralBody) {

        // find the first central body in context whose axes match
        for (CentralBody body : CentralBodiesFacet.getFromContext()) {
            String stkName = axesToStkName(body, axes);
            if (stkName != null) {
                centralBody[0] = body;
                return stkName;
            }
        }

        // wasn't found
        centralBody[0] = null;
        return null;
    }

    /**
     * Null axes return null before centralBody is used. When axes are non-null, centralBody must
     * be non-null, because the Fixed and Inertial checks call it unconditionally.
     */
    public static String axesToStkName(CentralBody centralBody, Axes axes) {

        if (axes == null) {
            return null;
        }

        // EarthCentralBody
        EarthCentralBody earthCentralBody = (centralBody instanceof EarthCentralBody) ? (EarthCentralBody)centralBody : null;
        // Earth names are tried before the generic Fixed and Inertial ones, so Earth axes that
        // match a named frame are never reported as "Inertial".
        if (earthCentralBody != null) {

            if (DefinitionalObject.areSameDefinition(axes, earthCentralBody.getInternationalCelestialReferenceFrame().getAxes())) {
                return "ICRF";
            }

            if (DefinitionalObject.areSameDefinition(axes, earthCentralBody.getJ2000Frame().getAxes())) {
                return "J2000";
            }

            if (DefinitionalObject.areSameDefinition(axes, earthCentralBody.getTrueEquatorTrueEquinoxFrame().getAxes())) {
                return "TrueOfDate";
            }

            if (DefinitionalObject.areSameDefinition(axes, earthCentralBody.getMeanEquatorMeanEquinoxFrame().getAxes())) {
                return "MeanOfDate";
            }

            if (DefinitionalObject.areSameDefinition(axes, earthCentralBody.getTrueEquatorMeanEquinoxFrame().getAxes())) {
                return "TEMEOfDate";
            }

            // The OfEpoch names apply only to axes wrapped in AxesFixedAtJulianDate. The wrapped
            // axes are compared with Earth's of-date axes, and the epoch is not checked here;
            // tryGetFixedEpoch reports it separately.
            AxesFixedAtJulianDate axesAtEpoch = (axes instanceof AxesFixedAtJulianDate) ? (AxesFixedAtJulianDate)axes : null;
            if (axesAtEpoch != null) {

                if (DefinitionalObject.areSameDefinition(axesAtEpoch.getFixedAxes(), earthCentralBody.getTrueEquatorMeanEquinoxFrame().getAxes())) {
                    return "TEMEOfEpoch";
                }

                if (DefinitionalObject.areSameDefinition(axesAtEpoch.getFixedAxes(), earthCentralBody.getTrueEquatorTrueEquinoxFrame().getAxes())) {
                    return "TrueOfEpoch";
                }

                if (DefinitionalObject.areSameDefinition(axesAtEpoch.getFixedAxes(), earthCentralBody.getMeanEquatorMeanEquinoxFrame().getAxes())) {
                    return "MeanOfEpoch";
                }

            }
        }

        // SunCentralBody
        SunCentralBody sunCentralBody = (centralBody instanceof SunCentralBody) ? (SunCentralBody)centralBody : null;
        // The Sun has no ICRF of its own here. Its "ICRF" means Earth's ICRF axes, which matches
        // how stkNameToReferenceFrame builds the Sun's ICRF frame.
        EarthCentralBody earth = CentralBodiesFacet.getFromContext().getEarth();
        if (sunCentralBody != null && DefinitionalObject.areSameDefinition(axes, earth.getInternationalCelestialReferenceFrame().getAxes())) {
            return "ICRF";
        }

        // central bodies can be fixed and inertial
        if (centralBody.getFixedFrame() != null && DefinitionalObject.areSameDefinition(axes, centralBody.getFixedFrame().getAxes())) {
            return "Fixed";
        }

        if (centralBody.getInertialFrame() != null && DefinitionalObject.areSameDefinition(axes, centralBody.getInertialFrame().getAxes())) {
            return "Inertial";
        }

        // assume custom frame
        return null;
    }

    /**
     * Matching ignores case under the invariant culture, so "j2000" and "J2000" give the same
     * frame. Fixed and Inertial work for any body; Earth adds the named frames below; the Sun adds
     * only J2000 and ICRF. Any other name gives null, and a null axisName fails at the first
     * toUpperCase.
     */
    public static ReferenceFrame stkNameToReferenceFrame(CentralBody centralBody, String axisName) {

        String temp = axisName.toUpperCase(CultureInfoHelper.getInvariantCulture());
        if (ObjectHelper.equals("FIXED", temp)) {
            return centralBody.getFixedFrame();
        }

        if (ObjectHelper.equals("INERTIAL", temp)) {
            return centralBody.getInertialFrame();
        }

        EarthCentralBody earth = (centralBody instanceof EarthCentralBody) ? (EarthCentralBody)centralBody : null;
        if (earth != null) {

            temp = axisName.toUpperCase(CultureInfoHelper.getInvariantCulture());
            if (ObjectHelper.equals("J2000", temp)) {
                return earth.getJ2000Frame();
            }

            temp = axisName.toUpperCase(CultureInfoHelper.getInvariantCulture());
            if (ObjectHelper.equals("ICRF", temp)) {
                return earth.getInternationalCelestialReferenceFrame();
            }

            temp = axisName.toUpperCase(CultureInfoHelper.getInvariantCulture());
            if (ObjectHelper.equals("TEMEOFDATE", temp)) {
                return earth.getTrueEquatorMeanEquinoxFrame();
            }

            temp = axisName.toUpperCase(CultureInfoHelper.getInvariantCulture());
            if (ObjectHelper.equals("TEMEOFEPOCH", temp)) {
                // Each call builds a new frame at Earth's center, with the of-date axes frozen at
                // TimeConstants.J2000. Traced back through axesToStkName, these axes are an
                // AxesFixedAtJulianDate wrapping Earth's TEME axes, so they map to "TEMEOfEpoch"
                // again.
                return new ReferenceFrame(earth.getCenterOfMassPoint(), new AxesFixedAtJulianDate(earth.getTrueEquatorMeanEquinoxFrame().getAxes(), null, TimeConstants.J2000));
            }

            temp = axisName.toUpperCase(CultureInfoHelper.getInvariantCulture());
            if (ObjectHelper.equals("TRUEOFDATE", temp)) {
                return earth.getTrueEquatorTrueEquinoxFrame();
            }

            temp = axisName.toUpperCase(CultureInfoHelper.getInvariantCulture());
            if (ObjectHelper.equals("TRUEOFEPOCH", temp)) {
                return new ReferenceFrame(earth.getCenterOfMassPoint(), new AxesFixedAtJulianDate(earth.getTrueEquatorTrueEquinoxFrame().getAxes(), null, TimeConstants.J2000));
            }

            temp = axisName.toUpperCase(CultureInfoHelper.getInvariantCulture());
            if (ObjectHelper.equals("MEANOFDATE", temp)) {
                return earth.getMeanEquatorMeanEquinoxFrame();
            }

            temp = axisName.toUpperCase(CultureInfoHelper.getInvariantCulture());
            if (ObjectHelper.equals("MEANOFEPOCH", temp)) {
                return new ReferenceFrame(earth.getCenterOfMassPoint(), new AxesFixedAtJulianDate(earth.getMeanEquatorMeanEquinoxFrame().getAxes(), null, TimeConstants.J2000));
            }
        }

        SunCentralBody sun = (centralBody instanceof SunCentralBody) ? (SunCentralBody)centralBody : null;
        if (sun != null) {

            temp = axisName.toUpperCase(CultureInfoHelper.getInvariantCulture());
            if (ObjectHelper.equals("J2000", temp)) {
                return sun.getJ2000Frame();
            }

            temp = axisName.toUpperCase(CultureInfoHelper.getInvariantCulture());
            if (ObjectHelper.equals("ICRF", temp)) {
                // Built at the Sun's center with the context Earth's ICRF axes, the same pairing
                // that axesToStkName reports as "ICRF" for the Sun.
                return new ReferenceFrame(sun.getCenterOfMassPoint(), CentralBodiesFacet.getFromContext().getEarth().getInternationalCelestialReferenceFrame().getAxes());
            }
        }

        // otherwise we can't handle it
        return null;
    }

    /**
     * Returns null exactly when no frame is found. The frame's origin is dropped, so only the
     * orientation is kept.
     */
    public static Axes stkNameToAxes(CentralBody centralBody, String axisName) {

        ReferenceFrame frame = stkNameToReferenceFrame(centralBody, axisName);
        if (frame != null) {
            return frame.getAxes();
        }

        return null;
    }

    /**
     * epoch must have at least one slot. On false, a default-constructed JulianDate is stored so
     * the slot is never left unset; callers should check the return value before using it.
     */
    public static boolean tryGetFixedEpoch(Axes axes, JulianDate[] epoch) {
        AxesFixedAtJulianDate fixedAxes = (axes instanceof AxesFixedAtJulianDate) ? (AxesFixedAtJulianDate)axes : null;
        if (fixedAxes != null) {
            epoch[0] = fixedAxes.getFixedAt();
            return true;
        }
        epoch[0] = new JulianDate();
        return false;
    }

    /**
     * Only Earth, Sun and Moon are recognized, in any letter case, and each is taken from the
     * current context's facet. Any other name gives null.
     */
    public static CentralBody stkNameToCentralBody(String centralBodyName) {

        String temp = centralBodyName.toUpperCase(CultureInfoHelper.getInvariantCulture());
        if (ObjectHelper.equals("EARTH", temp)) {
            return CentralBodiesFacet.getFromContext().getEarth();
        }

        temp = centralBodyName.toUpperCase(CultureInfoHelper.getInvariantCulture());
        if (ObjectHelper.equals("SUN", temp)) {
            return CentralBodiesFacet.getFromContext().getSun();
        }

        temp = centralBodyName.toUpperCase(CultureInfoHelper.getInvariantCulture());
        if (ObjectHelper.equals("MOON", temp)) {
            return CentralBodiesFacet.getFromContext().getMoon();
        }

        return null;
    }
}
