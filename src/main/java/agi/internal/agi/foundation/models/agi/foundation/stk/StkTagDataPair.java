package agi.internal.agi.foundation.models.agi.foundation.stk;

import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.ICloneable;
import agi.foundation.compatibility.IEquatable;
import agi.foundation.compatibility.ObjectHelper;
import agi.foundation.compatibility.ValueType;
import agi.foundation.compatibility.annotations.Internal;

/** 
 Represents a tag-data pair in an STK file.
*/
@Internal
public class StkTagDataPair implements IEquatable<StkTagDataPair>, ValueType, ICloneable
{
	private String m_tag;
	/** 
	 Tag for this tag-data pair.
	 
	 The tag is the first column of the line in an STK file with the
	 format tag, data.
	*/
	public final String getTag()
	{
		return m_tag;
	}
	private String m_data;
	/** 
	 Data for this tag-data pair.
	 
	 The data is the second column of the line in an STK file with
	 the format tag, data.
	*/
	public final String getData()
	{
		return m_data;
	}

	/**
	 * Leaves tag and data null.
	 */
	public StkTagDataPair()
	{
	}

	/** 
	 Constructs and initializes a new instance of the <see cref="StkTagDataPair" /> structure.
	 
	 @param tag Tag for this tag-data pair.
	 @param data Data for this tag-data pair.
	 @exception System.ArgumentNullException <paramref name="tag" /> is null; <paramref name="data" /> cannot be null either.
	 
	 <p>
	 Tag data pairs are delimited by tabs in the output file.
	</p>
	*/
	public StkTagDataPair(String tag, String data){
		// Both parts are required. Neither may be null.
		if (tag == null)
		{
			throw new ArgumentNullException("tag");
		}
		if (data == null)
		{
			throw new ArgumentNullException("data");
		}

		m_tag = tag;
		m_data = data;
	}



	@Override
	public boolean equals(Object obj) {
		if (obj instanceof StkTagDataPair) {
			// Equal when both data and tag are equal. Any other type is never equal.
			return this.equalsType(((StkTagDataPair)obj).clone());
		}

		return false;
	}

	public final boolean equalsType(StkTagDataPair other){
		return ObjectHelper.equals(other.m_data, m_data)
			&& ObjectHelper.equals(other.m_tag, m_tag);
	}

	@Override
	public int hashCode() {
		// Equal pairs always give equal hashes.
		return java.util.Objects.hashCode(m_tag) ^ java.util.Objects.hashCode(m_data);
	}

	public static boolean equals(StkTagDataPair a, StkTagDataPair b)
			 {
			// a must not be null; b may be.
			return a.equalsType(b);
			 }

	public static boolean notEquals(StkTagDataPair a, StkTagDataPair b)
			 {
			return !a.equalsType(b);
			 }

	public final StkTagDataPair clone()
	{
		try {
			// A shallow copy, which shares the immutable tag and data strings.
			return (StkTagDataPair)super.clone();

		} catch (CloneNotSupportedException e) {
			// this should never happen since we are Cloneable
			throw new AssertionError();
		}
	}
}
