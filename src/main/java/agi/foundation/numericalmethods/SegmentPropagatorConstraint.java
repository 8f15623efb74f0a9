package agi.foundation.numericalmethods;

import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
import agi.foundation.PropertyInvalidException;
import agi.foundation.compatibility.StringHelper;
import agi.foundation.infrastructure.ConstantValueDefinition;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.ValueDefinition;

import javax.annotation.Nonnull;

public abstract class SegmentPropagatorConstraint extends DefinitionalObject
{
	private ValueDefinition<java.lang.Double> m_desiredValue;
	private String m_name;
	private SolverConstraintSettings m_settings;
	
	protected SegmentPropagatorConstraint() {
		this((ValueDefinition<Double>)new ConstantValueDefinition<Double>(0.0), 0.0, new NoScalingOnConstraint());
	}

	/**
	 * Creates a default solver constraint with a constant desired value.
	 * @param desiredValue The desired value.
	 * @param tolerance The tolerance.
	 * @exception licenseException The license on the current thread does not include the Models or SegmentPropagation component.
	 */
	protected SegmentPropagatorConstraint(double desiredValue, double tolerance)
	{
		this((ValueDefinition<Double>)new ConstantValueDefinition<Double>(desiredValue), tolerance);
	}

	/**
	 * Creates a default solver constraint with the desired value defined by a {@link ValueDefinition}.
	 * @param desiredValue The desired value.
	 * @param tolerance The tolerance.
	 * @exception licenseException The license on the current thread does not include the Models or SegmentPropagation component.
	 */
	protected SegmentPropagatorConstraint(ValueDefinition<java.lang.Double> desiredValue, double tolerance)
	{
		this(desiredValue, tolerance, new NoScalingOnConstraint());
	}
	
	/**
	 * Creates a solver constraint with a constant desired value.
	 * @param desiredValue The desired value.
	 * @param tolerance The tolerance.
	 * @param scaling The constraint scaling.
	 * @exception licenseException The license on the current thread does not include the Models or SegmentPropagation component.
	 */
	protected SegmentPropagatorConstraint(double desiredValue, double tolerance, @Nonnull SolverConstraintScaling scaling)
	{
		this((ValueDefinition<Double>)new ConstantValueDefinition<Double>(desiredValue), tolerance, scaling);
	}

	/**
	 * Creates a solver constraint with the desired value defined by a {@link ValueDefinition}.
	 * @param desiredValue The desired value.
	 * @param tolerance The tolerance.
	 * @param scaling The constraint scaling.
	 * @exception licenseException The license on the current thread does not include the Models or SegmentPropagation component.
	 */
	protected SegmentPropagatorConstraint(ValueDefinition<java.lang.Double> desiredValue, double tolerance, @Nonnull SolverConstraintScaling scaling)
	{
		ComponentLibrary.getModels().validateLicense();
		ComponentLibrary.getSegmentPropagation().validateLicense();

		// Example: getClass().toString() gives "class agi.foundation.numericalmethods.Foo", so the
		// last '.'-separated piece is "Foo". A nested class keeps its "Outer$Inner" form.
		// Splitting on '.' drops the "class " prefix along with the package.
		String[] fullClassName = StringHelper.split(this.getClass().toString(), new char[] { '.' });
		// The name is the simple class name plus hashCode() as computed during construction. It
		// stays fixed afterwards unless setName changes it.
		m_name = fullClassName[fullClassName.length - 1] + hashCode();

		m_desiredValue = desiredValue;
		// The desired value is evaluated once here to seed the settings. A later setDesiredValue
		// does not change the value already held in the settings.
		SolverConstraintSettings settings = new SolverConstraintSettings(m_desiredValue.getEvaluator().<Double>evaluate(), tolerance, scaling);
		m_settings = settings;
	}
	
	/**
	 * Initializes a new instance of the {@link SegmentPropagatorConstraint} class as a clone of the specified
	 * {@code propagatorConstraint} object.
	 *
	 * @param propagatorConstraint object to clone.
	 * @param context context which tracks the referenced objects for cloning.
	 */
	protected SegmentPropagatorConstraint(@Nonnull SegmentPropagatorConstraint propagatorConstraint, @Nonnull CopyContext context)
	{
		super(propagatorConstraint, context);
		m_name = propagatorConstraint.m_name;
		// The desired value is replaced by whatever the copy context maps it to, so the copy
		// follows the context's cloning of shared definitions.
		m_desiredValue = context.<ValueDefinition<Double>>updateReference(propagatorConstraint.m_desiredValue);
		// Settings are cloned, so the copy and the original never share one mutable settings
		// object.
		m_settings = (SolverConstraintSettings)propagatorConstraint.m_settings.clone(context);
	}
	
	/**
	 * Returns value indicating whether the "this" segment propagator constraint is defined by the same value
	 * inputs as another segment propagator constraint instance.
	 *
	 * @param obj segment propagator constraint instance to compare to this.
	 * @return value indicating whether the two segment propagator constraints are defined by the same value inputs; true if
	 * they are defined by the same value inputs, otherwise false.
	 */
	@Override
	protected final boolean checkForSameDefinition(DefinitionalObject obj)
	{
		SegmentPropagatorConstraint other = obj instanceof SegmentPropagatorConstraint ? (SegmentPropagatorConstraint)obj : null;
	
		// The final call binds to the abstract overload, because other is typed as
		// SegmentPropagatorConstraint. Subclass fields are compared only after the base fields
		// match.
		return other != null
			&& areSameDefinition(m_desiredValue, other.m_desiredValue)
			&& areSameDefinition(m_name, other.m_name)
			&& areSameDefinition(m_settings, other.m_settings)
			&& checkForSameDefinition(other);
	}
	
	/**
	 * Returns value indicating whether the "this" segment propagator constraint is defined by the same value
	 * inputs as another segment propagator constraint instance. This method is invoked by
	 * checkForSameDefinition after the base values are compared.
	 *
	 * @param obj segment propagator constraint instance to compare to this.
	 * @return value indicating whether the two segment propagator constraints are defined by the same value inputs; true if
	 * they are defined by the same value inputs, otherwise false.
	 */
	protected abstract boolean checkForSameDefinition(SegmentPropagatorConstraint obj);
	
	@Override
	protected int computeCurrentDefinitionHashCode()
	{
		// Hash the same fields that checkForSameDefinition compares, so that equal definitions
		// always produce equal hash codes.
		return HashCode.combine(987123498, super.computeCurrentDefinitionHashCode(), getDefinitionHashCode(m_desiredValue), getDefinitionHashCode(m_name), getDefinitionHashCode(m_settings));
	}
	
	@Override
	public void enumerateDependencies(DependencyEnumerator enumerator)
	{
		super.enumerateDependencies(enumerator);

		enumerator.enumerate(m_desiredValue);
		// Settings are listed alongside the desired value so that both count as dependencies of
		// this definition.
		enumerator.enumerateAnyObject(m_settings);
	}

	
	@Override
	protected void freezeAggregatedObjects()
	{
		super.freezeAggregatedObjects();
		// Freezing also freezes the settings, so a frozen constraint cannot be changed through
		// getSettings(). Settings must be non-null at this point.
		m_settings.freeze();
	}

	/**
	 * Value desired for the constraint.
	 */
	public final ValueDefinition<java.lang.Double> getDesiredValue()
	{
		return m_desiredValue;
	}
	public final void setDesiredValue(ValueDefinition<java.lang.Double> value)
	{
		// Like the other setters, this throws once the object is frozen.
		throwIfFrozen();
		m_desiredValue = value;
	}

	/**
	 * Settings to be applied to the defined constraint.
	 */
	public final SolverConstraintSettings getSettings()
	{
		return m_settings;
	}
	public final void setSettings(SolverConstraintSettings value)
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
	public abstract SegmentPropagatorConstraintEvaluator getEvaluator(@Nonnull EvaluatorGroup group);

	/**
	 * Validates all properties on the model object.
	 * If a property is set to an invalid value, throws a {@link PropertyInvalidException}.
	 */
	protected void validateProperties() {
		// Settings are checked before their scaling and tolerance are read, so a null settings
		// object reports "Settings" instead of failing on dereference.
		PropertyInvalidException.validateNonNull(getSettings(), "Settings");
		PropertyInvalidException.validateNonNull(getDesiredValue(), "DesiredValue");
		PropertyInvalidException.validateNonNull(getSettings().getScaling(), "Scaling");
		// The tolerance must be strictly positive. A zero tolerance, as the no-argument
		// constructor sets, is rejected here.
		PropertyInvalidException.validateGreaterThanZero(getSettings().getTolerance(), "Tolerance");
	}
}
