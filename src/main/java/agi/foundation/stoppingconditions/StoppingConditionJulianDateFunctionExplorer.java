package agi.foundation.stoppingconditions;

import agi.foundation.ITrackCalculationProgress;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.coordinates.ITimeBasedState;
import agi.foundation.numericalmethods.ExtremumType;
import agi.foundation.numericalmethods.FunctionSegmentSlope;
import agi.foundation.numericalmethods.IntegrationSense;
import agi.foundation.numericalmethods.JulianDateExtremumFoundEventArgs;
import agi.foundation.numericalmethods.JulianDateExtremumIndicatedEventArgs;
import agi.foundation.numericalmethods.JulianDateFunctionDetails;
import agi.foundation.numericalmethods.JulianDateFunctionExplorer;
import agi.foundation.numericalmethods.JulianDateFunctionThresholdDetails;
import agi.foundation.numericalmethods.JulianDateSimpleFunction;
import agi.foundation.numericalmethods.JulianDateThresholdCrossingFoundEventArgs;
import agi.foundation.numericalmethods.JulianDateThresholdCrossingIndicatedEventArgs;
import agi.foundation.numericalmethods.advanced.ConvergenceCriteria;
import agi.foundation.numericalmethods.advanced.JulianDateFunctionThresholdCrossingFound;
import agi.foundation.numericalmethods.advanced.JulianDateFunctionThresholdCrossingIndicated;
import agi.foundation.propagators.StoppablePropagator;
import agi.foundation.time.Duration;
import agi.foundation.time.JulianDate;

import javax.annotation.Nonnull;

/**
 Explores StoppingConditionEvaluators as JulianDate functions of the states produced by a StoppablePropagator.
 */
@Deprecated
@Internal
public class StoppingConditionJulianDateFunctionExplorer extends JulianDateFunctionExplorer {
    /**
     Initializes a new instance of the StoppingConditionJulianDateFunctionExplorer.
     @param list A list of StoppingConditionEvaluators
     @param initialDirection The direction or sense of the propagation
     @param propagator The StoppablePropagator when stopping.
     @param progressTracker An object that can be used for tracking calculation progress and canceling.
     */
    public StoppingConditionJulianDateFunctionExplorer(java.util.List<StoppingConditionEvaluator> list, @Nonnull IntegrationSense initialDirection, StoppablePropagator propagator, ITrackCalculationProgress progressTracker) {
        // Crossings and extrema are only indicated by default. The handlers below call
        // findPreciseCrossing or findPreciseExtremum only for matching, enabled conditions.
        this.setReportExtremaAtEndpoints(false);
        this.setExploreExtremaToFindCrossings(false);
        this.setFindAllCrossingsPrecisely(false);
        this.setFindAllExtremaPrecisely(false);

        m_initialDirection = initialDirection;
        m_propagator = propagator;
        // The null check is made once and captured by every function closure.
        final boolean isProgressTrackerValid = progressTracker != null;

        //booleans for hasTheshold & hasExtrema
        boolean hasThresholds = false;
        boolean hasExtrema = false;

        //whether the propagator has a nonzero time tolerance
        boolean incrementalSteppingForTrueAccuracy = Duration.notEquals(propagator.getTimeTolerance(), Duration.getZero());

        //set crossing date tolerance
        this.setCrossingDateTolerance(propagator.getTimeTolerance());
        for (StoppingConditionEvaluator evaluator : list) {
            // This section creates JulianDateFunctionDetails for extrema calculations
            JulianDateFunctionDetails functionDetails = new JulianDateFunctionDetails();
            // A final copy is needed for capture by the anonymous function below.
            final StoppingConditionEvaluator myEval = evaluator;
            //make the dictionary link functionDetails to evaluator
            agi.foundation.compatibility.MapHelper.add(m_conditionsByFunction, functionDetails, evaluator);

            if (myEval.getTypeOfStoppingCondition() == StopType.ANY_THRESHOLD || myEval.getTypeOfStoppingCondition() == StopType.THRESHOLD_DECREASING
                || myEval.getTypeOfStoppingCondition() == StopType.THRESHOLD_INCREASING) {
                hasThresholds = true;
                agi.foundation.compatibility.MapHelper.add(m_thresholdEvaluators, evaluator, functionDetails);
                double threshold = myEval.computeThreshold();
                agi.foundation.compatibility.MapHelper.add(m_thresholds, myEval, threshold);
                // Each function details object holds exactly one threshold. The get(0) and size()
                // - 1 lookups below both refer to this threshold.
                JulianDateFunctionThresholdDetails thresholdDetail = functionDetails.getThresholds().add(threshold);
                m_thresholdDetailsByStoppingConditionEvaluator.put(evaluator, thresholdDetail);
                // With a nonzero time tolerance, a zero function tolerance converges on time alone
                // (VARIABLE), and a positive one converges on either (EITHER). With a zero time
                // tolerance, FUNCTION is used. A negative function tolerance with a nonzero time
                // tolerance leaves the default criteria unchanged.
                if (myEval.getFunctionTolerance() == 0 && incrementalSteppingForTrueAccuracy) {
                    thresholdDetail.setConvergenceCriteria(ConvergenceCriteria.VARIABLE);
                }

                else if (myEval.getFunctionTolerance() > 0 && incrementalSteppingForTrueAccuracy) {
                    thresholdDetail.setConvergenceCriteria(ConvergenceCriteria.EITHER);
                } else if (!incrementalSteppingForTrueAccuracy) {
                    thresholdDetail.setConvergenceCriteria(ConvergenceCriteria.FUNCTION);
                }
                // When propagating in the decreasing direction, a value exactly on the first threshold counts as below it.
                if (m_initialDirection == IntegrationSense.DECREASING) {
                    functionDetails.getThresholds().get(0).setBehaviorWhenOnThreshold(agi.foundation.numericalmethods.advanced.BehaviorWhenOnThreshold.TREAT_AS_BELOW);
                }
                functionDetails.getThresholds().get(functionDetails.getThresholds().size() - 1).setValueTolerance(myEval.getFunctionTolerance());
            } else {
                hasExtrema = true;

                functionDetails.setExtremumValueTolerance(myEval.getFunctionTolerance());

                //ConvergenceCriteria --> functionDetails.setExtremumConvergenceCriteria
                if (myEval.getFunctionTolerance() == 0 && incrementalSteppingForTrueAccuracy) {
                    functionDetails.setExtremumConvergenceCriteria(ConvergenceCriteria.VARIABLE);
                } else if (myEval.getFunctionTolerance() > 0 && incrementalSteppingForTrueAccuracy) {
                    functionDetails.setExtremumConvergenceCriteria(ConvergenceCriteria.EITHER);
                } else if (!incrementalSteppingForTrueAccuracy) {
                    functionDetails.setExtremumConvergenceCriteria(ConvergenceCriteria.FUNCTION);
                }

            }

            functionDetails.setFunction(new JulianDateSimpleFunction() {
                public double invoke(JulianDate date) {
                    // Every explorer evaluation of this condition goes through
                    // functionExplorerStep. While m_restep is false, the length of the
                    // propagator's latest ordinary step is saved in seconds, for example 60 when
                    // the previous date is 0 s and the current date is 60 s. During a precise
                    // search m_restep is true, so the saved value keeps the step taken before the
                    // search and is later used to restep back to where stepping stopped.
                    double result = functionExplorerStep(progressTracker, isProgressTrackerValid, myEval, date);

                    // Used to come back to the step where we found a solution to take the next step. 
                    if (!m_restep) {
                        m_stepSizeBeforeSearching = propagator.getCurrentDate().subtract(propagator.getPreviousDate()).getTotalSeconds();
                    }
                    return result;
                }
            });
            this.getFunctions().add(functionDetails);
            //counters added to dictionary     
            agi.foundation.compatibility.MapHelper.add(m_conditionToTripOnceCounters, myEval, 0);
        }
        // References the event handlers
        if (hasThresholds) {
            // Handlers are attached only when at least one evaluator of that kind exists.
            this.addThresholdCrossingIndicated(new agi.foundation.compatibility.EventHandler<JulianDateThresholdCrossingIndicatedEventArgs>() {
                public void invoke(Object sender, JulianDateThresholdCrossingIndicatedEventArgs e) {
                    // Skips the indication only for an evaluator already reported by an exact hit.
                    // It then removes one entry, so the suppression applies to a single indication
                    // per exact hit.
                    if (!m_evaluatorsWeExactlyStoppedOn.contains(m_conditionsByFunction.get(e.getFinding().getFunction()))) {
                        thresholdIndicated(m_conditionsByFunction.get(e.getFinding().getFunction()), e);
                    }
                    m_evaluatorsWeExactlyStoppedOn.remove(m_conditionsByFunction.get(e.getFinding().getFunction()));
                }
            });
            this.addThresholdCrossingFound(new agi.foundation.compatibility.EventHandler<JulianDateThresholdCrossingFoundEventArgs>() {
                public void invoke(Object sender, JulianDateThresholdCrossingFoundEventArgs e) {
                    thresholdFound(m_conditionsByFunction.get(e.getFinding().getFunction()), e);
                }
            });
        }

        if (hasExtrema) {
            this.addLocalExtremumIndicated(new agi.foundation.compatibility.EventHandler<JulianDateExtremumIndicatedEventArgs>() {
                public void invoke(Object sender, JulianDateExtremumIndicatedEventArgs e) {
                    extremaIndicated(m_conditionsByFunction.get(e.getFinding().getFunction()), e);
                }
            });
            this.addLocalExtremumFound(new agi.foundation.compatibility.EventHandler<JulianDateExtremumFoundEventArgs>() {
                public void invoke(Object sender, JulianDateExtremumFoundEventArgs e) {
                    extremaFound(m_conditionsByFunction.get(e.getFinding().getFunction()), e);
                }
            });
        }
    }

    // The event that indicates that an actual stop was found
    /**
     Indicates that there is a new StoppingConditionEvent.
     */
    private final java.util.concurrent.atomic.AtomicReference<agi.foundation.compatibility.EventHandler<StoppingConditionEventFoundEventArgs>> StoppingConditionEventFound = new java.util.concurrent.atomic.AtomicReference<agi.foundation.compatibility.EventHandler<StoppingConditionEventFoundEventArgs>>();

    /**
     Indicates that there is a new StoppingConditionEvent.
     */
    public final void addStoppingConditionEventFound(agi.foundation.compatibility.EventHandler<StoppingConditionEventFoundEventArgs> value) {
        // Lock-free add: if another thread changes the handler between get and compareAndSet, the
        // combine is retried against the new value.
        agi.foundation.compatibility.EventHandler<StoppingConditionEventFoundEventArgs> sourceDelegate;
        
        agi.foundation.compatibility.EventHandler<StoppingConditionEventFoundEventArgs> delegateWithValueAdded;
        do {
            sourceDelegate = StoppingConditionEventFound.get();
            delegateWithValueAdded = agi.foundation.compatibility.EventHandler.combine(sourceDelegate, value);
        } while (!StoppingConditionEventFound.compareAndSet(sourceDelegate, delegateWithValueAdded));
    }

    /**
     Indicates that there is a new StoppingConditionEvent.
     */
    public final void removeStoppingConditionEventFound(agi.foundation.compatibility.EventHandler<StoppingConditionEventFoundEventArgs> value) {
        // Lock-free remove, retried in the same way as the add.
        agi.foundation.compatibility.EventHandler<StoppingConditionEventFoundEventArgs> sourceDelegate;
        
        agi.foundation.compatibility.EventHandler<StoppingConditionEventFoundEventArgs> delegateWithValueRemoved;
        do {
            sourceDelegate = StoppingConditionEventFound.get();
            delegateWithValueRemoved = agi.foundation.compatibility.EventHandler.remove(sourceDelegate, value);
        } while (!StoppingConditionEventFound.compareAndSet(sourceDelegate, delegateWithValueRemoved));
    }


    /**
     Fires the StoppingConditionEventFound event.
     */
    @Deprecated
    @Internal
    public final void onStoppingConditionEventFound(StoppingConditionEvent event) {
        // The handler is read once, so a concurrent remove cannot null it between the check and
        // the invoke.
        agi.foundation.compatibility.EventHandler<StoppingConditionEventFoundEventArgs> savedDelegate = StoppingConditionEventFound.get();
        if (savedDelegate != null) {
            savedDelegate.invoke(this, new StoppingConditionEventFoundEventArgs(event));
        }
    }

    /**
     Function that steps through the states and explores either the states or the integrator steps.
     @param progressTracker The progress tracker, used to check for cancellation
     @param isProgressTrackerValid Whether the tracker is valid
     @param evaluator The StoppingConditionEvaluator or event to be inspected
     @param date Date of the thing we want to explore
     @return The value of the stopping condition
     */
    private final double functionExplorerStep(ITrackCalculationProgress progressTracker, boolean isProgressTrackerValid, StoppingConditionEvaluator evaluator, @Nonnull JulianDate date) {
        // Cancellation only clears m_searchingForStop. The evaluation still runs and returns a
        // value.
        if (isProgressTrackerValid && progressTracker.getCancellationPending()) {
            m_searchingForStop = false;
        }

        Duration timeToDesiredDate;
        double result;

        // During a precise search the requested date differs from the propagator's date. The
        // propagator is restepped from its previous date, so requesting previous date + 25 s
        // resteps by 25 s, and the value is read from the new state.
        if (getRestep()) {
            timeToDesiredDate = date.subtract(m_propagator.getPreviousDate());
            m_propagator.restepAndSaveState(timeToDesiredDate);
            result = evaluator.getValue(m_propagator.getCurrentState());

        }

        // Exactly hits an event threshold
        else {
            // In ordinary stepping the date argument is not used. The value always comes from the
            // propagator's current state.
            result = evaluator.getValue(m_propagator.getCurrentState());
            if (m_thresholdEvaluators.containsKey(evaluator)) {
                // A value lying exactly on the threshold is reported at once through
                // thresholdFound at the current date, with no precise search. The evaluator is
                // then recorded so that the explorer's own crossing indication for it is skipped
                // once.
                if (evaluator.checkForExactCrossing(result, m_thresholds.get(evaluator))) {
                    JulianDateFunctionDetails functionDetails = m_thresholdEvaluators.get(evaluator);

                    final double threshold = m_thresholds.get(evaluator);

                    final double previousValue = functionDetails.getPreviousValue();

                    final double currentValue = result;

                    final JulianDate currentDate = m_propagator.getCurrentDate();

                    // replicate what happens with the native thresholdCrossingFound event.
                    JulianDateFunctionThresholdCrossingFound finding = new JulianDateFunctionThresholdCrossingFound(
                        new JulianDateFunctionThresholdCrossingIndicated(
                            this,
                            functionDetails,
                            new JulianDateFunctionThresholdDetails(threshold),
                            null,
                            getPreviousDate(),
                            previousValue,
                            currentDate,
                            currentValue),
                        currentDate,
                        currentValue);

                    // The finding is built as if the explorer had located the crossing at the
                    // current date, using the explorer's previous date and the function's previous
                    // value.
                    thresholdFound(evaluator, new JulianDateThresholdCrossingFoundEventArgs(finding));

                    // keep track of which evaluators we stopped on so they don't get processed again.
                    m_evaluatorsWeExactlyStoppedOn.add(evaluator);
                }
            }
        }
        return result;

    }

    /**
     Method for the Event that indicates a change in direction of an extrema.
     @param evaluator The StoppingConditionEvaluator
     @param e The extrema found
     */
    private final void extremaIndicated(StoppingConditionEvaluator evaluator, JulianDateExtremumIndicatedEventArgs e) {
        // check if enabled
        if (evaluator.getEnabled() == StoppingConditionEnabled.DISABLED) {
            return;
        }

        // LOCAL_MAXIMUM and LOCAL_MINIMUM need the matching extremum type. ANY_EXTREMA accepts
        // both.
        if (((e.getFinding().getExtremumType() == ExtremumType.MAXIMUM) && (evaluator.getTypeOfStoppingCondition() == StopType.LOCAL_MAXIMUM))
            || ((e.getFinding().getExtremumType() == ExtremumType.MINIMUM) && (evaluator.getTypeOfStoppingCondition() == StopType.LOCAL_MINIMUM))
            || (evaluator.getTypeOfStoppingCondition() == StopType.ANY_EXTREMA)) {

            // Is it constant
            if (Math.abs(e.getFinding().getLeftValue() - e.getFinding().getRightValue()) < evaluator.getDiscontinuityTolerance()) {
                // Have to check the constraints when the event is detected.
                if (StoppingConditionConstraintEvaluator.areConstraintsSatisfied(evaluator.getConstraints(), m_propagator.getCurrentState(), WhenToCheckConstraint.WHEN_EVENT_IS_DETECTED)) {

                    // m_restep must be set before findPreciseExtremum. Search evaluations then
                    // restep the propagator instead of reading its current state, and they leave
                    // m_stepSizeBeforeSearching unchanged.
                    m_restep = true;
                    e.getFinding().findPreciseExtremum();
                    return;

                }
            }
        }
    }

    /**
     Method for the Event when we have indicated an extrema and then went back and found it.
     This is where we need to take the step.
     @param evaluator The StoppingConditionEvaluator or event to be inspected
     @param e The extrema found
     */
    private final void extremaFound(StoppingConditionEvaluator evaluator, JulianDateExtremumFoundEventArgs e) {
        // check if enabled
        if (evaluator.getEnabled() != StoppingConditionEnabled.DISABLED) {
            // Ensures that current date is in line with extrema

            if (agi.foundation.time.JulianDate.notEquals(m_propagator.getCurrentDate(), e.getFinding().getExtremumDate())) {
                // Moves the propagator onto the extremum date, measured from its previous date,
                // before the state is cloned.
                Duration timeToDesiredDate = agi.foundation.time.JulianDate.subtract(e.getFinding().getExtremumDate(), m_propagator.getPreviousDate());
                m_propagator.restepAndSaveState(timeToDesiredDate);
            }

            // Check that the type of extremum matches the type of stopping condition.
            if (((e.getFinding().getExtremumType() == ExtremumType.MAXIMUM) && (evaluator.getTypeOfStoppingCondition() == StopType.LOCAL_MAXIMUM))
                || ((e.getFinding().getExtremumType() == ExtremumType.MINIMUM) && (evaluator.getTypeOfStoppingCondition() == StopType.LOCAL_MINIMUM))
                || (evaluator.getTypeOfStoppingCondition() == StopType.ANY_EXTREMA)) {
                // The event and callback receive a clone, not the propagator's live state.
                ITimeBasedState state = m_propagator.getCurrentState().<ITimeBasedState>clone(new agi.foundation.infrastructure.CopyForAnotherThread());

                if (StoppingConditionConstraintEvaluator.areConstraintsSatisfied(evaluator.getConstraints(), state, WhenToCheckConstraint.AT_EXACT_EVENT)) {

                    // Be sure to increment the counter.
                    m_conditionToTripOnceCounters.put(evaluator, m_conditionToTripOnceCounters.get(evaluator) + 1);

                    // Extremum events carry 0 as their threshold. They default to
                    // CONTINUE_TO_NEXT_EVENT until the counter reaches StopOnEventNumber. With
                    // StopOnEventNumber 3, the first two matches continue, and the third and every
                    // later match qualify because the test is >=.
                    StoppingConditionEvent event = new StoppingConditionEvent(evaluator.getIdentifier(), e.getFinding().getExtremumValue(), 0, state, StoppingConditionTriggeredBehavior.CONTINUE_TO_NEXT_EVENT);

                    // Only acts once the event has occurred enough times
                    if (m_conditionToTripOnceCounters.get(evaluator) >= evaluator.getStopOnEventNumber()) {
                        // Stop searching and stop the function
                        if (evaluator.getEnabled() == StoppingConditionEnabled.ENABLED) {
                            // Clearing m_searchingForStop skips the restep back below, so the
                            // propagator stays at the extremum.
                            m_searchingForStop = false;
                            event.setEventBehavior(StoppingConditionTriggeredBehavior.STOP_FUNCTION);
                        }
                        // OK, so just let the function keep running until the end.
                        else if (evaluator.getEnabled() == StoppingConditionEnabled.DISABLED_BUT_STILL_FIND_EVENTS) {
                            event.setEventBehavior(StoppingConditionTriggeredBehavior.CONTINUE_TO_NEXT_EVENT);
                        }
                        // The satisfied callback may override the behavior, and may restep or
                        // replace the propagator's last state.
                        event.setEventBehavior(checkCallback(evaluator, event.getEventBehavior(), state));
                    }
                    onStoppingConditionEventFound(event);
                }
            }

            // If still searching, want to go back to time when step occurred.
            if (m_searchingForStop) {
                // Returns the propagator by the step length saved before the search, so stepping
                // resumes where it was.
                m_propagator.restepAndSaveState(Duration.fromSeconds(m_stepSizeBeforeSearching));
            }
        }
        // m_restep is cleared on every path, including disabled evaluators, so later evaluations
        // read the current state again.
        this.m_restep = false;
    }

    /**
     Threshold crossing indicated.
     @param evaluator The StoppingConditionEvaluator or event to be inspected
     @param e The event args.
     */
    private final void thresholdIndicated(StoppingConditionEvaluator evaluator, JulianDateThresholdCrossingIndicatedEventArgs e) {

        // check if enabled
        if (evaluator.getEnabled() == StoppingConditionEnabled.DISABLED) {
            return;
        }

        // Check that it is the right direction and type of stopping condition.
        if ((m_initialDirection == IntegrationSense.INCREASING) && (((e.getFinding().getSlope() == FunctionSegmentSlope.INCREASING) && (evaluator.getTypeOfStoppingCondition() == StopType.THRESHOLD_INCREASING))
            || ((e.getFinding().getSlope() == FunctionSegmentSlope.DECREASING) && (evaluator.getTypeOfStoppingCondition() == StopType.THRESHOLD_DECREASING))
            || (evaluator.getTypeOfStoppingCondition() == StopType.ANY_THRESHOLD))) {
        } else if ((m_initialDirection == IntegrationSense.DECREASING) && (((e.getFinding().getSlope() == FunctionSegmentSlope.INCREASING) && (evaluator.getTypeOfStoppingCondition() == StopType.THRESHOLD_DECREASING))
            || ((e.getFinding().getSlope() == FunctionSegmentSlope.DECREASING) && (evaluator.getTypeOfStoppingCondition() == StopType.THRESHOLD_INCREASING))
            || (evaluator.getTypeOfStoppingCondition() == StopType.ANY_THRESHOLD))) {
        } else {
            // isn't right direction or type of stop, so just leave
            return;
        }
        // Is it constant?
        if (Math.abs(e.getFinding().getLeftValue() - e.getFinding().getRightValue()) < evaluator.getDiscontinuityTolerance()) {
            // Have to check the constraints
            if (StoppingConditionConstraintEvaluator.areConstraintsSatisfied(evaluator.getConstraints(), m_propagator.getCurrentState(), WhenToCheckConstraint.WHEN_EVENT_IS_DETECTED)) {

                // Same ordering as for extrema. m_restep is set before findPreciseCrossing so
                // search evaluations reposition the propagator.
                m_restep = true;
                e.getFinding().findPreciseCrossing();
                return;
            }
        }
    }

    /**
     Event for when a threshold is found.
     @param evaluator The StoppingConditionEvaluator
     @param e The event args.
     */
    private final void thresholdFound(StoppingConditionEvaluator evaluator, JulianDateThresholdCrossingFoundEventArgs e) {
        //check enabled. 
        if (evaluator.getEnabled() == StoppingConditionEnabled.DISABLED) {
            // Disabled evaluators end the search here, so m_restep is cleared to resume normal
            // evaluation.
            m_restep = false;
            return;
        }

        // make sure the current state is at the crossing
        if (agi.foundation.time.JulianDate.notEquals(m_propagator.getCurrentDate(), e.getFinding().getCrossingDate())) {
            // Moves the propagator onto the crossing date, measured from its previous date, before
            // the state is read.
            Duration timeToDesiredDate = e.getFinding().getCrossingDate().subtract(m_propagator.getPreviousDate());
            m_propagator.restepAndSaveState(timeToDesiredDate);
        }

        double threshold = m_thresholds.get(evaluator);

        boolean meetsTolerance = !(evaluator.getRequireFunctionTolerance());

        // The error is measured only when the function tolerance is required and the criteria are
        // BOTH or FUNCTION. Example: threshold 100, crossing value 100.004 and tolerance 0.01 give
        // an error of 0.004, which passes. Under VARIABLE or EITHER the error stays 0, so any
        // non-negative tolerance passes.
        if (!meetsTolerance) {
            double crossingError = 0;
            ConvergenceCriteria convergenceCriteria = m_thresholdDetailsByStoppingConditionEvaluator.get(evaluator).getConvergenceCriteria();
            if (convergenceCriteria == ConvergenceCriteria.BOTH || convergenceCriteria == ConvergenceCriteria.FUNCTION) {
                crossingError = Math.abs(e.getFinding().getCrossingValue() - threshold);
            }
            meetsTolerance = crossingError <= evaluator.getFunctionTolerance();
        }

        // check crossing value is below tolerance.
        if (!meetsTolerance) {
            m_restep = false;
            return;
        }
        // Check that it is the right direction and type of stopping condition.
        if ((m_initialDirection == IntegrationSense.INCREASING) && (((e.getFinding().getSlope() == FunctionSegmentSlope.INCREASING) && (evaluator.getTypeOfStoppingCondition() == StopType.THRESHOLD_INCREASING))
            || ((e.getFinding().getSlope() == FunctionSegmentSlope.DECREASING) && (evaluator.getTypeOfStoppingCondition() == StopType.THRESHOLD_DECREASING))
            || (evaluator.getTypeOfStoppingCondition() == StopType.ANY_THRESHOLD))) {
        } else if ((m_initialDirection == IntegrationSense.DECREASING) && (((e.getFinding().getSlope() == FunctionSegmentSlope.INCREASING) && (evaluator.getTypeOfStoppingCondition() == StopType.THRESHOLD_DECREASING))
            || ((e.getFinding().getSlope() == FunctionSegmentSlope.DECREASING) && (evaluator.getTypeOfStoppingCondition() == StopType.THRESHOLD_INCREASING))
            || (evaluator.getTypeOfStoppingCondition() == StopType.ANY_THRESHOLD))) {
        } else {
            // isn't right direction or type of stop, so just leave
            m_restep = false;
            return;
        }

        // Make sure that it satisfies the constraints before going on to the next one
        ITimeBasedState state = m_propagator.getCurrentState().<ITimeBasedState>clone(new agi.foundation.infrastructure.CopyForAnotherThread());
        // Only crossings that satisfy the exact-event constraints are counted toward
        // StopOnEventNumber.
        if (StoppingConditionConstraintEvaluator.areConstraintsSatisfied(evaluator.getConstraints(), state, WhenToCheckConstraint.AT_EXACT_EVENT)) {
            // Adds one to the counter associated with the time to stop on

            m_conditionToTripOnceCounters.put(evaluator, m_conditionToTripOnceCounters.get(evaluator) + 1);

            // Threshold events record both the crossing value and the threshold.
            StoppingConditionEvent event = new StoppingConditionEvent(evaluator.getIdentifier(), e.getFinding().getCrossingValue(), threshold, state, StoppingConditionTriggeredBehavior.CONTINUE_TO_NEXT_EVENT);
            // Only acts once the event has occurred enough times
            if (m_conditionToTripOnceCounters.get(evaluator) >= evaluator.getStopOnEventNumber()) {
                if (evaluator.getEnabled() == StoppingConditionEnabled.ENABLED) {
                    m_searchingForStop = false;
                    event.setEventBehavior(StoppingConditionTriggeredBehavior.STOP_FUNCTION);
                }
                // OK, so just let the function keep running until the end.
                else if (evaluator.getEnabled() == StoppingConditionEnabled.DISABLED_BUT_STILL_FIND_EVENTS) {
                    event.setEventBehavior(StoppingConditionTriggeredBehavior.CONTINUE_TO_NEXT_EVENT);
                }
                event.setEventBehavior(checkCallback(evaluator, event.getEventBehavior(), state));
            }
            onStoppingConditionEventFound(event);
        }
        m_restep = false;
    }

    /**
     Checks the callback and goes to the state where we want to stop.
     @param evaluator The StoppingConditionEvaluator
     @param eventBehavior The behavior to use when the callback asks for the default behavior
     @param state The current state of the object (includes position, velocity, date)
     @return How the propagator should behave when a stopping condition has been tripped.
     */
    @Nonnull
    private final StoppingConditionTriggeredBehavior checkCallback(StoppingConditionEvaluator evaluator, @Nonnull StoppingConditionTriggeredBehavior eventBehavior, ITimeBasedState state) {
        // With no callback, the supplied behavior is returned and the propagator is not moved.
        if (evaluator.getSatisfiedCallback() == null) {
            return eventBehavior;
        }

        // The date is captured before the callback because the callback may move the state. If it
        // asks to stop at a different date, that state replaces the last propagated result.
        JulianDate initialDate = state.getCurrentDate();

        // Behavior requested by the callback
        StoppingConditionTriggeredBehavior nextBehavior = evaluator.getSatisfiedCallback().invoke(state);

        // Continuing resumes the search and resteps by the step length saved before the search.
        if (nextBehavior == StoppingConditionTriggeredBehavior.CONTINUE_TO_NEXT_EVENT) {
            m_searchingForStop = true;
            m_propagator.restepAndSaveState(Duration.fromSeconds(m_stepSizeBeforeSearching));
        } else if (nextBehavior == StoppingConditionTriggeredBehavior.CONTINUE_AND_RESET_COUNTER) {
            m_searchingForStop = true;
            m_propagator.restepAndSaveState(Duration.fromSeconds(m_stepSizeBeforeSearching));
            // Resetting the counter to 0 makes the event recur StopOnEventNumber more times before
            // it qualifies again.
            m_conditionToTripOnceCounters.put(evaluator, 0);
        } else if (nextBehavior == StoppingConditionTriggeredBehavior.STOP_FUNCTION) {
            if (agi.foundation.time.JulianDate.notEquals(initialDate, state.getCurrentDate())) {
                m_propagator.replaceLastStateInResults(state);
            }
        } else if (nextBehavior == StoppingConditionTriggeredBehavior.DEFAULT_BEHAVIOR) {
            // DEFAULT_BEHAVIOR resolves to the behavior computed from the counter and enabled
            // state. Any other value is returned as the callback gave it.
            nextBehavior = eventBehavior;
        }

        return nextBehavior;
    }

    /**
     Whether it is searching for a stop.
     */
    public final boolean getSearchingForStop() {
        return m_searchingForStop;
    }

    @Deprecated
    @Internal
    public final void setSearchingForStop(boolean value) {
        m_searchingForStop = value;
    }

    /**
     Whether it is redoing the step prior to an event.
     */
    @Deprecated
    @Internal
    public final boolean getRestep() {
        return m_restep;
    }

    /**
     * Counts qualifying events per evaluator. It starts at 0 and is reset only by
     * CONTINUE_AND_RESET_COUNTER.
     */
    private java.util.Map<StoppingConditionEvaluator, Integer> m_conditionToTripOnceCounters = new java.util.LinkedHashMap<StoppingConditionEvaluator, Integer>();

    /**
     * Maps each explorer function back to its evaluator so event handlers can find the condition.
     */
    private java.util.Map<JulianDateFunctionDetails, StoppingConditionEvaluator> m_conditionsByFunction = new java.util.LinkedHashMap<JulianDateFunctionDetails, StoppingConditionEvaluator>();

    /**
     The intial direction of the exploration.
     */
    @Nonnull
    private IntegrationSense m_initialDirection = IntegrationSense.getDefault();

    /**
     The Propagator
     */
    private StoppablePropagator m_propagator;

    private java.util.Map<StoppingConditionEvaluator, JulianDateFunctionDetails> m_thresholdEvaluators = new java.util.LinkedHashMap<StoppingConditionEvaluator, JulianDateFunctionDetails>();

    private java.util.Map<StoppingConditionEvaluator, JulianDateFunctionThresholdDetails> m_thresholdDetailsByStoppingConditionEvaluator = new java.util.LinkedHashMap<StoppingConditionEvaluator, JulianDateFunctionThresholdDetails>();

    /**
     * Evaluators already reported by an exact threshold hit and awaiting suppression of the
     * matching indication. It can hold duplicates.
     */
    private java.util.ArrayList<StoppingConditionEvaluator> m_evaluatorsWeExactlyStoppedOn = new java.util.ArrayList<StoppingConditionEvaluator>();

    /**
     * The threshold computed once per evaluator at construction.
     */
    private java.util.Map<StoppingConditionEvaluator, Double> m_thresholds = new java.util.LinkedHashMap<StoppingConditionEvaluator, Double>();

    /**
     Whether it is searching/iterating for the stop or not.
     */
    private boolean m_searchingForStop = true;

    /**
     Whether it is redoing the step just prior to an event.
     */
    private boolean m_restep;

    /**
     The step size or duration before searching.
     */
    private double m_stepSizeBeforeSearching;

    /**
     * Delegate wrapper for a function of date and evaluator.
     */
    @Deprecated
    @Internal
    public abstract static class StoppingConditionFunction extends agi.foundation.compatibility.Delegate {
        public StoppingConditionFunction() {
        }

        public StoppingConditionFunction(@Nonnull Object instance, @Nonnull String methodName, @Nonnull Class<?>... parameterTypes) {
            super(instance, methodName, parameterTypes);
        }

        public StoppingConditionFunction(@Nonnull Class<?> cls, @Nonnull String methodName, @Nonnull Class<?>... parameterTypes) {
            super(cls, methodName, parameterTypes);
        }

        @FunctionalInterface
        public interface Function {
            double invoke(@Nonnull JulianDate date, StoppingConditionEvaluator evaluator);
        }

        public abstract double invoke(@Nonnull JulianDate date, StoppingConditionEvaluator evaluator);

        @Override
        public boolean equals(Object other) {
            if (other == this) {
                return true;
            }

            // Equal only to another StoppingConditionFunction, and then only as the base delegate
            // comparison decides.
            if (!(other instanceof StoppingConditionFunction)) {
                return false;
            }

            return super.equals(other);
        }

        @Nonnull
        public static StoppingConditionFunction of(@Nonnull Function lambda) {
            return new FunctionImpl(lambda);
        }

        /**
         * These overloads also pass a target and method name to the base delegate, which the base
         * equality check can use.
         */
        @Nonnull
        public static StoppingConditionFunction of(@Nonnull Function lambda, @Nonnull Object instance, @Nonnull String methodName,
            @Nonnull Class<?>... parameterTypes) {
            return new FunctionImpl(lambda, instance, methodName, parameterTypes);
        }

        @Nonnull
        public static StoppingConditionFunction of(@Nonnull Function lambda, @Nonnull Class<?> methodOwner, @Nonnull String methodName,
            @Nonnull Class<?>... parameterTypes) {
            return new FunctionImpl(lambda, methodOwner, methodName, parameterTypes);
        }

        private static final class FunctionImpl extends StoppingConditionFunction {
            @Nonnull
            private final Function f;

            public FunctionImpl(@Nonnull Function lambda) {
                f = lambda;
            }

            public FunctionImpl(@Nonnull Function lambda, @Nonnull Object instance, @Nonnull String methodName, @Nonnull Class<?>... parameterTypes) {
                super(instance, methodName, parameterTypes);
                f = lambda;
            }

            public FunctionImpl(@Nonnull Function lambda, @Nonnull Class<?> methodOwner, @Nonnull String methodName,
                @Nonnull Class<?>... parameterTypes) {
                super(methodOwner, methodName, parameterTypes);
                f = lambda;
            }

            @Override
            public double invoke(@Nonnull JulianDate date, StoppingConditionEvaluator evaluator) {
                // Forwards straight to the wrapped lambda.
                return f.invoke(date, evaluator);
            }
        }
    }
}
