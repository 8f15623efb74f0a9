package agi.foundation.propagators.advanced;

import agi.foundation.ComponentLibrary;
import agi.foundation.Localization;
import agi.foundation.Motion1;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.IThreadAware;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
Converts a {@link PropagationStateElement}  to or from the propagation state indices and values.
*/

public abstract class PropagationStateElementConverter implements IThreadAware
{
    /**
     * Leaves the weights unset, so getAdaptiveWeights later builds all-ones weights on first use.
     */
    protected PropagationStateElementConverter(final String identification, @Nonnull final Motion1<int[]> indices,
        @Nonnull final Motion1<double[]> initialState)
    {
        ComponentLibrary.getModels().validateLicense();

        m_identification = identification;
        m_inputIndices = indices;
        m_initialState = initialState;
    }

    /**
     * Unlike setAdaptiveWeights, this constructor stores the weights without comparing their order
     * or dimension to this element.
     */
    protected PropagationStateElementConverter(final String identification, @Nonnull final Motion1<int[]> indices,
        @Nonnull final Motion1<double[]> initialState, @Nonnull final Motion1<double[]> adaptiveWeights)
    {
        ComponentLibrary.getModels().validateLicense();

        m_identification = identification;
        m_inputIndices = indices;
        m_initialState = initialState;
        m_weights = adaptiveWeights;
    }

    /**
     * Registering the mapping before copying lets other copied objects that refer to the original
     * resolve to this copy. The index, initial-state and weight objects are shared by reference
     * with the original.
     */
    protected PropagationStateElementConverter(@Nonnull final PropagationStateElementConverter existingInstance, @Nonnull final CopyContext context)
    {
        if (existingInstance == null)
			throw new ArgumentNullException("existingInstance");
        if (context == null)
			throw new ArgumentNullException("context");

        context.addObjectMapping(existingInstance, this);
        m_identification = existingInstance.m_identification;
        m_inputIndices  = existingInstance.m_inputIndices;
        m_initialState = existingInstance.m_initialState;
        m_weights = existingInstance.m_weights;
    }

    /**
    When overridden in a derived class, creates a new {link PropagationStateElementConverter}  that
    is identical to this element, using the supplied CopyContext.
    @see    CopyContext
    */
    public abstract Object clone(final CopyContext context);

    /**
     * Always true for every converter, regardless of the derived class.
     */
    public final boolean getIsThreadSafe()
    {
        return true;
    }
    /**
    Gets the identification for this element. This corresponds to the <see cref="PropagationStateElement.Identification"/>
    for the property definitions and derivative evaluators.
    */

    public final String getIdentification()
    {
        return m_identification;
    }


    /**
    Gets the indexes of this element's values and derivatives within the state vector.
    */
    @Nonnull
    public final Motion1<int[]> getStateIndices()
    {
        return m_inputIndices;
    }

    /**
    Gets the initial values for the state vector elements.
    */
    @Nonnull
    public final Motion1<double[]> getInitialState()
    {
        return m_initialState;
    }

    /**
    Gets the order of this element, which is one more than the order of the initial state.
    */

    public int getOrder()
    {
        // For example, an initial state holding a value and its first derivative has order 1, so
        // this returns 2.
        return getInitialState().getOrder() + 1;
    }
    /**
    When overridden in a derived class, gets the dimension of this element.
    */
    public abstract int getDimension();
    /**
    Gets the weights assigned to each order and dimension of this element.
    If no weights were set, a weight of one is used for every order and dimension.
    */
    @Nonnull
    public final Motion1<double[]> getAdaptiveWeights()
    {
        // Built once and cached. Later changes to order or dimension do not resize it.
        if (m_weights == null)
        {
            // Example: order 2 and dimension 3 give two rows of three ones. A Motion1 built from
            // two rows has order 1, which is what setAdaptiveWeights requires.
            double[][] weights = new double[getOrder()][];
            // The outer index is the order, the inner index the dimension.
            for (int i = 0; i < getOrder(); i++)
            {
                weights[i] = new double[getDimension()];
                for (int j = 0; j < getDimension(); j++)
                {
                    weights[i][j] = 1;
                }
            }
            m_weights = new Motion1<double[]>(weights);
        }
        return m_weights;
    }

    /**
    Sets the adaptive weights.
    @param       value The value to set.            
    */
    protected final void setAdaptiveWeights(@Nonnull final Motion1<double[]> value)
    {
        // The weights must have the same order as the initial state, which is one less than
        // getOrder().
        if (value.getOrder() != getOrder() - 1)
			throw new IllegalStateException(Localization.incorrectOrder(getOrder() - 1, value.getOrder()));
        // Only the base value's length is compared with the dimension. The derivative rows are not
        // checked here.
        if (value.getValue().length != getDimension())
            throw new IllegalStateException(
                Localization.incorrectDimension(getDimension(), value.getValue().length));

        // Replaces any default weights built earlier.
        m_weights = value;
    }

    /**
    Gets the type of object produced by {@link #convertState}.
    */
    @Nonnull
    public abstract Class<?> getTypeOfOutput();

    /**
    When overridden in a derived class, converts this element's component of the specified state vector
    to the type given by {@link #getTypeOfOutput}.
    */
    @Nonnull
    public abstract <T> Motion1<T> convertState(double[] state);

    /**
    When overridden in a derived class, gets this element's values and derivatives from the specified state vector.
    */
    @Nonnull
    public abstract Motion1<double[]> getElementFromState(double[] state);

    /**
    When overridden in the derived class, adjusts the specified component of the state vector to the value
    specified by <paramref name="elementValue"/>.
    The method returns whether the state was adjusted.
    
    @param               state
    * @param elementValue
     */
    public abstract <T> boolean adjustStateWithType(double[] state, @Nonnull final Motion1<T> elementValue);

    /**
    When overridden in a derived class, adjusts the specified component of the state vector to the value
    specified by <paramref name="element"/>.
    The method returns whether the state was adjusted.
    
    @param               state
    * @param element
     */
    public abstract boolean adjustStateFromElement(double[] state, @Nonnull final Motion1<double[]> element);


    private String m_identification;
    @Nonnull
    private Motion1<int[]> m_inputIndices = new Motion1<int[]>();

    @Nonnull
    private Motion1<double[]> m_initialState = new Motion1<double[]>();

    /**
    The weight of each order and dimension of this element, or null if none were set.
    */
    @Nullable
    private Motion1<double[]> m_weights = null;
}
