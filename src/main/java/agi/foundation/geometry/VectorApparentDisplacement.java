package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IEvaluator;
import agi.foundation.Motion1;
import agi.foundation.PropertyInvalidException;
import agi.foundation.SignalDirection;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.JulianDate;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * The apparent displacement from an initial point (the observer) to a final point (the target),
 * corrected for light travel time and, when an observer velocity is given, for aberration.  For a
 * received signal the target is taken where it was when the signal left it; for a transmitted
 * signal, where it will be when the signal reaches it.  The light time is found by iteration in an
 * inertial frame, in whose axes the vector is expressed.
 */
public class VectorApparentDisplacement extends VectorDisplacement
{
    /** The speed of light in vacuum, in meters per second. */
    private static final double s_speedOfLight = 299792458.0;

    private static final int s_maxIterations = 50;

    /**
     * Initializes a new instance.
     * @param initialPoint The point observing (the start of the vector).
     * @param finalPoint The observed point (the end of the vector).
     * @param inertialFrame The inertial frame in which the light path is computed.
     * @param signalDirection Whether the initial point receives the signal from the final point or transmits it.
     * @param tolerance The convergence tolerance of the light time, in seconds.
     * @param observerVelocity The velocity of the initial point used for the aberration correction,
     * or null for no aberration correction.
     */
    public VectorApparentDisplacement(Point initialPoint, Point finalPoint, ReferenceFrame inertialFrame,
                                      @Nonnull SignalDirection signalDirection, double tolerance, Vector observerVelocity)
    {
        super(initialPoint, finalPoint);
        if (signalDirection == null)
        {
            throw new ArgumentNullException("signalDirection");
        }
        m_inertialFrame = inertialFrame;
        m_signalDirection = signalDirection;
        m_tolerance = tolerance;
        m_observerVelocity = observerVelocity;
    }

    /**
     * Initializes a new instance as a copy of an existing instance.
     * @param existingInstance The existing instance to copy.
     * @param context A {@link CopyContext} that controls the depth of the copy.
     */
    protected VectorApparentDisplacement(@Nonnull VectorApparentDisplacement existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
        m_inertialFrame = context.updateReference(existingInstance.m_inertialFrame);
        m_signalDirection = existingInstance.m_signalDirection;
        m_tolerance = existingInstance.m_tolerance;
        m_observerVelocity = context.updateReference(existingInstance.m_observerVelocity);
        m_conserveDistanceForAberration = existingInstance.m_conserveDistanceForAberration;
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new VectorApparentDisplacement(this, context);
    }

    @Override
    protected final boolean checkForSameDefinition(VectorDisplacement other)
    {
        VectorApparentDisplacement o = other instanceof VectorApparentDisplacement ? (VectorApparentDisplacement) other : null;
        return o != null
               && areSameDefinition(m_inertialFrame, o.m_inertialFrame)
               && m_signalDirection == o.m_signalDirection
               && areSameDefinition(m_tolerance, o.m_tolerance)
               && areSameDefinition(m_observerVelocity, o.m_observerVelocity)
               && m_conserveDistanceForAberration == o.m_conserveDistanceForAberration
               && checkForSameDefinition(o);
    }

    /**
     * Checks whether another instance has the same definition as this one.  Subclasses with more
     * state override this.
     * @param other The other instance.
     * @return True if the two are defined identically; otherwise false.
     */
    protected boolean checkForSameDefinition(VectorApparentDisplacement other)
    {
        return other != null && other.getClass() == VectorApparentDisplacement.class;
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(VectorApparentDisplacement.class.hashCode(), super.computeCurrentDefinitionHashCode(),
                                getDefinitionHashCode(m_inertialFrame),
                                m_signalDirection.getValue(),
                                getDefinitionHashCode(m_tolerance),
                                getDefinitionHashCode(m_observerVelocity),
                                m_conserveDistanceForAberration ? 1 : 0);
    }

    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
        enumerator.enumerate(m_inertialFrame);
        enumerator.enumerate(m_observerVelocity);
    }

    /**
     * Sets whether the aberration correction only turns the vector, keeping the light-time
     * corrected distance (true), or adds the observer's displacement during the light time (false).
     * @param value Whether the distance is conserved.
     */
    public final void setConserveDistanceForAberration(boolean value)
    {
        throwIfFrozen();
        m_conserveDistanceForAberration = value;
    }

    /**
     * Gets an evaluator for the apparent displacement, in the axes of the inertial frame.
     * @param group The group in which to create the evaluator and its dependencies.
     * @return The evaluator.
     */
    @Override
    public VectorEvaluator getEvaluator(EvaluatorGroup group)
    {
        if (group == null)
        {
            throw new ArgumentNullException("group");
        }
        PropertyInvalidException.validateNonNull(getInitialPoint(), "InitialPoint");
        PropertyInvalidException.validateNonNull(getFinalPoint(), "FinalPoint");
        PropertyInvalidException.validateNonNull(m_inertialFrame, "InertialFrame");

        return group.createEvaluator(new EvaluatorGroup.Callback0<VectorEvaluator>(this, "createEvaluator", EvaluatorGroup.class)
        {
            @Override
            public VectorEvaluator invoke(EvaluatorGroup g)
            {
                return createEvaluator(g);
            }
        });
    }

    private VectorEvaluator createEvaluator(EvaluatorGroup group)
    {
        final double sign = m_signalDirection == SignalDirection.RECEIVE ? -1.0 : 1.0;
        final double tolerance = m_tolerance > 0.0 ? m_tolerance : 1e-9;
        final boolean conserve = m_conserveDistanceForAberration;
        final boolean aberration = m_observerVelocity != null;

        List<IEvaluator> evaluators = new ArrayList<IEvaluator>();
        evaluators.add(GeometryTransformer.observePoint(getInitialPoint(), m_inertialFrame, group));
        evaluators.add(GeometryTransformer.observePoint(getFinalPoint(), m_inertialFrame, group));
        if (aberration)
        {
            evaluators.add(GeometryTransformer.observeVector(m_observerVelocity, m_inertialFrame.getAxes(), group));
        }
        return new FunctionVectorEvaluator(group, GeometryHelper.constantInterval(m_inertialFrame.getAxes()),
                                           (IEvaluator[] e, JulianDate date, int order) ->
                                                   compute(e, date, order, sign, tolerance, aberration, conserve),
                                           evaluators.toArray(new IEvaluator[evaluators.size()]));
    }

    private static Motion1<Cartesian> compute(IEvaluator[] e, JulianDate date, int order, double sign, double tolerance,
                                              boolean aberration, boolean conserve)
    {
        int requested = Math.max(0, Math.min(order, 2));
        PointEvaluator observer = (PointEvaluator) e[0];
        PointEvaluator target = (PointEvaluator) e[1];
        Cartesian[] ro = GeometryHelper.values(observer.evaluate(date, requested), requested);

        // Light time: c tau = |r_target(t + sign tau) - r_observer(t)|.
        double tau = 0.0;
        Cartesian[] rt = GeometryHelper.values(target.evaluate(date, requested), requested);
        for (int i = 0; i < s_maxIterations; i++)
        {
            double next = rt[0].subtract(ro[0]).getMagnitude() / s_speedOfLight;
            boolean converged = Math.abs(next - tau) <= tolerance;
            tau = next;
            rt = GeometryHelper.values(target.evaluate(date.addSeconds(sign * tau), requested), requested);
            if (converged)
            {
                break;
            }
        }
        int n = Math.min(requested, Math.min(ro.length, rt.length) - 1);

        // D(t) = r_target(t + sign tau(t)) - r_observer(t), with tau and its derivatives from
        // c tau' = u.D' and c tau'' = u'.D' + u.D''.
        Cartesian[] d = new Cartesian[n + 1];
        double[] t = new double[n + 1];
        d[0] = rt[0].subtract(ro[0]);
        double distance = d[0].getMagnitude();
        t[0] = tau;
        if (n >= 1 && distance > 0.0)
        {
            Cartesian u = d[0].divide(distance);
            double denominator = s_speedOfLight - sign * u.dot(rt[1]);
            t[1] = u.dot(rt[1].subtract(ro[1])) / denominator;
            double stretch = 1.0 + sign * t[1];
            d[1] = rt[1].multiply(stretch).subtract(ro[1]);
            if (n >= 2)
            {
                Cartesian uDot = d[1].subtract(u.multiply(u.dot(d[1]))).divide(distance);
                t[2] = (uDot.dot(d[1]) + u.dot(rt[2].multiply(stretch * stretch).subtract(ro[2]))) / denominator;
                d[2] = rt[2].multiply(stretch * stretch).add(rt[1].multiply(sign * t[2])).subtract(ro[2]);
            }
        }
        else
        {
            for (int k = 1; k <= n; k++)
            {
                d[k] = rt[k].subtract(ro[k]);
            }
        }
        if (!aberration)
        {
            return new Motion1<Cartesian>(d);
        }

        // Aberration: W = D - sign tau v, i.e. the observer's displacement during the light time
        // added for a received signal and removed for a transmitted one.
        Cartesian[] v = GeometryHelper.values(((VectorEvaluator) e[2]).evaluate(date, n), n);
        n = Math.min(n, v.length - 1);
        double[] vx = GeometryHelper.leibniz(t, GeometryHelper.component(v, 0), n);
        double[] vy = GeometryHelper.leibniz(t, GeometryHelper.component(v, 1), n);
        double[] vz = GeometryHelper.leibniz(t, GeometryHelper.component(v, 2), n);
        Cartesian[] w = new Cartesian[n + 1];
        for (int k = 0; k <= n; k++)
        {
            w[k] = d[k].subtract(new Cartesian(vx[k], vy[k], vz[k]).multiply(sign));
        }
        if (!conserve)
        {
            return new Motion1<Cartesian>(w);
        }

        // Keep the light-time corrected distance: A = (|D| / |W|) W.
        double[] scale = GeometryHelper.quotient(magnitude(d, n), magnitude(w, n), n);
        double[] ax = GeometryHelper.leibniz(scale, GeometryHelper.component(w, 0), n);
        double[] ay = GeometryHelper.leibniz(scale, GeometryHelper.component(w, 1), n);
        double[] az = GeometryHelper.leibniz(scale, GeometryHelper.component(w, 2), n);
        return new Motion1<Cartesian>(GeometryHelper.fromComponents(ax, ay, az));
    }

    /** The magnitude of a vector and its derivatives to order n. */
    private static double[] magnitude(Cartesian[] a, int n)
    {
        double[] s = new double[n + 1];
        for (int m = 0; m <= n; m++)
        {
            for (int k = 0; k <= m; k++)
            {
                s[m] += GeometryHelper.binomial(m, k) * a[k].dot(a[m - k]);
            }
        }
        double[] r = new double[n + 1];
        r[0] = Math.sqrt(s[0]);
        for (int m = 1; m <= n; m++)
        {
            double value = s[m];
            for (int k = 1; k < m; k++)
            {
                value -= GeometryHelper.binomial(m, k) * r[k] * r[m - k];
            }
            r[m] = r[0] == 0.0 ? 0.0 : value / (2.0 * r[0]);
        }
        return r;
    }

    private ReferenceFrame m_inertialFrame;
    @Nonnull
    private SignalDirection m_signalDirection = SignalDirection.RECEIVE;
    private double m_tolerance = 5e-5;
    private Vector m_observerVelocity;
    private boolean m_conserveDistanceForAberration;
}
