package agi.foundation.numericalmethods;

import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
import agi.foundation.PropertyInvalidException;
import agi.foundation.compatibility.StringHelper;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.segmentpropagation.SegmentDefinition;

import javax.annotation.Nonnull;

public abstract class SegmentPropagatorVariable extends DefinitionalObject
{
	private double m_perturbationValue;
	private SegmentDefinition m_segment;
	private String m_name;
	private SolverVariableSettings m_settings;
	
	protected SegmentPropagatorVariable() {
		// The segment starts as null, which validateProperties rejects, so a segment must be set
		// before validation passes.
		this(0.0, 0.0, null, new NoScalingOnVariable());
	}

	protected SegmentPropagatorVariable(double initialValue, double perturbationValue, SegmentDefinition segment)
	{
		this(initialValue, perturbationValue, segment, new NoScalingOnVariable());
	}

	protected SegmentPropagatorVariable(double initialValue, double perturbationValue, SegmentDefinition segment, SolverVariableScaling scaling)
	{
		ComponentLibrary.getModels().validateLicense();

		String[] fullClassName = StringHelper.split(this.getClass().toString(), new char[] { '.' });
		// Example: for class X the default name is "X" followed by hashCode() as computed during
		// construction. It stays fixed unless setName changes it.
		m_name = fullClassName[fullClassName.length - 1] + hashCode();

		// The perturbation value is kept on this object, while the initial value and scaling go
		// into the settings.
		m_perturbationValue = perturbationValue;
		SolverVariableSettings settings = new SolverVariableSettings(initialValue);
		// Scaling is applied after construction because SolverVariableSettings takes only the
		// initial value in its constructor.
		settings.setScaling(scaling);
		m_settings = settings;
		m_segment = segment;
	}
	
	/**
	 * Initializes a new instance of the {@link SegmentPropagatorVariable} class as a clone of the specified
	 * {@code propagatorVariable} object.
	 *
	 * @param propagatorVariable object to clone.
	 * @param context context which tracks the referenced objects for cloning.
	 */
	protected SegmentPropagatorVariable(@Nonnull SegmentPropagatorVariable propagatorVariable, @Nonnull CopyContext context)
	{
		super(propagatorVariable, context);
		// The segment is replaced by whatever the copy context maps it to.
		m_segment = context.<SegmentDefinition>updateReference(propagatorVariable.m_segment);
		m_perturbationValue = propagatorVariable.m_perturbationValue;
		m_name = propagatorVariable.m_name;
		// Settings are cloned, so the copy never shares a mutable settings object with the
		// original.
		m_settings = (SolverVariableSettings)propagatorVariable.m_settings.clone(context);
	}
	
	/**
	 * Returns value indicating whether the "this" segment propagator variable is defined by the same value
	 * inputs as another segment propagator variable instance.
	 *
	 * @param obj segment propagator variable instance to compare to this.
	 * @return value indicating whether the two segment propagator variables are defined by the same value inputs; true if
	 * they are defined by the same value inputs, otherwise false.
	 */
	@Override
	protected final boolean checkForSameDefinition(DefinitionalObject obj)
	{
		SegmentPropagatorVariable other = obj instanceof SegmentPropagatorVariable ? (SegmentPropagatorVariable)obj : null;
	
		// The final call binds to the abstract overload, because other is typed as
		// SegmentPropagatorVariable. Subclass fields are compared only after the base fields
		// match.
		return other != null
			&& areSameDefinition(m_segment, other.m_segment)
			&& areSameDefinition(m_perturbationValue, other.m_perturbationValue)
			&& areSameDefinition(m_settings, other.m_settings)
			&& areSameDefinition(m_name, other.m_name)
			&& checkForSameDefinition(other);
	}
	
	/**
	 * Returns value indicating whether the "this" segment propagator variable is defined by the same value
	 * inputs as another segment propagator variable instance. This method is invoked by
	 * {@link SegmentPropagatorVariable#checkForSameDefinition} after the base values are compared.
	 *
	 * @param obj segment propagator variable instance to compare to this.
	 * @return value indicating whether the two segment propagator variables are defined by the same value inputs; true if
	 * they are defined by the same value inputs, otherwise false.
	 */
	protected abstract boolean checkForSameDefinition(SegmentPropagatorVariable obj);
	
	@Override
	protected int computeCurrentDefinitionHashCode()
	{
		// The hash must cover the same fields that checkForSameDefinition compares.
		return HashCode.combine(new int[] { 73468714, super.computeCurrentDefinitionHashCode(), getDefinitionHashCode(m_settings), getDefinitionHashCode(m_segment), getDefinitionHashCode(m_perturbationValue), getDefinitionHashCode(m_name) });
	}
	
	@Override
	public void enumerateDependencies(DependencyEnumerator enumerator)
	{
		super.enumerateDependencies(enumerator);

		enumerator.enumerate(m_segment);
		enumerator.enumerateAnyObject(m_settings);
	}

	@Override
	protected void freezeAggregatedObjects()
	{
		super.freezeAggregatedObjects();
		// Freezing also freezes the settings. Settings must be non-null at this point.
		m_settings.freeze();
	}

	/**
	 * Perturbation value for the variable.
	 */
	public final double getPerturbationValue()
	{
		return m_perturbationValue;
	}
	public final void setPerturbationValue(double value)
	{
		// Like the other setters, this throws once the object is frozen.
		throwIfFrozen();
		m_perturbationValue = value;
	}

	/**
	 * Segment in which the variable will be perturbed.
	 */
	public final SegmentDefinition getSegment()
	{
		return m_segment;
	}
	public final void setSegment(SegmentDefinition value)
	{
		throwIfFrozen();
		m_segment = value;
	}

	public final SolverVariableSettings getSettings()
	{
		return m_settings;
	}
	public final void setSettings(SolverVariableSettings value)
	{
		throwIfFrozen();
		m_settings = value;
	}

	public final String getName()
	{
		return m_name;
	}
	public final void setName(String value)
	{
		throwIfFrozen();
		m_name = value;
	}

	@Nonnull
	public abstract SegmentPropagatorVariableEvaluator getEvaluator(@Nonnull EvaluatorGroup group);

	/**
	 * Validates all properties on the model object.
	 * If a property is set to an invalid value, throws a {@link PropertyInvalidException}.
	 */
	protected void validateProperties()
	{
		// Settings are checked first so that their scaling and limits can be read without a null
		// dereference.
		PropertyInvalidException.validateNonNull(getSettings(), "Settings");
		PropertyInvalidException.validateNonNull(getSegment(), "Segment");
		PropertyInvalidException.validateNonNull(getSettings().getScaling(), "Scaling");
		// The maximum step must be strictly positive, while a variable tolerance of zero is
		// accepted.
		PropertyInvalidException.validateGreaterThanZero(getSettings().getMaximumStep(), "MaximumStep");
		PropertyInvalidException.validateNonNegative(getSettings().getVariableTolerance(), "VariableTolerance");
	}
}
