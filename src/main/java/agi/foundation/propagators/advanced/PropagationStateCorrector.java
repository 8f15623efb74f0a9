package agi.foundation.propagators.advanced;

import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

/**
 The definition of how the propagation state is corrected after a propagation step.*/
public abstract class PropagationStateCorrector extends DefinitionalObject {
    protected PropagationStateCorrector() {
        // The copy constructor below does not repeat this license check.
        ComponentLibrary.getModels().validateLicense();
    }

    /**
     Initializes a new instance of the <see cref="PropagationStateCorrector"/> class.*/
    protected PropagationStateCorrector(
        @Nonnull
        PropagationStateCorrector existingInstance, @Nonnull
        CopyContext context) {
        super(existingInstance, context);
    }

    /**
     Indicates whether another object is a PropagationStateCorrector with the same definition as this one.*/
    protected final boolean checkForSameDefinition(DefinitionalObject other) {
        // Any other type becomes null, so the comparison is false without calling the subclass
        // check.
        PropagationStateCorrector objectToCompareWith = other instanceof PropagationStateCorrector ? (PropagationStateCorrector)other : null;
        return objectToCompareWith != null && this.checkForSameDefinition((PropagationStateCorrector)objectToCompareWith);
    }

    protected abstract boolean checkForSameDefinition(PropagationStateCorrector objectToCompareWith);

    @Override
    protected int computeCurrentDefinitionHashCode() {
        // Mixes a constant specific to correctors into the base class definition hash.
        return HashCode.combine(9871,
                super.computeCurrentDefinitionHashCode());
    }

    /**
     Get the correction evaluator associated with this corrector.

     <param name="group">The group to which this evaluator should belong.</param>
     <returns>The evaluator for the current correction procedure.</returns>*/
    @Nonnull
    public abstract PropagationStateCorrectionEvaluator getCorrectionEvaluator(
        @Nonnull
        EvaluatorGroup group);

    public abstract PropagationStateCorrectionEvaluator getCorrectionEvaluator();
}
