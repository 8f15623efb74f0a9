package agi.foundation.stk;

import agi.foundation.ComponentLibrary;
import agi.foundation.DataUnavailableException;
import agi.foundation.Localization;
import agi.foundation.Trig;
import agi.foundation.UnsupportedCaseException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.CultureInfoHelper;
import agi.foundation.compatibility.DateTimeHelper;
import agi.foundation.compatibility.DisposeHelper;
import agi.foundation.compatibility.DoubleHelper;
import agi.foundation.compatibility.Enumeration;
import agi.foundation.compatibility.EnvironmentHelper;
import agi.foundation.compatibility.FileAccess;
import agi.foundation.compatibility.FileHelper;
import agi.foundation.compatibility.FileMode;
import agi.foundation.compatibility.Func2;
import agi.foundation.compatibility.IDisposable;
import agi.foundation.compatibility.InvalidDataException;
import agi.foundation.compatibility.IterableHelper;
import agi.foundation.compatibility.MemoryStream;
import agi.foundation.compatibility.NumberStyles;
import agi.foundation.compatibility.ObjectHelper;
import agi.foundation.compatibility.PathHelper;
import agi.foundation.compatibility.StreamHelper;
import agi.foundation.compatibility.StreamReaderHelper;
import agi.foundation.compatibility.StringComparison;
import agi.foundation.compatibility.StringHelper;
import agi.foundation.compatibility.StringReaderHelper;
import agi.foundation.compatibility.TextReaderHelper;
import agi.foundation.compatibility.WebRequest;
import agi.foundation.compatibility.WebResponse;
import agi.foundation.compatibility.ZipArchive;
import agi.foundation.compatibility.ZipArchiveEntry;
import agi.foundation.compatibility.ZipArchiveMode;
import agi.foundation.infrastructure.FileStreamFactory;
import agi.foundation.infrastructure.StreamFactory;
import agi.foundation.propagators.TwoLineElementSet;
import agi.foundation.time.GregorianDate;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.Proxy;
import java.util.ArrayList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
  Represents a satellite database file, which can have one of several sources.
 */
public class StkSatelliteDatabase
{
	/**
	  Initializes a new instance from a satellite database in the file format used by STK.
	  
	 @param directory
	          The full path to the directory containing the database files.
	 @param baseFileName
	          The base name for the database.  The file extensions necessary for the database will be appended
	          to this base file name.
	 */
	public StkSatelliteDatabase(@Nonnull String directory, @Nonnull String baseFileName)
	{
		this(new FileDatabaseFactory(directory, baseFileName));
	}

	/**
	  Initializes a new instance from a satellite database in the file format used by STK and stored in a Zip archive.
	  
	 @param zipFileName
	          The full path to the zip file containing the database files.  All database files must be stored in the zip, using the same names they used on disk.
	 */
	public StkSatelliteDatabase(@Nonnull String zipFileName)
	{
		this(new ZipDatabaseFactory(zipFileName));
	}

	/**
	  Initializes a new instance from a satellite database in the file format used by STK and stored in a Zip archive.
	 
	 @param streamFactory
	          A StreamFactory for the zip file containing the database files.  All database files must be stored in the zip, using the same names they used on disk.
	 */
	public StkSatelliteDatabase(@Nonnull StreamFactory streamFactory)
	{
		this(new ZipDatabaseFactory(streamFactory));
	}

	/**
	 * License validation comes first, so an unlicensed caller fails before any file is opened.
	 */
	private StkSatelliteDatabase(@Nonnull DatabaseFactory databaseFactory)
	{
		ComponentLibrary.getModels().validateLicense();
		m_databaseFactory = databaseFactory;
		final Database database = m_databaseFactory.create();

		try
		{
			// Only the generic database file is read here. Other files are opened on each query,
			// so the source must stay available for the life of this instance.
			BufferedReader file = database.openOptionalFile(DatabaseFile.GENERIC_DATABASE);
			try
			{
				// With no generic file the version is "Unknown" and the date is MinValue. With a
				// file that lacks those tags, the version stays null and the date keeps its field
				// initializer.
				if (file == null)
				{
					m_version = "Unknown";
					m_lastUpdate = GregorianDate.MinValue;
				}
				else
				{
					StkFileReader stkFileReader = new StkFileReader(file);
					stkFileReader.addHandler("DatabaseUpdate", new StkFileReader.Handler()
					{
						public void invoke(String section, StkTagDataPair line)
						{
							String tag = line.getTag();
							// Lines with no tag are ignored; unknown tags fall through the switch.
							if (tag == null)
							{
								return;
							}

							switch (tag)
							{
								case "Version":
									m_version = line.getData();
									break;
								case "LastUpdate":
									// The date must be exactly eight digits, year first.
									m_lastUpdate = GregorianDate.parseExact(line.getData(), "yyyyMMdd", CultureInfoHelper.getInvariantCulture());
									break;
							}
						}
					});

					stkFileReader.readFile();
				}
			}
			finally
			{
				DisposeHelper.dispose(file);
			}
		}
		finally
		{
			DisposeHelper.dispose(database);
		}
	}

	/**
	  Downloads the latest satellite database from the database server.  This call requires active Internet
	  access.  If the application needs to go through a proxy in order to access resources located on the
	  Internet, an overload accepting a {@link Proxy} can be used.
	  
	 @return
	  The downloaded StkSatelliteDatabase.
	 */
	public static @Nonnull StkSatelliteDatabase download()
	{
		return download(null, StkSatelliteDatabaseType.ALL);
	}

	/**
	  Downloads the latest satellite database from the database server.  This call requires active Internet
	  access.  The <c>proxy</c> parameter can be used to specify a proxy to use to access Internet
	  resources.  If no proxy is necessary, <c>null</c> can be specified.
	  
	 @param proxy
	  The proxy to use to access Internet resources, or <c>null</c> if no proxy is necessary.
	 @return
	  The downloaded StkSatelliteDatabase.
	 */
	public static @Nonnull StkSatelliteDatabase download(@Nullable Proxy proxy)
	{
		return download(proxy, StkSatelliteDatabaseType.ALL);
	}

	/**
	  Downloads the specified satellite database from the database server.  This call requires active Internet
	  access.
	  
	 @param type
	  The type of database to download.
	 @return
	  The downloaded StkSatelliteDatabase.
	 */
	public static @Nonnull StkSatelliteDatabase download(@Nonnull StkSatelliteDatabaseType type)
	{
		return download(null, type);
	}

	/**
	  Downloads the specified satellite database from the database server.  This call requires active Internet
	  access.  The <c>proxy</c> parameter can be used to specify a proxy to use to access Internet
	  resources.  If no proxy is necessary, <c>null</c> can be specified.
	  
	 @param proxy
	  The proxy to use to access Internet resources, or <c>null</c> if no proxy is necessary.
	 @param type
	  The type of database to download.
	 @return
	  The downloaded StkSatelliteDatabase.
	 */
	public static @Nonnull StkSatelliteDatabase download(@Nullable Proxy proxy, @Nonnull StkSatelliteDatabaseType type)
	{
		// The archive name is the type's base name plus "40.ZIP", e.g. ALL gives
		// "stkSatDbAll40.ZIP".
		String ftpSite = StringHelper.format("ftp://downloads.example/dist/satdb/{0}40.ZIP", getSatelliteDatabaseFileName(type));
		WebRequest request = WebRequest.create(ftpSite);
		if (proxy != null)
		{
			request.setProxy(proxy);
		}

		try
		{
			WebResponse response = request.getResponse();
			try
			{
				InputStream responseStream = response.getResponseStream();
				try
				{
					// A response without a body is reported the same way as an I/O failure.
					if (responseStream == null)
					{
						throw new DataUnavailableException(Localization.getDataDownloadFailed());
					}

					// The whole archive is buffered in memory because every query calls the
					// factory again and reopens the archive from the start. A live response stream
					// could be read only once.
					MemoryStream temporaryStream = new MemoryStream();
					try
					{
						StreamHelper.copyTo(responseStream, temporaryStream);
						return new StkSatelliteDatabase(new MemoryStreamFactory(temporaryStream.toArray()));
					}
					finally
					{
						DisposeHelper.dispose(temporaryStream);
					}
				}
				finally
				{
					DisposeHelper.dispose(responseStream);
				}
			}
			finally
			{
				DisposeHelper.dispose(response);
			}
		}
		catch (UncheckedIOException e)
		{
			throw new DataUnavailableException(Localization.getDataDownloadFailed(), e);
		}
	}

	private static @Nonnull String getSatelliteDatabaseFileName(@Nonnull StkSatelliteDatabaseType type)
	{
		// The type selects the archive's base name. Any other type throws.
		switch (type)
		{
			case ALL:
				return "stkSatDbAll";
			case ALL_TWO_LINE_ELEMENTS:
				return "stkAllTLE";
			case SATELLITES:
				return "stkSatDb";
			case COMMUNICATIONS:
				return "stkAllComm";
			default:
				throw new UnsupportedCaseException();
		}
	}

	/**
	  Gets the version number of this satellite database.
	 */
	public final String getVersion()
	{
		return m_version;
	}
	private String m_version;

	/**
	  Gets the date this database was last updated as reported in this <see cref="StkSatelliteDatabase" />.
	 */
	public final @Nonnull GregorianDate getLastUpdateDate()
	{
		return m_lastUpdate;
	}
	private @Nonnull GregorianDate m_lastUpdate = new GregorianDate();

	/**
	  Gets the list of owner organizations for the satellites in this database.
	 */
	public final @Nonnull ArrayList<String> getOwners()
	{
		return getOwnerMissionFileSection(OwnerMissionSection.OWNER);
	}

	/**
	  Gets the list of mission types for the satellites in this database.
	 */
	public final @Nonnull ArrayList<String> getMissions()
	{
		return getOwnerMissionFileSection(OwnerMissionSection.MISSION);
	}

	private enum OwnerMissionSection implements Enumeration
	{
		OWNER(0), MISSION(1);

		private final int value;

		private OwnerMissionSection(int value)
		{
			this.value = value;
		}

		public int getValue()
		{
			return value;
		}

		/**
		 * Maps the integer back to its constant. Any value other than 0 or 1 throws.
		 */
		public static @Nonnull OwnerMissionSection getFromValue(int value)
		{
			switch (value)
			{
				case 0:
					return OWNER;
				case 1:
					return MISSION;
				default:
					throw new IllegalArgumentException("Undefined enum value.");
			}
		}

		public static @Nonnull OwnerMissionSection getDefault()
		{
			return OWNER;
		}
	}

	private @Nonnull ArrayList<String> getOwnerMissionFileSection(@Nonnull final OwnerMissionSection section)
	{
		// Opens a fresh database per call and disposes it afterwards, so nothing stays open
		// between calls.
		Database database = m_databaseFactory.create();
		try
		{
			BufferedReader resource = database.openOptionalFile(DatabaseFile.OWNER_MISSION);
			try
			{
				ArrayList<String> result = new ArrayList<String>();
				// A missing owner/mission file gives an empty list, not an error.
				if (resource != null)
				{
					StkFileReader stkFileReader = new StkFileReader(resource);
					StkFileReader.Handler addLineHandler = new StkFileReader.Handler()
					{
						public void invoke(String section, StkTagDataPair line)
						{
							result.add(section);
						}
					};

					StkFileReader.Handler ignoreHandler = new StkFileReader.Handler()
					{
						public void invoke(String section, StkTagDataPair line)
						{
						}
					};

					// Both sections get a handler; only the requested one adds to the result.
					switch (section)
					{
						case OWNER:
							stkFileReader.addHandler("Owner", addLineHandler);
							stkFileReader.addHandler("Mission", ignoreHandler);
							break;
						case MISSION:
							stkFileReader.addHandler("Owner", ignoreHandler);
							stkFileReader.addHandler("Mission", addLineHandler);
							break;
						default:
							throw new UnsupportedCaseException();
					}

					stkFileReader.readFile();
				}

				return result;
			}
			finally
			{
				DisposeHelper.dispose(resource);
			}
		}
		finally
		{
			DisposeHelper.dispose(database);
		}
	}

	/**
	  Gets all of the satellites in this database.
	 */
	public final @Nonnull ArrayList<StkSatelliteDatabaseEntry> getEntries()
	{
		return getEntries(null);
	}

	/**
	  Retrieves a filtered list of satellite database entries contained in the specified satellite database.
	  
	 @param query
	          A query for filtering the entries in the database.
	 @return
	          The list of retrieved entries.
	 */
	public final @Nonnull ArrayList<StkSatelliteDatabaseEntry> getEntries(@Nullable StkSatelliteDatabaseQuery query)
	{
		Database database = m_databaseFactory.create();

		try
		{
			BufferedReader satelliteDatabaseReader = database.openRequiredFile(DatabaseFile.SATELLITE_DATABASE);
			try
			{
				BufferedReader tleReader = database.openOptionalFile(DatabaseFile.TWO_LINE_ELEMENTS);
				try
				{
					BufferedReader writeUpReader = database.openOptionalFile(DatabaseFile.WRITE_UP);
					try
					{
						BufferedReader frequencyReader = database.openOptionalFile(DatabaseFile.FREQUENCY);
						try
						{
							// Each loader is null when its optional file is absent, and those
							// fields are left unset on the entries.
							TleLoader tleLoader = tleReader == null ? null : new TleLoader(tleReader);
							WriteUpLoader writeUpLoader = writeUpReader == null ? null : new WriteUpLoader(writeUpReader);
							FrequencyLoader frequencyLoader = frequencyReader == null ? null : new FrequencyLoader(frequencyReader);

							ArrayList<StkSatelliteDatabaseEntry> results = new ArrayList<StkSatelliteDatabaseEntry>();

							String line;
							while ((line = TextReaderHelper.readLine(satelliteDatabaseReader)) != null)
							{
								// Skips lines too short for the last field, which ends at column
								// 157 (149 + 8). Columns 101 to 104 and 136 to 140 are not read.
								if (line.length() < 157)
								{
									continue;
								}

								// Each record is a fixed-width line; fields are read by column position.
								StkSatelliteDatabaseEntry entry = new StkSatelliteDatabaseEntry();
								entry.setSatelliteNumber(StringHelper.substring(line, 0, 5).trim());
								entry.setCommonName(StringHelper.substring(line, 5, 15).trim());
								entry.setOfficialName(StringHelper.substring(line, 20, 15).trim());
								entry.setInternationalDesignator(StringHelper.substring(line, 35, 11).trim());
								entry.setOwner(StringHelper.substring(line, 46, 10).trim());
								entry.setMission(StringHelper.substring(line, 56, 10).trim());
								entry.setLaunchSite(StringHelper.substring(line, 66, 3).trim());
								entry.setLaunchDateString(StringHelper.substring(line, 69, 12).trim());
								entry.setOrbitDescription(StringHelper.substring(line, 81, 20).trim());
								entry.setMass(getDouble(line, 105, 8, 0.0));
								// Apogee and perigee are scaled by 1000, e.g. 35786 becomes
								// 35786000.
								entry.setApogee(getDouble(line, 113, 6, 0.0) * 1000.0);
								entry.setPerigee(getDouble(line, 119, 5, 0.0) * 1000.0);
								entry.setPeriod(getDouble(line, 124, 7, 0.0) * 60); // Store period in seconds
								// Stored in radians, e.g. 51.6 degrees becomes about 0.9006.
								entry.setInclination(Trig.degreesToRadians(getDouble(line, 131, 5, 0.0)));
								// Only the exact trimmed text "Active" marks an entry active.
								entry.setActive(ObjectHelper.equals(StringHelper.substring(line, 141, 8).trim(), "Active"));
								entry.setLastDatabaseUpdate(DateTimeHelper.parseExact(StringHelper.substring(line, 149, 8), "yyyyMMdd", CultureInfoHelper.getInvariantCulture()));

								StkSatelliteDatabaseEntry result = entry;

								// The filter runs before the loaders, so rejected entries never
								// load their sets, write-ups or frequency ranges. The loaders
								// still skip past those lines on the next request, because they
								// read forward.
								if (query != null && !query.matches(result))
								{
									continue;
								}

								if (tleLoader != null)
								{
									result.setTwoLineElementSet(tleLoader.loadTle(result.getSatelliteNumber()));
								}

								if (writeUpLoader != null)
								{
									result.setWriteUp(writeUpLoader.loadWriteUp(result.getSatelliteNumber()));
								}
								else
								{
									// With no write-up file every entry still gets an empty
									// write-up rather than null.
									result.setWriteUp("");
								}

								if (frequencyLoader != null)
								{
									frequencyLoader.loadFrequencyRanges(result.getSatelliteNumber(), result.getFrequencyRanges());
								}

								results.add(result);
							}

							return results;
						}
						finally
						{
							DisposeHelper.dispose(frequencyReader);
						}
					}
					finally
					{
						DisposeHelper.dispose(writeUpReader);
					}
				}
				finally
				{
					DisposeHelper.dispose(tleReader);
				}
			}
			finally
			{
				DisposeHelper.dispose(satelliteDatabaseReader);
			}
		}
		finally
		{
			DisposeHelper.dispose(database);
		}
	}

	/**
	 * Returns defaultValue when the field does not parse, including an all-blank field. Thousands
	 * separators and the invariant culture are accepted, e.g. "1,234.5" gives 1234.5.
	 */
	private static double getDouble(@Nonnull String s, int index, int length, double defaultValue)
	{
		double value = 0.0;
		double[] value_outParam = new double[] { 0.0 };
		boolean parse_result = DoubleHelper.tryParse(StringHelper.substring(s, index, length), NumberStyles.of(NumberStyles.ALLOW_THOUSANDS, NumberStyles.FLOAT),
			CultureInfoHelper.getInvariantCulture(), value_outParam);
		value = value_outParam[0];
		if (parse_result)
		{
			return value;
		}

		return defaultValue;
	}

	private enum DatabaseFile implements Enumeration
	{
		GENERIC_DATABASE(0), SATELLITE_DATABASE(1), FREQUENCY(2), WRITE_UP(3), OWNER_MISSION(4), TWO_LINE_ELEMENTS(5);

		private final int value;

		private DatabaseFile(int value)
		{
			this.value = value;
		}

		public int getValue()
		{
			return value;
		}

		/**
		 * Accepts only 0 to 5. Any other value throws.
		 */
		public static @Nonnull DatabaseFile getFromValue(int value)
		{
			switch (value)
			{
				case 0:
					return GENERIC_DATABASE;
				case 1:
					return SATELLITE_DATABASE;
				case 2:
					return FREQUENCY;
				case 3:
					return WRITE_UP;
				case 4:
					return OWNER_MISSION;
				case 5:
					return TWO_LINE_ELEMENTS;
				default:
					throw new IllegalArgumentException("Undefined enum value.");
			}
		}

		public static @Nonnull DatabaseFile getDefault()
		{
			return GENERIC_DATABASE;
		}
	}

	/**
	 * Both database kinds share these extensions. The zip lookup matches on the extension alone.
	 */
	private static @Nonnull String getExtension(@Nonnull DatabaseFile file)
	{
		switch (file)
		{
			case GENERIC_DATABASE:
				return ".gd";
			case SATELLITE_DATABASE:
				return ".sd";
			case FREQUENCY:
				return ".fr";
			case WRITE_UP:
				return ".wr";
			case OWNER_MISSION:
				return ".om";
			case TWO_LINE_ELEMENTS:
				return ".tce";
			default:
				throw new UnsupportedCaseException();
		}
	}

	/**
	 * One open view of the database files. Callers dispose it after each query.
	 */
	private static abstract class Database implements IDisposable
	{
		public abstract void dispose();

		public abstract @Nonnull BufferedReader openRequiredFile(@Nonnull DatabaseFile file);

		/**
		 * Returns null when the file is absent. Required files throw instead.
		 */
		public abstract @Nullable BufferedReader openOptionalFile(@Nonnull DatabaseFile file);
	}

	private static abstract class DatabaseFactory
	{
		public abstract @Nonnull Database create();
	}

	private static final class FileDatabaseFactory extends DatabaseFactory
	{
		private @Nonnull String m_basePath;

		public FileDatabaseFactory(@Nonnull String directory, @Nonnull String baseFileName)
		{
			super();

			if (directory == null)
			{
				throw new ArgumentNullException("directory");
			}

			if (baseFileName == null)
			{
				throw new ArgumentNullException("baseFileName");
			}

			// Nulls are checked here rather than at use, so a bad argument fails at construction.
			m_basePath = PathHelper.combine(directory, baseFileName);
		}

		public Database create()
		{
			return new FileDatabase(m_basePath);
		}
	}

	private static final class FileDatabase extends Database
	{
		private @Nonnull String m_basePath;

		public FileDatabase(@Nonnull String basePath)
		{
			super();
			m_basePath = basePath;
		}

		public void dispose()
		{
		}

		private @Nonnull String getFilename(@Nonnull DatabaseFile file)
		{
			// The file name is the base path with its extension set to the one for this file kind.
			return PathHelper.changeExtension(m_basePath, getExtension(file));
		}

		public @Nonnull BufferedReader openRequiredFile(@Nonnull DatabaseFile file)
		{
			String filename = getFilename(file);
			try
			{
				return FileHelper.openText(filename);
			}
			catch (UncheckedIOException e)
			{
				throw new InvalidDataException(Localization.unableToOpenRequiredDataFile(filename), e);
			}
		}

		/**
		 * Returns null both when the file is missing and when opening it fails.
		 */
		public @Nullable BufferedReader openOptionalFile(@Nonnull DatabaseFile file)
		{
			String filename = getFilename(file);
			if (!FileHelper.exists(filename))
			{
				return null;
			}

			try
			{
				return FileHelper.openText(filename);
			}
			catch (UncheckedIOException ignored)
			{
			}

			return null;
		}
	}

	private static final class ZipDatabaseFactory extends DatabaseFactory
	{
		private @Nonnull StreamFactory m_streamFactory;

		public ZipDatabaseFactory(@Nonnull String zipFileName)
		{
			super();

			if (zipFileName == null)
			{
				throw new ArgumentNullException("zipFileName");
			}

			m_streamFactory = new FileStreamFactory(zipFileName, FileMode.OPEN, FileAccess.READ);
		}

		public ZipDatabaseFactory(@Nonnull StreamFactory streamFactory)
		{
			super();

			if (streamFactory == null)
			{
				throw new ArgumentNullException("streamFactory");
			}

			m_streamFactory = streamFactory;
		}

		public Database create()
		{
			return new ZipDatabase(m_streamFactory);
		}
	}

	private static final class ZipDatabase extends Database
	{
		private @Nonnull ZipArchive m_zipArchive;

		public ZipDatabase(@Nonnull StreamFactory streamFactory)
		{
			super();
			// Opens the stream once per Database. Disposing closes the archive.
			m_zipArchive = new ZipArchive(streamFactory.openStream(), ZipArchiveMode.READ);
		}

		public void dispose()
		{
			m_zipArchive.close();
		}

		public @Nonnull BufferedReader openRequiredFile(@Nonnull DatabaseFile file)
		{
			String extension = getExtension(file);
			BufferedReader textReader = openFile(extension);
			if (textReader == null)
			{
				throw new InvalidDataException(Localization.fileWithExtensionNotFoundInZipFile(extension));
			}

			return textReader;
		}

		public @Nullable BufferedReader openOptionalFile(@Nonnull DatabaseFile file)
		{
			return openFile(getExtension(file));
		}

		/**
		 * Reads the whole entry into a string, so the returned reader does not depend on the entry
		 * stream, which is closed here.
		 */
		private @Nullable BufferedReader openFile(String extension)
		{
			ZipArchiveEntry zipEntry = getEntry(extension);
			if (zipEntry == null)
			{
				return null;
			}
			else
			{
				BufferedReader reader = StreamReaderHelper.create(zipEntry.open());
				try
				{
					return StringReaderHelper.create(TextReaderHelper.readToEnd(reader));
				}
				finally
				{
					DisposeHelper.dispose(reader);
				}
			}
		}

		/**
		 * Takes the first entry whose name ends with the extension, ignoring case. Base names and
		 * folders inside the archive are not checked.
		 */
		private @Nullable ZipArchiveEntry getEntry(final String extension)
		{
			return IterableHelper.firstOrDefault(m_zipArchive.getEntries(), new Func2<ZipArchiveEntry, Boolean>()
			{
				public Boolean invoke(ZipArchiveEntry entry)
				{
					return StringHelper.endsWith(entry.getName(), extension, StringComparison.ORDINAL_IGNORE_CASE);
				}
			});
		}
	}

	/**
	 * Base for loaders that walk a file sorted by ascending satellite number. The reader only
	 * moves forward, so satellite numbers must be requested in ascending order. A line passed over
	 * for one number is never seen again.
	 */
	private static abstract class LinkedLoader
	{
		private BufferedReader m_reader;
		private String m_lastLine;

		protected LinkedLoader(BufferedReader reader)
		{
			m_reader = reader;
		}

		protected final String readLine()
		{
			if (m_lastLine != null)
			{
				String result = m_lastLine;
				m_lastLine = null;
				return result;
			}
			else
			{
				return TextReaderHelper.readLine(m_reader);
			}
		}

		/**
		 * Holds back one line that belongs to a later satellite, so the next readLine returns it
		 * first. Only one line can be held, which the assert enforces.
		 */
		protected final void unreadLine(String line)
		{
			assert m_lastLine == null;
			m_lastLine = line;
		}
	}

	private static final class TleLoader extends LinkedLoader
	{
		private TwoLineElementSet m_lastTle;

		public TleLoader(BufferedReader reader)
		{
			super(reader);
		}

		public final TwoLineElementSet loadTle(String satelliteNumber)
		{
			// If we already loaded it, reuse that copy.
			if (m_lastTle != null && ObjectHelper.equals(m_lastTle.getSatelliteNumber(), satelliteNumber))
			{
				return m_lastTle;
			}

			TwoLineElementSet result = null;
			String line1 = null;
			String line2 = null;

			String line;
			while ((line = readLine()) != null)
			{
				if (line.length() < 7)
				{
					continue;
				}

				// Columns 2 to 6 hold the satellite number on both lines of a set. Lines shorter
				// than 7 characters cannot contain it and are skipped.
				String lineSatelliteNumber = StringHelper.substring(line, 2, 5);
				if (ObjectHelper.equals(lineSatelliteNumber, satelliteNumber))
				{
					// Only a line 1 and a line 2 with the matching number form a set. Any other
					// first character clears both, so a pair split by such a line is not joined.
					switch (line.charAt(0))
					{
						case '1':
							line1 = line;
							break;
						case '2':
							line2 = line;
							break;
						default:
							line1 = null;
							line2 = null;
							break;
					}

					if (line1 != null && line2 != null)
					{
						result = new TwoLineElementSet(line1 + EnvironmentHelper.newLine() + line2);
					}
				}
				else if (StringHelper.compare(lineSatelliteNumber, satelliteNumber, StringComparison.ORDINAL) > 0)
				{
					// Since ascending numerical order is used, we've reached a point
					// where the line can't exist in the file.  Put the line back and
					// exit.
					unreadLine(line);
					break;
				}
			}

			// Also records a miss: a number with no set caches null, and a later request for the
			// same number reads on from where this one stopped.
			m_lastTle = result;
			return result;
		}
	}

	private static final class WriteUpLoader extends LinkedLoader
	{
		private String m_lastWriteUp;
		private String m_lastWriteUpSscNumber;

		public WriteUpLoader(BufferedReader reader)
		{
			super(reader);
		}

		public final @Nonnull String loadWriteUp(String sscNumber)
		{
			// If we already loaded it, reuse that copy.
			if (m_lastWriteUp != null && m_lastWriteUpSscNumber != null && ObjectHelper.equals(m_lastWriteUpSscNumber, sscNumber))
			{
				return m_lastWriteUp;
			}

			StringBuilder builder = new StringBuilder();

			String line;
			while ((line = readLine()) != null)
			{
				if (line.length() < 5)
				{
					continue;
				}

				String lineSatelliteNumber = StringHelper.substring(line, 0, 5);
				if (ObjectHelper.equals(lineSatelliteNumber, sscNumber))
				{
					// Matching lines are joined with the platform newline, text after column 5
					// trimmed. A number with no lines yields "", and that is cached.
					if (builder.length() > 0)
					{
						builder.append(EnvironmentHelper.newLine());
					}

					builder.append(StringHelper.substring(line, 5).trim());
				}
				else if (StringHelper.compare(lineSatelliteNumber, sscNumber, StringComparison.ORDINAL) > 0)
				{
					// Since ascending numerical order is used, we've reached a point
					// where the line can't exist in the file.  Put the line back and
					// exit.
					unreadLine(line);
					break;
				}
			}

			m_lastWriteUp = builder.toString();
			m_lastWriteUpSscNumber = sscNumber;
			return m_lastWriteUp;
		}
	}

	private static final class FrequencyLoader extends LinkedLoader
	{
		private ArrayList<StkDatabaseFrequencyRange> m_lastFrequencyRanges;
		private String m_lastFrequencyRangesSscNumber;

		public FrequencyLoader(BufferedReader reader)
		{
			super(reader);
		}

		public final void loadFrequencyRanges(String sscNumber, @Nonnull ArrayList<StkDatabaseFrequencyRange> frequencyRanges)
		{
			// If we already loaded it, reuse that copy.
			if (m_lastFrequencyRanges != null && m_lastFrequencyRangesSscNumber != null && ObjectHelper.equals(m_lastFrequencyRangesSscNumber, sscNumber))
			{
				// The caller's list is replaced, not appended to, and gets its own copy of the
				// cached ranges.
				frequencyRanges.clear();
				frequencyRanges.addAll(m_lastFrequencyRanges);
				return;
			}

			// The key is recorded before reading, so a number with no ranges caches an empty list.
			m_lastFrequencyRanges = new ArrayList<StkDatabaseFrequencyRange>();
			m_lastFrequencyRangesSscNumber = sscNumber;

			String line;
			while ((line = readLine()) != null)
			{
				if (line.length() < 5)
				{
					continue;
				}

				// Blanks in the number field become zeros, e.g. " 1234" compares as "01234". That
				// keeps the ordinal comparison consistent with padded numbers elsewhere.
				String lineSatelliteNumber = StringHelper.substring(line, 0, 5).replace(' ', '0');
				if (ObjectHelper.equals(lineSatelliteNumber, sscNumber))
				{
					StkDatabaseFrequencyRange range = new StkDatabaseFrequencyRange();
					// Columns 5 to 11 and 12 to 18 hold the low and high frequency. A blank or
					// malformed field becomes 0.0.
					range.setLowFrequency(getDouble(line, 5, 7, 0.0));
					range.setHighFrequency(getDouble(line, 12, 7, 0.0));

					m_lastFrequencyRanges.add(range);
				}
				else if (StringHelper.compare(lineSatelliteNumber, sscNumber, StringComparison.ORDINAL) > 0)
				{
					// Since ascending numerical order is used, we've reached a point
					// where the line can't exist in the file.  Put the line back and
					// exit.
					unreadLine(line);
					break;
				}
			}

			frequencyRanges.clear();
			frequencyRanges.addAll(m_lastFrequencyRanges);
		}
	}

	/**
	 * Each openStream returns a new stream over the same bytes, so the archive can be reopened for
	 * every query.
	 */
	private static final class MemoryStreamFactory extends StreamFactory
	{
		private @Nonnull byte[] m_bytes;

		public MemoryStreamFactory(@Nonnull byte[] bytes)
		{
			m_bytes = bytes;
		}

		public InputStream openStream()
		{
			return new MemoryStream(m_bytes);
		}
	}

	@Nonnull
	private StkSatelliteDatabase.DatabaseFactory m_databaseFactory;
}
