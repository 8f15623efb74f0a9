package agi.foundation.stk;

import agi.foundation.compatibility.StringComparer;
import agi.foundation.compatibility.annotations.Internal;

import java.util.Comparator;

import javax.annotation.Nonnull;

/**
 * Used to compare the pertinent properties and check their equality.
 */
@Deprecated
@Internal
public abstract class StkPropertiesComparer implements Comparator<String>
{
    /**
     * The derived classes return the order of individual properties used to compare two objects.
     * The order provided by this method is the strongest criterion used to consider two objects equal.
     * In cases where multiple properties are good candidates to consider for the comparison, they share the same order.
     *
     * @param name The name of the property
     * @return The order of the parameter in question.
     *         0 is used to indicate this parameter should not be considered in the comparison.
     */
    protected abstract int getPropertyOrder(String name);

    /**
     * Ranked properties (nonzero order) sort by order, and names sharing an order compare equal.
     * Order-0 properties always sort after ranked ones. Among themselves they fall back to
     * case-insensitive alphabetical order, so they compare equal only when the names differ just
     * in case.
     */
    public final int compare(String s1, String s2) {
        int p1 = getPropertyOrder(s1);
        int p2 = getPropertyOrder(s2);
        // If both properties are 0, compare them the alphabetical ordering to make sure that you don't have any collisions.
        if (p1 == 0)
        {
            // Returns 1 when only s1 is unranked, so s1 goes after s2.
            return (p2 == 0) ? s_stringComparer.compare(s1, s2) : 1;
        }
        return (p2 == 0) ? -1 : Integer.compare(p1, p2);
    }

    @Nonnull
    private static StringComparer s_stringComparer = StringComparer.getInvariantCultureIgnoreCase();
}
