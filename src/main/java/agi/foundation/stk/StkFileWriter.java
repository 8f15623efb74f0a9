/*
 * Writes STK-style text through a wrapped Writer: a version header with a fixed written-by
 * comment, key/value property lines, BEGIN/END block markers and raw text, all formatted with the
 * invariant culture. The nested helper buffers a table of doubles and strings while tracking, per
 * column, the widest fraction and exponent seen in scientific notation. It then builds one
 * composite format string and writes each row through the outer writer's writeLine, so every
 * storeData call must come before writeData.
 */
package agi.foundation.stk;

import agi.foundation.compatibility.CultureInfoHelper;
import agi.foundation.compatibility.DoubleHelper;
import agi.foundation.compatibility.StringHelper;
import agi.foundation.compatibility.TextWriterHelper;
import agi.foundation.compatibility.annotations.Internal;

import java.io.Writer;
import java.util.Map;

import javax.annotation.Nonnull;

@Deprecated
@Internal
public class StkFileWriter
{
    private Writer m_writer;
    /**
     * Built once and shared by every instance, so each file header gets the same written-by line.
     */
    private static @Nonnull String s_writtenByComment = StringHelper.format(
        CultureInfoHelper.getInvariantCulture(), "# WrittenBy    STK_Components_{0}({1})",
        "2021 r1", "21.1.408.0");

    public StkFileWriter(Writer writer)
    {
        m_writer = writer;
    }

    /**
     * Emits the version line, a blank line, the written-by comment and another blank line, in that
     * order.
     */
    public final void writeFileVersion(String fileVersion)
    {
        TextWriterHelper.writeLine(m_writer, fileVersion);
        TextWriterHelper.writeLine(m_writer);
        TextWriterHelper.writeLine(m_writer, s_writtenByComment);
        TextWriterHelper.writeLine(m_writer);
    }

    public final void writeProperties(@Nonnull Map<String, String> properties,
                                      boolean alignValues)
    {
        if (alignValues)
        {
            // Only entries with a non-null value count toward the width, matching the filter in
            // the write loop, so skipped properties never widen the key column.
            int maxKeyLength = 0;
            for (java.util.Map.Entry<String, String> property : properties.entrySet())
            {
                if (property.getValue() != null && property.getKey().length() > maxKeyLength)
                {
                    maxKeyLength = property.getKey().length();
                }
            }
            
            // With a longest key of 8 characters this yields "{0,-10}{1}", left-justifying each
            // key in 10 characters so values start two columns past the longest key; an empty map
            // gives a width of 2.
            String formatText = "{0,-" + (maxKeyLength + 2) + "}{1}";
            for (java.util.Map.Entry<String, String> property : properties.entrySet())
            {
                if (property.getValue() != null)
                {
                    TextWriterHelper.writeLine(m_writer, StringHelper.format(
                        CultureInfoHelper.getInvariantCulture(), formatText, property.getKey(), property.getValue()));
                }
            }
        }
        else
        {
            // Unaligned mode separates key and value with a single tab instead of padding.
            for (java.util.Map.Entry<String, String> property : properties.entrySet())
            {
                if (property.getValue() != null)
                {
                    TextWriterHelper.writeLine(m_writer, StringHelper.format(
                        CultureInfoHelper.getInvariantCulture(), "{0}\t{1}", property.getKey(), property.getValue()));
                }
            }
        }
    }

    public final void writeLine(String line)
    {
        TextWriterHelper.writeLine(m_writer, line);
    }

    public final void write(String writeText)
    {
        TextWriterHelper.write(m_writer, writeText);
    }

    public final void writeLine()
    {
        TextWriterHelper.writeLine(m_writer);
    }

    /**
     * The block name appears after BEGIN, and a blank line follows; writeEndBlock writes the
     * matching END line the same way.
     */
    public final void writeBeginBlock(String blockName)
    {
        TextWriterHelper.writeLine(m_writer, StringHelper.format(
            CultureInfoHelper.getInvariantCulture(), "{0} {1}", "BEGIN", blockName));
        TextWriterHelper.writeLine(m_writer);
    }

    public final void writeEndBlock(String blockName)
    {
        TextWriterHelper.writeLine(m_writer, StringHelper.format(
            CultureInfoHelper.getInvariantCulture(), "{0} {1}", "END", blockName));
        TextWriterHelper.writeLine(m_writer);
    }

    @Deprecated
    @Internal
    public static final class PrettyPrintingHelper
    {
        private int m_numColumns;
        /**
         * Column maxima are raised only by the double overload of storeData, so a column holding
         * only strings keeps zero for both.
         */
        private int[] m_maxDecimalLengths;
        private int[] m_maxExponentLengths;
        private Object[][] m_data;

        public PrettyPrintingHelper(int numColumns, int numDataRows)
        {
            m_numColumns = numColumns;
            m_maxDecimalLengths = new int[numColumns];
            m_maxExponentLengths = new int[numColumns];
            // Row arrays are created lazily, on the first value stored into each row.
            m_data = new Object[numDataRows][];
        }

        public final void storeData(int row, int column, double value)
        {
            Object[] rowData = m_data[row];
            if (rowData == null)
            {
                rowData = new Object[m_numColumns];
                m_data[row] = rowData;
            }

            rowData[column] = value;

            // Convert the double into a string in scientific notation, e.g. "0.00000000000000000E+00".
            String numberText = DoubleHelper.toString(value, "0.0################E+0", CultureInfoHelper.getInvariantCulture());

            // Then, just scan the string to determine how many characters are in the
            // exponent and how many are after the decimal point.  Store the column max of these.
            int exponentLength = numberText.length() - numberText.indexOf('E') - 2;
            int decimalPointIndex = numberText.indexOf('.');
            // Continuing "-1.5E+3", '.' is at index 2, so the fraction length is 7 - 1 - 2 - 2 - 1
            // = 1.
            int decimalLength = numberText.length() - exponentLength - 2 - decimalPointIndex - 1;
            m_maxExponentLengths[column] = Math.max(m_maxExponentLengths[column], exponentLength);
            m_maxDecimalLengths[column] = Math.max(m_maxDecimalLengths[column], decimalLength);
        }

        public final void storeData(int row, int column, String value)
        {
            Object[] rowData = m_data[row];
            if (rowData == null)
            {
                rowData = new Object[m_numColumns];
                m_data[row] = rowData;
            }

            // Strings are stored as-is and do not change the column widths.
            rowData[column] = value;
        }

        public final void writeData(StkFileWriter writer)
        {
            StringBuilder sb = new StringBuilder();
            for (int column = 0; column < m_numColumns; ++column)
            {
                if (column > 0)
                {
                    sb.append("  ");
                }

                int exponentLength = m_maxExponentLengths[column];
                int decimalLength = m_maxDecimalLengths[column];

                // The column width is equal to the space for the sign (1 char), the number before the decimal point (1 char),
                // the decimal point (1 char), the characters after the decimal point, the "E+" (2 char), and exponent length.
                StringHelper.appendFormat(sb, CultureInfoHelper.getInvariantCulture(), "{{{0},{1}:0.{2}E+{3}}}",
                    column, 3 + decimalLength + 2 + exponentLength, StringHelper.create('0', decimalLength), StringHelper.create('0', exponentLength));
            }
            String formatText = sb.toString();

            // Each row array supplies the format arguments, with argument index equal to column
            // index.
            for (Object[] rowData : m_data)
            {
                writer.writeLine(StringHelper.format(CultureInfoHelper.getInvariantCulture(), formatText, rowData));
            }
        }
    }
}
