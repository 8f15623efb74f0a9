/*
 * Orders and equates strings by root-locale collation at secondary strength, where letters that
 * differ only in case compare equal but accents still count. The abstract base serves both as a
 * Comparator and as a hash-map equality comparer, and its one shared instance wraps a single
 * Collator that drives comparison, equality and hashing alike.
 */
package agi.foundation.compatibility;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

import javax.annotation.Nonnull;

/**
 Compares strings, for ordering ({@link Comparator}) and for equality in hash maps
 ({@link EqualityComparerHashMap.EqualityComparer}).
 */
public abstract class StringComparer implements Comparator<String>, EqualityComparerHashMap.EqualityComparer<String>
{
    /**
     Initializes a new instance.
     */
    protected StringComparer()
    {
    }

    /**
     Gets a comparer that uses culture-independent linguistic rules and ignores case.

     @return The comparer.
     */
    @Nonnull
    public static StringComparer getInvariantCultureIgnoreCase()
    {
        return s_invariantCultureIgnoreCase;
    }

    private static final class CollatorComparer extends StringComparer
    {
        CollatorComparer(@Nonnull Locale locale, int strength)
        {
            m_collator = Collator.getInstance(locale);
            m_collator.setStrength(strength);
            // Canonical decomposition makes precomposed and decomposed forms of an accented letter
            // compare equal.
            m_collator.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
        }

        @Override
        public int compare(String a, String b)
        {
            // Same reference, including both null, is equal; otherwise null sorts before any
            // string.
            if (a == b)
            {
                return 0;
            }
            if (a == null)
            {
                return -1;
            }
            if (b == null)
            {
                return 1;
            }
            // The static instance is shared, so callers take turns on its one collator.
            synchronized (m_collator)
            {
                return m_collator.compare(a, b);
            }
        }

        @Override
        public boolean equals(String a, String b)
        {
            return compare(a, b) == 0;
        }

        @Override
        public int hashCode(String value)
        {
            if (value == null)
            {
                throw new ArgumentNullException("obj");
            }
            synchronized (m_collator)
            {
                // Strings that compare equal have equal collation keys, so their hash codes agree
                // with equals.
                return m_collator.getCollationKey(value).hashCode();
            }
        }

        @Nonnull
        private final Collator m_collator;
    }

    @Nonnull
    private static final StringComparer s_invariantCultureIgnoreCase = new CollatorComparer(Locale.ROOT, Collator.SECONDARY);
}
