package agi.foundation.celestial;

import agi.foundation.Localization;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.geometry.Point;
import agi.foundation.geometry.ReferenceFrame;
import agi.foundation.geometry.shapes.Ellipsoid;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.JulianDate;

import javax.annotation.Nonnull;

/**
 * The representation of the Moon to be used for geodetic calculations.
 * 
 * <p>
 * {@link ReferenceFrame#getOrigin origin} of each of the following {@link ReferenceFrame}s
 * attributes is the Moon:
 * <ul>
 * <li>{@link #getInertialFrame InertialFrame}</li>
 * <li>{@link #getFixedFrame FixedFrame}</li>
 * <li>{@link #getPrincipalFrame}</li>
 * </ul>
 * 
 */
public class MoonCentralBody extends CentralBody {

	/** The IAU-2000 mean lunar radius in meters. */
	public static final double Iau2000MeanLunarRadius = 1737400.0;

	/** Initializes a new instance of this class. */
	public MoonCentralBody() {
		// The center of mass comes from Simon1994PlanetaryPositions and is the shared origin of
		// the inertial and fixed frames built next.
		this.m_centerOfMassPoint = Simon1994PlanetaryPositions.getMoon();
		// Both frames take their orientation from computeOrientation. The string and parameter
		// types name that static method and must match it.
		this.m_inertialFrame = new ReferenceFrame(this.m_centerOfMassPoint,
				new CentralBodyInertialAxes(new CentralBodyInertialAxes.ComputeOrientationParameters(
						MoonCentralBody.class, "computeOrientation", new Class[] { JulianDate.class }) {
					@Override
					public IauOrientationParameters invoke(JulianDate time) {
						return MoonCentralBody.computeOrientation(time);
					}
				}));
		this.m_fixedFrame = new ReferenceFrame(this.m_centerOfMassPoint, new IauOrientationAxes(
				new ComputeIauOrientationParameters(MoonCentralBody.class, "computeOrientation",
						new Class[] { JulianDate.class }) {
					@Override
					public IauOrientationParameters invoke(JulianDate time) {
						return MoonCentralBody.computeOrientation(time);
					}
				}));
		// The principal frame starts as the same object as the fixed frame. Origin changes made to
		// the fixed frame by setCenterOfMassPoint therefore also show here, until either frame is
		// replaced.
		this.m_principalFrame = this.m_fixedFrame;
		// The default shape is a sphere with a radius of 1,737,400 m.
		this.m_shape = new Ellipsoid(Iau2000MeanLunarRadius);
	}

	/**
	 * Initializes a new instance of this class by copying the specified existing object.
	 * 
	 * @param other The existing object to copy.
	 */
	@SuppressWarnings("synthetic-access")
	protected MoonCentralBody(@Nonnull MoonCentralBody other, @Nonnull CopyContext context) {
		super(other, context);
		this.m_name = other.m_name;
		// Referenced objects are mapped through the context, while the name string is copied as
		// is.
		this.m_centerOfMassPoint = context.<Point> updateReference(other.m_centerOfMassPoint);
		this.m_inertialFrame = context.<ReferenceFrame> updateReference(other.m_inertialFrame);
		this.m_fixedFrame = context.<ReferenceFrame> updateReference(other.m_fixedFrame);
		this.m_principalFrame = context.<ReferenceFrame> updateReference(other.m_principalFrame);
		this.m_shape = context.<Ellipsoid> updateReference(other.m_shape);
	}

	@Override
	public Object clone(CopyContext context) {
		return new MoonCentralBody(this, context);
	}

	@SuppressWarnings("synthetic-access")
	@Override
	protected final boolean checkForSameDefinition(CentralBody obj) {
		MoonCentralBody other = obj instanceof MoonCentralBody ? (MoonCentralBody) obj : null;
		// The final call reaches the overload below, which subclasses can override to add their
		// own checks.
		return (other != null && areSameDefinition(this.m_centerOfMassPoint, other.m_centerOfMassPoint)
				&& areSameDefinition(this.m_fixedFrame, other.m_fixedFrame)
				&& areSameDefinition(this.m_inertialFrame, other.m_inertialFrame)
				&& areSameDefinition(this.m_name, other.m_name)
				&& areSameDefinition(this.m_principalFrame, other.m_principalFrame)
				&& areSameDefinition(this.m_shape, other.m_shape) && checkForSameDefinition(other));
	}

	protected boolean checkForSameDefinition(MoonCentralBody other) {
		// Only an object of exactly this class matches, so a subclass compares unequal unless it
		// overrides this overload.
		return other != null && other.getClass() == MoonCentralBody.class;
	}

	@SuppressWarnings("synthetic-access")
	@Override
	protected int computeCurrentDefinitionHashCode() {
		// Covers the same fields as checkForSameDefinition. A change to one needs the same change
		// to the other.
		return HashCode.combine(new int[] {
				-591197749,
				super.computeCurrentDefinitionHashCode(),
				DefinitionalObject.<Point> getDefinitionHashCode(this.m_centerOfMassPoint),
				DefinitionalObject.<ReferenceFrame> getDefinitionHashCode(this.m_fixedFrame),
				DefinitionalObject.<ReferenceFrame> getDefinitionHashCode(this.m_inertialFrame),
				HashCode.getHashCode(this.m_name),
				DefinitionalObject.<ReferenceFrame> getDefinitionHashCode(this.m_principalFrame),
				DefinitionalObject.<Ellipsoid> getDefinitionHashCode(this.m_shape) });
	}

	@SuppressWarnings("synthetic-access")
	@Override
	public void enumerateDependencies(DependencyEnumerator enumerator) {
		super.enumerateDependencies(enumerator);
		enumerator.<Point> enumerate(this.m_centerOfMassPoint);
		enumerator.<ReferenceFrame> enumerate(this.m_fixedFrame);
		enumerator.<ReferenceFrame> enumerate(this.m_inertialFrame);
		enumerator.<ReferenceFrame> enumerate(this.m_principalFrame);
	}

	/** Computes the orientation information for the Moon. */
	@Nonnull
	private static IauOrientationParameters computeOrientation(@Nonnull JulianDate time) {
		return Iau2006Orientation.computeMoon(time);
	}

	/** Gets the name of the object. */
	public String getName() {
		return this.m_name;
	}

	/** Sets the name of the object. */
	public void setName(String value) {
		if (null == value) {
			throw new ArgumentNullException("value");
		}

		// The null check comes first, so a null value throws ArgumentNullException even on a
		// frozen object.
		this.throwIfFrozen();

		this.m_name = value;
	}

	/**
	 * Gets the center of mass of Moon. The reference frame of this Point is the {@link #getInertialFrame
	 * InertialFrame} attribute of this class.
	 */
	public Point getCenterOfMassPoint() {
		return this.m_centerOfMassPoint;
	}

	/**
	 * Sets the center of mass of this Moon object. Setting this property will also update the
	 * {@link ReferenceFrame#getOrigin Origin} for the inertial frame and fixed frame.
	 */
	public void setCenterOfMassPoint(Point value) {
		if (null == value) {
			throw new ArgumentNullException("value");
		}

		this.throwIfFrozen();

		this.m_centerOfMassPoint = value;
		// The existing frames are changed in place rather than replaced. The principal frame is
		// updated here only while it is the same object as the fixed frame.
		this.m_inertialFrame.setOrigin(this.m_centerOfMassPoint);
		this.m_fixedFrame.setOrigin(this.m_centerOfMassPoint);
	}

	/**
	 * A {@link ReferenceFrame} centered at the Moon's {@link #getCenterOfMassPoint() center of
	 * mass}, but aligned with the X axis along the Moon's prime meridian.
	 */
	public ReferenceFrame getFixedFrame() {
		return this.m_fixedFrame;
	}

	/** Sets the fixed frame for the Moon. */
	public void setFixedFrame(ReferenceFrame value) {
		if (null == value) {
			throw new ArgumentNullException("value");
		}

		this.throwIfFrozen();

		this.m_fixedFrame = value;
	}

	/**
	 * A {@link ReferenceFrame} centered and non-rotating with respect to the {@link #getCenterOfMassPoint
	 * Moon's center of mass}.
	 */
	public ReferenceFrame getInertialFrame() {
		return this.m_inertialFrame;
	}

	/** Sets the inertial frame for the Moon. */
	public void setInertialFrame(ReferenceFrame value) {
		if (null == value) {
			throw new ArgumentNullException("value");
		}

		this.throwIfFrozen();

		this.m_inertialFrame = value;
	}

	/**
	 * A {@link ReferenceFrame} centered at the Moon's {@link #getCenterOfMassPoint() center of
	 * mass}, and oriented so that the coordinate axes align with the Moon's principal axes.
	 */
	public ReferenceFrame getPrincipalFrame() {
		return this.m_principalFrame;
	}

	/** Sets the principal frame for the Moon. */
	public void setPrincipalFrame(ReferenceFrame value) {
		if (null == value) {
			throw new ArgumentNullException("value");
		}

		this.throwIfFrozen();

		this.m_principalFrame = value;
	}

	/**
	 * Synchronizes the origins of the {@link #getInertialFrame InertialFrame}, {@link #getFixedFrame
	 * FixedFrame}, and {@link #getPrincipalFrame PrincipalFrame} attributes with the value of
	 * the {@link #getCenterOfMassPoint CenterOfMassPoint} attribute.
	 */
	@SuppressWarnings("synthetic-access")
	public void synchronizeOrigins() {
		// Any frame whose origin differs is replaced by a new frame with the same axes, not
		// changed in place. If the principal frame shared the fixed frame, the two become separate
		// objects afterwards.
		if (!this.m_inertialFrame.getOrigin().equals(this.m_centerOfMassPoint)) {
			this.m_inertialFrame = new ReferenceFrame(this.m_centerOfMassPoint, this.m_inertialFrame
					.getAxes());
		}
		if (!this.m_fixedFrame.getOrigin().equals(this.m_centerOfMassPoint)) {
			this.m_fixedFrame = new ReferenceFrame(this.m_centerOfMassPoint, this.m_fixedFrame.getAxes());
		}
		if (!this.m_principalFrame.getOrigin().equals(this.m_centerOfMassPoint)) {
			this.m_principalFrame = new ReferenceFrame(this.m_centerOfMassPoint, this.m_principalFrame.getAxes());
		}
	}

	/**
	 * Gets the shape of the Moon. The default shape is a sphere with the IAU-2000 mean lunar radius.
	 */
	public Ellipsoid getShape() {
		return this.m_shape;
	}

	/**
	 * Sets the shape of the Moon.
	 * 
	 * @param value The shape of the Moon.
	 */
	public void setShape(Ellipsoid value) {
		if (null == value) {
			throw new ArgumentNullException("value");
		}

		this.throwIfFrozen();

		this.m_shape = value;
	}

	@Nonnull
	private String m_name = Localization.getMoonName();

	@Nonnull
	private Point m_centerOfMassPoint;

	@Nonnull
	private ReferenceFrame m_inertialFrame;

	@Nonnull
	private ReferenceFrame m_fixedFrame;

	@Nonnull
	private ReferenceFrame m_principalFrame;

	@Nonnull
	private Ellipsoid m_shape;
}
