package agi.foundation.stk;

import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.StringHelper;
import agi.foundation.compatibility.annotations.Internal;

@Internal
public final class StkFileFormatters {

    private StkFileFormatters() {}

    /// <summary>
    /// Formats the tag segment of an STK file line into a tag and data, without regard to the type of tag.
    /// </summary>
    /// <param name="line">The line to parse.</param>
    /// <returns>The tag/data pair.</returns>
    public static StkTagDataPair formatTagDataPair(String line) {
        if (line == null) {
            throw new ArgumentNullException("line");
        }

        String tag;
        String data;
        char[] delims = new char[]{' ', '\t'};

        // Splits at the first space or tab only, so "NumberOfEphemerisPoints  12" gives the tag
        // "NumberOfEphemerisPoints" and the data "12". A line that starts with whitespace gives an
        // empty tag.
        int spaceIndex = StringHelper.indexOfAny(line, delims);
        // NOTE: if space not present, data is empty
        if (spaceIndex < 0) {
            tag = line;
            data = "";
        } else {
            tag = StringHelper.substring(line, 0, spaceIndex);
            data = StringHelper.substring(line, spaceIndex).trim();
        }

        return new StkTagDataPair(tag, data);
    }
}
