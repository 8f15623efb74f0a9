package agi.foundation.propagators;

import agi.foundation.ComponentLibrary;
import agi.foundation.DateMotionCollection1;
import agi.foundation.compatibility.MapHelper;
import agi.foundation.compatibility.SortedList;
import agi.foundation.infrastructure.CollectionAlgorithms;
import agi.foundation.time.JulianDate;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nonnull;

/// <summary>
/// Numerical propagation state history
/// </summary>
public class NumericalPropagationStateHistory
{
	/// <summary>
	/// Creates a new numerical propagation state history.
	/// </summary>
	/// <param name="converter">A converter to transform raw state vectors into motions,</param>
	/// <param name="storeIntegrationInformation">Whether to store integration information.</param>
	/// <param name="histories">The histories to be combined to create a new history.</param>
	public NumericalPropagationStateHistory(PropagationStateConverter converter, boolean storeIntegrationInformation, NumericalPropagationStateHistory ... histories)
	{
		// Defaults to forward ordering.
		this(converter, storeIntegrationInformation, SortingFormat.FORWARDS, histories);
	}

	/// <summary>
	/// Creates a new numerical propagation state history.
	/// </summary>
	/// <param name="converter">A converter to transform raw state vectors into motions,</param>
	/// <param name="storeIntegrationInformation">Whether to store integration information.</param>
	/// <param name="sortingFormat">The sorting format.</param>
	/// <param name="histories">The histories to be combined to create a new history.</param>
	public NumericalPropagationStateHistory(PropagationStateConverter converter, boolean storeIntegrationInformation, @Nonnull SortingFormat sortingFormat, NumericalPropagationStateHistory ... histories)
	{
		ComponentLibrary.getModels().validateLicense();

		m_converter = converter;
		m_sortingFormat = sortingFormat;
		if (m_sortingFormat == SortingFormat.FORWARDS)
		{
			m_comparer = new ForwardComparer();
		}
		else
		{
			m_comparer = new ReverseComparer();
		}

		final int defaultCapacity = 10;
		int capacity = defaultCapacity;

		if (histories != null && histories.length > 0)
		{
			for (NumericalPropagationStateHistory h : histories)
			{
				// Capacity is 10 plus the combined counts: histories of 3 and 5 states give 18. A
				// value above 10 therefore means there is at least one state to merge.
				capacity += h.getCount();
			}
		}

		m_times = new ArrayList<JulianDate>(capacity);
		m_states = new ArrayList<double[]>(capacity);
		if (storeIntegrationInformation)
		{
			// When integration information is not stored, m_info stays null, and add and removeAt
			// skip it.
			m_info = new ArrayList<NumericalIntegrationInformation>(capacity);
		}

		// Only merge when the given histories contain at least one state.
		if (capacity > defaultCapacity)
		{
			Comparator<JulianDate> listComparer;
			if (m_sortingFormat == SortingFormat.FORWARDS)
			{
				// This comparator is the reverse of the output order, so the next time to emit is
				// always the last entry of nextIndices.
				listComparer = new ReverseComparer();
			}
			else
			{
				listComparer = new ForwardComparer();
			}

			// Setup each history with an indexer at either 0 or count-1, depending on the direction.
			SortedList<JulianDate, Integer> nextIndices = new SortedList<JulianDate, Integer>(histories.length, listComparer);
			Indexer[] indexers = new Indexer[histories.length];

			for (int i = 0; i < histories.length; i++)
			{
				NumericalPropagationStateHistory history = histories[i];
				// A source is walked from index 0 only when it shares this history's direction.
				// Otherwise it is walked from its end, so every source is read in output order. An
				// empty source is never available.
				Indexer indexer = new Indexer(history.getCount(), m_sortingFormat == history.getSortingFormat());
				indexers[i] = indexer;

				if (indexer.indexAvailable())
				{
					JulianDate time = history.getTimes().get(indexer.getCurrentIndex());
					// nextIndices maps each time to one source, so a time already queued by
					// another source must be reconciled rather than added.
					if (nextIndices.containsKey(time))
					{
						reconcileCollision(histories, nextIndices, time, indexers, i);
					}
					else
					{
						MapHelper.add(nextIndices, history.getTimes().get(indexer.getCurrentIndex()), i);
					}
				}
			}

			while (nextIndices.size() > 0)
			{
				// The last entry holds the next time in output order, and its value is the index
				// of the source to read from.
				int index = nextIndices.values().get(nextIndices.size() - 1);
				NumericalPropagationStateHistory history = histories[index];
				Indexer indexer = indexers[index];
				int currentIndex = indexer.getCurrentIndex();

				m_times.add(history.getTimes().get(currentIndex));
				m_states.add(history.getStates().get(currentIndex));
				if (storeIntegrationInformation)
				{
					// A null placeholder is stored when the source has no integration information,
					// keeping m_info aligned index for index with m_times.
					m_info.add(history.getIntegrationInformation() == null ? null : (NumericalIntegrationInformation)history.getIntegrationInformation().get(currentIndex));
				}

				// The emitted entry is removed before advancing, so the source's next time can be
				// queued in its place.
				nextIndices.remove(nextIndices.size() - 1);
				indexer.nextIndex();
				if (indexer.indexAvailable())
				{
					JulianDate nextTime = history.getTimes().get(indexer.getCurrentIndex());
					if (nextIndices.containsKey(nextTime))
					{
						reconcileCollision(histories, nextIndices, nextTime, indexers, index);
					}
					else
					{
						MapHelper.add(nextIndices, history.getTimes().get(indexer.getCurrentIndex()), index);
					}
				}
			}
		}
	}


	/// <summary>
	/// Creates a new numerical propagation state history.
	/// </summary>
	/// <param name="times">A collection of state vector times.</param>
	/// <param name="states">A collection of state vectors.  This list of vectors is indexed by the list of times.</param>
	/// <param name="integrationInformation">A collection of state vectors integration information.  This list is indexed by the list of times.</param>
	/// <param name="converter">A converter to transform raw state vectors into motions,</param>
	public NumericalPropagationStateHistory(List<JulianDate> times, List<double []> states, List<NumericalIntegrationInformation> integrationInformation, PropagationStateConverter converter)
	{
		this(times, states, integrationInformation, converter, SortingFormat.FORWARDS);
	}

	/// <summary>
	/// Creates a new numerical propagation state history.
	/// </summary>
	/// <param name="times">A collection of state vector times.</param>
	/// <param name="states">A collection of state vectors.  This list of vectors is indexed by the list of times.</param>
	/// <param name="integrationInformation">A collection of state vectors integration information.  This list is indexed by the list of times.</param>
	/// <param name="converter">A converter to transform raw state vectors into motions,</param>
	/// <param name="sortingFormat">The sorting format.</param>
	public NumericalPropagationStateHistory(List<JulianDate> times, List<double []> states, List<NumericalIntegrationInformation> integrationInformation, PropagationStateConverter converter, @Nonnull SortingFormat sortingFormat)
	{
		ComponentLibrary.getModels().validateLicense();

		// The lists are kept by reference, so add and remove change the caller's lists. Times must
		// already be sorted in sortingFormat order for the binary search in add, and states must
		// match times index for index.
		m_times = times;
		m_states = states;
		m_info = integrationInformation;
		m_converter = converter;

		m_sortingFormat = sortingFormat;
		if (m_sortingFormat == SortingFormat.FORWARDS)
		{
			m_comparer = new ForwardComparer();
		}
		else
		{
			m_comparer = new ReverseComparer();
		}
	}

	private static void reconcileCollision(NumericalPropagationStateHistory[] histories, SortedList<JulianDate, Integer> nextIndices, @Nonnull JulianDate nextTime, Indexer[] indexers, int currentPosition)
	{
		// When two sources share a time, the source later in the histories array keeps that time,
		// and the earlier one skips it and queues its next time. For example, if histories 0 and 2
		// both reach t, t maps to 2 and history 0 advances.
		int existingPosition = nextIndices.get(nextTime);
		int newPosition = currentPosition;
		int latestPosition = newPosition > existingPosition ? newPosition : existingPosition;
		int oldPosition = newPosition <= existingPosition ? newPosition : existingPosition;

		// Update to the most recent.
		nextIndices.put(nextTime, latestPosition);

		// Bump the old one.
		Indexer indexer = indexers[oldPosition];
		indexer.nextIndex();
		if (indexer.indexAvailable())
		{
			MapHelper.add(nextIndices, histories[oldPosition].getTimes().get(indexer.getCurrentIndex()), oldPosition);
		}
	}

	/// <summary>
	/// A collection of state vector times.
	/// </summary>
	public final List<JulianDate> getTimes()
	{
		return m_times;
	}
	private List<JulianDate> m_times;

	/// <summary>
	/// A collection of state vectors.
	/// </summary>
	public final List<double []> getStates()
	{
		return m_states;
	}
	private List<double []> m_states;

	/// <summary>
	/// A collection of state vectors integration information.
	/// </summary>
	public final List<NumericalIntegrationInformation> getIntegrationInformation()
	{
		return m_info;
	}
	private List<NumericalIntegrationInformation> m_info;

	/// <summary>
	/// Gets the history sort direction.
	/// </summary>
	@Nonnull
	public final SortingFormat getSortingFormat()
	{
		return m_sortingFormat;
	}
	@Nonnull
	private SortingFormat m_sortingFormat = SortingFormat.getDefault();
	private Comparator<JulianDate> m_comparer;


	/**
	 * Walks a list from either end. The position can step one past either end, which
	 * indexAvailable reports.
	 */
	private static final class Indexer
	{
		private int m_listSize;
		private boolean m_forwards;
		private int m_currentIndex;

		/// <summary>
		/// Creates an indexer at position 0 or count-1, depending on the direction.
		/// </summary>
		/// <param name="listSize"> The size of the list being indexed.</param>
		/// <param name="forwards"> In the forwards direction = true, else in the reverse direction = false.</param>
		public Indexer(int listSize, boolean forwards)
		{
			m_listSize = listSize;
			m_forwards = forwards;
			if (m_forwards)
			{
				m_currentIndex = 0;
			}
			else
			{
				m_currentIndex = m_listSize - 1;
			}
		}

		/// <summary>
		/// Gets the current index
		/// </summary>
		public final int getCurrentIndex()
		{
			return m_currentIndex;
		}

		/// <summary>
		/// Increment the index.
		/// </summary>
		public final int nextIndex()
		{
			if (m_forwards)
			{
				return ++m_currentIndex;
			}
			else
			{
				return --m_currentIndex;
			}
		}

		/// <summary>
		/// Determines whether the index is within the indexer's range.
		/// </summary>
		public final boolean indexAvailable()
		{
			// Valid positions are 0 through listSize - 1 in both directions.
			return (m_forwards && m_currentIndex < m_listSize) || (!m_forwards && m_currentIndex >= 0);
		}
	}


	/// <summary>
	/// Class to compare two julian dates in the forward sorting direction
	/// </summary>
	private static final class ForwardComparer implements Comparator<JulianDate>
	{
		@Override
		public final int compare(@Nonnull JulianDate x, @Nonnull JulianDate y)
		{
			return x.compareTo(y);
		}
	}

	/// <summary>
	/// Class to compare two julian dates in the reverse sorting direction
	/// </summary>
	private static class ReverseComparer implements Comparator<JulianDate>
	{
		@Override
		public final int compare(@Nonnull JulianDate x, @Nonnull JulianDate y)
		{
			return y.compareTo(x);
		}
	}

	/// <summary>
	/// Gets a dateMotion collection of the history.
	/// </summary>
	/// <param name="propagatorName">Name of the propagator.</param>
	/// <returns>
	/// A collection of dateMotions.
	/// </returns>
	public final <T> DateMotionCollection1<T> getDateMotionCollection(String propagatorName)
	{
		List<JulianDate> t = m_times;
		List<double []> s = m_states;
		// A reverse history is copied in reverse so the converter always receives times in forward
		// order. The stored lists are left untouched.
		if (m_sortingFormat == SortingFormat.REVERSE)
		{
			t = new ArrayList<JulianDate>(m_times.size());
			s = new ArrayList<double []>(m_states.size());
			for (int i = m_times.size() - 1; i >= 0; i--)
			{
				t.add(m_times.get(i));
				s.add(m_states.get(i));
			}
		}

		return m_converter.getDateMotionCollection(propagatorName, t, s);
	}
	private PropagationStateConverter m_converter;

	/// <summary>
	/// Adds a state to the list of state times/vectors.
	/// </summary>
	/// <param name="t">A Julian date.</param>
	/// <param name="s">A state vector.</param>
	public final void add(@Nonnull JulianDate t, double [] s)
	{
		add(t, s, null);
	}

	/// <summary>
	/// Adds a state to the list of state times/vectors.
	/// </summary>
	/// <param name="t">A Julian day.</param>
	/// <param name="s">A state vector.</param>
	/// <param name="info">Numerical integration information.</param>
	public final void add(@Nonnull JulianDate t, double [] s, NumericalIntegrationInformation info)
	{
		// A time already present replaces the state and information at that index instead of
		// adding a duplicate.
		int index = CollectionAlgorithms.binarySearch(m_times, t, m_comparer);
		if (index >= 0)
		{
			m_states.set(index, s);
			if (m_info != null)
			{
				m_info.set(index, info);
			}
		}
		else
		{
			// A negative search result is the complement of the insertion point. For example,
			// adding 4 to times 1, 3, 5 gives -3, and ~(-3) = 2.
			int newIndex = ~index;
			m_times.add(newIndex, t);
			m_states.add(newIndex, s);
			if (m_info != null)
			{
				m_info.add(newIndex, info);
			}
		}
	}

	/// <summary>
	/// Removes the state for the specified time.
	/// </summary>
	/// <param name="t">Julian date to be removed.</param>
	public final void remove(@Nonnull JulianDate t)
	{
		// Matching uses equals with a linear scan, not the sort comparator.
		int index = m_times.indexOf(t);
		if (index >= 0)
		{
			removeAt(index);
		}
	}

	/// <summary>
	/// Removes a state at the specified index.
	/// </summary>
	/// <param name="index">Index of the state to remove</param>
	public final void removeAt(int index)
	{
		// The same index is removed from each list to keep them aligned.
		m_times.remove(index);
		m_states.remove(index);
		if (m_info != null)
		{
			m_info.remove(index);
		}
	}

	/// <summary>
	/// Gets how many states are in the propagation history.
	/// </summary>
	/// <value>The count.</value>
	public final int getCount()
	{
		return m_times.size();
	}
}
