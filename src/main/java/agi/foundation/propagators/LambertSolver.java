/*
 * Finds the starting velocity that carries a body from one position to another under a central
 * gravitational parameter. Callers set the two positions, the gravitational parameter, a
 * constraint type and, for fixed-duration solves, a transfer duration, then call solve. solve
 * validates these, fills an IntermediateValues scratch object with radii, chord, transfer angle
 * and semiperimeter, lets one constraint-specific method add a semimajor axis, orbit parameter and
 * duration, and hands the result to solveFinal for the velocity. The duration the chosen orbit
 * takes is written back to the transfer duration property; the initial velocity property is only
 * read, as a direction hint.
 */
package agi.foundation.propagators;

import agi.foundation.PropertyInvalidException;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.UnitCartesian;
import agi.foundation.propagators.ModelsLocalization;
import agi.foundation.time.Duration;

@Internal
public class LambertSolver
{
    /**
     * Starts with a positive default gravitational parameter, an undefined velocity hint and a
     * zero duration, which a fixed-duration solve rejects until a real duration is set.
     */
    public LambertSolver()
    {
        m_gm = 3.986004415e14;
        m_initialVelocity = Cartesian.getUndefined();
        m_transferDuration = Duration.fromSeconds(0);
    }

    public LambertSolver(Cartesian initialPosition, Cartesian finalPosition, LambertConstraintType solutionType)
    {
        // Chaining to the default constructor puts the gravitational parameter, velocity hint and
        // zero duration in place before the positions are assigned.
        this();

        m_initialPosition = initialPosition;
        m_finalPosition = finalPosition;
        m_solutionType = solutionType;
    }

    public LambertSolver(final Cartesian initialPosition, final Cartesian finalPosition, final LambertConstraintType solutionType, final Duration transferDuration)
    {
        this();

        m_initialPosition = initialPosition;
        m_finalPosition = finalPosition;
        m_solutionType = solutionType;
        m_transferDuration = transferDuration;
    }

    public final double getGravitationalParameter()
    {
        return m_gm;
    }

    public final void setGravitationalParameter(double value)
    {
        m_gm = value;
    }

    public final Cartesian getInitialPosition()
    {
        return m_initialPosition;
    }

    public final void setInitialPosition(Cartesian value)
    {
        m_initialPosition = value;
    }

    public final Cartesian getFinalPosition()
    {
        return m_finalPosition;
    }

    public final void setFinalPosition(Cartesian value)
    {
        m_finalPosition = value;
    }

    public final Cartesian getInitialVelocity()
    {
        return m_initialVelocity;
    }

    /**
     * Read only by solveFinal when the positions are within 1e-8 rad of opposite; a defined,
     * nonzero value then picks the plane of motion. solve never writes it.
     */
    public final void setInitialVelocity(Cartesian value)
    {
        m_initialVelocity = value;
    }

    public final Duration getTransferDuration()
    {
        return m_transferDuration;
    }

    /**
     * Only FIXED_TRANSFER_DURATION solves read this value; every successful solve replaces it with
     * the computed duration.
     */
    public final void setTransferDuration(agi.foundation.time.Duration duration)
    {
        m_transferDuration = duration;
    }

    public final LambertConstraintType getSolutionType()
    {
        return m_solutionType;
    }

    public final void setSolutionType(LambertConstraintType value)
    {
        m_solutionType = value;
    }

    /**
     * All validation happens before any computation, so a thrown PropertyInvalidException leaves
     * the transfer duration property untouched.
     */
    public final Cartesian solve()
    {
        if (getGravitationalParameter() <= 0)
        {
            throw new PropertyInvalidException("GravitationalParameter", PropertyInvalidException.PropertyMustBePositive);
        }

        // A zero vector is rejected because normalizing it gives no direction for the transfer
        // angle.
        if (getInitialPosition().getIsUndefined() || Cartesian.equals(getInitialPosition(), Cartesian.getZero()))
        {
            throw new PropertyInvalidException("InitialPosition", ModelsLocalization.getInvalidPosition());
        }

        if (getFinalPosition().getIsUndefined() || Cartesian.equals(getFinalPosition(), Cartesian.getZero()))
        {
            throw new PropertyInvalidException("FinalPosition", ModelsLocalization.getInvalidPosition());
        }

        IntermediateValues values = processCommonCalculations();

        switch (getSolutionType())
        {
        case MINIMUM_ENERGY_TRANSFER_ORBIT:
        {
            // The one-element array lets the method swap the reference, but the methods here only
            // mutate fields of values[0], so values stays the same object.
            IntermediateValues[] valuesRef = { values };
            calculateMinimumEnergySolution(valuesRef);
            values = valuesRef[0];
            break;
        }

        case MINIMUM_ECCENTRICITY_TRANSFER_ORBIT:
        {
            IntermediateValues[] valuesRef = { values };
            calculateMinimumEccentricitySolution(valuesRef);
            values = valuesRef[0];
            break;
        }

        case FIXED_TRANSFER_DURATION:
        {
            // Only this case takes the duration as an input; the other cases compute it from the
            // chosen orbit.
            values.TransferDuration = getTransferDuration().getTotalSeconds();
            if (values.TransferDuration <= 0)
            {
                throw new PropertyInvalidException("TransferDuration", ModelsLocalization.getDurationMustBePositive());
            }
            IntermediateValues[] valuesRef = { values };
            calculateFixedDuration(valuesRef);
            values = valuesRef[0];
            break;
        }

        default:
            break;
        }
        Cartesian initialVelocity = solveFinal(values);
        // For the minimum-energy and minimum-eccentricity cases this replaces any caller-supplied
        // duration with the computed one.
        setTransferDuration(Duration.fromSeconds(values.TransferDuration));
        return initialVelocity;
    }

    private final IntermediateValues processCommonCalculations()
    {
        final IntermediateValues values = new IntermediateValues();
        values.TransferDuration = m_transferDuration.getTotalSeconds();

        // Example: positions (1,0,0) and (0,1,0) give a chord of √2 ≈ 1.414.
        values.Chord = Cartesian.subtract(m_finalPosition, m_initialPosition).getMagnitude();

        // The threshold is in the same length units as the positions.
        if (values.Chord < 1e-3)
        {
            throw new PropertyInvalidException("FinalPosition", ModelsLocalization.getPositionsTooClose());
        }

        // normalize returns the unit vector and passes the original magnitude out through the
        // one-element array.
        double[] positions = {0};
        UnitCartesian unitPos = m_initialPosition.normalize(positions);
        values.R1 = positions[0];
        values.UnitInitialPosition = Cartesian.toCartesian(unitPos);
        
        double[] positions2 = {0};
        UnitCartesian unitPos2 = m_finalPosition.normalize(positions2);
        values.R2 = positions2[0];
        
        // Clamping keeps rounding from pushing the dot product past ±1, where Math.acos would
        // return NaN.
        values.CosineTheta = Math.max(-1.0, Math.min(1.0, unitPos.dot(Cartesian.toCartesian(unitPos2))));

        values.Theta = Math.acos(values.CosineTheta);

        // acos loses precision near zero, so small angles are recomputed from atan2 of the
        // cross-product magnitude and the cosine.
        if (values.Theta < 1e-4)
        {
            values.Theta = Math.atan2(unitPos.cross(Cartesian.toCartesian(unitPos2)).getMagnitude(), values.CosineTheta);
            if (values.Theta < (1e-8))
            {
                throw new PropertyInvalidException("FinalPosition", ModelsLocalization.getAngularSeparationTooSmall());
            }
        }

        // Semiperimeter of the triangle formed by the two radii and the chord; the example above
        // gives 0.5 × (1 + 1 + 1.414) ≈ 1.707.
        values.S = 0.5 * (values.R1 + values.R2 + values.Chord);

        return values;
    }

    private final void calculateMinimumEnergySolution(IntermediateValues[] values)
    {
        // With the example positions, a = 1.707 / 2 ≈ 0.854.
        values[0].SemimajorAxis = 0.5 * values[0].S;

        // The stored value is the orbit parameter solveFinal uses in its f and g terms, not a
        // periapsis distance; the example gives 1 × 1 × (1 − 0) / 1.414 ≈ 0.707.
        values[0].PeriapsesRadius = values[0].R1 * values[0].R2 * (1 - values[0].CosineTheta) / values[0].Chord;

        double alpha = Math.PI;
        // Because s = 2a here, alpha is 2·asin(1) = π; beta for the example is 2·asin(√((1.707 −
        // 1.414) / 1.707)) ≈ 0.85.
        double beta = 2 * Math.asin(Math.sqrt(0.5 * (values[0].S - values[0].Chord) / values[0].SemimajorAxis));

        // √(a³/μ) scales the angle terms into seconds; 2π times it is the orbit period, so the
        // long-path duration is the period minus the short one.
        double timeConstant = Math.sqrt(values[0].SemimajorAxis * values[0].SemimajorAxis * values[0].SemimajorAxis / m_gm);
        values[0].TransferDuration = timeConstant * (alpha - beta - Math.sin(alpha) + Math.sin(beta));
        if (m_longPath)
        {
            values[0].TransferDuration = 2 * Math.PI * timeConstant - values[0].TransferDuration;
        }
    }

    private final void calculateMinimumEccentricitySolution(IntermediateValues[] values)
    {
        // Example: R1 = 1, R2 = 2 gives a = 1.5, and R1 = R2 gives a circular transfer with
        // eccentricity zero.
        values[0].SemimajorAxis = 0.5 * (values[0].R1 + values[0].R2);

        final double eccentricity = Math.abs(values[0].R1 - values[0].R2) / values[0].Chord;

        // Stores a(1 − e²), the same orbit parameter the minimum-energy case stores.
        values[0].PeriapsesRadius = values[0].SemimajorAxis * (1 - eccentricity * eccentricity);

        final double alpha = 2 * Math.asin(Math.sqrt(0.5 * values[0].S / values[0].SemimajorAxis));
        final double beta = 2 * Math.asin(Math.sqrt(0.5 * (values[0].S - values[0].Chord) / values[0].SemimajorAxis));

        final double timeConstant = Math.sqrt(values[0].SemimajorAxis * values[0].SemimajorAxis * values[0].SemimajorAxis / m_gm);
        values[0].TransferDuration = timeConstant * (alpha - beta - Math.sin(alpha) + Math.sin(beta));
        if (m_longPath)
        {
            values[0].TransferDuration = 2 * Math.PI * timeConstant - values[0].TransferDuration;
        }
    }

    /**
     * Iteratively solves for a free variable x and an auxiliary y whose values reproduce the
     * requested duration, then derives the orbit parameter and semimajor axis from them.
     */
    private final void calculateFixedDuration(IntermediateValues[] values)
    {
        double cosHalfTheta = Math.cos(0.5 * values[0].Theta);
        // b is bounded by 1 in magnitude because √(R1·R2) is at most half the perimeter part R1 +
        // R2.
        final double b = Math.sqrt(values[0].R1 * values[0].R2) * cosHalfTheta / values[0].S;
        double n = values[0].TransferDuration / values[0].S;
        double m = 8 * m_gm * n * n / values[0].S;
        double l = m / Math.pow(1 + b, 6.0);
        Math.sqrt(m);

        double e = (1 - b) / (1 + b);
        double eSquared = e * e;

        double TanQuarterTheta = Math.tan(0.25 * values[0].Theta);
        // Initial guess tan²(θ/4); for θ = π/2 this is tan²(π/8) ≈ 0.172.
        double x = TanQuarterTheta * TanQuarterTheta;

        double v0 = x;

        double percentChangeInX = 1.0;
        double ySquared = 0.0;
        double tolerance = 1e-10;
        int maxIterations = 20;

        // iteratively solve the transcendental equation for x
        int i = 0;
        // Stops when the relative change in x drops below 1e-10 or after 20 passes; running out of
        // passes throws nothing, and the last x is used.
        while (percentChangeInX > tolerance && i < maxIterations)
        {
            double lastX = x;
            double xi = calculateXi(lastX);
            double denominator = 1 / ((1 + 2 * lastX + eSquared) * (4 * lastX + xi * (3 + lastX)));
            double h1 = (eSquared + lastX) * (eSquared + lastX) * (1 + 3 * lastX + xi) * denominator;
            double h2 = l * (lastX - eSquared + xi) * denominator;
            double z = 1 + h1;
            // u, w and k solve a cubic in y without trigonometry; with h2 = 0, u and w are zero, k
            // is 1/3 and y reduces to z.
            double u = 27 * h2 / (4 * z * z * z);
            double zThird = z / 3;
            double root = Math.sqrt(1 + u);
            double w = u / (2 * (root + 1));
            double k = calculateK(w);
            double y = zThird * (2 + root / (1 + 2 * w * k * k));
            ySquared = y * y;

            double halfOneMinusESquared = 0.5 * (1 - eSquared);
            // The updated x depends on the previous pass only through y, so the loop is a
            // fixed-point iteration.
            x = Math.sqrt(halfOneMinusESquared * halfOneMinusESquared + l / ySquared) - 0.5 * (1 + eSquared);

            //determine whether or not to continue
            if (Math.abs(x) > tolerance)
            {
               percentChangeInX = Math.abs((x - lastX) / x);
            }
            else
            {
               // Near x = 0 the change is divided by the tolerance instead of x so the ratio stays
               // finite.
               percentChangeInX = Math.abs((x - lastX) / tolerance);
            }

            ++i;
        }

        // sin²(θ/2) is formed from the cosine; the sign is irrelevant because only the square is
        // used.
        double sinHalfTheta2 = 1 - cosHalfTheta * cosHalfTheta;
        double denom = l * values[0].S * (1 + b) * (1 + b);
        values[0].PeriapsesRadius = 2 * values[0].R1 * values[0].R2 * ySquared * (1 + x) * (1 + x) * sinHalfTheta2 / denom;

        values[0].SemimajorAxis = denom / (8 * x * ySquared);
    }


    /**
     * Away from opposite positions, the two radius vectors and the orbit parameter give the
     * velocity directly; at exactly opposite positions sin θ vanishes and the plane is
     * undetermined, so the second branch builds the velocity from components instead.
     */
    private final Cartesian solveFinal(IntermediateValues values)
    {
        Cartesian initialVelocity = new Cartesian();
        if (Math.abs(values.Theta - Math.PI) > (1e-8))
        {
            // This rearranges v = (r2 − F·r1)/G with F = 1 − (R2/p)(1 − cos θ) and G = R1·R2·sin θ
            // / √(μp), so f is −F and g is 1/G.
            double f = values.R2 * (1 - values.CosineTheta) / values.PeriapsesRadius - 1;
            double g = Math.sqrt(m_gm * values.PeriapsesRadius) / (values.R1 * values.R2 * Math.sin(values.Theta));

            initialVelocity = Cartesian.multiply(Cartesian.add(Cartesian.multiply(getInitialPosition(), f), getFinalPosition()), g);
            if (m_longPath)
            {
                initialVelocity = initialVelocity.invert();
            }
        }
        else
        {
            double ve = Math.sqrt(m_gm * ((2 / values.Chord) - (1 / values.SemimajorAxis)));
            Cartesian velocityTmp = Cartesian.multiply(values.UnitInitialPosition, ve);
            double vpetp = Math.sqrt(m_gm * ((2 / values.R1) - (2 / values.Chord)));
            Cartesian perpVector = new Cartesian();

            // With a usable hint, r̂ × (v × r̂) is the hint's component perpendicular to the
            // initial position, which keeps the motion in the hint's plane.
            if (!getInitialVelocity().getIsUndefined() && Cartesian.notEquals(getInitialVelocity(), Cartesian.getZero()))
            {
                Cartesian h = getInitialVelocity().cross(values.UnitInitialPosition);
                perpVector = values.UnitInitialPosition.cross(h);
            }
            else
            {
                // Each branch swaps and negates the largest component with another, so the result
                // is perpendicular and never zero; for r̂ = (1,0,0) it yields (0,0,−1).
                if (Math.abs(values.UnitInitialPosition.getX()) > Math.abs(values.UnitInitialPosition.getY()))
                {
                    if (Math.abs(values.UnitInitialPosition.getY()) > Math.abs(values.UnitInitialPosition.getZ()))
                    {
                        perpVector = new Cartesian(-values.UnitInitialPosition.getY(), values.UnitInitialPosition.getX(), 0.0);
                    }
                    else
                    {
                        perpVector = new Cartesian(values.UnitInitialPosition.getZ(), 0.0, -values.UnitInitialPosition.getX());
                    }
                }
                else
                {
                    perpVector = new Cartesian(0.0, -values.UnitInitialPosition.getZ(), values.UnitInitialPosition.getY());
                }
            }

            // The radial speed along the initial direction is added to the perpendicular speed
            // along the normalized perpendicular direction.
            initialVelocity = Cartesian.add(velocityTmp, Cartesian.multiply(Cartesian.toCartesian(perpVector.normalize()), vpetp));
        }

        return initialVelocity;
    }

    /**
     * Evaluates a continued fraction in η = (√(1+x) − 1)/(√(1+x) + 1). For x = 0, η and every b
     * are zero, the loop is skipped and the result is 16 / 3.2 = 5.
     */
    private final double calculateXi(double x)
    {
        int maxSeriesSize = 20;
        int i = 3;
        int j = 5;
        int k = 0;
        double seriesSum = 1.0;
        final double[] b = new double[maxSeriesSize];

        double root = Math.sqrt(1 + x);
        double error = 1e-10;
        double value = (root - 1) / (root + 1);

        final double u = 1.0;
        b[k] = value * 9 / 7;

        double q = 1 / (u + b[k]);
        double t = b[k];

        // q and t track the size of each successive term, so b is filled only until a term falls
        // below 1e-10 or the 20-slot array is full.
        while (Math.abs(t) > error && k < maxSeriesSize - 1)
        {
            i += 1;
            j += 2;
            k += 1;
            b[k] = value * (i * i) / (j * (j + 2.0));
            q = 1 / (1 + b[k] * q);
            t = t * (q - 1);
        }

        int n = k;
        // The fraction is then evaluated from its deepest filled term back up to b[1]; b[0] is
        // applied in the return expression.
        for (int index = n; index > 0; --index)
        {
            seriesSum = 1 + b[index] / seriesSum;
        }

        double a = root + 1;
        return 8 * a / (3 + 1 / (5.0 + value + b[0] / seriesSum));
    }

    /**
     * Evaluates a continued fraction in w used by the cubic solve. For w = 0, b[1] is zero, t
     * becomes zero, the loop is skipped and the result is 1/3.
     */
    private final double calculateK(double w)
    {
        int maxSeriesSize = 20;
        int i = 0;
        final double[] b = new double[maxSeriesSize];
        double error = 1e-10;
        double qt = 1.0;

        final double u = 1.0;
        b[0] = 1.0 / 3.0;
        double q = u / (u + b[0]);
        double t = b[0];
        b[1] = 4.0 * w / 27.0;

        q = u / (u + b[1] * q);
        t = t * (q - 1);

        // index of the next series term to fill
        int k = 2;

        // Each pass fills two slots, so the bound 2i + 2 < 20 keeps k within the 20-slot array.
        while (Math.abs(t) > error && 2 * i + 2 < maxSeriesSize)
        {
            i += 1;
            b[k] = w * (2 * (3 * i + 1) * (6 * i - 1)) / (9 * (4 * i - 1) * (4 * i + 1));
            q = u / (u + b[k] * q);
            t = t * (q - 1);
            k += 1;
            b[k] = w * (2 * (3 * i + 2) * (6 * i + 1)) / (9 * (4 * i + 1) * (4 * i + 3));
            q = u / (u + b[k] * q);
            t = t * (q - 1);
            k += 1;
        }

        // n equals k, the number of filled slots; evaluation runs from b[n − 1] back to b[1], and
        // b[0] is the numerator of the final ratio.
        int n = 2 * i + 2;
        for (int index = n - 1; index > 0; --index)
        {
            qt = u + b[index] / qt;
        }

        return b[0] / qt;
    }

    /**
     * Scratch state for one solve: processCommonCalculations fills the geometry, one constraint
     * method adds SemimajorAxis, PeriapsesRadius and TransferDuration, and solveFinal reads the
     * result.
     */
    private static class IntermediateValues
    {
        public Cartesian UnitInitialPosition = new Cartesian();
        public double R1;
        public double R2;
        public double Chord;
        public double PeriapsesRadius;
        public double SemimajorAxis;
        public double Theta;
        public double CosineTheta;
        public double S;
        public double TransferDuration;
    }

    private double m_gm;

    private Cartesian m_initialPosition = new Cartesian();

    private Cartesian m_finalPosition = new Cartesian();

    private LambertConstraintType m_solutionType = LambertConstraintType.getDefault();

    private Cartesian m_initialVelocity = new Cartesian();

    private Duration m_transferDuration = new Duration();

    private boolean m_longPath = false;
}
