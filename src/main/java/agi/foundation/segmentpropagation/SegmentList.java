package agi.foundation.segmentpropagation;

import agi.foundation.EvaluatorGroup;
import agi.foundation.PropertyInvalidException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.EventHandler;
import agi.foundation.compatibility.ObjectHelper;
import agi.foundation.coordinates.StateElementAdapterDefinition;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.infrastructure.HashCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A list of segments processed in-order.
 */
public class SegmentList extends SegmentDefinition
{
	public SegmentList()
	{
        // The base constructor has already run the license checks and set the default name.
        m_segments = new ArrayList<SegmentDefinition>();
	}

	/**
     * Initializes a new instance of the SegmentList class by making a copy of an existing instance.
     * 
     * @param existingInstance The existing instance to make a copy of.
     * @param context The CopyContext for this element, describing the state of the current copy operation.
	 */
    protected SegmentList(@Nonnull SegmentList existingInstance, @Nonnull CopyContext context)
	{
        super(existingInstance, context);

        // The source list is copied first and the new list updated in place, so the source keeps
        // its own entries; the new ArrayList is modifiable even when the source was frozen.
        m_segments = new ArrayList<SegmentDefinition>(existingInstance.m_segments);
        EvaluatorHelper.updateCollectionReferences(m_segments, context);
        // The handler is mapped through the context like the segments.
        PropagationFinishedEvent.set(
            (EventHandler<SegmentPropagationEventArgs>)
            context.updateReference((EventHandler<SegmentPropagationEventArgs>)existingInstance.PropagationFinishedEvent.get()));

	}

	/**
     * Makes a copy of this model.
     * 
     * @param context The CopyContext for this element, describing the state of the current copy operation.
     * @return An Object that is a copy of this model.
     */
    public Object clone(CopyContext context)
    {
        return new SegmentList(this, context);
    }

	/**
     * Determines whether the property values on this DefinitionalObject are the same definition as the
	 * values another DefinitionalObject.
     * 
     * @param other The object to compare against this one.
     * @return True the objects are the same definition; otherwise false.
	 */
	@Override
    protected final boolean checkForSameDefinition(SegmentDefinition other)
	{
        SegmentList list = other instanceof SegmentList ? (SegmentList)other : null;
        // The handler is compared by reference, so two lists with distinct handler objects are
        // never the same definition.
        return list != null &&
            collectionItemsAreSameDefinition(m_segments, list.m_segments) &&
            PropagationFinishedEvent.get() == list.PropagationFinishedEvent.get() &&
            checkForSameDefinition(list);
	}

	/**
     * Determines whether the property values on this DefinitionalObject(with an
	 * alternate calling signature) are the same definition as the values of another DefinitionalObject.
     * 
     * @param other The SegmentList to compare against.
     * @return True the objects are the same definition; otherwise false.
	 */
    protected boolean checkForSameDefinition(SegmentList other)
	{
        // True only when other is exactly SegmentList, not a subclass.
        return other != null && other.getClass() == SegmentList.class;
	}

	/**
     * Computes a hash code from the property values on this DefinitionalObject
	 * that should be the same if the values are the same definition, and
	 * are likely to be different if the values are not the same definition.
     * 
     * @return The definition hash code.
	 */
	@Override
    protected int computeCurrentDefinitionHashCode()
	{
        // Covers the same segments and handler compared in checkForSameDefinition.
        return HashCode.combine(
            4693206, 
            super.computeCurrentDefinitionHashCode(), 
            getCollectionHashCode(m_segments), 
            getDefinitionHashCode((EventHandler<SegmentPropagationEventArgs>)PropagationFinishedEvent.get()));
	}

	/**
     * Enumerates all the dependencies contributing to the definition of this object.
     * 
     * @param enumerator The enumerator to pass the dependencies to.
	 */
	@Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
	{
        super.enumerateDependencies(enumerator);
        enumerator.enumerateCollection(m_segments);
    }

    /**
     * Freezes the contained segments and makes the segment collection read only.
     */
    @Override
    protected void freezeAggregatedObjects()
    {
        super.freezeAggregatedObjects();
        for (SegmentDefinition segment : m_segments)
        {
            // Contained segments are frozen too, so their setters throw once the list is frozen.
            segment.freeze();
        }
        // After this, adding or removing through getSegments throws UnsupportedOperationException.
        m_segments = Collections.unmodifiableList(m_segments);
    }

    /*
    /// <summary>
    /// Gets the collection of <see cref="Segment"/>s of the <see cref="SegmentList"/>
    /// which will be propagated in the order in which they appear in the collection.
    /// </summary>
    /// <returns>
    /// The collection of <see cref="Segment"/>s, read only once this list is frozen.
    /// </returns>
    */
    @Nonnull
    public final List<SegmentDefinition> getSegments()
    {
        return m_segments;
    }

    /**
     * Gets the first SegmentDefinition in this model whose Name matches the given name.
     * 
     * @param name The name to search for.
     * @return The first SegmentDefinition in this model whose Name matches the given name, or null if no Segment matches.
     */
    @Nullable
    public final SegmentDefinition getFirstSegmentDefinitionByName(String name)
    {
        for (SegmentDefinition segment : getSegments())
        {
            // Depth-first: a nested list's own name is checked before its contents, and earlier
            // entries win. In [A, L[B, C], C], "C" finds the C inside L.
            if (ObjectHelper.equals(segment.getName(), name))
                return segment;

            SegmentList segmentList = segment instanceof SegmentList ? (SegmentList)segment : null;
            if (segmentList != null)
            {
                segment = segmentList.getFirstSegmentDefinitionByName(name);
                if (segment != null)
                    return segment;
            }
        }

        return null;
	}

    /**
     * Creates a SegmentListPropagator for this SegmentList.
     * 
     * @return A SegmentListPropagator for this SegmentList.
     */
    @Nonnull
    public final SegmentListPropagator getSegmentListPropagator()
    {
        // The cast picks between the EvaluatorGroup and SegmentDefinition overloads, which a bare
        // null would leave ambiguous.
        return getSegmentListPropagator((SegmentDefinition)null);
    }

    /**
     * Creates a SegmentListPropagator for this SegmentList.
     * 
     * @param group The EvaluatorGroup that defines the runtime behavior of the associated model as well as which the constructed SegmentListPropagator will use.
     * @return A SegmentListPropagator for this SegmentList.
     */
    @Nonnull
    public final SegmentListPropagator getSegmentListPropagator(@Nonnull EvaluatorGroup group)
    {
        return getSegmentListPropagator(group, (SegmentDefinition)null);
    }

    /**
     * Creates a SegmentListPropagator for this SegmentList.
     * 
     * @param previousSegment The segment preceding this list, or null.
     * @return A SegmentListPropagator for this SegmentList.
     */
    @Nonnull
    public final SegmentListPropagator getSegmentListPropagator(final SegmentDefinition previousSegment)
    {
        return (SegmentListPropagator)EvaluatorGroup.getOptimized(
            new EvaluatorGroup.Callback0<SegmentListPropagator>()
            {
                public SegmentListPropagator invoke(@Nonnull EvaluatorGroup group)
                {
                    return getSegmentListPropagator(group, previousSegment);
                }
            });
    }

    /**
     * Creates a SegmentListPropagator for this SegmentList.
     * 
     * @param group The EvaluatorGroup that defines the runtime behavior of the associated model as well as which the constructed SegmentListPropagator will use.
     * @return A SegmentListPropagator for this SegmentList.
     */
    @Nonnull
    public final SegmentListPropagator getSegmentListPropagator(@Nonnull EvaluatorGroup group, SegmentDefinition previousSegment)
    {
        // Relies on createSegmentPropagator returning a SegmentListPropagator; an override
        // returning another type makes this cast throw ClassCastException.
        return (SegmentListPropagator)createSegmentPropagator(group, previousSegment);
    }

    /**
     * Holds the combined handler, or null when none is attached.
     */
    private final AtomicReference<EventHandler<SegmentPropagationEventArgs>> PropagationFinishedEvent = 
        new AtomicReference<EventHandler<SegmentPropagationEventArgs>>();

    /**
     * Raised when propagation of this Segment is complete.
     * 
     * @param handler An event handler, called when propagation of this Segment is complete.
     */
    public void addPropagationFinishedEvent(EventHandler<SegmentPropagationEventArgs> handler)
    {
        EventHandler<SegmentPropagationEventArgs> oldHandler;
        EventHandler<SegmentPropagationEventArgs> newHandler;
        do
        {
            // compareAndSet fails if another thread replaced the handler since get, and the loop
            // then recombines from the new value, so concurrent adds are not lost.
            oldHandler = PropagationFinishedEvent.get();
            newHandler = EventHandler.combine(oldHandler, handler);
        } while (!PropagationFinishedEvent.compareAndSet(oldHandler, newHandler));
    }

    public void removePropagationFinishedEvent(EventHandler<SegmentPropagationEventArgs> handler)
    {
        EventHandler<SegmentPropagationEventArgs> oldHandler;
        EventHandler<SegmentPropagationEventArgs> newHandler;
        do
        {
            // Same retry loop as the add, so concurrent removes and adds are not lost.
            oldHandler = PropagationFinishedEvent.get();
            newHandler = EventHandler.remove(oldHandler, handler);
        } while (!PropagationFinishedEvent.compareAndSet(oldHandler, newHandler));
    }

    protected SegmentPropagator createSegmentPropagator(EvaluatorGroup group, SegmentDefinition previousSegment)
	{
        if (group == null)
  throw new ArgumentNullException("group");

        // An empty segment list is rejected before any propagator is built.
        PropertyInvalidException.validateNotEmpty(getSegments(), "Segments");

        SegmentListPropagator builtSegment = new SegmentListPropagator(previousSegment, this, group);
        // The handler is read once here; handlers attached to this list afterwards do not reach
        // this propagator.
        builtSegment.addPropagationFinishedEvent(PropagationFinishedEvent.get());
        return builtSegment;
	}
    public StateElementAdapterDefinition getElementAdapter(String element)
	{
        // Get the item from the last appropriate segment, or null if there is none
        for(int i = m_segments.size() - 1; i >= 0; --i)
        {
            // Searches from the last segment back; the first segment that keeps its elements and
            // lists this element wins. For [A, B] with both holding x and only B passing elements
            // on, A's adapter is returned.
            if (!m_segments.get(i).getPassAllElementsToNextSegment() && m_segments.get(i).getElements().contains(element))
                return m_segments.get(i).getElementAdapter(element); 

            // Reached when the segment passes elements on or does not list the element; a nested
            // list is then searched through its own children.
            SegmentList list = m_segments.get(i) instanceof SegmentList ? (SegmentList)m_segments.get(i) : null;
            if (list != null)
            {
                StateElementAdapterDefinition adapter = list.getElementAdapter(element);
                if (adapter != null)
                    return adapter;
            }
        }

        return null;
	}
	
	public List<String> getElements()
	{
        // We need to use the elements of the Segment that will be handling the incoming elements.
        // This would be the last one that does not pass all elements to the next segment.  Therefore,
        // we start at the end and work our way back.
        // If we don't find a place to get the element information from, we'll return an empty element collection.
        for(int i = m_segments.size() - 1; i >= 0; --i)
        {
            // The result is that segment's own list, not a copy; with no segments, or all passing
            // elements on, a new empty list is returned and edits to it are lost.
            SegmentDefinition segment = m_segments.get(i);
            // PassAllElementsToNextSegment is only publicly visible on SegmentDefinition:
            if (!segment.getPassAllElementsToNextSegment())
                return segment.getElements();
        }

        return new ArrayList<String>();
	}

    // Returns the last segment of the list, or null if the list is empty.
    public SegmentDefinition getSegmentToInitializeNextSegmentWith()
	{
        // Takes the last segment whether or not it passes its elements on.
        if (m_segments.size() > 0)
            return m_segments.get(m_segments.size() - 1);
        return null;
	}

    private List<SegmentDefinition> m_segments;
}
