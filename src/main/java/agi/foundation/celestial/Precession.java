package agi.foundation.celestial;

import agi.foundation.compatibility.IEquatable;
import agi.foundation.compatibility.ObjectHelper;
import agi.foundation.infrastructure.HashCode;

import java.util.Objects;

/**
 A container for the quantities defined by a precession model at a
 specific point in time.  The quantities are related to the angles that
 define the precession.
 */
public final class Precession implements IEquatable<Precession> {
	/**
	 * The four fields are set only in the constructor and have no setters, so an instance never
	 * changes after construction.
	 */
	private double m_zeta;

	/**
	 The angle \zeta_A from the True Intermediate equator of the initial epoch, to the
	 True Intermediate Equator of date.
	*/
	public final double getZeta() {
		return m_zeta;
	}

	private double m_z;

	/**
	 The angle z_A from the March equinox of date to the March equinox of the
	 initial epoch measured along the True Intermediate Equator of date.
	*/
	public final double getZ() {
		return m_z;
	}

	private double m_theta;

	/**
	 The angle \theta_A from the True Intermediate Equator of the initial epoch to the
	 True Intermediate Equator of date measured from the initial epoch pole, \rho_A .
	*/
	public final double getTheta() {
		return m_theta;
	}

	private double m_meanObliquity;

	/**
	 The mean obliquity of the ecliptic, \varepsilon_A , which is the angle between the
	 Mean Equator of Date and the Mean Ecliptic of Date.
	*/
	public final double getMeanObliquity() {
		return m_meanObliquity;
	}

	/**
	 Initializes a new instance of the  {@link Precession} structure.

	 @param zeta The angle \zeta_A from the True Intermediate equator of the initial epoch, to the True
	 		Intermediate Equator
	 of date.
	 @param z The angle z_A from the March equinox of date to the
	 		March equinox of the
	 initial epoch measured along the True Intermediate Equator of date.
	 @param theta The angle \theta_A from the True Intermediate Equator of the initial epoch
	 		to the True Intermediate
	 Equator of date measured from the initial epoch pole, \rho_A .
	 @param meanObliquity The mean obliquity of the ecliptic, \varepsilon_A , which is the
	 		angle between the
	 Mean Equator of Date and the Mean Ecliptic of Date.
	*/
	public Precession(final double zeta, final double z, final double theta, final double meanObliquity) {
		m_zeta = zeta;
		m_z = z;
		m_theta = theta;
		m_meanObliquity = meanObliquity;
	}

	/**
	 Tests whether two instances of  {@link Precession} are equal.

	 @param other The other instance.

	 @return True if the instances are equal; otherwise, false.
	*/
	@Override
	public final boolean equalsType(final Precession other) {
		// A null argument, including a non-Precession passed through equals(Object), is never
		// equal.
		if (ObjectHelper.referenceEquals(null, other)) {
			return false;
		}
		// This reference check makes an instance equal to itself even when a field is NaN.
		if (ObjectHelper.referenceEquals(this, other)) {
			return true;
		}
		// Fields are compared with exact ==. So a separate instance holding NaN in any field never
		// compares equal, and values that differ only by rounding are unequal.
		return m_zeta == other.m_zeta && m_z == other.m_z && m_theta == other.m_theta && m_meanObliquity == other.m_meanObliquity;
	}

	/**
	 Returns the hash code for this instance.

	 @return The hash code for this instance.
	*/
	@Override
	public int hashCode() {
		// Hashes the same four fields that equalsType compares, so equal instances give equal
		// hashes for equal field values.
		return HashCode.combine(Double.hashCode(m_zeta + 0.0), Double.hashCode(m_z + 0.0), Double.hashCode(m_theta + 0.0), Double.hashCode(m_meanObliquity + 0.0));
	}

	/**
	 Determines whether two instances of  {@link Precession} are equal.

	 @param first The first instance to compare.
	 @param second The second instance to compare.

	 @return True if the instances are equal; otherwise, false.
	*/
	public static boolean equals(final Precession first, final Precession second) {
		// Two nulls are equal and a single null is unequal. Otherwise this delegates to
		// equals(Object).
		return Objects.equals(first, second);
	}

	/**
	 Determines whether two instances of  {@link Precession} are not equal.

	 @param first The first instance to compare.
	 @param second The second instance to compare.

	 @return True if the instances are not equal; otherwise, false.
	*/
	public static boolean notEquals(final Precession first, final Precession second) {
		// Always the exact negation of the static equals.
		return !Objects.equals(first, second);
	}

	/**
	 Tests whether this instance is equal to the specified object.

	 @param obj The object to compare with this instance.

	 @return True if the object is an instance of
	 {@link Precession}
	 and is equal to this instance; otherwise, false.
	*/
	@Override
	public boolean equals(final Object obj) {
		// A non-Precession object is passed on as null, which equalsType reports as unequal.
		return equalsType(obj instanceof Precession ? (Precession)obj : null);
	}
}
