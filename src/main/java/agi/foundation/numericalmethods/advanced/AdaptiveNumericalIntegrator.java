package agi.foundation.numericalmethods.advanced;

import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.numericalmethods.NumericalIntegrator;
import agi.foundation.numericalmethods.StepSizeInformation;

import java.util.Arrays;
import javax.annotation.Nonnull;

/**
 * The base class of integrators with an embedded error estimate, which adapt their step size so
 * that the weighted local error of each step stays within a tolerance.
 * <p>
 * The error of a step is the largest, over the dependent variables, of
 * {@code weight[i] * |error[i]| / (tolerance * (1 + max(|y0[i]|, |y1[i]|)))}: a step is accepted
 * when this is at most 1, otherwise it is retried with a smaller step. A variable with a weight
 * of zero does not control the step size; without weights every variable has a weight of 1.
 * Steps are kept between a minimum and a maximum step size; a step at
 * the minimum size is accepted whatever its error.</p>
 */
public abstract class AdaptiveNumericalIntegrator extends NumericalIntegrator
{
    /**
     * Initializes a new instance.
     */
    protected AdaptiveNumericalIntegrator()
    {
    }

    /**
     * Initializes a new instance that integrates the given system of equations.
     * @param system The system of differential equations.
     */
    protected AdaptiveNumericalIntegrator(DependentVariableDerivatives system)
    {
        super(system);
    }

    /**
     * Initializes a new instance as a copy of an existing instance.
     * @param existingInstance The existing instance to copy.
     * @param context A context that controls how references are copied.
     */
    protected AdaptiveNumericalIntegrator(@Nonnull AdaptiveNumericalIntegrator existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
        m_tolerance = existingInstance.m_tolerance;
        m_minimumStepSize = existingInstance.m_minimumStepSize;
        m_maximumStepSize = existingInstance.m_maximumStepSize;
        m_adaptiveWeights = existingInstance.m_adaptiveWeights == null ? null : existingInstance.m_adaptiveWeights.clone();
    }

    @Override
    protected final boolean checkForSameDefinition(NumericalIntegrator other)
    {
        AdaptiveNumericalIntegrator o = other instanceof AdaptiveNumericalIntegrator ? (AdaptiveNumericalIntegrator) other : null;
        return o != null
                && areSameDefinition(m_tolerance, o.m_tolerance)
                && areSameDefinition(m_minimumStepSize, o.m_minimumStepSize)
                && areSameDefinition(m_maximumStepSize, o.m_maximumStepSize)
                && Arrays.equals(m_adaptiveWeights, o.m_adaptiveWeights)
                && checkForSameDefinition(o);
    }

    /**
     * Checks whether another adaptive integrator has the same definition as this one, after the
     * base class's properties compared equal.
     * @param other The other integrator.
     * @return true if the two integrators have the same definition.
     */
    protected abstract boolean checkForSameDefinition(AdaptiveNumericalIntegrator other);

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(0x61D0A4E3, super.computeCurrentDefinitionHashCode(),
                DefinitionalObject.getDefinitionHashCode(m_tolerance),
                DefinitionalObject.getDefinitionHashCode(m_minimumStepSize),
                DefinitionalObject.getDefinitionHashCode(m_maximumStepSize),
                Arrays.hashCode(m_adaptiveWeights));
    }

    /**
     * Sets the tolerance on the scaled local error of a step.
     */
    public final void setTolerance(double value)
    {
        throwIfFrozen();
        m_tolerance = value;
    }

    /**
     * Sets the weight of each dependent variable in the error estimate; null weighs all 1.
     */
    public final void setAdaptiveWeights(double[] value)
    {
        throwIfFrozen();
        m_adaptiveWeights = value == null ? null : value.clone();
    }

    /**
     * Gets the order of the solution the error estimate refers to, which sets how the step size
     * scales with the error.
     */
    protected abstract int getErrorOrder();

    /**
     * Computes one step of the method together with an estimate of its local error.
     * @param x The independent variable at the start of the step.
     * @param y The dependent variables at the start of the step; not modified.
     * @param h The signed step size.
     * @param result Receives the dependent variables at the end of the step.
     * @param error Receives the estimate of the local error of each dependent variable.
     */
    protected abstract void computeStep(double x, double[] y, double h, double[] result, double[] error);

    @Override
    protected final void computeStep(double x, double[] y, double h, double[] result)
    {
        if (m_error == null || m_error.length != y.length)
        {
            m_error = new double[y.length];
        }
        computeStep(x, y, h, result, m_error);
    }

    /**
     * Takes one step with step-size control: the step is retried with a smaller size until its
     * error is within tolerance, and the size of the next step is chosen from the error.
     */
    @Override
    public void integrate()
    {
        double[] y0 = getFinalDependentVariableValues();
        if (y0 == null)
        {
            throw new IllegalStateException("The integrator must be initialized before it can integrate.");
        }
        int n = y0.length;
        if (m_error == null || m_error.length != n)
        {
            m_error = new double[n];
        }
        beginStep();
        double x = getInitialIndependentVariableValue();
        double[] start = getInitialDependentVariableValues();
        double[] result = getFinalDependentVariableValues();

        double sizeBefore = getCurrentStepSize();
        double size = clampStepSize(sizeBefore);
        boolean decreased = false;
        double exponent = 1.0 / (getErrorOrder() + 1);
        int attempts = 0;
        while (true)
        {
            double h = getSignedStep(size);
            computeStep(x, start, h, result, m_error);
            double error = scaledError(start, result, m_error);
            boolean atMinimum = size <= m_minimumStepSize;
            boolean valid = !Double.isNaN(error) && !Double.isInfinite(error);
            if ((valid && error <= 1.0) || atMinimum || ++attempts >= s_maximumAttempts)
            {
                endStep(h);
                double factor = !valid ? s_maximumShrink : (error == 0.0) ? s_maximumGrowth : s_safety * Math.pow(error, -exponent);
                factor = Math.min(s_maximumGrowth, Math.max(s_maximumShrink, factor));
                double next = clampStepSize(size * factor);
                if (decreased && next > size)
                {
                    // A step that had to be retried does not let the next one grow.
                    next = size;
                }
                setCurrentStepSize(next);
                if (next > sizeBefore)
                {
                    setStepSizeInformation(decreased ? StepSizeInformation.INCREASED_AND_DECREASED : StepSizeInformation.INCREASED);
                }
                else if (next < sizeBefore || decreased)
                {
                    setStepSizeInformation(StepSizeInformation.DECREASED);
                }
                else
                {
                    setStepSizeInformation(StepSizeInformation.UNCHANGED);
                }
                return;
            }
            double factor = valid ? Math.max(s_maximumShrink, s_safety * Math.pow(error, -exponent)) : s_maximumShrink;
            size = clampStepSize(size * Math.min(factor, 0.9));
            decreased = true;
        }
    }

    private double clampStepSize(double size)
    {
        size = Math.abs(size);
        if (m_maximumStepSize > 0.0 && size > m_maximumStepSize)
        {
            size = m_maximumStepSize;
        }
        if (size < m_minimumStepSize)
        {
            size = m_minimumStepSize;
        }
        return size;
    }

    private double scaledError(double[] y0, double[] y1, double[] error)
    {
        double max = 0.0;
        for (int i = 0; i < error.length; i++)
        {
            double weight = (m_adaptiveWeights != null && i < m_adaptiveWeights.length) ? m_adaptiveWeights[i] : 1.0;
            if (weight == 0.0)
            {
                continue;
            }
            double scale = m_tolerance * (1.0 + Math.max(Math.abs(y0[i]), Math.abs(y1[i])));
            double e = Math.abs(weight * error[i]) / scale;
            if (Double.isNaN(e))
            {
                return Double.NaN;
            }
            if (e > max)
            {
                max = e;
            }
        }
        return max;
    }

    private static final double s_safety = 0.9;
    private static final double s_maximumGrowth = 4.0;
    private static final double s_maximumShrink = 0.1;
    private static final int s_maximumAttempts = 100;

    private double m_tolerance = 1.0e-13;
    private double m_minimumStepSize = 1.0e-6;
    private double m_maximumStepSize = 86400.0;
    private double[] m_adaptiveWeights;
    private double[] m_error;
}
