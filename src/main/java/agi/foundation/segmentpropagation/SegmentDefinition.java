package agi.foundation.segmentpropagation;

import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.EventHandler;
import agi.foundation.compatibility.MapHelper;
import agi.foundation.compatibility.StringHelper;
import agi.foundation.coordinates.StateElementAdapterDefinition;
import agi.foundation.coordinates.TransformationalStateElementAdapterDefinition;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.numericalmethods.IntegrationSense;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

// A segment represents a phase used within segmented propagation.
public abstract class SegmentDefinition extends DefinitionalObject {
    
    protected SegmentDefinition() {
        ComponentLibrary.getModels().validateLicense();
        ComponentLibrary.getSegmentPropagation().validateLicense();

        String segmentName;

        // Overrides the field initializer's IntegrationSense.getDefault(), which runs before this
        // body.
        setPropagationDirection(IntegrationSense.INCREASING);

        // Default name: the simple class name followed by the hash code
        String[] nameParts = StringHelper.split(getClass().toString(), new char[]{'.'});
        // getClass().toString() yields "class " plus the qualified name, so the last dot-separated
        // part is the simple name: "class agi.foundation.segmentpropagation.SegmentList" gives
        // "SegmentList".
        segmentName = nameParts[nameParts.length - 1];

        // No separator is added: a hash code of 12345 gives "SegmentList12345".
        segmentName = segmentName + "" + hashCode();

        setName(segmentName);
    }
    protected SegmentDefinition(@Nonnull SegmentDefinition segmentToCopy, @Nonnull CopyContext context) {
        super(segmentToCopy, context);

    //
    // Copy simple value-type properties
    //
    m_name = segmentToCopy.getName();
    // Name and direction are copied as is; the element list below is a new list, so adding or
    // removing elements on the copy leaves the source unchanged.
    m_propagationDirection = segmentToCopy.m_propagationDirection;

    //
    // Copy reference types, updating references through the context:
    //

    m_elements = new ArrayList<String>(segmentToCopy.m_elements);

    // New dictionary with every value updated through the copy context
    m_definedIns = new LinkedHashMap<String, Object>();
    // Each value is mapped through the context, so an object already copied in this operation is
    // replaced by its copy; LinkedHashMap keeps the source's key order.
    for (Map.Entry<String, Object> obj : segmentToCopy.m_definedIns.entrySet())
    {
        MapHelper.add(m_definedIns, obj.getKey(), 
            context.updateReference(obj.getValue()));
    }

    // New dictionary with every value updated through the copy context
    m_elementAdapters = new LinkedHashMap<String, StateElementAdapterDefinition>();
    for (Map.Entry<String, StateElementAdapterDefinition> obj : segmentToCopy.m_elementAdapters.entrySet())
    {
        MapHelper.add(m_elementAdapters, obj.getKey(), (StateElementAdapterDefinition) context.updateReference(obj.getValue()));
    }

    // The behavior value is shared with the source, not passed through the context.
    m_statePassingBehavior = (StateForNextSegmentBehavior)segmentToCopy.m_statePassingBehavior;
    }
    
    protected final boolean checkForSameDefinition(DefinitionalObject other) {
        SegmentDefinition otherSegment = 
            other instanceof SegmentDefinition 
            ? (SegmentDefinition)other 
            : null;

        // otherSegment has static type SegmentDefinition, so the final call resolves to the
        // abstract overload below rather than recursing into this method. A null or
        // non-SegmentDefinition argument gives false.
        return otherSegment != null &&
            areSameDefinition(m_name, otherSegment.m_name) &&
            areSameDefinition(m_propagationDirection, otherSegment.m_propagationDirection) &&
            collectionItemsAreSameDefinition(m_elements, otherSegment.m_elements) &&
            dictionaryItemsAreSameDefinition(m_definedIns, otherSegment.m_definedIns) &&
            dictionaryItemsAreSameDefinition(m_elementAdapters, otherSegment.m_elementAdapters) &&
            areSameDefinition(m_statePassingBehavior, otherSegment.m_statePassingBehavior) &&
            checkForSameDefinition(otherSegment);
    }

    protected abstract boolean checkForSameDefinition(SegmentDefinition other);
    
    @Override
    protected int computeCurrentDefinitionHashCode() { 
        // Covers the same fields compared in checkForSameDefinition, so equal definitions hash
        // equally; a field added to one belongs in the other.
        return HashCode.combine(
            -1348858132, 
            super.computeCurrentDefinitionHashCode(), 
            getDefinitionHashCode(m_name), 
            getDictionaryHashCode(m_definedIns), 
            getDictionaryHashCode(m_elementAdapters), 
            getCollectionHashCode(m_elements),
            getDefinitionHashCode(m_propagationDirection),
            getDefinitionHashCode(m_statePassingBehavior)); 
    }

    // Gets the Name of this Segment
    public final String getName() { 
        return m_name; 
    } 
    public final void setName(String value) { 
        // Throws once this definition is frozen; every setter here does the same.
        throwIfFrozen();
        m_name = value; 
    } 
    private String m_name;

    // Specifies the direction of integration
    // The property can be set to IntegrationSense.Increasing or IntegrationSense.Decreasing, indicating whether
    // the integrator will propagate in the direction of increasing time, or decreasing time.
    // The default is IntegrationSense.Increasing.
    @Nonnull
    public final IntegrationSense getPropagationDirection() { 
        return m_propagationDirection; 
    } 
    public final void setPropagationDirection(@Nonnull IntegrationSense value) { 
        throwIfFrozen();
        m_propagationDirection = value; 
    } 
    @Nonnull
    private IntegrationSense m_propagationDirection = IntegrationSense.getDefault();

    // Gets the adapter describing how the specified element is stored, or null
    // if this segment does not handle the element.
    @Nullable
    public StateElementAdapterDefinition getElementAdapter(String element) {
        // An element needs both an entry in the element list and an adapter; either one alone
        // gives null.
        return m_elements.contains(element) 
            ? m_elementAdapters.get(element) 
            : null;        
    }
    private Map<String, StateElementAdapterDefinition> m_elementAdapters = new LinkedHashMap<String, StateElementAdapterDefinition>();
    
    // Returns the name of the segment definition followed by the base type's ToString(),
    // or only the base type's ToString() if no name is set.
    public String toString() {
        return StringHelper.isNullOrEmpty(m_name)
            ? super.toString()
            : m_name + " " + super.toString();
    }

    // Returns the object which defines values for the specified element, or null.
    // If this is a SegmentList and "PassAllElementsToNextSegment" is set on any of its contained Segments,
    // the Segment that effectively handles these elements is the last one to do so.
    public Object getDefinedIn(String element) {
        SegmentList segmentList = 
            this instanceof SegmentList 
            ? (SegmentList)this
            : null;
        // Only the children are consulted; the list's own defined-in map is ignored.
        if (segmentList != null)
        {
            // If this is a SegmentList and "PassAllElementsToNextSegment" is set on any of its contained Segments,
            // the Segment that effectively handles these elements is the last one to do so.
            int i = segmentList.getSegments().size() - 1;
            if (i < 0)
                return null;
            SegmentDefinition definingSegment = segmentList.getSegments().get(i);
            
            // If the element gets passed along to the latest segment to handle it,...
            while (definingSegment.getPassAllElementsToNextSegment() && i > 0)            
                definingSegment = segmentList.getSegments().get(--i); // Get the next-lowest segment that WILL handle the element

            // If the chosen segment is itself a list, this recurses into it.
            return definingSegment.getDefinedIn(element);
        }

        // This is a segment:
        return m_definedIns.containsKey(element) 
            ? m_definedIns.get(element)
            : null;
    }
    private Map<String, Object> m_definedIns = new LinkedHashMap<String, Object>();
    /*
    /// <summary>
    /// Determines whether the element with the specified name has a definition as a member of this <see cref="SegmentDefinition" />.
    /// </summary>
    /// <param name="element">The name to use to identify the element.</param>
    /// <returns>
    ///	    true if the <see cref="SegmentDefinition" /> contains an element with the specified name; otherwise, false.
    /// </returns>
    */
    public final boolean containsElement(@Nonnull String element) {
        if (element == null)
  throw new ArgumentNullException("element");

        // Checks the adapter map only; the element list returned by getElements can be edited
        // separately.
        return m_elementAdapters.containsKey(element);
    }

    /*
    /// <summary>
    /// Removes the first occurrence of the element with the specified name from the <see cref="SegmentDefinition" />.
    /// </summary>
    /// <param name="element">The name to use to identify the element.</param>
    /// <returns>
    ///     true if element is successfully removed; otherwise, false. This method also returns false if element was not found.
    /// </returns>
    */
    public final boolean removeElement(@Nonnull String element) {
        if (element == null)
  throw new ArgumentNullException("element");

        // setElementAndAdapter never stores duplicates, so this removes the only occurrence; the
        // result reflects the adapter map alone.
        m_elements.remove(element);
        return MapHelper.remove(m_elementAdapters, element);
    }

    /*
    /// <summary>
    /// Adds an object to the <see cref="SegmentDefinition" />.
    /// </summary>
    /// <param name="adapter">The <see cref="StateElementAdapterDefinition" /> which describes how to store the object's element on input or output.</param>
    /// <returns>
    /// 	Always true.
    /// </returns>
    */
    // If this segment contains no element identified by the adapter's element identification,
    // the element is added to the list of elements; otherwise the stored adapter is replaced.
    // For transformational adapters, the current defined-in is recorded as well.
    public boolean setElementAndAdapter(@Nonnull StateElementAdapterDefinition adapter) {
        throwIfFrozen();

        // A second adapter with the same element identification replaces the first.
        m_elementAdapters.put(adapter.getElementIdentification(), adapter);

        TransformationalStateElementAdapterDefinition transformationalAdapter = 
            adapter instanceof TransformationalStateElementAdapterDefinition
            ? (TransformationalStateElementAdapterDefinition)adapter
            : null;
        // A non-transformational adapter leaves any earlier defined-in entry for the element in
        // place.
        if (transformationalAdapter != null)
            m_definedIns.put(adapter.getElementIdentification(), transformationalAdapter.getCurrentDefinedIn());

        // Keeps the element list free of duplicates and in first-added order.
        if (!m_elements.contains(adapter.getElementIdentification()))
  m_elements.add(adapter.getElementIdentification());

        return true;
    }


    @Nonnull
    public final SegmentPropagator getSegmentPropagator() {
        // EvaluatorGroup.getOptimized supplies the group the propagator is built in.
        return (SegmentPropagator) EvaluatorGroup.getOptimized(new EvaluatorGroup.Callback0<SegmentPropagator>() {
            @Override
            public SegmentPropagator invoke(@Nonnull EvaluatorGroup group) {
                return getSegmentPropagator(group, (SegmentDefinition)null);
            }
        });
    }

    public final SegmentPropagator getSegmentPropagator(@Nonnull EvaluatorGroup group) {
        return getSegmentPropagator(group, (SegmentDefinition)null);
    }

    @Nonnull
    public final SegmentPropagator getSegmentPropagator(final SegmentDefinition previousSegment) {
        return (SegmentPropagator) EvaluatorGroup.getOptimized(new EvaluatorGroup.Callback0<SegmentPropagator>() {
            @Override
            public SegmentPropagator invoke(@Nonnull EvaluatorGroup group) {
                return getSegmentPropagator(group, previousSegment);
            }
        });
    }

    public final SegmentPropagator getSegmentPropagator(@Nonnull EvaluatorGroup group, SegmentDefinition previousSegment) {
        // Checked here so createSegmentPropagator implementations always receive a non-null group.
        if (group == null) {
            throw new ArgumentNullException("group");
        }

        return createSegmentPropagator(group, previousSegment);
    }
    
    protected abstract SegmentPropagator createSegmentPropagator(EvaluatorGroup group, SegmentDefinition previousSegment);

    // Gets the list of elements this segment handles.
    public List<String> getElements() {
        // Returns the backing list itself, so edits made through it change this segment without a
        // frozen check.
        return m_elements;
    }
    private ArrayList<String> m_elements = new ArrayList<String>();

    // Specifies the behavior to apply to the state passed on to the next segment.
    @Nonnull
    public final StateForNextSegmentBehavior getNextStateBehavior()
    {
        return m_statePassingBehavior;
    }
    public final void setNextStateBehavior(@Nonnull StateForNextSegmentBehavior value)
    {
        throwIfFrozen();
        m_statePassingBehavior = value;
    }
    @Nonnull
    private StateForNextSegmentBehavior m_statePassingBehavior = StateForNextSegmentBehavior.getDefault();

    // Raised when propagation of this Segment is complete.
    public abstract void addPropagationFinishedEvent(EventHandler<SegmentPropagationEventArgs> handler);
    public abstract void removePropagationFinishedEvent(EventHandler<SegmentPropagationEventArgs> handler);
    

    // Whether this segment passes all of its elements on to the next segment of a SegmentList.
    public boolean getPassAllElementsToNextSegment()
    {
        // Base segments never pass their elements on; SegmentList lookups skip segments that
        // return true.
        return false;
    }
}
