/*
 * Holds a sine and cosine amplitude pair that is compared, hashed and cloned by value. The
 * two-argument constructor scales both inputs by the factor U_asTorad, while the no-argument one
 * leaves both at 0.
 */
package agi.internal.agi.foundation.models.agi.foundation.celestial.icrfdata;

import agi.foundation.compatibility.ICloneable;
import agi.foundation.compatibility.ValueType;
import agi.foundation.compatibility.annotations.Internal;

/// <internalOnly/>
@Internal
public class TrigCoeff implements ValueType, ICloneable
{
    public TrigCoeff()
    {
    }

    /**
     * For example, new TrigCoeff(-2640.73, 0.39) stores Sine of about -1.28026e-8 and Cosine of
     * about 1.89077e-12.
     */
    public TrigCoeff(double sin, double cos)
    {
        final double U_asTorad = 4.84813681109536E-12;
        Sine = sin * U_asTorad;
        Cosine = cos * U_asTorad;
    }

    public double Sine;
    public double Cosine;

    @Override
    public final TrigCoeff clone()
    {
        try
        {
            // Object.clone copies both double fields into a new instance.
            return (TrigCoeff)super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new AssertionError();
        }
    }

    /** Indicates whether some other object is "equal to" this one. */
    @Override
    public boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }

        if (!(obj instanceof TrigCoeff))
        {
            return false;
        }

        TrigCoeff otherObj = (TrigCoeff)obj;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==.
        return Double.compare(Sine, otherObj.Sine) == 0 &&
                Double.compare(Cosine, otherObj.Cosine) == 0;
    }

    /** Returns a hash code for this object. */
    @Override
    public int hashCode()
    {
        // The hash follows the same bit-level rule as equals, since Double.hashCode matches
        // Double.compare on equality, so equal objects always hash alike.
        final int hashConstant = 17;
        int hashCode = hashConstant;

        hashCode = (31 * hashCode) + Double.valueOf(Sine).hashCode();
        hashCode = (31 * hashCode) + Double.valueOf(Cosine).hashCode();

        return hashCode;
    }
}
