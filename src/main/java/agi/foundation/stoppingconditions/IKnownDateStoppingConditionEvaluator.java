package agi.foundation.stoppingconditions;

import agi.foundation.coordinates.ITimeBasedState;
import agi.foundation.time.JulianDate;

/**
  Interface that may be implemented by any StoppingConditionEvaluator that can 
  determine its own limiting exact dates.
 
*/
public interface IKnownDateStoppingConditionEvaluator
{
    /**
      Method that is called to query the StoppingConditionEvaluator for the time of its exact
      limit.
     
      @param state The fit model state to be evaluated.
    
      @param threshold The threshold of the date-computing nested StopCondition
        instance, the value of which may not be the same as the
        current value of the IStopCondition.Threshold.
     
      @return The time of the exact crossing.
    
    */
    JulianDate computeStepToExactEvent(ITimeBasedState state, double threshold);

    /**
      Returns whether this instance has found its exact crossing date.
     
    */
    boolean checkForExactCrossing(ITimeBasedState state, double threshold);
}
