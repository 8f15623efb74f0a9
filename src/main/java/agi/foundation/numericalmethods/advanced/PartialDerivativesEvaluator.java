package agi.foundation.numericalmethods.advanced;

import agi.foundation.Evaluator;
import agi.foundation.EvaluatorGroup;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.DenseMatrix;
import agi.foundation.coordinates.Matrix;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.time.JulianDate;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Evaluates the partial derivatives of a subject with respect to independent variables. The
 * partials computed by a derived class ({@link #evaluatePartialsOfChildren(JulianDate)}) have
 * their columns laid out by the children's independent variables; {@link #evaluate(JulianDate)}
 * arranges them in the order of the requested independent variables, keeping only those the
 * subject depends on, and gives the identity for the subject with respect to itself.
 */
public abstract class PartialDerivativesEvaluator extends Evaluator<Matrix>
{
    /**
     * Initializes a new instance.
     * @param group The group that owns this evaluator.
     * @param independentVariables The requested independent variables.
     * @param subject The object whose partial derivatives are evaluated.
     * @param childIndependentVariables The independent variables of the columns of
     * {@link #evaluatePartialsOfChildren(JulianDate)}.
     */
    protected PartialDerivativesEvaluator(@Nonnull EvaluatorGroup group, @Nonnull List<IPartialDifferentiable> independentVariables,
            @Nonnull IPartialDifferentiable subject, @Nonnull List<IPartialDifferentiable> childIndependentVariables)
    {
        super(group);
        if (independentVariables == null)
        {
            throw new ArgumentNullException("independentVariables");
        }
        if (subject == null)
        {
            throw new ArgumentNullException("subject");
        }
        if (childIndependentVariables == null)
        {
            throw new ArgumentNullException("childIndependentVariables");
        }
        m_subject = subject;
        m_childIndependentVariables = new ArrayList<IPartialDifferentiable>(childIndependentVariables);
        m_independentVariables = new ArrayList<IPartialDifferentiable>();
        for (IPartialDifferentiable variable : independentVariables)
        {
            if (variable == subject || indexOf(m_childIndependentVariables, variable) >= 0)
            {
                m_independentVariables.add(variable);
            }
        }
        int columns = 0;
        for (IPartialDifferentiable variable : m_independentVariables)
        {
            columns += variable.getDimension();
        }
        m_columnDimension = columns;
    }

    /**
     * Initializes a new instance as a copy of an existing instance.
     * @param existingInstance The existing instance to copy.
     * @param context A context that controls how references are copied.
     */
    protected PartialDerivativesEvaluator(@Nonnull PartialDerivativesEvaluator existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
        m_subject = existingInstance.m_subject;
        m_independentVariables = existingInstance.m_independentVariables;
        m_childIndependentVariables = existingInstance.m_childIndependentVariables;
        m_columnDimension = existingInstance.m_columnDimension;
    }

    /**
     * Gets the object whose partial derivatives are evaluated.
     */
    @Nonnull
    public final IPartialDifferentiable getSubject()
    {
        return m_subject;
    }

    /**
     * Gets the independent variables the subject depends on, in the requested order: the
     * columns of {@link #evaluate(JulianDate)}.
     */
    @Nonnull
    public final List<IPartialDifferentiable> getIndependentVariables()
    {
        return m_independentVariables;
    }

    /**
     * Gets the number of columns of the partials: the total dimension of {@link #getIndependentVariables()}.
     */
    public final int getColumnDimension()
    {
        return m_columnDimension;
    }

    /**
     * Computes the partial derivatives of the subject with respect to the children's independent
     * variables.
     * @param date The date.
     * @return A matrix with a row for each dimension of the subject and a column for each
     * dimension of the children's independent variables, in their order.
     */
    public abstract Matrix evaluatePartialsOfChildren(@Nonnull JulianDate date);

    /**
     * Computes the partial derivatives of the subject with respect to {@link #getIndependentVariables()}.
     * @param date The date.
     * @return The partial derivatives.
     */
    @Override
    public final Matrix evaluate(@Nonnull JulianDate date)
    {
        int rows = m_subject.getDimension();
        DenseMatrix result = new DenseMatrix(rows, m_columnDimension);
        Matrix children = m_childIndependentVariables.isEmpty() ? null : evaluatePartialsOfChildren(date);
        int column = 0;
        for (IPartialDifferentiable variable : m_independentVariables)
        {
            int dimension = variable.getDimension();
            int childIndex = indexOf(m_childIndependentVariables, variable);
            if (childIndex >= 0 && children != null)
            {
                int childColumn = 0;
                for (int i = 0; i < childIndex; i++)
                {
                    childColumn += m_childIndependentVariables.get(i).getDimension();
                }
                for (int r = 0; r < rows; r++)
                {
                    for (int c = 0; c < dimension; c++)
                    {
                        result.set(r, column + c, children.get(r, childColumn + c));
                    }
                }
            }
            else if (variable == m_subject)
            {
                for (int r = 0; r < Math.min(rows, dimension); r++)
                {
                    result.set(r, column + r, 1.0);
                }
            }
            column += dimension;
        }
        return result;
    }

    /**
     * Gets the index of a variable in a list, comparing references.
     * @param list The list.
     * @param variable The variable.
     * @return The index, or -1.
     */
    protected static int indexOf(@Nonnull List<IPartialDifferentiable> list, IPartialDifferentiable variable)
    {
        for (int i = 0; i < list.size(); i++)
        {
            if (list.get(i) == variable)
            {
                return i;
            }
        }
        return -1;
    }

    @Nonnull
    private final IPartialDifferentiable m_subject;
    @Nonnull
    private final List<IPartialDifferentiable> m_independentVariables;
    @Nonnull
    private final List<IPartialDifferentiable> m_childIndependentVariables;
    private final int m_columnDimension;
}
