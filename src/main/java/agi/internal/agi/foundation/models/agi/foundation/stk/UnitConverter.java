/*
 * Resolves distance-unit names to DistanceUnit values and supplies each unit's factor to meters,
 * from two static tables built once when the class is initialized. A caller typically looks up a
 * unit with getUnitFromName and then multiplies a distance in that unit by
 * getConversionFactorToMeters to get meters.
 */
package agi.internal.agi.foundation.models.agi.foundation.stk;

import agi.foundation.compatibility.EqualityComparerHashMap;
import agi.foundation.compatibility.MapHelper;
import agi.foundation.compatibility.StringComparer;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.stk.StkEphemerisFile.DistanceUnit;

import java.util.HashMap;
import java.util.Map;

@Internal
public final class UnitConverter {
    /**
     * Matching ignores case, so "meters" and "Meter" both give METERS; an unrecognized name gives
     * null rather than throwing.
     */
    public static DistanceUnit getUnitFromName(String name) {
        DistanceUnit[] unit = { null };
        if (!MapHelper.tryGetValue(s_distanceUnits, name, unit))
            return null;
        return unit[0];
    }

    /**
     * The stored Double is unboxed, so a null unit or one with no entry throws
     * NullPointerException.
     */
    public static double getConversionFactorToMeters(DistanceUnit unit) {
        return s_conversionFactorsToMeters.get(unit);
    }

    /**
     * The foot is derived from the exact 2.54 cm inch rather than written as a literal.
     */
    private static Map<DistanceUnit, Double> createConversionFactorsToMeters() {
        Map<DistanceUnit, Double> result = new HashMap<DistanceUnit, Double>();

        double inchesPerFoot = 12;
        double centimetersPerInch = 2.54;
        double centimetersPerMeter = 100;
        double metersPerKilometer = 1000;
        double feetPerStatuteMile = 5280;
        double metersPerNauticalMile = 1852;

        MapHelper.add(result, DistanceUnit.METERS, 1.0);
        MapHelper.add(result, DistanceUnit.KILOMETERS, metersPerKilometer);
        // 1000 × 12 × 2.54 / 100 = 304.8 meters per kilofoot.
        MapHelper.add(result, DistanceUnit.KILOFEET, metersPerKilometer * inchesPerFoot * centimetersPerInch / centimetersPerMeter);
        // 12 × 2.54 / 100 = 0.3048 meters per foot.
        MapHelper.add(result, DistanceUnit.FEET, inchesPerFoot * centimetersPerInch / centimetersPerMeter);
        MapHelper.add(result, DistanceUnit.NAUTICAL_MILES, metersPerNauticalMile);
        // 5280 × 12 × 2.54 / 100 = 1609.344 meters per statute mile.
        MapHelper.add(result, DistanceUnit.STATUTE_MILES, feetPerStatuteMile * inchesPerFoot * centimetersPerInch / centimetersPerMeter);

        return result;
    }

    private static Map<String, DistanceUnit> createDistanceUnitsLookupTable() {
        // The invariant-culture ignore-case comparer makes lookups case-insensitive, so only
        // upper-case keys need adding.
        Map<String, DistanceUnit> result = new EqualityComparerHashMap<String, DistanceUnit>(StringComparer.getInvariantCultureIgnoreCase());

        // Each unit is registered under both its singular and plural spelling.
        MapHelper.add(result, METER, DistanceUnit.METERS);
        MapHelper.add(result, METERS, DistanceUnit.METERS);
        MapHelper.add(result, KILOMETER, DistanceUnit.KILOMETERS);
        MapHelper.add(result, KILOMETERS, DistanceUnit.KILOMETERS);
        MapHelper.add(result, KILOFEET, DistanceUnit.KILOFEET);
        MapHelper.add(result, KILOFOOT, DistanceUnit.KILOFEET);
        MapHelper.add(result, FEET, DistanceUnit.FEET);
        MapHelper.add(result, FOOT, DistanceUnit.FEET);
        MapHelper.add(result, NAUTICALMILE, DistanceUnit.NAUTICAL_MILES);
        MapHelper.add(result, NAUTICALMILES, DistanceUnit.NAUTICAL_MILES);
        MapHelper.add(result, STATUTEMILE, DistanceUnit.STATUTE_MILES);
        MapHelper.add(result, STATUTEMILES, DistanceUnit.STATUTE_MILES);

        return result;
    }

    private static Map<DistanceUnit, Double> s_conversionFactorsToMeters = createConversionFactorsToMeters();
    /**
     * These tables can use the name constants declared below because those constants are
     * compile-time constants, inlined rather than read during static initialization.
     */
    private static Map<String, DistanceUnit> s_distanceUnits = createDistanceUnitsLookupTable();

    private static final String METER = "METER";
    private static final String METERS = "METERS";
    private static final String KILOMETER = "KILOMETER";
    private static final String KILOMETERS = "KILOMETERS";
    private static final String KILOFEET = "KILOFEET";
    private static final String KILOFOOT = "KILOFOOT";
    private static final String FEET = "FEET";
    private static final String FOOT = "FOOT";
    private static final String NAUTICALMILE = "NAUTICALMILE";
    private static final String NAUTICALMILES = "NAUTICALMILES";
    private static final String STATUTEMILE = "STATUTEMILE";
    private static final String STATUTEMILES = "STATUTEMILES";
}
