package agi.foundation.geometry;

/**
 * A service that gives the reference frame in which an object's kinematic state is given.
 */
public interface IKinematicStateService
{
    /**
     * Gets the ReferenceFrame of the object.
     * @return The ReferenceFrame.
     */
    ReferenceFrame getReferenceFrame();
}
