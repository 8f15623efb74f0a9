package agi.foundation.propagators;

import agi.foundation.EvaluatorGroup;
import agi.foundation.ITrackCalculationProgress;
import agi.foundation.PropertyInvalidException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.ArgumentOutOfRangeException;
import agi.foundation.compatibility.ArrayHelper;
import agi.foundation.compatibility.DateTimeHelper;
import agi.foundation.compatibility.EventHandler;
import agi.foundation.compatibility.IDisposable;
import agi.foundation.compatibility.ObjectHelper;
import agi.foundation.compatibility.TimeSpanHelper;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.IThreadAware;
import agi.foundation.numericalmethods.IntegrationSense;
import agi.foundation.numericalmethods.NumericalIntegrator;
import agi.foundation.numericalmethods.StepSizeInformation;
import agi.foundation.numericalmethods.advanced.MultipleStepIntegrator;
import agi.foundation.propagators.advanced.AuxiliaryStateElement;
import agi.foundation.propagators.advanced.PropagationStateElement;
import agi.foundation.propagators.advanced.PropagationStateManager;
import agi.foundation.stoppingconditions.StoppingConditionEvaluator;
import agi.foundation.time.Duration;
import agi.foundation.time.JulianDate;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nonnull;

/**
 * The generic numerical propagator. This class supports stepped integration;
 * batch integration is also possible through {@link #propagate(Duration)}.
 * The propagator can be configured to use any numerical integrator.
 * <p>
 * {@code NumericalPropagator} is thread-aware, not thread-safe: an instance
 * must not be used from multiple threads at the same time.</p>
 */

public final class NumericalPropagator implements IThreadAware, IDisposable {
    /**
     * Creates a new instance of the {@code NumericalPropagator} class.
     *
     * @param integrator            The integrator with which to perform the numerical integration.
     * @param stateManager          The propagation state manager, used for determining derivatives and
     *                              auxiliary variable values.
     * @param includeIntegratorInfo Whether to include basic integration information with the ephemeris output by the
     *                              propagator.
     * @param converter             A helper object for converting the state between 1-d and N-d representations.
     * @param computeAuxiliary      Whether the initial call to reset should compute the derivatives and state of the
     *                              auxiliary variables. If this parameter is false, neither the derivatives nor any
     *                              auxiliary variables will be calculated during the initial reset of the propagator.
     * @param definition            the propagator definition
     * @param evaluators            the evaluator group
     */
    @Deprecated
    @Internal
    public NumericalPropagator(@Nonnull final NumericalIntegrator integrator, @Nonnull final PropagationStateManager stateManager, final boolean includeIntegratorInfo, @Nonnull final PropagationStateConverter converter, final boolean computeAuxiliary, @Nonnull NumericalPropagatorDefinition definition, @Nonnull EvaluatorGroup evaluators) {
        {
            m_integrator = integrator;
            m_manager = stateManager;
            m_includeIntegrationInformation = includeIntegratorInfo;
            m_currentTime = m_manager.getInitialEpoch();
            // The current and previous states use the converter's total dimension. This can exceed
            // the integrated state because it also holds derivative and auxiliary entries.
            m_currentState = new double[converter.getTotalDimension()];
            m_previousState = new double[converter.getTotalDimension()];
            m_converter = converter;
        }

        // The correction buffer is sized to the integrator's dependent variables, while the
        // derivative buffer is sized to the manager's initial state.
        m_derivativeCorrection = new double[m_integrator.getInitialDependentVariableValues().length];
        m_workingDerivs = new double[stateManager.getInitialState().length];
        // The reset runs before the explorer is built, so m_currentState already holds the initial
        // state when it is passed on.
        reset(stateManager.getInitialState(), computeAuxiliary);

        ArrayList<String> aux = new ArrayList<String>();
        for (AuxiliaryStateElement s : definition.getAuxiliaryElements()) {
            aux.add(s.getIdentification());
        }
        ArrayList<String> integr = new ArrayList<String>();
        for (PropagationStateElement s : definition.getIntegrationElements()) {
            integr.add(s.getIdentification());
        }
        // The explorer receives this propagator, its current-state array, and the initial epoch as
        // both its start and current time.
        m_stoppingConditionExplorer = new StoppableNumericalPropagator.Propagator(this, definition, new NumericalPropagatorState(m_currentState, this.getInitialEpoch(), this.getInitialEpoch(), aux, integr, m_converter), evaluators);
    }

    private NumericalPropagator(@Nonnull final NumericalPropagator existingInstance, @Nonnull final CopyContext context) {
        if (existingInstance == null) {
            throw new ArgumentNullException("existingInstance");
        }
        if (context == null) {
            throw new ArgumentNullException("context");
        }

        // The mapping is registered before any references are updated. That way, objects that
        // point back to the original propagator, such as the stopping-condition explorer built
        // with this instance, resolve to the new copy.
        context.addObjectMapping(existingInstance, this);
        {
            m_nextUpdate = existingInstance.m_nextUpdate;
            m_currentTime = existingInstance.m_currentTime;
            m_previousTime = existingInstance.m_previousTime;
            // The state buffers are copied element by element so the two propagators never share
            // mutable arrays. The loop relies on the current and previous states having the same
            // length, as the main constructor ensures.
            m_currentState = new double[existingInstance.m_currentState.length];
            m_previousState = new double[existingInstance.m_previousState.length];

            for (int i = 0; i < m_currentState.length; i++) {
                m_currentState[i] = existingInstance.m_currentState[i];
                m_previousState[i] = existingInstance.m_previousState[i];
            }

            m_derivativeCorrection = new double[existingInstance.m_derivativeCorrection.length];

            for (int i = 0; i < m_derivativeCorrection.length; i++) {
                m_derivativeCorrection[i] = existingInstance.m_derivativeCorrection[i];
            }

            // The integrator, manager, converter and explorer go through the copy context, which
            // decides whether each one is shared with the original or copied.
            m_integrator = (NumericalIntegrator)context.updateReference(existingInstance.m_integrator);
            m_manager = (PropagationStateManager)context.updateReference(existingInstance.m_manager);
            m_includeIntegrationInformation = existingInstance.m_includeIntegrationInformation;
            m_workingDerivs = new double[existingInstance.m_workingDerivs.length];

            for (int i = 0; i < m_workingDerivs.length; i++) {
                m_workingDerivs[i] = existingInstance.m_workingDerivs[i];
            }

            m_converter = (PropagationStateConverter)context.updateReference(existingInstance.m_converter);
            m_stoppingConditionExplorer = (StoppablePropagator)context.updateReference(existingInstance.m_stoppingConditionExplorer);
            // The copy starts with the same step-taken handlers as the original. Exception
            // handlers are not copied.
            StepTaken.set(existingInstance.StepTaken.get());
        }
    }

    public final Object clone(CopyContext context) {
        return new NumericalPropagator(this, context);
    }

    public final void dispose() {
        // Dispose is idempotent. A second call returns without closing the explorer or manager
        // again.
        if (m_isDisposed) {
            return;
        }
        m_isDisposed = true;
        m_stoppingConditionExplorer.close();
        m_manager.close();
    }

    /**
     * Gets whether {@code NumericalPropagator} is thread safe. Always false.
     */
    public final boolean getIsThreadSafe() {
        return false;
    }

    /**
     * Gets the current time that the propagator has advanced to.
     */
    @Nonnull
    public final JulianDate getCurrentTime() {
        return m_currentTime;
    }

    /**
     * Gets a copy of the one-dimensional current state of the propagator.
     */
    public final double[] getCurrentState() {
        // A copy is returned because m_currentState is updated in place on every step.
        return (double[])m_currentState.clone();
    }

    /**
     * Gets the initial epoch of the propagator, as held by the propagation state manager.
     */
    @Nonnull
    public final JulianDate getInitialEpoch() {
        return m_manager.getInitialEpoch();
    }

    /**
     * Gets the initial one-dimensional state of the propagator. This is the state provided to the propagator either at
     * its construction or by the last call to {@link #reset(JulianDate, double[])}.
     */
    public final double[] getInitialState() {
        // A copy is returned so that callers cannot alter the manager's initial state.
        return (double[])m_manager.getInitialState().clone();
    }

    /**
     * Gets information about the step size from the wrapped {@link NumericalIntegrator}.
     */
    @Nonnull
    public final StepSizeInformation getStepSizeInformation() {
        return m_integrator.getStepSizeInformation();
    }

    /**
     * Gets the current step size of the wrapped {@link NumericalIntegrator}.
     */
    public final double getCurrentStepSize() {
        return m_integrator.getCurrentStepSize();
    }

    /**
     * Gets the previous step size of the wrapped {@link NumericalIntegrator}.
     */
    public final double getPreviousStepSize() {
        return m_integrator.getPreviousStepSize();
    }

    /**
     * Gets whether additional integration information will be reported in the ephemeris output by the
     * propagator.
     */
    public final boolean getIncludeIntegratorInformationInOutput() {
        return m_includeIntegrationInformation;
    }

    /**
     * Gets the propagation direction.
     */
    @Nonnull
    public final IntegrationSense getPropagationDirection() {
        return m_integrator.getDirection();
    }

    /**
     * A helper object for converting the state between 1-d and N-d representations.
     */
     public final PropagationStateConverter getConverter() {
        return m_converter;
    }

    private final AtomicReference<EventHandler<PropagationEventArgs>> StepTaken = new AtomicReference<EventHandler<PropagationEventArgs>>();

    /**
     * Adds a handler that is notified each time a step or restep is taken. The handler may set the indication
     * in the passed in arguments to stop the propagation.
     */
    public final void addStepTaken(EventHandler<PropagationEventArgs> handler) {
        // This is a lock-free update. If another thread replaced the handler list between the read
        // and the write, compareAndSet fails and the combine is retried on the new list.
        EventHandler originalValue, clonedValue;
        do {
            originalValue = StepTaken.get();
            clonedValue = EventHandler.combine(originalValue, handler);

        } while (!StepTaken.compareAndSet(originalValue, clonedValue));
    }
    /**
     * Removes a handler that is notified each time a step or restep is taken.
     */
    public final void removeStepTaken(EventHandler<PropagationEventArgs> handler) {
        EventHandler originalValue, clonedValue;
        do {
            originalValue = StepTaken.get();
            clonedValue = EventHandler.remove(originalValue, handler);

        } while (!StepTaken.compareAndSet(originalValue, clonedValue));
    }


    private final AtomicReference<EventHandler<ExceptionDuringPropagationEventArgs>> ExceptionDuringPropagation = new AtomicReference<EventHandler<ExceptionDuringPropagationEventArgs>>();

    private double[] m_previousState;
    private double[] m_currentState;
    private double[] m_derivativeCorrection;
    private boolean m_includeIntegrationInformation;
    private double[] m_workingDerivs;
    private boolean m_isDisposed;

    /**
     * Adds a handler that is notified when an exception is thrown during the propagation process.
     * If no handler is registered, the exception is rethrown wrapped in a {@link NumericalPropagationException}.
     * If a handler is registered, propagation stops after the current step.
     */
    public final void addExceptionDuringPropagation(EventHandler<ExceptionDuringPropagationEventArgs> handler) {
        EventHandler originalValue, clonedValue;
        do {
            originalValue = ExceptionDuringPropagation.get();
            clonedValue = EventHandler.combine(originalValue, handler);

        } while (!ExceptionDuringPropagation.compareAndSet(originalValue, clonedValue));
    }
    /**
     * Removes a handler that is notified when an exception is thrown during the propagation process.
     */
    public final void removeExceptionDuringPropagation(EventHandler<ExceptionDuringPropagationEventArgs> handler) {
        EventHandler originalValue, clonedValue;
        do {
            originalValue = ExceptionDuringPropagation.get();
            clonedValue = EventHandler.remove(originalValue, handler);

        } while (!ExceptionDuringPropagation.compareAndSet(originalValue, clonedValue));
    }


    @Nonnull
    private final PropagationEventIndication onStepTaken(@Nonnull final JulianDate previousTime, final double[] previousState, @Nonnull final JulianDate currentTime, final double[] currentState, @Nonnull final PropagationEventTrigger trigger, @Nonnull final StepSizeInformation stepSizeInformation) {
        // The handler list is read once so that adds and removes on other threads cannot change it
        // partway through this call.
        EventHandler handler = StepTaken.get();
        if (handler != null) {
            PropagationEventArgs args = new PropagationEventArgs(previousTime, previousState, currentTime, currentState, trigger, stepSizeInformation);
            handler.invoke(this, args);
            return args.getIndication();
        }

        return PropagationEventIndication.CONTINUE_PROPAGATION;
    }

    @Nonnull
    private final PropagationEventIndication onException(RuntimeException exception, @Nonnull final JulianDate previousTime, final double[] previousState, @Nonnull final JulianDate currentTime, final double[] currentState, @Nonnull final PropagationEventTrigger trigger, @Nonnull final StepSizeInformation stepSizeInformation) {
        EventHandler handler = ExceptionDuringPropagation.get();
        if (handler == null) {
            // With no handler registered, the exception propagates to the caller wrapped in a
            // NumericalPropagationException.
            throw (new NumericalPropagationException(exception));
        }

        handler.invoke(this, new ExceptionDuringPropagationEventArgs(new NumericalPropagationException(exception), previousTime, previousState, currentTime, currentState, trigger, stepSizeInformation));
        // Once a handler has been notified, propagation always stops after this step.
        return PropagationEventIndication.STOP_PROPAGATION_AFTER_STEP;
    }

    /**
     * Resets the propagator to its initial epoch and state. On a reset, the initial state
     * will be used to compute all custom auxiliary variables.
     */
    public final void reset() {
        reset(m_manager.getInitialState(), true);
    }

    /**
     * Resets the propagator to the specified epoch and state. The specified epoch and state will become the
     * propagator's new initial epoch and state.
     * Once reset has been complete, the initial state will be used to compute all custom auxiliary variables.
     */
    public final void reset(@Nonnull final JulianDate epoch, final double[] state) {
        // Only the first initial-state-length entries of state are taken, so the array must be at
        // least that long and any extra entries are ignored. The copy keeps the caller's array
        // separate from the manager.
        double[] stateCopy = new double[m_manager.getInitialState().length];
        for (int i = 0; i < m_manager.getInitialState().length; i++) {
            stateCopy[i] = state[i];
        }

        m_manager.updateInitialConditions(epoch, stateCopy);
        reset(stateCopy, true);
    }

    private void reset(final double[] state, final boolean computeAuxiliary) {
        this.m_currentTime = this.m_manager.getInitialEpoch();
        // Only the leading initial-state entries are overwritten. Derivative and auxiliary entries
        // keep their old contents (zero right after construction) until they are computed.
        ArrayHelper.copyTo(this.m_manager.getInitialState(), m_currentState, 0);

        // The independent variable restarts at 0, meaning seconds since the manager's initial
        // epoch. getNextTimeFromIntegrator relies on this to turn integrator values back into
        // dates.
        this.m_integrator.initialize(0, state);

        // When this is false, the derivative and auxiliary parts of m_currentState are not
        // refreshed.
        if (computeAuxiliary) {
            computeAuxiliaryAndDerivatives();
        }
    }

    /**
     * Propagates the state by the specified duration from the propagator's current time.
     * A negative duration propagates backwards.
     */
    public final double[] propagate(@Nonnull final Duration duration) {
        return propagate(duration, null);
    }
    /**
     * Propagates the state by the specified duration from the propagator's current time.
     * A negative duration propagates backwards.
     * @param progress Progress reporting callback object.
     */
    public final double[] propagate(@Nonnull final Duration duration, final ITrackCalculationProgress progress) {
        StepSizeInformation aggregateStepSizeInfo = StepSizeInformation.UNCHANGED;
        double averageStepSize = 0;
        int averageDivisor = 0;
        if (m_includeIntegrationInformation) {
            aggregateStepSizeInfo = m_integrator.getStepSizeInformation();
            averageStepSize = m_integrator.getCurrentStepSize();
        }

        // endTime is measured on the integrator's independent variable, which counts seconds from
        // the manager's initial epoch. It is not measured from the current time. For example, at
        // 600 s with a duration of -300 s, endTime is 300 and the direction is set to decreasing.
        double endTime = duration.getTotalSeconds() + this.m_integrator.getFinalIndependentVariableValue();

        if (duration.getTotalSeconds() >= 0) {
            this.m_integrator.setDirection(IntegrationSense.INCREASING);
        } else {
            this.m_integrator.setDirection(IntegrationSense.DECREASING);
        }

        PropagationEventIndication indication = PropagationEventIndication.CONTINUE_PROPAGATION;
        try {
            // Derivatives and auxiliary values are refreshed at the starting point before any
            // step. This matters because an earlier call may have left them uncomputed.
            this.m_manager.updatePriorToPropagationStep(this.m_currentTime, this.m_integrator.getFinalDependentVariableValues());
            m_manager.computeDerivatives(m_integrator.getFinalIndependentVariableValue(), m_integrator.getFinalDependentVariableValues(), m_workingDerivs);
            m_manager.computeAuxiliaryVariableValues(m_currentTime, m_currentState, m_workingDerivs);
            m_converter.copyDerivativesToState(m_workingDerivs, m_currentState);
        } catch (RuntimeException ex) {
            onException(ex, m_previousTime, m_previousState, m_currentTime, m_currentState, PropagationEventTrigger.NEW_STEP, m_integrator.getStepSizeInformation());
            // This is reached only when an exception handler is registered, since without one
            // onException throws. The caller then gets a zero-filled state of full length.
            return new double[m_currentState.length];
        }

        while (indication == PropagationEventIndication.CONTINUE_PROPAGATION // Allow the user to stop propagation using the callback
                &&
                ((m_integrator.getDirection() == IntegrationSense.INCREASING && m_integrator.getFinalIndependentVariableValue() < endTime) ||
                        (m_integrator.getDirection() == IntegrationSense.DECREASING && m_integrator.getFinalIndependentVariableValue() > endTime))) {
            // In this overload, derivatives and auxiliary values are not recomputed after each
            // step, since only the final state is returned. The restep at the end does recompute
            // them.
            indication = takeStep(Double.MAX_VALUE, false);
            if (m_includeIntegrationInformation) {
                averageStepSize += m_integrator.getCurrentStepSize();
                averageDivisor += 1;
                aggregateStepSizeInfo = aggregateStepSizeInfo.add(m_integrator.getStepSizeInformation());
            }
            if (progress != null) {
                if (ObjectHelper.greaterThanOrEqual(DateTimeHelper.utcNow(), m_nextUpdate)) {
                    // The percentage is the integrator value divided by endTime. For example, 50 s
                    // of an endTime of 100 s reports 50.
                    progress.reportProgress((int)(m_integrator.getFinalIndependentVariableValue() * 100.0 / endTime), null);
                    // Progress reports are throttled to at most one every 100 ms of wall-clock
                    // time.
                    m_nextUpdate = DateTimeHelper.utcNow().plus(TimeSpanHelper.fromMilliseconds(100.0));
                }
            }
        }

        // The restep is skipped when a callback or an exception handler has asked to stop.
        if (indication == PropagationEventIndication.CONTINUE_PROPAGATION) {
            if (m_integrator.getFinalIndependentVariableValue() != endTime) {
                // The loop usually overshoots endTime because the integrator picks its own step
                // size. This redoes the last step from its start so that it lands exactly on
                // endTime. For example, a last step from 590 s to 620 s with endTime 600 s is
                // redone with size 10.
                restepPrivate(endTime - m_integrator.getInitialIndependentVariableValue());
            }
        }

        double[] state = new double[m_currentState.length];
        ArrayHelper.copyTo(m_currentState, state, 0);

        if (progress != null) {
            progress.reportProgress(100, null);
        }
        return state;
    }

    /**
     * Propagates the state by the specified duration from the propagator's current time, returning intermediate
     * results. A negative duration propagates backwards.
     * @param duration The duration of the entire propagation.
     * @param outputSparsity A "sparsity" factor that governs the number of states included in the output. A value of 1
     * indicates that every state in the ephemeris will be included in the output; a value of k indicates that every
     * kth state should be included in the output.
     * @return a {@link NumericalPropagationStateHistory}
     */
    public final NumericalPropagationStateHistory propagate(@Nonnull final Duration duration, final int outputSparsity) {
        return propagate(duration, outputSparsity, null);
    }

    /**
     * Propagates the state by the specified duration from the propagator's current time, returning intermediate
     * results. A negative duration propagates backwards.
     * @param duration The duration of the entire propagation.
     * @param outputSparsity A "sparsity" factor that governs the number of states included in the output.
     * A value of 1 indicates that every state in the ephemeris will be included in the output; a value of k indicates
     * that every kth state should be included in the output.
     * @param progress Progress reporting callback object.
     * @return a {@link NumericalPropagationStateHistory}
     */
    public final NumericalPropagationStateHistory propagate(@Nonnull final Duration duration, final int outputSparsity, final ITrackCalculationProgress progress) {
        // outputSparsity must be at least 1. A value of 1 records every step.
        if (outputSparsity < 1) {
            throw new ArgumentOutOfRangeException("outputSparsity", PropertyInvalidException.PropertyCannotBeLessThanOne);
        }

        double endTime = duration.getTotalSeconds() + this.m_integrator.getFinalIndependentVariableValue();

        if (duration.getTotalSeconds() >= 0) {
            this.m_integrator.setDirection(IntegrationSense.INCREASING);
        } else {
            this.m_integrator.setDirection(IntegrationSense.DECREASING);
        }

        // The history is sorted in the propagation direction, so it has to be created after the
        // direction is set above.
        NumericalPropagationStateHistory output = getNewOutput(this.getIncludeIntegratorInformationInOutput());
        double outputAdjustmentCto0 = 0;

        PropagationEventIndication indication = PropagationEventIndication.CONTINUE_PROPAGATION;
        try {
            this.m_manager.updatePriorToPropagationStep(this.m_currentTime, this.m_integrator.getFinalDependentVariableValues());
            m_manager.computeDerivatives(m_integrator.getFinalIndependentVariableValue(), m_integrator.getFinalDependentVariableValues(), m_workingDerivs);
            m_manager.computeAuxiliaryVariableValues(m_currentTime, m_currentState, m_workingDerivs);
            m_converter.copyDerivativesToState(m_workingDerivs, m_currentState);
        } catch (RuntimeException ex) {
            onException(ex, m_previousTime, m_previousState, m_currentTime, m_currentState, PropagationEventTrigger.NEW_STEP, m_integrator.getStepSizeInformation());
            // This is reached only when an exception handler is registered. The history returned
            // is empty.
            return output;
        }

        while (indication == PropagationEventIndication.CONTINUE_PROPAGATION // Allow the user to stop propagation using the callback
                &&
                ((m_integrator.getDirection() == IntegrationSense.INCREASING && m_integrator.getFinalIndependentVariableValue() < endTime) ||
                        (m_integrator.getDirection() == IntegrationSense.DECREASING && m_integrator.getFinalIndependentVariableValue() > endTime))) {
            // The state is cloned because m_currentState is overwritten in place by the next step.
            double[] state = (double[])m_currentState.clone();
            NumericalIntegrationInformation info = null;
            if (m_includeIntegrationInformation) {
                info = new NumericalIntegrationInformation(m_integrator.getStepSizeInformation(), m_integrator.getCurrentStepSize());
            }
            // The counter starts at 0, so the starting state is always recorded. After that, only
            // every outputSparsity-th step is recorded. With outputSparsity 3, the states before
            // steps 1, 4, 7 and so on are kept, and the final state is added after the loop.
            if (outputAdjustmentCto0 <= 0) {
                output.add(m_currentTime, state, info);
                outputAdjustmentCto0 = outputSparsity;
            }
            if (progress != null) {
                if (ObjectHelper.greaterThanOrEqual(DateTimeHelper.utcNow(), m_nextUpdate)) {
                    progress.reportProgress((int)(m_integrator.getFinalIndependentVariableValue() * 100.0 / endTime), null);
                    m_nextUpdate = DateTimeHelper.utcNow().plus(TimeSpanHelper.fromMilliseconds(100.0));
                }
            }

            // Unlike the single-result overload, every step here computes derivatives and
            // auxiliary values, because any step may be recorded in the history.
            indication = takeStep(Double.MAX_VALUE, true);
            outputAdjustmentCto0--;
        }

        if (indication == PropagationEventIndication.CONTINUE_PROPAGATION) {
            if (m_integrator.getFinalIndependentVariableValue() != endTime) {
                restepPrivate(endTime - m_integrator.getInitialIndependentVariableValue());
            }
        }

        double[] finalState = new double[m_currentState.length];
        ArrayHelper.copyTo(m_currentState, finalState, 0);

        if (progress != null) {
            progress.reportProgress(100, null);
        }

        NumericalIntegrationInformation lastInfo = null;
        if (m_includeIntegrationInformation) {
            lastInfo = new NumericalIntegrationInformation(m_integrator.getStepSizeInformation(), m_integrator.getCurrentStepSize());
        }
        output.add(m_currentTime, finalState, lastInfo);
        return output;
    }

    /**
     * Takes a single integration step in the current propagation direction.
     * @return Whether propagation should continue or stop after the completion of this call to {@link #takeStep()}.
     */
    @Nonnull
    public final PropagationEventIndication takeStep() {
        return takeStep(Double.MAX_VALUE, true);
    }

    /**
     * Takes a single integration step of at most the specified size. If the step size does not match the propagation
     * direction, the direction will be changed to match the direction of the step taken.
     * @param stepSize the step size to take
     * @return Whether propagation should continue or stop after the completion of this call.
     */
    @Nonnull
    public final PropagationEventIndication takeStep(double stepSize) {
        // A step size of zero or less selects the decreasing direction, and the magnitude becomes
        // the cap.
        this.m_integrator.setDirection((stepSize > 0) ? IntegrationSense.INCREASING : IntegrationSense.DECREASING);
        return takeStep(Math.abs(stepSize), true);
    }

    @Nonnull
    private PropagationEventIndication takeStep(double maxStepSize, boolean computeAuxiliary) {
        try {
            this.m_manager.updatePriorToPropagationStep(this.m_currentTime, this.m_integrator.getFinalDependentVariableValues());
            // A cap below the integrator's current step size forces that size. Otherwise the
            // integrator takes its adaptive step, and if that step was larger than the cap it is
            // redone at the cap. With Double.MAX_VALUE the adaptive branch is always taken and
            // reintegrate never runs.
            if (maxStepSize < m_integrator.getCurrentStepSize()) {
                this.m_integrator.integrate(maxStepSize);
            } else {
                this.m_integrator.integrate();
                if (m_integrator.getPreviousStepSize() > maxStepSize) {
                    this.m_integrator.reintegrate(maxStepSize);
                }
            }

            JulianDate newTime = getNextTimeFromIntegrator();

            // The manager may adjust the state after each step and fills m_derivativeCorrection.
            // Multiple-step integrators keep a history of past derivatives, so they must receive
            // the same correction or their next step will use stale values.
            m_manager.correctAfterStep(m_currentTime, newTime, m_integrator.getInitialDependentVariableValues(), m_integrator.getFinalDependentVariableValues(), m_derivativeCorrection);
            if (m_integrator instanceof MultipleStepIntegrator) {
                ((MultipleStepIntegrator)m_integrator).updateSavedDerivatives(m_derivativeCorrection);
            }
            // The previous time and state must be saved before the current ones are overwritten.
            // Otherwise the step event would report the same point as both ends of the step.
            m_previousTime = m_currentTime;
            m_currentTime = newTime;

            ArrayHelper.copyTo(m_currentState, m_previousState, 0);
            ArrayHelper.copyTo(m_integrator.getFinalDependentVariableValues(), m_currentState, 0);
            if (computeAuxiliary) {
                computeAuxiliaryAndDerivatives();
            }
        } catch (RuntimeException ex) {
            // When an exception occurs, the exception handlers receive the last state that was
            // completely stored.
            return onException(ex, m_previousTime, m_previousState, m_currentTime, m_currentState, PropagationEventTrigger.NEW_STEP, m_integrator.getStepSizeInformation());
        }

        return onStepTaken(m_previousTime, m_previousState, m_currentTime, m_currentState, PropagationEventTrigger.NEW_STEP, m_integrator.getStepSizeInformation());
    }

    /**
     * Redoes the last step with a new step size. <b>If the requested step size is negative, the reintegration
     * takes place in the decreasing direction.</b>
     * @param stepSize the step size for the restep pass.
     * @return Whether propagation should continue or stop after the completion of this call to {@link #restep(double)}.
     */
    @Nonnull
    public final PropagationEventIndication restep(double stepSize) {
        // A step size of zero or less selects the decreasing direction before the last step is
        // redone with the magnitude.
        this.m_integrator.setDirection((stepSize > 0) ? IntegrationSense.INCREASING : IntegrationSense.DECREASING);
        return restepPrivate(Math.abs(stepSize));
    }

    @Nonnull
    private PropagationEventIndication restepPrivate(double stepSize) {
        try {
            this.m_integrator.reintegrate(stepSize);

            JulianDate newTime = getNextTimeFromIntegrator();

            m_manager.correctAfterStep(m_currentTime, newTime, m_integrator.getInitialDependentVariableValues(), m_integrator.getFinalDependentVariableValues(), m_derivativeCorrection);
            if (m_integrator instanceof MultipleStepIntegrator) {
                ((MultipleStepIntegrator)m_integrator).updateSavedDerivatives(m_derivativeCorrection);
            }

            // m_previousTime and m_previousState are deliberately left untouched. A restep
            // replaces the last step, which starts from the same point, so the event still reports
            // that step's start.
            m_currentTime = newTime;
            ArrayHelper.copyTo(m_integrator.getFinalDependentVariableValues(), m_currentState, 0);

            computeAuxiliaryAndDerivatives();
        } catch (RuntimeException ex) {
            return onException(ex, m_previousTime, m_previousState, m_currentTime, m_currentState, PropagationEventTrigger.RESTEP, m_integrator.getStepSizeInformation());
        }

        return onStepTaken(m_previousTime, m_previousState, m_currentTime, m_currentState, PropagationEventTrigger.RESTEP, m_integrator.getStepSizeInformation());
    }

    //region StoppablePropagation

    private StoppablePropagator m_stoppingConditionExplorer;

    ///<summary>
    /// Propagates in the increasing direction until one of the stopping conditions is satisfied.
    ///</summary>
    ///<param name="inputEnumerable">The stopping condition evaluators.</param>
    ///<param name="listener">The {@link ITrackCalculationProgress} callback for the request.</param>
    ///<returns>A {@link StoppableNumericalPropagatorResults} of the stop condition.</returns>
    public final StoppableNumericalPropagatorResults propagateUntilStop(Iterable<? extends StoppingConditionEvaluator> inputEnumerable, ITrackCalculationProgress listener) {
        return propagateUntilStop(inputEnumerable, IntegrationSense.INCREASING, listener);
    }

    ///<summary>
    /// Propagates until one of the stopping conditions is satisfied.
    ///</summary>
    ///<param name="inputEnumerable">The stopping condition evaluators.</param>
    ///<param name="sense">The direction of the propagation.</param>
    ///<param name="listener">The {@link ITrackCalculationProgress} callback for the request.</param>
    ///<returns>A {@link StoppableNumericalPropagatorResults} of the stop condition.</returns>
    public final StoppableNumericalPropagatorResults propagateUntilStop(Iterable<? extends StoppingConditionEvaluator> inputEnumerable, @Nonnull IntegrationSense sense, ITrackCalculationProgress listener) {
        return propagateUntilStop(inputEnumerable, sense, true, listener);
    }

    ///<summary>
    /// Propagates until one of the stopping conditions is satisfied.
    ///</summary>
    ///<param name="inputEnumerable">The stopping condition evaluators.</param>
    ///<param name="sense">The direction of the propagation.</param>
    ///<param name="automaticDirectionChange">Whether the propagation direction may be changed automatically.</param>
    ///<param name="listener">The {@link ITrackCalculationProgress} callback for the request.</param>
    ///<returns>A {@link StoppableNumericalPropagatorResults} of the stop condition.</returns>
    public final StoppableNumericalPropagatorResults propagateUntilStop(Iterable<? extends StoppingConditionEvaluator> inputEnumerable, @Nonnull IntegrationSense sense, boolean automaticDirectionChange, ITrackCalculationProgress listener) {
        return propagateUntilStop(inputEnumerable, sense, automaticDirectionChange, 1, listener);
    }

    ///<summary>
    /// Propagates until one of the stopping conditions is satisfied.
    ///</summary>
    ///<param name="inputEnumerable">The stopping condition evaluators.</param>
    ///<param name="sense">The direction of the propagation.</param>
    ///<param name="automaticDirectionChange">Whether the propagation direction may be changed automatically.</param>
    ///<param name="outputSparsity">The sparsity of the output.</param>
    ///<param name="listener">The {@link ITrackCalculationProgress} callback for the request.</param>
    ///<returns>A {@link StoppableNumericalPropagatorResults} of the stop condition.</returns>
    public final StoppableNumericalPropagatorResults propagateUntilStop(Iterable<? extends StoppingConditionEvaluator> inputEnumerable, @Nonnull IntegrationSense sense, boolean automaticDirectionChange, int outputSparsity, ITrackCalculationProgress listener) {
        // The stopping-condition search is delegated to the explorer built in the constructor,
        // which works on this propagator.
        return (StoppableNumericalPropagatorResults)m_stoppingConditionExplorer.propagateUntilStop(null, inputEnumerable, sense, automaticDirectionChange, outputSparsity, listener);
    }

    //endregion

    private void computeAuxiliaryAndDerivatives() {
        // Derivative and auxiliary work is skipped when the converter reserves no space for them.
        if (m_converter.getDerivativeDimension() > 0) {
            m_manager.computeDerivatives(m_integrator.getFinalIndependentVariableValue(), m_integrator.getFinalDependentVariableValues(), m_workingDerivs);
            m_converter.copyDerivativesToState(m_workingDerivs, m_currentState);
        }

        // Auxiliary values are computed after the derivatives because they receive
        // m_workingDerivs, which must already hold the derivatives at the current point. This runs
        // even without auxiliary elements: it leaves the state parameter at the new state, which
        // evaluators read between steps (e.g. stopping conditions on integrated values).
        m_manager.computeAuxiliaryVariableValues(m_currentTime, m_currentState, m_workingDerivs);
    }

    @Nonnull
    private JulianDate getNextTimeFromIntegrator() {
        // The date is the initial epoch plus the integrator's independent variable in seconds.
        return m_manager.getInitialEpoch().addSeconds(m_integrator.getFinalIndependentVariableValue());
    }

    private NumericalPropagationStateHistory getNewOutput(boolean includeIntegratorInfo) {
        SortingFormat format = SortingFormat.getDefault();

        // The default format is always replaced by one that matches the current direction.
        if (this.m_integrator.getDirection() == IntegrationSense.INCREASING) {
            format = SortingFormat.FORWARDS;
        } else {
            format = SortingFormat.REVERSE;
        }

        return new NumericalPropagationStateHistory(m_converter, includeIntegratorInfo, format);
    }

    @Nonnull
    private ZonedDateTime m_nextUpdate = DateTimeHelper.minValue();
    @Nonnull
    private JulianDate m_currentTime = new JulianDate();
    @Nonnull
    private JulianDate m_previousTime = new JulianDate();
    @Nonnull
    private NumericalIntegrator m_integrator;
    @Nonnull
    private PropagationStateManager m_manager;
    @Nonnull
    private PropagationStateConverter m_converter;
}
