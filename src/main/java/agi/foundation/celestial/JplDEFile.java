package agi.foundation.celestial;

import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
import agi.foundation.IEvaluator;
import agi.foundation.Localization;
import agi.foundation.Motion1;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.ArgumentOutOfRangeException;
import agi.foundation.compatibility.ArrayHelper;
import agi.foundation.compatibility.BinaryReader;
import agi.foundation.compatibility.Converter;
import agi.foundation.compatibility.DisposeHelper;
import agi.foundation.compatibility.EncodingHelper;
import agi.foundation.compatibility.FileAccess;
import agi.foundation.compatibility.FileMode;
import agi.foundation.compatibility.GeneratorIterator;
import agi.foundation.compatibility.ICloneable;
import agi.foundation.compatibility.ListHelper;
import agi.foundation.compatibility.SeekOrigin;
import agi.foundation.compatibility.StreamHelper;
import agi.foundation.compatibility.ValueType;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.FileStreamFactory;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.StreamFactory;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeInterval;
import agi.foundation.time.TimeIntervalCollection;
import agi.foundation.time.TimeStandard;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
  Encapsulates access to a file of ephemeris data in the JPL Development Ephemeris format.
  
  Evaluate the data of a specific index using the {@link JplDEFileEvaluator} returned by
  {@link JplDEFile#getEvaluator(JplDEDataIndex)}.
  
  

*/
public class JplDEFile extends DefinitionalObject {
	/**
	  Initializes a new instance of the JplDEFile class for the specified file.
	  
	 @param filename The name of the file from which to read the ephemeris data.
	 @throws LicenseException This component requires a valid license for use and none was found.
	  
	*/
	public JplDEFile(@Nonnull String filename) {
		// The null check lives in createFileStreamFactory because this(...) must be the first
		// statement of a constructor.
		this(createFileStreamFactory(filename));
	}
	
	
	/**
	  Initializes a new instance of the JplDeFile class loaded from the given <see cref="StreamFactory"/>.
	  
	 @param streamFactory The factory of streams from which to load the ephemeris data.
	 @throws LicenseException This component requires a valid license for use and none was found.
	  
	*/
	public JplDEFile(@Nonnull StreamFactory streamFactory) {
		if (streamFactory == null) {
			throw new ArgumentNullException("streamFactory");
		}
		
		// The license is checked before the stream is opened, so an unlicensed caller never
		// touches the file.
		ComponentLibrary.getModels().validateLicense();
		
		// Every slot gets an Index. Slots not filled from the header below keep all-zero fields,
		// so no lookup ever sees a null entry.
		m_indices = new Index[JplDEDataIndex.NUMBER_OF_INDEXES.getValue()];
		for (int ii = 0; ii < JplDEDataIndex.NUMBER_OF_INDEXES.getValue(); ++ii) {
			m_indices[ii] = new Index();
		}
		
		m_streamFactory = streamFactory;
		// Header fields are read strictly in file order. Moving or dropping any read shifts every
		// field after it.
		final BinaryReader reader = new BinaryReader(streamFactory.openStream());
		try {
			// The titles are three fixed 84-byte fields at the very start of the file.
			m_titles = new String[MaxTitles];
			for (int titlesIndex = 0; titlesIndex < MaxTitles; ++titlesIndex) {
				m_titles[titlesIndex] = readString(reader, MaxTitleLength);
			}
			
			// Names are read for all 400 slots, but only the first numConstants are paired with
			// values below.
			final String[] constantNames = new String[MaxConstants];
			for (int namesIndex = 0; namesIndex < MaxConstants; ++namesIndex) {
				constantNames[namesIndex] = readString(reader, MaxConstantNameLength);
			}
			
			// Epochs are stored as Julian Ephemeris Dates on the TDB scale.
			m_initialEpoch = jedToJulianDate(reader.readDouble());
			m_finalEpoch = jedToJulianDate(reader.readDouble());
			m_daysPerBlock = reader.readDouble();
			final int numConstants = reader.readInt();
			
			// Skip two header values that are not used.
			reader.readDouble();
			reader.readDouble();
			
			// The first twelve coefficient triples sit together. The thirteenth comes after one
			// unrelated int, so it is read separately.
			for (int ii = 0; ii < 12; ++ii) {
				// The file stores 1-based positions. Subtracting 1 makes FirstCoefficient a
				// 0-based offset, in doubles, within a block.
				m_indices[ii].FirstCoefficient = reader.readInt() - 1;
				m_indices[ii].NumCoefficientsPerCoord = reader.readInt();
				m_indices[ii].NumCoefficientSets = reader.readInt();
			}
			// Skips the int that separates the twelfth and thirteenth triples.
			reader.readInt();
			
			m_indices[12].FirstCoefficient = reader.readInt() - 1;
			m_indices[12].NumCoefficientsPerCoord = reader.readInt();
			m_indices[12].NumCoefficientSets = reader.readInt();
			
			// Find the index whose coefficients come last in each block
			int maxIndex = 0;
			// Entries with no coefficients per coordinate are not present in the file, so they are
			// never chosen.
			for (int checkIndex = 0; checkIndex < 13; ++checkIndex) {
				if ((m_indices[checkIndex].NumCoefficientsPerCoord > 0) && (m_indices[checkIndex].FirstCoefficient > m_indices[maxIndex].FirstCoefficient)) {
					maxIndex = checkIndex;
				}
			}
			
			// The block length in doubles is the last entry's start plus its coefficient count.
			// Nutation has two coordinates and every other entry has three. For example, a start
			// of 800 with 13 coefficients, 4 sets and 3 coordinates gives 800 + 156 = 956 doubles,
			// or 7648 bytes.
			m_doublesPerBlock = m_indices[maxIndex].FirstCoefficient + m_indices[maxIndex].NumCoefficientsPerCoord * m_indices[maxIndex].NumCoefficientSets * (maxIndex == JplDEDataIndex.NUTATION.getValue() ? 2 : 3);
			m_blockSize = m_doublesPerBlock * 8;
			
			// Constant values begin at the second block, so the seek skips exactly one block.
			// These two header blocks are why data blocks start at block 2.
			StreamHelper.seek(reader.getBaseStream(), m_blockSize, SeekOrigin.BEGIN);
			
			// numConstants must not exceed 400, the size of constantNames. A repeated name keeps
			// the later value.
			for (int jj = 0; jj < numConstants; ++jj) {
				m_constants.put(constantNames[jj], reader.readDouble());
			}
			
			// Integer division drops any trailing partial block. The count includes the two header
			// blocks.
			m_numberOfBlocks = (int)(StreamHelper.getLength(reader.getBaseStream()) / m_blockSize);
		}finally {
			// Only this header reader is closed here. Evaluators open their own streams from
			// m_streamFactory.
			DisposeHelper.dispose(reader);
		}
	}
	
	// Private utility constructor used in cloning
	
	
	protected JplDEFile(@Nonnull JplDEFile source, @Nonnull CopyContext context) {
		super(source, context);
		m_blockSize = source.m_blockSize;
		// Reference fields go through the copy context, which decides whether the copy shares or
		// duplicates them. Value fields are copied directly.
		m_constants = context.<Map<String, Double>>updateReference(source.m_constants);
		m_daysPerBlock = source.m_daysPerBlock;
		m_doublesPerBlock = source.m_doublesPerBlock;
		m_finalEpoch = source.m_finalEpoch;
		m_indices = context.<Index[]>updateReference(source.m_indices);
		m_initialEpoch = source.m_initialEpoch;
		m_numberOfBlocks = source.m_numberOfBlocks;
		m_streamFactory = context.<StreamFactory>updateReference(source.m_streamFactory);
		m_titles = context.<String[]>updateReference(source.m_titles);
	}
	
	/**
	 @exclude 
	*/
	
	
	public Object clone(CopyContext context) {
		return new JplDEFile(this, context);
	}
	
	/**
	 @exclude 
	*/
	protected final boolean checkForSameDefinition(DefinitionalObject obj) {
		final JplDEFile other = obj instanceof JplDEFile ? (JplDEFile)obj : (JplDEFile)null;
		// Two files have the same definition only if every header-derived field and the stream
		// factory match, and the type-specific overload below also agrees.
		return other != null && areSameDefinition(m_blockSize, other.m_blockSize) && DefinitionalObject.dictionaryItemsAreSameDefinition(m_constants, other.m_constants) && areSameDefinition(m_daysPerBlock, other.m_daysPerBlock) && areSameDefinition(m_doublesPerBlock, other.m_doublesPerBlock) && areSameDefinition(m_finalEpoch, other.m_finalEpoch) && DefinitionalObject.collectionItemsAreSameDefinition(ArrayHelper.<Index>arrayAsList(m_indices), ArrayHelper.<Index>arrayAsList(other.m_indices)) && areSameDefinition(m_initialEpoch, other.m_initialEpoch) && areSameDefinition(m_numberOfBlocks, other.m_numberOfBlocks) && areSameDefinition(m_streamFactory, other.m_streamFactory) && DefinitionalObject.collectionItemsAreSameDefinition(ArrayHelper.<String>arrayAsList(m_titles), ArrayHelper.<String>arrayAsList(other.m_titles)) && checkForSameDefinition(other);
	}
	
	/**
	 @exclude 
	*/
	
	protected boolean checkForSameDefinition(JplDEFile other) {
		// Requiring the exact class keeps a subclass from comparing equal to a plain JplDEFile.
		return other != null && other.getClass() == JplDEFile.class;
	}
	
	/**
	 @exclude 
	*/
	@Override
	protected int computeCurrentDefinitionHashCode() {
		// Hashes the same fields that checkForSameDefinition compares, so equal definitions give
		// equal hashes.
		return HashCode.combine(-1889996758, super.computeCurrentDefinitionHashCode(), getDefinitionHashCode(m_blockSize), DefinitionalObject.getDictionaryHashCode(m_constants), getDefinitionHashCode(m_doublesPerBlock), getDefinitionHashCode(m_daysPerBlock), DefinitionalObject.getDefinitionHashCode(m_finalEpoch), DefinitionalObject.getCollectionHashCode(ArrayHelper.<Index>arrayAsList(m_indices)), DefinitionalObject.getDefinitionHashCode(m_initialEpoch), getDefinitionHashCode(m_numberOfBlocks), DefinitionalObject.getDefinitionHashCode(m_streamFactory), DefinitionalObject.getCollectionHashCode(ArrayHelper.<String>arrayAsList(m_titles)));
	}
	
	
	/**
	  
	 @exclude 
	*/
	@Nonnull
	private static FileStreamFactory createFileStreamFactory(@Nonnull String filename) {
		if (filename == null) {
			throw new ArgumentNullException("fileName");
		}
		// The file is opened read-only and must already exist.
		return new FileStreamFactory(filename, FileMode.OPEN, FileAccess.READ);
	}
	
	/**
	  Gets the value of a property of this JPL ephemeris file by its string identifier.
	  
	 @param key The property identifier.
	 @return Returns the value of the {@code JplDEFile}'s property.
	  
	*/
	public final double getConstantValue(String key) {
		// A key that is not in the file gives null, which fails when unboxed to double.
		return m_constants.get(key);
	}
	
	
	/**
	  Gets the collection of unique string identifiers for the properties of this JPL ephemeris file.
	  
	  This list can be used as input to the {@link JplDEFile#getConstantValue(String)} function.
	  
	 @return Returns the collection of the identifiers of the {@code JplDEFile}'s properties.
	  
	*/
	public final Iterable<String> getConstants() {
		// Keys are produced lazily, in the order they were read from the file.
		return new _GeneratorIterator();
	}
	
	private class _GeneratorIterator extends GeneratorIterator<String> {
		@SuppressWarnings("ucd")
		public _GeneratorIterator() {
		}
		
		@SuppressWarnings("all")
		protected void generate() {
			final Iterator<String> keyIterator;
			String pair;

			keyIterator = m_constants.keySet().iterator();
			while (keyIterator.hasNext()) {
				pair = keyIterator.next();
				this.yield(pair);
			}
		}

	}
	
	
	/**
	  Gets the informational titles of this JPL ephemeris file.
	  
	 @return Returns the collection of informational titled of this {@code JplDEFile}.
	  
	*/
	@Nonnull
	public final List<String> getTitles() {
		// Callers get a read-only view, so the titles cannot be changed through it.
		return ArrayHelper.<String>asReadOnly(m_titles);
	}
	
	/**
	  Gets the initial epoch of this JPL ephemeris file.
	  
	 @return The initial epoch of this {@code JplDEFile}.
	  
	*/
	@Nonnull
	public final JulianDate getInitialEpoch() {
		return m_initialEpoch;
	}
	
	/**
	  Gets the final epoch of this JPL ephemeris file.
	  
	 @return The final epoch of this {@code JplDEFile}
	  
	*/
	@Nonnull
	public final JulianDate getFinalEpoch() {
		return m_finalEpoch;
	}
	
	/**
	  Gets the number of days covered by each block of this JPL ephemeris file. Each block contains a set of data for the time span that specifies a set of Chebyshev polynomial coefficients.
	  
	 @return The days per block.
	  
	*/
	public final double getDaysPerBlock() {
		return m_daysPerBlock;
	}
	
	/**
	  Gets a {@link agi.foundation.celestial.JplDEFileEvaluator} for the requested data that can be used to compute its values.
	  
	 @param dataIndex The data required, e.g. {@link agi.foundation.celestial.JplDEDataIndex#NUTATION}
	 @return A {@link agi.foundation.celestial.JplDEFileEvaluator} which will compute the requested data.
	  
	*/
	@Nonnull
	public final JplDEFileEvaluator getEvaluator(@Nonnull final JplDEDataIndex dataIndex) {
		return EvaluatorGroup.<JplDEFileEvaluator>getOptimized(new EvaluatorGroup.Callback0<JplDEFileEvaluator>() { public JplDEFileEvaluator invoke(EvaluatorGroup group) { return getEvaluator(dataIndex, group); } });
	}
	
	
	/**
	  Gets a {@link agi.foundation.celestial.JplDEFileEvaluator} in the specified EvaluatorGroup for the requested data that can be used to compute its values.
	  
	 @param dataIndex The data required, e.g. {@link agi.foundation.celestial.JplDEDataIndex#NUTATION}
	 @param group The {@link agi.foundation.EvaluatorGroup} to add the evaluator to.
	 @return A {@link agi.foundation.celestial.JplDEFileEvaluator} which will compute the requested data.
	  
	*/
	@Nonnull
	public final JplDEFileEvaluator getEvaluator(@Nonnull final JplDEDataIndex dataIndex, @Nonnull final EvaluatorGroup group) {
		if (group == null) {
			throw new ArgumentNullException("group");
		}
		return group.<JplDEFileEvaluator>createEvaluator(new EvaluatorGroup.Callback1<JplDEFileEvaluator, JplDEDataIndex>(JplDEFile.this, "createEvaluator", EvaluatorGroup.class, JplDEDataIndex.class) { public JplDEFileEvaluator invoke(EvaluatorGroup group_, @Nonnull JplDEDataIndex dataIndex_) { return createEvaluator(group_, dataIndex_); } }, dataIndex);
	}
	
	
	// Creates an {@link agi.foundation.celestial.JplDEFile.Evaluator}
	@Nonnull
	private JplDEFileEvaluator createEvaluator(@Nonnull EvaluatorGroup group, @Nonnull JplDEDataIndex index) {
		// Nutation has two coordinates per set and every other entry has three, matching the
		// block-size calculation in the constructor.
		int numCoords = 3;
		if (index == JplDEDataIndex.NUTATION) {
			numCoords = 2;
		}

		// Get what we need from the header info.
		int firstCoefficient, numberOfCoefficients, coefficientSets;
		final int theIndex = index.getValue();
		firstCoefficient = m_indices[theIndex].FirstCoefficient;
		numberOfCoefficients = m_indices[theIndex].NumCoefficientsPerCoord;
		coefficientSets = m_indices[theIndex].NumCoefficientSets;

		// Each evaluator gets the file's full span as its availability interval.
		final TimeInterval interval = new TimeInterval(m_initialEpoch, m_finalEpoch);
		return new Evaluator(group, m_streamFactory, interval, m_doublesPerBlock, m_blockSize, m_daysPerBlock, numCoords, firstCoefficient, numberOfCoefficients, coefficientSets, m_numberOfBlocks);
	}
	
	/**
	  Takes a Julian Ephemeris Date (JED) as a {@link java.lang.Double} and returns the equivalent {@link agi.foundation.time.JulianDate} in the barycentric dynamical time (TDB) time standard.
	  
	 @param jedTime The Julian Ephemeris Date as a {@link java.lang.Double} to convert to a {@link agi.foundation.time.JulianDate} on the TDB time scale.
	 @return The Julian Ephemeris Date converted to a {@link agi.foundation.time.JulianDate} on the TDB time scale.
	  
	*/
	@Nonnull
	public static JulianDate jedToJulianDate(double jedTime) {
		return new JulianDate(jedTime, TimeStandard.getBarycentricDynamicalTime());
	}		
	
	/**
	  Takes a {@link agi.foundation.time.JulianDate} in any {@link agi.foundation.time.TimeStandard} and returns the Julian Ephemeris Date (JED).
	  
	 @param dateTime The {@link agi.foundation.time.JulianDate} whose date to convert to ephemeris format.
	 @return The Julian Ephemeris Date.
	  
	*/
	public static double julianDateToJed(@Nonnull JulianDate dateTime) {
		return dateTime.toTimeStandard(TimeStandard.getBarycentricDynamicalTime()).getTotalDays();
	}
	
	@Nonnull
	private static String readString(@Nonnull BinaryReader br, int size) {
		byte[] buffer = br.readBytes(size);
		// Fields are fixed-width and padded with NUL bytes. Turning them into spaces lets the trim
		// below strip the padding.
		@Nonnull String bufferAsUnicode = EncodingHelper.getString(StandardCharsets.UTF_8, buffer, 0, buffer.length);

		// Replace zeros with spaces
		bufferAsUnicode = bufferAsUnicode.replace('\0', ' ');
		
		// Trim the string to remove any excess whitespace.
		bufferAsUnicode = bufferAsUnicode.trim();
		
		return bufferAsUnicode;
	}
	
	/**
	 * These are the field counts and byte widths of the fixed header layout. Changing any one
	 * misaligns every later read.
	 */
	private static final int MaxConstants = 400;
	private static final int MaxConstantNameLength = 6;
	private static final int MaxTitles = 3;
	private static final int MaxTitleLength = 84;
	
	@Nonnull
	private String[] m_titles;
	@Nonnull
	private JulianDate m_initialEpoch=new JulianDate();
	@Nonnull
	private JulianDate m_finalEpoch=new JulianDate();
	private double m_daysPerBlock;
	@Nonnull
	private StreamFactory m_streamFactory;
	private Index[] m_indices;
	/**
	 * Insertion order keeps the constants in the order they appear in the file.
	 */
	private Map<String, Double> m_constants = new LinkedHashMap<String, Double>();
	private int m_doublesPerBlock;
	private int m_blockSize;
	private int m_numberOfBlocks;
	
	// Index for the positional data of the solar system bodies
	private static final class Index implements ValueType, ICloneable {
		/**
		 * 0-based offset, in doubles, of this entry's first coefficient within each block.
		 */
		public int FirstCoefficient;
		public int NumCoefficientsPerCoord;
		/**
		 * Number of sub-intervals each block is split into for this entry.
		 */
		public int NumCoefficientSets;
		
		/**
		 @exclude 
		*/
		
		
		public Index() {
			// Since this is internal, don't bother initializing
		}
		
		/**
		 @exclude 
		*/
		@Override
		@Nonnull
		public final Index clone() {
			try {
				// All fields are ints, so the shallow copy is a complete copy.
				return (Index)super.clone();
			}catch (CloneNotSupportedException e) {
				throw new AssertionError(); 
			}
		}
		
		/**
		 @exclude 
		*/
		@Override
		public boolean equals(Object obj) {
			if (obj == this) {
				return true;
			}
			if (!(obj instanceof Index)) {
				return false;
			}
			
			final Index other = (Index)obj;
			// Two entries are equal when all three layout fields match. hashCode uses the same
			// three fields.
			return FirstCoefficient == other.FirstCoefficient && NumCoefficientsPerCoord == other.NumCoefficientsPerCoord && NumCoefficientSets == other.NumCoefficientSets;
		}
		
		/**
		 @exclude 
		*/
		@Override
		public int hashCode() {
			int hashCode = 17;
			hashCode = (31 * hashCode) + FirstCoefficient;
			hashCode = (31 * hashCode) + NumCoefficientsPerCoord;
			hashCode = (31 * hashCode) + NumCoefficientSets;
			return hashCode;
		}
	}
	
	
	/**
	  Provides a mechanism to compute data stored in a {@link agi.foundation.celestial.JplDEFile}.
	  
	 @threading This evaluator is not thread safe.
	  
	*/
	private static final class Evaluator extends JplDEFileEvaluator {
		
		
		/**
		 @exclude 
		*/
		public Evaluator(@Nonnull EvaluatorGroup group, @Nonnull StreamFactory streamFactory, @Nonnull TimeInterval interval, int doublesPerBlock, int blockSize, double daysPerBlock, int numberOfCoordinates, int firstCoefficient, int numberOfCoefficientsPerCoordinate, int numberOfCoefficientSets, int numberOfBlocks) {
			super(group);
			
			if (interval == null) {
				throw new ArgumentNullException("interval");
			}
			
			m_streamFactory = streamFactory;
			// The interval is converted to TDB so that day differences in computeMotion are on the
			// file's time scale.
			m_interval = interval.toTimeStandard(TimeStandard.getBarycentricDynamicalTime());
			// This is the span's length in days. computeMotion rejects offsets outside 0 to this
			// value.
			m_intervalTotalDays = m_interval.getStart().daysDifference(m_interval.getStop());
			m_doublesPerBlock = doublesPerBlock;
			m_blockSize = blockSize;
			m_daysPerBlock = daysPerBlock;
			m_numberOfCoordinates = numberOfCoordinates;
			m_firstCoefficient = firstCoefficient;
			m_numberOfCoefficientsPerCoordinate = numberOfCoefficientsPerCoordinate;
			m_numberOfCoefficientSets = numberOfCoefficientSets;
			m_numberOfDataBlocks = numberOfBlocks;
		}
		
		// Private utility constructor used in cloning
		
		
		private Evaluator(@Nonnull Evaluator source, @Nonnull CopyContext context) {
			super(source, context);
			m_streamFactory = context.<StreamFactory>updateReference(source.m_streamFactory);
			m_interval = source.m_interval;
			m_intervalTotalDays = source.m_intervalTotalDays;
			m_doublesPerBlock = source.m_doublesPerBlock;
			m_blockSize = source.m_blockSize;
			m_daysPerBlock = source.m_daysPerBlock;
			m_numberOfCoordinates = source.m_numberOfCoordinates;
			m_firstCoefficient = source.m_firstCoefficient;
			m_numberOfCoefficientsPerCoordinate = source.m_numberOfCoefficientsPerCoordinate;
			m_numberOfCoefficientSets = source.m_numberOfCoefficientSets;
			m_numberOfDataBlocks = source.m_numberOfDataBlocks;
			m_lastBlockIndex = source.m_lastBlockIndex;
			m_lastBlockNum = source.m_lastBlockNum;
			// The block list and the polynomials are copied so the clone's cache and polynomial
			// state change independently of the source. m_stream is not copied, so the clone opens
			// its own stream on its first read.
			m_blockNums = new ArrayList<Integer>(source.m_blockNums);
			m_blockSize = source.m_blockSize;
			m_chebyshevPolynomials = ListHelper.<ChebyshevPolynomial, ChebyshevPolynomial>convertAll(source.m_chebyshevPolynomials, new Converter<ChebyshevPolynomial, ChebyshevPolynomial>() { public ChebyshevPolynomial invoke(ChebyshevPolynomial p) { return new ChebyshevPolynomial(p.getX(), p.getCoefficients(), p.getFirstCoefficient(), p.getNumberOfCoefficients()); } });
		}
		
		/**
		 @exclude 
		*/
		@Override
		public void updateEvaluatorReferences(CopyContext context) {
		}
		
		/**
		 @exclude 
		*/
		
		
		@Override
		public Object clone(CopyContext context) {
			return new Evaluator(this, context);
		}
		
		/**
		 @exclude 
		*/
		@Override
		protected void dispose(boolean disposing) {
			// Closes only a stream opened by readDataBlock. An evaluator that never read a block
			// has nothing to close.
			if (disposing) {
				if (m_stream != null) {
					m_stream.close();
				}
			}
		}
		
		/**
		  Gets the time intervals when the evaluator can be evaluated.
		  Outside of this time range, the evaluator will throw an exception.
		  
		 @param timeInterval An optional {@link agi.foundation.time.TimeIntervalCollection} to restrict the evaluation time range.
		 @return The calculated {@link agi.foundation.time.TimeInterval} collection.
		  
		*/
		public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection timeInterval) {
			// The result is never wider than the file's span.
			return new TimeIntervalCollection(m_interval).intersect(timeInterval);
		}
		
		/**
		  Determines if the evaluator will evaluate successfully at the given time 
		  
		 @param time The {@link agi.foundation.time.JulianDate} to check for availability
		 @return <span>true</span> if the evaluator will evaluate successfully in the given {@link agi.foundation.time.JulianDate}, otherwise <span>false.
		  
		*/
		public boolean isAvailable(@Nonnull JulianDate time) {
			return m_interval.contains(time);
		}
		
		/**
		  Returns whether the evaluator is time-varying. 
		  If <span>false</span>, the evaluator will always evaluate the same, regardless of the time specified.
		  
		 @return <span>true</span> if the evaluator changes based on the time passed to evaluate, otherwise <span>false</span>.
		  
		*/
		public boolean getIsTimeVarying() {
			return true;
		}
		
		/**
		  Gets a value indicating whether this {@link agi.foundation.celestial.JplDEFile.Evaluator} is safe to use from multiple threads simultaneously.
		  
		 @return True if this evaluator is thread-safe, false otherwise.
		  
		*/
		public boolean getIsThreadSafe() {
			// The block cache, the polynomials' state and the stream position all change during
			// evaluation.
			return false;
		}
		
		/**
		  Creates and returns an equivalent evaluator that improves performance by caching the result of the last evaluation.
		  This method does not modify this evaluator; the caching evaluator is a completely separate evaluator that will not be updated
		  if this one is modified.
		  
		 @return A caching evaluator that wraps this one.
		  
		*/
		public IEvaluator getCachingWrapper() {
			return new CachingJplDEFileEvaluator(this);
		}
		
		/**
		  Computes the requested data at the specified time.
		  
		 @param time The time at which to compute the data.
		 @return The values of the coordinates at the specified time.
		  
		*/
		public double[] evaluate(@Nonnull JulianDate time) {
			// Order 0 yields only the value row.
			return computeMotion(time, 0)[0];
		}
		
		/**
		  Computes the requested data and its derivatives at the specified time.
		  
		 @param time The time at which to compute the data.
		 @param derivativeOrder The number of derivatives to make available in the returned motion, up to three.
		 @return A {@link agi.foundation.Motion1} containing the values of the coordinates followed by their derivatives per day.
		 @exception ArgumentOutOfRangeException If <span>time</span> is outside the time span covered by the file.
		  
		*/
		@Nonnull
		public Motion1<double[]> evaluate(@Nonnull JulianDate time, int derivativeOrder) {
			return new Motion1<double[]>(computeMotion(time, derivativeOrder));
		}
		
		
		private final double[][] computeMotion(@Nonnull JulianDate time, int derivativeOrder) {
			final JulianDate convertedTime = time.toTimeStandard(s_jplStandard);
			
			final double intervalStartSeconds;
			// This value is in days from the start of the file. Days and seconds of day are
			// differenced separately to keep precision.
			intervalStartSeconds = convertedTime.getDay() - m_interval.getStart().getDay() + ((convertedTime.getSecondsOfDay() - m_interval.getStart().getSecondsOfDay()) / 86400.0);
			
			
			// Both ends are inclusive, so the final epoch itself is accepted.
			if (intervalStartSeconds < 0 || intervalStartSeconds > m_intervalTotalDays) {
				throw new ArgumentOutOfRangeException("date", Localization.getDateOutOfRangeOfEphemeris());
			}
			
			// Truncation picks the block that contains the time. For example, 100.5 days with
			// 32-day blocks gives block 3.
			int desiredBlockNum = (int)(intervalStartSeconds / m_daysPerBlock);
			
			ChebyshevPolynomial chebyshev;
			// Block numbers count data blocks only; readDataBlock adds the two header blocks back.
			// At the final epoch the quotient equals the data block count, so it is clamped to the
			// last block.
			if(desiredBlockNum != m_lastBlockNum) {
				// Switch to the last data block if we're evaluating at the very end of the file's time span.
				if (desiredBlockNum >= (m_numberOfDataBlocks - NumHeaderBlocks)) {
					desiredBlockNum = (m_numberOfDataBlocks - NumHeaderBlocks) - 1;
				}
				
				// This is recorded before the cache lookup, so the next call in the same block
				// skips the search.
				m_lastBlockNum = desiredBlockNum;
				
				// Check to see if we are storing this block in our Chebyshev cache.
				// Search the list of block coefficients until we find one with our desired block number.
				chebyshev = null;
				// The search is linear. Every block read stays cached for the evaluator's
				// lifetime, and m_blockNums stays position-aligned with m_chebyshevPolynomials.
				for (int ii = 0; ii < m_blockNums.size(); ++ii) {
					if (m_blockNums.get(ii) == desiredBlockNum) {
						chebyshev = m_chebyshevPolynomials.get(ii);
						m_lastBlockIndex = ii;
						break;
					}
				}
				if (chebyshev == null) {
					// Nothing in the cache was found, so read the block data from the stream and add it to the cache.
					m_lastBlockIndex = m_chebyshevPolynomials.size();
					chebyshev = new ChebyshevPolynomial();
					chebyshev.setCoefficients(readDataBlock(m_lastBlockNum));
					m_chebyshevPolynomials.add(chebyshev);
					m_blockNums.add(desiredBlockNum);
				}
			} else {
				// This is the same block as the last time evaluate was called, so lets try and just use it.
				chebyshev = m_chebyshevPolynomials.get(m_lastBlockIndex);
			}
			
			// Now, calculate interval-relative Chebyshev x time parameter
			final JulianDate startDate = JplDEFile.jedToJulianDate(chebyshev.getCoefficients()[0]);
			// Days from the block's start date, which is the block's first double.
			final double scaledTime = convertedTime.getDay() - startDate.getDay() + ((convertedTime.getSecondsOfDay() - startDate.getSecondsOfDay()) / 86400.0);
			
			final int numberOfCoordinates = m_numberOfCoordinates;
			int firstCoefficient = m_firstCoefficient;
			final int numberOfCoefficientsPerCoordinate = m_numberOfCoefficientsPerCoordinate;
			final int numberOfCoefficientSets = m_numberOfCoefficientSets;
			
			// Each block is split into equal sub-intervals. For example, a 32-day block with 4
			// sets gives 8-day sub-intervals, and a scaledTime of 19 days falls in segment 2, 3
			// days in.
			final double intervalLength = m_daysPerBlock / numberOfCoefficientSets;
			// At the final epoch the quotient equals the set count, so it is clamped to the last set.
			final int whichSegment = Math.min((int)(scaledTime / intervalLength), numberOfCoefficientSets - 1);
			// Skips the coefficients of earlier sub-intervals. With 13 coefficients and 3
			// coordinates, segment 2 starts 78 doubles further on.
			firstCoefficient += numberOfCoefficientsPerCoordinate * numberOfCoordinates * whichSegment;
			
			final double localTime = scaledTime - (whichSegment * intervalLength);
			// Maps the sub-interval onto [-1, 1]. For example, 3 of 8 days gives 2 × 0.375 − 1 =
			// −0.25.
			double x = localTime / intervalLength;
			x += x;
			x -= 1;
			
			if (chebyshev.getX() != x) {
				chebyshev.setX(x);
			}
			if (chebyshev.getFirstCoefficient() != firstCoefficient) {
				// The coordinate loop below leaves the first coefficient past the last coordinate.
				// It must therefore be reset on each call, even within the same segment.
				chebyshev.setFirstCoefficient(firstCoefficient);
			}
			if (chebyshev.getNumberOfCoefficients() != numberOfCoefficientsPerCoordinate) {
				chebyshev.setNumberOfCoefficients(numberOfCoefficientsPerCoordinate);
			}
			
			// Allocate the result vector
			final int numberOfMotionArrays = Math.min(3, derivativeOrder);
			final double[][] result = new double[numberOfMotionArrays + 1][];
			for (int i = 0; i <= numberOfMotionArrays; i++) {
				result[i] = new double[numberOfCoordinates];
			}
			
			// Derivatives are scaled from the Chebyshev domain [-1, 1] to days of the sub-interval.
			for (int jj = 0; jj < numberOfCoordinates; ++jj) {
				result[0][jj] = chebyshev.getValue();
				
				if (numberOfMotionArrays >= 1) {
					// Each derivative order multiplies by 2/intervalLength, since x covers 2 units
					// over the sub-interval. With 8-day sub-intervals that is a factor of 0.25 per
					// order.
					result[1][jj] = (chebyshev.getFirstDerivative() * 2) / intervalLength;
				}
				
				if (numberOfMotionArrays >= 2) {
					result[2][jj] = (4 * chebyshev.getSecondDerivative()) / intervalLength / intervalLength;
				}
				if(numberOfMotionArrays >= 3) {
					result[3][jj] = (8 * chebyshev.getThirdDerivative()) / intervalLength / intervalLength / intervalLength;
				}
				
				// Now advance through the Chebyshev coefficients for the next coordinate
				chebyshev.setFirstCoefficient(chebyshev.getFirstCoefficient() + chebyshev.getNumberOfCoefficients());
			}
			
			return result;
		}
		
		
		// Reads the specified data block into a new array
		@Nonnull
		private final double[] readDataBlock(int blockNum) {
			if (m_stream == null) {
				// The stream is opened on the first read and kept open until dispose.
				m_stream = new BinaryReader(m_streamFactory.openStream());
			}
			
			// Seek to the specified block
			final int offset = (blockNum + NumHeaderBlocks) * m_blockSize;
			// Data block n sits after the two header blocks, so block 0 starts at 2 × blockSize
			// bytes.
			StreamHelper.seek(m_stream.getBaseStream(), offset, SeekOrigin.BEGIN);
			
			// Read the block into the data block buffer
			final double[] block = new double[m_doublesPerBlock];
			for(int i = 0; i < m_doublesPerBlock; i++) {
				block[i] = m_stream.readDouble();
			}
			
			return block;
		}
		
		/**
		 * The header takes two blocks: titles and layout first, then constant values.
		 */
		private final static int NumHeaderBlocks = 2;
		/**
		 * All incoming times are converted to TDB, the scale of the file's dates.
		 */
		private static TimeStandard s_jplStandard = TimeStandard.getBarycentricDynamicalTime();
		
		@Nonnull
		private StreamFactory m_streamFactory;
		
		// Time interval during which the file has data
		@Nonnull
		private TimeInterval m_interval;
		
		private double m_intervalTotalDays;
		private int m_doublesPerBlock;
		private int m_blockSize;
		private double m_daysPerBlock; // # of days covered by each data block
		private int m_numberOfCoordinates;
		private int m_firstCoefficient;
		private int m_numberOfCoefficientsPerCoordinate;
		private int m_numberOfCoefficientSets; // # of Chebyshev coeff sets per record
		private int m_numberOfDataBlocks;
		private ArrayList<ChebyshevPolynomial> m_chebyshevPolynomials = new ArrayList<ChebyshevPolynomial>();
		private ArrayList<Integer> m_blockNums = new ArrayList<Integer>();
		private BinaryReader m_stream;
		/**
		 * -1 means no block has been read yet, so the first call always loads one.
		 */
		private int m_lastBlockNum = -1;
		private int m_lastBlockIndex = -1;
	}
	
}
