package agi.internal.agi.foundation.models.agi.foundation.stk;

import agi.foundation.compatibility.ArgumentException;
import agi.foundation.compatibility.Delegate;
import agi.foundation.compatibility.EqualityComparerHashMap;
import agi.foundation.compatibility.ListHelper;
import agi.foundation.compatibility.MapHelper;
import agi.foundation.compatibility.ObjectHelper;
import agi.foundation.compatibility.Predicate;
import agi.foundation.compatibility.RuntimeIOException;
import agi.foundation.compatibility.Stack;
import agi.foundation.compatibility.StringComparer;
import agi.foundation.compatibility.StringComparison;
import agi.foundation.compatibility.StringHelper;
import agi.foundation.compatibility.TextReaderHelper;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.stk.ModelsLocalization;

import java.io.BufferedReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

/** 
 Reads the data of an STK file.
*/
@Internal
public class StkFileReader
{
	/** 
	 Called as each line is read from the STK file.
	 
	 @param line Original line from the file.
	 @param pair Parsed tag/data pair.
	*/
	public static abstract class LineCallback extends Delegate
	{
		public LineCallback() {
		}
		public LineCallback(Object target, String methodName, Class[] parameterTypes) {
			super(target, methodName, parameterTypes);
		}
		public LineCallback(Class targetType, String methodName, Class[] parameterTypes) {
			super(targetType, methodName, parameterTypes);
		}
		 public abstract void invoke(String line, StkTagDataPair pair);

		 /**
		  * Null acts as "no callback": combining with null returns the other side unchanged, so
		  * the first add just stores the callback itself.
		  */
		 public static LineCallback combine(LineCallback a, LineCallback b){
			if(a==null) return b;
			if(b==null) return a;
			 return new MulticastLineCallback(a, b);
		 }
		 public static LineCallback remove(LineCallback a, LineCallback b){
			if(a==null) return null;
			if(b==null) return a;
			 return a.removeImpl(b);
		 }
		 @Internal
		 protected LineCallback removeImpl(LineCallback value){
			// A single callback removes only when it equals the value. Otherwise it is returned
			// unchanged, so removing an unknown callback is a no-op.
			if (this.equals(value))  return null; else  return this;
		 }
		  @Override
		 public  boolean equals(Object obj)
		 {
			if (obj == this) return true;
			if (!(obj instanceof LineCallback)) return false;
			 return super.equals(obj);
		 }
		 /**
		  * Invokes its delegates in list order. getMethod and getTarget report only the last
		  * delegate.
		  */
		 private final static class MulticastLineCallback extends LineCallback implements MulticastDelegate<LineCallback>
		 {
			public MulticastLineCallback(LineCallback a, LineCallback b) {
				delegates = new MulticastList<LineCallback>(a, b);
			}
			public MulticastLineCallback(MulticastList<LineCallback> delegates) {
				this.delegates = delegates;
			}
			private MulticastList<LineCallback> delegates;
			 public  void invoke(String line, StkTagDataPair pair){
				 for (LineCallback d : delegates.list()) {
					d.invoke(line, pair);
				}
			 }
			 public  Method getMethod(){
				return delegates.last().getMethod();
			 }
			 public  Object getTarget(){
				return delegates.last().getTarget();
			 }
			 public  MulticastList<LineCallback> list(){
				return delegates;
			 }
			 public  boolean equals(Object obj)
			 {
				if (obj == this) return true;
				if (!(obj instanceof MulticastLineCallback)) return false;
				MulticastLineCallback other = (MulticastLineCallback)obj;
				return delegates.equals(other.delegates);
			 }
			 public  int hashCode(){
				return delegates.hashCode();
			 }
			 protected  LineCallback removeImpl(LineCallback value){
				// Removing a combination equal to this whole list clears it to null. Any other
				// value yields a new multicast built from delegates.removeLast(value).
				if (this.equals(value))  return null; else  return new MulticastLineCallback(delegates.removeLast(value));
			 }
		 }
	}

	/** 
	 Called when a new data block is encountered in the STK file.  
	 
	 @param name Name of the data block.
	*/
	public static abstract class BlockCallback extends Delegate
	{
		public BlockCallback() {
		}
		public BlockCallback(Object target, String methodName, Class[] parameterTypes) {
			super(target, methodName, parameterTypes);
		}
		public BlockCallback(Class targetType, String methodName, Class[] parameterTypes) {
			super(targetType, methodName, parameterTypes);
		}
		 public abstract void invoke(String name);

		 public static BlockCallback combine(BlockCallback a, BlockCallback b){
			if(a==null) return b;
			if(b==null) return a;
			 return new MulticastBlockCallback(a, b);
		 }
		 public static BlockCallback remove(BlockCallback a, BlockCallback b){
			if(a==null) return null;
			if(b==null) return a;
			 return a.removeImpl(b);
		 }
		 @Internal
		 protected BlockCallback removeImpl(BlockCallback value){
			if (this.equals(value))  return null; else  return this;
		 }
		  @Override
		 public  boolean equals(Object obj)
		 {
			if (obj == this) return true;
			if (!(obj instanceof BlockCallback)) return false;
			 return super.equals(obj);
		 }
		 private final static class MulticastBlockCallback extends BlockCallback implements MulticastDelegate<BlockCallback>
		 {
			public MulticastBlockCallback(BlockCallback a, BlockCallback b) {
				delegates = new MulticastList<BlockCallback>(a, b);
			}
			public MulticastBlockCallback(MulticastList<BlockCallback> delegates) {
				this.delegates = delegates;
			}
			private MulticastList<BlockCallback> delegates;
			 public  void invoke(String name){
				 for (BlockCallback d : delegates.list()) {
					d.invoke(name);
				}
			 }
			 public  Method getMethod(){
				return delegates.last().getMethod();
			 }
			 public  Object getTarget(){
				return delegates.last().getTarget();
			 }
			 public  MulticastList<BlockCallback> list(){
				return delegates;
			 }
			 public  boolean equals(Object obj)
			 {
				if (obj == this) return true;
				if (!(obj instanceof MulticastBlockCallback)) return false;
				MulticastBlockCallback other = (MulticastBlockCallback)obj;
				return delegates.equals(other.delegates);
			 }
			 public  int hashCode(){
				return delegates.hashCode();
			 }
			 protected  BlockCallback removeImpl(BlockCallback value){
				if (this.equals(value))  return null; else  return new MulticastBlockCallback(delegates.removeLast(value));
			 }
		 }
	}

	/** 
	 Occurs as each line is read from the STK file.
	 
	 <param cref="StkFileReader.LineCallback" partype="StkTagDataPair">
	 <list type="bullet">
	 <item>Original line from the file.</item>
	 <item>Parsed tag/data pair.</item>
	 </list>
	 </param>
	*/
	private LineCallback LineRead;
	 public final void addLineRead(LineCallback value){
		// Add and remove replace the field under the instance lock. The on* raisers copy the field
		// to a local before testing it.
		synchronized (this) {
			LineRead = LineCallback.combine(LineRead,value);
		}
	 }
	 public final void removeLineRead(LineCallback value){
		synchronized (this) {
			LineRead = LineCallback.remove(LineRead,value);
		}
	 }

	/** 
	 Occurs when a tag is encountered that has no corresponding handler.  
	 
	 <param cref="StkFileReader.LineCallback" partype="StkTagDataPair">
	 <list type="bullet">
	 <item>Original line from the file.</item>
	 <item>Parsed tag/data pair.</item>
	 </list>
	 </param>
	*/
	private LineCallback LineNotRecognized;
	 public final void addLineNotRecognized(LineCallback value){
		synchronized (this) {
			LineNotRecognized = LineCallback.combine(LineNotRecognized,value);
		}
	 }
	 public final void removeLineNotRecognized(LineCallback value){
		synchronized (this) {
			LineNotRecognized = LineCallback.remove(LineNotRecognized,value);
		}
	 }

	/** 
	 Occurs when an unrecognized data block is encountered.
	 
	 <param cref="StkFileReader.BlockCallback" partype="System.String">
	 <para>
	 Name of the unrecognized data block.
	 </para>
	 </param>
	 
	 When an unrecognized data block is encountered, it is up to the event handler
	 to provide a means to parse that data block.
	*/
	private BlockCallback BlockNotRecognized;
	 public final void addBlockNotRecognized(BlockCallback value){
		synchronized (this) {
			BlockNotRecognized = BlockCallback.combine(BlockNotRecognized, value);
		}
	 }
	 public final void removeBlockNotRecognized(BlockCallback value){
		synchronized (this) {
			BlockNotRecognized = BlockCallback.remove(BlockNotRecognized, value);
		}
	 }

	/** 
	 Called for a single line read from an STK file.
	 
	 @param line Original line read.
	 @param pair Tag-data pair found in the original line.
	*/
	public static abstract class Handler extends Delegate
	{
		public Handler() {
		}
		public Handler(Object target, String methodName, Class[] parameterTypes) {
			super(target, methodName, parameterTypes);
		}
		public Handler(Class targetType, String methodName, Class[] parameterTypes) {
			super(targetType, methodName, parameterTypes);
		}
		 public abstract void invoke(String line, StkTagDataPair pair);

		 public static Handler combine(Handler a, Handler b){
			if(a==null) return b;
			if(b==null) return a;
			 return new MulticastHandler(a, b);
		 }
		 public static Handler remove(Handler a, Handler b){
			if(a==null) return null;
			if(b==null) return a;
			 return a.removeImpl(b);
		 }
		 @Internal
		 protected Handler removeImpl(Handler value){
			if (this.equals(value))  return null; else  return this;
		 }
		  @Override
		 public  boolean equals(Object obj)
		 {
			if (obj == this) return true;
			if (!(obj instanceof Handler)) return false;
			 return super.equals(obj);
		 }
		 private final static class MulticastHandler extends Handler implements MulticastDelegate<Handler>
		 {
			public MulticastHandler(Handler a, Handler b) {
				delegates = new MulticastList<Handler>(a, b);
			}
			public MulticastHandler(MulticastList<Handler> delegates) {
				this.delegates = delegates;
			}
			private MulticastList<Handler> delegates;
			 public  void invoke(String line, StkTagDataPair pair){
				 for (Handler d : delegates.list()) {
					d.invoke(line, pair);
				}
			 }
			 public  Method getMethod(){
				return delegates.last().getMethod();
			 }
			 public  Object getTarget(){
				return delegates.last().getTarget();
			 }
			 public  MulticastList<Handler> list(){
				return delegates;
			 }
			 public  boolean equals(Object obj)
			 {
				if (obj == this) return true;
				if (!(obj instanceof MulticastHandler)) return false;
				MulticastHandler other = (MulticastHandler)obj;
				return delegates.equals(other.delegates);
			 }
			 public  int hashCode(){
				return delegates.hashCode();
			 }
			 protected  Handler removeImpl(Handler value){
				if (this.equals(value))  return null; else  return new MulticastHandler(delegates.removeLast(value));
			 }
		 }
	}

	/**
	 * Returns the key of the first entry whose description equals the given one, or defaultVersion
	 * if none does. For entries (A,"x"),(B,"y"), the description "y" yields B and "z" yields the
	 * default.
	 */
	public static <T> T getFileVersion(ArrayList<Map.Entry<T, String>> fileVersions, final String fileVersionDescription, T defaultVersion){
		int index = ListHelper.findIndex(fileVersions, new Predicate<Map.Entry<T, String>>(){
			public boolean invoke(Map.Entry<T, String> p){
				return ObjectHelper.equals(p.getValue(), fileVersionDescription);
			}
		});
		return (index == -1 ? defaultVersion : fileVersions.get(index).getKey());
	}

	private BufferedReader m_reader;
	private Map<String, Handler> m_blockHandlers;
	private Handler m_defaultHandler;
	private Map<String, StkFileReader> m_blockReaders;
	private Map<String, LineCallback> m_propertyHandlers;
	private String m_unreadLine;

	/** 
	 Constructs and initializes a new instance of the <see cref="StkFileReader" /> class.
	 
	 @param reader Stream reader containing data to parse.
	*/
	public StkFileReader(BufferedReader reader){
		m_reader = reader;
		// Block names and tags are matched ignoring case, so "BEGIN Foo" finds a reader registered
		// as "foo".
		m_blockHandlers = new EqualityComparerHashMap<String, Handler>(StringComparer.getInvariantCultureIgnoreCase());
		m_blockReaders = new EqualityComparerHashMap<String, StkFileReader>(StringComparer.getInvariantCultureIgnoreCase());
		m_propertyHandlers = new EqualityComparerHashMap<String, LineCallback>(StringComparer.getInvariantCultureIgnoreCase());
	}

	/** 
	 Add a new handler that reads an STK file data block.
	 
	 @param block Name of the data block to read.
	 @param readHandler Handler for the data block.
	 
	 <p>
	 When the data block, delimited by <c>BEGIN block</c> and <c>END block</c>,
	 is encountered, the handler is called for each tag-data pair in the
	 data block.
	*/
	public final void addHandler(String block, Handler readHandler){
		MapHelper.add(m_blockHandlers, block, readHandler);
		// The last handler added becomes the one readFile starts with.
		m_defaultHandler = readHandler;
	}

	/** 
	 Add a new handler that creates and returns an STK reader for a data block.
	 
	 @param block Name of the data block.
	 @return <see cref="StkFileReader" /> object.
	 
	 <p>
	 Use this method if a new handler will not be required to parse the data block.
	*/
	public final StkFileReader addBlockReader(String block){
		// The child shares this reader's underlying stream, so it continues from the current
		// position. It has its own handler maps and its own unread slot; a line unread here is not
		// seen by the child.
		StkFileReader reader = new StkFileReader(m_reader);
		MapHelper.add(m_blockReaders, block, reader);
		return reader;
	}

	/** 
	 Add a new handler that is required to parse a data block.
	 
	 @param tag Tag to handle.
	 @param propertyHandler Data handler.
	*/
	public final void addPropertyHandler(String tag, LineCallback propertyHandler){
		MapHelper.add(m_propertyHandlers, tag, propertyHandler);
	}

	/** 
	 Stores the last line read from the file in a one-slot buffer.
	 
	 @param line Line read.
	 
	 <p>
	 This is useful when multiple property handlers are required to parse a tag in the file.
	*/
	public final void unread(String line){
		// Only one line can be held. A second unread before the next read throws.
		if (m_unreadLine != null)
			throw new IllegalStateException(ModelsLocalization.getOnlyOneLineCanBeUnread());

		m_unreadLine = line;
	}

	/** 
	 Begins reading the contents of an STK file.
	*/
	public final void read()
	{
		read(null);
	}

	private String getNextLine()
	{
		String line;
		// A pending unread line is returned before anything new is taken from the stream, and the
		// slot is cleared.
		if (m_unreadLine != null)
		{
			line = m_unreadLine;
			m_unreadLine = null;
		}
		else
		{
			line = TextReaderHelper.readLine(m_reader);
		}

		return line;
	}

	/**
	 * block is null at the top level and the block name in nested calls. A nested call returns at
	 * its matching END and leaves the stream just past it.
	 */
	private void read(String block)
	{
		String line;
		while ((line = getNextLine()) != null)
		{
			line = line.trim();
			// skip blank lines
			if (line.length() == 0)
			{
				continue;
			}

			StkTagDataPair pair = StkFileFormatters.formatTagDataPair(line);

			// skip comments
			if (StringHelper.startsWith(pair.getTag(), "#", StringComparison.INVARIANT_CULTURE_IGNORE_CASE))
			{
				continue;
			}

			if (StringHelper.startsWith(pair.getTag(), StkFileHelper.VersionPrefix, StringComparison.INVARIANT_CULTURE_IGNORE_CASE))
			{
				LineCallback handler = null;
				LineCallback[] tempOut_handler = {null};
				// The version handler is looked up under the prefix itself, so every tag starting
				// with the prefix reaches the same handler. The line then goes only to LineRead.
				boolean success = MapHelper.tryGetValue(m_propertyHandlers, StkFileHelper.VersionPrefix, tempOut_handler);
				handler = tempOut_handler[0];
				if (!success)
				{
					onLineNotRecognized(line, pair);
				}
				else
				{
					handler.invoke(line, pair);
				}
				onLineRead(line, pair);
				continue;
			}

			// LineRead fires for every non-comment line, BEGIN and END included, before it is
			// dispatched.
			onLineRead(line, pair);

			if (StringHelper.equals(pair.getTag(), "BEGIN", StringComparison.INVARIANT_CULTURE_IGNORE_CASE))
			{
				StkFileReader blockReader = null;
				StkFileReader[] tempOut_blockReader = {null};
				boolean success = MapHelper.tryGetValue(m_blockReaders, pair.getData(), tempOut_blockReader);
				blockReader = tempOut_blockReader[0];
				// An unregistered block raises BlockNotRecognized. It is then consumed by a fresh
				// reader that has no handlers, so its lines up to the matching END reach none of
				// this reader's callbacks.
				if (!success)
				{
					onBlockNotRecognized(pair.getData());
					// if not handling via events, then it is assumed the
					// block consists of a list of tags and data on each line
					blockReader = new StkFileReader(m_reader);
				}

				// Each nested BEGIN recurses one level deeper.
				blockReader.read(pair.getData());
			}
			else if (StringHelper.equals(pair.getTag(), "END", StringComparison.INVARIANT_CULTURE_IGNORE_CASE))
			{
				// END must name the block this call was started for, ignoring case. An END at the
				// top level, or one naming another block, throws.
				if (block != null && StringHelper.equals(block, pair.getData(), StringComparison.INVARIANT_CULTURE_IGNORE_CASE))
				{
					break; // found it, return
				}
				throw new RuntimeIOException(StringHelper.format(ModelsLocalization.getUnexpectedEndOfBlockFound(), pair.getData()));
			}
			else
			{
				LineCallback propertyHandler = null;
				LineCallback[] tempOut_propertyHandler = {null};
				boolean success = MapHelper.tryGetValue(m_propertyHandlers, pair.getTag(), tempOut_propertyHandler);
				propertyHandler = tempOut_propertyHandler[0];
				// Tags with no property handler go to LineNotRecognized instead.
				if (!success)
				{
					onLineNotRecognized(line, pair);
				}
				else
				{
					propertyHandler.invoke(line, pair);
				}
			}
		}
	}

	/** 
	 Reads contents of an STK file.  Does not parse and walk the entire
	 object tree.
	*/
	public final void readFile()
	{
		// "" means outside any block. A tag-data line there throws, so every data line must sit
		// inside BEGIN/END.
		String block = "";
		Stack<String> blocks = new Stack<String>();
		Stack<Handler> handlers = new Stack<Handler>();
		Handler currentHandler = m_defaultHandler;
		Handler blockHandler = currentHandler;
		// At least one addHandler call is required before reading.
		if (currentHandler == null)
		{
			throw new IllegalStateException(ModelsLocalization.getNoHandlerInstalled());
		}

		String line;
		// Reads the stream directly, so a line held by unread is not seen here.
		while ((line = TextReaderHelper.readLine(m_reader)) != null)
		{
			line = line.trim();
			// skip blank lines
			if (line.length() == 0)
			{
				continue;
			}

			StkTagDataPair pair = StkFileFormatters.formatTagDataPair(line);
			if (!(StringHelper.startsWith(pair.getTag(), "#", StringComparison.INVARIANT_CULTURE_IGNORE_CASE) || StringHelper.startsWith(pair.getTag(), StkFileHelper.VersionPrefix, StringComparison.INVARIANT_CULTURE_IGNORE_CASE)))
			{
				if (!StringHelper.equals(pair.getTag(), "BEGIN", StringComparison.INVARIANT_CULTURE_IGNORE_CASE) && !StringHelper.equals(pair.getTag(), "END", StringComparison.INVARIANT_CULTURE_IGNORE_CASE))
				{
					if (StringHelper.isNullOrEmpty(block))
					{
						throw new ArgumentException(ModelsLocalization.getStkFileInvalidStartConfiguration());
					}

					currentHandler.invoke(line, pair);
				}
				else
				{
					if (StringHelper.equals(pair.getTag(), "BEGIN", StringComparison.INVARIANT_CULTURE_IGNORE_CASE) && block != null)
					{
						// The enclosing block name and its fallback handler are saved. The handler
						// active at this BEGIN becomes the fallback, so an unregistered nested
						// block is handled by its enclosing block's handler.
						blocks.push(block);
						handlers.push(blockHandler);
						blockHandler = currentHandler;
						block = pair.getData();
					}
					else if (StringHelper.equals(pair.getTag(), "END", StringComparison.INVARIANT_CULTURE_IGNORE_CASE))
					{
						// The name must match the open block and a block must be open. For BEGIN
						// A, BEGIN B, END A, the check fails at END A because B is open.
						if (!StringHelper.equals(block, pair.getData(), StringComparison.INVARIANT_CULTURE_IGNORE_CASE) || blocks.size() == 0)
						{
							throw new ArgumentException(ModelsLocalization.getStkFileInvalidNoMatchStartEnd());
						}

						block = blocks.pop();
						blockHandler = handlers.pop();
					}

					// After BEGIN or END, the handler is chosen by the now-current block name,
					// falling back to blockHandler. At the top level this is the default handler,
					// and any data line there throws before it is used.
					Handler handler = null;
					Handler[] tempOut_handler = {null};
					boolean success = MapHelper.tryGetValue(m_blockHandlers, block, tempOut_handler);
					handler = tempOut_handler[0];

					// not a block or it's not handled
					if (!success)
					{
						handler = blockHandler;
					}

					currentHandler = handler;
				}
			}
		}

		// Blocks left open at end of input throw.
		if (blocks.size() != 0)
		{
			throw new ArgumentException(ModelsLocalization.getStkFileInvalidNoMatchStartEnd());
		}
	}

	private void onLineRead(String line, StkTagDataPair pair)
	{
		// The field is copied to a local first, so a concurrent remove cannot null it between the
		// test and the call.
		LineCallback handler = LineRead;
		if (handler != null)
		{
			handler.invoke(line, pair);
		}
	}

	private void onLineNotRecognized(String line, StkTagDataPair pair)
	{
		LineCallback handler = LineNotRecognized;
		if (handler != null)
		{
			handler.invoke(line, pair);
		}
	}

	private void onBlockNotRecognized(String block)
	{
		BlockCallback handler = BlockNotRecognized;
		if (handler != null)
		{
			handler.invoke(block);
		}
	}
}
