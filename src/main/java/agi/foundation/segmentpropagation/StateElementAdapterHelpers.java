package agi.foundation.segmentpropagation;

import agi.foundation.EvaluatorGroup;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.ObjectHelper;
import agi.foundation.coordinates.ITimeBasedState;
import agi.foundation.coordinates.StateElementAdapter;
import agi.foundation.coordinates.StateElementAdapterDefinition;
import agi.foundation.infrastructure.CopyContext;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 Static helper functions for manipulating {@link StateElementAdapter} objects.
 */
public final class StateElementAdapterHelpers
{
    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private StateElementAdapterHelpers() { }

    /**
     Helper method for creating a state element adapter, if possible, for the given element between the two segments.
     A null adapter value is returned if an adapter cannot be formed for the elements of the two segments.
     */
    @Nullable
    public static StateElementAdapter createAdapterBetweenSegments(String elementName, @Nonnull SegmentDefinition from, @Nonnull SegmentDefinition to, EvaluatorGroup group)
    {
        if (from == null)
        {
            throw new ArgumentNullException("from");
        }
        if (to == null)
        {
            throw new ArgumentNullException("to");
        }

        StateElementAdapterDefinition fromAdapter = from.getElementAdapter(elementName);
        StateElementAdapterDefinition toAdapter = to.getElementAdapter(elementName);

        // If either segment has no adapter definition for this element, no adapter can be formed
        // and null is returned instead of throwing.
        if (fromAdapter == null || toAdapter == null)
        {
            return null;
        }
        else
        {
            // A null group is replaced by a fresh EvaluatorGroup, so getAdapter always receives a
            // group.
            if (group == null)
            {
                group = new EvaluatorGroup();
            }

            // The adapter is built from the destination segment's definition, given the source
            // segment's definition.
            return toAdapter.getAdapter(fromAdapter, group);
        }
    }

    /**
     Helper method for transferring the state of a segment onto the next segment.
     */
    public static void adaptState(@Nonnull ITimeBasedState initialState, @Nonnull ITimeBasedState finalState, @Nullable List<StateElementAdapter> adapters)
    {
        if (initialState == null)
        {
            throw new ArgumentNullException("initialState");
        }
        if (finalState == null)
        {
            throw new ArgumentNullException("finalState");
        }

        // A null adapter list means there is nothing to adapt, and finalState is left unchanged.
        if (adapters == null)
        {
            return;
        }

        // Only elements present in both states are adapted. Every adapter whose identification
        // equals the element name is applied, in list order.
        for (String elementName : (List<String>) (List) finalState.getAvailableElements())
        {
            if (!initialState.getAvailableElements().contains(elementName))
            {
                continue;
            }

            for (StateElementAdapter adapter : adapters)
            {
                if (ObjectHelper.equals(adapter.getElementIdentification(), elementName))
                {
                    adapter.modifyElementInState(initialState, finalState);
                }
            }
        }
    }

    /**
     Helper method for transferring the states of the ephemeris onto the next segment using state element adapters.
     */
    public static @Nonnull ArrayList<ITimeBasedState> adaptEphemeris(@Nonnull List<ITimeBasedState> ephemeris, @Nullable List<StateElementAdapter> adapters, CopyContext context)
    {
        if (ephemeris == null)
        {
            throw new ArgumentNullException("ephemeris");
        }

        ArrayList<ITimeBasedState> result = new ArrayList<ITimeBasedState>();

        for (ITimeBasedState state : ephemeris)
        {
            ITimeBasedState copy = (ITimeBasedState)state.clone(context);
            // The clone is both source and target, so each state is adapted in place. The states
            // in the input list are never passed to adaptState.
            adaptState(copy, copy, adapters);
            result.add(copy);
        }

        return result;
    }
}
