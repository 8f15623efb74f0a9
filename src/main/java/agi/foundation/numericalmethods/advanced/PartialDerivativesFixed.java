package agi.foundation.numericalmethods.advanced;

import agi.foundation.EvaluatorGroup;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.DenseMatrix;
import agi.foundation.coordinates.Matrix;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Partial derivatives of a subject that do not change with time: the identity with respect to the
 * subject itself, and nothing with respect to other variables.
 */
public final class PartialDerivativesFixed
{
    /**
     * Initializes a new instance.
     * @param subject The object whose partial derivatives these are.
     */
    public PartialDerivativesFixed(@Nonnull IPartialDifferentiable subject)
    {
        if (subject == null)
        {
            throw new ArgumentNullException("subject");
        }
        m_subject = subject;
    }

    /**
     * Creates partial derivatives of a subject that depends on nothing but itself.
     * @param subject The subject.
     * @return The partial derivatives.
     */
    @Nonnull
    public static PartialDerivativesFixed createPartialDerivativesWithRespectToNothing(@Nonnull IPartialDifferentiable subject)
    {
        return new PartialDerivativesFixed(subject);
    }

    /**
     * Gets an evaluator of the partial derivatives with respect to independent variables.
     * @param independentVariables The independent variables.
     * @param group The group in which to create the evaluator.
     * @return The evaluator.
     */
    @Nonnull
    public final PartialDerivativesEvaluator getPartialDerivativesEvaluator(@Nonnull List<IPartialDifferentiable> independentVariables, @Nonnull EvaluatorGroup group)
    {
        // Only the identity with respect to the subject itself: no other variables, no columns.
        return new FixedEvaluator(group, independentVariables, m_subject, new ArrayList<IPartialDifferentiable>(), new DenseMatrix(m_subject.getDimension(), 0));
    }

    private static final class FixedEvaluator extends PartialDerivativesEvaluator
    {
        FixedEvaluator(@Nonnull EvaluatorGroup group, @Nonnull List<IPartialDifferentiable> independentVariables, @Nonnull IPartialDifferentiable subject,
                @Nonnull List<IPartialDifferentiable> children, @Nonnull Matrix partials)
        {
            super(group, independentVariables, subject, children);
            m_matrix = partials;
        }

        private FixedEvaluator(@Nonnull FixedEvaluator existingInstance, @Nonnull CopyContext context)
        {
            super(existingInstance, context);
            m_matrix = existingInstance.m_matrix;
        }

        @Override
        public Object clone(CopyContext context)
        {
            return new FixedEvaluator(this, context);
        }

        @Override
        public Matrix evaluatePartialsOfChildren(@Nonnull JulianDate date)
        {
            return m_matrix;
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consideredIntervals)
        {
            return consideredIntervals != null ? consideredIntervals : TimeIntervalCollection.getInfinite();
        }

        @Override
        public boolean isAvailable(@Nonnull JulianDate date)
        {
            return true;
        }

        @Override
        public boolean getIsThreadSafe()
        {
            return true;
        }

        @Override
        public boolean getIsTimeVarying()
        {
            return false;
        }

        @Nonnull
        private final Matrix m_matrix;
    }

    @Nonnull
    private final IPartialDifferentiable m_subject;
}
