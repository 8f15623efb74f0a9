package agi.foundation.celestial;

import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
import agi.foundation.MotionEvaluator1;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

/**
 * This is the base for equation-of-the-equinoxes models. Subclasses supply the evaluator and their
 * own definition comparison.
 */
public abstract class EquationOfEquinoxes extends agi.foundation.infrastructure.DefinitionalObject {
	/**
	 * Initializes a new instance of the EquationOfEquinoxes class.
	 */
	protected EquationOfEquinoxes() {
		// The license check runs on normal construction. Copying does not repeat it.
		ComponentLibrary.getModels().validateLicense();

	}

	/**
	 * Initializes a new copy of a EquationOfEquinoxes instance.
	 * @param equationOfEquinoxes The existing instance to copy.
	 * @param additionalData The context to use when copying.
	 */
	protected EquationOfEquinoxes(@Nonnull EquationOfEquinoxes equationOfEquinoxes, @Nonnull CopyContext additionalData) {
		super(equationOfEquinoxes, additionalData);
	}

	/**
	 * Indicates whether or not two objects have the same definition (defining properties).
	 * @param otherDefinition The other Object to compare to.
	 * @return A value indicating if the two are the same.
	 */
	@Override
	protected final boolean checkForSameDefinition(DefinitionalObject otherDefinition) {
		EquationOfEquinoxes equationOfEquinoxes = otherDefinition instanceof EquationOfEquinoxes ? (EquationOfEquinoxes)otherDefinition : null;

		// A null argument, or one that is not an EquationOfEquinoxes, is never the same
		// definition. Otherwise the subclass overload decides.
		return equationOfEquinoxes != null && checkForSameDefinition(equationOfEquinoxes);
	}

	/**
	 * Checks if this EquationOfEquinoxes is the same as another EquationOfEquinoxes.
	 * @param equationOfEquinoxes The other EquationOfEquinoxes.
	 * @return A value indicating if the two EquationOfEquinoxes are the same.
	 */
	protected abstract boolean checkForSameDefinition(EquationOfEquinoxes equationOfEquinoxes);

	/**
	 * Computes a hash code for all of the properties required for {@link DefinitionalObject#checkForSameDefinition}.  
	 * @return A hash code which represents the object's definition.
	 */
	@Override
	protected int computeCurrentDefinitionHashCode() {
		// Subclasses with defining state should combine it with this value so the hash agrees with
		// their comparison.
		return (HashCode.combine(29873539, super.computeCurrentDefinitionHashCode()));
	}

	/**
	 * Gets an evaluator for obtaining the Equation of Equinoxes.
	 * @return The evaluator.
	 */
	@Nonnull
	public final MotionEvaluator1<Double> getEquationOfTheEquinoxesEvaluator() {
		// This convenience form lets EvaluatorGroup.getOptimized provide the group and then
		// delegates to the abstract overload.
		return (MotionEvaluator1<Double>)EvaluatorGroup.getOptimized(new EvaluatorGroup.Callback0<MotionEvaluator1<Double>>() {
			@Override
			public MotionEvaluator1<Double>invoke(EvaluatorGroup evaluatorGroup) {
				return getEquationOfTheEquinoxesEvaluator(evaluatorGroup);
			}
		});
	} 

	/**
	 * Gets an evaluator for obtaining the Equation of Equinoxes.
	 * @param evaluatorGroup The evaluator group in which this evaluator will be used.
	 * @return The evaluator.
	 */
	@Nonnull
	public abstract MotionEvaluator1<Double> getEquationOfTheEquinoxesEvaluator(@Nonnull EvaluatorGroup evaluatorGroup);
}
