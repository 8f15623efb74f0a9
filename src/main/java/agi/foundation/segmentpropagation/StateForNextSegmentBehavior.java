/*
 * Selects which end of a segment's propagated states is handed on to the following segment, with a
 * fixed integer code for each choice. getFromValue turns a code back into its constant, and
 * getDefault picks passing the last propagated state.
 */
package agi.foundation.segmentpropagation;

import agi.foundation.compatibility.Enumeration;

import javax.annotation.Nonnull;

/**
 Defines which propagated state is passed to the following segment.
 */
public enum StateForNextSegmentBehavior implements Enumeration {
    PASS_LAST_PROPAGATED_STATE(0),

    PASS_FIRST_PROPAGATED_STATE(1);

    private final int value;

    private StateForNextSegmentBehavior(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Nonnull
    public static StateForNextSegmentBehavior getFromValue(int value) {
        // Only codes 0 and 1 are mapped; any other value, such as 2 or -1, throws
        // IllegalArgumentException instead of falling back to the default.
        switch (value) {
            case 0: 
                return PASS_LAST_PROPAGATED_STATE;
            case 1: 
                return PASS_FIRST_PROPAGATED_STATE;
            default:
                throw new IllegalArgumentException("Undefined enum value.");
        }
    }

    @Nonnull
    public static StateForNextSegmentBehavior getDefault() {
        return PASS_LAST_PROPAGATED_STATE;
    }
}
