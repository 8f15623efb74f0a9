package agi.foundation.propagators;

import agi.foundation.ComponentLibrary;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.ICloneWithContext;
import agi.foundation.time.GregorianDate;
import agi.foundation.time.JulianDate;

import javax.annotation.Nonnull;

/**
 * Specifies the orbital elements for a single orbit used by the SGP4 model.
 */
public class Sgp4Elements implements ICloneWithContext
{
	/**
	 * Initializes a new instance.
	 */
	public Sgp4Elements()
	{
		// Only this constructor checks the license. The copy constructor does not, so copies can
		// be made without a second check.
		ComponentLibrary.getModels().validateLicense();
	}

	/**
	 * Copy Constructor
	 *
	 * @param existingInstance instance to copy from
	 */
	public Sgp4Elements(@Nonnull Sgp4Elements existingInstance)
	{
		if (existingInstance == null)
		{
			throw new ArgumentNullException("existingInstance");
		}

		// The epoch and switching method objects are shared with the source, not duplicated. The
		// numeric elements are copied by value.
		this.m_epoch = existingInstance.m_epoch;
		this.m_bStar = existingInstance.m_bStar;
		this.m_inclination = existingInstance.m_inclination;
		this.m_rightAscensionOfAscendingNode = existingInstance.m_rightAscensionOfAscendingNode;
		this.m_eccentricity = existingInstance.m_eccentricity;
		this.m_argumentOfPerigee = existingInstance.m_argumentOfPerigee;
		this.m_meanAnomaly = existingInstance.m_meanAnomaly;
		this.m_meanMotion = existingInstance.m_meanMotion;
		this.m_switchingMethod = existingInstance.m_switchingMethod;
	}

	public Object clone(CopyContext context)
	{
		// The context is not used. The clone shares the epoch and switching method objects with
		// this instance.
		return new Sgp4Elements(this);
	}
	/**
	 * Gets the Julian date at which these elements are valid.
	 *
	 * @return The julian date
	 */
	@Nonnull
	public JulianDate getEpoch()
	{
		return m_epoch;
	}
	/**
	 * Sets the Julian date at which these elements are valid.
	 *
	 * @param value The julian date
	 */
	public void setEpoch(@Nonnull JulianDate value)
	{
		m_epoch = value;
	}
	/**
	 * Gets the raw epoch as stored in a Two Line Element Set (TLE), which is YYDDD.ddddddd.
	 *
	 * @return The raw epoch
	 */
	public double getRawEpoch()
	{
		return toYYDDD(m_epoch);
	}
	/**
	 * Sets the raw epoch as stored in a Two Line Element Set (TLE), which is YYDDD.ddddddd.
	 *
	 * @param value The raw epoch
	 */
	public void setRawEpoch(double value)
	{
		// The digits above the thousands give the two-digit year. For example, 24123.5 gives 24.
		int year = (int) (value / 1000.0);
		// Two-digit years below 57 are taken to be in the 2000s, the rest in the 1900s.
		year = 1900 + year < 1957 ? 2000 + year : 1900 + year;
		// The remainder is the day of year with its fraction. For example, 24123.5 gives 2024 and
		// 123.5, and 57001.25 gives 1957 and 1.25.
		GregorianDate date = new GregorianDate(year, value - (1000.0 * (int) (value / 1000.0)));
		m_epoch = new JulianDate(date);
	}
	/**
	 * Transforms the specified julian date into a YYDDD.ddddddd format.
	 *
	 * @param time the date to convert
	 * @return the date in YYDDD.ddddddd format
	 *
	 * @deprecated Use setRawEpoch and getRawEpoch.
	 */
	@Deprecated
	@Internal
	public static double toYYDDD(@Nonnull JulianDate time)
	{
		GregorianDate date = time.toGregorianDate();
		int year = date.getYear();
		// Years from 2000 are shifted back a century so that year - 1900 stays two digits. For
		// example, 2024 becomes 1924, which gives 24. With this shift, setRawEpoch reads the value
		// back to the same year for years 1957 through 2056.
		if (year >= 2000)
		{
			year -= 100;
		}

		// For example, day 123 of 2024 at 12:00 gives 24 * 1000 + 123 + 43200 / 86400 = 24123.5.
		return (year - 1900) * 1000.0 + (date.getDayOfYear() + date.getSecondsOfDay() / 86400.0);
	}
	/**
	 * Gets the B* term. This parameter is fit to compensate for the inaccuracies of predicting perturbations on the orbital elements. This number is dependent
	 * on the mean motion, drag, and solar radiation pressure effects.
	 *
	 * @return The B* term
	 */
	public final double getBStar()
	{
		return m_bStar;
	}
	/**
	 * Sets the B* term. This parameter is fit to compensate for the inaccuracies of predicting perturbations on the orbital elements. This number is dependent
	 * on the mean motion, drag, and solar radiation pressure effects.
	 *
	 * @param value The B* term
	 */
	public final void setBStar(double value)
	{
		m_bStar = value;
	}
	/**
	 * Gets the angle between the Z-Axis and the angular velocity of the satellite. This angle ranges in value between 0 and &pi; radians. An orbit is considered direct if the
	 * inclination is between 0 and &pi;/2 radians and retrograde if the inclination is between &pi;/2 and &pi; radians.
	 *
	 * @return The inclination value between 0 and &pi; radians
	 */
	public final double getInclination()
	{
		return m_inclination;
	}
	/**
	 * Sets the angle between the Z-Axis and the angular velocity of the satellite. This angle ranges in value between 0 and &pi; radians. An orbit is considered direct if the
	 * inclination is between 0 and &pi;/2 radians and retrograde if the inclination is between &pi;/2 and &pi; radians.
	 *
	 * @param value The inclination value between 0 and &pi; radians
	 */
	public final void setInclination(double value)
	{
		m_inclination = value;
	}
	/**
	 * Gets the angle measured from the vernal equinox vector to the ascending node vector. The ascending node vector is in the inertial XY plane and perpendicular
	 * to the Z-Axis parallel to the angular velocity of the satellite. This angle ranges from 0 to 2&pi; radians.
	 *
	 * @return The angle between the vernal equinox vector and the ascending node vector, measured from the vernal equinox vector having a range of 0 to 2&pi; radians
	 */
	public final double getRightAscensionOfAscendingNode()
	{
		return m_rightAscensionOfAscendingNode;
	}
	/**
	 * Sets the angle measured from the vernal equinox vector to the ascending node vector. The ascending node vector is in the inertial XY plane and perpendicular
	 * to the Z-Axis parallel to the angular velocity of the satellite. This angle ranges from 0 to 2&pi; radians.
	 *
	 * @param value The angle between the vernal equinox vector and the ascending node vector, measured from the vernal equinox vector having a range of 0 to 2&pi; radians
	 */
	public final void setRightAscensionOfAscendingNode(double value)
	{
		m_rightAscensionOfAscendingNode = value;
	}
	/**
	 * Gets the orbital eccentricity of the satellite orbit. Eccentricity is defined as e = sqrt(1-b<sup>2</sup>/a<sup>2</sup>) where a is the semi-major
	 * axis and b is the semi-minor axis of the ellipse. An eccentricity of 1 describes a parabolic trajectory.
	 * An eccentricity between 0 and 1 describes an elliptical trajectory. An eccentricity of 0 describes a circular trajectory.
	 *
	 * @return The eccentricity of the orbit
	 */
	public final double getEccentricity()
	{
		return m_eccentricity;
	}
	/**
	 * Sets the orbital eccentricity of the satellite orbit. Eccentricity is defined as e = sqrt(1-b<sup>2</sup>/a<sup>2</sup>) where a is the semi-major
	 * axis and b is the semi-minor axis of the ellipse. An eccentricity of 1 describes a parabolic trajectory.
	 * An eccentricity between 0 and 1 describes an elliptical trajectory. An eccentricity of 0 describes a circular trajectory.
	 *
	 * @param value The eccentricity of the orbit
	 */
	public final void setEccentricity(double value)
	{
		m_eccentricity = value;
	}
	/**
	 * Gets the angle between the line of nodes and line of apsides that points towards the perigee. The line of nodes is determined by the ascending node vector.
	 * The line of apsides is determined by the eccentricity vector pointing towards the perigee. This angle has a range from 0 to 2&pi; radians.
	 *
	 * @return The argument of perigee, ranging from 0 to 2&pi; radians.
	 */
	public final double getArgumentOfPerigee()
	{
		return m_argumentOfPerigee;
	}
	/**
	 * Sets the angle between the line of nodes and line of apsides that points towards the perigee. The line of nodes is determined by the ascending node vector.
	 * The line of apsides is determined by the eccentricity vector pointing towards the perigee. This angle has a range from 0 to 2&pi; radians.
	 *
	 * @param value The argument of perigee, ranging from 0 to 2&pi; radians.
	 */
	public final void setArgumentOfPerigee(double value)
	{
		m_argumentOfPerigee = value;
	}
	/**
	 * Gets the angle between the eccentricity vector pointing towards the perigee and the eccentricity vector pointing towards the satellite's current location.
	 * This angle ranges from 0 to 2&pi; radians.
	 *
	 * @return The mean anomaly ranging from 0 to 2&pi; radians
	 */
	public final double getMeanAnomaly()
	{
		return m_meanAnomaly;
	}
	/**
	 * Sets the angle between the eccentricity vector pointing towards the perigee and the eccentricity vector pointing towards the satellite's current location.
	 * This angle ranges from 0 to 2&pi; radians.
	 *
	 * @param value The mean anomaly ranging from 0 to 2&pi; radians
	 */
	public final void setMeanAnomaly(double value)
	{
		m_meanAnomaly = value;
	}
	/**
	 * Gets the average angular satellite speed. The mean motion has units of radians/minute. Note that the traditional unit of revolutions per day can be
	 * converted to radians per minute by multiplying the mean motion by 2&pi;/1440.
	 *
	 * @return The mean motion in radians per minute
	 */
	public final double getMeanMotion()
	{
		return m_meanMotion;
	}
	/**
	 * Sets the average angular satellite speed. The mean motion has units of radians/minute. Note that the traditional unit of revolutions per day can be
	 * converted to radians per minute by multiplying the mean motion by 2&pi;/1440.
	 *
	 * @param value The mean motion in radians per minute
	 */
	public final void setMeanMotion(double value)
	{
		m_meanMotion = value;
	}
	/**
	 * Gets the pseudo-state switching method to use when switching between two consecutive element sets.
	 *
	 * @return The switching method
	 */
	public final Sgp4ElementsSwitching getSwitchingMethod()
	{
		return m_switchingMethod;
	}
	/**
	 * Sets the pseudo-state switching method to use when switching between two consecutive element sets.
	 *
	 * @param value The switching method
	 */
	public final void setSwitchingMethod(Sgp4ElementsSwitching value)
	{
		m_switchingMethod = value;
	}

	@Nonnull
	private JulianDate m_epoch = new JulianDate();
	private double m_bStar;
	private double m_inclination;
	private double m_rightAscensionOfAscendingNode;
	private double m_eccentricity;
	private double m_argumentOfPerigee;
	private double m_meanAnomaly;
	/**
	 * Mean motion defaults to 1.0 radian per minute rather than zero. All other elements default
	 * to zero.
	 */
	private double m_meanMotion = 1.0;

	/**
	 * Each instance gets its own switch-by-epoch strategy unless setSwitchingMethod replaces it.
	 */
	private Sgp4ElementsSwitching m_switchingMethod = new Sgp4ElementsSwitchByEpoch();
}
