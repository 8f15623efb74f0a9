package agi.foundation.propagators;

import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.EventHandler;
import agi.foundation.compatibility.IterableHelper;
import agi.foundation.compatibility.MapHelper;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.coordinates.StateElementAdapterDefinition;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.ParameterizedValueDefinition;
import agi.foundation.infrastructure.ValueDefinition;
import agi.foundation.numericalmethods.IntegrationSense;
import agi.foundation.stoppingconditions.StoppingCondition;
import agi.foundation.stoppingconditions.StoppingConditionEventFoundEventArgs;
import agi.foundation.time.Duration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The base definition of a propagator that can be configured to stop when certain conditions are met.
 * Stopping conditions can be added to the propagator to trigger at start, at the end, at a specific time, or when some condition is met.
 */
public abstract class StoppablePropagatorDefinition extends DefinitionalObject
{
    /**
     * The license check runs before any field is set, so an unlicensed construction fails
     * immediately.
     */
    protected StoppablePropagatorDefinition()
    {
        ComponentLibrary.getModels().validateLicense();

        m_stoppingConditions = new ArrayList<StoppingCondition>();
    }

    protected StoppablePropagatorDefinition(@Nonnull final StoppablePropagatorDefinition propagator, @Nonnull final CopyContext context)
    {
        super(propagator, context);

        // A new ArrayList, so the copy's list can be modified even when the source list was
        // wrapped read-only by freezing.
        m_stoppingConditions = new ArrayList<StoppingCondition>(propagator.m_stoppingConditions);
        // Each stopping condition is then replaced by its context-mapped reference.
        EvaluatorHelper.updateCollectionReferences(m_stoppingConditions, context);

        // Copy the adapters, updating each one through the copy context.
        m_adapters = new LinkedHashMap<String, StateElementAdapterDefinition>();
        // Iterates in the source's insertion order, so the copy keeps the same adapter order.
        for (Map.Entry<String, StateElementAdapterDefinition> item : propagator.m_adapters.entrySet())
        {
            MapHelper.add(m_adapters, item.getKey(), (StateElementAdapterDefinition)context.updateReference(item.getValue()));
        }

        m_timeTolerance = propagator.m_timeTolerance;
        m_direction = (ParameterizedValueDefinition<IntegrationSense>)context.updateReference(propagator.m_direction);
    }

    /**
     * Gets the stopping conditions for this propagator.
     */
    public final List<StoppingCondition> getStoppingConditions()
    {
        // Returns the live list. After freezing it is read-only, and adding to it throws
        // UnsupportedOperationException.
        return m_stoppingConditions;
    }

    /**
     * Builds the internal propagator for this definition. This method is called internally.
     * @param adapterObjectCreator The evaluator group to use when creating the propagator and its adapters.
     * @return An internal propagator for this definition.
     */
    public final StoppablePropagator getStoppablePropagator(EvaluatorGroup adapterObjectCreator)
    {
        // A new empty list on each call, so the built propagator starts with only the adapters it
        // adds itself.
        return getStoppablePropagator(adapterObjectCreator, new ArrayList<StateElementAdapterDefinition>());
    }

    /**
     * Builds the internal propagator for this definition. This method is called internally.
     * @param adapterObjectCreator The evaluator group to use when creating the propagator and its adapters.
     * @param initialAdapters A set of definitions of {@link StateElementAdapter}s to add to the returned propagator.
     * @return An internal propagator for this definition.
     */
    public abstract StoppablePropagator getStoppablePropagator(EvaluatorGroup adapterObjectCreator, List<StateElementAdapterDefinition> initialAdapters);

    /**
     * Gets an internal class that propagates a <see cref="StoppablePropagatorDefinition"/> configuration.
     */
    @Nonnull
    public final StoppablePropagator getStoppablePropagator()
    {
        // The evaluator group is created and optimized around the propagator built in the
        // callback.
        return EvaluatorGroup.getOptimized(new EvaluatorGroup.Callback0<StoppablePropagator>()
            {
                @Override
                public StoppablePropagator invoke(EvaluatorGroup evaluators)
                {
                    return getStoppablePropagator(evaluators);
                }
            });
    }

    protected boolean checkForSameDefinition(DefinitionalObject definition)
    {
        StoppablePropagatorDefinition d = definition instanceof StoppablePropagatorDefinition ? (StoppablePropagatorDefinition)definition : null;
        // Compares stopping conditions in order, adapters by key, and the time tolerance. It then
        // calls the typed overload, which subclasses override.
        return d != null && collectionItemsAreSameDefinition(m_stoppingConditions, d.m_stoppingConditions) && dictionaryItemsAreSameDefinition(m_adapters, d.m_adapters) && areSameDefinition(m_timeTolerance, d.m_timeTolerance) && checkForSameDefinition(d);
    }

    protected boolean checkForSameDefinition(StoppablePropagatorDefinition definition)
    {
        return definition != null && ((Object)definition).getClass() == StoppablePropagatorDefinition.class;
    }

    @Override
    protected void freezeAggregatedObjects()
    {
        super.freezeAggregatedObjects();

        // Make the list read-only and freeze each stopping condition.
        m_stoppingConditions = Collections.unmodifiableList(m_stoppingConditions);
        for (StoppingCondition condition : m_stoppingConditions)
        {
            condition.freeze();
        }
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // Uses the same fields as checkForSameDefinition, plus a fixed seed for this type.
        return HashCode.combine(
            128763147,
            super.computeCurrentDefinitionHashCode(),
            getDefinitionHashCode(m_timeTolerance),
            getCollectionHashCode(m_stoppingConditions),
            getDictionaryHashCode(m_adapters)
        );
    }

    @Override
    public void enumerateDependencies(@Nonnull DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
        enumerator.enumerateAnyObjectCollection(m_stoppingConditions);

        for (Map.Entry<String, StateElementAdapterDefinition> pair : m_adapters.entrySet())
        {
            enumerator.enumerate(pair.getValue());
        }
    }

    /**
     * Sets the adapter for the current propagator.
     * If an adapter for an element with the same identification already exists, it is overwritten, otherwise a new adapter is added.
     * @param adapter Definition of the adapter to set in the list.
     */
    public void setAdapter(@Nonnull StateElementAdapterDefinition adapter)
    {
        throwIfFrozen();
        // Removing first replaces an existing entry for the same element. Because the map keeps
        // insertion order, a replaced adapter moves to the end of the order.
        removeAdapter(adapter.getElementIdentification());
        MapHelper.add(m_adapters, adapter.getElementIdentification(), adapter);
    }

    /**
     * Returns whether or not an adapter for the element with the specified target element identification exists.
     * @param targetElementIdentification The elementIdentification of the target element.
     * @return {@code true} if an adapter with the specified elementIdentification exists, otherwise {@code false}.
     */
    public boolean containsAdapter(@Nonnull final String targetElementIdentification)
    {
        if (targetElementIdentification == null)
        {
            throw new ArgumentNullException("elementIdentification");
        }

        return m_adapters.containsKey(targetElementIdentification);
    }

    /**
     * Gets the {@link StateElementAdapterDefinition} for the element with the specified target element identification.
     * @param targetElementIdentification The elementIdentification of the target element.
     * @return The {@link StateElementAdapterDefinition} or null if it doesn't exist.
     */
    @Nullable
    public StateElementAdapterDefinition getAdapter(@Nonnull final String targetElementIdentification)
    {
        if (targetElementIdentification == null)
        {
            throw new ArgumentNullException("elementIdentification");
        }

        StateElementAdapterDefinition[] result = new StateElementAdapterDefinition[1];
        // result[0] stays null when no adapter exists for the key.
        MapHelper.tryGetValue(m_adapters, targetElementIdentification, result);
        return result[0];
    }

    /**
     * Attempts to remove an adapter for an element with the specified target element identification.
     * @param targetElementIdentification The elementIdentification of the adapter to remove.
     * @return {@code true} if an adapter with the specified elementIdentification exists and was removed, or
     * {@code false} if no adapter for the element with the specified target element identification exists.
     */
    public boolean removeAdapter(@Nonnull final String targetElementIdentification)
    {
        if (targetElementIdentification == null)
        {
            throw new ArgumentNullException("elementIdentification");
        }

        return MapHelper.remove(m_adapters, targetElementIdentification);
    }

    /**
     * @return a copy of the list of all adapter definitions.
     */
    @Nonnull
    public ArrayList<StateElementAdapterDefinition> getAllAdapters()
    {
        // A new list in insertion order; changing it does not change this definition's adapters.
        return IterableHelper.toList(m_adapters.values());
    }

    /**
     * The copy constructor assigns a new map here instead of keeping this initial one.
     */
    private Map<String, StateElementAdapterDefinition> m_adapters = new LinkedHashMap<String, StateElementAdapterDefinition>();
    private ParameterizedValueDefinition<IntegrationSense> m_direction = new ParameterizedValueDefinition<IntegrationSense>();
    private List<StoppingCondition> m_stoppingConditions;

    @Nonnull
    private Duration m_timeTolerance = new Duration();

    /**
     * Gets or sets stopping condition event evaluation tolerance.
     * This settings determines that accuracy of stopping condition event detection times.
     */
    @Nonnull
    final public Duration getTimeTolerance()
    {
        return m_timeTolerance;
    }

    final public void setTimeTolerance(@Nonnull Duration value)
    {
        throwIfFrozen();
        m_timeTolerance = value;
    }

    private final AtomicReference<EventHandler<StoppingConditionEventFoundEventArgs>> AnyConditionSatisfied = new AtomicReference<EventHandler<StoppingConditionEventFoundEventArgs>>();

    public final void addAnyConditionSatisfied(EventHandler<StoppingConditionEventFoundEventArgs> value)
    {
        EventHandler<StoppingConditionEventFoundEventArgs> oldValue, newValue;
        // Retries until no other thread changed the handler in between, so a concurrent add or
        // remove is not lost.
        do
        {
            oldValue = AnyConditionSatisfied.get();
            newValue = EventHandler.combine(oldValue, value);
        }
        while (!AnyConditionSatisfied.compareAndSet(oldValue, newValue));
    }

    public final void removeAnyConditionSatisfied(EventHandler<StoppingConditionEventFoundEventArgs> value)
    {
        EventHandler<StoppingConditionEventFoundEventArgs> oldValue, newValue;
        do
        {
            oldValue = AnyConditionSatisfied.get();
            newValue = EventHandler.remove(oldValue, value);
        }
        while (!AnyConditionSatisfied.compareAndSet(oldValue, newValue));
    }

    /**
     * Invokes the registered AnyConditionSatisfied handlers, if there are any.
     */
    public final void onAnyConditionSatisfied(final StoppingConditionEventFoundEventArgs value)
    {
        // Read once into a local, so a concurrent removal cannot clear the handler between the
        // null check and the call.
        EventHandler<StoppingConditionEventFoundEventArgs> localValue = AnyConditionSatisfied.get();
        if (localValue != null)
        {
            localValue.invoke(this, value);
        }
    }

    /**
     * Gets the direction of propagation. Can be forward or backward.
     */
    final public ValueDefinition<IntegrationSense> getDirection()
    {
        // The same object as getParameterizedDirection, exposed through its non-parameterized
        // type.
        return getParameterizedDirection();
    }

    /**
     * Used internally. Use instead the non-parameterized {@link #getDirection}
     */
    @Deprecated
    @Internal
    final public ParameterizedValueDefinition<IntegrationSense> getParameterizedDirection()
    {
        return m_direction;
    }
}
