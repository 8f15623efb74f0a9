package agi.foundation.celestial;

import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
import agi.foundation.MotionEvaluator1;
import agi.foundation.coordinates.EulerSequence;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

/**
 * Base class for all libration models.
 */
public abstract class LibrationModel extends DefinitionalObject
{
	/**
	 * Initializes a new instance of the {@link LibrationModel} class.
	 */
	protected LibrationModel() {
        // The license is checked here only; the copy constructor skips the check.
        ComponentLibrary.getModels().validateLicense();
    }

	/**
	 * Initializes a new instance of the {@link LibrationModel} class as
	 * a deep copy of an existing instance.
	 *
	 * @param model The instance to copy.
	 * @param context the context to use to update internal references.
	 */
	protected LibrationModel(
        @Nonnull LibrationModel model,
        @Nonnull CopyContext context) {
		super(model, context);
	}


	/**
	 * Determines whether two definitions represent the same definition.
	 *
	 * @param obj The object to compare to this instance.
	 * @return True if the object represents the same definition as this instance; otherwise, false.
	 */
	protected final boolean checkForSameDefinition(DefinitionalObject obj)
	{
		// Null or any non-LibrationModel gives false before the typed overload runs. Subclasses
		// therefore only ever compare against another LibrationModel.
		LibrationModel value = obj instanceof LibrationModel ? (LibrationModel)obj : null;
		return (value != null && checkForSameDefinition(value));
	}

	/**
	 * Determines whether two {@link LibrationModel} instances represent the same definition.
	 * This method is called from {@link #checkForSameDefinition(DefinitionalObject)} after the type of the object is checked.
	 *
	 * @param value The object to compare to this instance.
	 * @return {@code true} if the {@link LibrationModel} represents the same definition as this instance; otherwise, {@code false}.
	 */
	protected abstract boolean checkForSameDefinition(LibrationModel value);

    @Override
    protected int computeCurrentDefinitionHashCode() {
        // Mixes a fixed constant into the parent hash. Subclass hashes build on this value.
        return HashCode.combine(7635, super.computeCurrentDefinitionHashCode());
    }

    /**
	 * Returns a function that evaluates the libration of the moon
	 * as an {@link EulerSequence}, using an optimized evaluator group.
	 *
	 * @return MotionEvaluator1&lt;EulerSequence&gt;
	 */
	public final MotionEvaluator1<EulerSequence> getEvaluator()
	{
		// Convenience form that runs the abstract getEvaluator(group) inside an optimized group.
		return EvaluatorGroup.getOptimized(
                new EvaluatorGroup.Callback0<MotionEvaluator1<EulerSequence>>() {
                    @Override
                    public agi.foundation.MotionEvaluator1<EulerSequence> invoke(EvaluatorGroup group) {
                        return getEvaluator(group);
                    }                    
                });
	}

    /**
	 * Returns a function that evaluates the libration of the moon
	 * as an {@link EulerSequence}.
	 *
	 * @param group The group.
	 * @return MotionEvaluator1&lt;EulerSequence&gt;
	 */
	public abstract MotionEvaluator1<EulerSequence> getEvaluator(EvaluatorGroup group);
}
