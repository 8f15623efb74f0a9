package agi.foundation.segmentpropagation;

import agi.foundation.ComponentLibrary;
import agi.foundation.DateMotionCollection1;
import agi.foundation.Localization;
import agi.foundation.Motion1;
import agi.foundation.UnsupportedCaseException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.Func2;
import agi.foundation.compatibility.IterableHelper;
import agi.foundation.compatibility.ListHelper;
import agi.foundation.compatibility.MapHelper;
import agi.foundation.compatibility.ObjectHelper;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.ITimeBasedState;
import agi.foundation.coordinates.StateElementAdapter;
import agi.foundation.geometry.GeometryTransformer;
import agi.foundation.geometry.ReferenceFrame;
import agi.foundation.geometry.ReferenceFrameEvaluator;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.infrastructure.IThreadAware;
import agi.foundation.numericalmethods.IntegrationSense;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeInterval;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 Provides information about the results of propagation for a single <see
 cref="SegmentPropagator"/>.
*/
public class SegmentResults implements IThreadAware {
    /**
     Creates a new object by copying an existing object.

     @param existingInstance The object to be copied.
     @param context Context containing a map of instance mappings that
     maintains the resulting copied instances and ensures no objects are
     copied more than once during the copying operation.
    */
    @SuppressWarnings("null")
    protected SegmentResults(@Nonnull SegmentResults existingInstance, @Nonnull CopyContext context) {
        if (existingInstance == null) {
            throw new ArgumentNullException("existingInstance");
        }
        if (context == null) {
            throw new ArgumentNullException("context");
        }

        // The mapping must be registered before any reference is updated or any child is cloned
        // below. Objects that point back to this instance, such as parent or additional results,
        // then resolve to this new copy instead of starting another copy of the source.
        context.addObjectMapping(existingInstance, this);

        // A new list is built first and its references are then updated in place, so the copy
        // never changes the source's list.
        m_adaptersFromPreviousSegmentToThisSegment = new ArrayList<StateElementAdapter>(existingInstance.m_adaptersFromPreviousSegmentToThisSegment);
        EvaluatorHelper.updateCollectionReferences(m_adaptersFromPreviousSegmentToThisSegment, context); // in case member list details contain any evaluators or referenced objects

        m_entireComputedEphemeris = new ArrayList<ITimeBasedState>(existingInstance.getEntireComputedEphemeris());
        EvaluatorHelper.updateCollectionReferences(getEntireComputedEphemeris(), context); // in case member list details contain any evaluators or referenced objects

        m_ephemerisForOverallTrajectory = new ArrayList<ITimeBasedState>(existingInstance.getEphemerisForOverallTrajectory());
        EvaluatorHelper.updateCollectionReferences(getEphemerisForOverallTrajectory(), context); // in case member list details contain any evaluators or referenced objects

        m_configuration = context.updateReference(existingInstance.m_configuration);
        setInitialState(context.updateReference(existingInstance.getInitialState()));
        setParentResults(context.updateReference(existingInstance.getParentResults()));
        m_propagator = context.updateReference(existingInstance.getPropagator());
        setSegmentOverrideStartsIn(context.updateReference(existingInstance.getSegmentOverrideStartsIn()));

        setCanceled(existingInstance.getCanceled());
        m_segmentIdentifier = existingInstance.getSegmentIdentifier();
        setOverrideSegmentListEphemeris(existingInstance.getOverrideSegmentListEphemeris());

        // The identifier list is built as a new list, so the copy never changes the source's list.
        m_identifiers = new ArrayList<String>(existingInstance.m_identifiers);

        setSegmentCompletelyOverriddenByOverlappingSegment(existingInstance.getSegmentCompletelyOverriddenByOverlappingSegment());

        setStopAllPropagation(existingInstance.getStopAllPropagation());
        setStopPropagationForCurrentSegmentList(existingInstance.getStopPropagationForCurrentSegmentList());

        // The map is rebuilt entry by entry so that every defined-in object, such as a reference
        // frame, is mapped through the same context. The LinkedHashMap keeps the source's
        // insertion order.
        m_definedIns = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> kvp : existingInstance.m_definedIns.entrySet()) {
            m_definedIns.put(kvp.getKey(), context.updateReference(kvp.getValue()));
        }

        m_stateForNextSegmentBehavior = existingInstance.getStateForNextSegmentBehavior();
        m_propagationDirection = existingInstance.m_propagationDirection;

        // The additional results are cloned with the same context, so objects they share with this
        // instance map to the same copies. They are appended to the list created by the field
        // initializer, which has already run.
        if (existingInstance.getAdditionalSegmentResults() != null) {
            for (SegmentResults r : existingInstance.getAdditionalSegmentResults()) {
                SegmentResults copy = (SegmentResults)r.clone(context);
                getAdditionalSegmentResults().add(copy);
            }
        }
    }

    /**
     Creates a copy of this object.
     All components that maintain a reference to the object in their internal state
     must provide a clone method that also clones and updates all internal members
     that may have been copied by this method.

     @param context Context containing a map of instance mappings that
     maintains the resulting copied instances and ensures no objects are
     copied more than once during the copying operation.
     @return A duplicated copy of the object.
    */
    public Object clone(CopyContext context) {
        return new SegmentResults(this, context);
    }

    /**
     Gets a value indicating whether this component is safe to be used from multiple threads simultaneously.

     @return True if the component is safe to be used from multiple threads simultaneously; otherwise false.
    */
    public final boolean getIsThreadSafe() {
        // The ephemeris lists, identifiers and map are changed without synchronization.
        return false;
    }

    /**
     Generates a date-indexed motion collection for a particular coordinate of overall trajectory.

     @param <T> The desired kind of motion. Generally this will be a Motion`1, for example <see cref="StateElementBase"/>.
     Specifying the motion can be convenient to avoid calling Downcast when the element being generated is of a known type.
     @param elementIdentification The returned motion collection corresponds to this coordinate.
     @return A date-indexed motion collection, or an empty collection if the desired motion is not found.

     <exception cref="IllegalStateException">Thrown if the state element does not support the requested
     motion order. For example, calling this method to retrieve position from a state containing
     only velocity will trigger this exception.
     </exception>
     <remarks>
     This routine is simply a convenience wrapper for <see cref="M:GetDateMotionCollection`1"/>
     which takes a list of states and a particular state element identification
     and returns a date-indexed motion collection.
     </remarks>
    */
    @Nonnull
    public <T> DateMotionCollection1<T> getDateMotionCollectionOfOverallTrajectory(String elementIdentification) {
        return SegmentResults.getDateMotionCollection(elementIdentification, this.getEphemerisForOverallTrajectory());
    }

    /**
     Generates a date-indexed motion collection for a particular coordinate of a particular frame of overall trajectory.

     @param elementIdentification The returned motion collection corresponds to this coordinate.
     @param desiredFrame The desired reference frame in which the coordinate should be represented.
     @return A date-indexed motion collection, or an empty collection if the desired motion is not found.

     <exception cref="IllegalStateException">Thrown if no reference frame is known for the element, or if
     the state does not support the motion order specified by the data type of the motion argument.
     </exception>
     <remarks>
     This routine will return an empty DateMotionCollection if the desired motion is not found.
     The motions are transformed from the reference frame the element is defined in
     to the desired reference frame.
     </remarks>
    */
    @SuppressWarnings("null")
    @Nonnull
    public DateMotionCollection1<Cartesian> getDateMotionCollectionOfOverallTrajectory(String elementIdentification, ReferenceFrame desiredFrame) {
        DateMotionCollection1<Cartesian> motionCollection = new DateMotionCollection1<Cartesian>();

        // An element that is not among the identifiers gives an empty collection rather than an
        // exception.
        if (!getIdentifiers().contains(elementIdentification)) {
            return motionCollection;
        }

        // The cast throws ClassCastException if the stored defined-in object is not a
        // ReferenceFrame. A missing entry gives null and the exception below.
        ReferenceFrame elementDefinedIn = (ReferenceFrame)getElementDefinedIn(elementIdentification);
        if (elementDefinedIn == null) {
            throw new IllegalStateException(Localization.getNoAdapterWithReferenceFrameFound());
        }
        // The motion order is read once, from the first state of the entire computed ephemeris.
        // That single order is used to evaluate the frame transformation and to transform every
        // state in the loop.
        int order = this.getEntireComputedEphemeris().get(0).getMotion(elementIdentification).getOrder();
        ReferenceFrameEvaluator tx = GeometryTransformer.getReferenceFrameTransformation(elementDefinedIn, desiredFrame);

        int k = 0;
        int count = this.getEphemerisForOverallTrajectory().size();
        int inc = 1;
        // Only the first two states decide the direction. If they descend, the loop runs from
        // count - 1 down to 0, with -1 as the stop value. For three states that means i = 2, 1, 0,
        // so dates always go into the collection earliest first.
        if (count > 1 && JulianDate.greaterThan((this.getEphemerisForOverallTrajectory().get(0)).getCurrentDate(), this.getEphemerisForOverallTrajectory().get(1).getCurrentDate())) {
            // Ephemeris is in decreasing time order.  Iterate backwards
            k = count - 1;
            count = -1;
            inc = -1;
        }
        for (int i = k; i != count; i += inc) {
            ITimeBasedState state = this.getEphemerisForOverallTrajectory().get(i);

            Motion1<Cartesian> stateMotion = state.<Cartesian>getMotion(elementIdentification);
            JulianDate date = state.getCurrentDate();
            // The transformation is evaluated at each state's own date, because the relation
            // between the two frames can change with time.
            motionCollection.add(date, tx.evaluate(date, order).<Cartesian>transform(stateMotion, order));
        }

        return motionCollection;
    }

    /**
     Generates a list of the motions of an element in overall trajectory.

     @param elementIdentification The returned motion collection corresponds to this coordinate.
     @return A list of motions, or an empty list if the desired motion is not found in the ephemeris.

     <exception cref="IllegalStateException">Thrown if the state element does not support the requested
     motion order. For example, calling this method to retrieve position from a state containing
     only velocity will trigger this exception.
     </exception>
    */
    @Nonnull
    public <T> ArrayList<Motion1<T>> getMotionCollection(String elementIdentification) {
        ArrayList<Motion1<T>> motionCollection = new ArrayList<Motion1<T>>();
        if (!m_identifiers.contains(elementIdentification)) {
            return motionCollection;
        }

        ITimeBasedState lastState = null;
        for (ITimeBasedState state : m_ephemerisForOverallTrajectory) {
            // This is a reference comparison. It drops a state only when the very same instance
            // appears twice in a row; distinct states with equal values or equal dates are all
            // kept.
            if (state != lastState) {
                motionCollection.add(state.<T>getMotion(elementIdentification));
            }
            lastState = state;
        }

        return motionCollection;
    }

    /**
     Gets the configuration object containing data used during
     propagation of the segmentlist.
    */
    public final SegmentConfiguration getConfiguration() {
        return m_configuration;
    }

    public final void setConfiguration(SegmentConfiguration value) {
        m_configuration = value;
    }
    private SegmentConfiguration m_configuration;

    /**
     Gets the user identifier object associated with
     this segment via its <see cref="SegmentDefinition"/>.
    */
    public final SegmentDefinition getSegmentIdentifier() {
        return m_segmentIdentifier;
    }
    private SegmentDefinition m_segmentIdentifier;

    /**
     Adds a state to this propagator's ephemeris, if it is not
     already present.

     @param state The state to add to the ephemeris, in time order.  Any of its
     elements not yet among the identifiers are added to them.

     <exception cref="ArgumentNullException">Thrown if <b>state</b> is null.</exception>
    */
    @SuppressWarnings("null")
    public final void addEphemerisPoint(@Nonnull ITimeBasedState state) {
        if (state == null) {
            throw new ArgumentNullException("state");
        }

        // The duplicate check uses the list's contains, so a state already present by equality is
        // not inserted twice. Each list is checked separately, so a state can be missing from one
        // list and still be added to it.
        if (!getEntireComputedEphemeris().contains(state)) {
            ITimeBasedState last = lastStateFromList(getEntireComputedEphemeris());
            // This keeps the list ascending by date. A state whose date is equal to or later than
            // the current last state is appended, so states with equal dates stay in the order
            // they were added.
            if (last == null || JulianDate.lessThanOrEqual(last.getCurrentDate(), state.getCurrentDate())) {
                getEntireComputedEphemeris().add(state);
            } else {
                // Insert it at the beginning if it goes there, otherwise search for where it goes
                if (getEntireComputedEphemeris().size() > 0 && JulianDate.greaterThan((getEntireComputedEphemeris().get(0)).getCurrentDate(), state.getCurrentDate())) {
                    getEntireComputedEphemeris().add(0, state);
                } else {
                    for (int i = 0; i < getEntireComputedEphemeris().size(); ++i) {
                        if (JulianDate.greaterThan((getEntireComputedEphemeris().get(i)).getCurrentDate(), state.getCurrentDate())) {
                            getEntireComputedEphemeris().add(i, state);
                            break;
                        }
                    }
                }
            }
        }

        if (!getEphemerisForOverallTrajectory().contains(state)) {
            ITimeBasedState last = lastStateFromList(getEphemerisForOverallTrajectory());
            if (last == null || JulianDate.lessThanOrEqual(last.getCurrentDate(), state.getCurrentDate())) {
                getEphemerisForOverallTrajectory().add(state);
            } else {
                // Insert it at the beginning if it goes there, otherwise search for where it goes
                if (getEphemerisForOverallTrajectory().size() > 0 && JulianDate.greaterThan(getEphemerisForOverallTrajectory().get(0).getCurrentDate(), state.getCurrentDate())) {
                    getEphemerisForOverallTrajectory().add(0, state);
                } else {
                    for (int i = 0; i < getEphemerisForOverallTrajectory().size(); ++i) {
                        if (JulianDate.greaterThan(getEphemerisForOverallTrajectory().get(i).getCurrentDate(), state.getCurrentDate())) {
                            getEphemerisForOverallTrajectory().add(i, state);
                            break;
                        }
                    }
                }
            }
        }

        // New element ids are appended in order of first appearance, without duplicates, so the
        // identifiers also cover elements that only added states carry.
        for (String availableElementId : state.getAvailableElements()) {
            if (!getIdentifiers().contains(availableElementId)) {
                getIdentifiers().add(availableElementId);
            }
        }
    }

    /**
     Gets the ephemeris computed by this propagator, plus any
     states added by <see cref="M:AddEphemerisPoint(Agi.FOUNDATION.Coordinates.ITimeBasedState)"/>,
     ordered by time.
    */
    @Nonnull
    public final List<ITimeBasedState> getEntireComputedEphemeris() {
        return m_entireComputedEphemeris;
    }
    @Nonnull
    private ArrayList<ITimeBasedState> m_entireComputedEphemeris;

    /**
     Gets the portion of the ephemeris that corresponds to
     the entire overall trajectory (i.e. the combined valid trajectory for all segments generated by all involved segment
     results), excluding portions that are overridden by subsequent segment results.
     The ephemeris may be empty if the segment has not been run.
    */
    @Nonnull
    public final List<ITimeBasedState> getEphemerisForOverallTrajectory() {
        return m_ephemerisForOverallTrajectory;
    }

    @Nonnull
    private ArrayList<ITimeBasedState> m_ephemerisForOverallTrajectory;

    /**
     The complete set of unique state element IDs used during propagation of this segment,
     plus those of any states added to its ephemeris.
    */
    @Nonnull
    public final List<String> getIdentifiers() {
        return m_identifiers;
    }
    @Nonnull
    private ArrayList<String> m_identifiers;

    /**
     Gets the state used to initialize this segment, which may be null.
    */
    public final ITimeBasedState getInitialState() {
        return m_initialState;
    }

    /**
     Sets the state used to initialize this segment.

     @param value The state to be used to initialize this segment.
    */
    public final void setInitialState(ITimeBasedState value) {
        m_initialState = value;
    }
    private ITimeBasedState m_initialState;

    /**
     Gets the first state computed by the state computation of this segment,
     or null if nothing was propagated.
    */
    public final ITimeBasedState getFirstPropagatedState() {
        if (this.getEphemerisForOverallTrajectory().size() > 0) {
            int first = 0;
            // The ephemeris is kept ascending by date. When propagating backwards, the first
            // propagated state is therefore the latest one, at the end of the list. Every other
            // direction uses index 0.
            if (this.getPropagationDirection() == IntegrationSense.DECREASING) {
                first = this.getEphemerisForOverallTrajectory().size() - 1;
            }

            return this.getEphemerisForOverallTrajectory().get(first);
        } else {
            return null;
        }
    }

    /**
     Gets final computed state of this segment.
     If nothing was propagated, null will be returned.
    */
    public final ITimeBasedState getFinalPropagatedState() {
        if (this.getEphemerisForOverallTrajectory().size() > 0) {
            int last = 0;
            // This mirrors getFirstPropagatedState. Only INCREASING takes the latest state at the
            // end of the list; any other direction takes index 0, which is the final state of a
            // backward run.
            if (this.getPropagationDirection() == IntegrationSense.INCREASING) {
                last = this.getEphemerisForOverallTrajectory().size() - 1;
            }

            return this.getEphemerisForOverallTrajectory().get(last);
        } else {
            return null;
        }
    }

    /**
     Gets a copy of the state that can be used to initialize subsequent segments,
     chosen by the state for next segment behavior, or null if nothing was propagated.
    */
    @SuppressWarnings("null")
    @Nullable
    public final ITimeBasedState getStateForNextSegment() {
        if (this.getEphemerisForOverallTrajectory().size() > 0) {
            switch (getStateForNextSegmentBehavior()) {
            case PASS_LAST_PROPAGATED_STATE:
                // getEphemerisForOverallTrajectory is non-empty here, so the selected state is not
                // null. A fresh CopyContext per call keeps this clone's mappings separate from any
                // other copy operation.
                return (ITimeBasedState)this.getFinalPropagatedState().clone(new CopyContext());
            case PASS_FIRST_PROPAGATED_STATE:
                return (ITimeBasedState)this.getFirstPropagatedState().clone(new CopyContext());
            default:
                // Any behavior other than the two handled above is rejected rather than guessed
                // at.
                throw new UnsupportedCaseException();
            }
        } else {
            return null;
        }
    }

    /**
     Gets the object (such as a reference frame) that the given element is defined in,
     or null if none is known.

     @param elementIdentification The identification of the element.
    */
    @SuppressWarnings("null")
    public Object getElementDefinedIn(@Nonnull String elementIdentification) {
        // This returns null both for an unknown id and for an id that was stored with a null
        // value.
        return m_definedIns.containsKey(elementIdentification) ? m_definedIns.get(elementIdentification) : null;
    }

    /**
     Sets the object (such as a reference frame) that the given element is defined in.

     @param elementIdentification The identification of the element.
     @param values The object the element is defined in.
    */
    public final void setElementDefinedIn(@Nonnull String elementIdentification, Object values) {
        // A later call for the same id replaces the earlier object.
        m_definedIns.put(elementIdentification, values);
    }
    @Nonnull
    private Map<String, Object> m_definedIns;

    /**
     Gets the propagator that produced these results.
    */
    @Nonnull
    public final SegmentPropagator getPropagator() {
        return m_propagator;
    }
    @Nonnull
    private SegmentPropagator m_propagator;

    /**
     Gets the segment in which the override of this segment's computation starts.
    */
    public final SegmentDefinition getSegmentOverrideStartsIn() {
        return this.segmentOverrideStartsIn;
    }

    /**
     Sets the segment in which the override of this segment's computation starts.
    */
    public final void setSegmentOverrideStartsIn(SegmentDefinition value) {
        this.segmentOverrideStartsIn = value;
    }
    private SegmentDefinition segmentOverrideStartsIn;

    /**
     Gets whether the state computed for this segment is to be replaced by the overriding segment's ephemeris
     for corresponding dates.
    */
    public final boolean getOverrideSegmentListEphemeris() {
        return this.overrideSegmentListEphemeris;
    }

    /**
     Sets whether the state computed for this segment is to be replaced by the overriding segment's ephemeris
     for corresponding dates.
    */
    public final void setOverrideSegmentListEphemeris(boolean value) {
        this.overrideSegmentListEphemeris = value;
    }
    private boolean overrideSegmentListEphemeris;

    /**
     Gets the results for the <see cref="SegmentListPropagator"/> containing
     these results.
    */
    public final SegmentListResults getParentResults() {
        return this.parentResults;
    }

    /**
     Sets the results for the <see cref="SegmentListPropagator"/> containing results.
    */
    public final void setParentResults(SegmentListResults value) {
        this.parentResults = value;
    }
    private SegmentListResults parentResults;

    /**
     Gets a behavior that indicates what to do with the final state when it is used to initialize another segment.
    */
    @Nonnull
    public final StateForNextSegmentBehavior getStateForNextSegmentBehavior() {
        return m_stateForNextSegmentBehavior;
    }
    @Nonnull
    private StateForNextSegmentBehavior m_stateForNextSegmentBehavior = StateForNextSegmentBehavior.getDefault();

    /**
     Gets the <see cref="IntegrationSense"/> direction in which
     this segment was to be computed.
    */
    @Nonnull
    public final IntegrationSense getPropagationDirection() {
        return m_propagationDirection;
    }
    @Nonnull
    private IntegrationSense m_propagationDirection = IntegrationSense.getDefault();

    /**
     Indicates if this segment's computation is completely overridden by another previously computed segment.
    */
    public boolean getSegmentCompletelyOverriddenByOverlappingSegment() {
        return this.segmentCompletelyOverriddenByOverlappingSegment;
    }

    /**
     Indicates if this segment's computation is completely overridden by another previously computed segment.
    */
    public void setSegmentCompletelyOverriddenByOverlappingSegment(boolean value) {
        this.segmentCompletelyOverriddenByOverlappingSegment = value;
    }
    private boolean segmentCompletelyOverriddenByOverlappingSegment;

    /**
     Gets a value that indicates if all subsequent propagation should stop.
    */
    public final boolean getStopAllPropagation() {
        return this.stopAllPropagation;
    }

    /**
     Sets a value that indicates if all subsequent propagation should stop.

     @param value True to stop all propagation; False where propagation may continue.
    */
    public final void setStopAllPropagation(boolean value) {
        this.stopAllPropagation = value;
    }
    private boolean stopAllPropagation;

    /**
     Gets a value that indicates if subsequent segments of the parent <see cref="SegmentListPropagator"/> should be skipped.
    */
    public final boolean getStopPropagationForCurrentSegmentList() {
        return this.stopPropagationForCurrentSegmentList;
    }

    /**
     Sets a value that indicates if subsequent segments of the parent
     <see cref="SegmentListPropagator"/> should be skipped.

     @param value True to stop propagation for the current segment list.
    */
    public final void setStopPropagationForCurrentSegmentList(boolean value) {
        this.stopPropagationForCurrentSegmentList = value;
    }
    private boolean stopPropagationForCurrentSegmentList;

    /**
     Gets whether this segment results was cancelled.
    */
    public final boolean getCanceled() {
        return this.canceled;
    }

    /**
     Sets whether this segment results was cancelled.
    */
    public final void setCanceled(boolean value) {
        this.canceled = value;
    }
    private boolean canceled;

    /**
     Gets the list of adapters used in this segment.
    */
    @Nonnull
    public final List<StateElementAdapter> getAdapters() {
        return m_adaptersFromPreviousSegmentToThisSegment;
    }
    @Nonnull
    private ArrayList<StateElementAdapter> m_adaptersFromPreviousSegmentToThisSegment;

    /**
     Gets an adapter for a particular coordinate with the supplied identification.

     @param elementIdentification The identification name of the desired coordinate.
     @return The requested adapter for the specified identification.  If no such adapter
     exists, null is returned.
    */
    @SuppressWarnings("null")
    @Nullable
    public final StateElementAdapter getAdapter(String elementIdentification) {
        // The first adapter in list order whose identification matches is returned. The result is
        // null when none matches or the list is empty.
        return IterableHelper.firstOrDefault(getAdapters(), new Func2<StateElementAdapter, Boolean>() { public Boolean invoke(StateElementAdapter a) { return ObjectHelper.equals(a.getElementIdentification(), elementIdentification); }});
    }

    /**
     Generates a date-indexed motion collection for a particular coordinate from a List of states.

     @param <T> The desired kind of motion.  Generally this will be a Motion`1, for example <see cref="StateElementBase"/>.
     Specifying the motion can be convenient to avoid calling Downcast when the element being generated is of a known type.
     @param elementIdentification The returned motion collection corresponds to this coordinate.
     @param ephemeris The ephemeris containing the states, and needs to be ordered by time.
     @return A date-indexed motion collection, or an empty collection if the desired motion is not
     found in the first of the passed-in states.
     @exception IllegalStateException Thrown if the state element does not support the requested
     motion order. For example, calling this
     method to retrieve position from a state containing
     only velocity will trigger this exception.

     <remarks>
     This routine will return an empty DateMotionCollection if the first state does not contain the
     desired motion.
     </remarks>
    */
    @SuppressWarnings("null")
    @Nonnull
    public static <T> DateMotionCollection1<T> getDateMotionCollection(String elementIdentification, @Nonnull List<ITimeBasedState> ephemeris) {
        if (ephemeris == null) {
            throw new ArgumentNullException("ephemeris");
        }

        DateMotionCollection1<T> motionCollection = new DateMotionCollection1<T>();
        ITimeBasedState state = ephemeris.get(0);
        if (state == null) {
            throw new IllegalStateException(Localization.getStateMustBeITimeBasedState());
        }

        // Only the first state is checked for the element. If it lacks the element, the result is
        // empty even when later states have it.
        if (!state.getAvailableElements().contains(elementIdentification)) {
            return motionCollection;
        }

        int k = 0;
        int count = ephemeris.size();
        int inc = 1;
        // As in the overall-trajectory overload, the first two states decide the direction. In a
        // descending list the walk goes from the last index down to 0, so dates are added earliest
        // first.
        if (count > 1 && JulianDate.greaterThan(ephemeris.get(0).getCurrentDate(), ephemeris.get(1).getCurrentDate())) {
            // Ephemeris is in decreasing time order.  Iterate backwards
            k = count - 1;
            count = -1;
            inc = -1;
        }
        for (int i = k; i != count; i += inc) {
            ITimeBasedState curState = ephemeris.get(i);
            Motion1<T> stateMotion = curState.<T>getMotion(elementIdentification);
            motionCollection.add(curState.getCurrentDate(), stateMotion);
        }

        return motionCollection;
    }

    /**
     Generates a list of motions for a particular coordinate from a List of states.  States that do not support this element are skipped.

     @param <T> The desired kind of motion.  Generally this will be a Motion`1, for example <see cref="StateElementBase"/>.
     Specifying the motion can be convenient to avoid calling Downcast when the element being generated is of a known type.
     @param elementIdentification The returned motion collection corresponds to this coordinate.
     @param ephemeris The ephemeris containing the states, and needs to be ordered by time.
     @return A list of motions, or an empty list if the desired motion is not found in any of the passed-in states.
     <exception cref="IllegalStateException">Thrown if a state in the ephemeris does not support
     the motion order specified by the data type of the desired motion. For example, calling this
     method to retrieve position from a state containing only velocity will trigger this exception.
     </exception>
     <remarks>
     This routine will return an empty motion list if no states contain the desired motion.
     </remarks>
    */
    @SuppressWarnings("null")
    @Nonnull
    public static <T> ArrayList<Motion1<T>> getMotionCollection(String elementIdentification, @Nonnull List<ITimeBasedState> ephemeris) {
        ArrayList<Motion1<T>> motionCollection = new ArrayList<Motion1<T>>();

        for (ITimeBasedState state : ephemeris) {
            // States without the element are skipped individually, so the result can be shorter
            // than the ephemeris.
            if (state.getAvailableElements().contains(elementIdentification)) {
                motionCollection.add((Motion1<T>)state.<T>getMotion(elementIdentification));
            }
        }

        return motionCollection;
    }

    /**
     Gets a JulianDate.TimeInterval from the first to the last state in the computed
     ephemeris, or TimeInterval.Empty if the ephemeris is empty.
    */
    @SuppressWarnings("null")
    @Nonnull
    public final TimeInterval getTimeIntervalOfEntireComputedEphemeris() {
        // The list is kept ascending by addEphemerisPoint, so index 0 and the last index are taken
        // as the interval's start and end.
        if (this.getEntireComputedEphemeris().size() > 0) {
            return new TimeInterval(
                this.getEntireComputedEphemeris().get(0).getCurrentDate(),
                this.getEntireComputedEphemeris().get(this.getEntireComputedEphemeris().size() - 1).getCurrentDate()
                );
        }
        return TimeInterval.getEmpty();
    }

    /**
     Gets a JulianDate.TimeInterval from the first to the last state in the portion
     of the computed ephemeris that corresponds to the entire overall trajectory, or
     TimeInterval.Empty if the ephemeris is empty.
    */
    @SuppressWarnings("null")
    @Nonnull
    public final TimeInterval getTimeIntervalOfEphemerisForOverallTrajectory() {
        // This relies on the same ascending order that addEphemerisPoint keeps for the
        // overall-trajectory list.
        if (this.getEphemerisForOverallTrajectory().size() > 0) {
            return new TimeInterval(
                this.getEphemerisForOverallTrajectory().get(0).getCurrentDate(),
                this.getEphemerisForOverallTrajectory().get(this.getEphemerisForOverallTrajectory().size() - 1).getCurrentDate());
        }
        return TimeInterval.getEmpty();
    }

    /**
     * Rebuilds the overall-trajectory ephemeris from the entire computed ephemeris, keeping only
     * states whose dates the interval contains. The original order is kept. Whatever was in the
     * overall list before is discarded, including states that were added only to it.
     */
    @SuppressWarnings("null")
    public void cropEphemerisForOverallTrajectory(@Nonnull final IntegrationSense sense, @Nonnull final TimeInterval interval) {
        if (interval == null) {
            throw new ArgumentNullException("interval");
        }

        m_ephemerisForOverallTrajectory.clear();
        ListHelper.addRange(m_ephemerisForOverallTrajectory, IterableHelper.where(m_entireComputedEphemeris, new Func2<ITimeBasedState, Boolean>() {
            public Boolean invoke(ITimeBasedState state) {
                return interval.contains(state.getCurrentDate());
            }
        }));
    }

    /**
     Finds the indices into the entire computed ephemeris of the first run of
     consecutive states at a particular time.
    */
    @SuppressWarnings("null")
    @Nonnull
    public final List<Integer> indexOfStateWithDateFromEntireComputedEphemeris(@Nonnull JulianDate epoch) {
        ArrayList<Integer> indices = new ArrayList<Integer>();
        boolean found = false;
        // Only the first run of consecutive matching dates is reported; the scan stops at the
        // first non-match after a hit. For dates 1, 2, 2, 3, 2 and an epoch of 2, the result is
        // [1, 2]. With no match, the result is an empty list.
        for (int i = 0; i < this.getEntireComputedEphemeris().size(); ++i) {
            if (JulianDate.equals((this.getEntireComputedEphemeris().get(i)).getCurrentDate(), epoch)) {
                indices.add(i);
                found = true;
            } else if (found) {
                break;
            }
        }

        return indices;
    }

    /**
     * Returns null for an empty list. Callers treat that as "append".
     */
    private static ITimeBasedState lastStateFromList(@Nonnull List<ITimeBasedState> list) {
        return list.size() > 0 ? list.get(list.size() - 1) : null;
    }

    /**
     Gets a collection of additional <see cref="SegmentResults"/> associated with this segment.
    */
    public final List<SegmentResults> getAdditionalSegmentResults() {
        return m_additionalSegmentResults;
    }
    private ArrayList<SegmentResults> m_additionalSegmentResults = new ArrayList<SegmentResults>();

    /**
     Searches the additional <see cref="SegmentResults"/>, and recursively their own
     additional results, for the results of the given segment.

     @param segmentIdentifier The segment whose results are wanted.
     @return The <see cref="SegmentResults"/> of the desired <see cref="SegmentDefinition"/>, or null if there is none.
    */
    @Nullable
    public final SegmentResults getResultsOfSegment(SegmentDefinition segmentIdentifier) {
        SegmentResults results = null;

        for (SegmentResults result : m_additionalSegmentResults) {
            // Segments are matched by reference, not by equals. The search is depth-first in list
            // order: each entry is tested, then its own additional results are searched before
            // moving to the next entry. The first match wins.
            if (result.getSegmentIdentifier() == segmentIdentifier) {
                results = result;
                break;
            } else {
                results = result.getResultsOfSegment(segmentIdentifier);
                if (results != null) {
                    break;
                }
            }
        }
        return results;
    }

    /**
     Constructs an instance of a SegmentResults.

     @param propagator The <see cref="SegmentPropagator"/> that will compute the ephemeris.
     @param results The existing <see cref="SegmentResults"/> to copy the ephemeris and settings from.
    */
    @SuppressWarnings("null")
    public SegmentResults(@Nonnull SegmentPropagator propagator, @Nonnull SegmentResults results) {
        if (propagator == null) {
            throw new ArgumentNullException("propagator");
        }
        if (results == null) {
            throw new ArgumentNullException("results");
        }

        // The licenses are checked before any field is set, so a failed check leaves no partly
        // built results.
        ComponentLibrary.getModels().validateLicense();
        ComponentLibrary.getSegmentPropagation().validateLicense();

        // This copies only references: the initial state and every ephemeris state below are the
        // same instances held by the source results, not clones.
        setInitialState(results.getInitialState());
        m_entireComputedEphemeris = new ArrayList<ITimeBasedState>();
        m_ephemerisForOverallTrajectory = new ArrayList<ITimeBasedState>();

        this.m_propagator = propagator;
        m_identifiers = new ArrayList<String>();
        m_adaptersFromPreviousSegmentToThisSegment = new ArrayList<StateElementAdapter>(propagator.getAdapters());
        m_definedIns = new LinkedHashMap<String, Object>();
        // The identifiers come only from the propagator's elements. The states copied below do not
        // add their elements here, unlike addEphemerisPoint.
        for (String id : propagator.getElements()) {
            getIdentifiers().add(id);
            MapHelper.add(m_definedIns, id, propagator.getDefinedIns().get(id));
        }
        m_segmentIdentifier = propagator.getIdentifier();
        m_stateForNextSegmentBehavior = propagator.getStateForNextSegmentBehavior();
        m_propagationDirection = propagator.getPropagationDirection();
        setConfiguration(results.getConfiguration());
        setOverrideSegmentListEphemeris(results.getOverrideSegmentListEphemeris());
        setParentResults(results.getParentResults());
        setSegmentCompletelyOverriddenByOverlappingSegment(results.getSegmentCompletelyOverriddenByOverlappingSegment());
        setSegmentOverrideStartsIn(results.getSegmentOverrideStartsIn());
        setStopAllPropagation(results.getStopAllPropagation());
        setStopPropagationForCurrentSegmentList(results.getStopPropagationForCurrentSegmentList());

        // Both lists are copied in their existing order. No sorting or duplicate check is done,
        // unlike addEphemerisPoint.
        for (ITimeBasedState state : results.getEntireComputedEphemeris()) {
            getEntireComputedEphemeris().add(state);
        }
        for (ITimeBasedState state : results.getEphemerisForOverallTrajectory()) {
            getEphemerisForOverallTrajectory().add(state);
        }
    }

    /**
     Constructs an instance of a SegmentResults.

     @param propagator The <see cref="SegmentPropagator"/> that will compute the ephemeris.
     @param initialState The <see cref="ITimeBasedState"/> from which to compute the ephemeris.
    */
    @SuppressWarnings("null")
    public SegmentResults(@Nonnull SegmentPropagator propagator, ITimeBasedState initialState) {
        if (propagator == null) {
            throw new ArgumentNullException("propagator");
        }

        ComponentLibrary.getModels().validateLicense();
        ComponentLibrary.getSegmentPropagation().validateLicense();

        // The initial state may be null; only the propagator is checked.
        setInitialState(initialState);
        m_entireComputedEphemeris = new ArrayList<ITimeBasedState>();
        m_ephemerisForOverallTrajectory = new ArrayList<ITimeBasedState>();

        this.m_propagator = propagator;
        m_identifiers = new ArrayList<String>();
        m_adaptersFromPreviousSegmentToThisSegment = new ArrayList<StateElementAdapter>(propagator.getAdapters());
        m_definedIns = new LinkedHashMap<String, Object>();
        // The identifiers and defined-ins are filled in the order of the propagator's elements.
        for (String id : propagator.getElements()) {
            getIdentifiers().add(id);
            MapHelper.add(m_definedIns, id, propagator.getDefinedIns().get(id));
        }
        m_segmentIdentifier = propagator.getIdentifier();
        m_stateForNextSegmentBehavior = propagator.getStateForNextSegmentBehavior();
        m_propagationDirection = propagator.getPropagationDirection();
    }

    /**
     Constructs an instance of a SegmentResults.

     @param propagator The <see cref="SegmentPropagator"/> that will compute the ephemeris.
    */
    @SuppressWarnings("null")
    public SegmentResults(@Nonnull SegmentPropagator propagator) {
        if (propagator == null) {
            throw new ArgumentNullException("propagator");
        }

        ComponentLibrary.getModels().validateLicense();
        ComponentLibrary.getSegmentPropagation().validateLicense();

        // Without an initial state, getInitialState returns null until setInitialState is called.
        m_entireComputedEphemeris = new ArrayList<ITimeBasedState>();
        m_ephemerisForOverallTrajectory = new ArrayList<ITimeBasedState>();

        this.m_propagator = propagator;
        m_identifiers = new ArrayList<String>();
        m_adaptersFromPreviousSegmentToThisSegment = new ArrayList<StateElementAdapter>(propagator.getAdapters());
        m_definedIns = new LinkedHashMap<String, Object>();
        for (String id : propagator.getElements()) {
            getIdentifiers().add(id);
            MapHelper.add(m_definedIns, id, propagator.getDefinedIns().get(id));
        }
        m_segmentIdentifier = propagator.getIdentifier();
        m_stateForNextSegmentBehavior = propagator.getStateForNextSegmentBehavior();
        m_propagationDirection = propagator.getPropagationDirection();
    }
}
