package agi.foundation.numericalmethods.advanced;

import agi.foundation.infrastructure.CopyContext;
import agi.foundation.numericalmethods.NumericalIntegrator;

import java.util.ArrayList;

import javax.annotation.Nonnull;

/**
 * The base class of multiple-step integrators, which keep the derivatives at previous points of
 * the integration to compute the next step. The most recent derivatives are last in
 * {@link #getSavedDerivatives()}, and belong to the final values of the last step.
 */
public abstract class MultipleStepIntegrator extends NumericalIntegrator
{
    /**
     * Initializes a new instance.
     */
    protected MultipleStepIntegrator()
    {
    }

    /**
     * Initializes a new instance that integrates the given system of equations.
     * @param system The system of differential equations.
     */
    protected MultipleStepIntegrator(DependentVariableDerivatives system)
    {
        super(system);
    }

    /**
     * Initializes a new instance as a copy of an existing instance.
     * @param existingInstance The existing instance to copy.
     * @param context A context that controls how references are copied.
     */
    protected MultipleStepIntegrator(@Nonnull MultipleStepIntegrator existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
        for (double[] d : existingInstance.m_savedDerivatives)
        {
            m_savedDerivatives.add(d.clone());
        }
    }

    /**
     * Gets the saved derivatives, oldest first.
     */
    @Nonnull
    protected final ArrayList<double[]> getSavedDerivatives()
    {
        return m_savedDerivatives;
    }

    /**
     * Updates the saved derivatives after the final values of the last step were corrected from
     * outside the integrator. When any correction is nonzero, the derivatives at the final point
     * are recomputed from the corrected final values.
     * @param corrections The corrections that were applied to the final dependent variables; may be null.
     */
    public void updateSavedDerivatives(double[] corrections)
    {
        if (corrections == null || m_savedDerivatives.isEmpty())
        {
            return;
        }
        boolean corrected = false;
        for (double c : corrections)
        {
            if (c != 0.0)
            {
                corrected = true;
                break;
            }
        }
        if (!corrected)
        {
            return;
        }
        double[] latest = m_savedDerivatives.get(m_savedDerivatives.size() - 1);
        computeDerivatives(getFinalIndependentVariableValue(), getFinalDependentVariableValues(), latest);
    }

    @Override
    public void initialize(double x, @Nonnull double[] y)
    {
        super.initialize(x, y);
        m_savedDerivatives.clear();
    }

    @Nonnull
    private final ArrayList<double[]> m_savedDerivatives = new ArrayList<double[]>();
}
