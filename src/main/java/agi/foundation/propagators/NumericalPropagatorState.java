package agi.foundation.propagators;

import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
import agi.foundation.Localization;
import agi.foundation.Motion1;
import agi.foundation.compatibility.ArgumentException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.ArrayHelper;
import agi.foundation.compatibility.ObjectHelper;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.coordinates.ITimeBasedState;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.IEquatableDefinition;
import agi.foundation.numericalmethods.DerivativeMode;
import agi.foundation.numericalmethods.RungeKutta4Integrator;
import agi.foundation.propagators.advanced.AuxiliaryStateElement;
import agi.foundation.propagators.advanced.PropagationEvaluationInformation;
import agi.foundation.propagators.advanced.PropagationStateElement;
import agi.foundation.time.JulianDate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Represents a propagator's state. The propagator state identifies both all the elements of a
 * propagator state and the current epoch of the state.
 */
public class NumericalPropagatorState implements ITimeBasedState, IEquatableDefinition
{
    /**
     * Maps element names to positions in m_currentState. It is shared with states built from this
     * one and is not compared by isSameDefinition.
     */
    private PropagationStateConverter m_converter;
    /**
     * Owned by this instance. Every constructor copies incoming arrays into it, and
     * getCurrentState hands out copies, so callers never hold this array.
     */
    private double[] m_currentState;

    /**
     * Initializes a new instance of the {@link NumericalPropagatorState} class as a copy of another
     * instance of the same class.
     * @param context The definition copy context for copying definitional objects.
     * @param existingInstance The existing instance from which to copy.
     */
    protected NumericalPropagatorState(@Nonnull NumericalPropagatorState existingInstance, @Nonnull CopyContext context)
    {
        if (existingInstance == null)
            throw new ArgumentNullException("existingInstance");

        if (context == null)
            throw new ArgumentNullException("context");

        // The mapping is registered before any references are updated, so objects that refer back
        // to this state resolve to the new copy.
        context.addObjectMapping(existingInstance, this);

        this.m_converter = (PropagationStateConverter)context.updateReference(existingInstance.m_converter);
        this.m_currentDate = existingInstance.m_currentDate;
        this.m_initialEpoch = existingInstance.m_initialEpoch;
        // Only the values are copied deeply. The name lists below are shared with the existing
        // instance, which is harmless because every constructor stores them as unmodifiable lists.
        this.m_currentState = new double[existingInstance.getCurrentState().length];
        ArrayHelper.copyTo(existingInstance.getCurrentState(), m_currentState, 0);
        this.m_auxiliaryElements = existingInstance.m_auxiliaryElements;
        this.m_integrationElements = existingInstance.m_integrationElements;
        this.m_allElements = existingInstance.m_allElements;
    }

    @Override
    public final Object clone(CopyContext context)
    {
        return new NumericalPropagatorState(this, context);
    }

    /**
     * Initializes a new instance of the {@link NumericalPropagatorState} class with new values,
     * taking the elements, converter and initial epoch from an existing state.
     * @param currentState The new state.
     * @param currentDate The new current date.
     * @param oldState The old state.
     */
    public NumericalPropagatorState(@Nonnull double[] currentState, @Nonnull JulianDate currentDate,
        @Nonnull NumericalPropagatorState oldState)
    {
        if (currentState == null)
            throw new ArgumentNullException("state");

        if (oldState == null)
            throw new ArgumentNullException("oldState");

        // The license is validated before any field is assigned, so a failure leaves no half-built
        // state.
        ComponentLibrary.getModels().validateLicense();

        // Element lists, converter and initial epoch come from oldState unchanged; only the values
        // and the current date are new. currentState must therefore use oldState's layout.
        m_auxiliaryElements = oldState.m_auxiliaryElements;
        m_integrationElements = oldState.m_integrationElements;
        m_converter = oldState.m_converter;
        m_initialEpoch = oldState.m_initialEpoch;
        m_allElements = oldState.m_allElements;

        m_currentDate = currentDate;
        // Copied so later changes to the caller's array do not alter this state.
        m_currentState = new double[currentState.length];
        ArrayHelper.copyTo(currentState, m_currentState, 0);
    }

    public final boolean isSameDefinition(Object other)
    {
        // Element names are compared without regard to order. Values are compared position by
        // position, and dates by value; the converter is not compared.
        if (ObjectHelper.referenceEquals(this, other))
            return true;

        NumericalPropagatorState otherObj = other instanceof NumericalPropagatorState ? (NumericalPropagatorState)other : null;

        if (otherObj == null)
            return false;

        return collectionsAreEqualUnordered(m_integrationElements, otherObj.m_integrationElements) &&
            collectionsAreEqualUnordered(m_auxiliaryElements, otherObj.m_auxiliaryElements) &&
            DefinitionalObject.collectionItemsAreSameDefinition(ArrayHelper.arrayAsList(m_currentState),
                ArrayHelper.arrayAsList(otherObj.m_currentState)) &&
            m_currentDate.equalsType(otherObj.m_currentDate) && m_initialEpoch.equalsType(otherObj.m_initialEpoch);
    }

    /**
     * Only the sizes and membership are checked, so order is ignored and repeated names are not
     * counted. Each contains call scans the other list.
     */
    private static boolean collectionsAreEqualUnordered(@Nonnull Collection<String> thisCollection,
        @Nonnull Collection<String> otherCollection)
    {
        if (thisCollection.size() != otherCollection.size())
            return false;

        for (String item : thisCollection)
            if (!otherCollection.contains(item))
                return false;

        return true;
    }

    public final int getDefinitionHashCode()
    {
        return HashCode.combine(892471094,
            DefinitionalObject.getCollectionHashCode(m_integrationElements),
            DefinitionalObject.getCollectionHashCode(m_auxiliaryElements),
            DefinitionalObject.getCollectionHashCode(ArrayHelper.arrayAsList(m_currentState)),
            DefinitionalObject.getDefinitionHashCode(m_currentDate),
            DefinitionalObject.getDefinitionHashCode(m_initialEpoch));
    }

    /**
     * The values and the current date can be changed in place through modifyMotion and
     * setCurrentDate.
     */
    public final boolean getIsThreadSafe()
    {
        return false;
    }

    /**
     * Gets the value of the current state of an element.
     * @param <T> The value type.
     * @param elementName The name of the element.
     * @return The value of the current state of the element.
     */
    @Override
    public final <T> T getValue(String elementName)
    {
        // Goes through getMotion, so an unknown name throws an ArgumentException.
        return this.<T>getMotion(elementName).getValue();
    }

    /**
     * Adjusts the value of the current state of an element.
     * @param <T> The value type.
     * @param elementName The name of the element.
     * @param value The value of the element.
     */
    @Override
    public final <T> void modifyValue(String elementName, T value)
    {
        // Wraps the single value in a Motion1 so the same validation and write path as
        // modifyMotion applies.
        modifyMotion(elementName, new Motion1<T>(value));
    }

    /**
     * Gets the motion of the current state of an element.
     * @param <T> The value type.
     * @param elementName The name of the element.
     * @return The motion of the current state of the element.
     */
    @Override
    @Nonnull
    public final <T> Motion1<T> getMotion(String elementName)
    {
        if (!m_allElements.contains(elementName))
            throw new ArgumentException(Localization.getElementIsNotIncludedInState());

        // The converter reads from a copy, so it cannot change the held values.
        return getConverter().convertState(elementName, getCurrentState());
    }

    /**
     * Adjusts the motion of the current state of an element.
     * @param <T> The value type.
     * @param elementName The name of the element.
     * @param motion The motion of the element.
     */
    @Override
    public final <T> void modifyMotion(String elementName, @Nonnull Motion1<T> motion)
    {
        // Unknown names throw. Auxiliary names are accepted but nothing is written, because only
        // integration elements occupy slots the converter adjusts.
        if (m_allElements.contains(elementName))
        {
            if (m_integrationElements.contains(elementName))
                getConverter().adjustState(elementName, m_currentState, motion);
        }
        else
            throw new ArgumentException(Localization.getElementIsNotIncludedInState());
    }

    /**
     * Gets the date of the current state.
     * @return The current date.
     */
    @Override
    @Nonnull
    public final JulianDate getCurrentDate()
    {
        return m_currentDate;
    }

    /**
     * Sets the date of the current state. This does not modify any elements.
     * @param value The new date of the current state.
     */
    @Override
    public final void setCurrentDate(@Nonnull JulianDate value)
    {
        // Only the date moves. The values stay, and the elapsed seconds in getPropagationParameter
        // change with it.
        m_currentDate = value;
    }

    @Nonnull
    private JulianDate m_currentDate = new JulianDate();

    @Nonnull
    private List<String> m_allElements;

    @Override
    public final List<String> getAvailableElements()
    {
        return m_allElements;
    }

    /**
     * Never reassigned in this class, so the evaluation information always uses full evaluation.
     */
    @Nonnull
    private DerivativeMode m_derivativeMode = DerivativeMode.FULL_EVALUATION;

    @Nonnull
    public final PropagationEvaluationInformation getPropagationParameter()
    {
        // The third argument is seconds since the initial epoch: a current date 90 s after the
        // epoch gives 90.0. The state passed is a copy.
        return new PropagationEvaluationInformation(m_derivativeMode, getEpoch(),
            getCurrentDate().secondsDifference(getEpoch()), getCurrentState(), m_derivatives);
    }

    /**
     * Never reassigned in this class, so the derivatives handed out are always an empty array.
     */
    private double[] m_derivatives = new double[0];

    /**
     * Unmodifiable, since every constructor stores or shares an unmodifiable list.
     */
    public final List<String> getAuxiliaryElements()
    {
        return m_auxiliaryElements;
    }

    @Nonnull
    private List<String> m_auxiliaryElements;

    public final List<String> getIntegrationElements()
    {
        return m_integrationElements;
    }

    @Nonnull
    private List<String> m_integrationElements;

    public final PropagationStateConverter getConverter()
    {
        return m_converter;
    }

    /**
     * Gets the values of the elements included in the state.
     * @return A copy of the values of the elements included in the state.
     */
    public final double[] getCurrentState()
    {
        // Copied so callers cannot change the held state through the returned array.
        double[] state = new double[m_currentState.length];

        for (int i = 0; i < m_currentState.length; i++ )
            state[i] = m_currentState[i];

        return state;
    }

    /**
     * Gets the initial epoch of the state.
     * @return The initial epoch.
     */
    @Nonnull
    public final JulianDate getEpoch()
    {
        return m_initialEpoch;
    }

    @Nonnull
    private JulianDate m_initialEpoch = new JulianDate();

    /**
     * Initializes a new instance of the {@link NumericalPropagatorState} class.
     * @param auxiliaryElements The extra elements included in the state.
     * @param integrationElements The elements to be integrated.
     * @param currentState The values of the elements included in the state.
     * @param currentDate The current date.
     * @param initialEpoch The initial epoch of the state.
     * @param converter The converter for interpreting states.
     */
    @Deprecated
    @Internal
    public NumericalPropagatorState(@Nonnull double[] currentState, @Nonnull JulianDate currentDate,
        @Nonnull JulianDate initialEpoch, @Nonnull List<String> auxiliaryElements,
        @Nonnull List<String> integrationElements, PropagationStateConverter converter)
    {
        // These wrap the caller's lists without copying them, so later changes the caller makes
        // show through. The combined list below is a separate snapshot taken now.
        m_auxiliaryElements = Collections.unmodifiableList(auxiliaryElements);
        m_integrationElements = Collections.unmodifiableList(integrationElements);
        m_converter = converter;
        m_initialEpoch = initialEpoch;

        // In this constructor auxiliary names come first in the combined list. The element-based
        // constructor puts integration names first.
        List<String> all = new ArrayList<String>();
        all.addAll(auxiliaryElements);
        all.addAll(integrationElements);
        m_allElements = Collections.unmodifiableList(all);

        m_currentDate = currentDate;
        m_currentState = new double[currentState.length];
        ArrayHelper.copyTo(currentState, m_currentState, 0);
    }

    /**
     * Initializes a new instance of the {@link NumericalPropagatorState} class. 
     * This constructor creates the elements in their initial states.
     * @param initialEpoch The initial epoch of the state.
     * @param integrationElements The elements to be integrated.
     * @param auxiliaryElements The additional elements included in the state.
     */
    public NumericalPropagatorState(@Nonnull JulianDate initialEpoch,
        Collection<PropagationStateElement> integrationElements,
        Collection<AuxiliaryStateElement> auxiliaryElements)
    {
        // A fresh evaluator group is created for each state built this way.
        this(initialEpoch, integrationElements, auxiliaryElements, new EvaluatorGroup());
    }

    /**
     * Initializes a new instance of the {@link NumericalPropagatorState} class. 
     * This constructor creates the elements in their initial states.
     * @param initialEpoch The initial epoch of the state.
     * @param integrationElements The elements to be integrated.
     * @param auxiliaryElements The additional elements included in the state.
     * @param group The group on which evaluators will be created.
     */
    public NumericalPropagatorState(@Nonnull JulianDate initialEpoch,
        Collection<PropagationStateElement> integrationElements,
        Collection<AuxiliaryStateElement> auxiliaryElements,
        EvaluatorGroup group)
    {
        ComponentLibrary.getModels().validateLicense();

        NumericalPropagator propagator = null;

        // The definition needs an integrator to create a propagator. Nothing here advances it, so
        // the values are those at initialEpoch.
        RungeKutta4Integrator integrator = new RungeKutta4Integrator();
        integrator.setInitialStepSize(60.0);

        NumericalPropagatorDefinition def = new NumericalPropagatorDefinition();
        def.setEpoch(initialEpoch);
        def.setIntegrator(integrator);

        ArrayList<String> allElements = new ArrayList<String>();
        ArrayList<String> integrationElementNames = new ArrayList<String>();
        // Each integration element is added to the definition and to both name lists, so
        // integration names lead in the combined list.
        for (PropagationStateElement element : integrationElements)
        {
            def.getIntegrationElements().add(element);
            integrationElementNames.add(element.getIdentification());
            allElements.add(element.getIdentification());
        }

        ArrayList<String> auxNames = new ArrayList<String>();
        for (AuxiliaryStateElement element : auxiliaryElements)
        {
            def.getAuxiliaryElements().add(element);
            auxNames.add(element.getIdentification());
            allElements.add(element.getIdentification());
        }

        m_initialEpoch = initialEpoch;
        // Current date starts at the epoch, so the elapsed seconds are 0 until the date is set.
        m_currentDate = initialEpoch;

        // Must run after the epoch and all elements are on the definition, because the
        // propagator's initial state and converter are derived from them.
        propagator = def.createPropagator(group);

        m_currentState = new double[propagator.getCurrentState().length];
        ArrayHelper.copyTo(propagator.getCurrentState(), m_currentState, 0);
        m_integrationElements = Collections.unmodifiableList(integrationElementNames);
        m_allElements = Collections.unmodifiableList(allElements);
        m_auxiliaryElements = Collections.unmodifiableList(auxNames);
        m_converter = propagator.getConverter();
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();

        // Produces the date followed by each value after a space, e.g. "<date> 1.0 2.5".
        builder.append(m_currentDate);

        for (double value : m_currentState)
            builder.append(" ").append(value);

        return builder.toString();
    }

    /**
     * Gets the state motion of an array element in this instance.
     * 
     * @param elementName
     *            The name of the element whose elements are to be retrieved.
     * @return A motion containing the array elements.
     */
    @Nonnull
    public final Motion1<double[]> getMotionOfDoubleArray(String elementName)
    {
        // Unlike getMotion, there is no membership check, and the held array is passed without
        // copying.
        return m_converter.getElementFromState(elementName, m_currentState);
    }
}
