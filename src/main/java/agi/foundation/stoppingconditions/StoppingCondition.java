package agi.foundation.stoppingconditions;

import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
import agi.foundation.PropertyInvalidException;
import agi.foundation.compatibility.StringHelper;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.ValueDefinition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

/**
 *  Abstract class for creating a stopping condition. These items can be used in 
 *  conjunction with the propagator objects that support a Stops collection.
 */
public abstract class StoppingCondition extends DefinitionalObject
{
    protected StoppingCondition()
    {
        // The license is validated in the base constructor of the hierarchy.
        ComponentLibrary.getModels().validateLicense();

        m_constraints = new ArrayList<StoppingConditionConstraint>();
        // Event numbers count from the first event, so the default stops at the first one;
        // validateProperties requires a value greater than zero.
        m_stopOnCrossing = 1;
        // This runs after the field initializer, so a new condition starts as NOT_CIRCULAR
        // whatever CircularRange.getDefault returns.
        m_angularSetting = CircularRange.NOT_CIRCULAR;

        // Class.toString gives "class " plus the qualified name, and the last dot-separated piece
        // is the simple name. The default name is therefore, for example,
        // "ScalarStoppingCondition" followed by the value of hashCode(), which may be negative.
        String[] name = StringHelper.split(this.getClass().toString(), new char[] { '.' });
        m_name = name[name.length - 1] + hashCode();
    }

    /*  Initializes a new instance of the StoppingCondition class with the given function
    *   tolerance and type of stopping condition.
    */
    protected StoppingCondition(double functionTolerance, @Nonnull StopType typeOfStoppingCondition)
    {
        // Calling this() first runs the license check and sets up the empty constraint list and
        // the default name before the tolerance and type are stored.
        this();
        this.m_functionTolerance = functionTolerance;
        this.m_typeOfStoppingCondition = typeOfStoppingCondition;
    }

    protected StoppingCondition(@Nonnull StoppingCondition stoppingCondition, @Nonnull CopyContext context)
    {
        super(stoppingCondition, context);

        m_typeOfStoppingCondition = stoppingCondition.m_typeOfStoppingCondition;
        // A fresh list is built so the copy can be modified even when the source list was frozen;
        // its items are then remapped through the context.
        m_constraints = new ArrayList<StoppingConditionConstraint>(stoppingCondition.m_constraints);
        EvaluatorHelper.updateCollectionReferences(m_constraints, context);
        m_functionTolerance = stoppingCondition.m_functionTolerance;
        m_angularSetting = stoppingCondition.m_angularSetting;
        m_stopOnCrossing = stoppingCondition.m_stopOnCrossing;
        m_satisfactionCallback = context.updateReference(stoppingCondition.m_satisfactionCallback);
        // The name is copied unchanged, so the copy keeps the source's name and can still compare
        // as the same definition.
        m_name = stoppingCondition.m_name;
        m_enabled = stoppingCondition.m_enabled;
        m_requireFunctionTolerance = stoppingCondition.m_requireFunctionTolerance;
    }

    /** Returns true if the current content of this DefinitionalObject is the same as another DefinitionalObject. */
    protected final boolean checkForSameDefinition(DefinitionalObject other)
    {
        StoppingCondition otherAsStop = other instanceof StoppingCondition ? (StoppingCondition) other : null;
        // The name takes part in this comparison. Because default names include hashCode(), set
        // names explicitly when two separately built conditions must compare as the same. Subclass
        // fields are compared last, through the abstract overload.
        return otherAsStop != null
                && collectionItemsAreSameDefinition(m_constraints, otherAsStop.m_constraints)
                && areSameDefinition(m_name, otherAsStop.m_name)
                && areSameDefinition(m_functionTolerance, otherAsStop.m_functionTolerance)
                && areSameDefinition(m_angularSetting, otherAsStop.m_angularSetting)
                && areSameDefinition(m_stopOnCrossing, otherAsStop.m_stopOnCrossing)
                && areSameDefinition(m_typeOfStoppingCondition, otherAsStop.m_typeOfStoppingCondition)
                && areSameDefinition(m_satisfactionCallback, otherAsStop.m_satisfactionCallback)
                && areSameDefinition(m_enabled, otherAsStop.m_enabled)
                && areSameDefinition(m_requireFunctionTolerance, otherAsStop.m_requireFunctionTolerance)
                && checkForSameDefinition(otherAsStop);
    }

    protected abstract boolean checkForSameDefinition(StoppingCondition stop);

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // This lists the same fields as checkForSameDefinition; a field added to one must be added
        // to the other.
        return HashCode.combine(17646,
            super.computeCurrentDefinitionHashCode(), getCollectionHashCode(m_constraints),
            getDefinitionHashCode(m_name), getDefinitionHashCode(m_functionTolerance),
            getDefinitionHashCode(m_angularSetting), getDefinitionHashCode(m_stopOnCrossing),
            getDefinitionHashCode(m_typeOfStoppingCondition), getDefinitionHashCode(m_satisfactionCallback),
            getDefinitionHashCode(m_enabled), getDefinitionHashCode(m_requireFunctionTolerance));
    }

    /** Lets the dependency enumerator know which objects this one depends on. */
    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
        for (StoppingConditionConstraint constraint : m_constraints)
        {
            enumerator.enumerate(constraint);
        }
        enumerator.enumerateAnyObject(m_satisfactionCallback);
    }

	@Override
	protected void freezeAggregatedObjects()
	{
		super.freezeAggregatedObjects();
		// The field itself is replaced, so from here on getConstraints returns a read-only view,
		// and adding or removing through it throws UnsupportedOperationException.
		m_constraints = Collections.unmodifiableList(m_constraints);
	}

    /** The name of the stopping condition. */
    public final String getName()
    {
        return m_name;
    }
    
    public final void setName(String value)
    {
        throwIfFrozen();
        m_name = value;
    }
    
    private String m_name;

    /**
    *  An updatable object which will be called when the stopping condition is
    *  satisfied.
    */
    public final StoppingTriggeredCallback getSatisfiedCallback()
    {
        return m_satisfactionCallback;
    }

    public final void setSatisfiedCallback(StoppingTriggeredCallback value)
    {
        throwIfFrozen();
        m_satisfactionCallback = value;
    }

    private StoppingTriggeredCallback m_satisfactionCallback;

    /** The type of stopping condition requested. */
    @Nonnull
    public final StopType getTypeOfStoppingCondition()
    {
        return m_typeOfStoppingCondition;
    }

    public final void setTypeOfStoppingCondition(@Nonnull StopType value)
    {
        throwIfFrozen();
        m_typeOfStoppingCondition = value;
    }

    @Nonnull
    private StopType m_typeOfStoppingCondition = StopType.getDefault();

    /** Create the ValueDefinition<Double> for the threshold. */
    public abstract ValueDefinition<Double> createDoubleThreshold();

    /**
     *  The absolute error tolerance used to locate the input parameter value
     *  corresponding to the real roots of the stopping condition. This is
     *  generally the difference of the two state times when the stopping
     *  condition function brackets the real root.
     */
    public final double getFunctionTolerance()
    {
        return m_functionTolerance;
    }
    
    public final void setFunctionTolerance(double value)
    {
        throwIfFrozen();
        m_functionTolerance = value;
    }
    
    private double m_functionTolerance;
    
    public final boolean getRequireFunctionTolerance()
    {
        return m_requireFunctionTolerance;
    }

    public final void setRequireFunctionTolerance(boolean value)
    {
        throwIfFrozen();
        m_requireFunctionTolerance = value;
    }

    /**
     *  The event number in the requested search range which should terminate
     *  the stopping condition search. This is used to handle cases where
     *  multiple roots may exist in the search range; for example, stopping at
     *  the first crossing of a minimum threshold event.
     */
    public final int getStopOnEventNumber()
    {
        return m_stopOnCrossing;
    }
    
    public final void setStopOnEventNumber(int value)
    {
        throwIfFrozen();
        m_stopOnCrossing = value;
    }
    
    
    private boolean m_requireFunctionTolerance = true;
    
    private int m_stopOnCrossing;

    /**
     *  Specifies how the stopping condition and its constraints should treat
     *  angular ranges.
     *  Particularly for definitions that include angular thresholds that can
     *  span 0.0 through 360.0 degrees, extra care is required to make sure that
     *  angular events are judged correctly. This will be important when
     *  constraints that have different domains than the stopping condition are
     *  applied and a different angular definition would cause incorrect
     *  results.
     */
    @Nonnull
    public final CircularRange getAngularSetting()
    {
        return m_angularSetting;
    }
    
    public final void setAngularSetting(@Nonnull CircularRange value)
    {
        throwIfFrozen();
        m_angularSetting = value;
    }
    
    @Nonnull
    private CircularRange m_angularSetting = CircularRange.getDefault();

    /** The enabled state of the stopping condition. */
    @Nonnull
    public final StoppingConditionEnabled getEnabled()
    {
        return m_enabled;
    }
    
    public final void setEnabled(@Nonnull StoppingConditionEnabled value)
    {
        throwIfFrozen();
        m_enabled = value;
    }
    
    @Nonnull
    private StoppingConditionEnabled m_enabled = StoppingConditionEnabled.ENABLED;

    /** The stopping constraints associated with the stopping condition. */
    public final List<StoppingConditionConstraint> getConstraints()
    {
        // Before freezing this is the live list, and constraints are added by editing it directly.
        return m_constraints;
    }

    private List<StoppingConditionConstraint> m_constraints;

    /**
    *  Creates an evaluator from the state of this stopping condition.
    *  @param group The group of evaluators this evaluator will be part of.
    *  @return A StoppingConditionEvaluator for the state.
    */
    @Nonnull
    public abstract StoppingConditionEvaluator getEvaluator(@Nonnull final EvaluatorGroup group);

    /**
    *  Verifies all properties and throws an exception if any have incorrect
    *  values.
    */
    protected void validateProperties()
    {
        // Subclasses call this from getEvaluator, so invalid values throw there.
        PropertyInvalidException.validateGreaterThanZero(getStopOnEventNumber(), "StopOnEventNumber");
        PropertyInvalidException.validateGreaterThanZero(getFunctionTolerance(), "FunctionTolerance");
    }
}
