package agi.foundation.numericalmethods.advanced;

import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

/**
 * An algorithm for interpolating between samples, such as Lagrange or Hermite polynomial
 * interpolation.
 */
public abstract class InterpolationAlgorithm extends DefinitionalObject
{
    /**
     * Initializes a new instance.
     */
    protected InterpolationAlgorithm()
    {
    }

    /**
     * Initializes a new instance as a copy of an existing instance.
     * @param existingInstance The existing instance to copy.
     * @param context A context that controls how references are copied.
     */
    protected InterpolationAlgorithm(@Nonnull InterpolationAlgorithm existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
    }

    /**
     * Two algorithms of the same class have the same definition: they hold no settings.
     * @param other The other instance.
     * @return True if {@code other} is of the same class as this instance.
     */
    @Override
    protected boolean checkForSameDefinition(DefinitionalObject other)
    {
        return other != null && other.getClass() == getClass();
    }

    /**
     * Computes a hash code from the class of the algorithm.
     * @return The hash code.
     */
    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(getClass().getName().hashCode(), super.computeCurrentDefinitionHashCode());
    }

    /**
     * Gets the interpolator that applies this algorithm.
     */
    @Nonnull
    public abstract DataInterpolator getInterpolator();
}
