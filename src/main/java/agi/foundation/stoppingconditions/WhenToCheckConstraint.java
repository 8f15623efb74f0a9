package agi.foundation.stoppingconditions;

import agi.foundation.compatibility.Enumeration;

import javax.annotation.Nonnull;

/**
 * Indicates when the constraint should be checked.
 */
public enum WhenToCheckConstraint implements Enumeration
{
    /**
     * Check the constraint at the exact event.
     */
    AT_EXACT_EVENT(0),

    /**
     * Check the constraint when the event is detected.
     */
    WHEN_EVENT_IS_DETECTED(1);

    /**
     * The integer code is what getFromValue maps back to a constant. Keep the codes and that
     * switch in step.
     */
    WhenToCheckConstraint(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Nonnull
    public static WhenToCheckConstraint getFromValue(int value) {
        switch (value) {
            case 0:
                return (AT_EXACT_EVENT);
            case 1:
                return (WHEN_EVENT_IS_DETECTED);
        }
        // Codes other than 0 and 1 throw rather than falling back to the default.
        throw new IllegalArgumentException("Undefined enum value.");
    }

    @Nonnull
    public static WhenToCheckConstraint getDefault() {
        // This is also the value the constructors without a timing argument are expected to use.
        return AT_EXACT_EVENT;
    }

    private final int value;
}
