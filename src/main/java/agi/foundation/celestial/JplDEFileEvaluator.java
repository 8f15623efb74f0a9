package agi.foundation.celestial;

import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
import agi.foundation.MotionEvaluator1;
import agi.foundation.infrastructure.CopyContext;

import javax.annotation.Nonnull;

/**
  Provides a mechanism to compute data stored in a <see cref="JplDEFile"/>.
  

*/
public abstract class JplDEFileEvaluator extends MotionEvaluator1<double[]> {
	
	
	/**
	 @exclude 
	*/
	
	protected JplDEFileEvaluator(@Nonnull EvaluatorGroup group) {
		super(group);
		// The license is checked each time an evaluator is built, not only when the file is
		// opened. The cloning constructor does not check it.
		ComponentLibrary.getModels().validateLicense();
	}
	
	// Private utility constructor used in cloning
	
	protected JplDEFileEvaluator(@Nonnull JplDEFileEvaluator source, @Nonnull CopyContext context) {
		super(source, context);
	}
}
