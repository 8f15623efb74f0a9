package agi.foundation.segmentpropagation;

import agi.foundation.ComponentLibrary;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.ITimeBasedState;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.ICloneWithContext;

import javax.annotation.Nonnull;

// Configuration settings for a segment: a default initial state and
// the mode the configuration will run in (i.e., nominal versus non-nominal).
public abstract class SegmentConfiguration implements ICloneWithContext {
    
    protected SegmentConfiguration() {
        ComponentLibrary.getModels().validateLicense();
        // New configurations start in nominal mode; the copy constructor takes the mode from the
        // source instead.
        m_nominalRun = true;
    }

    protected SegmentConfiguration(@Nonnull SegmentConfiguration existingInstance, @Nonnull CopyContext context) {
        if (existingInstance == null)
  throw new ArgumentNullException("existingInstance");

        if (context == null)
  throw new ArgumentNullException("context");

        // Registering before the default state is cloned means the context already maps the source
        // to this copy while that state is cloned.
        context.addObjectMapping(existingInstance, this);

        // A null default state stays null in the copy; a non-null one is cloned, never shared.
        if (existingInstance.getDefaultInitialState() != null)
            m_defaultInitialState = (ITimeBasedState)existingInstance.getDefaultInitialState().clone(context);

        m_nominalRun = existingInstance.getNominalRun();
    }

    @Override
    public abstract Object clone(CopyContext context);

    public boolean getNominalRun() {
        return m_nominalRun;
    }
    public void setNominalRun(boolean value) {
        m_nominalRun = value;
    }
    private boolean m_nominalRun;
    
    // Specifies whether this configuration's non-nominal run differs from the nominal one.
    // This base implementation always returns false.
    public boolean getIsNonNominalRunDifferent() {
        return false;
    }

    // Specifies an initial state for the configuration.
    // The state is cloned when the configuration is copied.
    public ITimeBasedState getDefaultInitialState() {
        return m_defaultInitialState;
    }
    public void setDefaultInitialState(ITimeBasedState value) {
        m_defaultInitialState = value;
    }
    private ITimeBasedState m_defaultInitialState;

}
