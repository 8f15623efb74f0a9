package agi.foundation.coordinates;

import agi.foundation.Motion1;
import agi.foundation.compatibility.ArgumentNullException;

import javax.annotation.Nonnull;

/**
 * The direction and distance of a vector expressed in North-East-Down topographic axes: azimuth
 * measured from north toward east in [0, 2π), elevation above the local horizontal plane (positive
 * up) and range, the length of the vector. Immutable.
 */
public final class AzimuthElevationRange
{
    private final double m_azimuth;
    private final double m_elevation;
    private final double m_range;

    /**
     * Initializes an instance from its components.
     * @param azimuth The azimuth, in radians.
     * @param elevation The elevation, in radians.
     * @param range The range.
     */
    public AzimuthElevationRange(double azimuth, double elevation, double range)
    {
        m_azimuth = azimuth;
        m_elevation = elevation;
        m_range = range;
    }

    /**
     * Computes the azimuth, elevation and range of a vector in North-East-Down axes.
     * @param vector The vector: X north, Y east, Z down.
     * @return The azimuth, elevation and range.
     */
    @Nonnull
    public static AzimuthElevationRange fromCartesian(@Nonnull Cartesian vector)
    {
        if (vector == null)
        {
            throw new ArgumentNullException("vector");
        }
        double x = vector.getX();
        double y = vector.getY();
        double z = vector.getZ();
        double horizontal = Math.sqrt(x * x + y * y);
        return new AzimuthElevationRange(azimuth(x, y), Math.atan2(-z, horizontal), vector.getMagnitude());
    }

    /**
     * Converts the motion of a vector in North-East-Down axes to the motion of its azimuth,
     * elevation and range. Derivatives are exact up to the second; the result holds at most the
     * second derivative.
     * @param motion The vector and its derivatives.
     * @param order The number of derivatives wanted.
     * @return The azimuth, elevation and range and their rates.
     */
    @Nonnull
    public static Motion1<AzimuthElevationRange> convertMotion(@Nonnull Motion1<Cartesian> motion, int order)
    {
        if (motion == null)
        {
            throw new ArgumentNullException("motion");
        }
        int resultOrder = Math.min(Math.min(order, motion.getOrder()), 2);
        if (resultOrder < 0)
        {
            return new Motion1<AzimuthElevationRange>();
        }
        Cartesian r = motion.getValue();
        AzimuthElevationRange[] result = new AzimuthElevationRange[resultOrder + 1];
        result[0] = fromCartesian(r);
        if (resultOrder >= 1)
        {
            double x = r.getX();
            double y = r.getY();
            double u = -r.getZ();
            Cartesian v = motion.getFirstDerivative();
            double xd = v.getX();
            double yd = v.getY();
            double ud = -v.getZ();
            double h2 = x * x + y * y;
            double h = Math.sqrt(h2);
            double rho2 = h2 + u * u;
            double rho = Math.sqrt(rho2);

            double azNumerator = x * yd - y * xd;
            double azd = azNumerator / h2;
            double hd = (x * xd + y * yd) / h;
            double elNumerator = ud * h - u * hd;
            double eld = elNumerator / rho2;
            double rhod = r.dot(v) / rho;
            result[1] = new AzimuthElevationRange(azd, eld, rhod);

            if (resultOrder >= 2)
            {
                Cartesian a = motion.getSecondDerivative();
                double xdd = a.getX();
                double ydd = a.getY();
                double udd = -a.getZ();
                double azdd = (x * ydd - y * xdd) / h2 - 2.0 * azNumerator * (x * xd + y * yd) / (h2 * h2);
                double hdd = (xd * xd + yd * yd + x * xdd + y * ydd) / h - (x * xd + y * yd) * (x * xd + y * yd) / (h2 * h);
                double eldd = (udd * h - u * hdd) / rho2 - elNumerator * 2.0 * rho * rhod / (rho2 * rho2);
                double rhodd = (v.dot(v) + r.dot(a)) / rho - rhod * rhod / rho;
                result[2] = new AzimuthElevationRange(azdd, eldd, rhodd);
            }
        }
        return new Motion1<AzimuthElevationRange>(result);
    }

    private static double azimuth(double north, double east)
    {
        double angle = Math.atan2(east, north);
        return angle < 0.0 ? angle + 2.0 * Math.PI : angle;
    }

    /**
     * Returns whether another instance has exactly the same components.
     * @param other The other instance.
     * @return true if equal.
     */
    public boolean equalsType(AzimuthElevationRange other)
    {
        return other != null && m_azimuth == other.m_azimuth && m_elevation == other.m_elevation && m_range == other.m_range;
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof AzimuthElevationRange && equalsType((AzimuthElevationRange) obj);
    }

    @Override
    public int hashCode()
    {
        int result = Double.hashCode(m_azimuth + 0.0);
        result = 31 * result + Double.hashCode(m_elevation + 0.0);
        return 31 * result + Double.hashCode(m_range + 0.0);
    }

    /**
     * Returns the azimuth, elevation and range separated by commas.
     * @return The string.
     */
    @Override
    public String toString()
    {
        return m_azimuth + ", " + m_elevation + ", " + m_range;
    }
}
