/*
 * Builds and runs the propagation of a list of segments. The constructor makes one sub-propagator
 * per segment and gathers their original configurations into a SegmentListConfiguration.
 * propagateSegments runs the sub-propagators in list order, feeding each one's state for the next
 * segment into the next one's configuration, merging identifiers into the parent results and
 * stopping on cancellation or stop-all. propagateTo finds the sub-result whose ephemeris interval
 * holds a date, and applyResults hands sub-results back to sub-propagators by position.
 */
package agi.foundation.segmentpropagation;

import agi.foundation.EvaluatorGroup;
import agi.foundation.ITrackCalculationProgress;
import agi.foundation.Localization;
import agi.foundation.PropertyInvalidException;
import agi.foundation.compatibility.ArgumentException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.ITimeBasedState;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.time.JulianDate;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/** 
 Controller for propagating a <see cref="T:agi.foundation.segmentpropagation.SegmentList" /> using a
 <see cref="T:agi.foundation.segmentpropagation.SegmentListConfiguration" /> to produce 
 a <see cref="T:agi.foundation.segmentpropagation.SegmentListResults" />.
*/
public class SegmentListPropagator extends SegmentPropagator
{
    /**
     * Each sub-propagator is initialized from segmentToInitializeNextSegmentWith. That value
     * starts as this list's own definition and moves to a sub-segment only when that sub-segment
     * does not pass all elements on to the next segment.
     */
    public SegmentListPropagator(SegmentDefinition definition,
                                 SegmentList segment,
                                 EvaluatorGroup metaEvaluatorGroup)
    {
        super(definition, segment, metaEvaluatorGroup);

        m_segments = new ArrayList<SegmentPropagator>();

        SegmentDefinition segmentToInitializeNextSegmentWith = definition;
        SegmentListConfiguration newConfiguration = createNewConfiguration();
        for (SegmentDefinition subSegment : segment.getSegments())
        {
            // When the current initializer is itself a SegmentList, the segment that list chose
            // via getSegmentToInitializeNextSegmentWith is passed instead of the list.
            SegmentList subSegmentList = segmentToInitializeNextSegmentWith instanceof SegmentList ?
                (SegmentList)segmentToInitializeNextSegmentWith : null;
            SegmentPropagator segmentPropagator = subSegment.getSegmentPropagator(
                metaEvaluatorGroup, segmentToInitializeNextSegmentWith != null && subSegmentList != null ?
                                        subSegmentList.getSegmentToInitializeNextSegmentWith() :
                                        segmentToInitializeNextSegmentWith);

            // Example: with segments A, B, C where only B passes all elements, A is initialized
            // from this definition and B from A. C is also initialized from A, because B never
            // became the initializer.
            if (!subSegment.getPassAllElementsToNextSegment())
            {
                segmentToInitializeNextSegmentWith = subSegment;
            }

            m_segments.add(segmentPropagator);
            // setSegmentConfiguration replaces an entry whose segment is the same reference, also
            // inside nested lists, so a repeated segment does not add a second entry.
            SegmentConfiguration subConfiguration = segmentPropagator.getOriginalConfiguration();
            newConfiguration.setSegmentConfiguration(subSegment, subConfiguration);
        }

        // Kept so propagateSegment and propagateSegments can fall back to it when they are given
        // no configuration.
        setOriginalConfiguration(newConfiguration);
    }

    /** 
     Copy constructor.  Do not call this directly.  Instead call clone.
     
     <param name="other">The instance to clone.</param>
     <param name="copyContext">The context to use when copying.</param>
    */
    protected SegmentListPropagator(@Nonnull SegmentListPropagator other, @Nonnull CopyContext copyContext)
    {
        super(other, copyContext);

        // Each sub-propagator is cloned with the same copyContext, so the copy owns its own
        // sub-propagators rather than sharing the other instance's.
        ArrayList<SegmentPropagator> segments = new ArrayList<SegmentPropagator>();
        for (SegmentPropagator segmentPropagator : other.m_segments)
        {
            segments.add((SegmentPropagator)segmentPropagator.clone(copyContext));
        }
        m_segments = segments;
    }

    public Object clone(CopyContext copyContext)
    {
        return new SegmentListPropagator(this, copyContext);
    }

    /** 
     Propagates a set of segments against a configuration.
     
     <param name="parentResults">The parent results.</param>
     <param name="segments">The segments to propagate.</param>
     <param name="configuration">The configuration to use for the propagation.</param>
     <param name="progressTracker">The progress tracker.</param>
    */
    public static void propagateSegments(SegmentListResults parentResults, List<SegmentPropagator> segments,
                                         SegmentListConfiguration configuration,
                                         ITrackCalculationProgress progressTracker)
    {
        SegmentListConfiguration effectiveConfiguration = configuration;

        // A null configuration falls back to the original configuration of the parent's
        // propagator. The cast requires that propagator to be a SegmentListPropagator.
        if (parentResults != null)
        {
            SegmentListPropagator segmentListPropagator =
                (SegmentListPropagator)parentResults.getPropagator();
            if (effectiveConfiguration == null &&
                segmentListPropagator.getOriginalConfiguration() != null)
            {
                effectiveConfiguration =
                    (SegmentListConfiguration)segmentListPropagator.getOriginalConfiguration();
            }
        }

        if (effectiveConfiguration == null)
        {
            // Reached when neither the argument nor the parent's propagator supplies a
            // configuration.
            throw new ArgumentException(Localization.getSegmentPropagatorWasNotAbleToSetConfiguration(),
                "configuration");
        }

        // The first segment starts from the list's default initial state. Each later segment
        // starts from the previous sub-result's state for the next segment, assigned at the end of
        // the loop.
        ITimeBasedState initialState = effectiveConfiguration.getDefaultInitialState();

        for (SegmentPropagator segmentPropagator : segments)
        {
            // Once either stop flag is set on the parent, every remaining segment is skipped, so
            // no further sub-results are produced. Without a parent this check never applies.
            if (parentResults != null &&
                (parentResults.getStopPropagationForCurrentSegmentList() ||
                parentResults.getStopAllPropagation()))
            {
                continue;
            }

            // Lookup is by identifier, matched against segment names, and also searches nested
            // list configurations. A null or empty identifier yields null.
            SegmentConfiguration segmentConfiguration =
                effectiveConfiguration.getSegmentsConfiguration(segmentPropagator.getIdentifier());

            // When no state is available, the sub-configuration keeps its own default initial
            // state.
            if (initialState != null)
            {
                // Start this segment from the state handed on by the previous one.
                segmentConfiguration.setDefaultInitialState(initialState);
            }

            SegmentResults subResults = segmentPropagator.propagate(parentResults, segmentConfiguration,
                                                                    progressTracker);
            subResults.setParentResults(parentResults);

            if (parentResults != null)
            {
                // Regenerate this segment list's ephemeris every time one of the sub segments gets propagated.
                parentResults.regenerateEphemerisForOverallTrajectory();

                // Identifiers are merged into the parent without duplicates, keeping the order in
                // which they were first seen.
                for (String identifier : subResults.getIdentifiers())
                {
                    if (!parentResults.getIdentifiers().contains(identifier))
                    {
                        parentResults.getIdentifiers().add(identifier);
                    }
                }

                // Cancellation is checked only after a segment has finished and been merged.
                // Returning here leaves the later segments unrun.
                if (updateProgressTrackerAndReturnIfCanceled(progressTracker))
                {
                    parentResults.setCanceled(true);
                    return;
                }

                // A stop-all from a sub-segment is copied up to the parent and ends this loop at
                // once.
                if (subResults.getStopAllPropagation())
                {
                    parentResults.setStopAllPropagation(true);
                    return;
                }
            }

            // Handing this state on chains the segments: segment n+1 starts where segment n said
            // the next segment should begin.
            initialState = subResults.getStateForNextSegment();
        }
    }

    /** 
     Propagates the SegmentList using this propagator.
     
     <returns>The results of the propagation.</returns>
    */
    public final SegmentListResults propagateSegmentList()
    {
        // Propagates with no explicit initial state.
        return propagateSegmentList(null);
    }

    /** 
     Propagates the SegmentList using this propagator.
     
     <param name="initialState">The initial state to propagate the SegmentList from, if any.</param>
     <returns>The results of the propagation.</returns>
    */
    public SegmentListResults propagateSegmentList(ITimeBasedState initialState)
    {
        SegmentListResults results = new SegmentListResults(this, initialState);
        // The stored configuration is cloned, so setting the initial state and running the
        // propagation leave the original configuration unchanged. No progress tracker is used.
        SegmentListConfiguration defaultConfiguration =
            (SegmentListConfiguration)getOriginalConfiguration().clone(new CopyContext());

        defaultConfiguration.setDefaultInitialState(initialState);

        propagateSegments(results, getSegments(), defaultConfiguration, null);

        return results;
    }

    /** 
     Propagates the SegmentList using this propagator.
     
     <param name="parentResults">The parent results.</param>
     <param name="configuration">The configuration.</param>
     <param name="progressTracker">The progress tracker.</param>
     <returns>The results of the propagation.</returns>
    */
    public SegmentListResults propagateSegmentList(SegmentListResults parentResults,
                                                   SegmentListConfiguration configuration,
                                                   ITrackCalculationProgress progressTracker)
    {
        // When a parent is given and at least one sub-result exists, the initial state is read
        // from the first one.
        SegmentListResults results = new SegmentListResults(this, configuration.getDefaultInitialState());
        // The results are linked to the parent before the sub-segments run.
        results.setParentResults(parentResults);

        propagateSegments(results, getSegments(), configuration, progressTracker);

        if (parentResults != null)
        {
            // Add ourselves to the segment list of our parent.
            parentResults.getSegmentResults().add(results);

            // Take our initial state from the results of the first sub segment.
            if (!results.getSegmentResults().isEmpty())
            {
                results.setInitialState(((SegmentResults)results.getSegmentResults().get(0)).getInitialState());
            }

            // After this list's results are added to the parent, the parent's overall trajectory
            // is regenerated so it covers them.
            SegmentListResults.generateOverallTrajectory(parentResults, null, true);
        }

        return results;
    }

    @Override
    protected SegmentResults propagateSegment(SegmentListResults parentResults,
                                              SegmentConfiguration configuration,
                                              ITrackCalculationProgress progressTracker)
    {
        // A null configuration falls back to the original configuration. If that is also null, a
        // PropertyInvalidException is thrown.
        SegmentListConfiguration currentConfiguration = (SegmentListConfiguration)configuration;

        if (currentConfiguration == null)
        {
            if (getOriginalConfiguration() == null)
            {
                throw new PropertyInvalidException("OriginalConfiguration", PropertyInvalidException.PropertyCannotBeNull);
            }
            else
            {
                currentConfiguration = (SegmentListConfiguration)getOriginalConfiguration();
            }
        }

        return propagateSegmentList(parentResults, currentConfiguration, progressTracker);
    }

    public ITimeBasedState propagateTo(SegmentResults results, @Nonnull JulianDate date)
    {
        if (results == null)
        {
            throw new ArgumentNullException("results");
        }

        // Results that belong to this list are searched among its own sub-results. Any other
        // results go to tryToPropagateTo, which looks for the sub-propagator that owns them.
        if (results.getSegmentIdentifier() == getIdentifier())
        {
            SegmentListResults segmentListResults = results instanceof SegmentListResults ? (SegmentListResults)results : null;

            if (segmentListResults == null)
            {
                throw new ArgumentException(Localization.getSegmentResultsMustBeSegmentListResults(),
                                            "results");
            }

            // The search runs from last to first, so a date on a boundary shared by two segments
            // is handled by the later segment.
            for (int i = segmentListResults.getSegmentResults().size() - 1; i >= 0; --i)
            {
                SegmentResults segmentResult = (SegmentResults)segmentListResults.getSegmentResults().get(i);

                if (segmentResult.getTimeIntervalOfEntireComputedEphemeris().contains(date))
                {
                    ITimeBasedState state = segmentResult.getPropagator().propagateTo(segmentResult, date);
                    // The new state is added to that sub-result's ephemeris only when it is
                    // non-null and not already present, so repeated calls for the same date add no
                    // duplicates.
                    if (!segmentResult.getEntireComputedEphemeris().contains(state) && state != null)
                    {
                        segmentResult.addEphemerisPoint(state);
                    }

                    return state;
                }
            }

            // Null when there are no sub-results or the date lies outside every sub-result's
            // interval.
            return null;
        }

        return tryToPropagateTo(results, date);
    }

    public void applyResults(SegmentResults results)
    {
        if (results == null)
        {
            throw new ArgumentNullException("results");
        }

        SegmentListResults segmentListResults = results instanceof SegmentListResults ? (SegmentListResults)results : null;

        if (segmentListResults == null)
        {
            throw new ArgumentException(Localization.getSegmentResultsMustBeSegmentListResults(),
                                        "results");
        }

        List subSegmentResults = segmentListResults.getSegmentResults();
        // Apply each sub result to the sub segment propagator at the same position.
        for (int i = 0; i < subSegmentResults.size(); ++i)
        {
            // Sub-result i goes to sub-propagator i. If there are more sub-results than
            // sub-propagators, m_segments.get throws IndexOutOfBoundsException.
            m_segments.get(i).applyResults((SegmentResults)subSegmentResults.get(i));
        }

        // The base class is applied after all sub-segments have been updated.
        super.applyResults(results);
    }

    /** 
     Creates the configuration for this segment.
     
     <returns>The configuration.</returns>
    */
    protected SegmentListConfiguration createNewConfiguration()
    {
        // Called once from the constructor before the sub-segment loop. A subclass can return a
        // SegmentListConfiguration subclass here.
        return new SegmentListConfiguration();
    }

    private ArrayList<SegmentPropagator> m_segments;
    /**
     * Returns the live list rather than a copy, so changes to it affect later propagation and
     * applyResults.
     */
    public final List<SegmentPropagator> getSegments()
    {
        return m_segments;
    }

    /**
     * Searches depth-first: a nested list is searched before the segment's own identifier is
     * compared with the results. The first non-null state wins, and null means no sub-propagator
     * produced a state.
     */
    private @Nullable ITimeBasedState tryToPropagateTo(@Nonnull SegmentResults results, @Nonnull JulianDate date)
    {
        for (SegmentPropagator segment : m_segments)
        {
            SegmentListPropagator segmentList = segment instanceof SegmentListPropagator ? (SegmentListPropagator)segment : null;

            if (segmentList != null)
            {
                ITimeBasedState state = segmentList.tryToPropagateTo(results, date);
                if (state != null)
                {
                    return state;
                }
            }

            if (segment.getIdentifier() == results.getSegmentIdentifier())
            {
                ITimeBasedState state = segment.propagateTo(results, date);
                if (state != null)
                {
                    return state;
                }
            }
        }

        return null;
    }
}
