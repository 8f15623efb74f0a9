/*
 * Holds five integer multipliers, private and exposed only through getters, that computeSumTable
 * applies to the l, lp, F, D and Om values of IcrfFundArgValues. A zero multiplier drops that
 * argument from the phase.
 */
package agi.internal.agi.foundation.models.agi.foundation.celestial.icrfdata;

import agi.foundation.compatibility.annotations.Internal;

/// <internalOnly/>
@Internal
public class IcrfFundArgsLuniSolar
{
    public IcrfFundArgsLuniSolar(int l, int lp, int F, int D, int Om)
    {
        m_l = l;
        m_lp = lp;
        m_F = F;
        m_D = D;
        m_Om = Om;
    }

    public final int getl()
    {
        return m_l;
    }

    private int m_l;

    public final int getlp()
    {
        return m_lp;
    }

    private int m_lp;

    public final int getF()
    {
        return m_F;
    }

    private int m_F;

    public final int getD()
    {
        return m_D;
    }

    private int m_D;

    public final int getOm()
    {
        return m_Om;
    }

    private int m_Om;
}
