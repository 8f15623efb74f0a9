package agi.foundation.propagators.advanced;

import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion1;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.propagators.IUpdatePriorToStep;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
Represents an element of your model's state vector for orbit or attitude propagation.
To create your own custom state elements, derive from this class.
You should create one
<see cref="PropagationStateElementConverter"/> instance and a corresponding <see
cref="PropagationStateElementEvaluator"/> instance for each element in your model's state vector.
*/
public abstract class PropagationStateElement extends DefinitionalObject
{
    /**
     * Only this constructor checks the component license; the copy constructor below relies on the
     * instance it copies having been built this way.
     */
    protected PropagationStateElement()
    {
        ComponentLibrary.getModels().validateLicense();

    }

    /**
     * Copies only the fields this class owns. Derived classes copy their own state. The
     * identification string is shared, which is enough because Java strings are immutable.
     */
    protected PropagationStateElement(@Nonnull final PropagationStateElement existingInstance, @Nonnull final CopyContext context)
    {
        super(existingInstance, context);
        m_identification = existingInstance.m_identification;
        m_includeHighestDerivativeInOutput = existingInstance.m_includeHighestDerivativeInOutput;
    }

    /**
     * Final, so a derived class cannot skip the base comparison. A null argument, or an object of
     * another type, gives false.
     */
    @Override
    protected final boolean checkForSameDefinition(DefinitionalObject other)
    {
        PropagationStateElement element = other instanceof PropagationStateElement ?
            (PropagationStateElement)other : null;

        // Because element's static type is PropagationStateElement, the last call resolves to the
        // abstract overload, not back to this method. It only runs when the identification and
        // output flag already match.
        return element != null && areSameDefinition(m_identification, element.m_identification)   
                               && areSameDefinition(m_includeHighestDerivativeInOutput, element.m_includeHighestDerivativeInOutput)
                               && checkForSameDefinition(element);
    }

    /// <summary>
    /// When overridden in a derived class, checks for equality between two <see cref="PropagationStateElement"/> definitions.
    /// </summary>
    /// <param name="element">The other <see cref="PropagationStateElement"/> to check.</param>
    protected abstract boolean checkForSameDefinition(PropagationStateElement element);

    /**
     * This must cover the same fields as the comparison. A derived class that compares more state
     * should override this and combine its fields with this result.
     */
    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(63546987,
                                super.computeCurrentDefinitionHashCode(),
                                DefinitionalObject.getDefinitionHashCode(m_identification),
                                DefinitionalObject.getDefinitionHashCode(m_includeHighestDerivativeInOutput));
    }

    /**
    Gets the identifier for this state element.
    This is used by the {@link PropagationStateCorrector} to identify which states it will adjust.

    @see            #setIdentification
    */
    public final String getIdentification()
    {
        return m_identification;
    }

    /**
    Sets the identifier for this state element.
    This is used by the {@link PropagationStateCorrector} to identify which states it will adjust.

    @param       value The value to set.
    */
    public final void setIdentification(final String value)
    {
        // Once frozen, the element can no longer be renamed. Any corrector lookup by
        // identification therefore sees a stable name.
        throwIfFrozen();
        m_identification = value;
    }

    /**
     * Null until set. The manager matches corrector identifications against the converters' copies
     * of this value.
     */
    private String m_identification;

    /**
    Gets the dimension of this state element.
    This is the vector length of the base value of the element.

    @see            PropagationStateElement#getOrder
    */
    public abstract int getDimension();

    /**
    Gets the number of derivatives of this state element that are stored in addition to its base value.

    @see            PropagationStateElement#getDimension
    */
    public abstract int getOrder();

    /**
    Gets whether the highest derivative is included in the paired {@link PropagationStateElementEvaluator}  output.
    The default is false.

    @see            #setIncludeHighestDerivativeInOutput
    */
    public final boolean getIncludeHighestDerivativeInOutput()
    {
        return m_includeHighestDerivativeInOutput;
    }

    /**
    Sets whether the highest derivative is included in the paired {@link PropagationStateElementEvaluator}  output.

    @param       value The value to set.
    */
    public final void setIncludeHighestDerivativeInOutput(final boolean value)
    {
        // Like the identification, this flag is fixed once the object is frozen.
        throwIfFrozen();
        m_includeHighestDerivativeInOutput = value;
    }

    /**
     * False by default, so the paired evaluator omits the highest derivative unless this is set.
     */
    private boolean m_includeHighestDerivativeInOutput;

    /**
    Gets the parameter that represents the propagation state.

    @see            #setStateParameter
    */
    public abstract PropagationStateParameter getStateParameter();

    /**
    Sets the parameter that represents the propagation state.

    @param       value The value to set.            
    */
    public abstract void setStateParameter(final PropagationStateParameter value);

    /**
    Creates a new {@link PropagationStateElementConverter}  for this element.
    
    @param               group
    The <see cref="EvaluatorGroup"/> to use to create any necessary evaluators.
    
    @param               indices
    The indexes of this element within the state vector.
    */
    @Nonnull
    public abstract PropagationStateElementConverter getConverter(@Nonnull final EvaluatorGroup group, @Nonnull final Motion1<int[]> indices);

    /**
    Creates a new time-varying {@link PropagationStateElementEvaluator}  for this {link PropagationStateElement} .  Evaluates
    the time derivatives of the dependent variables that correspond with this element within the state vector.
    
    @param               group
    The <see cref="EvaluatorGroup"/> to base the resulting <see cref="PropagationStateElementEvaluator"/> on.
    
    @return       A new time-varying {link PropagationStateElementEvaluator} .
    */
    @Nonnull
    public abstract PropagationStateElementEvaluator getDerivatives(@Nonnull final EvaluatorGroup group);

    /**
    Gets the state updater for this {link PropagationStateElement} .  Updates the state vector
    prior to a propagation step.
    
    @param               group
    The <see cref="EvaluatorGroup"/> to base the resulting <see cref="IUpdatePriorToStep"/> on.
    
    @return       The updater, or null if this element has none.
    */
    @Nullable
    public IUpdatePriorToStep getStateUpdater(@Nonnull final EvaluatorGroup group)
    {
        // The base element has no pre-step updater. Override this to return one.
        return null;
    }
}
