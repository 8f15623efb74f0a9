package agi.foundation.terrain;

import agi.foundation.ComponentLibrary;
import agi.foundation.Localization;
import agi.foundation.PropertyInvalidException;
import agi.foundation.Trig;
import agi.foundation.celestial.CentralBodiesFacet;
import agi.foundation.celestial.CentralBody;
import agi.foundation.compatibility.BaseCollection;
import agi.foundation.compatibility.ObjectHelper;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.infrastructure.CollectionAlgorithms;

import java.util.Comparator;

import javax.annotation.Nonnull;

/**
 * An AzimuthElevationMask representing the terrain elevation around a point.
 */
public class AzimuthElevationMask extends BaseCollection<ElevationMask> implements IAzimuthElevationMask {
    /**
     * Constructs a new AzimuthElevationMask object with the position set at (0, 0, 0) Cartographic position.
     */
    public AzimuthElevationMask() {
        // The default position is Cartographic.getZero(), and the central body is the Earth from
        // the current context.
        this(Cartographic.getZero());
    }

    /**
     * Constructs a new AzimuthElevationMask object with the position set to the specified position.
     * 
     * @param position
     *        The Cartographic position.
     */
    public AzimuthElevationMask(@Nonnull Cartographic position) {
        // The Earth is looked up in the CentralBodiesFacet of the calling context when the
        // constructor runs. Later context changes do not affect this mask.
        this(CentralBodiesFacet.getFromContext().getEarth(), position);
    }

    /**
     * Constructs a new AzimuthElevationMask object with the position set to the specified position.
     * 
     * @param centralBody
     *        The CentralBody for which to calculate the mask.
     * @param position
     *        The Cartographic position.
     */
    public AzimuthElevationMask(CentralBody centralBody, @Nonnull Cartographic position) {
        // The license is validated before any field is assigned.
        ComponentLibrary.getModels().validateLicense();

        m_centralBody = centralBody;
        m_position = position;
    }

    /**
     * Gets the position of this mask.
     * 
     * @return A Cartographic coordinate on the {@link #getCentralBody() central body}.
     */
    @Override
    @Nonnull
    public final Cartographic getPosition() {
        return m_position;
    }

    public final void setPosition(@Nonnull Cartographic value) {
        m_position = value;
    }

    /**
     * This initializer is always replaced, because every constructor ends by assigning the
     * position.
     */
    private @Nonnull Cartographic m_position = new Cartographic();

    /**
     * Gets or sets the central body on which this mask is.
     * 
     * <bdoc-remarks>
     * <para>
     * This property defaults to the value of {@link CentralBodiesFacet#getEarth()} upon object construction.
     * </para>
     * </bdoc-remarks>
     * 
     * @return The central body
     */
    @Override
    public final CentralBody getCentralBody() {
        return m_centralBody;
    }

    public final void setCentralBody(CentralBody value) {
        if (value == null) {
            throw new PropertyInvalidException("CentralBody", PropertyInvalidException.PropertyCannotBeNull);
        }

        m_centralBody = value;
    }

    /**
     * Only the setter rejects null. The constructor stores whatever body it is given.
     */
    private CentralBody m_centralBody;

    /**
     * Determines the maximum angle from this mask's position to obscure beyond the specified azimuth and range.
     * 
     * 
     * @param azimuth
     *        An angle in the horizontal plane relative to the local north.
     * @param range
     *        A range in meters from this mask's location to the intended target.
     * @return An elevation angle, in radians, such that a target at the given azimuth and range would be obscured when above this angle.
     */
    @Override
    public final double getMaximumObscuredElevation(double azimuth, double range) {
        int count = this.size();

        // At least two masks are needed, and they must be sorted by ascending azimuth across at
        // most one revolution (2π). Both binary searches below depend on that order.
        if (count < 2 || (get(count - 1).getAzimuth() - get(0).getAzimuth()) > 6.283185307179586) {
            throw new IllegalStateException(Localization.getAzimuthElevationMaskImproperlyDefined());
        }

        double startAzimuth = get(0).getAzimuth();
        // The spacing of the first two masks is used to guess an index. For example, with masks
        // every 0.1 rad, a target 0.25 rad past the first mask gives floor(2.5) = 2.
        double endAzimuth = get(1).getAzimuth();

        // Get the azimuth in the range of the start and end azimuths
        double[] simpleAngle = new double[] { 0.0 };
        // The azimuth is folded into the revolution that starts at the first mask. If that fails,
        // the first mask's azimuth is used, which then gives an exact hit on index 0.
        boolean success = Trig.tryPutAngleInRange(startAzimuth, startAzimuth + 6.283185307179586, azimuth, simpleAngle);
        double simpleInitialEstimateAzimuth = (success) ? simpleAngle[0] : startAzimuth;
        double deltaFromStartAzimuth = simpleInitialEstimateAzimuth - startAzimuth;
        double spanAzimuths = endAzimuth - startAzimuth;
        // A zero spacing makes the quotient infinite. The cast then yields Integer.MAX_VALUE,
        // which the clamp below reduces.
        int indexInitialEstimate = (int) Math.floor((deltaFromStartAzimuth / spanAzimuths));
        // The folded azimuth can lie almost 2π past the start, well beyond the last mask, so the
        // guess is clamped to a valid index.
        if (indexInitialEstimate > count - 1) {
            indexInitialEstimate = count - 1;
        }

        // Get masks on either side of the given azimuth
        int maskIndex;
        double maskAzimuth = get(indexInitialEstimate).getAzimuth();
        if (simpleInitialEstimateAzimuth < maskAzimuth) {
            // The target is below the guess, so only indices 0 through the guess are searched. The
            // length argument is the guess + 1.
            maskIndex = CollectionAlgorithms.binarySearch(this,
                                                          (ElevationMask) null,
                                                          new AzimuthComparer(simpleInitialEstimateAzimuth),
                                                          0,
                                                          indexInitialEstimate + 1);
        } else if (simpleInitialEstimateAzimuth > maskAzimuth) {
            // This is a fast path. When the target lies strictly between the guess and the next
            // mask, the insertion point is guess + 1. It is encoded as a complement so that it
            // matches a failed binary search.
            if (indexInitialEstimate < count - 1 && simpleInitialEstimateAzimuth < get(indexInitialEstimate + 1).getAzimuth()) {
                maskIndex = ~(indexInitialEstimate + 1);
            } else {
                // The search covers indices from the guess to the end, so the length is count
                // minus the guess.
                maskIndex = CollectionAlgorithms.binarySearch(this,
                                                              (ElevationMask) null,
                                                              new AzimuthComparer(simpleInitialEstimateAzimuth),
                                                              indexInitialEstimate,
                                                              count - indexInitialEstimate);
            }
        } else {
            maskIndex = indexInitialEstimate;
        }

        ElevationMask leftMask, rightMask;
        // On an exact azimuth hit, both sides are the same instance. The static overload then
        // skips interpolation by reference equality.
        if (maskIndex >= 0) {
            leftMask = get(maskIndex);
            rightMask = get(maskIndex);
        } else {
            maskIndex = ~maskIndex;
            // The insertion point is past the last mask, so the target lies in the gap that wraps
            // from the last mask back to the first.
            if (maskIndex == count) {
                leftMask = get(count - 1);
                rightMask = get(0);
            } else {
                leftMask = get(maskIndex - 1);
                rightMask = get(maskIndex);
            }
        }

        // Get the max elevation at the given range on each mask
        return getMaximumObscuredElevation(leftMask, rightMask, simpleInitialEstimateAzimuth, range);
    }

    /**
     * Interpolates the obscuring elevation linearly in azimuth between two masks. If both
     * arguments are the same instance, no interpolation is done. Each mask's rises must be sorted
     * by ascending distance.
     */
    public static double getMaximumObscuredElevation(ElevationMask startMask,
                                                     ElevationMask endMask,
                                                     double azimuthInRadians,
                                                     double range) {
        double leftMaskValue, rightMaskValue;

        // When either mask is empty, or the range is beyond either mask's farthest rise, the
        // masks' own elevations are used instead of their rises.
        if (startMask.size() == 0 || endMask.size() == 0 ||
            range > startMask.get(startMask.size() - 1).getDistance() ||
            range > endMask.get(endMask.size() - 1).getDistance()) {
            // The range is greater than the ranges of this terrain mask.
            // Thus, the terrain will never obscure.
            //
            // Also, if there are no terrain readings at this instant, there
            // is no way to ever obscure.

            if (ObjectHelper.referenceEquals(startMask, endMask)) {
                return startMask.getElevation();
            }
            return interpolate(startMask.getElevation(),
                               endMask.getElevation(),
                               startMask.getAzimuth(),
                               endMask.getAzimuth(),
                               azimuthInRadians);
        }

        RangeComparer rangeComperer = new RangeComparer(range);
        // A single mask needs no interpolation, and this also avoids a zero azimuth span.
        if (ObjectHelper.referenceEquals(startMask, endMask)) {
            return getMaskValue(startMask, rangeComperer);
        }

        // First get the elevation values on either side of this azimuth.
        leftMaskValue = getMaskValue(startMask, rangeComperer);
        rightMaskValue = getMaskValue(endMask, rangeComperer);

        return interpolate(leftMaskValue,
                           rightMaskValue, 
                           startMask.getAzimuth(),
                           endMask.getAzimuth(),
                           azimuthInRadians);
    }

    /**
     * Linear interpolation in azimuth, with the span and the delta both in radians. With values
     * 0.2 and 0.4 at azimuths 0.1 and 0.3 (span 0.2), an azimuth of 0.2 gives 0.2 + (0.2 / 0.2) *
     * 0.1 = 0.3.
     */
    private static double interpolate(double startValue,
                                      double endValue,
                                      double startAzimuthInRadians,
                                      double endAzimuthInRadians,
                                      double azimuthInRadians) {
        double spanAzimuthDegrees = Trig.getSmallSpan(startAzimuthInRadians, endAzimuthInRadians);
        // Across the wrap gap, the start is the last mask, so the delta stays measured forward
        // from its azimuth.
        double azimuthDelta = azimuthInRadians - startAzimuthInRadians;
        if (spanAzimuthDegrees < 0) {
            // A negative span from the start azimuth to the end azimuth wraps around a full revolution.
            spanAzimuthDegrees += 6.283185307179586;
        }

        return startValue + ((endValue - startValue) / spanAzimuthDegrees) * azimuthDelta;
    }

    /**
     * Returns the elevation of the rise just before the insertion point. On an exact distance hit
     * this is the previous rise, not the matching one.
     */
    private static double getMaskValue(ElevationMask mask, Comparator<ElevationRise> rangeComparer) {
        int rangeIndex = CollectionAlgorithms.binarySearch(mask, (ElevationRise) null, rangeComparer);
        if (rangeIndex < 0) {
            rangeIndex = ~rangeIndex;
        }

        double leftMaskValue;
        if (rangeIndex == 0) {
            // A range at or before the first rise is never blocked. The result is the horizon (0),
            // or straight down (-π/2) when the first rise is below the horizon.
            leftMaskValue = (mask.get(0).getElevation() < 0.0) ? -1.5707963267948966 : 0.0;
        } else {
            leftMaskValue = mask.get(rangeIndex - 1).getElevation();
        }

        return leftMaskValue;
    }

    /**
     * The searches pass null as the sought item. The comparator substitutes the target range for
     * whichever side is null, so either argument order works.
     */
    private static final class RangeComparer implements Comparator<ElevationRise> {
        public RangeComparer(double range) {
            m_range = range;
        }

        @Override
        public final int compare(ElevationRise first, ElevationRise second) {
            if (first == null) {
                return Double.compare(m_range, second.getDistance());
            }

            return Double.compare(first.getDistance(), m_range);
        }

        private double m_range;
    }

    /**
     * Same null convention as RangeComparer, but matching the target azimuth against mask
     * azimuths.
     */
    private static final class AzimuthComparer implements Comparator<ElevationMask> {
        public AzimuthComparer(double azimuth) {
            m_azimuth = azimuth;
        }

        @Override
        public final int compare(ElevationMask first, ElevationMask second) {
            if (first == null) {
                return Double.compare(m_azimuth, second.getAzimuth());
            } 
            
            return Double.compare(first.getAzimuth(), m_azimuth);
        }

        private double m_azimuth;
    }
}
