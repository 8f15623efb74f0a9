package agi.foundation.segmentpropagation;

import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
import agi.foundation.ITrackCalculationProgress;
import agi.foundation.Localization;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.EventHandler;
import agi.foundation.compatibility.IDisposable;
import agi.foundation.compatibility.MapHelper;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.coordinates.ITimeBasedState;
import agi.foundation.coordinates.StateElementAdapter;
import agi.foundation.coordinates.StateElementAdapterDefinition;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.IThreadAware;
import agi.foundation.numericalmethods.IntegrationSense;
import agi.foundation.time.JulianDate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
   Base class for all segment propagators.  These do the actual work of propagating state through a segment.
 
   @see agi.foundation.segmentpropagation.SegmentDefinition
   @see agi.foundation.segmentpropagation.SegmentConfiguration
   @see agi.foundation.segmentpropagation.SegmentResults
   @see agi.foundation.segmentpropagation.SegmentListResults
 */
public abstract class SegmentPropagator implements IThreadAware, IDisposable
{
	/**
	   Initializes a new instance of the SegmentPropagator class using the configured definition to determine settings necessary for initialization.
	 
	   @param controllingDefinition
		   The definition doing the controlling, or null if the settings are being created from a "self-definition".
	   @param identifier
		   The configured segment definition.
	   @param evaluatorGroup
		   The group used to create the adapters.
	 */
	protected SegmentPropagator(@Nullable SegmentDefinition controllingDefinition, @Nonnull SegmentDefinition identifier, 
			 @Nonnull EvaluatorGroup evaluatorGroup)
	{
		// A segment definition and an evaluator group are both required. The controlling
		// definition alone may be null.
		if (identifier == null)
			throw new ArgumentNullException("creator");
		if (evaluatorGroup == null)
			throw new ArgumentNullException("group");

		// License checks run before any field or adapter is built, so an unlicensed call leaves
		// nothing half-constructed.
		ComponentLibrary.getModels().validateLicense();
		ComponentLibrary.getSegmentPropagation().validateLicense();

		m_identifier = identifier;
		m_name = m_identifier.getName();
		m_adapters = new ArrayList<StateElementAdapter>();
		SegmentDefinition effectiveDefinition = m_identifier;
		// When the segment passes all elements on and a controlling definition exists, the
		// controlling definition supplies the element list and the defined-ins. Adapters still
		// come from the identifier for any element it declares itself.
		if (effectiveDefinition.getPassAllElementsToNextSegment() && controllingDefinition != null)
		{
			effectiveDefinition = controllingDefinition;
		}

		//Make sure that the creator's element list does not have duplicates.
		ArrayList<String> elementNames = new ArrayList<String>(m_identifier.getElements().size());
		// Only the identifier's own list is checked, not the effective one. The first repeated
		// name throws, so a list of "a", "b", "a" fails on the second "a".
		for (String elementName : m_identifier.getElements())
		{
			if (elementNames.contains(elementName))
				throw new IllegalStateException(Localization.segmentHasDuplicateElement(elementName));
			elementNames.add(elementName);
		}

		//Create the adapters for the elements of the effective definition.
		for (Map.Entry<StateElementAdapterDefinition, StateElementAdapterDefinition> entry : SegmentPropagator.createConfiguredStateElementAdapters(
			effectiveDefinition.getElements(), controllingDefinition, m_identifier).entrySet())
		{
			// The value definition builds the adapter and receives the key definition as its
			// argument. For a controlled element, the key is the controlling definition's adapter
			// and the value is the identifier's adapter.
			m_adapters.add(entry.getValue().getAdapter(entry.getKey(), evaluatorGroup));
		}

		m_currentDefinedIns = new LinkedHashMap<String, Object>();
		for (String untranslatedElementName : effectiveDefinition.getElements())
		{
			MapHelper.add(m_currentDefinedIns, untranslatedElementName, effectiveDefinition.getDefinedIn(untranslatedElementName));
		}
		// This is a read-only view over the effective definition's list, not a copy. Later changes
		// to that list show through here.
		m_elements = Collections.unmodifiableList(effectiveDefinition.getElements());

		m_propagationDirection = m_identifier.getPropagationDirection();
		m_statePassingBehavior = m_identifier.getNextStateBehavior();
	}

	/**
	   Initializes a new instance of the {@link SegmentPropagator} class by copying an existing instance.
 
	   @param existingInstance
		   The existing instance to copy.
	   @param context
		   The context that keeps track of the elements that have already been copied.  This is
		   required so that copying uses the same references consistently.  For example, if this context already 
		   contains a copied instance of a subelement of this object, then the new element should reference that
		   already copied instance instead of creating a new copy with the {@code deepCopy} operation.
	 */
	protected SegmentPropagator(@Nonnull SegmentPropagator existingInstance, @Nonnull CopyContext context)
	{
		if (existingInstance == null)
			throw new ArgumentNullException("existingInstance");
		if (context == null)
			throw new ArgumentNullException("context");
		// The mapping is registered before anything else is copied. A reference back to this
		// propagator reached while cloning the configuration or adapters then resolves to this new
		// instance.
		context.addObjectMapping(existingInstance, this);

		m_identifier = existingInstance.getIdentifier();
		m_name = m_identifier.getName();
		if (existingInstance.m_originalSegmentConfiguration != null)
		{
			// The same context is used so that objects shared between the configuration and this
			// propagator stay shared in the copy.
			m_originalSegmentConfiguration = (SegmentConfiguration)existingInstance.m_originalSegmentConfiguration.clone(context);
		}

		// The copy starts with the same subscribers as the existing instance.
		PropagationFinishedEvent.set(existingInstance.PropagationFinishedEvent.get());

		m_adapters = new ArrayList<StateElementAdapter>();
		for (StateElementAdapter adapter : existingInstance.m_adapters)
		{
			m_adapters.add(context.updateReference(adapter));
		}

		m_propagationDirection = existingInstance.m_propagationDirection;
		m_statePassingBehavior = existingInstance.m_statePassingBehavior;
		// This wraps the existing instance's view, so both copies read the same underlying element
		// list.
		m_elements = Collections.unmodifiableList(existingInstance.m_elements);
		m_currentDefinedIns = new LinkedHashMap<String, Object>();
		for (java.util.Map.Entry<String, Object> entry : existingInstance.m_currentDefinedIns.entrySet())
		{
			MapHelper.add(m_currentDefinedIns, entry.getKey(), context.updateReference(entry.getValue()));
		}
	}

	/**
	   Creates a deep copy of the {@link SegmentPropagator}.
 
	   @param context
		   The context that keeps track of the elements that have already been copied.  This is
		   required so that copying uses the same references consistently.  For example, if this context already 
		   contains a copied instance of a subelement of this object, then the new element should reference that
		   already copied instance instead of creating a new copy with the {@code deepCopy} operation.
 
	   @return A deep copy of the {@link SegmentPropagator}.
	 */
	public abstract Object clone(CopyContext context);

	/**
	   Call this method to immediately release control of all expensive computing resources associated with the object. 
	 */
	public final void dispose()
	{
		dispose(true);
	}

	/**
	   Disposes of the held onto resources, which helps save memory.
	   This is a template method that the derived class can call if it needs
	   access to the {@code disposing} passed into this method.
	   Most classes will not need to call this method as this method is automatically called by dispose.
	   Only override this if the derived also implements the Dispose pattern. 
	 
	   @param disposing
		   True if {@code dispose} was explicitly called or false if the finalize was implicitly called.
	 */
	protected void dispose(boolean disposing)
	{
		// Adapters are closed at most once, and only on an explicit dispose. The finalizer path
		// with false does nothing.
		if (disposing && !m_isDisposed)
		{
			m_isDisposed = true;
			for (StateElementAdapter adapter : m_adapters)
			{
				adapter.close();
			}
		}
	}

	/**
	   Indicates whether calls can be made safely from multiple threads simultaneously.
 
	   @return False because {@link SegmentPropagator} is not thread safe.
	 */
	public boolean getIsThreadSafe()
	{
		// Instances hold mutable per-run state such as adapters and the configuration.
		return false;
	}

	/**
	   Specifies if the calculation has been cancelled.
 
	   @param userState
		   The user state, which is expected to be a class that implements {@link ITrackCalculationProgress}.
 
	   @return True if cancellation is pending; otherwise false.
	 */
	public static boolean updateProgressTrackerAndReturnIfCanceled(@Nullable ITrackCalculationProgress userState)
	{
		// A null tracker counts as not cancelled.
		return userState != null && userState.getCancellationPending();
	}

	/**
	   The event that is fired when propagation for a segment is finished.
	 */
	private final AtomicReference<EventHandler<SegmentPropagationEventArgs>> PropagationFinishedEvent = new AtomicReference<EventHandler<SegmentPropagationEventArgs>>();

	
	public final void addPropagationFinishedEvent(EventHandler<SegmentPropagationEventArgs> value)
	{
		EventHandler<SegmentPropagationEventArgs> current;
		EventHandler<SegmentPropagationEventArgs> newValue;
		// This retries until no other thread changed the handler between the read and the swap, so
		// concurrent add and remove calls never drop a subscription.
		do
		{
			current = PropagationFinishedEvent.get();
			newValue = EventHandler.combine(current, value);
		}while(!PropagationFinishedEvent.compareAndSet(current, newValue));
	}

	public final void removePropagationFinishedEvent(EventHandler<SegmentPropagationEventArgs> value)
	{
		EventHandler<SegmentPropagationEventArgs> current;
		EventHandler<SegmentPropagationEventArgs> newValue;
		// This uses the same compare-and-set retry as adding a handler.
		do
		{
			current = PropagationFinishedEvent.get();
			newValue = EventHandler.remove(current, value);
		}while(!PropagationFinishedEvent.compareAndSet(current, newValue));
	}

	/**
	   Gets a {@link SegmentDefinition} that describes the segment.
 
	   @return The segment definition.
	 */
	@Nonnull
	public final SegmentDefinition getIdentifier()
	{
		return m_identifier;
	}

	/**
	   Gets the direction in which {@link SegmentPropagator} moves through time.
 
	   @return The propagation direction.
	 */
	@Nonnull
	public final IntegrationSense getPropagationDirection()
	{
		return m_propagationDirection;
	}

	@Override
	public String toString()
	{
		// This reads the identifier's current name, while getName returns the name cached at
		// construction.
		return getIdentifier().getName() + " " + super.toString();
	}

	/**
	   Gets the list of adapters that the {@link SegmentPropagator} uses.
 
	   @return The list of adapters that the {@link SegmentPropagator} uses.
	 */
	public final List<StateElementAdapter> getAdapters()
	{
		return m_adapters;
	}

	/**
	   Gets the name of the {@link SegmentPropagator} .
 
	   @return The name of the {@link SegmentPropagator} .
	 */
	public final String getName()
	{
		return m_name;
	}

	/**
	   Specifies how the state is passed to the next segment.
	   The default value is {@link StateForNextSegmentBehavior#getDefault() StateForNextSegmentBehavior.getDefault}.
	 */
	@Nonnull
	private StateForNextSegmentBehavior m_statePassingBehavior = StateForNextSegmentBehavior.getDefault();
	
	@Nonnull
	public final StateForNextSegmentBehavior getStateForNextSegmentBehavior()
	{
		return m_statePassingBehavior;
	}

	/**
	   Called internally to perform state translations between a previous segment and the configured one, using the adapters of this {@link SegmentPropagator}.
	 */
	protected final void defaultStateAdaptation(ITimeBasedState initialStateToAdapt, ITimeBasedState nextSegmentState)
	{
		// Only this propagator's adapters are applied, in list order.
		StateElementAdapterHelpers.adaptState(initialStateToAdapt, nextSegmentState, getAdapters());
	}

	/**
	 *  Gives segments an opportunity to post-process, or handle, results from a segment.
	 *  
	 * @param segmentResults The current segment's results.
	 */
	public void applyResults(@Nonnull SegmentResults segmentResults)
	{
	}

	/**
	   Gets a list of state elements that can be referenced in the Evaluator Syntax.
 
	   @return The elements in the segment.
	 */
	@Deprecated
	@Nonnull
	@Internal
	public final List<String> getElements()
	{
		return m_elements;
	}

	/**
	   The defined-in objects of the elements, keyed by element name.
	 */
	private Map<String, Object> m_currentDefinedIns;

	/**
	   Gets the defined-in objects of the elements of the {@link SegmentPropagator}, keyed by element name.
	 */
	@Deprecated
	@Internal
	public final Map<String, Object> getDefinedIns()
	{
		return m_currentDefinedIns;
	}

	/**
	   Gets the names of state elements that can be referenced in the evaluator syntax.
	 */
	private List<String> m_elements;

	/**
	   Gets the adapters used to convert previous segment state values into ones for use with a segment.
	 */
	private List<StateElementAdapter> m_adapters;

	/**
	   Creates the adapter definitions for a {@link SegmentPropagator}.
	 
	   @param elementNames
		 The names of the elements to create adapter definitions for.
	   @param controllingDefinition
		 The controlling definition, or null.
	   @param identifier
		 The configured segment definition.
	   @return The adapter definitions of the identifier, keyed by the matching definitions of the controlling definition.
	 */
	@Nonnull
	private static Map<StateElementAdapterDefinition, StateElementAdapterDefinition> createConfiguredStateElementAdapters(@Nonnull List<String> elementNames, @Nullable SegmentDefinition controllingDefinition, SegmentDefinition identifier)
	{
		// Insertion order is kept so adapters are created in element order. Two elements that
		// resolve to the same key definition keep the first position but the last value, and so
		// yield only one adapter.
		Map<StateElementAdapterDefinition, StateElementAdapterDefinition> adapterDefinitions = new LinkedHashMap<StateElementAdapterDefinition, StateElementAdapterDefinition>();
		for (String elementName : elementNames)
		{
			StateElementAdapterDefinition adapterDefinition = null;
			StateElementAdapterDefinition keyAdapterDefinition = null;
			if (identifier.getElements().contains(elementName))
			{
				adapterDefinition = identifier.getElementAdapter(elementName);
				if (controllingDefinition != null && controllingDefinition.getElements().contains(elementName))
				{
					keyAdapterDefinition = controllingDefinition.getElementAdapter(elementName);
				}
				else
				{
					keyAdapterDefinition = adapterDefinition;
				}
			}
			// This is reached both when the identifier lacks the element and when it returns a
			// null adapter definition. Either way the controlling definition must supply one, and
			// without it construction fails.
			if (adapterDefinition == null)
			{
				if (controllingDefinition == null)
					throw new IllegalStateException(Localization.getSegmentCannotFindAdapters());
				adapterDefinition = controllingDefinition.getElementAdapter(elementName);
				keyAdapterDefinition = adapterDefinition;
			}
			// A null key happens when the controlling definition lists the element but returns no
			// adapter for it. That element then gets no adapter at all.
			if (keyAdapterDefinition != null)
				adapterDefinitions.put(keyAdapterDefinition, adapterDefinition);
		}
		return adapterDefinitions;
	}

	/**
	   The original configuration used to create the segment propagator.
	 */
	private SegmentConfiguration m_originalSegmentConfiguration;

	@Nonnull
	public final SegmentConfiguration getOriginalConfiguration()
	{
		return m_originalSegmentConfiguration;
	}

	protected final void setOriginalConfiguration(@Nonnull SegmentConfiguration value)
	{
		m_originalSegmentConfiguration = value;
	}

	/**
	   Propagates the segment and updates the existing results with the computed results as a child of the existing results object.
 
	   @param parentResults
		   The previously computed results from which this segment will use the final state as the initial state for this segment.
	   @param segmentConfig
		   The object specifying the initial state, duration, and other configuration settings for running this segment at this time.
	   @param userState
		   Can be used at any time to report calculation progress to the application.
 
	   @return The results of the segment computation.  If this segment was a maneuver segment and had errors while executing, then the errors will be available here.  If parentResults was a valid SegmentListResults instance, and parentResults is returned, then the results of the current execution will be added to that list.
	 */
	@Nonnull
	public SegmentResults propagate(@Nullable SegmentListResults parentResults, @Nullable SegmentConfiguration segmentConfig, @Nullable ITrackCalculationProgress userState)
	{
		// The count taken before propagating shows whether the segment appended its own results.
		// For example, a parent holding 3 results that is still at 3 afterwards gets the new
		// results appended as the 4th.
		int originalCount = 0;
		boolean hadResultsObject = false;
		if (parentResults != null)
		{
			hadResultsObject = true;
			originalCount = parentResults.getSegmentResults().size();
		}
		SegmentResults tempResults = propagateSegment(parentResults, segmentConfig, userState);
		SegmentListResults newResults = (tempResults instanceof SegmentListResults) ? (SegmentListResults)tempResults : null; //Only non-null if it's a compound object.

		// When the segment returns a list and no parent was passed, the returned list becomes the
		// target for the initial state and for appending.
		if (newResults != null && !hadResultsObject)
		{
			parentResults = newResults;
		}
		if (parentResults != null)
		{
			//If we don't have an initial state yet, keep a copy of whatever this segment is using.
			if (parentResults.getInitialState() == null)
			{
				parentResults.setInitialState(tempResults.getInitialState());
			}

			//If the segment did not add its results to the parent results itself, add them here.
			if (parentResults.getSegmentResults().size() == originalCount)
			{
				// After the swap above, the target can be the returned list itself, and a list
				// must not contain itself.
				if (parentResults != tempResults)                     //Prevent against self-reference
				{
					parentResults.getSegmentResults().add(tempResults);
				}
			}
		}
		// The overall trajectory is filled from the entire ephemeris only when the segment left it
		// empty. A segment that filled it keeps its own content.
		if (tempResults.getEphemerisForOverallTrajectory().size() == 0)
		{
			for (ITimeBasedState s : tempResults.getEntireComputedEphemeris())
			{
				tempResults.getEphemerisForOverallTrajectory().add(s);
			}
		}

		// The handler is read once so that a concurrent removal cannot leave null between the
		// check and the call. Handlers run before the cancellation flag is written.
		EventHandler<SegmentPropagationEventArgs> handler = PropagationFinishedEvent.get();
		if (handler != null)
			handler.invoke(this, new SegmentPropagationEventArgs(tempResults));

		if (userState != null)
		{
			// This overwrites whatever the segment recorded, including with false. With no tracker
			// the flag is left as the segment set it.
			tempResults.setCanceled(userState.getCancellationPending());
		}

		return tempResults;
	}

	/**
	   Propagates the segment using its original configuration.
 
	   @return The results of the segment computation.  The results are only valid if there are no {@link agi.foundation.segmentpropagation.SegmentResults#getErrors() Errors}.
	 */
	@Nonnull
	public SegmentResults propagate()
	{
		// This needs an original configuration to have been set. No tracker is passed, so the run
		// cannot be cancelled.
		SegmentResults results = propagate(null, getOriginalConfiguration(), null);
		// The results are detached from any parent, because the caller never sees a parent list.
		results.setParentResults(null);
		return results;
	}

	/**
	   Propagates the segment using an existing results object added.
 
	   @param parentResults
		   The previously computed results from which this segment will use the final state as the initial state for this segment.
 
	   @return The results of the segment computation.  The results are only valid if there are no {@link agi.foundation.segmentpropagation.SegmentResults#getErrors() Errors}.
	 */
	@Nonnull
	public final SegmentResults propagate(@Nullable SegmentListResults parentResults)
	{
		return propagate(parentResults, getOriginalConfiguration(), null);
	}

	/**
	   Propagates the segment using a specific initial state.
 
	   @return The results of the segment computation.  The results are only valid if there are no {@link agi.foundation.segmentpropagation.SegmentResults#getErrors() Errors}.
	 */
	@Nonnull
	public final SegmentResults propagate(ITimeBasedState initialState)
	{
		// A fresh list seeded with the initial state is used as the parent, and it is detached
		// afterwards.
		SegmentResults results = propagate(initialState, new SegmentListResults(this, initialState));
		results.setParentResults(null);
		return results;
	}

	/**
	   Propagates the segment with an initial state.
 
	   @param initialState
	   @param parentResults
		   The previously computed results from which this segment will use the final state as the initial state for this segment.
 
	   @return The results of the segment computation.  The results are only valid if there are no {@link agi.foundation.segmentpropagation.SegmentResults#getErrors() Errors}.
	 */
	public final SegmentResults propagate(ITimeBasedState initialState, @Nullable SegmentListResults parentResults)
	{
		// The configuration is cloned with a new context so that setting the initial state never
		// alters the original configuration. Repeated calls therefore stay independent.
		SegmentConfiguration configuration = (SegmentConfiguration)getOriginalConfiguration().clone(new CopyContext());
		configuration.setDefaultInitialState(initialState);
		return propagate(parentResults, configuration, null);
	}

	/**
	   Propagates the segment with an initial state specified for this segment.  A new results list is created for the propagation.
 
	   @param initialState
	   @param userState
		   Can be used at any time to report calculation progress to the application.
 
	   @return The results of the segment computation.  The results are only valid if there are no {@link agi.foundation.segmentpropagation.SegmentResults#getErrors() Errors}.
	 */
	@Nonnull
	public final SegmentResults propagate(ITimeBasedState initialState, @Nullable ITrackCalculationProgress userState)
	{
		// This clones the configuration for the same reason as the overload without a tracker.
		SegmentConfiguration configuration = (SegmentConfiguration)getOriginalConfiguration().clone(new CopyContext());
		configuration.setDefaultInitialState(initialState);
		SegmentResults results = propagate(new SegmentListResults(this, initialState), configuration, userState);
		results.setParentResults(null);
		return results;
	}

	/**
	   Propagates the segment with an initial state specified for this segment.  This will calculate all segments necessary to do a propagation through this segment.
 
	   @param segmentConfig
		   The configuration for the segments.  The original configuration is not used.  Change segmentConfig to change parameters (like date) for this propagation operation
	   @param userState
		   Can be used at any time to report calculation progress to the application.
 
	   @return The results of the segment computation.  The results are only valid if there are no {@link agi.foundation.segmentpropagation.SegmentResults#getErrors() Errors}.
	 */
	@Nonnull
	public final SegmentResults propagate(@Nonnull SegmentConfiguration segmentConfig, @Nullable ITrackCalculationProgress userState)
	{
		// The list is seeded with the configuration's initial state, so the list has an initial
		// state even if this segment reports none.
		SegmentListResults listResults = new SegmentListResults(this, segmentConfig.getDefaultInitialState());
		SegmentResults results = propagate(listResults, segmentConfig, userState);
		//Prefer the last results in the list that belong to this segment.
		for (int i = listResults.getSegmentResults().size() - 1; i >= 0; --i)
		{
			// Definitions are compared by identity, and the search runs from the end, so the last
			// matching entry wins. If nothing matches, the value propagate returned is kept.
			if (listResults.getSegmentResults().get(i).getSegmentIdentifier() == getIdentifier())
			{
				results = listResults.getSegmentResults().get(i);
				break;
			}
		}
		results.setParentResults(null);
		return results;
	}

	/**
	   Called internally to calculate the segment. Each {@link SegmentPropagator} method overrides this method with their own logic for creating the state.
 
	   @param parentResults
		   The previously computed results from which this segment will use the final state as the initial state for this segment.
	   @param configuration
		   The object specifying the initial state, duration, and other configuration settings for running this segment at this time.
	   @param userState
		   An object that allows reporting calculation progress to the application, and request cancellation of the computation.
 
	   @return The results of the segment computation.
	 */
	protected abstract SegmentResults propagateSegment(@Nullable SegmentListResults parentResults, @Nullable SegmentConfiguration configuration, @Nullable ITrackCalculationProgress userState);

	/**
	   Propagates to a time based event at the date specified.  Since this is an external call, each segment must validate that the date falls within their date range.
 
	   @param segmentResults
		   The results for this segment.
	   @param endDate
	   @return The state at the end time or null if the event cannot be calculated.
	 */
	@Nullable
	public abstract ITimeBasedState propagateTo(@Nonnull SegmentResults segmentResults, @Nonnull JulianDate endDate);

	/**
	   Propagates to a date (finding its region automatically) to get the state at that date.  Each segment can have different calculations needed to determine the state at a certain date.  For example, an segment that sets state at each date can simply get the date's state; but if the segment must propagate to get the state, it should find the appropriate date.
 
	   @param segmentResults
		   The results for this segment.
	   @param endDate
	   @return The state at the end time or null if the event cannot be calculated.
	 */
	@Deprecated
	@Internal
	@Nullable
	public final ITimeBasedState propagateToIfRequired(@Nonnull SegmentResults segmentResults, @Nonnull JulianDate endDate)
	{
		// Only an exact date match counts, and the first matching state is returned. Any other
		// date falls through to propagateTo.
		for (ITimeBasedState item : segmentResults.getEntireComputedEphemeris())
		{
			if (JulianDate.equals(endDate, item.getCurrentDate()))
			{
				return item;
			}
		}

		//The state is not among the computed states, so propagate to the date.
		return propagateTo(segmentResults, endDate);
	}

	/**
	   The {@link SegmentDefinition} used to describe this {@link SegmentPropagator}.
	 */
	@Nonnull
	private SegmentDefinition m_identifier;

	/**
	   Indicates in which direction the segment propagation will move through time.
	 */
	@Nonnull
	private IntegrationSense m_propagationDirection = IntegrationSense.getDefault();

	/**
	   Gets the name of the segment propagator.
	 */
	private String m_name;

	/**
	   Indicates whether or not this object has been disposed.
	 */
	private boolean m_isDisposed;
}
