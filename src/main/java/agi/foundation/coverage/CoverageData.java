package agi.foundation.coverage;

import agi.foundation.ComponentLibrary;
import agi.foundation.IServiceProvider;
import agi.foundation.Localization;
import agi.foundation.access.AccessQueryResult;
import agi.foundation.compatibility.ArgumentException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeInterval;
import agi.foundation.time.TimeIntervalCollection;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Holds the result of a coverage computation: the overall considered, satisfied and unknown
 * intervals, plus one AccessQueryResult per asset. m_assets and m_assetResults are parallel lists,
 * so the result at index i belongs to the asset at index i. Both lists must be set together and
 * kept the same length and order.
 */
public abstract class CoverageData
{
    protected CoverageData()
    {
        ComponentLibrary.getModels().validateLicense();
    }

    /**
     * Shares rather than copies: both instances refer to the same interval collections and lists,
     * so a change made through one is seen by the other.
     */
    protected CoverageData(@Nonnull CoverageData existingInstance)
    {
        if (existingInstance == null)
        {
            throw new ArgumentNullException("existingInstance");
        }

        this.m_consideredIntervals = existingInstance.m_consideredIntervals;
        this.m_satisfactionIntervals = existingInstance.m_satisfactionIntervals;
        this.m_unknownIntervals = existingInstance.m_unknownIntervals;
        this.m_assetResults = existingInstance.m_assetResults;
        this.m_assets = existingInstance.m_assets;
    }

    /**
     * Sets the data of a Coverage Computation.
     * 
     * @param consideredIntervals
     *            TimeIntervalCollection of intervals that were considered.
     * @param satisfactionIntervals
     *            TimeIntervalCollection of intervals that satisfy the constraint.
     * @param unknownIntervals
     *            TimeIntervalCollection of intervals that are marked as unknown.
     * @param assetsConsidered
     *            Collection of Objects that were considered for the constraint.
     * @param assetAccessResults
     *            Collection of all the AccessQueryResults of the Assets considered.
     */
    protected final void setCoverageData(TimeIntervalCollection consideredIntervals, TimeIntervalCollection satisfactionIntervals, TimeIntervalCollection unknownIntervals, List<Object> assetsConsidered, List<AccessQueryResult> assetAccessResults)
    {
        // The lists are stored as given, not copied; assetsConsidered and assetAccessResults must
        // match index by index.
        m_consideredIntervals = consideredIntervals;
        m_satisfactionIntervals = satisfactionIntervals;
        m_unknownIntervals = unknownIntervals;
        m_assets = assetsConsidered;
        m_assetResults = assetAccessResults;
    }

    /**
     * Returns the asset's own satisfaction intervals, keeping only those the overall satisfaction
     * intervals contain. This fails if setCoverageData has not been called, since m_assets is
     * still null.
     */
    public final TimeIntervalCollection getSatisfactionForAsset(Object asset)
    {
        // indexOf uses equals and finds the first match, so a duplicated asset always resolves to
        // its first result.
        int index = m_assets.indexOf(asset);
        if(index >= 0)
        {
            AccessQueryResult results = m_assetResults.get(index);
            TimeIntervalCollection assetSatisfactionInterval = new TimeIntervalCollection();
            for (TimeInterval interval : results.getSatisfactionIntervals())
            {
                // An asset interval is kept whole or dropped; it is never clipped to the overall
                // satisfaction intervals.
                if (this.getSatisfactionIntervals().contains(interval))
                {
                    assetSatisfactionInterval.add(interval);
                }
            }

            return assetSatisfactionInterval;
        }
        else
        {
            // An asset the computation did not consider is rejected rather than given an empty
            // collection.
            throw new ArgumentException(Localization.getInvalidAssetInCoverageQueryResult(), "asset");
        }
    }

    /**
     * Gets the TimeIntervalCollection of intervals where Detailed Coverage results are available.
     */
    public final TimeIntervalCollection getConsideredIntervals()
    {
        return this.m_consideredIntervals;
    }

    protected final void setConsideredIntervals(TimeIntervalCollection value)
    {
        m_consideredIntervals = value;
    }

    /**
     * Returns the assets that are satisfied at the specified time.
     * 
     * @param time
     *            to check if the objects are satisfied
     * @return The assets that are satisfied at the specified time
     */
    public final Iterable<Object> getAssetsSatisfiedAtTime(@Nonnull JulianDate time)
    {
        ArrayList<Object> assetsSatisfied = new ArrayList<Object>();
        // The index-based walk relies on the two lists being parallel. The result is a new list,
        // empty when no asset matches.
        for (int i = 0; i < m_assets.size(); i++)
        {
            if (m_assetResults.get(i).getSatisfactionIntervals().contains(time))
            {
                assetsSatisfied.add(m_assets.get(i));
            }
        }

        return assetsSatisfied;
    }

    /**
     * Returns the assets that are unknown at the specified time.
     * 
     * @param time
     *            to check if the objects are unknown
     * @return The assets that are unknown at the specified time
     */
    public final Iterable<Object> getAssetsUnknownAtTime(@Nonnull JulianDate time)
    {
        ArrayList<Object> assetsSatisfied = new ArrayList<Object>();
        for (int i = 0; i < m_assets.size(); i++)
        {
            if (m_assetResults.get(i).getUnknownIntervals().contains(time))
            {
                assetsSatisfied.add(m_assets.get(i));
            }
        }

        return assetsSatisfied;
    }

    /**
     * Gets the AccessQueryResult for the specified asset.
     * 
     * @param asset
     *            The asset for which to retrieve the results.
     * @return The AccessQueryResult for the asset. Throws an ArgumentException if the asset was not considered by the
     *         coverage calculation.
     */
    public final AccessQueryResult getAccessResultsForAsset(Object asset)
    {
        // Same lookup rule as getSatisfactionForAsset: the first equal asset wins, and an unknown
        // asset throws.
        int index = m_assets.indexOf(asset);
        if (index >= 0)
        {
            return m_assetResults.get(index);
        }
        else
        {
            throw new ArgumentException(Localization.getInvalidAssetInCoverageQueryResult(), "asset");
        }
    }

    /**
     * Gets the TimeIntervalCollection of intervals where constraint was satisfied for the grid.
     */
    public final TimeIntervalCollection getSatisfactionIntervals()
    {
        return m_satisfactionIntervals;
    }

    protected final void setSatisfactionIntervals(TimeIntervalCollection value)
    {
        m_satisfactionIntervals = value;
    }

    /**
     * Gets the TimeIntervalCollection of intervals where constraint is unknown for the grid.
     */
    public final TimeIntervalCollection getUnknownIntervals()
    {
        return m_unknownIntervals;
    }

    protected final void setUnknownIntervals(TimeIntervalCollection value)
    {
        m_unknownIntervals = value;
    }

    /**
     * Gets the assets considered by the coverage computation.
     */
    protected final List<Object> getAssetsConsidered()
    {
        // Returns the stored list itself, so callers see internal state and can change it.
        return m_assets;
    }

    /**
     * Gets a list of all the AccessQueryResult of the assets that were considered for the asset result.
     */
    protected final List<AccessQueryResult> getAssetAccessResults()
    {
        return m_assetResults;
    }

    /**
     * Placeholder service standing in for grid points.
     */
    public static final IServiceProvider GridPointPlaceholder = new GridPointPlaceHolder();

    private TimeIntervalCollection m_satisfactionIntervals;
    private TimeIntervalCollection m_unknownIntervals;
    private TimeIntervalCollection m_consideredIntervals;

    private List<Object> m_assets;

    private List<AccessQueryResult> m_assetResults;
}
