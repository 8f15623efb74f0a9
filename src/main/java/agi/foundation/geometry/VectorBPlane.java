package agi.foundation.geometry;

import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion1;
import agi.foundation.PropertyInvalidException;
import agi.foundation.celestial.CentralBodiesFacet;
import agi.foundation.celestial.CentralBody;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.CartesianElement;
import agi.foundation.coordinates.UnitCartesian;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;
import agi.foundation.time.TimeIntervalCollection1;

import javax.annotation.Nonnull;

/** {@literal
 * Represents the B-vector of an orbit about a central body, expressed in the B-plane axes.
 The concept of the B-plane is
 often used to take aim at an object in space.
}*/
public class VectorBPlane extends Vector
{
    // Fields
    private Point m_location;
    private CentralBody m_centralBody;
    private double m_gravitationalParameter;
    private ReferenceFrame m_parentFrame;

    // Construction
    /** {@literal
     * Initializes a new instance of <see cref="VectorBPlane"/> using the
     Earth as central body and Earth's gravitational parameter.  The location
     of the VectorBPlane must be set before evaluation.
    }*/
    public VectorBPlane()
    {
        // The orbital point and parent frame start as null. 3.986004418e14 is Earth's
        // gravitational parameter in m^3/s^2, so positions and velocities are taken in metres and
        // metres per second.
        this(null, CentralBodiesFacet.getFromContext().getEarth(), 3.986004418e14, null);
    }

    public VectorBPlane(Point location, CentralBody centralBody, double gravitationalParameter)
    {
        this(location, centralBody, gravitationalParameter, null);
    }

    /** {@literal
     * Initializes a new instance of the <see cref="VectorBPlane"/> class
     with the specified location, central body, gravitational parameter and parent frame.
    }*/
    public VectorBPlane(Point location, CentralBody centralBody, double gravitationalParameter, ReferenceFrame parentFrame)
    {
        ComponentLibrary.getModels().validateLicense();
        m_location = location;
        m_centralBody = centralBody;
        m_gravitationalParameter = gravitationalParameter;
        m_parentFrame = parentFrame;
    }

    /** {@literal
     * Initializes a new instance by copying an existing <see cref="VectorBPlane"/>.
    }*/
    protected VectorBPlane(@Nonnull VectorBPlane existingInstance, @Nonnull CopyContext copyContext)
    {
        super(existingInstance, copyContext);

        m_location = (Point)copyContext.updateReference(existingInstance.m_location);
        // The gravitational parameter is a number and is copied directly; the point, central body
        // and frame are remapped through the copy context.
        m_gravitationalParameter = existingInstance.m_gravitationalParameter;
        m_centralBody = (CentralBody)copyContext.updateReference(existingInstance.m_centralBody);
        m_parentFrame = (ReferenceFrame)copyContext.updateReference(existingInstance.m_parentFrame);
    }

    // Cloning
    /** {@literal
     * Creates a new instance of the same type as this one, initialized with the
     public properties of this instance and references updated in <see cref="copyContext"/>.
    }*/
    @Override
    public Object clone(CopyContext copyContext)
    {
        return new VectorBPlane(this, copyContext);
    }

    // Compare methods
    /** {@literal
     * Performs the actual check to see whether all the public properties of the specified object are the same
     as all the public properties in this
     * object.
     It assumes that the specified object is the same type (or derived type) as this.
    }*/
    @Override
    protected final boolean checkForSameDefinition(Vector other)
    {
        VectorBPlane vector = other instanceof VectorBPlane ? (VectorBPlane)other : null;
        // This compares every property, including the gravitational parameter, and then defers to
        // the typed overload. Because this method is final, derived types can extend the
        // comparison only through that overload.
        return vector != null &&
            areSameDefinition(m_location, vector.m_location) &&
            areSameDefinition(m_centralBody, vector.m_centralBody) &&
            areSameDefinition(m_gravitationalParameter, vector.m_gravitationalParameter) &&
            areSameDefinition(m_parentFrame, vector.m_parentFrame) &&
            checkForSameDefinition(vector);
    }

    /** {@literal
     * Performs the actual check to see whether all the public properties of the specified object are the same
     as all the public properties in this
     * object.
     It assumes that the specified object is the same type (or derived type) as this.
    }*/
    protected boolean checkForSameDefinition(VectorBPlane other)
    {
        // Since this type is not derived, we assume the other is the same type as this if it is non-null
        return other != null && other.getClass() == VectorBPlane.class;
    }

    /** {@literal
     * If overridden in a derived type, when combined with the HashCode for the base type,
     * contributes to a HashCode suitable for checking whether the derived type has the same public properties
     as another instance of the same type.
    }*/
    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // This covers the same four properties as the comparison, so equal definitions hash
        // equally. The constant separates this type from others.
        int[] hashCodes = new int[]
                              { 768916307,
                                  super.computeCurrentDefinitionHashCode(),
                                  DefinitionalObject.getDefinitionHashCode(m_location),
                                  DefinitionalObject.getDefinitionHashCode(m_gravitationalParameter),
                                  DefinitionalObject.getDefinitionHashCode(m_centralBody),
                                  DefinitionalObject.getDefinitionHashCode(m_parentFrame)
                              };
        return HashCode.combine(hashCodes);
    }

    // PreEvaluator methods
    /** {@literal
     * Lists all the child objects that contain dependent state used in the evaluation of this
     object (not including this object).
    }*/
    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
        enumerator.enumerate(m_location);
        enumerator.enumerate(m_centralBody);
        enumerator.enumerate(m_parentFrame);
    }

    // Public properties
    /** {@literal
     * Gets the orbiting point whose motion defines the B-plane.
    }*/
    public final Point getOrbitalPoint()
    {
        return m_location;
    }
    /** {@literal
     * Sets the orbiting point whose motion defines the B-plane.
     The property must be set in order to be able to evaluate
     the value of this vector.
    }*/
    public final void setOrbitalPoint(Point value)
    {
        throwIfFrozen();
        m_location = value;
    }

    /** {@literal
     * Gets the central body about which the B-plane is computed.
    }*/
    public final CentralBody getCentralBody()
    {
        return m_centralBody;
    }
    /** {@literal
     * Sets the central body about which the B-plane is computed.
     The property must be set to a valid central body in order to be
     able to evaluate the value of this vector.
     The default value is the <see cref="Earth"/> central body.
    }*/
    public final void setCentralBody(CentralBody value)
    {
        throwIfFrozen();
        m_centralBody = value;
    }

    /** {@literal
     * Gets the gravitational parameter of the central body used to build the B-Plane frame.
    }*/
    public final double getGravitationalParameter()
    {
        return m_gravitationalParameter;
    }
    /** {@literal
     * Sets the gravitational parameter of the central body used to build the B-Plane
      frame.
     The default value is Earth's gravitational parameter.
     It must not be negative.
    }*/
    public final void setGravitationalParameter(double value)
    {
        throwIfFrozen();
        m_gravitationalParameter = value;
    }

    /** {@literal
     * Gets the parent reference frame of the B-plane Frame.
     If null, the fixed frame of the central body is used.
    }*/
    public final ReferenceFrame getParentReferenceFrame()
    {
        return m_parentFrame;
    }
    /** {@literal
     * Sets the parent reference frame of the B-plane Frame.
    }*/
    public final void setParentReferenceFrame(ReferenceFrame value)
    {
        throwIfFrozen();
        m_parentFrame = value;
    }

    /** {@literal
     * Creates a Scalar containing the projection of the B-vector on the T-axis.
     This T-axis is one of the axes of the B-plane frame.
     The default parent frame of this frame is the central body's fixed frame.  However,
     this parent frame can be changed so the Scalar is computed relative
     to a different parent frame.
    }*/
    @Nonnull
    public final Scalar getBDotT()
    {
       // Each call builds new B-plane axes from the property values at that moment, then dots this
       // vector with their first axis.
       return new ScalarDotProduct(this, new VectorFixed(new AxesBPlane(getOrbitalPoint(), getCentralBody(), getGravitationalParameter(), getParentReferenceFrame()), new Cartesian(1d, 0d, 0d)));
    }

    /** {@literal
     * Creates a Scalar containing the projection of the B-vector on the R-axis.
     This R-axis is one of the axes of the B-plane frame.
     The default parent frame of this frame is the central body's fixed frame.  However,
     this parent frame can be changed so the Scalar is computed relative
     to a different parent frame.
    }*/
    @Nonnull
    public final Scalar getBDotR()
    {
       // Each call builds new B-plane axes from the current property values, then dots this vector
       // with their second axis.
       return new ScalarDotProduct(this, new VectorFixed(new AxesBPlane(getOrbitalPoint(), getCentralBody(), getGravitationalParameter(), getParentReferenceFrame()), new Cartesian(0d, 1d, 0d)));
    }

    /** {@literal
     * Returns an evaluator of this vector within the given evaluator group.
    }*/
    @Override
    public VectorEvaluator getEvaluator(EvaluatorGroup group)
    {
        if (group == null)
        {
            throw new ArgumentNullException("group");
        }
        PropertyInvalidException.validateNonNull(getCentralBody(), "CentralBody");
        PropertyInvalidException.validateNonNull(getOrbitalPoint(), "OrbitalPoint");
        // These checks run before the group is asked for an evaluator, so invalid properties fail
        // here rather than inside createEvaluator.
        PropertyInvalidException.validateNonNegative(getGravitationalParameter(), "GravitationalParameter");

        return (VectorEvaluator)group.createEvaluator(new EvaluatorGroup.Callback0<Evaluator>(this, "createEvaluator", new Class[]{EvaluatorGroup.class})
                                                {
                                                    @Override
                                                    public Evaluator invoke(EvaluatorGroup group)
                                                    {
                                                        return VectorBPlane.this.createEvaluator(group);
                                                    }
                                                });
    }

    @Nonnull
    private Evaluator createEvaluator(@Nonnull EvaluatorGroup group)
    {
        // Observing the point in the inertial frame gives position and velocity relative to the
        // central body without frame rotation terms, which the orbital formulas in evaluate rely
        // on.
        PointEvaluator pointEvaluator = GeometryTransformer.observePoint(getOrbitalPoint(), getCentralBody().getInertialFrame(), group);
        ReferenceFrame parentFrame = getParentReferenceFrame();
        // A null parent frame falls back to the central body's fixed frame for the pole used
        // below.
        if(parentFrame == null){
            parentFrame = getCentralBody().getFixedFrame();
        }
        // This takes the parent frame's z axis, expressed in the central body's inertial axes, and
        // keeps only its Z component. The evaluator uses that number to orient R.
        ScalarEvaluator cbNormalEvaluator = new ScalarVectorElement(new VectorFixed(parentFrame.getAxes(), new Cartesian(0d, 0d, 1d)), CartesianElement.Z, getCentralBody().getInertialFrame().getAxes()).getEvaluator(group);
        Axes definedIn = new AxesBPlane(getOrbitalPoint(), getCentralBody(), getGravitationalParameter(), getParentReferenceFrame());

        return new Evaluator(group, pointEvaluator, cbNormalEvaluator, definedIn, getGravitationalParameter());
    }

    private static final class Evaluator extends VectorEvaluator
    {
        // Fields
        @Nonnull
        private Axes m_definedIn;
        private double m_gravitationalParameter;
        private boolean m_isDisposed;
        @Nonnull
        private PointEvaluator m_pointEvaluator;
        @Nonnull
        private ScalarEvaluator m_cbNormalEvaluator;

        // Construction
        public Evaluator(@Nonnull EvaluatorGroup group, @Nonnull PointEvaluator pointEvaluator, @Nonnull ScalarEvaluator cbNormalEvaluator, @Nonnull Axes definedIn, double gravitationalParameter)
        {
            super(group);

            if (pointEvaluator == null)
            {
                throw new ArgumentNullException("pointEvaluator");
            }
            if (cbNormalEvaluator == null)
            {
                throw new ArgumentNullException("cbNormalEvaluator");
            }
            if (definedIn == null)
            {
                throw new ArgumentNullException("definedIn");
            }

            m_gravitationalParameter = gravitationalParameter;
            m_pointEvaluator = pointEvaluator;
            m_cbNormalEvaluator = cbNormalEvaluator;
            m_definedIn = definedIn;
        }

        private Evaluator(@Nonnull Evaluator source, @Nonnull CopyContext copyContext)
        {
            super(source, copyContext);
            m_gravitationalParameter = source.m_gravitationalParameter;
            m_pointEvaluator = source.m_pointEvaluator;
            m_cbNormalEvaluator = source.m_cbNormalEvaluator;
            m_definedIn = (Axes)copyContext.updateReference(source.m_definedIn);
            // The point and normal evaluators are first copied as references, then
            // updateEvaluatorReferences swaps them for their copies.
            updateEvaluatorReferences(copyContext);
        }

        @Override
        public void updateEvaluatorReferences(CopyContext copyContext)
        {
            m_pointEvaluator = (PointEvaluator)copyContext.updateReference(m_pointEvaluator);
            m_cbNormalEvaluator = (ScalarEvaluator)copyContext.updateReference(m_cbNormalEvaluator);
        }

        @Nonnull
        @Override
        public Object clone(CopyContext copyContext)
        {
            return new Evaluator(this, copyContext);
        }

        // Dispose
        protected void dispose(boolean disposing)
        {
            // The flag guards against closing the two child evaluators twice.
            if (!m_isDisposed && disposing)
            {
                m_isDisposed = true;
                m_pointEvaluator.close();
                m_cbNormalEvaluator.close();
            }
        }

        // Models Implementation
        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection delimeter)
        {
            // Both child evaluators feed every evaluation, so availability, time variation and
            // thread safety are combined across the two.
            return EvaluatorHelper.getAvailabilityIntervals(delimeter, m_pointEvaluator, m_cbNormalEvaluator);
        }

        @Override
        public boolean isAvailable(@Nonnull JulianDate date)
        {
            // available only if both the point and the normal evaluators are available
            return EvaluatorHelper.allEvaluatorsAreAvailable(date, m_pointEvaluator, m_cbNormalEvaluator);
        }

        @Override
        public boolean getIsTimeVarying()
        {
            return EvaluatorHelper.anyEvaluatorIsTimeVarying(m_pointEvaluator, m_cbNormalEvaluator);
        }

        @Override
        public boolean getIsThreadSafe()
        {
            return EvaluatorHelper.allEvaluatorsAreThreadSafe(m_pointEvaluator, m_cbNormalEvaluator);
        }

        @Nonnull
        @Override
        public Cartesian evaluate(@Nonnull JulianDate date)
        {
            // Order 1 yields position as the value and velocity as the first derivative, so
            // vInertial holds the position and wInertial the velocity.
            Motion1 inertialMotionTime = m_pointEvaluator.evaluate(date, 1);
            Cartesian vInertial = (Cartesian)inertialMotionTime.getValue();
            Cartesian wInertial = (Cartesian)inertialMotionTime.getFirstDerivative();
            // h = r x v gives the angular momentum direction, and S is its unit vector, normal to
            // the orbit plane.
            Cartesian h = vInertial.cross(wInertial);
            double dot = vInertial.dot(wInertial);
            UnitCartesian S = h.normalize();
            // Vis-viva gives a = 1 / (2/r - v^2/mu), which is negative for a hyperbolic state.
            double a = 1d / (2d / vInertial.getMagnitude() - wInertial.getMagnitude() * wInertial.getMagnitude() / m_gravitationalParameter);
            // This is the eccentricity vector e = (v^2/mu - 1/r) r - (r.v/mu) v, using dot = r.v
            // from above.
            Cartesian eVec = Cartesian.subtract(Cartesian.multiply(wInertial.getMagnitude() * wInertial.getMagnitude() / m_gravitationalParameter - 1d / vInertial.getMagnitude(), vInertial),
                                        Cartesian.multiply(dot / m_gravitationalParameter, wInertial));
            // The semi-minor axis |a| sqrt(e^2 - 1) is also the length of the B-vector. Only e > 1
            // gives a real value; for e <= 1 both this square root and the acos below give NaN.
            double b = Math.abs(a) * Math.sqrt(eVec.getMagnitude() * eVec.getMagnitude() - 1d);
            // cos theta = 1/e. For example, e = 2 gives theta = 60 degrees and b = |a| sqrt(3).
            double theta = Math.acos(1d / eVec.getMagnitude());
            // This rotates the eccentricity direction by theta within the orbit plane to get the
            // asymptote direction P. Both eVec and S x eVec have length e, so normalizing removes
            // that common scale.
            UnitCartesian P = (UnitCartesian)Cartesian.add(Cartesian.multiply(Math.cos(theta), eVec), Cartesian.multiply(Math.sin(theta), S.cross(eVec))).normalize();
            // Only the normal's Z value enters, so T is the normalized cross product of P with the
            // z axis. A negative Z reverses T.
            Cartesian T = Cartesian.toCartesian(P.cross(new Cartesian(0d, 0d, ((Double)m_cbNormalEvaluator.evaluate(date)).doubleValue())).normalize());
            // R = P x T is a unit vector because P and T are unit vectors and perpendicular to
            // each other.
            Cartesian R = P.cross(T);
            // B lies in the orbit plane, perpendicular to P, with length b.
            Cartesian bVec = Cartesian.multiply(b, P.cross(Cartesian.toCartesian(S)));
            // B has no component along P, so the third element is always 0. The first element
            // holds B.T and the second holds B.R.
            return new Cartesian(bVec.dot(T), bVec.dot(R), 0d);
        }

        @Nonnull
        @Override
        public Motion1<Cartesian> evaluate(@Nonnull JulianDate time, int derivativeCount)
        {
            // Only the value is supplied, whatever derivativeCount asks for.
            return new Motion1<Cartesian>(evaluate(time));
        }

        @Override
        public TimeIntervalCollection1<Axes> getDefinedInIntervals()
        {
            return createConstantDefinedIn(m_definedIn);
        }
    }
}
