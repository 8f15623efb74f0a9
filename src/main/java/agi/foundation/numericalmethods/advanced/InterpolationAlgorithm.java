package agi.foundation.numericalmethods.advanced;

import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;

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
     * Gets the interpolator that applies this algorithm.
     */
    @Nonnull
    public abstract DataInterpolator getInterpolator();
}
