package agi.foundation.propagators.advanced;

import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
import agi.foundation.IEvaluator;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.propagators.PropagationStateArray;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 The evaluator that performs the correction after a propagation step.*/
public abstract class PropagationStateCorrectionEvaluator implements IEvaluator {
    protected PropagationStateCorrectionEvaluator(
        @Nonnull
        EvaluatorGroup group) {
        // A null group is rejected before the license check, so getGroup never returns null.
        if (group == null) {
            throw new ArgumentNullException("group");
        }

        ComponentLibrary.getModels().validateLicense();

        this.m_group = group;
    }

    /**
     Initializes a new instance of the <see cref="PropagationStateCorrectionEvaluator"/> class.*/
    protected PropagationStateCorrectionEvaluator(
        @Nonnull
        PropagationStateCorrectionEvaluator existingInstance, @Nonnull
        CopyContext context) {
        if (existingInstance == null) {
            throw new ArgumentNullException("existingInstance");
        }

        if (context == null) {
            throw new ArgumentNullException("context");
        }

        // Registered before copying, so references to the original resolved through this context
        // yield this clone.
        context.addObjectMapping(existingInstance, this);

        // The clone shares the original's group rather than a copy of it.
        this.m_group = existingInstance.m_group;
    }

    /**
     Updates any referenced evaluators to their clones in the copy context.

     <param name="context">The context in which the copy was performed.</param>*/
    public abstract void updateEvaluatorReferences(CopyContext context);

    public abstract Object clone(CopyContext context);

    public final void dispose() {
        // Always passes true to the overload that subclasses implement.
        this.dispose(true);
    }

    protected abstract void dispose(boolean disposing);

    public abstract TimeIntervalCollection getAvailabilityIntervals(
        TimeIntervalCollection timeIntervals);

    public abstract boolean isAvailable(
        @Nonnull
        JulianDate instant);

    /**
     Indicates whether this IEvaluator is thread-safe.*/
    public abstract boolean getIsThreadSafe();

    /**
     The group associated with this evaluator.*/
    public final EvaluatorGroup getGroup() {
        return this.m_group;
    }

    @Nonnull
    private EvaluatorGroup m_group;

    public abstract IEvaluator getCachingWrapper();

    /**
     Corrects the propagation state after a step.

     <param name="tabularData">Current step's calculated data populated by integration method.</param>
     <returns>The <see cref="PropagationStateArray"/> corresponding to the correct step to be applied to propagation state.</returns>*/
    @Nonnull
    public PropagationStateArray correctAfterStep(
        PropagationStepInformation tabularData) {
        // Passes null as the state, which the overload documents as having no caller-supplied
        // array to fill.
        return this.correctAfterStep(tabularData, null);
    }

    public abstract List<String> getIdentifications();

    /**
     Corrects the propagation state after a step.

     <param name="tabularData">Current step's calculated data populated by integration method.</param>
     <param name="state">If not <b>null</b>, The <see cref="PropagationStateArray"/> corresponding to the correct step to be applied to propagation state.</param>
     <returns>The <see cref="PropagationStateArray"/> corresponding to the correct step to be applied to propagation state.</returns>*/
    @Nonnull
    public abstract PropagationStateArray correctAfterStep(
        PropagationStepInformation tabularData, @Nullable
        PropagationStateArray state);

    /**
     Get the intervals of time for which this evaluator's value is available.

     <returns>The <see cref="TimeIntervalCollection"/> for which the evaluator has valid data.</returns>*/
    public final TimeIntervalCollection getAvailabilityIntervals() {
        // Starts from an infinite interval collection, so the result is limited only by the
        // evaluator itself.
        return this.getAvailabilityIntervals(TimeIntervalCollection.getInfinite());
    }
}
