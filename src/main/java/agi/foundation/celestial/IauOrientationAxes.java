/*
 * Defines axes whose orientation at each date comes from a pluggable function that returns pole
 * and rotation parameters. The constructor and setter reject null, and the setter also refuses
 * changes once the object is frozen. getEvaluator has the group build an Evaluator, which captures
 * the current function and the solar system barycenter's inertial axes. On each evaluation the
 * Evaluator calls the function, builds a pole-based matrix, rotates it about z by W and returns a
 * quaternion. It can also return the first derivative, which comes from the rotation rate.
 * Definition equality and the hash code both include the function.
 */
package agi.foundation.celestial;

import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion2;
import agi.foundation.Trig;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.AngleAxisRotation;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Matrix3By3;
import agi.foundation.coordinates.UnitCartesian;
import agi.foundation.coordinates.UnitQuaternion;
import agi.foundation.geometry.Axes;
import agi.foundation.geometry.AxesEvaluator;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;
import agi.foundation.time.TimeIntervalCollection1;

import javax.annotation.Nonnull;

public class IauOrientationAxes extends Axes {
   @Nonnull
   private ComputeIauOrientationParameters m_function;

   /**
    * The null check runs before the license check, so a null function throws ArgumentNullException
    * whatever the license state.
    */
   public IauOrientationAxes(@Nonnull ComputeIauOrientationParameters function) {
      if (function == null) {
         throw new ArgumentNullException("function");
      } else {
         ComponentLibrary.getModels().validateLicense();
         m_function = function;
      }
   }

   protected IauOrientationAxes(@Nonnull IauOrientationAxes other, @Nonnull CopyContext copyContext) {
      super(other, copyContext);
      // The copy context may map the function to a replacement, so copies share or swap it as the
      // context decides.
      m_function = (ComputeIauOrientationParameters)copyContext.updateReference(other.m_function);
   }

   public Object clone(CopyContext copyContext) {
      return new IauOrientationAxes(this, copyContext);
   }

   protected final boolean checkForSameDefinition(Axes other) {
      IauOrientationAxes otherAxes = other instanceof IauOrientationAxes ? (IauOrientationAxes)other : null;
      // The function is compared here, and the typed overload then gets the final say, so
      // subclasses can add their own fields to the comparison.
      return otherAxes != null && DefinitionalObject.areSameDefinition(m_function, otherAxes.m_function) && checkForSameDefinition(otherAxes);
   }

   protected boolean checkForSameDefinition(IauOrientationAxes other) {
      // This requires the exact runtime class, so a subclass never matches unless it overrides
      // this overload.
      return other != null && other.getClass() == IauOrientationAxes.class;
   }

   protected int computeCurrentDefinitionHashCode() {
      return HashCode.combine(2084237287, super.computeCurrentDefinitionHashCode(), DefinitionalObject.getDefinitionHashCode(m_function));
   }

   @Nonnull
   public final ComputeIauOrientationParameters getOrientationFunction() {
      return m_function;
   }

   public final void setOrientationFunction(@Nonnull ComputeIauOrientationParameters value) {
      if (value == null) {
         throw new ArgumentNullException("value");
      } else {
         // Evaluators created earlier keep the function they captured, so a new function only
         // affects evaluators created after the change.
         throwIfFrozen();
         m_function = value;
      }
   }

   public AxesEvaluator getEvaluator(EvaluatorGroup group0) {
      if (group0 == null) {
         throw new ArgumentNullException("group");
      } else {
         return group0.createEvaluator(new EvaluatorGroup.Callback0<AxesEvaluator>(this, "createEvaluator", new Class[]{EvaluatorGroup.class}) {
            public AxesEvaluator invoke(EvaluatorGroup group) {
               return IauOrientationAxes.this.createEvaluator(group);
            }
         });
      }
   }

   @Nonnull
   private AxesEvaluator createEvaluator(@Nonnull EvaluatorGroup group) {
      return new IauOrientationAxes.Evaluator(group, m_function);
   }

   private static final class Evaluator extends AxesEvaluator {
      @Nonnull
      private ComputeIauOrientationParameters m_computeRotation;
      @Nonnull
      private Axes m_definedIn;

      public Evaluator(@Nonnull EvaluatorGroup group, @Nonnull ComputeIauOrientationParameters computeFunction) {
         super(group);
         if (computeFunction == null) {
            throw new ArgumentNullException("computeFunction");
         } else {
            m_computeRotation = computeFunction;
            // The defined-in axes are fixed when the evaluator is constructed, taken from
            // whichever CentralBodiesFacet is in context at that moment.
            m_definedIn = CentralBodiesFacet.getFromContext().getSolarSystemBarycenter().getInertialFrame().getAxes();
         }
      }

      private Evaluator(@Nonnull IauOrientationAxes.Evaluator other, @Nonnull CopyContext copyContext) {
         super(other, copyContext);
         m_computeRotation = (ComputeIauOrientationParameters)copyContext.updateReference(other.m_computeRotation);
         m_definedIn = (Axes)copyContext.updateReference(other.m_definedIn);
      }

      public void updateEvaluatorReferences(CopyContext copyContext) {
      }

      public Object clone(CopyContext copyContext) {
         return new IauOrientationAxes.Evaluator(this, copyContext);
      }

      protected void dispose(boolean disposing) {
      }

      public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection desiredAvailability) {
         return desiredAvailability;
      }

      public boolean isAvailable(@Nonnull JulianDate date) {
         return true;
      }

      public boolean getIsTimeVarying() {
         return true;
      }

      public boolean getIsThreadSafe() {
         return true;
      }

      public TimeIntervalCollection1<Axes> getDefinedInIntervals() {
         return createConstantDefinedIn(m_definedIn);
      }

      @Nonnull
      public UnitQuaternion evaluate(@Nonnull JulianDate date) {
         // orientRot = Rz(W)·rmat. W grows without bound (Neptune gains about 541° per day), so it
         // is wrapped with Trig.zeroToTwoPi first.
         IauOrientationParameters rotationData = m_computeRotation.invoke(date);
         Matrix3By3 rmat = rotationMtx(rotationData.getRightAscension(), rotationData.getDeclination());
         double angle = Trig.zeroToTwoPi(rotationData.getRotation());
         Matrix3By3 orientRot = new Matrix3By3(new AngleAxisRotation(angle, UnitCartesian.getUnitZ())).multiply(rmat);
         return new UnitQuaternion(orientRot);
      }

      @Nonnull
      public Motion2<UnitQuaternion, Cartesian> evaluate(@Nonnull JulianDate date, int derivativeOrder) {
         IauOrientationParameters rotationData = m_computeRotation.invoke(date);
         Matrix3By3 rmat = rotationMtx(rotationData.getRightAscension(), rotationData.getDeclination());
         double angle = Trig.zeroToTwoPi(rotationData.getRotation());
         Matrix3By3 orientRot = new Matrix3By3(new AngleAxisRotation(angle, UnitCartesian.getUnitZ())).multiply(rmat);
         UnitQuaternion q = new UnitQuaternion(orientRot);
         // Any nonzero order, including orders above one, yields only the first derivative.
         if (derivativeOrder == 0) {
            return new Motion2(q, new Cartesian[0]);
         } else {
            // Rz(W) leaves the third row of rmat unchanged. So transpose(orientRot)·(0,0,rate)
            // equals rate times the pole unit vector, expressed in the defined-in axes.
            Matrix3By3 oTRmat = (Matrix3By3)orientRot.transpose();
            Cartesian derivative = oTRmat.multiply(new Cartesian(0.0, 0.0, rotationData.getRotationRate()));
            return new Motion2(q, new Cartesian[]{derivative});
         }
      }

      // Rows are the body's x, y and pole (z) axes, built from the pole's right ascension and declination.
      @Nonnull
      private static Matrix3By3 rotationMtx(double alpha, double delta) {
         // temp = (−sin α, cos α, 0) lies in the equatorial plane at right angles to the pole, and
         // y = z × temp completes a right-handed set. Example: α = 0 and δ = 90° give z = (0,0,1),
         // x = (0,1,0) and y = (−1,0,0).
         Cartesian temp = new Cartesian(Math.cos(alpha + 1.5707963267948966), Math.sin(alpha + 1.5707963267948966), 0.0);
         Cartesian z = new Cartesian(Math.cos(delta) * Math.cos(alpha), Math.cos(delta) * Math.sin(alpha), Math.sin(delta));
         Cartesian y = z.cross(temp);
         Cartesian x = temp;
         return new Matrix3By3(x.getX(), x.getY(), x.getZ(), y.getX(), y.getY(), y.getZ(), z.getX(), z.getY(), z.getZ());
      }
   }
}
