package agi.foundation.numericalmethods;

import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
import agi.foundation.IEvaluator;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.segmentpropagation.SegmentConfiguration;
import agi.foundation.segmentpropagation.SegmentDefinition;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/**
 * Base class for all Segment Propagator variable evaluators.
 * To implement a new variable, the following methods must be implemented:
 *     <ul>
 *         <li>{@link #clone}</li>
 *         <li>{@link #getIsThreadSafe}</li>
 *         <li>{@link #evaluate}</li>
 *         <li>{@link #reset}(optional)</li>
 *     </ul>
 */
public abstract class SegmentPropagatorVariableEvaluator implements IEvaluator
{
	@Nonnull
	private EvaluatorGroup m_group;
	private SolverVariableSettings m_settings;
	private SegmentPropagatorVariable m_identifier;
	private String m_name;
	private SegmentDefinition backingField$SegmentIdentifier;
	
	/**
	 * Initializes a new instance of the {@link SegmentPropagatorVariableEvaluator} class with the specified
	 * group and definition.
	 *
	 * @param group {@link EvaluatorGroup} to which the evaluator belongs.
	 * @param definition {@link SegmentPropagatorVariable} which the evaluator updates.
	 * @exception licenseException The license on the current thread does not include the Models or SegmentPropagation component.
	 */
	protected SegmentPropagatorVariableEvaluator(@Nonnull EvaluatorGroup group, @Nonnull SegmentPropagatorVariable definition)
	{
		// The checks run despite the @Nonnull annotations, which are not enforced at runtime.
		if (group == null)
			throw new ArgumentNullException("group");
		if (definition == null)
			throw new ArgumentNullException("definition");

		ComponentLibrary.getModels().validateLicense();
		ComponentLibrary.getSegmentPropagation().validateLicense();

		m_group = group;
		m_name = definition.getName();
		// The segment is captured from the definition at creation time. Changing the definition's
		// segment later does not retarget this evaluator.
		setSegmentIdentifier(definition.getSegment());
		m_identifier = definition;
		// The settings are shared by reference with the definition; use createSettings for an
		// independent copy.
		m_settings = definition.getSettings();
	}
	
	/**
	 * Initializes a new instance of the {@link SegmentPropagatorVariableEvaluator} class as a clone of the specified
	 * {@code existingEvaluator} object.
	 *
	 * @param existingEvaluator object to clone.
	 * @param context context which tracks the referenced objects for cloning.
	 */
	protected SegmentPropagatorVariableEvaluator(@Nonnull SegmentPropagatorVariableEvaluator existingEvaluator, @Nonnull CopyContext context)
	{
		if (existingEvaluator == null)
			throw new ArgumentNullException("existingInstance");
		if (context == null)
			throw new ArgumentNullException("context");

		// The mapping is registered before fields are copied, so references to the original
		// resolved through this context lead to this copy.
		context.addObjectMapping(existingEvaluator, this);
		
		m_group = existingEvaluator.m_group;
		// The segment is copied as the same reference. updateEvaluatorReferences here does
		// nothing, so it is never remapped to a cloned segment.
		setSegmentIdentifier(existingEvaluator.getSegmentIdentifier());
		m_name = existingEvaluator.m_name;
		m_identifier =existingEvaluator.m_identifier;
		// The group, identifier and settings are shared with the original evaluator, not cloned.
		m_settings = existingEvaluator.m_settings;
	}
	
	/**
	 * When overridden in a derived class, this method returns a cloned copy of
	 * the {@code Evaluator}.
	 *
	 * @param context The {@link CopyContext} which tracks the references which have been copied.
	 *
	 * @return new cloned copy of the {@code Evaluator}
	 */
	public abstract Object clone(CopyContext context);

	/**
	 * This method indicates that references held by
	 * the {@code Evaluator} have changed.
	 *
	 * @param context copy context for the reference update.
	 */
	public void updateEvaluatorReferences(CopyContext context)
	{
	}

	/**
	 * When overridden in a derived class, this method indicates whether the implementation
	 * of the {@code Evaluator} is thread safe.
	 *
	 * @return a value indicating whether the implementation
	 * of the {@code Evaluator} is thread safe; true if the implementation
	 * of the {@code Evaluator} is thread safe, otherwise false.
	 */
	public abstract boolean getIsThreadSafe();
	
	/**
	 * This method is not used and it is the responsibility of the model component which uses this solver variable evaluator to call {@link #dispose}.
	 */
	public final void dispose() {
		// The base dispose(boolean) does nothing. Cleanup happens only in subclasses that override
		// it.
		dispose(true);
	}

	/**
	 * This method is not used and it is the responsibility of the model component which uses this solver variable evaluator to call {@link #dispose}.
	 * @param disposing Value indicating whether this method is being called by user code ({@code true}) or as part of finalization ({@code false}).
	 */
	@SuppressWarnings("checkstyle:designforextension")
	protected void dispose(boolean disposing) {
		//Subclasses may do Cleanup.
	}

	/**
	 * This method returns the input collection and represents that this evaluator is always available.
	 * @param baseIntervals TimeIntervalCollection describing intervals in which the evaluator is available.
	 * @return The specified base intervals.
	 */
	public final TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection baseIntervals)
	{
		// This method is final, so availability intervals always equal the input and subclasses
		// cannot narrow them.
		return baseIntervals;
	}

	/**
	 * This method always returns true and represents that the evaluator is always available.
	 * @param evaluationTime The time at which to determine if the evaluator is ready to be evaluated.
	 * @return True if the evaluator is available at the given time; otherwise, false.
	 */
	public boolean isAvailable(@Nonnull JulianDate evaluationTime)
	{
		// This always returns true unless a subclass overrides it.
		return true;
	}

	/**
	 * Resets this evaluator before it runs.
	 * @param time The initial time.
	 */
	public void reset(double time)
	{
		//Subclasses may implement reset.
	}

	/**
	 * Gets the {@link EvaluatorGroup} which was specified when the evaluator was created.
	 */
	public final EvaluatorGroup getGroup()
	{
		return m_group;
	}

	/**
	 * This evaluator does not actually provide any caching and other caching wrappers can be added.
	 * @return this evaluator.
	 */
	public final IEvaluator getCachingWrapper()
	{
		return this;
	}

	/**
	 * Evaluates the {@link SegmentPropagatorVariableEvaluator}.
	 * @param time Time at which to evaluate the evaluator.
	 * @param segmentConfiguration {@link SegmentConfiguration} instance from which the evaluator can read additional information.
	 */
	public abstract void evaluate(double time, @SuppressWarnings({ "checkstyle:finalparameters", "checkstyle:hiddenfield" }) SegmentConfiguration segmentConfiguration);

	/**
	 * Gets the segment of the solver variable that this evaluator is updating.
	 */
	public final SegmentDefinition getSegmentIdentifier()
	{
		return backingField$SegmentIdentifier;
	}
	/**
	 * The setter is protected, so only subclasses can retarget the segment after construction.
	 */
	protected final void setSegmentIdentifier(SegmentDefinition value)
	{
		backingField$SegmentIdentifier = value;
	}

	/**
	 * Gets the data item (solver variable) representing the evaluator.
	 */
	public final SegmentPropagatorVariable getIdentifier()
	{
		return m_identifier;
	}

	/**
	 * Gets the name of the solver variable that this evaluator is updating.
	 */
	public final String getName()
	{
		return m_name;
	}

	/**
	 * This method creates a clone of the solver variable settings built in to the evaluated variable.
	 * @return A clone of the solver variable settings built in to the evaluated variable.
	 * 
	 */
	@Nonnull
	public SolverVariableSettings createSettings()
	{
		// A fresh CopyContext gives each caller an independent copy of the settings, separate from
		// the definition's.
		return (SolverVariableSettings)m_settings.clone(new CopyContext());
	}
}
