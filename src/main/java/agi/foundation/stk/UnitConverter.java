/*
 * Turns distance unit names into StkEphemerisFile.DistanceUnit values and gives each unit's factor
 * to meters. getUnitFromName looks the name up in a case-insensitive table built once when the
 * class loads. The unit it returns can be passed to getConversionFactorToMeters, and a distance in
 * that unit becomes meters by multiplying it by the factor.
 */
package agi.foundation.stk;

import agi.foundation.UnsupportedCaseException;
import agi.foundation.compatibility.EqualityComparerHashMap;
import agi.foundation.compatibility.MapHelper;
import agi.foundation.compatibility.StringComparer;
import agi.foundation.compatibility.annotations.Internal;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Deprecated
@Internal
public final class UnitConverter
{
    /**
     * The private constructor keeps the class from being instantiated, since all its members are
     * static.
     */
    private UnitConverter() {
    }

    @Nullable
    public static StkEphemerisFile.DistanceUnit getUnitFromName(@Nonnull String name) {
        StkEphemerisFile.DistanceUnit unit;
        // This one-element array works as an out parameter, and tryGetValue fills its slot when
        // the name is found.
        StkEphemerisFile.DistanceUnit[] out_unit = { null };
        if (MapHelper.tryGetValue(s_distanceUnits, name, out_unit)) {
            unit = out_unit[0];}
        else {
            // An unknown name gives null rather than throwing, so callers must check the result
            // before asking for a conversion factor.
            unit = null;
        }
        return  unit;
    }

    public static double getConversionFactorToMeters(@Nonnull StkEphemerisFile.DistanceUnit unit) {
        switch (unit) {
            case METERS:
                return 1.0;
            case KILOMETERS:
                return 1000.0;
            case FEET:
                return 0.3048;
            case KILOFEET:
                // For example, 2.5 kilofeet times 304.8 gives 762 meters.
                return 304.8;
            case NAUTICAL_MILES:
                return 1852.0;
            case STATUTE_MILES:
                return 1609.344;
            default:
                // Any DistanceUnit value not listed above ends up here.
                throw new UnsupportedCaseException();
        }
    }

    @Nonnull
    private static Map<String, StkEphemerisFile.DistanceUnit> createDistanceUnitsLookupTable() {
        // Because the comparer ignores case, "meters", "Meters" and "METERS" all find the same
        // key.
        Map<String, StkEphemerisFile.DistanceUnit> distanceUnits = new EqualityComparerHashMap<String, StkEphemerisFile.DistanceUnit>(StringComparer.getInvariantCultureIgnoreCase());
        // Singular and plural spellings map to the same unit. No key contains a space, so a name
        // such as "NAUTICAL MILES" is not found.
        MapHelper.add(distanceUnits, "METER", StkEphemerisFile.DistanceUnit.METERS);
        MapHelper.add(distanceUnits, "METERS", StkEphemerisFile.DistanceUnit.METERS);
        MapHelper.add(distanceUnits, "KILOMETER", StkEphemerisFile.DistanceUnit.KILOMETERS);
        MapHelper.add(distanceUnits, "KILOMETERS", StkEphemerisFile.DistanceUnit.KILOMETERS);
        MapHelper.add(distanceUnits, "KILOFEET", StkEphemerisFile.DistanceUnit.KILOFEET);
        MapHelper.add(distanceUnits, "KILOFOOT", StkEphemerisFile.DistanceUnit.KILOFEET);
        MapHelper.add(distanceUnits, "FEET", StkEphemerisFile.DistanceUnit.FEET);
        MapHelper.add(distanceUnits, "FOOT", StkEphemerisFile.DistanceUnit.FEET);
        MapHelper.add(distanceUnits, "NAUTICALMILE", StkEphemerisFile.DistanceUnit.NAUTICAL_MILES);
        MapHelper.add(distanceUnits, "NAUTICALMILES", StkEphemerisFile.DistanceUnit.NAUTICAL_MILES);
        MapHelper.add(distanceUnits, "STATUTEMILE", StkEphemerisFile.DistanceUnit.STATUTE_MILES);
        MapHelper.add(distanceUnits, "STATUTEMILES", StkEphemerisFile.DistanceUnit.STATUTE_MILES);
        return distanceUnits;
    }

    /**
     * This is the class's only static field and is filled when the class loads, so the table is
     * complete before getUnitFromName first reads it.
     */
    @Nonnull
    private static final Map<String, StkEphemerisFile.DistanceUnit> s_distanceUnits = UnitConverter.createDistanceUnitsLookupTable();
}
