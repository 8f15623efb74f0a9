package agi.foundation.numericalmethods;

import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
import agi.foundation.IEvaluator;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.ValueEvaluator;
import agi.foundation.segmentpropagation.SegmentListResults;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/**
 * Base class for all Segment Propagator constraint evaluators.
 * To implement a new constraint, the following methods must be implemented:
 *     <ul>
 *         <li>{@link SegmentPropagatorConstraintEvaluator#clone}</li>
 *         <li>{@link SegmentPropagatorConstraintEvaluator#getIsThreadSafe}</li>
 *         <li>{@link SegmentPropagatorConstraintEvaluator#evaluate}</li>
 *     </ul>
 */
public abstract class SegmentPropagatorConstraintEvaluator implements IEvaluator{
	@Nonnull
	private EvaluatorGroup m_group;
	private SolverConstraintSettings m_settings;
	private SegmentPropagatorConstraint m_identifier;
	private String m_name;
	private ValueEvaluator<Double> m_desiredValueEvaluator;
	
	/**
	 * Initializes a new instance of the {@link SegmentPropagatorConstraintEvaluator#SegmentPropagatorConstraintEvaluator(EvaluatorGroup, SegmentPropagatorConstraint)},
	 * This stores the {@link EvaluatorGroup} and definition specified into the appropriate properties to be used when the evaluator is evaluated.
	 * @param group {@link EvaluatorGroup} to which the evaluator belongs.
	 * @param definition {@link SegmentPropagatorConstraint} describing the constraint which the evaluator must calculate.
	 * @exception licenseException The license on the current thread does not include the Models or SegmentPropagation component.
	 */
	protected SegmentPropagatorConstraintEvaluator(@Nonnull EvaluatorGroup group, @Nonnull SegmentPropagatorConstraint definition)
	{
		// The checks run even though the parameters are @Nonnull, because that annotation is not
		// enforced at runtime.
		if (group == null)
			throw new ArgumentNullException("group");
		if (definition == null)
			throw new ArgumentNullException("definition");

		// Both licenses are checked again here, so creating an evaluator fails on a thread whose
		// license lacks either component.
		ComponentLibrary.getModels().validateLicense();
		ComponentLibrary.getSegmentPropagation().validateLicense();

		m_group = group;
		m_identifier = definition;
		// The name and settings are taken by reference from the definition as it is now. Later
		// renames of the definition do not reach this evaluator.
		m_name = definition.getName();
		m_settings = definition.getSettings();
		// The desired value gets its evaluator within the same group as this evaluator.
		m_desiredValueEvaluator = definition.getDesiredValue().getEvaluator(group);
	}

	/**
	 * Creates a clone of the specified instance.
	 * This method is called from the {@link #clone(CopyContext)} method to initialize a new instance as a clone of the existing instance.
	 * Derived types should override this method to correctly clone any aggregated data.
	 * @param existingInstance The existing instance to clone.
	 * @param context The {@link CopyContext} which tracks the references which have been copied.
	 */
	protected SegmentPropagatorConstraintEvaluator(@Nonnull SegmentPropagatorConstraintEvaluator existingInstance, @Nonnull CopyContext context)
	{
		if (existingInstance == null)
			throw new ArgumentNullException("existingInstance");
		if (context == null)
			throw new ArgumentNullException("context");

		// The mapping is registered before fields are copied, so references to the original
		// resolved through this context lead to this copy.
		context.addObjectMapping(existingInstance, this);

		// This is a shallow copy: the group, identifier, settings and desired-value evaluator are
		// shared. Only the evaluator is remapped later, in updateEvaluatorReferences.
		m_group = existingInstance.m_group;
		m_identifier = existingInstance.m_identifier;
		m_name = existingInstance.m_name;
		m_settings = existingInstance.m_settings;
		m_desiredValueEvaluator = existingInstance.m_desiredValueEvaluator;
	}

	/**
	 * When overridden in a derived class, this method indicates that references held by
	 * the {@code Evaluator} have changed.
	 *
	 * @param context copy context for the reference update.
	 */
	public void updateEvaluatorReferences(CopyContext context)
	{
		// After cloning, this points the desired-value evaluator at its counterpart in the copy
		// context.
		m_desiredValueEvaluator = context.<ValueEvaluator<java.lang.Double>>updateReference(m_desiredValueEvaluator);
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
	 * When overridden in a derived class, this method indicates whether the implementation
	 * of the {@code Evaluator} is thread safe.
	 *
	 * @return a value indicating whether the implementation
	 * of the {@code Evaluator} is thread safe; true if the implementation
	 * of the {@code Evaluator} is thread safe, otherwise false.
	 */
	public abstract boolean getIsThreadSafe();

	/**
	 * Releases the resources held by this evaluator.
	 */
	public final void dispose()
	{
		dispose(true);
	}

	/**
	 * Closes the desired value evaluator when called by user code.
	 * @param disposing Value indicating whether this method is being called by user code ({@code true}) or as part of finalization ({@code false}).
	 */
	@SuppressWarnings("checkstyle:designforextension")
	protected void dispose(boolean disposing)
	{
		// The desired-value evaluator is closed only when disposing is true; dispose() always
		// passes true.
		if (disposing)
		{
			m_desiredValueEvaluator.close();
		}
	}

	/**
	 * This method returns the input collection and represents that this evaluator is always available.
	 * @param baseIntervals TimeIntervalCollection describing intervals in which the evaluator is available.
	 * @return The specified base intervals.
	 */
	public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection baseIntervals)
	{
		// The input intervals are returned unchanged, because availability is never restricted
		// here.
		return baseIntervals;
	}

	/**
	 * This method always returns {@code true} and represents that the evaluator is always available.
	 * @param evaluationTime The time at which to determine if the evaluator is ready to be evaluated.
	 * @return {@code true} if the evaluator is available at the given time; otherwise, {@code false}.
	 */
	public boolean isAvailable(@Nonnull JulianDate evaluationTime)
	{
		return true;
	}

	/**
	 * Retrieves the {@link EvaluatorGroup} which was specified when the evaluator was created.
	 */
	public final EvaluatorGroup getGroup()
	{
		return m_group;
	}

	/**
	 * This evaluator does not itself provide any caching and caching wrappers can be added.
	 * @return this evaluator.
	 */
	public final IEvaluator getCachingWrapper()
	{
		return this;
	}

	/**
	 * This method retrieves the current value of the solver constraint from the {@link SegmentListResults}.
	 * @param resultInput The segment list results containing the interval(s) to be used to evaluate this object.
	 * @return The double value of the solver constraint.
	 */
	public abstract double evaluate(SegmentListResults resultInput);

	/**
	 * Gets the data item (solver constraint) representing the evaluator.
	 */
	public final SegmentPropagatorConstraint getIdentifier()
	{
		return m_identifier;
	}
	/**
	 * Gets the name of the solver constraint that this evaluator is evaluating.
	 */
	public final String getName()
	{
		return m_name;
	}	
	/**
	 * Gets the desired value of the solver constraint that this evaluator is evaluating.
	 */
	public final double desiredValue()
	{
		// The value is evaluated on every call. It can therefore differ from the desired value
		// stored in the settings when the definition was built.
		return m_desiredValueEvaluator.evaluate();
	}
	
	/**
	 * This method creates a clone of the solver constraint settings built in to the evaluated constraint.
	 * @return A clone of the solver constraint settings built in to the evaluated constraint.
	 * 
	 */
	@Nonnull
	public SolverConstraintSettings createSettings()
	{
		// A fresh CopyContext gives each caller an independent copy of the settings, which it may
		// modify without affecting this evaluator.
		return (SolverConstraintSettings)m_settings.clone(new CopyContext());
	}

}
