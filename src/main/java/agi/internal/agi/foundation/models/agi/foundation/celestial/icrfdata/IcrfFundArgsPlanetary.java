/*
 * Holds nine public integer multipliers, stored in constructor order. computeSumTable pairs each
 * with the same-named field of IcrfFundArgValues and skips zeros. The fields stay writable after
 * construction.
 */
package agi.internal.agi.foundation.models.agi.foundation.celestial.icrfdata;

import agi.foundation.compatibility.annotations.Internal;

/// <internalOnly/>
@Internal
public class IcrfFundArgsPlanetary
{
    public IcrfFundArgsPlanetary(int lMe, int lVe, int lE, int lMa, int lJ, int lSa, int lU, int lNe, int pa)
    {
        L_Me = lMe;
        L_Ve = lVe;
        L_E = lE;
        L_Ma = lMa;
        L_J = lJ;
        L_Sa = lSa;
        L_U = lU;
        L_Ne = lNe;
        p_A = pa;
    }

    public int  L_Me;
    public int L_Ve;
    public int L_E;
    public int  L_Ma;
    public int L_J;
    public int L_Sa;
    public int L_U;
    public int L_Ne;
    public int p_A;
}
