/*
 * Holds four doubles: pole right ascension, pole declination, rotation angle and rotation rate.
 * Values from Iau2015Orientation are in radians and radians per second. IauOrientationAxes reads
 * them on every evaluation. They are set only in the constructor, and equality compares all four
 * with ==.
 */
package agi.foundation.celestial;

import agi.foundation.compatibility.IEquatable;
import agi.foundation.compatibility.ObjectHelper;
import agi.foundation.infrastructure.HashCode;

public final class IauOrientationParameters implements IEquatable<IauOrientationParameters> {
   private double m_rightAscension;
   private double m_declination;
   private double m_rotation;
   private double m_rotationRate;

   public IauOrientationParameters(double rightAscension, double declination, double rotation, double rotationRate) {
      m_rightAscension = rightAscension;
      m_declination = declination;
      m_rotation = rotation;
      m_rotationRate = rotationRate;
   }

   public final double getRightAscension() {
      return m_rightAscension;
   }

   public final double getDeclination() {
      return m_declination;
   }

   public final double getRotation() {
      return m_rotation;
   }

   public final double getRotationRate() {
      return m_rotationRate;
   }

   /**
    * The same instance is equal to itself first, even when it holds NaN. Distinct instances with
    * NaN in any field are unequal, because NaN == NaN is false.
    */
   public final boolean equalsType(IauOrientationParameters other) {
      if (ObjectHelper.referenceEquals((Object)null, other)) {
         return false;
      } else {
         // All four values are compared; hashCode leaves out the rotation rate.
         return ObjectHelper.referenceEquals(this, other) ? true : m_rotation == other.m_rotation && m_rightAscension == other.m_rightAscension && m_declination == other.m_declination && m_rotationRate == other.m_rotationRate;
      }
   }

   public boolean equals(Object obj) {
      IauOrientationParameters other = obj instanceof IauOrientationParameters ? (IauOrientationParameters)obj : null;
      return this.equalsType(other);
   }

   public int hashCode() {
      // Adding 0.0 turns −0.0 into 0.0, so fields that are equal under == also hash alike. Leaving
      // the rate out still gives equal objects equal hashes.
      return HashCode.combine(Double.hashCode(m_rightAscension + 0.0), Double.hashCode(m_declination + 0.0), Double.hashCode(m_rotation + 0.0));
   }

   public static boolean equals(IauOrientationParameters lhs, IauOrientationParameters rhs) {
      // Two nulls are equal; a null and a non-null are not.
      return ObjectHelper.referenceEquals(lhs, (Object)null) ? ObjectHelper.referenceEquals(rhs, (Object)null) : lhs.equalsType(rhs);
   }

   public static boolean notEquals(IauOrientationParameters lhs, IauOrientationParameters rhs) {
      return !equals(lhs, rhs);
   }
}
