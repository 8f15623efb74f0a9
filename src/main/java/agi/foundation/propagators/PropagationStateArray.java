package agi.foundation.propagators;

import agi.foundation.compatibility.ArrayHelper;
import agi.foundation.compatibility.IEquatable;
import agi.foundation.compatibility.ImmutableValueType;
import agi.foundation.compatibility.PrimitiveHelper;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

/**
 * Holds state values for use in getDerivatives().
 */
public final class PropagationStateArray implements IEquatable<PropagationStateArray>, ImmutableValueType {
    /**
     * Initializes a new instance of this structure.
     */
    public PropagationStateArray() {
    }

    /**
     * Initializes a new instance of this structure.
     * @param overallState The overall propagation state to alter.
     * @param indices The indices into <paramref name="overallState"/> for each of the calculated derivatives.
     */
    public PropagationStateArray(double[] overallState, int[] indices) {
        // Both arrays are held by reference, so set writes directly into the caller's overall
        // state.
        m_state = overallState;
        m_indices = indices;
    }

    /**
     * Sets a derivative of the state value.
     * @param index The derivative index.
     * @param value The new value of the derivative.
     */
    public final void set(int index, double value) {
        // The index is a derivative slot mapped through the indices. With indices {4, 5}, set(1,
        // 2.0) writes overallState[5]. An index at or beyond getLength() throws, and a
        // default-constructed instance has null arrays.
        m_state[(m_indices[index])] = value;
    }

    /**
     * Gets a derivative of the state value.
     * @param index The index of the derivative to fetch.
     * @return The value of the derivative.
     */
    public final double get(int index) {
        return m_state[(m_indices[index])];
    }

    /**
     * Gets the maximum number of derivatives handled.  If this value is less than the full order,
     * Get and Set will throw exceptions.
     * @return The length of the indices.
     */
    public final int getLength() {
        // A default-constructed instance has no indices, so this throws a NullPointerException.
        return m_indices.length;
    }
    
    /**
     * Gets the underlying state array.
     * @return An array of overall state.
     */
    public final double[] getOverallState() {
        return m_state;
    }
    
    /**
     * Gets the indices of values into the overall state.
     * @return An array of indices into state.
     */
    public final int[] getIndicesIntoOverallState() {
        return m_indices;
    }
    
    /**
     * Determines whether the specified object is equal to the current object.
     * @param obj The object to compare with the current object.
     * @return <code>true</code> if the specified object is equal to the current
     * object; otherwise, <code>false</code>.
     */
    @Override
    public boolean equals(Object obj) {
        // A null or other-typed argument returns false before equalsType is reached.
        return obj instanceof PropagationStateArray && 
            equalsType((PropagationStateArray)obj);
    }

    /**
     * Determines whether this instance is
     * equal to another instance of the same type.
     * @param other The other instance.
     * @return <code>true</code> if the given
     * instance is equal to this instance;
     * otherwise, <code>false</code>.
     */
    public final boolean equalsType(@Nonnull PropagationStateArray other) {
        // Equality compares the index arrays and the entire overall state, not only the indexed
        // entries. Differing lengths return false immediately.
        if (m_indices.length == other.m_indices.length && 
            m_state.length == other.m_state.length) {
            for (int i = 0; i < m_indices.length; i++) {
                if (m_indices[i] != other.m_indices[i]) {
                    return false;
                }
            }
            for (int i = 0; i < m_state.length; i++) {
                if (!PrimitiveHelper.equals(m_state[i], other.m_state[i])) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
    
    /**
     * Returns a hash code for this instance.
     * @return A hash code for this instance.
     */
    @Override
    public int hashCode() {
        // The hash covers both full arrays, matching what equalsType compares.
        return HashCode.combine(HashCode.getHashCode(ArrayHelper.arrayAsList(m_state)), HashCode.getHashCode(ArrayHelper.arrayAsList(m_indices)));
    }
    
    /**
     * Determines whether two specified instances are equal.
     * @param left The first instance to compare.
     * @param right The second instance to compare.
     * @return Whether two specified instances are equal.
     */
    public static boolean equals(@Nonnull PropagationStateArray left, @Nonnull PropagationStateArray right) {
        return left.equalsType(right);
    }
    
    /**
     * Determines whether two specified instances are not equal.
     * @param left The first instance to compare.
     * @param right The second instance to compare.
     * @return Whether two specified instances are not equal.
     */
    public static boolean notEquals(@Nonnull PropagationStateArray left, @Nonnull PropagationStateArray right) {
        return !left.equalsType(right);
    }

    /**
     * Backing field for {@link #getOverallState()}.
     */
    private double[] m_state;

    /**
     * Backing field for {@link #getIndicesIntoOverallState()}.
     */
    private int[] m_indices;
}
