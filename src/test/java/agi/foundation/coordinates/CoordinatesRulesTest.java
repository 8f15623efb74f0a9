/*
 * Checks coordinate rules the library relies on. Keplerian elements must round-trip through
 * Cartesian states. Quaternions, matrices and elementary rotations must give the same rotations
 * with a fixed sign and composition order. 3-by-3 and dense matrices must invert and solve.
 */
package agi.foundation.coordinates;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import agi.foundation.Motion1;

import org.junit.jupiter.api.Test;

/**
 * The vector, rotation and orbital-element rules that the propagators and frames rest on.
 */
class CoordinatesRulesTest
{
    /**
     * Earth's gravitational parameter in m^3/s^2; all distances here are metres.
     */
    private static final double MU = 3.986004418e14;

    @Test
    void keplerianAndCartesianStatesRoundTrip()
    {
        // Elliptic: a = 7000 km, e = 0.1, i = 50 deg.
        KeplerianElements kepler = new KeplerianElements(7.0e6, 0.1, Math.toRadians(50.0), Math.toRadians(30.0),
                Math.toRadians(120.0), Math.toRadians(200.0), MU);
        Motion1<Cartesian> state = kepler.toCartesian();
        // Vis-viva: v^2 = mu (2/r - 1/a).
        double r = state.getValue().getMagnitude();
        // The squared speed is compared directly, which avoids a square root; the tolerance is in
        // m^2/s^2.
        assertEquals(MU * (2.0 / r - 1.0 / 7.0e6), state.getFirstDerivative().getMagnitudeSquared(), 1e-3);

        ModifiedKeplerianElements back = new ModifiedKeplerianElements(state, MU);
        // Radius of periapsis a (1 - e) = 7.0e6 * 0.9 = 6.3e6 m.
        assertEquals(7.0e6 * 0.9, back.getRadiusOfPeriapsis(), 1e-4);
        assertEquals(0.1, back.computeEccentricity(), 1e-12);
        assertEquals(Math.toRadians(50.0), back.getInclination(), 1e-12);
        assertEquals(Math.toRadians(120.0), back.getRightAscensionOfAscendingNode(), 1e-12);
        assertEquals(Math.toRadians(200.0), back.getTrueAnomaly(), 1e-10);

        // Hyperbolic: the state comes back from the modified elements.
        ModifiedKeplerianElements hyperbolic = new ModifiedKeplerianElements(
                new Motion1<Cartesian>(new Cartesian(7.0e6, 0.0, 0.0), new Cartesian(0.0, 12000.0, 1000.0)), MU);
        // The speed sqrt(12000^2 + 1000^2), about 12042 m/s, exceeds the escape speed sqrt(2 mu /
        // r), about 10672 m/s at r = 7.0e6 m, so the orbit is hyperbolic.
        assertEquals(OrbitType.HYPERBOLIC, hyperbolic.getOrbitType());
        Motion1<Cartesian> again = hyperbolic.toCartesian();
        assertTrue(again.getValue().equalsEpsilon(new Cartesian(7.0e6, 0.0, 0.0), 1e-6));
        assertTrue(again.getFirstDerivative().equalsEpsilon(new Cartesian(0.0, 12000.0, 1000.0), 1e-9));
    }

    @Test
    void quaternionsMatricesAndElementaryRotationsAgree()
    {
        UnitQuaternion q = new UnitQuaternion(new AngleAxisRotation(0.7, new UnitCartesian(1.0, 2.0, 3.0)));
        Cartesian v = new Cartesian(1.0, -2.0, 0.5);
        Matrix3By3 m = new Matrix3By3(q);
        // The matrix built from the quaternion must rotate a vector the same way the quaternion
        // does.
        assertTrue(m.multiply(v).equalsEpsilon(v.rotate(q), 1e-14));
        UnitQuaternion fromMatrix = new UnitQuaternion(m);
        // Rotated vectors are compared rather than quaternion components, since q and -q give the
        // same rotation.
        assertTrue(v.rotate(fromMatrix).equalsEpsilon(v.rotate(q), 1e-14));

        // Rotating the axes by +90 deg about Z: the old X axis is seen along -Y.
        Cartesian x = new Cartesian(1.0, 0.0, 0.0).rotate(new UnitQuaternion(new ElementaryRotation(AxisIndicator.THIRD, Math.PI / 2)));
        assertTrue(x.equalsEpsilon(new Cartesian(0.0, -1.0, 0.0), 1e-15));

        // Composition: q2 * q1 applies q1 first.
        UnitQuaternion q2 = new UnitQuaternion(new ElementaryRotation(AxisIndicator.FIRST, 0.3));
        assertTrue(v.rotate(q2.multiply(q)).equalsEpsilon(v.rotate(q).rotate(q2), 1e-14));
    }

    @Test
    void matricesInvertAndSolve()
    {
        // Symmetric matrix with determinant 2 (12 - 1) - 1 (4 - 0) = 18, so the inverse exists.
        Matrix3By3 m = new Matrix3By3(2.0, 1.0, 0.0, 1.0, 3.0, 1.0, 0.0, 1.0, 4.0);
        Matrix3By3 product = m.multiply(m.inverse());
        Matrix3By3 identity = Matrix3By3.getIdentity();
        for (int i = 0; i < 3; ++i)
        {
            for (int j = 0; j < 3; ++j)
            {
                assertEquals(identity.get(i, j), product.get(i, j), 1e-15);
            }
        }

        // The matrix is symmetric, so reading the nine values row-major or column-major gives the
        // same system.
        DenseMatrix a = new DenseMatrix(new double[] { 4.0, -2.0, 1.0, -2.0, 4.0, -2.0, 1.0, -2.0, 4.0 }, 3);
        double[] x = a.solve(new double[] { 11.0, -16.0, 17.0 });
        // Check: 4 + 4 + 3 = 11, -2 - 8 - 6 = -16, 1 + 4 + 12 = 17.
        assertArrayEquals(new double[] { 1.0, -2.0, 3.0 }, x, 1e-12);
    }
}
