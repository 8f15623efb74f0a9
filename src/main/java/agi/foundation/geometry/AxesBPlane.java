package agi.foundation.geometry;

import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion1;
import agi.foundation.Motion2;
import agi.foundation.PropertyInvalidException;
import agi.foundation.celestial.CentralBodiesFacet;
import agi.foundation.celestial.CentralBody;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.Converter;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.CartesianElement;
import agi.foundation.coordinates.OrthonormalBasis;
import agi.foundation.coordinates.UnitCartesian;
import agi.foundation.coordinates.UnitQuaternion;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;
import agi.foundation.time.TimeIntervalCollection1;

import javax.annotation.Nonnull;

/**
 * Defines axes to follow the B-plane axes for an object on an orbital trajectory around a central body. The primary
 * axis is normal to the B-plane resulting from the orbital point (usually a velocity vector). The secondary axis is
 * normal to the primary axis and the central body's rotational axis.
 */
public class AxesBPlane extends Axes
{
    private double m_gravitationalParameter;
    private Point m_location;
    private CentralBody m_centralBody;
    private ReferenceFrame m_parentFrame;

    /**
     * The default gravitational parameter goes with the default Earth central body. The orbital
     * point is left null and must be set before getEvaluator.
     */
    public AxesBPlane()
    {
        this(null, CentralBodiesFacet.getFromContext().getEarth(), 3.986004418E14);
    }

    /**
     * Creates an instance of the Objects Class
     * 
     * @param orbitalTrajectory
     *            The orbital trajectory of the object to which these axes will follow
     * @param centralBody
     *            The body about which the orbital trajectory is centered
     * @param gravitationalParameter
     *            The gravitational parameter of the central body
     */
    public AxesBPlane(Point orbitalTrajectory, CentralBody centralBody, double gravitationalParameter)
    {
        this(orbitalTrajectory, centralBody, gravitationalParameter, null);
    }

    /**
     * Creates an instance of the Objects Class
     * 
     * @param orbitalTrajectory
     *            The orbital trajectory of the object to which these axes will follow
     * @param centralBody
     *            The body about which the orbital trajectory is centered
     * @param gravitationalParameter
     *            The gravitational parameter of the central body
     * @param parentFrame
     *            The ReferenceFrame on which these axes are based. If the reference frame is null, the fixed frame
     *            of the central body is used when GetEvaluator is called.
     */
    public AxesBPlane(Point orbitalTrajectory, CentralBody centralBody, double gravitationalParameter,
                      ReferenceFrame parentFrame)
    {
        ComponentLibrary.getModels().validateLicense();
        m_location = orbitalTrajectory;
        m_centralBody = centralBody;
        m_gravitationalParameter = gravitationalParameter;
        m_parentFrame = parentFrame;
    }

    /**
     * Reference members are remapped through the context so a deep copy points at the copied
     * objects; the double is copied by value.
     */
    protected AxesBPlane(@Nonnull AxesBPlane existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
        m_centralBody = context.updateReference(existingInstance.m_centralBody);
        m_location = context.updateReference(existingInstance.m_location);
        m_gravitationalParameter = existingInstance.m_gravitationalParameter;
        m_parentFrame = context.updateReference(existingInstance.m_parentFrame);
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new AxesBPlane(this, context);
    }

    /**
     * Compares every defining member, then defers to the AxesBPlane overload, which passes only
     * for the exact class. A subclass with extra state must override that overload to compare its
     * state; otherwise it never matches any definition.
     */
    @Override
    protected final boolean checkForSameDefinition(Axes definedBy)
    {
        AxesBPlane other = definedBy instanceof AxesBPlane ? (AxesBPlane) definedBy : null;
        return other != null
               && areSameDefinition(m_location, other.m_location)
               && areSameDefinition(m_centralBody, other.m_centralBody)
               && areSameDefinition(m_parentFrame, other.m_parentFrame)
               && areSameDefinition(m_gravitationalParameter, other.m_gravitationalParameter)
               && checkForSameDefinition(other);
    }

    protected boolean checkForSameDefinition(AxesBPlane definedBy)
    {
        return definedBy != null && definedBy.getClass() == AxesBPlane.class;
    }

    /**
     * Hashes the same members that checkForSameDefinition compares, so equal definitions hash
     * equally. Keep the two in step when adding a member.
     */
    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(
                          913470123,
                          super.computeCurrentDefinitionHashCode(),
                          DefinitionalObject.getDefinitionHashCode(m_location),
                          DefinitionalObject.getDefinitionHashCode(m_centralBody),
                          DefinitionalObject.getDefinitionHashCode(m_parentFrame),
                          getDefinitionHashCode(m_gravitationalParameter));
    }

    /**
     * The gravitational parameter is a plain double and has no dependencies to enumerate.
     */
    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);

        enumerator.enumerate(m_centralBody);
        enumerator.enumerate(m_location);
        enumerator.enumerate(m_parentFrame);
    }

    /**
     * Returns an evaluator based on a specified EvaluatorGroup.
     * 
     * @param group
     *            The EvaluatorGroup to use for sharing and caching data among evaluators.
     * @return An evaluator.
     */
    @Override
    public AxesEvaluator getEvaluator(EvaluatorGroup group)
    {
        if (group == null)
        {
            throw new ArgumentNullException("group");
        }

        // Properties are checked here, not in the setters, so an invalid value is reported only
        // when an evaluator is requested.
        PropertyInvalidException.validateNonNull(this.getCentralBody(), "CentralBody");
        PropertyInvalidException.validateNonNull(this.getOrbitalPoint(), "OrbitalPoint");

        PropertyInvalidException.validateNonNegative(this.getGravitationalParameter(),
                                                     "GravitationalParameter",
                                                     PropertyInvalidException.PropertyMustBePositive);

        // Construction is deferred to the group so it can share and cache an equivalent evaluator
        // instead of always building a new one.
        return group.createEvaluator(new EvaluatorGroup.Callback0<AxesEvaluator>(this, "createEvaluator", EvaluatorGroup.class)
        {
            @Override
            public AxesEvaluator invoke(EvaluatorGroup evaluatorGroup)
            {
                return AxesBPlane.this.createEvaluator(evaluatorGroup);
            }
        });
    }

    private AxesEvaluator createEvaluator(EvaluatorGroup group)
    {
        // Position and velocity are observed in the central body's inertial frame, so the orbit
        // vectors used in evaluate are inertial.
        PointEvaluator pointEvaluator = GeometryTransformer.observePoint(this.getOrbitalPoint(),
                                                                         this.getCentralBody().getInertialFrame());

        // Resolved when the evaluator is created; later changes to the parent frame or central
        // body do not affect an evaluator already made.
        ReferenceFrame toReferenceFrame = getParentReferenceFrame();
        if (toReferenceFrame == null)
        {
            toReferenceFrame = this.getCentralBody().getFixedFrame();
        }

        // This is the parent frame's Z axis, reduced to its Z component in inertial axes. evaluate
        // uses only this one number.
        VectorFixed cbNormal = new VectorFixed(toReferenceFrame.getAxes(), new Cartesian(0, 0, 1));

        ScalarVectorElement zElement = new ScalarVectorElement(cbNormal, CartesianElement.Z,
                                                               this.getCentralBody().getInertialFrame().getAxes());

        ScalarEvaluator normalEvaluator = zElement.getEvaluator(group);

        return new Evaluator(group, pointEvaluator, normalEvaluator, getGravitationalParameter());
    }

    /**
     * Gets or sets the moving point whose orbital trajectory is aligned with the axes.
     */
    public final Point getOrbitalPoint()
    {
        return m_location;
    }

    public final void setOrbitalPoint(Point value)
    {
        throwIfFrozen();
        m_location = value;
    }

    public final CentralBody getCentralBody()
    {
        return m_centralBody;
    }

    public final void setCentralBody(CentralBody value)
    {
        throwIfFrozen();
        m_centralBody = value;
    }

    /**
     * Gets or sets the ReferenceFrame on which these axes are based. If the ReferenceFrame is null, the fixed frame
     * of the central body is used when GetEvaluator is called.
     */
    public final ReferenceFrame getParentReferenceFrame()
    {
        return m_parentFrame;
    }

    public final void setParentReferenceFrame(ReferenceFrame value)
    {
        throwIfFrozen();
        m_parentFrame = value;
    }

    /**
     * Gets or sets the gravitational parameter of the center body.
     */
    public final double getGravitationalParameter()
    {
        return m_gravitationalParameter;
    }

    public final void setGravitationalParameter(double value)
    {
        throwIfFrozen();
        m_gravitationalParameter = value;
    }

    /**
     * Owns the point and normal evaluators and closes both on dispose.
     */
    private static final class Evaluator extends AxesEvaluator
    {
        private double m_gravitationalParameter;
        private boolean m_isDisposed;
        @Nonnull
        private PointEvaluator m_pointEvaluator;
        @Nonnull
        private ScalarEvaluator m_cbNormalEvaluator;

        /**
         * Creates an object based on a specified orbitalTrajectoryEvaluator and centralbody's NormalEvaluator.
         * 
         * @param group
         *            The EvaluatorGroup to be used for sharing and caching data.
         * @param pointEvaluator
         *            A PointEvaluator for a point on a orbital trajectory.
         * @param cbNormalEvaluator
         *            A ScalarEvaluator for the Z component of the parent frame's normal, expressed in the central
         *            body's inertial axes.
         * @param gravitationalParameter
         *            The gravitational parameter of the central body.
         */
        public Evaluator(@Nonnull EvaluatorGroup group, @Nonnull PointEvaluator pointEvaluator,
                         @Nonnull ScalarEvaluator cbNormalEvaluator, double gravitationalParameter)
        {
            super (group);
            if (pointEvaluator == null)
            {
                throw new ArgumentNullException("pointEvaluator");
            }

            if (cbNormalEvaluator == null)
            {
                throw new ArgumentNullException("cbNormalEvaluator");
            }

            m_pointEvaluator = pointEvaluator;
            m_cbNormalEvaluator = cbNormalEvaluator;
            m_gravitationalParameter = gravitationalParameter;
        }

        /**
         * Copies the child evaluator references, then remaps them through the context so the copy
         * uses copied children where the context provides them.
         */
        private Evaluator(@Nonnull Evaluator existingInstance, @Nonnull CopyContext context)
        {
            super (existingInstance, context);
            m_pointEvaluator = existingInstance.m_pointEvaluator;
            m_cbNormalEvaluator = existingInstance.m_cbNormalEvaluator;
            m_gravitationalParameter = existingInstance.m_gravitationalParameter;
            updateEvaluatorReferences(context);
        }

        @Override
        public void updateEvaluatorReferences(CopyContext context)
        {
            m_pointEvaluator = (PointEvaluator) context.updateReference(m_pointEvaluator);
            m_cbNormalEvaluator = context.updateReference(m_cbNormalEvaluator);
        }

        @Override
        public Object clone(CopyContext context)
        {
            return new Evaluator(this, context);
        }

        @Override
        protected void dispose(boolean disposing)
        {
            // The flag makes a second dispose do nothing, so the children are closed only once.
            if (!m_isDisposed && disposing)
            {
                m_isDisposed = true;
                m_pointEvaluator.close();
                m_cbNormalEvaluator.close();
            }
        }

        /**
         * Intersects the specified TimeIntervalCollection with the evaluator's availability.
         * 
         * @param interval
         *            The intervals to intersect with the evaluator's availability.
         * @return The evaluator's interval availability.
         */
        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection interval)
        {
            // Available only where both the point evaluator and the normal evaluator are
            // available.
            return EvaluatorHelper.getAvailabilityIntervals(interval, m_pointEvaluator, m_cbNormalEvaluator);
        }

        /**
         * Gets whether the evaluator is available at the specified time.
         * 
         * @param time
         *            The time at which to determine availability.
         * @return True if the evaluator is available; otherwise, false.
         */
        @Override
        public boolean isAvailable(@Nonnull JulianDate time)
        {
            return EvaluatorHelper.allEvaluatorsAreAvailable(time, m_pointEvaluator, m_cbNormalEvaluator);
        }

        /**
         * Gets whether or not this evaluator is time-varying.
         */
        @Override
        public boolean getIsTimeVarying()
        {
            return EvaluatorHelper.anyEvaluatorIsTimeVarying(m_pointEvaluator, m_cbNormalEvaluator);
        }

        /**
         * Gets whether or not this evaluator is thread safe.
         */
        @Override
        public boolean getIsThreadSafe()
        {
            return EvaluatorHelper.allEvaluatorsAreThreadSafe(m_pointEvaluator, m_cbNormalEvaluator);
        }

        /**
         * Returns the intervals when the Points are defined against an Axes.
         */
        @Override
        public TimeIntervalCollection1<Axes> getDefinedInIntervals()
        {
            // Each frame in the point evaluator's defined-in intervals is converted to that
            // frame's axes.
            return m_pointEvaluator.getDefinedInIntervals().convertData(new Converter<ReferenceFrame, Axes>()
            {
                public Axes invoke(ReferenceFrame frame)
                {
                    return frame.getAxes();
                }
            });
        }

        /**
         * Returns the value of the BPlane axes at time t, defined by the rotation from the parent reference frame to
         * the BPlane axes.
         * 
         * @param time
         *            The time at which to evaluate the axes.
         * @return The value of the axes at the specified time.
         */
        @Override
        @Nonnull
        public UnitQuaternion evaluate(@Nonnull JulianDate time)
        {
            // Order 1 is requested so that velocity comes back alongside position.
            Motion1 motion = m_pointEvaluator.evaluate(time, 1);
            Cartesian position = (Cartesian) motion.getValue();
            Cartesian velocity = (Cartesian) motion.getFirstDerivative();

            // This is the angular momentum direction; hHat is the orbit normal.
            Cartesian hVec = position.cross(velocity);

            double vDotR = position.dot(velocity);

            UnitCartesian hHat = hVec.normalize();

            // The eccentricity vector below is e = ((v²/μ) − 1/r) r − ((r·v)/μ) v. For a circular
            // orbit, v² = μ/r and r·v = 0, so both terms vanish and e = 0.
            double speedSquared = velocity.getMagnitude() * velocity.getMagnitude();
            double inverseRadius = 1 / position.getMagnitude();
            double radialProduct = vDotR;

            // Eccentricity vector.
            Cartesian eccentricity = Cartesian.subtract(Cartesian.multiply(((speedSquared / m_gravitationalParameter) - inverseRadius), position),
                                             Cartesian.multiply((radialProduct / m_gravitationalParameter), velocity));

            // Defined only for |e| >= 1. For |e| < 1 the argument exceeds 1, so Math.acos returns
            // NaN and the rotation becomes NaN too. Example: |e| = 2 gives bTheta = acos(0.5) ≈
            // 1.0472 rad (60°).
            double bTheta = Math.acos(1 / eccentricity.getMagnitude());

            // Rotates e by bTheta about hHat within the orbit plane. Because hHat is perpendicular
            // to e, hHat × e has e's length and lies at 90° to it. The normalized result is the
            // primary (t) axis.
            Cartesian eWithTheta = Cartesian.add(Cartesian.multiply(Math.cos(bTheta), eccentricity),
                                                 Cartesian.multiply(Math.sin(bTheta), hHat.cross(eccentricity)));

            UnitCartesian tAxis = eWithTheta.normalize();

            // rAxis is perpendicular to tAxis and to the inertial Z direction. Only the sign of
            // the evaluated component survives normalize, and that sign sets the sense of rAxis. A
            // zero component, or a tAxis along Z, leaves a zero vector to normalize.
            UnitCartesian rAxis = tAxis.cross(new Cartesian(0, 0,
                                                    ((Double) m_cbNormalEvaluator.evaluate(time)).doubleValue()))
                               .normalize();

            OrthonormalBasis basis = new OrthonormalBasis(rAxis, tAxis);
            return basis.getRotation();
        }

        @Override
        @Nonnull
        public Motion2<UnitQuaternion, Cartesian> evaluate(@Nonnull JulianDate time, int derivativeOrder)
        {
            // Only the rotation is produced; the derivative array is empty whatever
            // derivativeOrder asks for.
            return new Motion2(this.evaluate(time), new Cartesian[0]);
        }
    }
}
