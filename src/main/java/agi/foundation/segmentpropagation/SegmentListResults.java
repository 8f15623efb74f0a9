package agi.foundation.segmentpropagation;

import agi.foundation.DateMotionCollection1;
import agi.foundation.Localization;
import agi.foundation.Motion1;
import agi.foundation.compatibility.SimpleEntry;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.ITimeBasedState;
import agi.foundation.coordinates.StateElementAdapter;
import agi.foundation.geometry.GeometryTransformer;
import agi.foundation.geometry.ReferenceFrame;
import agi.foundation.geometry.ReferenceFrameEvaluator;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.CopyForAnotherThread;
import agi.foundation.numericalmethods.IntegrationSense;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeInterval;
import agi.foundation.time.TimeInterval1;
import agi.foundation.time.TimeIntervalCollection;
import agi.foundation.time.TimeIntervalCollection1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 Contains intermediate and final results from the propagation of a segment list.
 */
public class SegmentListResults extends SegmentResults {
  /**
   Initializes a new instance of this class.
   @param propagator
   An object that supports propagation between two times in a {@link SegmentList} or {@link SegmentListSet}.
   */
  public SegmentListResults(@Nonnull SegmentPropagator propagator, @Nonnull SegmentListResults results) {
    super(propagator, results);
    // Copies references to the other instance's segment results, not clones, so both instances
    // share the same segment objects.
    for (SegmentResults segment : results.getSegmentResults()) {
      getSegmentResults().add(segment);
    }
  }

  /**
   Initializes a new instance of this class.
   @param propagator
   An object that supports propagation between two times in a {@link SegmentList} or {@link SegmentListSet}.
   */
  public SegmentListResults(@Nonnull SegmentPropagator propagator) {
    // Casting null to ITimeBasedState selects the initial-state overload; an uncast null would
    // match both two-argument constructors and fail to compile.
    this(propagator, (ITimeBasedState) null);
  }

  /**
   Initializes a new instance of this class.
   @param propagator
   An object that supports propagation between two times in a {@link SegmentList} or {@link SegmentListSet}.
   @param initialState
   The initial state that was used to start this propagation.
   */
  public SegmentListResults(@Nonnull SegmentPropagator propagator, ITimeBasedState initialState) {
    super(propagator, initialState);

  }

  //#region Copying and Cloning

  /**
   Initializes an independent clone of another instance.
   @param existingInstance The instance to copy.
   @param context
   Contains information about what has already been copied.
   */
  protected SegmentListResults(@Nonnull SegmentListResults existingInstance, @Nonnull CopyContext context) {
    super(existingInstance, context);

  }

  @Override
  public Object clone(CopyContext context) {
    // Delegates to the copy constructor so that the context can track what has already been
    // copied.
    return new SegmentListResults(this, context);
  }

  //#endregion

  //#region Public Properties
  /**
   Gets a collection containing not segments but segment boundaries that contain a
   non-overlapping, continuous set of segments from these results.
   */
  public final TimeIntervalCollection1<SegmentDefinition> getSegmentBoundaryTimes() {
    TimeIntervalCollection1<SegmentDefinition> collection = new TimeIntervalCollection1<SegmentDefinition>();
    if (getSegmentResults().size() == 0) {
      return collection; //short-circuit if this list is empty
    }

    // Combine all together into a time interval collection
    int index = 0;
    // Later segments start where the next entry's initial state begins, so the intervals abut with
    // no gap. Nested lists contribute their own boundaries recursively.
    for (SegmentResults segment : getSegmentResults()) {
      if (!segment.getSegmentCompletelyOverriddenByOverlappingSegment()) {
        SegmentListResults listResults = segment instanceof SegmentListResults
          ? (SegmentListResults)segment
          : null;
        if (listResults != null) {
          // Recursively examine the nested list and add its segments as well
          collection.add(listResults.getSegmentBoundaryTimes());
        }
        else {
          JulianDate start = segment.getFirstPropagatedState().getCurrentDate();
          JulianDate stop = segment.getFinalPropagatedState().getCurrentDate();
          // The next entry is used even if it is itself overridden; only the final entry ends at
          // its own last propagated state.
          if (index < getSegmentResults().size() - 1) {
            stop = getSegmentResults().get(index + 1).getInitialState().getCurrentDate();
          }
          collection.add(new TimeInterval1<SegmentDefinition>(start, stop, segment.getSegmentIdentifier()));
        }
      }
      // Index advances for every entry, including skipped ones, so that it stays aligned with
      // getSegmentResults().
      index++;
    }
    return collection;
  }
  //#endregion

  //#region Public Methods

  /**
   Finds or propagates the state at the given date in the latest segment whose computed ephemeris
   contains that date, adapts it through that segment and all following segments, and stores it.
   @param date The date to be propagated to.
   @return The computed state at date, or null if no segment covers the date or no state could be computed.
   */
  public ITimeBasedState propagateToAssumingTimeBasedStates(@Nonnull JulianDate date, SegmentResults segmentBeingSearched, SegmentListResults listSearched) {
    // Searches from the last segment backward so that a later segment covering the date wins over
    // an earlier overlapping one.
    for (int i = getSegmentResults().size() - 1; i >= 0; i--) {
      SegmentResults segment = getSegmentResults().get(i);
      if (segment.getTimeIntervalOfEntireComputedEphemeris().contains(date)) {
        ITimeBasedState state = null;
        List<Integer> indices = segment.indexOfStateWithDateFromEntireComputedEphemeris(date);
        // When several stored states share the date, increasing propagation takes the last match
        // and decreasing takes the first.
        if (indices.size() > 0) {
          if (segment.getPropagationDirection() == IntegrationSense.INCREASING) {
            state = segment.getEntireComputedEphemeris().get(indices.get(indices.size() - 1));
          }
          else {
            state = segment.getEntireComputedEphemeris().get(indices.get(0));
          }
        }
        else {
          // No stored state at this date, so the segment's propagator computes one.
          state = segment.getPropagator().propagateTo(segment, date);
        }

        if (state != null) {
          // Remember this state so that it can be part of the final ephemeris
          if (!segment.getEntireComputedEphemeris().contains(state)) {
            segment.addEphemerisPoint(state);
          }
          // The adapters below modify the state in place, so they work on a clone and the point
          // stored in the segment stays unadapted.
          ITimeBasedState ownedState = (ITimeBasedState)state.clone(new CopyForAnotherThread());

          // Now adapt it through this segment and all the following ones
          for (int j = i; j < getSegmentResults().size(); j++) {
            SegmentResults adjSegment = getSegmentResults().get(j);
            for (StateElementAdapter adapter : adjSegment.getAdapters()) {
              // Only modify the element if the state contains it.
              if (ownedState.getAvailableElements().contains(adapter.getElementIdentification())) {
                adapter.modifyElementInState(ownedState, ownedState);
              }
            }
          }

          // Remember this state as well
          addEphemerisPoint(ownedState);

          return ownedState;
        }
      }
    }
    return null;
  }

  /**
   * Walks from the last chunk backward so later segments take precedence over overlapping earlier
   * ones, trims each earlier chunk to the times not yet covered, then reverses. Chunk i must pair
   * with segment result i, and every chunk must hold at least one state.
   */
  private static List<Map.Entry<List<ITimeBasedState>, SegmentResults>> createListOfNonOverlappingEphemerisSets(
    @Nonnull IntegrationSense finalEphemerisSense,
    List<List<ITimeBasedState>> listOfListChunkedEphemeris,
    SegmentListResults results) {
    List<Map.Entry<List<ITimeBasedState>, SegmentResults>> nonOverlappingEphemerisSets =
      new ArrayList<Map.Entry<List<ITimeBasedState>, SegmentResults>>();
    if (listOfListChunkedEphemeris.size() == 0) {
      return nonOverlappingEphemerisSets; //short-circuit if this list is empty
    }

    // Add the last segment as the starting point for the final ephemeris.
    int i = listOfListChunkedEphemeris.size() - 1;
    List<ITimeBasedState> subEphemeris = new ArrayList<ITimeBasedState>();
    for (ITimeBasedState state : listOfListChunkedEphemeris.get(i)) {
      subEphemeris.add(state);
    }
    nonOverlappingEphemerisSets.add(new SimpleEntry<List<ITimeBasedState>, SegmentResults>(subEphemeris,
                                                                                               results.getSegmentResults().get(i)));
    // A single segment has nothing to overlap with, so it is kept whole.
    if (listOfListChunkedEphemeris.size() == 1) {
      return nonOverlappingEphemerisSets; //short-circuit when there are no overlapping segments
    }

    SegmentResults latestSeg = results.getSegmentResults().get(i);
    SegmentResults adjSeg = null;
    List<ITimeBasedState> addedStates = null;

    // Throws if the last chunk is empty, since its first and last states set the interval.
    TimeInterval latestTime = new TimeInterval(listOfListChunkedEphemeris.get(i).get(0).getCurrentDate(),
      listOfListChunkedEphemeris.get(i).get(listOfListChunkedEphemeris.get(i).size() - 1).getCurrentDate());

    // Collection of times we've seen so far.
    TimeIntervalCollection knownTimes = new TimeIntervalCollection();
    knownTimes.add(latestTime);

    // Search the ephemeris of each segment extraction for a chunk of
    // times we haven't seen before.
    i = listOfListChunkedEphemeris.size() - 2;
    while (i >= 0) {
      adjSeg = results.getSegmentResults().get(i);
      ITimeBasedState firstAdjState = listOfListChunkedEphemeris.get(i).get(0);
      ITimeBasedState lastAdjState = listOfListChunkedEphemeris.get(i).get(listOfListChunkedEphemeris.get(i).size() - 1);

      TimeInterval adjTime = new TimeInterval(firstAdjState.getCurrentDate(),
        lastAdjState.getCurrentDate());

      // Strict comparisons: chunks that only touch at an endpoint are not treated as overlapping
      // here and go to the union branch below.
      if (JulianDate.lessThan(latestTime.getStart(), adjTime.getStop()) &&
        JulianDate.lessThan(adjTime.getStart(), latestTime.getStop())) {
        //check to see if the times overlap

        JulianDate start;

        // Check for special cases
        if (latestSeg.getPropagationDirection() == IntegrationSense.INCREASING
          && adjSeg.getPropagationDirection() == IntegrationSense.INCREASING) {
          // Both increasing, e.g. latest [10,20] and adj [5,15]: adj becomes [5,10]; adj [12,18]
          // collapses to the single instant 10.
          if (JulianDate.greaterThanOrEqual(adjTime.getStart(), latestTime.getStart())) {
            // "adjSeg contained in latestSeg" case... keep only the first point from adjTime
            // to avoid duplication in the ephemeris
            adjTime = new TimeInterval(latestTime.getStart(), latestTime.getStart(), false, false);
          }
          else {
            // Keep only the difference
            adjTime = new TimeInterval(adjTime.getStart(), latestTime.getStart());
          }
        }
        else if (latestSeg.getPropagationDirection() != adjSeg.getPropagationDirection()) {
          // A reversal in the propagation direction.
          if (JulianDate.lessThanOrEqual(adjTime.getStart(), latestTime.getStart()) &&
            finalEphemerisSense == IntegrationSense.INCREASING) {
            // Special case where the latest segment peeks in the middle of the current segment.
            // Since we're moving forward, keep this front part of the segment.
            adjTime = new TimeInterval(adjTime.getStart(), latestTime.getStart());
          }
          else if (JulianDate.greaterThanOrEqual(adjTime.getStop(), latestTime.getStop()) &&
            finalEphemerisSense == IntegrationSense.DECREASING) {
            // Special case where we're moving backwards and we keep the back part of the current segment.
            adjTime = new TimeInterval(latestTime.getStop(), adjTime.getStop());
          }
          else {
            // Defaults to just keep one point.
            start = finalEphemerisSense == IntegrationSense.INCREASING ? latestTime.getStart() : latestTime.getStop();
            // Direction reversal with no front or back part to keep: collapse to latest's start
            // when the final ephemeris increases, otherwise to its stop.
            adjTime = new TimeInterval(start, start, false, false);
          }
        }
        else if (latestSeg.getPropagationDirection() == IntegrationSense.DECREASING
          && adjSeg.getPropagationDirection() == IntegrationSense.DECREASING) {
          // Both decreasing, e.g. latest [10,20] and adj [15,25]: adj becomes [20,25]; adj [12,18]
          // collapses to the single instant 20.
          if (JulianDate.lessThanOrEqual(adjTime.getStop(), latestTime.getStop())) {
            // "adjSeg contained in latestSeg" case... keep only the last point from adjTime
            // to avoid duplication in the ephemeris
            adjTime = new TimeInterval(latestTime.getStop(), latestTime.getStop(), false, false);
          }
          else {
            // Keep only the difference
            adjTime = new TimeInterval(latestTime.getStop(), adjTime.getStop());
          }
        }
      }
      else {
        // Keep only the non-overlapping portion
        TimeIntervalCollection unionResult = new TimeIntervalCollection(knownTimes);
        // Adds adj to a copy so knownTimes can be compared before and after.
        unionResult.add(adjTime);
        if (JulianDate.notEquals(adjTime.getStart(), adjTime.getStop())) {
          // Same count, start and stop means adj lies entirely inside times already covered, so
          // only one boundary instant is kept.
          if (unionResult.size() == knownTimes.size() && JulianDate.equals(knownTimes.getStart(), unionResult.getStart()) && JulianDate.equals(knownTimes.getStop(), unionResult.getStop())) {
            // Keep only one point if the known times equal what was in the union
            if (finalEphemerisSense == IntegrationSense.INCREASING) {
              adjTime = new TimeInterval(knownTimes.getStart(), knownTimes.getStart(), false, false);
            }
            else {
              adjTime = new TimeInterval(knownTimes.getStop(), knownTimes.getStop(), false, false);
            }
          }
          else if (finalEphemerisSense == IntegrationSense.INCREASING) {
            if (JulianDate.lessThan(adjTime.getStart(), knownTimes.getStart())) {
              adjTime = new TimeInterval(adjTime.getStart(), knownTimes.getStart());
            }
            else {
              // Keep only one point, this is a fully contained segment
              adjTime = new TimeInterval(knownTimes.getStart(), knownTimes.getStart(), false, false);
            }
          }
          else if (finalEphemerisSense == IntegrationSense.DECREASING) {
            // When the final ephemeris decreases and adj does not reach past the known stop, adj
            // is left as it was.
            if (JulianDate.greaterThan(adjTime.getStop(), knownTimes.getStop())) {
              adjTime = new TimeInterval(knownTimes.getStop(), adjTime.getStop());
            }
          }
          else {
            // Keep only one point
            adjTime = new TimeInterval(knownTimes.getStop(), knownTimes.getStop(), false, false);
          }
        }
      }
      // Records the trimmed interval, not the original, so earlier chunks are only trimmed against
      // what is actually kept.
      knownTimes.add(adjTime);

      if (!adjTime.getIsEmpty()) {

        // Propagate the segment to the required times if they are not
        // within the ephemeris.
        if (JulianDate.greaterThan(adjTime.getStart(), adjSeg.getTimeIntervalOfEntireComputedEphemeris().getStart())) {
          adjSeg.getPropagator().propagateToIfRequired(adjSeg, adjTime.getStart());
        }
        if (JulianDate.lessThan(adjTime.getStop(), adjSeg.getTimeIntervalOfEntireComputedEphemeris().getStop())) {
          adjSeg.getPropagator().propagateToIfRequired(adjSeg, adjTime.getStop());
        }
      }

      // Collect the states of this segment that fall within the adjusted interval.
      addedStates = new ArrayList<ITimeBasedState>();
      if (TimeInterval.notEquals(adjTime, TimeInterval.getEmpty())) {
        for (ITimeBasedState adjStkState : adjSeg.getEntireComputedEphemeris()) {
          if (adjTime.contains(adjStkState.getCurrentDate())) {
            addedStates.add(adjStkState);
          }
        }
        // A segment reduced to one instant yields nothing unless that instant is its only state.
        if (addedStates.size() == 1 && adjSeg.getEntireComputedEphemeris().size() > 1 && JulianDate.equals(adjTime.getStart(), adjTime.getStop())) {
          addedStates.clear();
        }
      }
      // An empty list is still added so that the pairing of chunk and segment survives; later code
      // crops such a segment to the empty interval.
      nonOverlappingEphemerisSets.add(new SimpleEntry<List<ITimeBasedState>, SegmentResults>(addedStates, results.getSegmentResults().get(i)));

      // The next, earlier chunk is compared against this segment's direction and trimmed interval.
      latestSeg = adjSeg;
      latestTime = adjTime;
      --i;
    }

    // Restores segment order, since entries were added last segment first.
    Collections.reverse(nonOverlappingEphemerisSets);
    return nonOverlappingEphemerisSets;
  }

  /**
   Synchronizes the results' overall trajectories stored in this instance with the last propagated ephemeris that it references.
   Use this method if the ephemeris calculations from the contained segments have changed but the preparation of those changes
   in an overall trajectory was not handled automatically.
   */
  public void regenerateEphemerisForOverallTrajectory() {
    generateOverallTrajectory(this, /* ephemerisSets= */null, true);
  }

  /**
   Provides a way to inquire a propagated {@link SegmentList} or {@link SegmentListSet} results instance for an element
   at what effectively is the final segment or set of segments propagated.
   @param elementIdentification
   The {@link StateElementAdapter#getElementIdentification()} to find an adapted element.
   @return The segment list result's elementDefinedIn value or null if no element could be determined.
   */
  @Override
  public Object getElementDefinedIn(String elementIdentification) {
    if (getSegmentResults().size() > 0) {
      // The last segment is the latest propagated, so its definition governs the list.
      return getSegmentResults().get(getSegmentResults().size() - 1).getElementDefinedIn(elementIdentification);
    }
    return null;
  }

  /**
   Prepares the segment list result's overall trajectory; an optimized version of the ephemeris suitable for a
   continuous ephemeris when generated from adapted segment states,
   and without mathematical discontinuities associated with internal states within the segment when propagated separately.
   @param adjustedResults The results whose overall trajectory is prepared.
   @param ephemerisSets A list of a list of an ephemeris points computed for different segments.
   If null, the entire computed ephemeris of each contained segment is used.
   @param adaptElements Sets whether additional points for each segment should be added
   for correct state elements defined in subsequent segments.
   */
  public static void generateOverallTrajectory(SegmentListResults adjustedResults, List<List<ITimeBasedState>> ephemerisSets, boolean adaptElements) {
    if (ephemerisSets == null) {
      // Built before the empty check; each entry is the segment's own ephemeris list, not a copy.
      ephemerisSets = adjustedResults.createListOfListOfEphemeris();
    }

    if (adjustedResults.getSegmentResults().size() == 0) {
      return; // short-circuit if this list is empty
    }

    // Before adapting elements within each segment's ephemeris trajectory,
    // we first reduce them down to non-overlapping ephemeris sets so that we don't adapt the same time twice.
    List<Map.Entry<List<ITimeBasedState>, SegmentResults>> nonOverlappingEphemerisSets =
      createListOfNonOverlappingEphemerisSets(adjustedResults.getPropagationDirection(), ephemerisSets, adjustedResults);

    // Each segment's overall ephemeris is cropped to its kept span; a segment with no kept states
    // is cropped to the empty interval.
    for (Map.Entry<List<ITimeBasedState>, SegmentResults> segState : nonOverlappingEphemerisSets) {
      if (segState.getKey().size() > 0) {
        // Crop the ephemeris for the overall trajectory to the time interval of the non-overlapping states.
        segState.getValue().cropEphemerisForOverallTrajectory(adjustedResults.getPropagationDirection(),
          new TimeInterval(segState.getKey().get(0).getCurrentDate(),
            segState.getKey().get(segState.getKey().size() - 1).getCurrentDate()));
      }
      else {
        segState.getValue().cropEphemerisForOverallTrajectory(adjustedResults.getPropagationDirection(), TimeInterval.getEmpty());
      }
    }

    // Once the non-overlapping segments are identified, we create a continuous ephemeris by adapting the elements.
    List<ITimeBasedState> adaptedEphemeris = adjustedResults.createAdaptedEphemeris(adjustedResults.getPropagationDirection(), nonOverlappingEphemerisSets, adaptElements);
    updateEphemerisInEntireAndOverallResults(adjustedResults, adaptedEphemeris);
  }

  /**
   Iterates over segment result states, adapting elements found in subsequent segments
   into the elements specified by their segments adapter definition.
   @param propDir The propagation direction of the results.
   @param nonOverlappingEphemerisSets  Sets of non-overlapping ephemeris.
   @param adaptElements Sets whether additional points for each segment should be added for correct state elements defined in subsequent segments.
   @return A list of ITimeBasedStates that have the correct state elements defined
   through the subsequent segments propagated.
   */
  private final List<ITimeBasedState> createAdaptedEphemeris(@Nonnull IntegrationSense propDir,
                                                       List<Map.Entry<List<ITimeBasedState>, SegmentResults>> nonOverlappingEphemerisSets,
                                                       boolean adaptElements) {
    List<ITimeBasedState> adaptedEphemeris = new ArrayList<ITimeBasedState>();
    // One copy context is shared by every chunk and every adapter pass.
    CopyContext ctx = new CopyContext(); //shared context

    for (int curState = 0; curState < nonOverlappingEphemerisSets.size(); curState++) {
      int curSeg = curState;
      if (propDir == IntegrationSense.DECREASING) {
        // With decreasing propagation the sets are consumed from last to first.
        curSeg = nonOverlappingEphemerisSets.size() - curState - 1; //reverse propagation so latest segments get processed first
      }
      Map.Entry<List<ITimeBasedState>, SegmentResults> segState = nonOverlappingEphemerisSets.get(curSeg);

      List<ITimeBasedState> sourceChunkedEphemeris = segState.getKey();

      // Adapt the elements of this ephemeris if requested.
      if (adaptElements) {
        int index = -1;
        // Adaptation applies only when this list's propagator is a SegmentListPropagator;
        // otherwise chunks are appended unchanged.
        SegmentPropagator listPropagator = getPropagator();
        SegmentListPropagator segmentList = listPropagator instanceof SegmentListPropagator
          ? (SegmentListPropagator) listPropagator
          : null;
        if (segmentList != null) {
          for (int i = 0; i < segmentList.getSegments().size(); i++) {
            // Identifiers are compared by reference, not with equals.
            if (segmentList.getSegments().get(i).getIdentifier() == segState.getValue().getSegmentIdentifier()) {
              index = i + 1;   // we have the segment, remember the next segment in the list
              break;
            }
          }

          // Only adapt if the segment was found (index != -1) and is not the last one in the list,
          // since the last segment's data doesn't need to be adapted.
          if (index != segmentList.getSegments().size() && index != -1) {
            for (int i = index; i < segmentList.getSegments().size(); i++) {
              // Apply the adapters of each following segment in turn.
              sourceChunkedEphemeris = StateElementAdapterHelpers.adaptEphemeris(sourceChunkedEphemeris, segmentList.getSegments().get(i).getAdapters(), ctx);
            }
          }
        }
      }

      // Appends in processing order; no sorting or duplicate removal happens here.
      for (ITimeBasedState stkState : sourceChunkedEphemeris) {
        adaptedEphemeris.add(stkState);
      }
    }
    return adaptedEphemeris;
  }

  /**
   Removes ephemeris from the ephemeris for overall trajectory
   that fall outside of the start and stop times.
   @param propDir The propagation direction of the resulting overall trajectory.
   @param startStop The start and stop times of the resulting overall trajectory.
   */
  @Override
  public void cropEphemerisForOverallTrajectory(@Nonnull IntegrationSense propDir, TimeInterval startStop) {
    // Crops this instance's own overall ephemeris first, then each contained segment's.
    super.cropEphemerisForOverallTrajectory(propDir, startStop);

    // Crop the overall ephemeris of each segment to the interval.
    for (int segIndex = getSegmentResults().size() - 1; segIndex >= 0; --segIndex) {
      List<ITimeBasedState> ephemerisForOverallTrajectory = getSegmentResults().get(segIndex).getEphemerisForOverallTrajectory();
      for (int index = 0; index < ephemerisForOverallTrajectory.size(); index++) {
        ITimeBasedState state = ephemerisForOverallTrajectory.get(index);
        if (!startStop.contains(state.getCurrentDate())) {
          // Removing shifts later elements left, so the index steps back to revisit the slot.
          ephemerisForOverallTrajectory.remove(state);
          index--;
        }
      }
    }
  }

  /**
   Collects the entire computed ephemeris of each contained segment into a single list.
   @return a list-of-list of ephemeris points for each contained segment.
   */
  private final List<List<ITimeBasedState>> createListOfListOfEphemeris() {
    List<List<ITimeBasedState>> listOfListOfEphemeris = new ArrayList<List<ITimeBasedState>>();
    for (SegmentResults segment : getSegmentResults()) {
      listOfListOfEphemeris.add(segment.getEntireComputedEphemeris());
    }
    return listOfListOfEphemeris;
  }

  /**
   Update the segment results' entire and overall ephemeris with the adapted ephemeris points.
   @param segmentListResults A {@link SegmentListResults} object containing the ephemeris and associated segment propagation information for each segment.
   @param adaptedEphemeris A list ephemeris points from the set of segment results adapted using the segment.Adapters list ephemeris points for each contained segment.
   */
  private static void updateEphemerisInEntireAndOverallResults(SegmentResults segmentListResults, List<ITimeBasedState> adaptedEphemeris) {
    // Replace the entire and overall ephemeris in the segment results with the adapted ephemeris,
    // skipping states that share their date with both neighbors.

    segmentListResults.getEntireComputedEphemeris().clear();
    segmentListResults.getEphemerisForOverallTrajectory().clear();
    for (int i = 0; i < adaptedEphemeris.size(); i++) {
      ITimeBasedState state = adaptedEphemeris.get(i);
      // The first and last states are always kept, and short-circuiting keeps i-1 and i+1 in
      // range. An interior state is dropped only when its date equals both neighbours' dates:
      // dates 1,2,2,2,3 become 1,2,2,3.
      if (i == 0 || i == adaptedEphemeris.size() - 1 || !JulianDate.equals(state.getCurrentDate(), adaptedEphemeris.get(i - 1).getCurrentDate()) ||
        !JulianDate.equals(state.getCurrentDate(), adaptedEphemeris.get(i + 1).getCurrentDate())) {
        segmentListResults.getEntireComputedEphemeris().add(state);
        segmentListResults.getEphemerisForOverallTrajectory().add(state);
      }
    }
  }
  //#endregion

  //#region Package Specific

  /**
   Gets the results from the final segment in this list, or null if the list is empty.
   */
  public SegmentResults getFinalSegmentResult() {
    if (getSegmentResults().size() != 0) {
      return getSegmentResults().get(getSegmentResults().size() - 1);
    }
    return null;
  }

  /**
   Gets the results from the final segment in the nested list
   */
  public final SegmentResults getFinalNestedSegmentResult() {
    // Works on a copy so that flattening nested lists never alters the real results.
    List<SegmentResults> combinedList = new ArrayList<SegmentResults>(getSegmentResults());
    while (combinedList.size() > 0) {
      SegmentResults finalSeg = combinedList.get(combinedList.size() - 1);
      SegmentListResults pendingListResults = finalSeg instanceof SegmentListResults
        ? (SegmentListResults)finalSeg
        : null;
      if (pendingListResults == null) {
        return finalSeg;
      }

      // A trailing nested list is replaced by its own entries; an empty nested list just drops out
      // and the previous entry is examined. Returns null when nothing but empty lists remain.
      combinedList.remove(combinedList.size() - 1);
      for (SegmentResults segment : pendingListResults.getSegmentResults()) {
        combinedList.add(segment);
      }
    }
    return null;
  }

  public final List<SegmentResults> getSegmentResults() {
    return getAdditionalSegmentResults();
  }

  @Override
  public <T> DateMotionCollection1<T> getDateMotionCollectionOfOverallTrajectory(String motionIdentification) {
    DateMotionCollection1<T> dateMotionCollection = new DateMotionCollection1<T>();
    for (SegmentResults segment : getSegmentResults()) {
      SegmentListResults listResults = segment instanceof SegmentListResults
        ? (SegmentListResults)segment
        : null;
      if (listResults != null) {
        // Recursively examine the nested list and add their ephemeris as well
        DateMotionCollection1<T> subCollection = listResults.<T>getDateMotionCollectionOfOverallTrajectory(motionIdentification);
        // Empty nested contributions are skipped.
        if (subCollection.getCount() != 0) {
          this.<T>addSubSegmentEphemerisToDateMotionCollection(
            dateMotionCollection, subCollection.getMotions(), subCollection.getDates(), segment);
        }
      }
      else {
        List<ITimeBasedState> ephemeris = segment.getEphemerisForOverallTrajectory();
        List<Motion1<T>> motions = new ArrayList<Motion1<T>>();
        List<JulianDate> dates = new ArrayList<JulianDate>();
        for (int i = 0; i < ephemeris.size(); i++) {
          ITimeBasedState state = ephemeris.get(i);
          JulianDate time = state.getCurrentDate();
          Motion1<T> motion = state.<T>getMotion(motionIdentification);
          dates.add(time);
          motions.add(motion);
        }
        // Passes the segment so that its last point is dropped unless it is this list's final
        // segment.
        this.<T>addSubSegmentEphemerisToDateMotionCollection(
          dateMotionCollection, motions, dates, segment);
      }
    }
    return dateMotionCollection;
  }

  @Override
  public DateMotionCollection1<Cartesian> getDateMotionCollectionOfOverallTrajectory(
    String motionIdentification, ReferenceFrame referenceFrame) {
    DateMotionCollection1<Cartesian> dateMotionCollection = new DateMotionCollection1<Cartesian>();
    if (!getIdentifiers().contains(motionIdentification)) {
      // Without the identifier, the first segment's ephemeris below may not exist.
      return dateMotionCollection; // Quit early to avoid throwing exception for no segments
    }
    // Requires a first segment with at least one computed state; its derivative order is used for
    // every segment's transformation.
    int order = getSegmentResults().get(0)
                                            .getEntireComputedEphemeris()
                                            .get(0)
                                            .getMotion(motionIdentification)
                                            .getOrder();

    for (SegmentResults segment : getSegmentResults()) {
      SegmentListResults listResults = segment instanceof SegmentListResults
        ? (SegmentListResults)segment
        : null;
      if (listResults != null) {
        // Recursively examine the nested list and add their ephemeris as well
        DateMotionCollection1<Cartesian> subCollection = listResults.getDateMotionCollectionOfOverallTrajectory(motionIdentification, referenceFrame);
        this.<Cartesian>addSubSegmentEphemerisToDateMotionCollection(
          dateMotionCollection, subCollection.getMotions(), subCollection.getDates(), segment);
      }
      else {
        List<ITimeBasedState> ephemeris = segment.getEphemerisForOverallTrajectory();

        // Each leaf segment's motion is taken in the frame its adapters define it in; no frame
        // means the motion cannot be transformed.
        ReferenceFrame sourceFrame = (ReferenceFrame)segment.getElementDefinedIn(motionIdentification);
        if (sourceFrame == null) {
          throw new IllegalStateException(Localization.getNoAdapterWithReferenceFrameFound());
        }

        List<Motion1<Cartesian>> motions = new ArrayList<Motion1<Cartesian>>();
        List<JulianDate> dates = new ArrayList<JulianDate>();
        // Transforms only when frames differ, evaluating the transformation separately at every
        // date.
        if (!sourceFrame.isSameDefinition(referenceFrame)) {
          // Create a transformation evaluator between the two frames
          ReferenceFrameEvaluator transform = GeometryTransformer.getReferenceFrameTransformation(sourceFrame, referenceFrame);

          for (int i = 0; i < ephemeris.size(); i++) {
            ITimeBasedState state = ephemeris.get(i);
            JulianDate time = state.getCurrentDate();
            Motion1<Cartesian> motion = transform.evaluate(time, order).transform(state.<Cartesian>getMotion(motionIdentification), order);
            dates.add(time);
            motions.add(motion);
          }

          this.<Cartesian>addSubSegmentEphemerisToDateMotionCollection(
            dateMotionCollection, motions, dates, segment);
        }
        else {
          for (int i = 0; i < ephemeris.size(); i++) {
            ITimeBasedState state = ephemeris.get(i);
            JulianDate time = state.getCurrentDate();
            Motion1<Cartesian> motion = state.<Cartesian>getMotion(motionIdentification);
            dates.add(time);
            motions.add(motion);
          }
          this.<Cartesian>addSubSegmentEphemerisToDateMotionCollection(
            dateMotionCollection, motions, dates, segment);
        }
      }
    }
    return dateMotionCollection;
  }

  /**
   Adds the specified ephemeris to the specified collection with no additional sorting or validation.
   */
  private final <T> void addSubSegmentEphemerisToDateMotionCollection(
    DateMotionCollection1<T> collection, List<Motion1<T>> motions,
    List<JulianDate> dates, SegmentResults currentSegment) {
    // Add the ephemeris except for the final ephemeris point, unless this is the last segment.
    // Contributions are appended, unless they start before the first date already in the collection,
    // in which case they are inserted at the front.

    int offset = 1;
    // Drops the last point of each segment, since the next segment repeats that instant, except
    // for this list's final segment, matched by identifier reference. A 5-point segment adds 4
    // points, or 5 if it is the final one.
    if ((currentSegment != null) &&
      (currentSegment.getSegmentIdentifier() == getSegmentResults().get(getSegmentResults().size() - 1).getSegmentIdentifier())) {
      offset = 0;
    }
    int numItemsInSegment = motions.size();
    int startIndex = 0;
    int endIndex = numItemsInSegment - offset;
    // Nothing is added when the segment contributes no points.
    if (endIndex <= 0) {
      return;
    }
    // The chunk is prepended when it starts before the collection's first date; inserting at index
    // j keeps it in its own order at the front.
    boolean append = collection.getCount() == 0 || JulianDate.lessThanOrEqual(collection.getDates().get(0), dates.get(0));
    for (int j = startIndex; j < endIndex; j++) {
      JulianDate date = dates.get(j);
      Motion1<T> motion = motions.get(j);
      if (append) {
        collection.add(date, motion);
      }
      else {
        collection.insertItem(j, date, motion);
      }
    }
  }

  /**
   Determines whether the specified segment is contained in this list's hierarchy of segments.
   @param segment The segment id to search for.
   @return True if the segment is contained in this list, otherwise false.
   */
  public final boolean isSegmentContainedInThisList(SegmentDefinition segment) {
    // Compares identifiers by reference and searches nested lists depth-first, last entry first.
    for (int i = getSegmentResults().size() - 1; i >= 0; i--) {
      SegmentResults segmentResult = getSegmentResults().get(i);

      // Directly found in the list
      if (segmentResult.getSegmentIdentifier() == segment) {
        return true;
      }

      SegmentListResults nestedResults = segmentResult instanceof SegmentListResults
        ? (SegmentListResults)segmentResult
        : null;
      if (nestedResults != null) {
        // Contained in the hierarchy?
        if (nestedResults.isSegmentContainedInThisList(segment)) {
          return true;
        }
      }
    }

    return false;
  }
  //#endregion
}
