package agi.foundation.stoppingconditions;

import agi.foundation.EvaluatorGroup;
import agi.foundation.coordinates.ITimeBasedState;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.time.JulianDate;

/**
  Wraps an internal StoppingConditionEvaluator in a StoppingConditionEvaluator with a
  mutable Threshold property. The original StoppingConditionEvaluator must implement the
  IKnownDateStoppingConditionEvaluator interface.
 
*/
public class KnownDateStoppingConditionEvaluatorWithMutableThreshold extends StoppingConditionEvaluatorWithMutableThreshold implements IKnownDateStoppingConditionEvaluator
{
    private double m_threshold;

  /**
    Initializes a new instance of the KnownDateStoppingConditionEvaluatorWithMutableThreshold class.
    
        
    @param condition The StoppingConditionEvaluator to wrap.
    
    @param group The EvaluatorGroup that contains this instance.
  
  */
  public KnownDateStoppingConditionEvaluatorWithMutableThreshold(StoppingConditionEvaluator condition, EvaluatorGroup group)
    {
        super(condition, group);

        // Only evaluators implementing IKnownDateStoppingConditionEvaluator are accepted. The
        // check runs after the base constructor, so a null condition fails there with
        // NullPointerException first.
        IKnownDateStoppingConditionEvaluator originalCondition = condition instanceof IKnownDateStoppingConditionEvaluator ? (IKnownDateStoppingConditionEvaluator) condition : null;
        if (originalCondition == null)
        {
            throw new IllegalStateException(ModelsLocalization.getOriginalStoppingConditionMustBeIKnownDateStoppingCondition());
        }

        m_threshold = condition.computeThreshold();
    }

    /** 
      Initializes a new instance of the KnownDateStoppingConditionEvaluatorWithMutableThreshold class that is a copy of the specified existing instance.
      
     @param original The original instance to clone.
    @param context The CopyContext that details how to copy this instance.
    */
    protected KnownDateStoppingConditionEvaluatorWithMutableThreshold(KnownDateStoppingConditionEvaluatorWithMutableThreshold original, CopyContext context)
    {
        super(original, context);

        m_threshold = original.m_threshold;
        
        updateEvaluatorReferences(context);
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new KnownDateStoppingConditionEvaluatorWithMutableThreshold(this, context);
    }

    @Override
    public boolean getIsThreadSafe()
    {
        // Reports not thread-safe whatever the wrapped condition reports.
        return false;
    }

    /** 
      Returns whether this instance has found its exact crossing date.
      The wrapped condition is checked against this instance's threshold.
     
      @param state The fit model state to be evaluated.
    
      @param threshold Ignored; the threshold of this instance is used instead.
     
      @return Whether the exact crossing has been found.
  
    */
    @Override
    public final boolean checkForExactCrossing(ITimeBasedState state, double threshold)
    {        
        // The cast relies on the constructor check; copies carry the wrapped condition of an
        // instance that already passed it.
        IKnownDateStoppingConditionEvaluator originalCondition = (IKnownDateStoppingConditionEvaluator) getWrappedCondition();
        // The threshold argument is ignored and getThreshold is used, so resetThreshold on this
        // wrapper governs the test. Example: the wrapped threshold is 5, resetThreshold(2) is
        // called, and a call passes 7; the wrapped condition is checked at 2.
        return originalCondition.checkForExactCrossing(state, computeThreshold());
    }

    /** 
      Calculates the exact date of the next event.
      The wrapped condition is evaluated at this instance's threshold.
    
      @param state The fit model state to be merged.
    
      @param threshold Ignored; the threshold of this instance is used instead.
    
      @return The JulianDate of the next event.
  
    */
    @Override
    public final JulianDate computeStepToExactEvent(ITimeBasedState state, double threshold)
    {
        IKnownDateStoppingConditionEvaluator originalCondition = (IKnownDateStoppingConditionEvaluator) getWrappedCondition();
        // Same substitution as in checkForExactCrossing: the wrapper's current threshold replaces
        // the argument.
        return originalCondition.computeStepToExactEvent(state, computeThreshold());
    }
}
