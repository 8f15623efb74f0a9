package agi.foundation.propagators.advanced;

import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
import agi.foundation.IEvaluator;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.IIsTimeVarying;
import agi.foundation.propagators.PropagationStateArray;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/**
 The evaluator for auxiliary state elements.*/
public abstract class AuxiliaryStateElementEvaluator implements IEvaluator, IIsTimeVarying {
    protected AuxiliaryStateElementEvaluator(
        @Nonnull
        EvaluatorGroup group) {
        // A null group is rejected before the license check, so getGroup never returns null.
        if (group == null) {
            throw new ArgumentNullException("group");
        }

        ComponentLibrary.getModels().validateLicense();

        this.m_group = group;
    }

    protected AuxiliaryStateElementEvaluator(
        @Nonnull
        AuxiliaryStateElementEvaluator existingInstance, @Nonnull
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

     @param context The context in which the copy was performed.*/
    public abstract void updateEvaluatorReferences(CopyContext context);

    public abstract Object clone(CopyContext context);

    public final void dispose() {
        // The public dispose always passes true to the overload that subclasses implement.
        this.dispose(true);
    }

    protected abstract void dispose(boolean disposing);

    public abstract TimeIntervalCollection getAvailabilityIntervals(
        TimeIntervalCollection timeIntervals);

    public abstract boolean isAvailable(
        @Nonnull
        JulianDate instant);

    public abstract boolean getIsTimeVarying();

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

    public final IEvaluator getCachingWrapper() {
        // There is no separate caching layer: callers asking for a caching wrapper get this
        // evaluator itself.
        return this;
    }

    /**
     Computes the auxiliary state at the given instant.

     <param name="instant">The <see cref="JulianDate"/> to evaluate.</param>
     <param name="state">The <see cref="PropagationStateArray"/> of the current time step.</param>*/
    public abstract void computeAuxiliary(
        @Nonnull
        JulianDate instant, @Nonnull
        PropagationStateArray state);
}
