/*
 * Holds the fourteen angle values that computeSumTable weights by each term's integer multipliers;
 * they are public, mutable and read as radians.
 */
package agi.internal.agi.foundation.models.agi.foundation.celestial.icrfdata;

import agi.foundation.compatibility.annotations.Internal;

/// <internalOnly/>
@Internal
public class IcrfFundArgValues
{
    public double l;
    public double lp;
    public double F;
    public double D;
    public double Om;

    public double L_Me;
    public double L_Ve;
    public double L_E;
    public double L_Ma;
    public double L_J;
    public double L_Sa;
    public double L_U;
    public double L_Ne;
    public double p_A;
}
