package agi.foundation.propagators;

import agi.foundation.compatibility.Enumeration;

import javax.annotation.Nonnull;

/**
 * Enumerates possible outcomes of a ballistic propagator solution.
 */
public enum BallisticPropagatorSolutionType implements Enumeration
{
    /**
     * A ballistic trajectory was successfully determined.
     */
    SUCCESSFUL_CALCULATION(0),
    /**
     * The solver failed to converge upon a ballistic trajectory.
     */
    CONVERGENCE_FAILED(1),
    /**
     * The ballistic trajectory requires an insufficient delta-V, so the
     * desired trajectory cannot be achieved.
     */
    INSUFFICIENT_DELTA_V(2),
    /**
     * The ballistic trajectory requires an excessive delta-V, so the
     * desired trajectory cannot be achieved.
     */
    EXCESSIVE_DELTA_V(3),
    /**
     * The ballistic trajectory has an insufficient flight duration, so the
     * desired trajectory cannot be achieved.
     */
    INSUFFICIENT_FLIGHT_DURATION(4);

    /**
     * This explicit value is what getFromValue maps back from. It is independent of declaration
     * order, so constants can be reordered without changing their values.
     */
    private final int value;

    public int getValue()
    {
        return value;
    }

    /**
     * {@link BallisticPropagatorSolutionType} enumeration constructor
     */
    private BallisticPropagatorSolutionType(int value)
    {
        this.value = value;
    }

    /**
     * Creates a {@link BallisticPropagatorSolutionType} value from the associated int value.
     * @param value The int value associated with the enumeration value.
     * @return The matching {@link BallisticPropagatorSolutionType} instance.
     */
    @Nonnull
    public static BallisticPropagatorSolutionType getFromValue(int value)
    {
        // Each case must mirror the value passed to a constant's constructor. A new constant needs
        // a matching case here.
        switch (value)
        {
            case 0:
                return SUCCESSFUL_CALCULATION;
            case 1:
                return CONVERGENCE_FAILED;
            case 2:
                return INSUFFICIENT_DELTA_V;
            case 3:
                return EXCESSIVE_DELTA_V;
            case 4:
                return INSUFFICIENT_FLIGHT_DURATION;
            default:
                // Any int outside 0 through 4 throws instead of mapping to a default.
                throw new IllegalArgumentException("Undefined enum value.");
        }
    }

    /**
     * The default value of {@link BallisticPropagatorSolutionType}.
     * @return The default value {@link BallisticPropagatorSolutionType}.SUCCESSFUL_CALCULATION.
     */
    @Nonnull
    public static BallisticPropagatorSolutionType getDefault()
    {
        // The default happens to be the success outcome.
        return BallisticPropagatorSolutionType.SUCCESSFUL_CALCULATION;
    }
}
