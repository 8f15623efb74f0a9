package agi.foundation.propagators;

import agi.foundation.Motion1;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.time.Duration;

import javax.annotation.Nonnull;

/**
 * Holds the start and end position motions and the time of flight between them. Each field starts
 * as a freshly constructed default, so the getters return a value before any setter is called.
 */
public class LambertResult
{
   /// <summary>
   /// Gets or sets the position Motion at the intial point.
   /// </summary>
   /// <value>The initial position Motion.</value>
   @Nonnull
   public final Motion1<Cartesian> getInitialPositionMotion()
   {
      return initialPositionMotion;
   }

   /**
    * Stores the given instance itself, so later changes to it are visible through this result.
    */
   public final void setInitialPositionMotion(@Nonnull Motion1<Cartesian> value)
   {
      initialPositionMotion = value;
   }

   @Nonnull
   private Motion1<Cartesian> initialPositionMotion = new Motion1<Cartesian>();

   /// <summary>
   /// Gets or sets the position Motion at the final point.
   /// </summary>
   /// <value>The final position Motion.</value>
   @Nonnull
   public final Motion1<Cartesian> getFinalPositionMotion()
   {
      return finalPositionMotion;
   }

   public final void setFinalPositionMotion(@Nonnull Motion1<Cartesian> value)
   {
      finalPositionMotion = value;
   }

   @Nonnull
   private Motion1<Cartesian> finalPositionMotion = new Motion1<Cartesian>();

   /// <summary>
   /// Gets or sets the time of flight from initial to final point.
   /// </summary>
   /// <value>The time of flight.</value>
   @Nonnull
   public final Duration getTimeOfFlight()
   {
      return timeOfFlight;
   }

   public final void setTimeOfFlight(@Nonnull Duration value)
   {
      timeOfFlight = value;
   }

   @Nonnull
   private Duration timeOfFlight = new Duration();
}
