package agi.internal.agi.foundation.models.agi.foundation.stk;

import agi.foundation.TypeLiteral;
import agi.foundation.UnsupportedCaseException;
import agi.foundation.compatibility.CultureInfoHelper;
import agi.foundation.compatibility.ListHelper;
import agi.foundation.compatibility.Predicate;
import agi.foundation.compatibility.StringHelper;
import agi.foundation.compatibility.TextWriterHelper;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.stk.ModelsLocalization;

import java.io.Writer;
import java.util.ArrayList;
import java.util.Map;

/** 
 Writes the data of an STK file.
*/
@Internal
public class StkFileWriter
{
	private Writer m_writer;

	/** 
	 Constructs and initializes a new instance of the <see cref="StkFileWriter" /> class.
	 
	 @param writer Stream writer to which to write the STK file.
	*/
	public StkFileWriter(Writer writer){
		m_writer = writer;
	}

	/** 
	 Writes the first three lines (file version, blank line, comment) of an STK file.
	 
	 @param version File version at these lines should be written
	*/
	public final <T> void writeFileVersion(TypeLiteral<T> tTypeLiteral, ArrayList<Map.Entry<T, String>> fileVersions, final T version)
	{
		// The first entry whose key equals version is used. A null key in the list throws here.
		int index = ListHelper.findIndex(fileVersions, new Predicate<Map.Entry<T, String>>(){
			public boolean invoke(Map.Entry<T, String> p){
				return p.getKey().equals(version);
			}
		});
		if (index == -1)
		{
			// A version with no entry is rejected before anything is written.
			throw new UnsupportedCaseException(StringHelper.format(CultureInfoHelper.getCurrentCulture(), ModelsLocalization.getInvalidEnumerationValue(), tTypeLiteral.asClass().toString()));
		}

		// file version
		TextWriterHelper.writeLine(m_writer, fileVersions.get(index).getValue());

		// blank line
		TextWriterHelper.writeLine(m_writer);

		// comment
		TextWriterHelper.writeLine(m_writer, getFileWrittenByComment());

		// blank line
		TextWriterHelper.writeLine(m_writer);
	}

	public final String getFileWrittenByComment(){
		String toolkitVersionMajor = "2015 r2";
		String toolkitVersionBuild = "15.2.379.0";
		// The line starts with "#", so both read and readFile skip it.
		return StringHelper.format(CultureInfoHelper.getInvariantCulture(), "# WrittenBy    STK_Components_{0}({1})", toolkitVersionMajor, toolkitVersionBuild);
	}

	/** 
	 Writes a tag-data pair to the file.
	 
	 @param pair Tag-data pair to write.
	*/
	public final void writeTagDataPair(StkTagDataPair pair){
		// A tab separates the tag from the data on a single line.
		TextWriterHelper.writeLine(m_writer, pair.getTag() + '\t' + pair.getData());
	}

	/** 
	 Writes a tag-data pair to a file.
	 
	 @param tag Tag to write.
	 @param data Data to write.
	 
	 <para>
	 Tag data pairs are delimited by tabs in the output file.
	 </para>
	*/
	public final void writeTagDataPair(String tag, String data){
		writeTagDataPair(new StkTagDataPair(tag, data));
	}

	/** 
	 Writes a line to the file.
	 
	 @param text Line to write.
	 
	 <para>
	 <paramref name="text" /> is followed by a carriage return/line feed.
	 </para>
	*/
	public final void writeLine(String text){
		TextWriterHelper.writeLine(m_writer, text);
	}

	/** 
	 Writes text to the file.
	 
	 @param text Text to write.
	 
	 No carriage return/line feed will be written following <paramref name="text" />.
	*/
	public final void write(String text){
		TextWriterHelper.print(m_writer, text);
	}

	/** 
	 Writes a carriage return/line feed to the file.
	*/
	public final void writeLine(){
		TextWriterHelper.writeLine(m_writer);
	}

	/** 
	 Begins an STK file data block.
	 
	 @param block Name of the data block.
	*/
	public final void writeBeginBlock(String block){
		// A blank line follows. The name given to writeEndBlock must match this one, or the reader
		// throws at the END.
		TextWriterHelper.writeLine(m_writer, "BEGIN " + block);
		TextWriterHelper.writeLine(m_writer);
	}

	/** 
	 Ends an STK file data block.
	 
	 @param block Name of the data block being ended. Must match previous call to <see cref="StkFileWriter.writeBeginBlock" /> method.
	*/
	public final void writeEndBlock(String block){
		TextWriterHelper.writeLine(m_writer, "END " + block);
		TextWriterHelper.writeLine(m_writer);
	}
}
