package agi.foundation.stoppingconditions;

import agi.foundation.EvaluatorGroup;
import agi.foundation.coordinates.ITimeBasedState;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

/**
  Wraps an internal StoppingConditionEvaluator in a StoppingConditionEvaluator with a
  mutable Threshold property.
 
*/
public class StoppingConditionEvaluatorWithMutableThreshold extends StoppingConditionEvaluator
{
    private double m_threshold;
    private StoppingConditionEvaluator m_condition;

    /**
     * The condition must not be null; it is dereferenced before any field is set.
     */
    public StoppingConditionEvaluatorWithMutableThreshold(StoppingConditionEvaluator condition, EvaluatorGroup group)
    {
        // The wrapper reuses the wrapped condition's identifier, so the two share it.
        super(group, condition.getIdentifier());

        m_condition = condition;
        // The threshold is copied once. Afterwards only resetThreshold changes it, and the wrapped
        // condition's own threshold is left untouched.
        m_threshold = condition.computeThreshold();
    }

    /** 
      Initializes a new instance of the StoppingConditionEvaluatorWithMutableThreshold class that is a copy of the specified existing instance.
      
     @param original The original instance to clone.
    @param context The CopyContext that details how to copy this instance.
    */
    protected StoppingConditionEvaluatorWithMutableThreshold(StoppingConditionEvaluatorWithMutableThreshold original, CopyContext context)
    {
        super(original, context);
        
        m_threshold = original.m_threshold;
        // This still points at the original's wrapped condition; updateEvaluatorReferences below
        // maps it to its counterpart in the copy context.
        m_condition = original.m_condition;

        updateEvaluatorReferences(context);
    }

    @Override
    public void updateEvaluatorReferences(CopyContext context)
    {
        // Maps the wrapped condition through the context so a copy does not keep using the
        // original's evaluator.
        m_condition = (StoppingConditionEvaluator)context.updateReference(m_condition);

        super.updateEvaluatorReferences(context);
    }

    @Override
    public double evaluateRawValue(ITimeBasedState state)
    {        
        // Raw values come unchanged from the wrapped condition; only the threshold differs from
        // it.
        return m_condition.evaluateRawValue(state);
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new StoppingConditionEvaluatorWithMutableThreshold(this, context);
    }

    @Override
    public boolean getIsThreadSafe()
    {
        return false;
    }

  /**
    Gets the mutable threshold of this condition.
  
  */
  @Override
    public double computeThreshold()
    {
        return m_threshold;
    }

    /** 
      Resets the threshold of this condition.
     
      @param threshold The new threshold.
  
    */
    public final void resetThreshold(double threshold)
    {
        // Any double is accepted with no range check; it is what getThreshold returns from then
        // on.
        m_threshold = threshold;
    }

    /** 
      Initializes the wrapped condition and then this instance with the given state.
    
      @param state The first state to be evaluated.
    
    */
    @Override
    public void initialize(ITimeBasedState state)
    {
        // The wrapped condition is initialized before the base, so anything the base does during
        // initialize finds it already initialized.
        m_condition.initialize(state);
        super.initialize(state);
    }

    /** 
      Returns the collection of time intervals that represent the availability of the
      wrapped StoppingConditionEvaluator.
     
      @param finder The integration range to be queried.
    
      @return A collection of the intervals that the StoppingConditionEvaluator should be evaluated.
  
    */
    @Override
    public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection finder)
    {
        // Availability is taken entirely from the wrapped condition; the wrapper adds no intervals
        // of its own.
        return m_condition.getAvailabilityIntervals(finder);
    }

    /** 
      Determines whether the wrapped StoppingConditionEvaluator is available for the specified date.
     
      @param date The date to query.
    
      @return
        True if the condition should be evaluated; otherwise, false.
  
    */
    @Override
    public boolean isAvailable(JulianDate date)
    {
        return m_condition.isAvailable(date);
    }

    /** 
      Gets the wrapped StoppingConditionEvaluator instance that this instance is wrapping.
    
    */
    protected final StoppingConditionEvaluator getWrappedCondition()
    {
        return m_condition;
    }
}
