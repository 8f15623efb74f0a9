/*
 * Holds a tag and its data as two non-null strings that cannot be changed after construction, and
 * gives the pair value equality. Two pairs are equal when both strings match, and hashCode
 * combines both strings' hashes so equal pairs hash alike. The static equals also treats two null
 * references as equal.
 */
package agi.foundation.stk;

import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.IEquatable;
import agi.foundation.compatibility.ObjectHelper;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

/**
 * Internal class that represents a keyword tag and its associated data.
 */
@Deprecated
@Internal
public final class StkTagDataPair implements IEquatable<StkTagDataPair>
{
    @Override
    public boolean equals(Object obj) {
        // Any object that is not a StkTagDataPair is turned into null here, so equalsType returns
        // false for it.
        return this.equalsType(obj instanceof StkTagDataPair ? (StkTagDataPair) obj : null);
    }

    @Override
    public final boolean equalsType(StkTagDataPair obj) {
        if (ObjectHelper.referenceEquals(null, obj)) {
            return false;
        }
        if (ObjectHelper.referenceEquals(this, obj)) {
            return true;
        }
        // Both data and tag must match; the data is checked first.
        return ObjectHelper.equals(m_data, obj.m_data) && ObjectHelper.equals(m_tag, obj.m_tag);
    }

    @Override
    public int hashCode() {
        // This calls hashCode on both fields directly, which relies on the constructor having
        // rejected null for either string.
        return HashCode.combine(m_tag.hashCode(), m_data.hashCode());
    }

    public static boolean equals(StkTagDataPair a, StkTagDataPair b) {
        if (ObjectHelper.referenceEquals(a, null)) {
            // With a null, the result is true only when b is also null; otherwise a decides
            // through equalsType.
            return ObjectHelper.referenceEquals(b, null);
        }
        return a.equalsType(b);
    }

    public static boolean notEquals(StkTagDataPair a, StkTagDataPair b) {
        return !StkTagDataPair.equals(a, b);
    }

    @Nonnull
    public final String getTag() {
        return m_tag;
    }

    @Nonnull
    public final String getData() {
        return m_data;
    }

    @Nonnull
    private String m_tag;
    @Nonnull
    private String m_data;

    /**
     * Initializes a new instance of the {@link StkTagDataPair} class.
     *
     * @param tag The object's tag.
     * @param data Contains data associated with the tag.
     */
    public StkTagDataPair(@Nonnull String tag, @Nonnull String data) {
        // Both checks run before any field is set, so a pair is never built with a null tag or
        // data.
        if (tag == null) {
            throw new ArgumentNullException("tag");
        }
        if (data == null) {
            throw new ArgumentNullException("data");
        }
        m_tag = tag;
        m_data = data;
    }
}
