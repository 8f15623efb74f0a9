package agi.foundation.geometry.shapes;

import agi.foundation.Motion1;
import agi.foundation.compatibility.ArgumentException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Cartographic;

import javax.annotation.Nonnull;

/**
 * The shortest path along the surface of an ellipsoid of revolution about the z axis between two
 * locations. The inverse and direct problems are solved with Vincenty's formulae; nearly
 * antipodal locations, where Vincenty's inverse iteration does not converge, are solved by
 * searching the starting azimuth with the direct problem.
 */
public class EllipsoidGeodesic
{
    /**
     * Initializes the geodesic between two locations (their heights are ignored).
     *
     * @param ellipsoid The ellipsoid, which must be symmetric about the z axis.
     * @param start The starting location.
     * @param end The final location.
     */
    public EllipsoidGeodesic(@Nonnull Ellipsoid ellipsoid, @Nonnull Cartographic start, @Nonnull Cartographic end)
    {
        if (ellipsoid == null)
        {
            throw new ArgumentNullException("ellipsoid");
        }
        if (start == null)
        {
            throw new ArgumentNullException("start");
        }
        if (end == null)
        {
            throw new ArgumentNullException("end");
        }
        Cartesian axes = ellipsoid.getSemiaxisLengths();
        if (axes.getX() != axes.getY())
        {
            throw new ArgumentException("The ellipsoid must be symmetric about the z axis.", "ellipsoid");
        }
        m_ellipsoid = ellipsoid;
        m_start = new Cartographic(start.getLongitude(), start.getLatitude(), 0.0);
        m_end = new Cartographic(end.getLongitude(), end.getLatitude(), 0.0);
        m_a = axes.getX();
        m_b = axes.getZ();
        m_f = (m_a - m_b) / m_a;

        double u1 = Math.atan2((1.0 - m_f) * Math.sin(m_start.getLatitude()), Math.cos(m_start.getLatitude()));
        m_sinU1 = Math.sin(u1);
        m_cosU1 = Math.cos(u1);

        solveInverse();
    }

    /**
     * Gets the ellipsoid on which the geodesic lies.
     */
    @Nonnull
    public final Ellipsoid getEllipsoid()
    {
        return m_ellipsoid;
    }

    /**
     * Gets the length of the geodesic, in meters.
     */
    public final double getSurfaceDistance()
    {
        return m_distance;
    }

    /**
     * Gets the point on the geodesic at a distance from its start.
     *
     * @param distance The distance along the geodesic from the start, in meters.
     * @return The point on the surface.
     */
    @Nonnull
    public final Cartesian surfaceMotion(double distance)
    {
        double[] result = direct(m_startAzimuth, distance);
        return m_ellipsoid.cartographicToCartesian(m_start.getLongitude() + result[1], result[0]);
    }

    /**
     * Gets the position, velocity and acceleration of a point moving along the geodesic.
     *
     * @param distance The distance along the geodesic from the start, in meters.
     * @param speed The rate of change of the distance, in meters per second.
     * @param acceleration The rate of change of the speed, in meters per second squared.
     * @return The position and its first two derivatives.
     */
    @Nonnull
    public final Motion1<Cartesian> surfaceMotion(double distance, double speed, double acceleration)
    {
        double[] result = direct(m_startAzimuth, distance);
        double latitude = result[0];
        double longitude = m_start.getLongitude() + result[1];
        double azimuth = result[2];
        Cartesian position = m_ellipsoid.cartographicToCartesian(longitude, latitude);

        double sinLat = Math.sin(latitude);
        double cosLat = Math.cos(latitude);
        double sinLon = Math.sin(longitude);
        double cosLon = Math.cos(longitude);
        double cosAz = Math.cos(azimuth);
        double sinAz = Math.sin(azimuth);
        // Unit tangent: cos(azimuth) north + sin(azimuth) east.
        Cartesian tangent = new Cartesian(-cosAz * sinLat * cosLon - sinAz * sinLon,
                                          -cosAz * sinLat * sinLon + sinAz * cosLon,
                                          cosAz * cosLat);

        // A geodesic's curvature vector is along the surface normal: with F(x) = sum(x_i^2 / a_i^2),
        // d2x/ds2 = -(sum(t_i^2 / a_i^2)) g / |g|^2 where g_i = x_i / a_i^2.
        double a2 = m_a * m_a;
        double b2 = m_b * m_b;
        Cartesian g = new Cartesian(position.getX() / a2, position.getY() / a2, position.getZ() / b2);
        double normalCurvature = (tangent.getX() * tangent.getX() + tangent.getY() * tangent.getY()) / a2
                                 + tangent.getZ() * tangent.getZ() / b2;
        Cartesian curvature = g.multiply(-normalCurvature / g.getMagnitudeSquared());

        Cartesian velocity = tangent.multiply(speed);
        Cartesian accelerationVector = tangent.multiply(acceleration).add(curvature.multiply(speed * speed));
        return new Motion1<Cartesian>(new Cartesian[] { position, velocity, accelerationVector });
    }

    private void solveInverse()
    {
        double sinU2;
        double cosU2;
        {
            double u2 = Math.atan2((1.0 - m_f) * Math.sin(m_end.getLatitude()), Math.cos(m_end.getLatitude()));
            sinU2 = Math.sin(u2);
            cosU2 = Math.cos(u2);
        }
        double bigL = normalizeAngle(m_end.getLongitude() - m_start.getLongitude());

        double lambda = bigL;
        boolean converged = false;
        double sinSigma = 0.0;
        double cosSigma = 1.0;
        double sigma = 0.0;
        double cos2Alpha = 1.0;
        double cos2SigmaM = 0.0;
        for (int iteration = 0; iteration < 200; iteration++)
        {
            double sinLambda = Math.sin(lambda);
            double cosLambda = Math.cos(lambda);
            double t1 = cosU2 * sinLambda;
            double t2 = m_cosU1 * sinU2 - m_sinU1 * cosU2 * cosLambda;
            sinSigma = Math.sqrt(t1 * t1 + t2 * t2);
            cosSigma = m_sinU1 * sinU2 + m_cosU1 * cosU2 * cosLambda;
            if (sinSigma == 0.0 && cosSigma > 0.0)
            {
                // Coincident points.
                m_distance = 0.0;
                m_startAzimuth = 0.0;
                return;
            }
            sigma = Math.atan2(sinSigma, cosSigma);
            double sinAlpha = sinSigma == 0.0 ? 0.0 : m_cosU1 * cosU2 * sinLambda / sinSigma;
            cos2Alpha = 1.0 - sinAlpha * sinAlpha;
            cos2SigmaM = cos2Alpha != 0.0 ? cosSigma - 2.0 * m_sinU1 * sinU2 / cos2Alpha : 0.0;
            double c = m_f / 16.0 * cos2Alpha * (4.0 + m_f * (4.0 - 3.0 * cos2Alpha));
            double previous = lambda;
            lambda = bigL + (1.0 - c) * m_f * sinAlpha
                            * (sigma + c * sinSigma * (cos2SigmaM + c * cosSigma * (-1.0 + 2.0 * cos2SigmaM * cos2SigmaM)));
            if (Math.abs(lambda) > Math.PI || Double.isNaN(lambda))
            {
                break;
            }
            if (Math.abs(lambda - previous) < 1e-13)
            {
                converged = true;
                break;
            }
        }

        if (converged && sinSigma != 0.0)
        {
            double sinLambda = Math.sin(lambda);
            double cosLambda = Math.cos(lambda);
            double uSquared = cos2Alpha * (m_a * m_a - m_b * m_b) / (m_b * m_b);
            double bigA = 1.0 + uSquared / 16384.0 * (4096.0 + uSquared * (-768.0 + uSquared * (320.0 - 175.0 * uSquared)));
            double bigB = uSquared / 1024.0 * (256.0 + uSquared * (-128.0 + uSquared * (74.0 - 47.0 * uSquared)));
            double deltaSigma = deltaSigma(bigB, sinSigma, cosSigma, cos2SigmaM);
            m_distance = m_b * bigA * (sigma - deltaSigma);
            m_startAzimuth = Math.atan2(cosU2 * sinLambda, m_cosU1 * sinU2 - m_sinU1 * cosU2 * cosLambda);
            return;
        }

        solveNearlyAntipodal();
    }

    /**
     * Finds the starting azimuth and distance whose direct solution reaches the end point, by a
     * Gauss-Newton iteration from starting azimuths spread around the compass; the shortest
     * solution is kept.
     */
    private void solveNearlyAntipodal()
    {
        Cartesian target = m_ellipsoid.cartographicToCartesian(m_end.getLongitude(), m_end.getLatitude());
        double bestDistance = Double.POSITIVE_INFINITY;
        double bestAzimuth = 0.0;
        double bestResidual = Double.POSITIVE_INFINITY;
        double initialDistance = Math.PI * m_b;
        final int count = 72;
        for (int i = 0; i < count; i++)
        {
            double[] solution = gaussNewton(target, 2.0 * Math.PI * i / count, initialDistance);
            double residual = solution[2];
            boolean solved = residual < 1e-4;
            boolean bestSolved = bestResidual < 1e-4;
            if ((solved && (!bestSolved || solution[1] < bestDistance)) || (!bestSolved && residual < bestResidual))
            {
                bestAzimuth = solution[0];
                bestDistance = solution[1];
                bestResidual = residual;
            }
        }
        m_startAzimuth = bestAzimuth;
        m_distance = bestDistance;
    }

    @Nonnull
    private double[] gaussNewton(@Nonnull Cartesian target, double azimuth, double distance)
    {
        double residualNorm = Double.POSITIVE_INFINITY;
        for (int iteration = 0; iteration < 40; iteration++)
        {
            Cartesian point = surfacePoint(azimuth, distance);
            Cartesian residual = target.subtract(point);
            residualNorm = residual.getMagnitude();
            if (residualNorm < 1e-6)
            {
                break;
            }
            final double deltaAzimuth = 1e-7;
            final double deltaDistance = 1e-2;
            Cartesian dAzimuth = surfacePoint(azimuth + deltaAzimuth, distance).subtract(point).divide(deltaAzimuth);
            Cartesian dDistance = surfacePoint(azimuth, distance + deltaDistance).subtract(point).divide(deltaDistance);
            double j11 = dAzimuth.dot(dAzimuth);
            double j12 = dAzimuth.dot(dDistance);
            double j22 = dDistance.dot(dDistance);
            double r1 = dAzimuth.dot(residual);
            double r2 = dDistance.dot(residual);
            double det = j11 * j22 - j12 * j12;
            if (det == 0.0 || Double.isNaN(det))
            {
                break;
            }
            double stepAzimuth = (j22 * r1 - j12 * r2) / det;
            double stepDistance = (j11 * r2 - j12 * r1) / det;
            // Limit the steps so that the iteration stays near its starting azimuth.
            stepAzimuth = Math.max(-0.2, Math.min(0.2, stepAzimuth));
            stepDistance = Math.max(-0.05 * m_a, Math.min(0.05 * m_a, stepDistance));
            azimuth += stepAzimuth;
            distance = Math.max(0.0, distance + stepDistance);
        }
        return new double[] { normalizeAngle(azimuth), distance, residualNorm };
    }

    @Nonnull
    private Cartesian surfacePoint(double azimuth, double distance)
    {
        double[] result = direct(azimuth, distance);
        return m_ellipsoid.cartographicToCartesian(m_start.getLongitude() + result[1], result[0]);
    }

    /**
     * Solves the direct problem from the start point.
     *
     * @return The latitude, the longitude difference from the start and the azimuth at the end.
     */
    @Nonnull
    private double[] direct(double startAzimuth, double distance)
    {
        double sinAlpha1 = Math.sin(startAzimuth);
        double cosAlpha1 = Math.cos(startAzimuth);
        double sigma1 = Math.atan2(m_sinU1, m_cosU1 * cosAlpha1);
        double sinAlpha = m_cosU1 * sinAlpha1;
        double cos2Alpha = 1.0 - sinAlpha * sinAlpha;
        double uSquared = cos2Alpha * (m_a * m_a - m_b * m_b) / (m_b * m_b);
        double bigA = 1.0 + uSquared / 16384.0 * (4096.0 + uSquared * (-768.0 + uSquared * (320.0 - 175.0 * uSquared)));
        double bigB = uSquared / 1024.0 * (256.0 + uSquared * (-128.0 + uSquared * (74.0 - 47.0 * uSquared)));

        double base = distance / (m_b * bigA);
        double sigma = base;
        double sinSigma = Math.sin(sigma);
        double cosSigma = Math.cos(sigma);
        double cos2SigmaM = Math.cos(2.0 * sigma1 + sigma);
        for (int iteration = 0; iteration < 100; iteration++)
        {
            cos2SigmaM = Math.cos(2.0 * sigma1 + sigma);
            sinSigma = Math.sin(sigma);
            cosSigma = Math.cos(sigma);
            double next = base + deltaSigma(bigB, sinSigma, cosSigma, cos2SigmaM);
            if (Math.abs(next - sigma) < 1e-14)
            {
                sigma = next;
                break;
            }
            sigma = next;
        }
        cos2SigmaM = Math.cos(2.0 * sigma1 + sigma);
        sinSigma = Math.sin(sigma);
        cosSigma = Math.cos(sigma);

        double tmp = m_sinU1 * sinSigma - m_cosU1 * cosSigma * cosAlpha1;
        double latitude = Math.atan2(m_sinU1 * cosSigma + m_cosU1 * sinSigma * cosAlpha1,
                                     (1.0 - m_f) * Math.sqrt(sinAlpha * sinAlpha + tmp * tmp));
        double lambda = Math.atan2(sinSigma * sinAlpha1, m_cosU1 * cosSigma - m_sinU1 * sinSigma * cosAlpha1);
        double c = m_f / 16.0 * cos2Alpha * (4.0 + m_f * (4.0 - 3.0 * cos2Alpha));
        double deltaLongitude = lambda - (1.0 - c) * m_f * sinAlpha
                                         * (sigma + c * sinSigma * (cos2SigmaM + c * cosSigma * (-1.0 + 2.0 * cos2SigmaM * cos2SigmaM)));
        double azimuth = Math.atan2(sinAlpha, -tmp);
        return new double[] { latitude, deltaLongitude, azimuth };
    }

    private static double deltaSigma(double bigB, double sinSigma, double cosSigma, double cos2SigmaM)
    {
        return bigB * sinSigma * (cos2SigmaM + bigB / 4.0
                * (cosSigma * (-1.0 + 2.0 * cos2SigmaM * cos2SigmaM)
                   - bigB / 6.0 * cos2SigmaM * (-3.0 + 4.0 * sinSigma * sinSigma) * (-3.0 + 4.0 * cos2SigmaM * cos2SigmaM)));
    }

    private static double normalizeAngle(double angle)
    {
        double result = Math.IEEEremainder(angle, 2.0 * Math.PI);
        return result;
    }

    @Nonnull
    private final Ellipsoid m_ellipsoid;
    @Nonnull
    private final Cartographic m_start;
    @Nonnull
    private final Cartographic m_end;
    private final double m_a;
    private final double m_b;
    private final double m_f;
    private final double m_sinU1;
    private final double m_cosU1;
    private double m_distance;
    private double m_startAzimuth;
}
