package agi.foundation.propagators;

import agi.foundation.DateMotionCollection1;
import agi.foundation.EvaluatorGroup;
import agi.foundation.Localization;
import agi.foundation.Motion1;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.Converter;
import agi.foundation.compatibility.Func2;
import agi.foundation.compatibility.IterableHelper;
import agi.foundation.compatibility.ListHelper;
import agi.foundation.compatibility.ObjectHelper;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.IThreadAware;
import agi.foundation.propagators.advanced.AuxiliaryStateElement;
import agi.foundation.propagators.advanced.AuxiliaryStateElementConverter;
import agi.foundation.propagators.advanced.PropagationStateElement;
import agi.foundation.propagators.advanced.PropagationStateElementConverter;
import agi.foundation.time.JulianDate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/// <summary>
/// Converts between the internal and external representation of the state. This class
/// is read-only once created.
/// </summary>
public class PropagationStateConverter extends Object implements IThreadAware
{
    //#region Constructor

    /// <summary>
    /// Initializes a new instance of the PropagationStateConverter class
    /// based on a group of state elements.
    /// </summary>
    /// <param name="group">The evaluator group used to configure the indices.</param>
    /// <param name="elements">The elements participating in this propagation state.</param>
    /// <param name="elementIndices">The indices mapping the element internal state to the propagator state.</param>
    /// <param name="auxiliaryElements">The auxiliary elements participating in this propagation state.</param>
    /// <param name="auxiliaryIndices">The reserved indices for the auxiliary elements.</param>
    /// <param name="lastDerivativeIndex">The last index of the derivatives in the process state space.</param>
    /// <param name="totalInputDimension">The target total dimension of the process state space.</param>
    /// <param name="totalOutputDimension">The size of the state output space.</param>
    /// <param name="totalAuxiliaryDimension">The total size reserved for auxiliary data in the state space.</param>
    /// <param name="stateOutputIndices">The indices that map derivatives to the portion of the output state.</param>
    @Deprecated
    @Internal
    public PropagationStateConverter(final EvaluatorGroup group, List<PropagationStateElement> elements, final List<Motion1<int[]>> elementIndices, List<AuxiliaryStateElement> auxiliaryElements, ArrayList<int[]> auxiliaryIndices, int lastDerivativeIndex, int totalInputDimension, int totalOutputDimension, int totalAuxiliaryDimension, ArrayList<int[]> stateOutputIndices)
    {
        // The index lists are stored as given, not copied; only the copy constructor clones the
        // arrays.
        m_stateOutputIndices = stateOutputIndices;
        m_auxiliaryIndices = auxiliaryIndices;
        m_lastDerivativeIndex = lastDerivativeIndex;
        m_totalInputDimension = totalInputDimension;
        m_totalOutputDimension = totalOutputDimension;
        m_totalAuxiliaryDimension = totalAuxiliaryDimension;

        // elementIndices is matched to elements by position, so it needs at least as many entries
        // as elements or get(i) throws IndexOutOfBoundsException.
        m_elements = new ArrayList<PropagationStateElementConverter>();
        for (int i = 0; i < elements.size(); ++i)
        {
            m_elements.add(elements.get(i).getConverter(group, elementIndices.get(i)));
        }

        // auxiliaryIndices is matched to auxiliaryElements by position in the same way.
        m_auxiliary = new ArrayList<AuxiliaryStateElementConverter>();
        for (int i = 0; i < auxiliaryElements.size(); ++i)
        {
            m_auxiliary.add(auxiliaryElements.get(i).getConverter(auxiliaryIndices.get(i)));
        }

        // The auxiliary values follow the derivative values, so the total is their sum: a last
        // derivative index of 12 with 3 auxiliary values gives 15.
        m_totalDimension = m_lastDerivativeIndex + m_totalAuxiliaryDimension;

        // IDs are listed with all regular elements first, then all auxiliary elements. A duplicate
        // ID stays in the list, but lookups return only its first regular match, and regular
        // elements win over auxiliary ones.
        List<String> ids = new ArrayList<String>(m_elements.size() + m_auxiliary.size());
        ListHelper.addRange(ids, IterableHelper.select(m_elements, new Func2<PropagationStateElementConverter, String>()
        {
            @Override
            public String invoke(final PropagationStateElementConverter converter)
            {
                return converter.getIdentification();
            }
        }));
        ListHelper.addRange(ids, IterableHelper.select(m_auxiliary, new Func2<AuxiliaryStateElementConverter, String>()
        {
            @Override
            public String invoke(final AuxiliaryStateElementConverter converter)
            {
                return converter.getIdentification();
            }
        }));
        m_ids = Collections.unmodifiableList(ids);
    }

    /**
     * Copy constructor for clone. The mapping is registered before any member is copied, so
     * references back to this converter within the same copy resolve to the new instance.
     */
    private PropagationStateConverter(@Nonnull final PropagationStateConverter converter, @Nonnull final CopyContext context)
    {
        if (converter == null)
            throw new ArgumentNullException("existingInstance");
        if (context == null)
            throw new ArgumentNullException("context");

        context.addObjectMapping(converter, this);

        m_ids = context.updateReference(converter.m_ids);

        m_elements = ListHelper.convertAll(converter.m_elements, new Converter<PropagationStateElementConverter, PropagationStateElementConverter>()
        {
            @Override
            public PropagationStateElementConverter invoke(PropagationStateElementConverter converter)
            {
                return context.updateReference(converter);
            }
        });

        m_auxiliary = ListHelper.convertAll(converter.m_auxiliary, new Converter<AuxiliaryStateElementConverter, AuxiliaryStateElementConverter>()
        {
            @Override
            public AuxiliaryStateElementConverter invoke(AuxiliaryStateElementConverter converter)
            {
                return context.updateReference(converter);
            }
        });

        // The index arrays are cloned so the copy never shares mutable arrays with the source.
        m_stateOutputIndices = ListHelper.convertAll(converter.m_stateOutputIndices, new Converter<int[], int[]>()
        {
            @Override
            public int[] invoke(final int[] indices)
            {
                return indices.clone();
            }
        });
        m_auxiliaryIndices = ListHelper.convertAll(converter.m_auxiliaryIndices, new Converter<int[], int[]>()
        {
            @Override
            public int[] invoke(final int[] indices)
            {
                return indices.clone();
            }
        });

        m_totalInputDimension = converter.m_totalInputDimension;
        m_lastDerivativeIndex = converter.m_lastDerivativeIndex;
        m_totalOutputDimension = converter.m_totalOutputDimension;
        m_totalDimension = converter.m_totalDimension;
        m_totalAuxiliaryDimension = converter.m_totalAuxiliaryDimension;

        // The IDs are rebuilt from the copied converters, so the list always follows m_elements
        // and m_auxiliary in the copy.
        List<String> ids = new ArrayList<String>(m_elements.size() + m_auxiliary.size());
        ListHelper.addRange(ids, IterableHelper.select(m_elements, new Func2<PropagationStateElementConverter, String>()
        {
            @Override
            public String invoke(final PropagationStateElementConverter converter)
            {
                return converter.getIdentification();
            }
        }));
        ListHelper.addRange(ids, IterableHelper.select(m_auxiliary, new Func2<AuxiliaryStateElementConverter, String>()
        {
            @Override
            public String invoke(final AuxiliaryStateElementConverter converter)
            {
                return converter.getIdentification();
            }
        }));
        m_ids = Collections.unmodifiableList(ids);
    }

    public final Object clone(final CopyContext copyContext)
    {
        return new PropagationStateConverter(this, copyContext);
    }

    /**
     * Only the constructors assign the fields, so concurrent readers see fixed state.
     */
    public final boolean getIsThreadSafe()
    {
        return true;
    }

    //#endregion

    //#region Properties

    /// <summary>
    /// Gets the unique identifiers of each element that contributes to the state.
    /// </summary>
    @Nonnull
    public final List<String> getElementIDs()
    {
        return m_ids;
    }
    @Nonnull
    private List<String> m_ids;

    //#endregion

    //#region Methods

    /// <summary>
    /// Converts the derivative output of the propagation to an array of element state inputs.
    /// </summary>
    /// <param name="elementId">The identification of the element whose state should be generated.</param>
    /// <param name="state">The raw derivative state of the full propagation.</param>
    /// <returns>The set of element state inputs corresponding to the state element.</returns>
    @Nonnull
    public final <T> Motion1<T> convertState(final String elementId, final double[] state)
    {
        // Regular elements are searched before auxiliary ones, so an ID found in both resolves to
        // the regular element.
        final PropagationStateElementConverter element = findMatchingElement(elementId);
        if (element != null)
        {
            // T is not checked here. A caller that asks for the wrong type gets a
            // ClassCastException only where it reads a value.
            return ((PropagationStateElementConverter)element).convertState(state);
        }
        else //if not found, try matching auxiliary elements instead
        {
            final AuxiliaryStateElementConverter auxiliary = findMatchingAuxiliary(elementId);
            if (auxiliary != null)
            {
                return ((AuxiliaryStateElementConverter)auxiliary).convertState(state);
            }
        }
        // Reached when the ID matches no regular or auxiliary element, including a null ID that
        // matches nothing.
        throw new IllegalStateException(Localization.getStateOutputIDNotFound());
    }

    @Nullable
    private final PropagationStateElementConverter findMatchingElement(final String elementID)
    {
        // Returns null when no converter matches. ObjectHelper.equals compares the IDs, so a null
        // ID is allowed.
        return IterableHelper.firstOrDefault(m_elements, new Func2<PropagationStateElementConverter, Boolean>()
                {
                    @Override
                    public Boolean invoke(PropagationStateElementConverter converter)
                    {
                        return ObjectHelper.equals(converter.getIdentification(), elementID);
                    }
                });
    }

    @Nullable
    private final AuxiliaryStateElementConverter findMatchingAuxiliary(final String elementID)
    {
        return IterableHelper.firstOrDefault(m_auxiliary, new Func2<AuxiliaryStateElementConverter, Boolean>()
                {
                    @Override
                    public Boolean invoke(AuxiliaryStateElementConverter converter)
                    {
                        return ObjectHelper.equals(converter.getIdentification(), elementID);
                    }
                });
    }

    /// <summary>
    /// Converts the derivative output of the propagation to an array of state inputs for the
    /// specified state element.
    /// </summary>    
    /// <param name="elementId">The identification of the element whose state should be generated.</param>
    /// <param name="state">The raw derivative state of the full propagation.</param>
    /// <returns>The set of state inputs corresponding to the state element.</returns>
    @Nonnull
    public final Motion1<double[]> getElementFromState(final String elementId, final double[] state)
    {
        final PropagationStateElementConverter element = findMatchingElement(elementId);
        if (element != null)
        {
            return element.getElementFromState(state);
        }
        else if (findMatchingAuxiliary(elementId) != null)
        {
            // Auxiliary elements have no element form. A known auxiliary ID gets its own
            // exception, which tells it apart from an unknown ID.
            throw new IllegalStateException(Localization.getCannotGetAuxiliaryElementFromState());
        }
        throw new IllegalStateException(Localization.getStateOutputIDNotFound());
    }

    /// <summary>
    /// Converts the derivative output of the propagation to an array of state inputs for the
    /// specified element along with times.
    /// </summary>
    /// <param name="elementId">The identification of the element whose state should be generated.</param>
    /// <param name="times">The times corresponding to the derivative states.</param>
    /// <param name="states">The arrays of raw derivative states.</param>
    /// <returns>The set of DateValue structures containing state inputs at each time.</returns>
    @Nonnull
    public final <T> DateMotionCollection1<T> getDateMotionCollection(final String elementId, @Nonnull final List<JulianDate> times, @Nonnull final List<double[]> states)
    {
        // Both lists are checked before the ID lookup, so null lists fail first even when the ID
        // is unknown.
        if (times == null)
            throw new ArgumentNullException("times");
        if (states == null)
            throw new ArgumentNullException("state");

        final PropagationStateElementConverter element = findMatchingElement(elementId);
        if (element != null)
        {
            DateMotionCollection1<T> data = new DateMotionCollection1<T>();

            // times drives the loop and is paired with states by index. states needs at least
            // times.size() entries, and any extra are ignored. An empty times list gives an empty
            // collection.
            for (int i = 0; i < times.size(); ++i)
            {
                // This cast is unchecked, as in convertState.
                data.add(times.get(i), (Motion1<T>)element.convertState(states.get(i)));
            }

            return data;
        }
        else //if not found, try matching auxiliary elements instead
        {
            final AuxiliaryStateElementConverter auxiliary = findMatchingAuxiliary(elementId);
            if (auxiliary != null)
            {
                DateMotionCollection1<T> data = new DateMotionCollection1<T>();

                for (int i = 0; i < times.size(); ++i)
                {
                    data.add(times.get(i), (Motion1<T>)auxiliary.convertState(states.get(i)));
                }

                return data;
            }
        }
        throw new IllegalStateException(Localization.getStateOutputIDNotFound());
    }

    /// <summary>
    /// Adjusts the given state array (used for propagation input) to accommodate a new set of element inputs.
    /// </summary>
    /// <param name="elementId">The identification of the element whose state should be updated.</param>
    /// <param name="state">The full state array for the propagation, changes will be applied directly to this array.</param>
    /// <param name="stateInput">The new set of element inputs expected to replace the current ones.</param>
    /// <returns>A value indicating whether the state array actually changed as a result of the call.</returns>
    public final <T> boolean adjustState(final String elementId, final double[] state, @Nonnull final Motion1<T> stateInput)
    {
        // Only regular elements can be adjusted. An auxiliary ID falls through to the not-found
        // exception.
        final PropagationStateElementConverter element = findMatchingElement(elementId);
        if (element != null)
        {
            return element.adjustStateWithType(state, stateInput);
        }
        throw new IllegalStateException(Localization.getStateOutputIDNotFound());
    }

    /// <summary>
    /// Adjusts the given state array (used for propagation input) to accommodate a new set of element inputs.
    /// </summary>    
    /// <param name="elementId">The identification of the element whose state should be updated.</param>
    /// <param name="state">The full state array for the propagation, changes will be applied directly to this array.</param>
    /// <param name="stateInput">The new set of element inputs expected to replace the current ones.</param>
    /// <returns>A value indicating whether the state array actually changed as a result of the call.</returns>
    public final boolean adjustStateFromElement(final String elementId, final double[] state, @Nonnull final Motion1<double[]> stateInput)
    {
        final PropagationStateElementConverter element = findMatchingElement(elementId);
        if (element != null)
        {
            // The return value reports whether the array changed; it may be false even when
            // stateInput was supplied.
            return element.adjustStateFromElement(state, stateInput);
        }
        else if (findMatchingAuxiliary(elementId) != null)
        {
            throw new IllegalStateException(Localization.getCannotAdjustStateFromAuxiliary());
        }
        throw new IllegalStateException(Localization.getStateOutputIDNotFound());
    }

    @Deprecated
    @Internal
    public final void copyDerivativesToState(final double[] outputs, final double[] state)
    {
        // m_stateOutputIndices is matched to m_elements by position.
        for (int i = 0; i < m_elements.size(); ++i)
        {
            // Only elements whose state indices reach the element's full order are copied. The
            // derivative outputs go into the highest-order slots of the state.
            if (m_elements.get(i).getStateIndices().getOrder() == m_elements.get(i).getOrder())
            {
                final int[] stateIndices = m_elements.get(i).getStateIndices().get(m_elements.get(i).getStateIndices().getOrder());
                final int[] outputIndices = m_stateOutputIndices.get(i);

                // outputIndices needs at least as many entries as stateIndices.
                for (int j = 0; j < stateIndices.length; j++)
                {
                    state[stateIndices[j]] = outputs[outputIndices[j]];
                }
            }
        }
    }

    //#endregion

    //#region Internal Members

    /**
     * Converters for the state elements.
     */
    @Nonnull
    private ArrayList<PropagationStateElementConverter> m_elements;

    /**
     * Indices of the converted output state corresponding to the position of each element's state ID.
     */
    @Nonnull
    private ArrayList<int[]> m_stateOutputIndices;

    /**
     * Total number of derivative values required as input to the propagation process.
     */
    private int m_totalInputDimension;

    /**
     * Last index of derivative values used by the state elements.
     */
    private int m_lastDerivativeIndex;

    /**
     * Total number of state values reported as outputs to the propagation process.
     */
    private int m_totalOutputDimension;

    /**
     * Total size of the process state space.
     */
    private int m_totalDimension;

    //Used to manage the combined state array
	
	/**
	 * Converters for the auxiliary state elements.
	 */
	private ArrayList<AuxiliaryStateElementConverter> m_auxiliary;
	/**
	 * Indices of the state array used by each auxiliary state element.
	 */
	private ArrayList<int[]> m_auxiliaryIndices;
	/**
	 * Total size of auxiliary elements in the state array.
	 */
	private int m_totalAuxiliaryDimension;

    //#endregion

    //#region Obsolete members

    @Deprecated
    @Internal
    public final List<PropagationStateElementConverter> getStateElements()
    {
        return m_elements;
    }

    @Deprecated
    @Internal
    public final int getStateInputDimension()
    {
        return m_totalInputDimension;
    }

    @Deprecated
    @Internal
    public final int getDerivativeDimension()
    {
        // Derivative count is the last derivative index minus the input dimension: 12 and 6 give
        // 6.
        return m_lastDerivativeIndex - m_totalInputDimension;
    }

    @Deprecated
    @Internal
    public final int getAuxiliaryDimension()
    {
        return m_totalAuxiliaryDimension;
    }

    @Deprecated
    @Internal
    public final int getTotalDimension()
    {
        return m_totalDimension;
    }

    //#endregion
}
