package agi.foundation.celestial;

import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
import agi.foundation.MotionEvaluator1;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

/** 
 This class is the abstract base class for nutation models.
*/
 
public abstract class NutationModel extends DefinitionalObject {
	/** 
	 Initializes a new instance of  {@link NutationModel}.
	*/
	protected NutationModel() {
		// Every new model runs the Models license check here. The copy constructor below calls
		// only the base copy constructor, so copying does not check again.
		ComponentLibrary.getModels().validateLicense();
	}

	/**
	 * Initializes a new instance of the {@link NutationModel} class that is a deep copy of an existing instance.
	 *
	 * @param source The source from which to copy.
	 * @param context The helper object for performing the copy.
	 */
	protected NutationModel(@Nonnull final NutationModel source, @Nonnull final CopyContext context) {
		super(source, context);
	}

	/** 
	 Compares this {@link NutationModel} to the specified {@link NutationModel}.
	 
	 @param other The other model for comparison.
	 
	 @return True if this instance is the same as the specified {@link NutationModel}; otherwise, false.
	*/
	protected abstract boolean checkForSameDefinition(final NutationModel other);

	/**
	 * Compares whether two definitional objects are the same definition.
	 *
	 * @param other The other object for comparison.
	 *
	 * @return True if the other definitional object defines the same definition as this instance; otherwise, false.
	 */
	@Override
	protected final boolean checkForSameDefinition(final DefinitionalObject other) {
		// A null or a non-NutationModel becomes null here and yields false, so the typed overload
		// only ever receives a non-null NutationModel.
		final NutationModel actualOther = other instanceof NutationModel ? (NutationModel)other : null;
		return actualOther != null && checkForSameDefinition(actualOther);
	}

	/** 
	 Computes the hash code for this instance.

	 @return The hash code
	*/
	@Override
	protected int computeCurrentDefinitionHashCode() {
		// Mixes a fixed seed into the base definition hash. Changing the seed changes every hash
		// this type produces.
		return HashCode.combine(6890, super.computeCurrentDefinitionHashCode());
	}

	/**
	 * Get the evaluator for this model.
	 *
	 * @return     MotionEvaluator1 for Nutation
	 */
	@Nonnull
	public final MotionEvaluator1<Nutation> getEvaluator() {
		// getOptimized is handed a callback that builds the evaluator inside the group it
		// supplies. Subclasses only implement the group overload.
		return EvaluatorGroup.getOptimized(new EvaluatorGroup.Callback0<MotionEvaluator1<Nutation>>() {
			@Override
			public MotionEvaluator1<Nutation> invoke(final EvaluatorGroup evaluatorGroup) {
				// The qualified this is needed because a bare this here would be the anonymous
				// callback.
				return NutationModel.this.getEvaluator(evaluatorGroup);
			}
		});
	}

	/**
	 * Get the evaluator for this model.
	 *
	 * @param group The group that contains common evaluators to this evaluator chain.
	 * @return     MotionEvaluator1 for Nutation
	 */
	@Nonnull
	public abstract MotionEvaluator1<Nutation> getEvaluator(
		@Nonnull EvaluatorGroup group);
}
