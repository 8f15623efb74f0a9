package agi.foundation.numericalmethods;

import agi.foundation.DateMotionCollection2;
import agi.foundation.PropertyInvalidException;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Covariance3By3SizeAndOrientation;
import agi.foundation.coordinates.UnitQuaternion;
import agi.foundation.geometry.Axes;
import agi.foundation.time.JulianDate;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Interpolates position covariance given as size (the standard deviations along the principal
 * axes) and orientation (of the principal axes in {@link #setDefinedInAxes(Axes) the defined-in axes}): between the two
 * samples around a date, the sizes are interpolated linearly and the orientation by spherical
 * linear interpolation. Samples are not interpolated across segment boundary times.
 */
public final class Covariance3By3SizeAndOrientationInterpolator
{
    /**
     * Initializes a new instance.
     * @param covarianceData The covariance samples.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public Covariance3By3SizeAndOrientationInterpolator(@Nonnull DateMotionCollection2 covarianceData)
    {
        m_covarianceData = covarianceData;
    }

    /**
     * Gets the covariance samples.
     */
    @Nonnull
    public final DateMotionCollection2<Covariance3By3SizeAndOrientation, Cartesian> getCovarianceData()
    {
        return m_covarianceData;
    }

    /**
     * Sets the axes in which the orientation of the covariance is defined.
     */
    public final void setDefinedInAxes(Axes value)
    {
        m_definedInAxes = value;
    }

    /**
     * Gets the dates at which the data is split into segments that are interpolated separately, or null.
     */
    public final List<JulianDate> getSegmentBoundaryTimes()
    {
        return m_segmentBoundaryTimes;
    }

    /**
     * Sets the dates at which the data is split into segments that are interpolated separately.
     */
    public final void setSegmentBoundaryTimes(List<JulianDate> value)
    {
        m_segmentBoundaryTimes = value;
    }

    /**
     * Interpolates the covariance at a date.
     * @param date The date.
     * @return The covariance size and orientation.
     */
    @Nonnull
    public final Covariance3By3SizeAndOrientation interpolate(@Nonnull JulianDate date)
    {
        PropertyInvalidException.validateNonNull(m_covarianceData, "CovarianceData");
        if (m_covarianceData.getCount() == 0)
        {
            throw new IllegalStateException("There are no samples to interpolate.");
        }
        List<JulianDate> dates = m_covarianceData.getDates();
        int[] window = MotionInterpolatorBase.selectWindow(dates, m_segmentBoundaryTimes, date, 2);
        Covariance3By3SizeAndOrientation first = m_covarianceData.getValues().get(window[0]);
        if (window[1] < 2)
        {
            return first;
        }
        Covariance3By3SizeAndOrientation second = m_covarianceData.getValues().get(window[0] + 1);
        JulianDate start = dates.get(window[0]);
        double span = start.secondsDifference(dates.get(window[0] + 1));
        double t = span == 0.0 ? 0.0 : start.secondsDifference(date) / span;

        Cartesian s0 = first.getSigmas();
        Cartesian s1 = second.getSigmas();
        Cartesian sigmas = new Cartesian(s0.getX() + t * (s1.getX() - s0.getX()),
                                         s0.getY() + t * (s1.getY() - s0.getY()),
                                         s0.getZ() + t * (s1.getZ() - s0.getZ()));

        UnitQuaternion q0 = first.getOrientation();
        UnitQuaternion q1 = second.getOrientation();
        double[] a = { q0.getW(), q0.getX(), q0.getY(), q0.getZ() };
        double[] b = { q1.getW(), q1.getX(), q1.getY(), q1.getZ() };
        double cos = a[0] * b[0] + a[1] * b[1] + a[2] * b[2] + a[3] * b[3];
        if (cos < 0.0)
        {
            cos = -cos;
            for (int k = 0; k < 4; k++)
            {
                b[k] = -b[k];
            }
        }
        double wa;
        double wb;
        if (cos > 0.9995)
        {
            wa = 1.0 - t;
            wb = t;
        }
        else
        {
            double angle = Math.acos(Math.min(1.0, cos));
            double sin = Math.sin(angle);
            wa = Math.sin((1.0 - t) * angle) / sin;
            wb = Math.sin(t * angle) / sin;
        }
        UnitQuaternion orientation = new UnitQuaternion(wa * a[0] + wb * b[0], wa * a[1] + wb * b[1], wa * a[2] + wb * b[2], wa * a[3] + wb * b[3]);
        return new Covariance3By3SizeAndOrientation(sigmas, orientation);
    }

    @Nonnull
    private final DateMotionCollection2<Covariance3By3SizeAndOrientation, Cartesian> m_covarianceData;
    private Axes m_definedInAxes;
    private List<JulianDate> m_segmentBoundaryTimes;
}
