package agi.foundation.terrain;

import agi.foundation.compatibility.ICloneable;
import agi.foundation.compatibility.IEquatable;
import agi.foundation.compatibility.PrimitiveHelper;
import agi.foundation.compatibility.ValueType;
import agi.foundation.compatibility.annotations.Internal;

import javax.annotation.Nonnull;

/**
 * Internal structure used to indicate the last access time of a
 * cache region. Will never be needed by the user.
 */
public final class TerrainCacheTimeStamp implements Comparable<TerrainCacheTimeStamp>, IEquatable<TerrainCacheTimeStamp>, ValueType, ICloneable
{
	/** @deprecated For internal use only. Do not use directly in your code, as it may change without notice. */
	@Deprecated
	@Internal
	// Time stamp of the last access
	public long TimeStamp;

	/*
	 * Standard constructors
	 */
	public TerrainCacheTimeStamp()
	{
	}

	/** @deprecated For internal use only. Do not use directly in your code, as it may change without notice. */
	@Deprecated
	@Internal
	public TerrainCacheTimeStamp(long timeStamp)
	{
		// Larger values mean more recent access. TerrainCacheGroup hands out values by adding 1 to
		// its counter.
		TimeStamp = timeStamp;
	}

	/**
	 * Compares two cache time stamps, and returns a value indicating
	 * whether one is less than another.
	 * @param time1 The first time stamp.
	 * @param time2 The second time stamp.
	 * @returns true if time1 is less than time2; otherwise, false.
	 */
	public static boolean lessThan(@Nonnull TerrainCacheTimeStamp time1, @Nonnull TerrainCacheTimeStamp time2)
	{
		// All comparison helpers read only TimeStamp. Both arguments must be non-null.
		return time1.TimeStamp < time2.TimeStamp;
	}

	/**
	 * Compares two cache time stamps, and returns a value indicating
	 * whether one is greater than another.
	 * @param time1 The first time stamp.
	 * @param time2 The second time stamp.
	 * @returns true if time1 is greater than time2; otherwise, false.
	 */
	public static boolean greaterThan(@Nonnull TerrainCacheTimeStamp time1, @Nonnull TerrainCacheTimeStamp time2)
	{
		return time1.TimeStamp > time2.TimeStamp;
	}

	/**
	 * Compares two cache time stamps, and returns a value indicating
	 * whether one is less than or equal to another.
	 * @param time1 The first time stamp.
	 * @param time2 The second time stamp.
	 * @returns true if time1 is less than or equal to time2; otherwise, false.
	 */
	public static boolean lessThanOrEqual(@Nonnull TerrainCacheTimeStamp time1, @Nonnull TerrainCacheTimeStamp time2)
	{
		return time1.TimeStamp <= time2.TimeStamp;
	}

	/**
	 * Compares two cache time stamps, and returns a value indicating
	 * whether one is greater than or equal to another.
	 * @param time1 The first time stamp.
	 * @param time2 The second time stamp.
	 * @returns true if time1 is greater than or equal to time2; otherwise, false.
	 */
	public static boolean greaterThanOrEqual(@Nonnull TerrainCacheTimeStamp time1, @Nonnull TerrainCacheTimeStamp time2)
	{
		return time1.TimeStamp >= time2.TimeStamp;
	}

	/**
	 * Compares two cache time stamps, and returns a value indicating
	 * whether they are equal.
	 * @param time1 The first time stamp.
	 * @param time2 The second time stamp.
	 * @returns True if time1 is equal to time2; otherwise, false.
	 */
	public static boolean equals(@Nonnull TerrainCacheTimeStamp time1, @Nonnull TerrainCacheTimeStamp time2)
	{
		return time1.TimeStamp == time2.TimeStamp;
	}

	/**
	 * Compares two cache time stamps, and returns a value indicating
	 * whether they are not equal.
	 * @param time1 The first time stamp.
	 * @param time2 The second time stamp.
	 * @returns True if time1 is not equal to time2; otherwise, false.
	 */
	public static boolean notEquals(@Nonnull TerrainCacheTimeStamp time1, @Nonnull TerrainCacheTimeStamp time2)
	{
		return time1.TimeStamp != time2.TimeStamp;
	}

	/*
	 * Comparable implementation
	 */
	@Override
	public final int compareTo(@Nonnull TerrainCacheTimeStamp other)
	{
		// Uses comparisons instead of subtraction, so Long.MAX_VALUE, which TerrainCacheGroup uses
		// as an "oldest" start, cannot overflow the result.
		return (TimeStamp < other.TimeStamp) ? -1 : ((TimeStamp > other.TimeStamp) ? 1 : 0);
	}

	/*
	 * IEquatable implementation
	 */
	@Override
	public final boolean equalsType(@Nonnull TerrainCacheTimeStamp other)
	{
		// Equality is on the counter alone, matching compareTo returning 0 and hashCode below.
		return PrimitiveHelper.equals(TimeStamp, other.TimeStamp);
	}

	/*
	 * Object virtual methods
	 */
	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof TerrainCacheTimeStamp && equalsType((TerrainCacheTimeStamp)obj);
	}
	@Override
	public int hashCode()
	{
		// Derived from TimeStamp only, so equal stamps hash equally, as equals requires.
		return Long.hashCode(TimeStamp);
	}

	/*
	 * ICloneable implementation
	 */
	@Override
	@Nonnull
	public final TerrainCacheTimeStamp clone()
	{
      try {
         // The only state is a primitive long, so the shallow copy from Object.clone gives a fully
         // independent stamp.
         return (TerrainCacheTimeStamp) super.clone();
      } catch (CloneNotSupportedException e) {
         // Cloning is always supported
         throw new AssertionError();
      }
	}
}
