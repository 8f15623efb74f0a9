package agi.foundation.celestial;

import agi.foundation.Localization;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.geometry.Point;
import agi.foundation.geometry.PointFixedOffset;
import agi.foundation.geometry.ReferenceFrame;
import agi.foundation.geometry.shapes.Ellipsoid;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.JulianDate;

import javax.annotation.Nonnull;

/**
 * Describes the sun as a central body, including its shape, center of mass and reference frames.
 */
public class SunCentralBody extends CentralBody {

    /**
     * Mean radius of the sun = 6.96E8 m.
     */
    public static final double MeanSolarRadius1992Seidelmann = 6.96E8;

    /**
     * Mean radius of the sun = 695990000 m.
     */
    public static final double MeanSolarRadius1993Prussing = 6.95990000E8;

    /**
     * Mean radius of the sun = 695508.0 km.
     */
    public static final double MeanSolarRadius2007Carroll = 6.95508E8;

    /**
     * Nominal radius of the sun = 695700 km.
     */
    public static final double MeanSolarRadius2015IauResolutionB3 = 6.957E8;

    @Nonnull
    private String m_name;
    @Nonnull
    private Point m_centerOfMassPoint;
    @Nonnull
    private ReferenceFrame m_inertialFrame;
    @Nonnull
    private ReferenceFrame m_fixedFrame;    
    @Nonnull
    private ReferenceFrame m_principalFrame;
    @Nonnull
    private ReferenceFrame m_j2000Frame;
    @Nonnull
    private Ellipsoid m_shape;

    /**
     * Initializes a new instance of the {@link SunCentralBody} class.
     */
    @SuppressWarnings("deprecation")
    public SunCentralBody() {
        // The name comes from the localized resources rather than a literal, so it follows the
        // current locale when the body is created.
        m_name = Localization.getSunName();

        // Both the center of mass and the J2000 origin below are built from the barycenter of the
        // central bodies in the current context.
        SolarSystemBarycenter solarSystemBarycenter = CentralBodiesFacet.getFromContext().getSolarSystemBarycenter();

        // The center of mass sits at a zero offset from the barycenter inertial frame, so in this
        // model the Sun's center coincides with the barycenter origin.
        m_centerOfMassPoint = new PointFixedOffset(solarSystemBarycenter.getInertialFrame(), Cartesian.getZero());

        // The inertial frame reuses the barycenter inertial axes and takes the Sun's center of
        // mass as its origin.
        m_inertialFrame = new ReferenceFrame(m_centerOfMassPoint, solarSystemBarycenter.getInertialFrame().getAxes());
        // The callback names the static method "computeOrientation" with one JulianDate parameter,
        // so renaming that method or changing its signature breaks this callback.
        m_fixedFrame = new ReferenceFrame(m_centerOfMassPoint, new IauOrientationAxes(new ComputeIauOrientationParameters(SunCentralBody.class, "computeOrientation", new Class[]{JulianDate.class}) {
            @Override
            public IauOrientationParameters invoke(JulianDate date) {
                return computeOrientation(date);
            }
        }));
        // The principal frame is the same instance as the fixed frame, so a setOrigin on one also
        // changes the other until either setter replaces one of them.
        m_principalFrame = m_fixedFrame;

        // The shape is built from the single nominal radius, 6.957E8 m.
        m_shape = new Ellipsoid(MeanSolarRadius2015IauResolutionB3);

        ReferenceFrame solarSystemFrame = CentralBodiesFacet.getFromContext().getEarth().getJ2000Frame();
        // The origin is its own PointFixedOffset at the barycenter center of mass, not
        // m_centerOfMassPoint, so setCenterOfMassPoint never moves it. Only synchronizeOrigins or
        // setJ2000Frame changes it.
        m_j2000Frame = new ReferenceFrame(new PointFixedOffset(new ReferenceFrame(solarSystemBarycenter.getCenterOfMassPoint(), solarSystemFrame.getAxes()), Cartesian.getZero()), solarSystemFrame.getAxes());
    }

    /**
     * The name is copied as is; every other member goes through the copy context, which decides
     * whether it is shared or replaced.
     */
    protected SunCentralBody(@Nonnull SunCentralBody copy, @Nonnull CopyContext context)
    {
        super(copy, context);
        m_name = copy.m_name;
        m_centerOfMassPoint = (Point)context.updateReference(copy.m_centerOfMassPoint);
        m_inertialFrame = (ReferenceFrame)context.updateReference(copy.m_inertialFrame);
        m_fixedFrame = (ReferenceFrame)context.updateReference(copy.m_fixedFrame);
        m_principalFrame = (ReferenceFrame)context.updateReference(copy.m_principalFrame);
        m_shape = (Ellipsoid)context.updateReference(copy.m_shape);
        m_j2000Frame = (ReferenceFrame)context.updateReference(copy.m_j2000Frame);
    }

    @Override
    public Object clone(agi.foundation.infrastructure.CopyContext context)
    {
        return new SunCentralBody(this, context);
    }

    /**
     * The base-type check compares every member, then defers to the overload so subclasses can add
     * their own members.
     */
    @Override
    protected final boolean checkForSameDefinition(CentralBody other) {
        SunCentralBody o = other instanceof SunCentralBody ? (SunCentralBody)other : null;
        return o != null &&
                areSameDefinition(m_shape, o.m_shape) &&
                areSameDefinition(m_centerOfMassPoint, o.m_centerOfMassPoint) &&
                areSameDefinition(m_fixedFrame, o.m_fixedFrame) &&
                areSameDefinition(m_inertialFrame, o.m_inertialFrame) &&
                areSameDefinition(m_j2000Frame, o.m_j2000Frame) &&
                areSameDefinition(m_name, o.m_name) &&
                areSameDefinition(m_principalFrame, o.m_principalFrame) &&
                checkForSameDefinition(o);
    }

    /**
     * This returns true only when the other object is exactly SunCentralBody. A subclass must
     * override this overload to compare equal to anything.
     */
    protected boolean checkForSameDefinition(SunCentralBody other) {
        return other != null && other.getClass() == SunCentralBody.class;
    }

    @Override
    protected int computeCurrentDefinitionHashCode() {
        // These must hash the same members that checkForSameDefinition compares, or equal
        // definitions could hash differently.
        return HashCode.combine(new int[] {
            -1337667100,
            super.computeCurrentDefinitionHashCode(),
            DefinitionalObject.getDefinitionHashCode(m_centerOfMassPoint),
            DefinitionalObject.getDefinitionHashCode(m_fixedFrame),
            DefinitionalObject.getDefinitionHashCode(m_inertialFrame),
            DefinitionalObject.getDefinitionHashCode(m_j2000Frame),
            DefinitionalObject.getDefinitionHashCode(m_name),
            DefinitionalObject.getDefinitionHashCode(m_principalFrame),
            DefinitionalObject.getDefinitionHashCode(m_shape)
        });
    }

    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
        enumerator.enumerate(m_centerOfMassPoint);
        enumerator.enumerate(m_fixedFrame);
        enumerator.enumerate(m_inertialFrame);
        enumerator.enumerate(m_j2000Frame);
        enumerator.enumerate(m_principalFrame);
    }

    /**
     * This is reached only through the callback by its name, so it must stay static and keep this
     * signature.
     */
    @Nonnull
    private static IauOrientationParameters computeOrientation(@Nonnull JulianDate date) {
        return Iau2006Orientation.computeSun(date);
    }

    /**
     * Gets the name of this object.
     * 
     * @return The name of this object.
     */
    @Override
    public String getName() {
        return m_name;
    }

    /**
     * Sets the name of this object.
     * 
     * @param value The name of this object.
     */
    @Override
    public void setName(String value) {
        // The null check runs before the frozen check, so a null argument throws
        // ArgumentNullException even on a frozen body.
        if (value == null) {
            throw new ArgumentNullException("value");
        }

        throwIfFrozen();
        m_name = value;
    }

    /**
     * Gets the center of mass.
     * 
     * @return The center of mass.
     */
    @Override
    public Point getCenterOfMassPoint() {
        return m_centerOfMassPoint;
    }

    /**
     * Sets the center of mass.
     * 
     * @param value The center of mass.
     */
    @Override
    public void setCenterOfMassPoint(Point value) {
        if (value == null) {
            throw new ArgumentNullException("value");
        }

        throwIfFrozen();
        m_centerOfMassPoint = value;
        // The existing inertial and fixed frames are moved in place, which also moves the
        // principal frame while it shares the fixed instance. The J2000 frame is left as it is.
        m_inertialFrame.setOrigin(m_centerOfMassPoint);
        m_fixedFrame.setOrigin(m_centerOfMassPoint);
    }

    /**
     * Gets the reference frame that is fixed with respect to this object.
     * 
     * @return The reference frame.
     */
    @Override
    public ReferenceFrame getFixedFrame() {
        return m_fixedFrame;
    }

    /**
     * Sets the reference frame that is fixed with respect to this object.
     * 
     * @param value The reference frame.
     */
    @Override
    public void setFixedFrame(ReferenceFrame value) {
        if (value == null) {
            throw new ArgumentNullException("value");
        }

        throwIfFrozen();
        // Only the fixed frame is replaced; the principal frame keeps the previous instance.
        m_fixedFrame = value;
    }

    @Override
    public ReferenceFrame getInertialFrame() {
        return m_inertialFrame;
    }

    @Override
    public void setInertialFrame(ReferenceFrame value) {
        if (value == null) {
            throw new ArgumentNullException("value");
        }

        throwIfFrozen();
        m_inertialFrame = value;
    }

    @Override
    public ReferenceFrame getPrincipalFrame() {
        return m_principalFrame;
    }

    @Override
    public void setPrincipalFrame(ReferenceFrame value) {
        if (value == null) {
            throw new ArgumentNullException("value");
        }

        throwIfFrozen();
        m_principalFrame = value;
    }

    /**
     * Synchronizes the origins of any existing frames to match this body's center of mass point.
     */
    @Override
    public void synchronizeOrigins() {
        // Each frame whose origin differs is replaced by a new ReferenceFrame instead of being
        // moved. Replacing the fixed and principal frames this way makes two separate instances
        // even if they were shared before.
        if (!(m_inertialFrame.getOrigin().equals(m_centerOfMassPoint))) {
            m_inertialFrame = new ReferenceFrame(m_centerOfMassPoint, m_inertialFrame.getAxes());
        }

        if (!(m_j2000Frame.getOrigin().equals(m_centerOfMassPoint))) {
            m_j2000Frame = new ReferenceFrame(m_centerOfMassPoint, m_j2000Frame.getAxes());
        }

        if (!(m_fixedFrame.getOrigin().equals(m_centerOfMassPoint))) {
            m_fixedFrame = new ReferenceFrame(m_centerOfMassPoint, m_fixedFrame.getAxes());
        }

        if (!(m_principalFrame.getOrigin().equals(m_centerOfMassPoint))) {
            m_principalFrame = new ReferenceFrame(m_centerOfMassPoint, m_principalFrame.getAxes());
        }
    }

    /**
     * Gets the Sun J2000-oriented frame centered at the center of mass of the Sun.
     *  
     * @return The Sun J2000 frame.
     */
    @Nonnull
    public final ReferenceFrame getJ2000Frame() {
        return m_j2000Frame;
    }

    /**
     * Sets the Sun J2000-oriented frame centered at the center of mass of the Sun.
     * 
     * @param value The Sun J2000 frame.
     */
    public final void setJ2000Frame(@Nonnull ReferenceFrame value) {
        if (value == null) {
            throw new ArgumentNullException("value");
        }

        throwIfFrozen();
        m_j2000Frame = value;
    }

    /**
     * Gets the solid shape of the body modeled as an ellipsoid.
     * 
     * @return The solid shape of the body modeled as an ellipsoid.
     */
    @Override
    public Ellipsoid getShape() {
        return m_shape;
    }

    /**
     * Sets the solid shape of the body modeled as an ellipsoid.
     * 
     * @param value The solid shape of the body modeled as an ellipsoid.
     */
    @Override
    public void setShape(Ellipsoid value) {
        if (value == null) {
            throw new ArgumentNullException("value");
        }

        throwIfFrozen();
        m_shape = value;
    }
}
