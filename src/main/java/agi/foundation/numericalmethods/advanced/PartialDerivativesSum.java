/*
 * Builds a partial-derivative evaluator for a subject whose partials are the sum of those of
 * several terms. A caller sets the subject and fills the term list, then asks for an evaluator.
 * One term evaluator is made per term for the same variables and group, and the variables any of
 * them depends on become the children. At evaluation time each term's matrix is added, one column
 * block at a time, into a matrix laid out by those children. Availability, thread safety and time
 * variation all come from the term evaluators.
 */
package agi.foundation.numericalmethods.advanced;

import agi.foundation.EvaluatorGroup;
import agi.foundation.PropertyInvalidException;
import agi.foundation.coordinates.DenseMatrix;
import agi.foundation.coordinates.Matrix;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Partial derivatives of a subject that are the sum of the partial derivatives of several terms,
 * each of the subject's dimension.
 */
public final class PartialDerivativesSum
{
    /**
     * Initializes a new instance without a subject or terms.
     */
    public PartialDerivativesSum()
    {
    }

    /**
     * Sets the object whose partial derivatives are the sum.
     */
    public final void setSubject(IPartialDifferentiable value)
    {
        // Must be set before getPartialDerivativesEvaluator is called; it stays null until then.
        m_subject = value;
    }

    /**
     * Gets the terms whose partial derivatives are summed.
     */
    @Nonnull
    public final List<IPartialDifferentiable> getPartialsToSum()
    {
        // Returns the live list, so terms are added by changing it. An evaluator that was already
        // created keeps the term evaluators made when it was created.
        return m_terms;
    }

    /**
     * Gets an evaluator of the summed partial derivatives with respect to independent variables.
     * @param independentVariables The independent variables.
     * @param group The group in which to create evaluators.
     * @return The evaluator.
     */
    @Nonnull
    public final PartialDerivativesEvaluator getPartialDerivativesEvaluator(@Nonnull List<IPartialDifferentiable> independentVariables, @Nonnull EvaluatorGroup group)
    {
        // A missing subject fails here, before any term evaluator is created.
        PropertyInvalidException.validateNonNull(m_subject, "Subject");
        ArrayList<PartialDerivativesEvaluator> evaluators = new ArrayList<PartialDerivativesEvaluator>();
        for (IPartialDifferentiable term : m_terms)
        {
            // Each term gets an evaluator for the full requested list; that evaluator's
            // getIndependentVariables keeps only the variables the term depends on.
            evaluators.add(term.getPartialDerivativesEvaluator(independentVariables, group));
        }
        // The children are the requested variables any term depends on, in the requested order.
        ArrayList<IPartialDifferentiable> children = new ArrayList<IPartialDifferentiable>();
        // Walking the requested list in the outer loop keeps the requested order, and the break
        // adds each variable once even when several terms share it. Example: requested [A, B, C],
        // one term on C and another on A and C, gives children [A, C].
        for (IPartialDifferentiable variable : independentVariables)
        {
            for (PartialDerivativesEvaluator evaluator : evaluators)
            {
                if (PartialDerivativesEvaluator.indexOf(evaluator.getIndependentVariables(), variable) >= 0)
                {
                    children.add(variable);
                    break;
                }
            }
        }
        return new SumEvaluator(group, independentVariables, m_subject, children, evaluators);
    }

    private static final class SumEvaluator extends PartialDerivativesEvaluator
    {
        SumEvaluator(@Nonnull EvaluatorGroup group, @Nonnull List<IPartialDifferentiable> independentVariables, @Nonnull IPartialDifferentiable subject,
                @Nonnull List<IPartialDifferentiable> children, @Nonnull ArrayList<PartialDerivativesEvaluator> terms)
        {
            super(group, independentVariables, subject, children);
            // Kept here as well as in the base class because evaluatePartialsOfChildren needs the
            // child layout to place each term's columns.
            m_children = children;
            m_terms = terms;
        }

        private SumEvaluator(@Nonnull SumEvaluator existingInstance, @Nonnull CopyContext context)
        {
            super(existingInstance, context);
            m_children = existingInstance.m_children;
            // The term list is copied so that updating references in the copy leaves the source's
            // list untouched; the children list is shared because neither evaluator changes it.
            m_terms = new ArrayList<PartialDerivativesEvaluator>(existingInstance.m_terms);
            updateEvaluatorReferences(context);
        }

        @Override
        public void updateEvaluatorReferences(CopyContext context)
        {
            // Swaps each term evaluator for the context's counterpart, so a copied sum evaluates
            // through copied terms.
            EvaluatorHelper.updateCollectionReferences(m_terms, context);
        }

        @Override
        public Object clone(CopyContext context)
        {
            return new SumEvaluator(this, context);
        }

        @Override
        public Matrix evaluatePartialsOfChildren(@Nonnull JulianDate date)
        {
            // Rows follow the subject's dimension, and each term's matrix is read with that same
            // row count, so every term must have at least that many rows.
            int rows = getSubject().getDimension();
            int columns = 0;
            for (IPartialDifferentiable child : m_children)
            {
                columns += child.getDimension();
            }
            // Starts at zero, so each child column holds only what the terms add to it.
            DenseMatrix sum = new DenseMatrix(rows, columns);
            for (PartialDerivativesEvaluator term : m_terms)
            {
                // The term's evaluate orders its columns by the term's own independent variables,
                // which is why termColumn walks that list.
                Matrix partials = term.evaluate(date);
                int termColumn = 0;
                for (IPartialDifferentiable variable : term.getIndependentVariables())
                {
                    int dimension = variable.getDimension();
                    int childIndex = indexOf(m_children, variable);
                    // Every term variable comes from the requested list and was added to the
                    // children when that term's evaluator listed it, so the lookup finds it; the
                    // check still skips any variable that is absent.
                    if (childIndex >= 0)
                    {
                        // The column offset of a child block is the sum of the dimensions of the
                        // children before it. Example: with children [A (3), B (2)] and a term on
                        // B only, the term's columns 0 and 1 are added into sum columns 3 and 4.
                        int column = 0;
                        for (int i = 0; i < childIndex; i++)
                        {
                            column += m_children.get(i).getDimension();
                        }
                        for (int r = 0; r < rows; r++)
                        {
                            for (int c = 0; c < dimension; c++)
                            {
                                sum.set(r, column + c, sum.get(r, column + c) + partials.get(r, termColumn + c));
                            }
                        }
                    }
                    // Advances past this variable's block whether or not it was added, so later
                    // blocks stay aligned with the term's matrix.
                    termColumn += dimension;
                }
            }
            return sum;
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consideredIntervals)
        {
            // Combined over all terms by EvaluatorHelper, as are availability at a date, thread
            // safety and time variation below.
            return EvaluatorHelper.getAvailabilityIntervals(consideredIntervals, m_terms);
        }

        @Override
        public boolean isAvailable(@Nonnull JulianDate date)
        {
            return EvaluatorHelper.allEvaluatorsAreAvailable(date, m_terms);
        }

        @Override
        public boolean getIsThreadSafe()
        {
            return EvaluatorHelper.allEvaluatorsAreThreadSafe(m_terms);
        }

        @Override
        public boolean getIsTimeVarying()
        {
            return EvaluatorHelper.anyEvaluatorIsTimeVarying(m_terms);
        }

        @Nonnull
        private final List<IPartialDifferentiable> m_children;
        @Nonnull
        private final ArrayList<PartialDerivativesEvaluator> m_terms;
    }

    private IPartialDifferentiable m_subject;
    @Nonnull
    private final ArrayList<IPartialDifferentiable> m_terms = new ArrayList<IPartialDifferentiable>();
}
