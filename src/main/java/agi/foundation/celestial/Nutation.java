package agi.foundation.celestial;

import agi.foundation.compatibility.IEquatable;
import agi.foundation.compatibility.ObjectHelper;
import agi.foundation.infrastructure.HashCode;

import java.util.Objects;

/**
 * The nutation angles.
 * 
 */
public final class Nutation implements IEquatable<Nutation> {

	/**
	 * Initializes a new instance of this structure.
	 * 
	 * @param longitude
	 *            The computed nutation longitude, in radians.
	 * @param obliquity
	 *            The computed nutation obliquity, in radians.
	 * @param omega
	 *            The longitude of the ascending node of the Moon on the ecliptic measured from the
	 *            mean equinox of date (&#x3A9;&#x277;), in radians.
	 */
	public Nutation(double longitude, double obliquity, double omega) {
		this.m_longitude = longitude;
		this.m_obliquity = obliquity;
		this.m_omega = omega;
	}

	/** Gets the computed nutation longitude, in radians. */
	public final double getLongitude() {
		return this.m_longitude;
	}

	/** Gets the computed nutation obliquity, in radians. */
	public final double getObliquity() {
		return this.m_obliquity;
	}

	/**
	 * Gets the longitude of the ascending node of the Moon on the ecliptic measured from the
	 * mean equinox of date (&#x3A9;&#x277;), in radians.
	 */
	public final double getOmega() {
		return this.m_omega;
	}

	/** Indicates whether the current object is equal to another object of the same type. */
	@Override
	public final boolean equalsType(Nutation other) {
		// A null argument is never equal.
		if (ObjectHelper.referenceEquals(null, other)) {
			return false;
		}

		// This check runs before the value test, so an instance holding NaN still equals itself. A
		// separate instance with the same NaN values does not.
		if (ObjectHelper.referenceEquals(this, other)) {
			return true;
		}

		// All three angles are compared exactly, with no tolerance.
		return (this.m_longitude == other.m_longitude && this.m_obliquity == other.m_obliquity && this.m_omega == other.m_omega);
	}

	/** Indicates whether the current object is equal to another object. */
	@Override
	public boolean equals(Object obj) {
		// Anything that is not a Nutation, including null, compares unequal.
		return equalsType(obj instanceof Nutation ? (Nutation) obj : null);
	}

	/** Returns a hash code for this instance. */
	@Override
	public int hashCode() {
		return HashCode.combine(Double.hashCode(this.m_longitude + 0.0), Double.hashCode(this.m_obliquity + 0.0),
				Double.hashCode(this.m_omega + 0.0));
	}

	/**
	 * Indicates whether the values of two specified {@code Nutation} objects are equal.
	 * 
	 * @param left A {@code Nutation} object to compare.
	 * @param right A {@code Nutation} object to compare.
	 * @return true if left and right are equal; otherwise, false.
	 * 
	 */
	public static boolean equals(Nutation left, Nutation right) {
		// Two null references count as equal here.
		return Objects.equals(left, right);
	}

	/**
	 * Indicates whether the values of two specified {@code Nutation} objects are not equal.
	 * 
	 * @param left A {@code Nutation} object to compare.
	 * @param right A {@code Nutation} object to compare.
	 * @return true if left and right are not equal; otherwise, false.
	 * 
	 */
	public static boolean notEquals(Nutation left, Nutation right) {
		return !Objects.equals(left, right);
	}

	private double m_longitude;

	private double m_obliquity;

	private double m_omega;

}
