package agi.foundation.geometry.shapes;

import agi.foundation.compatibility.ArgumentException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.UnitSpherical;

import javax.annotation.Nonnull;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A sensor field of view whose boundary is given by a list of directions: each direction is a
 * clock angle about the boresight (the z axis) and a cone angle from it, in radians.
 */
public class CustomSensorPattern
{
    /**
     * Initializes the pattern from its boundary directions.
     *
     * @param directions The directions along the edge of the field of view, in order; at least
     * three are needed.
     */
    public CustomSensorPattern(@Nonnull Iterable<UnitSpherical> directions)
    {
        if (directions == null)
        {
            throw new ArgumentNullException("directions");
        }
        ArrayList<UnitSpherical> list = new ArrayList<UnitSpherical>();
        for (UnitSpherical direction : directions)
        {
            if (direction == null)
            {
                throw new ArgumentNullException("directions");
            }
            list.add(direction);
        }
        if (list.size() < 3)
        {
            throw new ArgumentException("A custom sensor pattern needs at least three directions.", "directions");
        }
        m_directions = Collections.unmodifiableList(list);
    }

    /**
     * Gets the directions along the edge of the field of view, in order.
     */
    @Nonnull
    public final List<UnitSpherical> getDirections()
    {
        return m_directions;
    }

    @Nonnull
    private final List<UnitSpherical> m_directions;
}
