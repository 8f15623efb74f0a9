package agi.foundation.celestial;

import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
import agi.foundation.MotionEvaluator1;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

/**
 This class is the abstract base class for precession models.
 */

public abstract class PrecessionModel extends DefinitionalObject {
	/**
	 Initializes a new instance of  {@link PrecessionModel}.
	*/
	protected PrecessionModel() {
		// Each new precession model runs the Models license check. The copy constructor goes
		// straight to the base copy constructor and skips it.
		ComponentLibrary.getModels().validateLicense();
	}

	/**
	 * Initializes a new instance of the {@link PrecessionModel} class that is a deep copy of an existing instance.
	 *
	 * @param source The source from which to copy.
	 * @param context The helper object for performing the copy.
	 */
	protected PrecessionModel(@Nonnull final PrecessionModel source, @Nonnull final CopyContext context) {
		super(source, context);
	}

	/** 
	 Compares this  {@link PrecessionModel} to the given  {@link PrecessionModel}.
	 
	 @param other The other model for comparison.
	 
	 @return True if this instance is the same as the given  {@link PrecessionModel}; otherwise, false.
	*/
	protected abstract boolean checkForSameDefinition(final PrecessionModel other);

	/**
	 * Compares whether two definitional objects are the same definition.
	 *
	 * @param other The other object for comparison.
	 *
	 * @return True if the other definitional object defines the same definition as this instance; otherwise, false.
	 */
	@Override
	protected final boolean checkForSameDefinition(final DefinitionalObject other) {
		// A null or an object of another type yields false here, so the typed overload always
		// receives a non-null PrecessionModel.
		final PrecessionModel actualOther = other instanceof PrecessionModel ? (PrecessionModel)other : null;
		// The method is final so subclasses cannot bypass this type filter. They compare only
		// through the typed overload.
		return actualOther != null && checkForSameDefinition(actualOther);
	}

	/** 
	 Computes the hash code for this instance.

	 @return The hash code
	*/
	@Override
	protected int computeCurrentDefinitionHashCode() {
		// Combines a fixed seed with the base definition hash. Altering the seed changes the hash
		// of every precession model.
		return HashCode.combine(600, super.computeCurrentDefinitionHashCode());
	}

	/**
	 * Gets the evaluator for this model.
	 *
	 * @return The evaluator.
	 */
	@Nonnull
	public final MotionEvaluator1<Precession> getEvaluator() {
		// The optimized group calls back into the abstract overload to build the evaluator.
		return EvaluatorGroup.getOptimized(new EvaluatorGroup.Callback0<MotionEvaluator1<Precession>>() {
			@Override
			public MotionEvaluator1<Precession> invoke(final EvaluatorGroup evaluatorGroup) {
				// The qualified this refers to the model rather than the anonymous callback.
				return PrecessionModel.this.getEvaluator(evaluatorGroup);
			}
		});
	}

	/**
	 * Gets the evaluator for this model.
	 *
	 * @param group The group that contains common evaluators to this evaluator chain.
	 *
	 * @return The evaluator.
	 */
	@Nonnull
	public abstract MotionEvaluator1<Precession> getEvaluator(
		@Nonnull EvaluatorGroup group);
}
