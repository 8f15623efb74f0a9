package agi.foundation.propagators.advanced;

import agi.foundation.compatibility.ImmutableValueType;
import agi.foundation.numericalmethods.DerivativeMode;
import agi.foundation.time.JulianDate;

import java.util.Arrays;
import java.util.Objects;

import javax.annotation.Nonnull;

/**
 Contains a propagation state and its derivatives at an evaluation.*/
public final class PropagationEvaluationInformation implements ImmutableValueType {
    /**
     Initializes a new instance of the <see cref="PropagationEvaluationInformation"/> class.*/
    public PropagationEvaluationInformation() {
    }

    /**
     Initializes a new instance of the <see cref="PropagationEvaluationInformation"/> class.

     <param name="mode">The derivative mode.</param>
     <param name="epoch">The epoch of the propagation.</param>
     <param name="secondsSinceEpoch">The independent x value.</param>
     <param name="state">The propagation state.</param>
     <param name="derivatives">The derivatives of the propagation state.</param>*/
    public PropagationEvaluationInformation(@Nonnull DerivativeMode mode, @Nonnull JulianDate epoch, double secondsSinceEpoch, double[] state, double[] derivatives) {
        // The arrays are stored by reference, not copied, so later changes by the caller alter
        // this value, its equality and its hash.
        this.m_mode = mode;
        this.m_epoch = epoch;
        this.m_independent = secondsSinceEpoch;
        this.m_state = state;
        this.m_derivatives = derivatives;
    }

    /**
     Gets the derivative request mode.*/
    @Nonnull
    public final DerivativeMode getDerivativeMode() {
        return this.m_mode;
    }

    /**
     * The parameterless constructor leaves the default mode, a default JulianDate epoch, zero
     * seconds and null arrays.
     */
    @Nonnull
    private DerivativeMode m_mode = DerivativeMode.getDefault();

    /**
     Get the time step's epoch.*/
    @Nonnull
    public final JulianDate getEpoch() {
        return this.m_epoch;
    }

    @Nonnull
    private JulianDate m_epoch = new JulianDate();

    /**
     Get the time step's independent information (in seconds since epoch).*/
    public final double getSecondsSinceEpoch() {
        return this.m_independent;
    }

    private double m_independent;

    /**
     Get the state information.*/
    public final double[] getState() {
        return this.m_state;
    }

    private double[] m_state;

    /**
     Get the calculated derivatives.*/
    public final double[] getDerivatives() {
        return this.m_derivatives;
    }

    private double[] m_derivatives;

    /**
     Tests for equality with another object.

     <param name="obj">The object to test.</param>
     <returns><b>true</b> if the value of <see paramref="obj"/> is equal to this instance;
        otherwise, <b>false</b>.</returns>*/
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof PropagationEvaluationInformation)) {
            return false;
        }

        PropagationEvaluationInformation that = (PropagationEvaluationInformation)obj;

        // Double.compare treats two NaN values as equal and treats 0.0 and -0.0 as different;
        // Arrays.equals compares contents and treats two null arrays as equal.
        return this.m_mode == that.m_mode && (this.m_epoch == null ? that.m_epoch == null : this.m_epoch.equalsType(that.m_epoch)) && Double.compare(this.m_independent, that.m_independent) == 0 && Arrays.equals(this.m_state, that.m_state) && Arrays.equals(this.m_derivatives, that.m_derivatives);
    }

    /**
     Gets a hash code for the current instance.

     <returns>A 32-bit signed integer hash code.</returns>*/
    @Override
    public int hashCode() {
        int hash = 17;
        // Throws NullPointerException if the mode is null.
        hash = hash * 31 + this.m_mode.getValue();
        hash = hash * 31 + Objects.hashCode(this.m_epoch);
        hash = hash * 31 + Double.hashCode(this.m_independent);
        // Arrays.hashCode hashes contents, matching the content comparison in equals; a null array
        // hashes to 0.
        hash = hash * 31 + Arrays.hashCode(this.m_state);
        hash = hash * 31 + Arrays.hashCode(this.m_derivatives);

        return hash;
    }
}
