package agi.foundation.segmentpropagation;

import agi.foundation.ComponentLibrary;
import agi.foundation.compatibility.ObjectHelper;
import agi.foundation.compatibility.StringHelper;
import agi.foundation.infrastructure.CopyContext;

import java.util.ArrayList;

import javax.annotation.Nonnull;

/** 
 A configuration for propagating a <see cref="T:agi.foundation.segmentpropagation.SegmentList" />.
*/
public class SegmentListConfiguration extends SegmentConfiguration
{
    /** 
     Initializes a new instance of the <see cref="T:agi.foundation.segmentpropagation.SegmentListConfiguration" /> class.
    */
    public SegmentListConfiguration()
    {
        //// License Validation
        ComponentLibrary.getSegmentPropagation().validateLicense();

        m_configurations = new ArrayList<SegmentAndConfiguration>();
    }

    /** 
     Copy constructor.  Do not call this directly.  Instead call clone.
     
     <param name="other">The instance to clone.</param>
     <param name="copyContext">The context to use when copying.</param>
    */
    protected SegmentListConfiguration (@Nonnull SegmentListConfiguration other, @Nonnull CopyContext copyContext)
    {
        super(other, copyContext);

        m_configurations = new ArrayList<SegmentAndConfiguration>();
        // Each entry's configuration is cloned, but the segment definition reference is kept.
        // Identity lookups with == therefore still work on the copy.
        for (SegmentAndConfiguration segmentAndConfiguration : other.m_configurations)
        {
            m_configurations.add(segmentAndConfiguration.clone(copyContext));
        }
    }

    public Object clone(CopyContext copyContext)
    {
        return new SegmentListConfiguration(this, copyContext);
    }

    /** 
     Sets the configuration for a segment contained within the SegmentList.
      */
    public final void setSegmentConfiguration(SegmentDefinition segmentToSet,
                                                 SegmentConfiguration configuration)
    {
        // If the segment already has an entry anywhere in the tree, even inside a nested list,
        // that entry is replaced in place. Otherwise a new entry is appended at this level. So
        // repeated calls for one segment never create a second entry.
        if (this.containsSegmentConfiguration(segmentToSet))
        {
            setConfigurationOnASegmentWeKnowIsThere(segmentToSet, configuration);
        }
        else
        {
            m_configurations.add(new SegmentAndConfiguration(segmentToSet, configuration));
        }
    }

    /**
     * Searches depth-first through nested list configurations and returns true on the first entry
     * whose segment is the same instance. It returns false only if the segment is absent from the
     * whole tree.
     */
    private boolean setConfigurationOnASegmentWeKnowIsThere(SegmentDefinition segmentToSet,
                                                            SegmentConfiguration configuration)
    {
        for (SegmentAndConfiguration segmentAndConfiguration : m_configurations)
        {
            if (segmentAndConfiguration.getSegment() == segmentToSet)
            {
                segmentAndConfiguration.setConfiguration(configuration);
                return true;
            }

            SegmentListConfiguration listConfiguration = segmentAndConfiguration.getConfiguration() instanceof
                SegmentListConfiguration ? (SegmentListConfiguration)segmentAndConfiguration.getConfiguration() : null;
            if (listConfiguration != null)
            {
                // Search the nested segment list for the segment.
                if (listConfiguration.setConfigurationOnASegmentWeKnowIsThere(segmentToSet, configuration))
                {
                    return true;
                }
            }
        }

        return false;
    }

    /** 
     Removes the configuration for a segment contained within the SegmentList.
     
     <param name="segmentToRemove">The segment to remove.</param>
      */
    public final boolean removeSegmentConfiguration(SegmentDefinition segmentToRemove)
    {
        int indexFound = 0;
        boolean configurationWasFound = false;

        // If a configuration was already set for this segment, remove it.
        for (int i = 0; i < m_configurations.size(); i++)
        {
            if (m_configurations.get(i).getSegment() == segmentToRemove)
            {
                configurationWasFound = true;
                indexFound = i;
                break;
            }

            if (m_configurations.get(i).getConfiguration() instanceof SegmentListConfiguration)
            {
                // Try to remove it from the nested segment list.
                if (((SegmentListConfiguration)m_configurations.get(i).getConfiguration()).
                    removeSegmentConfiguration(segmentToRemove))
                {
                    return true;
                }
            }
        }

        if (configurationWasFound)
        {
            m_configurations.remove(indexFound);
        }

        return configurationWasFound;
    }

    /** 
     Whether or not a configuration was set for the specified segment.
      */
    public final boolean containsSegmentConfiguration(SegmentDefinition segment)
    {
        return getSegmentsConfiguration(segment) != null;
    }

    /** 
     Whether or not a configuration was set for the specified segment.
      */
    public final boolean containsSegmentConfiguration(String identifier)
    {
        return getSegmentsConfiguration(identifier) != null;
    }

    /** 
     Gets the specified segment's configuration.
      */
    public SegmentConfiguration getSegmentsConfiguration(SegmentDefinition segment)
    {
        // Segments are matched by reference, not by name. The search is depth-first: a nested list
        // is searched before the entries that follow it.
        for (SegmentAndConfiguration segmentAndConfiguration : m_configurations)
        {
            if (segmentAndConfiguration.getSegment() == segment)
            {
                return segmentAndConfiguration.getConfiguration();
            }

            SegmentConfiguration segmentConfiguration = segmentAndConfiguration.getConfiguration();
            SegmentListConfiguration listConfiguration = segmentConfiguration instanceof SegmentListConfiguration ?
                (SegmentListConfiguration
                )segmentConfiguration : null;
            if (listConfiguration != null)
            {
                SegmentConfiguration configuration = listConfiguration.getSegmentsConfiguration(segment);
                if (configuration != null)
                {
                    return configuration;
                }
            }
        }

        return null;
    }

    /** 
     Gets the specified segment's configuration.
      */
    public final SegmentConfiguration getSegmentsConfiguration(String identifier)
    {
        // A null or empty identifier never matches, so the search is skipped.
        if (StringHelper.isNullOrEmpty(identifier))
        {
            return null;
        }

        for (SegmentAndConfiguration segmentAndConfiguration : m_configurations)
        {
            if (ObjectHelper.equals(segmentAndConfiguration.getSegment().getName(), identifier))
            {
                return segmentAndConfiguration.getConfiguration();
            }

            SegmentConfiguration segmentConfiguration = segmentAndConfiguration.getConfiguration();
            SegmentListConfiguration listConfiguration = segmentConfiguration instanceof SegmentListConfiguration ?
                (SegmentListConfiguration
                )segmentConfiguration : null;
            if (listConfiguration != null)
            {
                // Now search it.
                SegmentConfiguration configuration = listConfiguration.getSegmentsConfiguration(identifier);
                if (configuration != null)
                {
                    return configuration;
                }
            }
        }

        return null;
    }

    /** 
     Whether or not to propagate this segment in nominal mode.
     
     Setting this value also sets it on the configurations of all contained segments.
      */
    public boolean getNominalRun()
    {
        return super.getNominalRun() ;
    }

    public void setNominalRun(boolean value)
    {
        super.setNominalRun(value);

        // Contained list configurations override this method as well, so the value reaches every
        // nesting level.
        for (SegmentAndConfiguration segmentAndConfiguration : m_configurations)
        {
            segmentAndConfiguration.getConfiguration().setNominalRun(value);
        }
    }

    /** 
     Whether or not a non-nominal run would differ from a nominal run for this
     configuration or any of the contained segment configurations.
      */
    public boolean getIsNonNominalRunDifferent()
    {
        // Start with this configuration's own value.
        boolean isDifferent = super.getIsNonNominalRunDifferent();

        for (SegmentAndConfiguration segmentAndConfiguration : m_configurations)
        {
            // The child call comes before the OR, so every contained configuration is queried even
            // after one has already reported a difference.
            isDifferent = segmentAndConfiguration.getConfiguration().getIsNonNominalRunDifferent() || isDifferent;
        }

        return isDifferent;
    }

    private ArrayList<SegmentAndConfiguration> m_configurations;

    private static class SegmentAndConfiguration
    {
        public SegmentAndConfiguration(SegmentDefinition segment, SegmentConfiguration configuration)
        {
            setSegment(segment);
            setConfiguration(configuration);
        }

        public final SegmentAndConfiguration clone(CopyContext context)
        {
            return new SegmentAndConfiguration(getSegment(), (SegmentConfiguration)getConfiguration().clone(context));
        }

        private SegmentDefinition segment;
        public final SegmentDefinition getSegment()
        {
            return segment;
        }

        private void setSegment(SegmentDefinition value)
        {
            segment = value;
        }


        private SegmentConfiguration configuration;
        public final SegmentConfiguration getConfiguration()
        {
            return configuration;
        }

        public final void setConfiguration(SegmentConfiguration value)
        {
            configuration = value;
        }

    }
}
