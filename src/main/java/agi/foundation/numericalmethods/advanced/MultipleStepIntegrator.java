package agi.foundation.numericalmethods.advanced;

import agi.foundation.numericalmethods.NumericalIntegrator;

/**
 * The base class of multiple-step integrators, which keep the derivatives at previous points of
 * the integration to compute the next step.
 */
public abstract class MultipleStepIntegrator extends NumericalIntegrator
{
    /**
     * Updates the saved derivatives after the final values of the last step were corrected from
     * outside the integrator. When any correction is nonzero, the derivatives at the final point
     * are recomputed from the corrected final values.
     * @param corrections The corrections that were applied to the final dependent variables; may be null.
     */
    public abstract void updateSavedDerivatives(double[] corrections);
}
