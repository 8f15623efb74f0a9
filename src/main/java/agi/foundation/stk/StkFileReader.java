package agi.foundation.stk;

import agi.foundation.Localization;
import agi.foundation.compatibility.ArgumentException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.Delegate;
import agi.foundation.compatibility.EqualityComparerHashMap;
import agi.foundation.compatibility.InvalidDataException;
import agi.foundation.compatibility.MapHelper;
import agi.foundation.compatibility.Stack;
import agi.foundation.compatibility.StringComparer;
import agi.foundation.compatibility.StringComparison;
import agi.foundation.compatibility.StringHelper;
import agi.foundation.compatibility.TextReaderHelper;
import agi.foundation.compatibility.annotations.Internal;

import java.io.BufferedReader;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A class that simplifies reading and parsing STK format files. Useful for catalog files.
 * 
 * @deprecated This class is deprecated.
 */
@Internal
@Deprecated
public class StkFileReader
{
    /**
     * The same stream is shared with every block reader made by addBlockReader and with the
     * readers made for unknown blocks, so nested reads consume lines from this stream.
     */
    private BufferedReader m_reader;
    private Map<String, Handler> m_blockHandlers;
    private Map<String, StkFileReader> m_blockReaders;
    private Map<String, LineCallback> m_propertyHandlers;
    /**
     * This holds the handler from the most recent addHandler call. readFile starts with it and
     * throws while it is null.
     */
    private Handler m_defaultHandler;
    /**
     * At most one pushed-back line is held here, and getNextLine returns it before touching the
     * stream. Only read uses this slot; readFile reads the stream directly.
     */
    private String m_unreadLine;

    /**
     * Initializes a new instance of the StkFileReader class.
     * 
     * @param reader A text reader.
     */
    public StkFileReader(BufferedReader reader)
    {
        m_reader = reader;

        // All three maps compare keys case-insensitively with the invariant culture, so "Schema"
        // and "SCHEMA" name the same entry.
        m_blockHandlers = new EqualityComparerHashMap<String, Handler>(StringComparer.getInvariantCultureIgnoreCase());
        m_blockReaders = new EqualityComparerHashMap<String, StkFileReader>(StringComparer.getInvariantCultureIgnoreCase());
        m_propertyHandlers = new EqualityComparerHashMap<String, LineCallback>(StringComparer.getInvariantCultureIgnoreCase());
    }

    /**
     * Callback for when a line has been read. Called once for each non-empty, non-comment line read.
     * 
     * @param nonNullLine event handler.
     */
    public final void addLineRead(StkFileReader.LineCallback nonNullLine)
    {
        // This is a lock-free update. It combines into a new callback and publishes it only if no
        // other thread replaced the value in the meantime; otherwise it retries with the fresh
        // value. combine puts the existing callbacks first, so callbacks run in the order they
        // were added.
        AtomicReference<LineCallback> localReference;
        LineCallback initialReference, newReference;
        localReference = LineRead;
        do
        {
            initialReference = localReference.get();
            newReference = LineCallback.combine(initialReference, nonNullLine);
        }
        while (!localReference.compareAndSet(initialReference, newReference));
    }
    
    /**
     * This uses the same compare-and-set retry as addLineRead. Passing null leaves the value
     * unchanged.
     */
    public final void removeLineRead(StkFileReader.LineCallback lineRead)
    {
        AtomicReference<LineCallback> localReference;
        LineCallback initialReference, newReference;
        localReference = LineRead;
        do
        {
            initialReference = localReference.get();
            newReference = LineCallback.remove(initialReference, lineRead);
        }
        while (!localReference.compareAndSet(initialReference, newReference));
    }
    
    /**
     * This is null while no callback is registered; onLineRead checks for that.
     */
    private final AtomicReference<LineCallback> LineRead = new AtomicReference<LineCallback>();
    

    /**
     * Callback for when a line has been read that was not recognized and has no handler installed.
     * 
     * @param add event handler.
     */
    public final void addLineNotRecognized(StkFileReader.LineCallback add)
    {
        // This uses the same compare-and-set retry and ordering as addLineRead.
        AtomicReference<LineCallback> localReference;
        LineCallback initialReference, newReference;
        localReference = LineNotRecognized;
        do
        {
            initialReference = localReference.get();
            newReference = LineCallback.combine(initialReference, add);
        }
        while (!localReference.compareAndSet(initialReference, newReference));
    }
    
    public final void removeLineNotRecognized(StkFileReader.LineCallback remove)
    {
        AtomicReference<LineCallback> localReference;
        LineCallback initialReference, newReference;
        localReference = LineNotRecognized;
        do
        {
            initialReference = localReference.get();
            newReference = LineCallback.remove(initialReference, remove);
        }
        while (!localReference.compareAndSet(initialReference, newReference));
    }
    
    private final AtomicReference<LineCallback> LineNotRecognized = new AtomicReference<LineCallback>();

    /**
     * Callback for when a BEGIN block has been read that has no block reader installed.
     * 
     * @param callback add event handler.
     */
    public final void addBlockNotRecognized(StkFileReader.BlockCallback callback)
    {
        // This uses the same compare-and-set retry and ordering as addLineRead.
        AtomicReference<BlockCallback> localReference;
        BlockCallback initialReference, newReference;
        localReference = BlockNotRecognized;
        do
        {
            initialReference = localReference.get();
            newReference = BlockCallback.combine(initialReference, callback);
        }
        while (!localReference.compareAndSet(initialReference, newReference));
    }
    
    public final void removeBlockNotRecognized(StkFileReader.BlockCallback callback)
    {
        AtomicReference<BlockCallback> localReference;
        BlockCallback initialReference, newReference;
        localReference = BlockNotRecognized;
        do
        {
            initialReference = localReference.get();
            newReference = BlockCallback.remove(initialReference, callback);
        }
        while (!localReference.compareAndSet(initialReference, newReference));
    }
    
    private final AtomicReference<BlockCallback> BlockNotRecognized = new AtomicReference<BlockCallback>();
    

    /**
     * Adds a new block handler to the reader.
     * 
     * @param blockName The BEGIN block name, eg Classification, Schema, etc..
     * @param handler The method that will process the block lines.
     */
    public final void addHandler(@Nonnull String blockName, Handler handler)
    {
        MapHelper.add(this.m_blockHandlers, blockName, handler);
        // Every call overwrites the default. So the last handler added also serves blocks that
        // have no handler of their own and are not nested in a block that has one. For example,
        // after adding A then B, lines in an unregistered block X go to B's handler.
        this.m_defaultHandler = handler;
    }

    /**
     * Builds a StkFileReader that can read a particular BEGIN block that the top level reader does
     * not know how to read.
     * 
     * @param blockName The block to create a reader for.
     * @return The block reader
     */
    public final StkFileReader addBlockReader(@Nonnull String blockName)
    {
        // The block reader shares this stream but has its own handlers, callbacks and unread slot.
        // A line unread on this reader is not seen by it.
        StkFileReader blockReader = new StkFileReader(m_reader);

        MapHelper.add(m_blockReaders, blockName, blockReader);

        return blockReader;
    }

    /**
     * Adds a handler to an existing block reader.
     * 
     * @param tagName The tag (property) to identify the property line.
     * @param handler The event handler that will process property tag.
     */
    public final void addPropertyHandler(@Nonnull String tagName, StkFileReader.LineCallback handler)
    {
        MapHelper.add(m_propertyHandlers, tagName, handler);
    }
    
    /**
     * Unreads a line so that it is returned by the next read.
     * 
     * @param line The line to unread.
     * @exception IllegalStateException Only one line can be unread.
     */
    public final void unread(String line)
    {
        // Only one line can be pushed back. A second unread before the next read throws rather
        // than losing the first line. Unreading null leaves the slot empty.
        if (m_unreadLine != null)
        {
            throw new IllegalStateException(Localization.getOnlyOneLineCanBeUnread());
        }
        m_unreadLine = line;
    }
    
    /**
     * Reads the STK file reader and hands the read lines to the event handlers.
     */
    public final void read()
    {
        // A null block name marks the top level, where any END is an error.
        read(null);
    }

    // Splits a line into its tag and the trimmed remainder.
    @Nonnull
    private static StkTagDataPair formatTagDataPair(@Nonnull String line)
    {
        // The tag runs up to the first space or tab, and the rest is trimmed. For example, "Name\t
        // Foo Bar" gives tag "Name" and data "Foo Bar", and "END" alone gives tag "END" with empty
        // data. Callers trim first, so a non-empty line never yields an empty tag.
        if (line == null)
        {
            throw new ArgumentNullException("line");
        }

        int separatorIndex = StringHelper.indexOfAny(line, new char[] { ' ', '\t' });
        String tag;
        String data;
        if (separatorIndex < 0)
        {
            tag = line;
            data = "";
        }
        else
        {
            tag = StringHelper.substring(line, 0, separatorIndex);
            data = StringHelper.substring(line, separatorIndex).trim();
        }
        return new StkTagDataPair(tag, data);
    }

    /**
     * This returns the unread line first and clears the slot, then falls back to the stream. Null
     * means the stream has ended.
     */
    @Nullable
    private final String getNextLine()
    {
        String line;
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
     * Lines are read until the END that matches blockName, or until the stream ends. If the stream
     * ends before the matching END, this returns normally. Each BEGIN hands the stream to a nested
     * reader until its END, and reading resumes here afterwards.
     */
    private final void read(String blockName)
    {
        String line;

        StkFileReader newReader;
        // These one-element arrays serve as out parameters for MapHelper.tryGetValue.
        StkFileReader[] subReader = { null };
        LineCallback[] handler = { null };

        while ((line = getNextLine()) != null)
        {
            // Trimming before splitting keeps leading whitespace from producing an empty tag.
            line = line.trim();

            if (line.length() == 0)
            {
                continue;
            }

            StkTagDataPair property = formatTagDataPair(line);

            // Skip comments
            if (StringHelper.startsWith(property.getTag(), "#", StringComparison.ORDINAL_IGNORE_CASE))
            {
                continue;
            }

            // Any tag starting with "stk.v." is looked up under the fixed key "stk.v." rather than
            // the full tag, so one handler covers every version line.
            if (StringHelper.startsWith(property.getTag(), "stk.v.", StringComparison.ORDINAL_IGNORE_CASE))
            {
                if (!MapHelper.tryGetValue(m_propertyHandlers, "stk.v.", handler))
                {
                    this.onLineNotRecognized(line, property);
                }
                else
                {
                    handler[0].invoke(line, property);
                }
                this.onLineRead(line, property);
                continue;
            }

            // A version line is handled only by the branch above, which also passes it to
            // onLineRead. LineRead also fires for BEGIN and END lines, before they are dispatched.
            this.onLineRead(line, property);

            if (StringHelper.equals(property.getTag(), "BEGIN", StringComparison.ORDINAL_IGNORE_CASE))
            {
                // Block readers are keyed by the BEGIN data, which is the block name.
                if (!MapHelper.tryGetValue(m_blockReaders, property.getData(), subReader))
                {
                    this.onBlockNotRecognized(property.getData());
                    // An unknown block is read by a reader with no handlers or callbacks. Its
                    // lines, including any nested blocks, are consumed silently up to the matching
                    // END.
                    newReader = new StkFileReader(m_reader);
                }
                else
                {
                    // A registered block reader is reused for every block with that name.
                    newReader = subReader[0];
                }
                // This returns once the nested reader meets its END, and the loop then continues
                // with the next line.
                newReader.read(property.getData());

            }
            else if (StringHelper.equals(property.getTag(), "END", StringComparison.ORDINAL_IGNORE_CASE))
            {
                if (blockName != null && StringHelper.equals(blockName, property.getData(), StringComparison.ORDINAL_IGNORE_CASE))
                {
                    // If we were called by another reader (we have a block name) and the END
                    // matches, return without error.
                    break;
                }
                // This is reached for an END at the top level, or for one naming a block other
                // than the open one.
                throw new InvalidDataException(Localization.stkFileReaderUnexpectedEndOfBlockFound(property.getData()));
            }
            else
            {
                // Ordinary property lines are looked up by their full tag, matched
                // case-insensitively.
                if (!MapHelper.tryGetValue(m_propertyHandlers, property.getTag(), handler))
                {
                    this.onLineNotRecognized(line, property);
                }
                else
                {
                    handler[0].invoke(line, property);
                }
            }
        }
    }

    /**
     * Reads the STK file reader and hands the read lines to the event handlers.
     */
    public final void readFile()
    {
        // An empty name means no block is open. Content lines are accepted only while a block name
        // is set.
        String previousBlockStart = "";

        // Create the stack to hold the handler 
        Stack<String> blockStarts = new Stack<String>();
        // These are parallel stacks. Each BEGIN pushes the enclosing block name and the handler
        // saved for it, and each END pops both.
        Stack<Handler> handlers = new Stack<Handler>();

        Handler activeHandler = m_defaultHandler;
        Handler previousActiveHandler = activeHandler;
        if (activeHandler == null)
        {
            throw new IllegalStateException(Localization.getStkFileReaderNoHandlerInstalled());
        }

        String line;
        // This loop ignores the unread slot and never fires LineRead, LineNotRecognized or
        // BlockNotRecognized.
        while ((line = TextReaderHelper.readLine(m_reader)) != null)
        {
            line = line.trim();

            if (line.length() == 0)
            {
                continue;
            }

            // Split the line.
            StkTagDataPair pair = formatTagDataPair(line);

            // Skip comments and STK-file version
            String tag = pair.getTag();
            // Unlike read, this drops version lines, so they never reach a handler.
            if (StringHelper.startsWith(tag, "#", StringComparison.ORDINAL_IGNORE_CASE) ||
                StringHelper.startsWith(tag, "stk.v.", StringComparison.ORDINAL_IGNORE_CASE))
            {
                continue;
            }

            boolean isStart = StringHelper.equals(tag, "BEGIN", StringComparison.ORDINAL_IGNORE_CASE);
            boolean isEnd = StringHelper.equals(tag, "END", StringComparison.ORDINAL_IGNORE_CASE);
            if (isStart || isEnd)
            {
                // Determine what handler to use
                if (isStart)
                {
                    // Push the block starter to allow resume later
                    blockStarts.push(previousBlockStart);
                    // previousActiveHandler becomes the handler to fall back to while this block
                    // has no handler of its own.
                    handlers.push(previousActiveHandler);

                    // Push the current handler to allow resume later
                    previousActiveHandler = activeHandler;
                    // previousBlockStart always names the innermost open block.
                    previousBlockStart = pair.getData();
                }
                else
                {
                    // The END must name the innermost open block. The size check also rejects an
                    // END at the top level. For example, a bare "END" has empty data, which equals
                    // the top level's "" and would otherwise pass.
                    if (!StringHelper.equals(previousBlockStart, pair.getData(), StringComparison.ORDINAL_IGNORE_CASE) || blockStarts.size() == 0)
                    {
                        throw new ArgumentException(Localization.getStkFileInvalidNoMatchStartEnd());
                    }
                    previousBlockStart = blockStarts.pop();
                    previousActiveHandler = handlers.pop();
                }

                // Use current begin to be the key for the handler
                Handler[] blockHandler = { null };
                // After a BEGIN, this looks up the new block; after an END, it looks up the block
                // that is now innermost. A registered handler wins; otherwise the saved handler of
                // the enclosing level is used. For example, with a handler only for A, lines in
                // "BEGIN A / BEGIN B" go to A's handler, and after "END B" A's handler is found
                // again by name.
                if (MapHelper.tryGetValue(m_blockHandlers, previousBlockStart, blockHandler))
                {
                    activeHandler = blockHandler[0];
                    // BEGIN and END lines themselves are never passed to a handler.
                    continue;
                }
                // At the top level after the last END this is the default handler. Lines outside a
                // block throw before a handler is used.
                activeHandler = previousActiveHandler;
            }
            else if (StringHelper.isNullOrEmpty(previousBlockStart))
            {
                // This rejects content outside any block, and content inside a block opened by a
                // bare BEGIN with no name.
                throw new ArgumentException(Localization.getStkFileInvalidStartConfiguration());
            }
            else
            {
                activeHandler.invoke(line, pair);
            }
        }
        // A stream that ends with blocks still open is rejected.
        if (blockStarts.size() != 0)
        {
            throw new ArgumentException(Localization.getStkFileInvalidNoMatchStartEnd());
        }
    }

    private final void onLineRead(String line, StkTagDataPair pair)
    {
        // Reading the reference once gives a stable snapshot, so a concurrent add or remove cannot
        // change it between the null check and the call.
        LineCallback callback = LineRead.get();
        if (callback != null)
        {
            callback.invoke(line, pair);
        }
    }

    private final void onLineNotRecognized(String line, StkTagDataPair pair)
    {
        // This takes the same single-read snapshot as onLineRead.
        LineCallback callback = LineNotRecognized.get();
        if (callback != null)
        {
            callback.invoke(line, pair);
        }
    }

    private final void onBlockNotRecognized(String blockName)
    {
        // This takes the same single-read snapshot as onLineRead.
        BlockCallback callback = BlockNotRecognized.get();
        if (callback != null)
        {
            callback.invoke(blockName);
        }
    }

    /**
     * A delegate for handling a block name
     */
    public static abstract class BlockCallback extends Delegate
    {
        /**
         * A function for handling a block name
         */
        @FunctionalInterface
        public static interface Function
        {
            /**
             * Invokes the function
             *
             * @param blockName
             */
            void invoke(String blockName);
        }

        /**
         * Non-static callback constructor.
         *
         * @param target Non-null object on which callback is to be invoked.
         * @param methodName Name of method to be invoked when called.
         * @param parameterTypes Parameter types in method's formal parameter order.
         */
        public BlockCallback(@Nonnull Object target, @Nonnull String methodName, @Nonnull Class<?>... parameterTypes)
        {
            super(target, methodName, parameterTypes);
        }

        /**
         * Static callback constructor.
         *
         * @param targetType Non-null class on which (static) callback is to be invoked.
         * @param methodName Name of method to be invoked when called.
         * @param parameterTypes Parameter types in method's formal parameter order.
         */
        public BlockCallback(@Nonnull Class<?> targetType, @Nonnull String methodName, @Nonnull Class<?>... parameterTypes)
        {
            super(targetType, methodName, parameterTypes);
        }

        public BlockCallback()
        {
        }

        /**
         * Equality holds only for another BlockCallback that the Delegate base considers equal. A
         * LineCallback or Handler never matches.
         */
        @Override
        public boolean equals(Object obj)
        {
            if (obj == this)
            {
                return true;
            }
            else if (!(obj instanceof BlockCallback))
            {
                return false;
            }

            return super.equals(obj);
        }

        /**
         * @param blockName
         */
        public abstract void invoke(String blockName);

        @Deprecated
        @Internal
        protected BlockCallback removeImpl(BlockCallback that)
        {
            // A single callback removes only itself. Removing anything else returns this
            // unchanged.
            if (this.equals(that))
            {
                return null;
            }

            return this;
        }

        private static final class FunctionImpl extends BlockCallback
        {
            @Nonnull
            private final Function function;

            /*package*/ FunctionImpl(@Nonnull Function function)
            {
                this.function = function;
            }

            /*package*/ FunctionImpl(
                @Nonnull Function function,
                @Nonnull Object target,
                @Nonnull String methodName,
                @Nonnull Class<?>... parameterTypes)
            {
                super(target, methodName, parameterTypes);
                this.function = function;
            }

            /*package*/ FunctionImpl(
                @Nonnull Function function,
                @Nonnull Class<?> type,
                @Nonnull String methodName,
                @Nonnull Class<?>... parameterTypes)
            {
                super(type, methodName, parameterTypes);
                this.function = function;
            }

            @Override
            public void invoke(String blockName)
            {
                // This always runs the wrapped function. The target and method name given to the
                // other constructors reach only the Delegate base.
                function.invoke(blockName);
            }
        }

        /**
         * Creates a new instance of this class from a function.
         *
         * @param function Function to encapsulate rather than method.
         * @return Created instance.
         */
        @Nonnull
        public static BlockCallback of(@Nonnull Function function)
        {
            return new FunctionImpl(function);
        }

        /**
         * Creates a new instance of this class.
         *
         * @param function Function mapping.
         * @param target Non-null object on which callback is to be invoked.
         * @param methodName Name of method to be invoked when called.
         * @param parameterTypes Parameter types in method's formal parameter order.
         * @return Created instance.
         */
        @Nonnull
        public static BlockCallback of(
            @Nonnull Function function,
            @Nonnull Object target,
            @Nonnull String methodName,
            @Nonnull Class<?>... parameterTypes)
        {
            return new FunctionImpl(function, target, methodName, parameterTypes);
        }

        /**
         * Creates a new instance of this class.
         *
         * @param function Function mapping.
         * @param targetType Non-null class on which (static) callback is to be invoked.
         * @param methodName Name of method to be invoked when called.
         * @param parameterTypes Parameter types in method's formal parameter order.
         * @return Created instance.
         */
        @Nonnull
        public static BlockCallback of(
            @Nonnull Function function,
            @Nonnull Class<?> targetType,
            @Nonnull String methodName,
            @Nonnull Class<?>... parameterTypes)
        {
            return new FunctionImpl(function, targetType, methodName, parameterTypes);
        }

        /**
         * This holds the callbacks joined by combine and invokes them in list order.
         */
        private static final class Multicast extends BlockCallback implements MulticastDelegate<BlockCallback>
        {
            @Nonnull
            private final MulticastList<BlockCallback> delegates;

            public Multicast(@Nonnull BlockCallback d1, @Nonnull BlockCallback d2)
            {
                delegates = new MulticastList<BlockCallback>(d1, d2);
            }

            public Multicast(@Nonnull MulticastList<BlockCallback> delegates)
            {
                this.delegates = delegates;
            }

            @Override
            public void invoke(String blockName)
            {
                // Callbacks run in the order they were combined. An exception from one stops the
                // rest from running.
                for (BlockCallback d : delegates.list())
                {
                    d.invoke(blockName);
                }
            }

            @Override
            public Method getMethod()
            {
                // A multicast reports the method and target of its last callback.
                return delegates.last().getMethod();
            }

            @Override
            public Object getTarget()
            {
                return delegates.last().getTarget();
            }

            @Nonnull
            @Override
            public MulticastList<BlockCallback> list()
            {
                return delegates;
            }

            @Override
            public boolean equals(Object obj)
            {
                if (obj == this)
                {
                    return true;
                }
                else if (!(obj instanceof Multicast))
                {
                    return false;
                }

                Multicast that = (Multicast)obj;
                // Two multicasts are equal when their lists are equal. A multicast never equals a
                // single callback.
                return delegates.equals(that.delegates);
            }

            @Override
            public int hashCode()
            {
                return delegates.hashCode();
            }

            @Override
            protected BlockCallback removeImpl(BlockCallback that)
            {
                // Removing an equal multicast clears everything; otherwise removeLast drops the
                // value from the list.
                if (this.equals(that))
                {
                    return null;
                }

                return new Multicast(delegates.removeLast(that));
            }
        }

        /**
         * Combine callbacks together.
         *
         * @param d1 First callback; may be null.
         * @param d2 Second callback; may be null.
         * @return Resultant callback.
         */
        @Nullable
        public static BlockCallback combine(@Nullable BlockCallback d1, @Nullable BlockCallback d2)
        {
            // If either side is null, the other is returned unchanged, so combine(null, null) is
            // null.
            if (d1 == null)
            {
                return d2;
            }
            else if (d2 == null)
            {
                return d1;
            }

            // d1 runs before d2.
            return new Multicast(d1, d2);
        }

        /**
         * Remove callback from combined callback.
         *
         * @param source Source callback; may be null.
         * @param value Value callback; may be null.
         * @return Resultant callback.
         */
        @Nullable
        public static BlockCallback remove(@Nullable BlockCallback source, @Nullable BlockCallback value)
        {
            // Removing from null gives null, and removing null changes nothing.
            if (source == null)
            {
                return null;
            }
            else if (value == null)
            {
                return source;
            }

            return source.removeImpl(value);
        }
    }

    /**
     * A delegate for handling a token+data line
     */
    public static abstract class LineCallback extends Delegate
    {
        /**
         * Non-static callback constructor.
         *
         * @param target Non-null object on which callback is to be invoked.
         * @param methodName Name of method to be invoked when called.
         * @param parameterTypes Parameter types in method's formal parameter order.
         */
        public LineCallback(@Nonnull Object target, @Nonnull String methodName, @Nonnull Class<?>... parameterTypes)
        {
            super(target, methodName, parameterTypes);
        }

        /**
         * Static callback constructor.
         *
         * @param targetType Non-null class on which (static) callback is to be invoked.
         * @param methodName Name of method to be invoked when called.
         * @param parameterTypes Parameter types in method's formal parameter order.
         */
        public LineCallback(@Nonnull Class<?> targetType, @Nonnull String methodName, @Nonnull Class<?>... parameterTypes)
        {
            super(targetType, methodName, parameterTypes);
        }

        public LineCallback()
        {
        }

        /**
         * This follows the same equality rule as BlockCallback, limited to LineCallback instances.
         */
        @Override
        public boolean equals(Object obj)
        {
            if (obj == this)
            {
                return true;
            }
            else if (!(obj instanceof LineCallback))
            {
                return false;
            }

            return super.equals(obj);
        }

        /**
         * @param line
         * @param tagDataPair
         */
        public abstract void invoke(String line, StkTagDataPair tagDataPair);

        @Deprecated
        @Internal
        protected LineCallback removeImpl(LineCallback that)
        {
            // A single callback removes only itself. Removing anything else returns this
            // unchanged.
            if (this.equals(that))
            {
                return null;
            }

            return this;
        }

        @FunctionalInterface
        public static interface Function
        {
            /**
             * Invokes the function
             *
             * @param line
             * @param tagDataPair
             */
            void invoke(String line, StkTagDataPair tagDataPair);
        }

        private static final class FunctionImpl extends LineCallback
        {
            @Nonnull
            private final Function function;

            /*package*/ FunctionImpl(@Nonnull Function function)
            {
                this.function = function;
            }

            /*package*/ FunctionImpl(
                @Nonnull Function function,
                @Nonnull Object target,
                @Nonnull String methodName,
                @Nonnull Class<?>... parameterTypes)
            {
                super(target, methodName, parameterTypes);
                this.function = function;
            }

            /*package*/ FunctionImpl(
                @Nonnull Function function,
                @Nonnull Class<?> type,
                @Nonnull String methodName,
                @Nonnull Class<?>... parameterTypes)
            {
                super(type, methodName, parameterTypes);
                this.function = function;
            }

            @Override
            public void invoke(String line, StkTagDataPair tagDataPair)
            {
                // This always runs the wrapped function. The target and method name reach only the
                // Delegate base.
                function.invoke(line, tagDataPair);
            }
        }

        /**
         * Creates a new instance of this class from a function.
         *
         * @param function Function to encapsulate rather than method.
         * @return Created instance.
         */
        @Nonnull
        public static LineCallback of(@Nonnull Function function)
        {
            return new FunctionImpl(function);
        }

        /**
         * Creates a new instance of this class.
         *
         * @param function Function mapping.
         * @param target Non-null object on which callback is to be invoked.
         * @param methodName Name of method to be invoked when called.
         * @param parameterTypes Parameter types in method's formal parameter order.
         * @return Created instance.
         */
        @Nonnull
        public static LineCallback of(
            @Nonnull Function function,
            @Nonnull Object target,
            @Nonnull String methodName,
            @Nonnull Class<?>... parameterTypes)
        {
            return new FunctionImpl(function, target, methodName, parameterTypes);
        }

        /**
         * Creates a new instance of this class.
         *
         * @param function Function mapping.
         * @param targetType Non-null class on which (static) callback is to be invoked.
         * @param methodName Name of method to be invoked when called.
         * @param parameterTypes Parameter types in method's formal parameter order.
         * @return Created instance.
         */
        @Nonnull
        public static LineCallback of(
            @Nonnull Function function,
            @Nonnull Class<?> targetType,
            @Nonnull String methodName,
            @Nonnull Class<?>... parameterTypes)
        {
            return new FunctionImpl(function, targetType, methodName, parameterTypes);
        }

        private static final class Multicast extends LineCallback implements MulticastDelegate<LineCallback>
        {
            @Nonnull
            private final MulticastList<LineCallback> delegates;

            public Multicast(@Nonnull LineCallback d1, @Nonnull LineCallback d2)
            {
                delegates = new MulticastList<LineCallback>(d1, d2);
            }

            public Multicast(@Nonnull MulticastList<LineCallback> delegates)
            {
                this.delegates = delegates;
            }

            @Override
            public void invoke(String line, StkTagDataPair tagDataPair)
            {
                // Callbacks run in the order they were combined. An exception from one stops the
                // rest from running.
                for (LineCallback d : delegates.list())
                {
                    d.invoke(line, tagDataPair);
                }
            }

            @Override
            public Method getMethod()
            {
                // A multicast reports the method and target of its last callback.
                return delegates.last().getMethod();
            }

            @Override
            public Object getTarget()
            {
                return delegates.last().getTarget();
            }

            @Nonnull
            @Override
            public MulticastList<LineCallback> list()
            {
                return delegates;
            }

            @Override
            public boolean equals(Object obj)
            {
                if (obj == this)
                {
                    return true;
                }
                else if (!(obj instanceof Multicast))
                {
                    return false;
                }

                Multicast that = (Multicast)obj;
                return delegates.equals(that.delegates);
            }

            @Override
            public int hashCode()
            {
                return delegates.hashCode();
            }

            @Override
            protected LineCallback removeImpl(LineCallback that)
            {
                // Removing an equal multicast clears everything; otherwise removeLast drops the
                // value from the list.
                if (this.equals(that))
                {
                    return null;
                }

                return new Multicast(delegates.removeLast(that));
            }
        }

        /**
         * Combine callbacks together.
         *
         * @param d1 First callback; may be null.
         * @param d2 Second callback; may be null.
         * @return Resultant callback.
         */
        @Nullable
        public static LineCallback combine(@Nullable LineCallback d1, @Nullable LineCallback d2)
        {
            // If either side is null, the other is returned unchanged. When both are set, d1 runs
            // before d2.
            if (d1 == null)
            {
                return d2;
            }
            else if (d2 == null)
            {
                return d1;
            }

            return new Multicast(d1, d2);
        }

        /**
         * Remove callback from combined callback.
         *
         * @param source Source callback; may be null.
         * @param value Value callback; may be null.
         * @return Resultant callback.
         */
        @Nullable
        public static LineCallback remove(@Nullable LineCallback source, @Nullable LineCallback value)
        {
            // Removing from null gives null, and removing null changes nothing.
            if (source == null)
            {
                return null;
            }
            else if (value == null)
            {
                return source;
            }

            return source.removeImpl(value);
        }
    }

    /**
     * A delegate for handling a token+data line
     */
    public static abstract class Handler extends Delegate
    {
        /**
         * A function for handling a token+data line
         */
        @FunctionalInterface
        public static interface Function
        {
            /**
             * Invokes the function
             *
             * @param line
             * @param tagDataPair
             */
            void invoke(String line, StkTagDataPair tagDataPair);
        }

        /**
         * Non-static callback constructor.
         *
         * @param target Non-null object on which callback is to be invoked.
         * @param methodName Name of method to be invoked when called.
         * @param parameterTypes Parameter types in method's formal parameter order.
         */
        public Handler(@Nonnull Object target, @Nonnull String methodName, @Nonnull Class<?>... parameterTypes)
        {
            super(target, methodName, parameterTypes);
        }

        /**
         * Static callback constructor.
         *
         * @param targetType Non-null class on which (static) callback is to be invoked.
         * @param methodName Name of method to be invoked when called.
         * @param parameterTypes Parameter types in method's formal parameter order.
         */
        public Handler(@Nonnull Class<?> targetType, @Nonnull String methodName, @Nonnull Class<?>... parameterTypes)
        {
            super(targetType, methodName, parameterTypes);
        }

        public Handler()
        {
        }

        /**
         * Unlike the callback types, Handler has no combine or remove, so each block name maps to
         * one handler.
         */
        @Override
        public boolean equals(Object obj)
        {
            if (obj == this)
            {
                return true;
            }
            else if (!(obj instanceof Handler))
            {
                return false;
            }

            return super.equals(obj);
        }

        /**
         * @param line
         * @param tagDataPair
         */
        public abstract void invoke(String line, StkTagDataPair tagDataPair);

        private static final class FunctionImpl extends Handler
        {
            @Nonnull
            private final Function function;

            /*package*/ FunctionImpl(@Nonnull Function function)
            {
                this.function = function;
            }

            /*package*/ FunctionImpl(
                @Nonnull Function function,
                @Nonnull Object target,
                @Nonnull String methodName,
                @Nonnull Class<?>... parameterTypes)
            {
                super(target, methodName, parameterTypes);
                this.function = function;
            }

            /*package*/ FunctionImpl(
                @Nonnull Function function,
                @Nonnull Class<?> type,
                @Nonnull String methodName,
                @Nonnull Class<?>... parameterTypes)
            {
                super(type, methodName, parameterTypes);
                this.function = function;
            }

            @Override
            public void invoke(String line, StkTagDataPair tagDataPair)
            {
                // This always runs the wrapped function. The target and method name reach only the
                // Delegate base.
                function.invoke(line, tagDataPair);
            }
        }

        /**
         * Creates a new instance of this class from a function.
         *
         * @param function Function to encapsulate rather than method.
         * @return Created instance.
         */
        @Nonnull
        public static Handler of(@Nonnull Function function)
        {
            return new FunctionImpl(function);
        }

        /**
         * Creates a new instance of this class.
         *
         * @param function Function mapping.
         * @param target Non-null object on which callback is to be invoked.
         * @param methodName Name of method to be invoked when called.
         * @param parameterTypes Parameter types in method's formal parameter order.
         * @return Created instance.
         */
        @Nonnull
        public static Handler of(
            @Nonnull Function function,
            @Nonnull Object target,
            @Nonnull String methodName,
            @Nonnull Class<?>... parameterTypes)
        {
            return new FunctionImpl(function, target, methodName, parameterTypes);
        }

        /**
         * Creates a new instance of this class.
         *
         * @param function Function mapping.
         * @param targetType Non-null class on which (static) callback is to be invoked.
         * @param methodName Name of method to be invoked when called.
         * @param parameterTypes Parameter types in method's formal parameter order.
         * @return Created instance.
         */
        @Nonnull
        public static Handler of(
            @Nonnull Function function,
            @Nonnull Class<?> targetType,
            @Nonnull String methodName,
            @Nonnull Class<?>... parameterTypes)
        {
            return new FunctionImpl(function, targetType, methodName, parameterTypes);
        }
    }
}
