package agi.foundation.segmentpropagation;

import agi.foundation.compatibility.EventArgs;

/**
 Contains the results of a segment propagation event.
 */
public class SegmentPropagationEventArgs extends EventArgs {
  private SegmentResults m_results;

  /**
   Initializes a new instance of this class.
   @param results The {@link SegmentResults} associated with this event.
   */
  public SegmentPropagationEventArgs(SegmentResults results) {
    // Stores the reference as given, and getResults returns the same object, including null.
    m_results = results;
  }

  /**
   Gets the {@link SegmentResults} associated with this event.
   */
  public final SegmentResults getResults() {
    return m_results;
  }
}
