package agi.foundation.numericalmethods;

import agi.foundation.PropertyInvalidException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.numericalmethods.advanced.DependentVariableDerivatives;

import javax.annotation.Nonnull;

/**
 * The base class of numerical integrators, which advance the dependent variables y of a system
 * of first-order differential equations dy/dx = f(x, y) one step at a time.
 * <p>
 * After {@link #initialize(double, double[])}, each call to {@link #integrate()},
 * {@link #integrate(double)} or {@link #reintegrate(double)} takes one step: the values at the
 * start of the step are then available from {@link #getInitialIndependentVariableValue()} and
 * {@link #getInitialDependentVariableValues()}, and the values at its end from
 * {@link #getFinalIndependentVariableValue()} and {@link #getFinalDependentVariableValues()}.
 * Step sizes are given as magnitudes: the step goes in the {@link #getDirection() direction} of
 * integration; when the direction is {@link IntegrationSense#INCREASING}, a negative step size
 * steps backwards.</p>
 */
public abstract class NumericalIntegrator extends DefinitionalObject
{
    /**
     * Initializes a new instance.
     */
    protected NumericalIntegrator()
    {
    }

    /**
     * Initializes a new instance that integrates the given system of equations.
     * @param system The system of differential equations.
     */
    protected NumericalIntegrator(DependentVariableDerivatives system)
    {
        m_system = system;
    }

    /**
     * Initializes a new instance as a copy of an existing instance.
     * @param existingInstance The existing instance to copy.
     * @param context A context that controls how references are copied.
     */
    protected NumericalIntegrator(@Nonnull NumericalIntegrator existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
        m_system = context.updateReference(existingInstance.m_system);
        m_direction = existingInstance.m_direction;
        m_initialStepSize = existingInstance.m_initialStepSize;
        m_currentStepSize = existingInstance.m_currentStepSize;
        m_previousStepSize = existingInstance.m_previousStepSize;
        m_stepSizeInformation = existingInstance.m_stepSizeInformation;
        m_initialIndependentVariableValue = existingInstance.m_initialIndependentVariableValue;
        m_finalIndependentVariableValue = existingInstance.m_finalIndependentVariableValue;
        m_initialDependentVariableValues = existingInstance.m_initialDependentVariableValues == null ? null : existingInstance.m_initialDependentVariableValues.clone();
        m_finalDependentVariableValues = existingInstance.m_finalDependentVariableValues == null ? null : existingInstance.m_finalDependentVariableValues.clone();
    }

    @Override
    protected final boolean checkForSameDefinition(DefinitionalObject other)
    {
        NumericalIntegrator o = other instanceof NumericalIntegrator ? (NumericalIntegrator) other : null;
        return o != null
                && areSameDefinition(m_initialStepSize, o.m_initialStepSize)
                && areSameDefinition(m_direction, o.m_direction)
                && checkForSameDefinition(o);
    }

    /**
     * Checks whether another integrator has the same definition as this one, after the base
     * class's properties compared equal.
     * @param other The other integrator.
     * @return true if the two integrators have the same definition.
     */
    protected abstract boolean checkForSameDefinition(NumericalIntegrator other);

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(0x3A51C27B, super.computeCurrentDefinitionHashCode(), getDefinitionHashCode(m_initialStepSize), getDefinitionHashCode(m_direction));
    }

    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
    }

    /**
     * Sets the system of differential equations to integrate.
     */
    public final void setSystemOfEquations(DependentVariableDerivatives value)
    {
        m_system = value;
    }

    /**
     * Gets the direction of integration.
     */
    @Nonnull
    public final IntegrationSense getDirection()
    {
        return m_direction;
    }

    /**
     * Sets the direction of integration.
     */
    public final void setDirection(@Nonnull IntegrationSense value)
    {
        if (value == null)
        {
            throw new ArgumentNullException("value");
        }
        m_direction = value;
    }

    /**
     * Sets the step size used for the first step after {@link #initialize(double, double[])}.
     * Its magnitude is used.
     */
    public final void setInitialStepSize(double value)
    {
        throwIfFrozen();
        m_initialStepSize = Math.abs(value);
        m_currentStepSize = m_initialStepSize;
    }

    /**
     * Gets the magnitude of the step size that {@link #integrate()} will take next.
     */
    public final double getCurrentStepSize()
    {
        return m_currentStepSize;
    }

    /**
     * Sets the magnitude of the step size that {@link #integrate()} will take next.
     * @param value The step size.
     */
    protected final void setCurrentStepSize(double value)
    {
        m_currentStepSize = Math.abs(value);
    }

    /**
     * Gets the magnitude of the last step taken.
     */
    public final double getPreviousStepSize()
    {
        return m_previousStepSize;
    }

    /**
     * Gets how the step size changed in the last step.
     */
    @Nonnull
    public final StepSizeInformation getStepSizeInformation()
    {
        return m_stepSizeInformation;
    }

    /**
     * Sets how the step size changed in the last step.
     * @param value The step size information.
     */
    protected final void setStepSizeInformation(@Nonnull StepSizeInformation value)
    {
        m_stepSizeInformation = value;
    }

    /**
     * Gets the value of the independent variable at the start of the last step.
     */
    public final double getInitialIndependentVariableValue()
    {
        return m_initialIndependentVariableValue;
    }

    /**
     * Gets the value of the independent variable at the end of the last step.
     */
    public final double getFinalIndependentVariableValue()
    {
        return m_finalIndependentVariableValue;
    }

    /**
     * Gets the dependent variables at the start of the last step. The array is owned by the integrator.
     */
    public final double[] getInitialDependentVariableValues()
    {
        return m_initialDependentVariableValues;
    }

    /**
     * Gets the dependent variables at the end of the last step. The array is owned by the
     * integrator; changes to it are used as the starting point of the next step.
     */
    public final double[] getFinalDependentVariableValues()
    {
        return m_finalDependentVariableValues;
    }

    /**
     * Initializes the integrator at the given point. Both the initial and the final values are
     * set to the given ones, and the step size is reset to the {@link #setInitialStepSize(double) initial step size}.
     * @param x The initial value of the independent variable.
     * @param y The initial values of the dependent variables, copied.
     */
    public void initialize(double x, @Nonnull double[] y)
    {
        if (y == null)
        {
            throw new ArgumentNullException("y");
        }
        m_initialIndependentVariableValue = x;
        m_finalIndependentVariableValue = x;
        m_initialDependentVariableValues = y.clone();
        m_finalDependentVariableValues = y.clone();
        m_currentStepSize = m_initialStepSize;
        m_previousStepSize = 0.0;
        m_stepSizeInformation = StepSizeInformation.UNCHANGED;
    }

    /**
     * Takes one step of the {@link #getCurrentStepSize() current step size} from the final values
     * of the last step. Integrators with step-size control may change the step size.
     */
    public void integrate()
    {
        takeStep(getSignedStep(m_currentStepSize));
        m_stepSizeInformation = StepSizeInformation.UNCHANGED;
    }

    /**
     * Takes one step of the given size from the final values of the last step.
     * @param stepSize The size of the step.
     */
    public void integrate(double stepSize)
    {
        takeStep(getSignedStep(stepSize));
        m_stepSizeInformation = StepSizeInformation.UNCHANGED;
    }

    /**
     * Redoes the last step from its initial values with the given step size.
     * @param stepSize The size of the step.
     */
    public void reintegrate(double stepSize)
    {
        checkInitialized();
        System.arraycopy(m_initialDependentVariableValues, 0, m_finalDependentVariableValues, 0, m_finalDependentVariableValues.length);
        m_finalIndependentVariableValue = m_initialIndependentVariableValue;
        takeStep(getSignedStep(stepSize));
        m_stepSizeInformation = StepSizeInformation.UNCHANGED;
    }

    /**
     * Computes one step of the integration method, without any step-size control.
     * @param x The independent variable at the start of the step.
     * @param y The dependent variables at the start of the step; not modified.
     * @param h The signed step size.
     * @param result Receives the dependent variables at the end of the step.
     */
    protected abstract void computeStep(double x, double[] y, double h, double[] result);

    /**
     * Moves the final values of the last step to the initial values and takes a step of the
     * given signed size with {@link #computeStep(double, double[], double, double[])}.
     * @param h The signed step size.
     */
    protected final void takeStep(double h)
    {
        checkInitialized();
        beginStep();
        computeStep(m_initialIndependentVariableValue, m_initialDependentVariableValues, h, m_finalDependentVariableValues);
        endStep(h);
    }

    /**
     * Copies the final values of the last step into the initial values, before a new step.
     */
    protected final void beginStep()
    {
        m_initialIndependentVariableValue = m_finalIndependentVariableValue;
        System.arraycopy(m_finalDependentVariableValues, 0, m_initialDependentVariableValues, 0, m_finalDependentVariableValues.length);
    }

    /**
     * Records that a step of the given signed size, whose result is in the final dependent
     * variables, was taken from the initial values.
     * @param h The signed step size.
     */
    protected final void endStep(double h)
    {
        m_finalIndependentVariableValue = m_initialIndependentVariableValue + h;
        m_previousStepSize = Math.abs(h);
    }

    /**
     * Gives the signed step for a step size: the magnitude in the direction of integration,
     * except that a negative size steps backwards when the direction is increasing.
     * @param stepSize The step size.
     * @return The signed step.
     */
    protected final double getSignedStep(double stepSize)
    {
        if (m_direction == IntegrationSense.DECREASING)
        {
            return -Math.abs(stepSize);
        }
        return stepSize;
    }

    /**
     * Computes the derivatives of the system of equations at a point.
     * @param x The independent variable.
     * @param y The dependent variables.
     * @param derivatives Receives the derivatives.
     */
    protected final void computeDerivatives(double x, double[] y, double[] derivatives)
    {
        m_system.computeDerivatives(x, y, derivatives);
    }

    private void checkInitialized()
    {
        PropertyInvalidException.validateNonNull(m_system, "SystemOfEquations");
        if (m_finalDependentVariableValues == null)
        {
            throw new IllegalStateException("The integrator must be initialized before it can integrate.");
        }
    }

    private DependentVariableDerivatives m_system;
    @Nonnull
    private IntegrationSense m_direction = IntegrationSense.INCREASING;
    private double m_initialStepSize = 60.0;
    private double m_currentStepSize = 60.0;
    private double m_previousStepSize;
    @Nonnull
    private StepSizeInformation m_stepSizeInformation = StepSizeInformation.UNCHANGED;
    private double m_initialIndependentVariableValue;
    private double m_finalIndependentVariableValue;
    private double[] m_initialDependentVariableValues;
    private double[] m_finalDependentVariableValues;
}
