package agi.foundation.celestial;

import agi.foundation.ComponentLibrary;
import agi.foundation.Localization;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.UnitQuaternion;
import agi.foundation.geometry.Axes;
import agi.foundation.geometry.AxesFixedOffset;
import agi.foundation.geometry.Point;
import agi.foundation.geometry.PointFixedOffset;
import agi.foundation.geometry.ReferenceFrame;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.IThreadAware;

import javax.annotation.Nonnull;

/**
 * The base coordinate system of planetary ephemerides.
 */
public class SolarSystemBarycenter extends DefinitionalObject implements IThreadAware
{

    /**
     * Initializes a new instance. The default constructor
     */
    public SolarSystemBarycenter()
    {
        // The license is checked before any geometry is built, so an unlicensed call creates
        // nothing.
        ComponentLibrary.getModels().validateLicense();

        // A zero offset from the root point in the root frame, so this point coincides with
        // Point.getRoot().
        m_centerOfMassPoint = new PointFixedOffset(new ReferenceFrame(Point.getRoot(),
                Axes.getRoot()), new Cartesian(0.0, 0.0, 0.0));

        // The frame's origin is the barycenter point, and an identity rotation aligns its axes
        // with Axes.getRoot(). It holds the point that existed at construction, so later calls to
        // setCenterOfMassPoint do not change this frame's origin.
        m_inertialFrame = new ReferenceFrame(m_centerOfMassPoint,
                new AxesFixedOffset(Axes.getRoot(), UnitQuaternion.getIdentity()));

    }

    /**
     * This constructor is used to clone this instance.
     *
     * @param systemBarycenter The instance to clone.
     * @param context The context of the clone.
     */
    protected SolarSystemBarycenter(@Nonnull SolarSystemBarycenter systemBarycenter, @Nonnull CopyContext context)
    {
        super(systemBarycenter, context);
        m_name = systemBarycenter.m_name;
        // updateReference lets objects cloned in the same context share one copy of the point and
        // the frame.
        m_centerOfMassPoint = context.updateReference(systemBarycenter.m_centerOfMassPoint);
        m_inertialFrame = context.updateReference(systemBarycenter.m_inertialFrame);

    }

    /**
     * Gets a copy of this instance using the provided context.
     *
     * @param context A copy context that can provide cached objects and information about what other objects are being cloned.
     * @return A copy of this instance.
     */
    public Object clone(CopyContext context)
    {
        return new SolarSystemBarycenter(this, context);
    }

    /**
     * This method performs equality by definition comparison.
     *
     * For information on why equality and hash code computations are segmented into the 5 methods below,
     * please see their declarations in Object.
     *
     * @param other The other object used for the equality comparison.
     * @return True if the objects are identical, false otherwise.
     */
    @Override
    protected final boolean checkForSameDefinition(DefinitionalObject other)
    {
        SolarSystemBarycenter casted = other instanceof SolarSystemBarycenter ? (SolarSystemBarycenter)other : null;
        // Name, point and frame all take part in equality, and the hash below combines the same
        // three so the two stay consistent.
        return casted != null
               && areSameDefinition(m_name, casted.m_name)
               && areSameDefinition(m_centerOfMassPoint, casted.m_centerOfMassPoint)
               && areSameDefinition(m_inertialFrame, casted.m_inertialFrame)
               && checkForSameDefinition(casted);
    }    /**
     * Method that hides the identity of the object from the outside world.
     *
     * @param other The other object to compare against.
     * @return True if the objects match, false otherwise.
     */
    protected boolean checkForSameDefinition(SolarSystemBarycenter other)
    {
        return other != null && other.getClass() == SolarSystemBarycenter.class;
    }

    /**
     * The hash code method must return an identically computed value for each object having the same definition as the current one.
     *
     * @return The hash code.
     */
    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(348631099, super.computeCurrentDefinitionHashCode(), HashCode.getHashCode(m_name),
                                DefinitionalObject.getDefinitionHashCode(m_centerOfMassPoint), DefinitionalObject.getDefinitionHashCode(m_inertialFrame));
    }

    /**
     * Instructs the object to enumerate its dependencies.
     *
     * @param enumerator The enumerator to receive the dependencies.
     */
    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
        // The name is a plain string and is not enumerated; only the two geometry objects are.
        enumerator.enumerate(m_centerOfMassPoint);
        enumerator.enumerate(m_inertialFrame);
    }

    /**
     * @inheritDoc
     */
    public boolean getIsThreadSafe()
    {
        return true;
    }

    /**
     * Gets the name of this SolarSystemBarycenter instance.
     */
    @Nonnull
    public final String getName()
    {
        return m_name;
    }

    /**
     * Sets the name of this SolarSystemBarycenter instance.
     */
    public final void setName(@Nonnull String value)
    {
        // A null value is rejected before the frozen check, so it throws ArgumentNullException
        // even on a frozen instance.
        if (value == null)
        {
            throw new ArgumentNullException("value");
        }
        throwIfFrozen();
        m_name = value;
    }

    /**
     * Gets the center of mass Point of this SolarSystemBarycenter instance.
     */
    @Nonnull
    public final Point getCenterOfMassPoint()
    {
        return m_centerOfMassPoint;
    }

    /**
     * Sets the center of mass Point of this SolarSystemBarycenter instance.
     */
    public final void setCenterOfMassPoint(@Nonnull Point value)
    {
        if (value == null)
        {
            throw new ArgumentNullException("value");
        }
        // Replacing the point does not rebuild m_inertialFrame.
        throwIfFrozen();
        m_centerOfMassPoint = value;
    }

    /**
     * Gets an inertial frame for this SolarSystemBarycenter instance.
     */
    @Nonnull
    public final ReferenceFrame getInertialFrame()
    {
        return m_inertialFrame;
    }

    /**
     * Sets an inertial frame for this SolarSystemBarycenter instance.
     */
    public final void setInertialFrame(@Nonnull ReferenceFrame value)
    {
        if (value == null)
        {
            throw new ArgumentNullException("value");
        }
        throwIfFrozen();
        m_inertialFrame = value;
    }

    @Nonnull
    private String m_name = Localization.getSolarSystemBarycenterName();

    @Nonnull
    private Point m_centerOfMassPoint;

    @Nonnull
    private ReferenceFrame m_inertialFrame;
}
