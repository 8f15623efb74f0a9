package agi.foundation.propagators;

import agi.foundation.compatibility.BaseCollection;

import java.util.List;

/**
 * A collection of Waypoint instances.
 */
public class WaypointCollection extends BaseCollection<Waypoint>
{
    /**
     * Instantiates a new instance of the {@link agi.foundation.propagators.WaypointCollection} class.
     */
    public WaypointCollection()
    {
    }

    /**
     * Instantiates a new instance of the {@link agi.foundation.propagators.WaypointCollection} class containing the given elements.
     * @param list A List of Waypoint instances to include in the collection.
     */
    public WaypointCollection(List<Waypoint> list)
    {
        // The list is handed straight to the base collection. No ordering or date checks on the
        // waypoints are made here.
        super(list);
    }
}
