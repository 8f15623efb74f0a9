package agi.foundation.propagators.advanced;

import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
import agi.foundation.IEvaluator;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.IIsTimeVarying;
import agi.foundation.numericalmethods.DerivativeMode;
import agi.foundation.propagators.PropagationStateArray;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/**
Evaluates the derivatives of an element of your model's state vector.
To create your own custom state element evaluators, derive from this class.
You should create one {@link PropagationStateElementEvaluator}  for each element in your model's state
vector.

    @see            PropagationStateCorrectionEvaluator
*/
public abstract class PropagationStateElementEvaluator implements IEvaluator, IIsTimeVarying
{
    /**
     * Set once at construction or copy and never reassigned.
     */
    @Nonnull
    private EvaluatorGroup m_group;

    /**
     * Checks the component license. Copies made through the copy constructor skip this check.
     */
    protected PropagationStateElementEvaluator(@Nonnull final EvaluatorGroup group)
    {
        ComponentLibrary.getModels().validateLicense();
        m_group = group;
    }

    /**
     * Derived copy constructors should call this first, so the mapping exists before their own
     * evaluator references are copied.
     */
    protected PropagationStateElementEvaluator(@Nonnull final PropagationStateElementEvaluator existingInstance,
        @Nonnull final CopyContext context)
    {
        if (existingInstance == null)
            throw new ArgumentNullException("existingInstance");
        if (context == null)
            throw new ArgumentNullException("context");

        context.addObjectMapping(existingInstance, this);
        // A copy stays in the same group as the original.
        m_group = existingInstance.m_group;
    }

    /**
    When overridden in a derived class, makes sure that any evaluators referenced by this one are up to date.
    
    @param               context
    The copy context in which data is copied.
     */
    public abstract void updateEvaluatorReferences(CopyContext context);

    /**
    When overridden in a derived class, creates a new {link PropagationStateElementEvaluator}  that
    is identical to this one, using the supplied CopyContext.
    @see    CopyContext
    */
    public abstract Object clone(final CopyContext context);

    /**
     * Forwards to the overload with true, so derived classes release their resources in one place.
     */
    public final void dispose()
    {
        dispose(true);
    }

    protected abstract void dispose(boolean disposing);

    /**
    When overridden in a derived class, returns a collection of time intervals during which this evaluator can be used.
    
    @param               timeFrame

    @return The intervals within {@code timeFrame} during which this evaluator can be used.
     */
    public abstract TimeIntervalCollection getAvailabilityIntervals(final TimeIntervalCollection timeFrame);

    public abstract boolean isAvailable(@Nonnull final JulianDate time);

    public abstract boolean getIsTimeVarying();

    public abstract boolean getIsThreadSafe();

    /**
    Gets the <see cref="EvaluatorGroup"/> that this evaluator is a part of.
    */
    public final EvaluatorGroup getGroup()
    {
        return m_group;
    }

    /**
     * No separate caching layer is used; the evaluator is its own wrapper.
     */
    public final IEvaluator getCachingWrapper()
    {
        return this;
    }

    /**
    When overridden in a derived class, computes the derivatives for
    this element at the specified time and adds them to the existing values in the array.
    
    @param               time
    The time at which to evaluate.
    
    @param               mode
    The derivative mode.
    
    @param               array
    The derivatives to add to.
     */
    public abstract void addDerivatives(@Nonnull final JulianDate time,
        @Nonnull final DerivativeMode mode,
        @Nonnull final PropagationStateArray array);
}
