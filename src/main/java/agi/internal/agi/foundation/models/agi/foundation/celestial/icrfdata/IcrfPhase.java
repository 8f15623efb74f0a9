package agi.internal.agi.foundation.models.agi.foundation.celestial.icrfdata;

import agi.foundation.compatibility.annotations.Internal;

/// <internalOnly/>
@Internal
public class IcrfPhase
{
    /**
     * IcrfPsiEps fills these in radians, converted from milliarcseconds.
     */
    public double inPhase;     // in-phase terms
    public double inPhaseDot;  // in-phase terms of derivative
    public double outPhase;    // Out-of-phase terms (quadrature)
    public double outPhaseDot; // Out-of-phase terms of derivative
}
