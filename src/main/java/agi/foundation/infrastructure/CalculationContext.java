package agi.foundation.infrastructure;

import agi.foundation.compatibility.ArgumentNullException;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The settings that calculations on the current thread use, held as facets (the central bodies,
 * the leap seconds, ...). Each thread has its own context; a thread created by another starts
 * with a copy of its creator's context, in which facets that are not thread safe are copied and
 * thread-safe ones shared.
 */
public final class CalculationContext
{
    private CalculationContext()
    {
        m_facets = new HashMap<Integer, CalculationContextFacet>();
    }

    private CalculationContext(@Nonnull CalculationContext parent)
    {
        m_facets = new HashMap<Integer, CalculationContextFacet>();
        CopyContext context = new CopyForAnotherThread();
        for (Map.Entry<Integer, CalculationContextFacet> entry : parent.m_facets.entrySet())
        {
            m_facets.put(entry.getKey(), context.updateReference(entry.getValue()));
        }
    }

    /**
     * Gets the context of the current thread.
     *
     * @return The context.
     */
    @Nonnull
    public static CalculationContext getInstance()
    {
        return s_instance.get();
    }

    /**
     * Reserves an id for a kind of facet, with the callback that creates the facet for contexts
     * that do not hold one.
     *
     * @param createFacet The callback that creates a default facet of this kind.
     * @return The id.
     * @throws ArgumentNullException {@code createFacet} is null.
     */
    public static int getNextFacetId(@Nonnull CreateCalculationContextFacetCallback createFacet)
    {
        if (createFacet == null)
        {
            throw new ArgumentNullException("createFacet");
        }
        int id = s_nextFacetId.getAndIncrement();
        s_facetCreators.put(id, createFacet);
        return id;
    }

    /**
     * Gets the facet registered under the id in this context, creating it with the callback
     * given to {@link #getNextFacetId} if the context does not hold one yet.
     *
     * @param facetId The id of the facet.
     * @return The facet, or null if the id is unknown.
     */
    @Nullable
    public CalculationContextFacet getFacet(int facetId)
    {
        CalculationContextFacet facet = m_facets.get(facetId);
        if (facet == null)
        {
            CreateCalculationContextFacetCallback createFacet = s_facetCreators.get(facetId);
            if (createFacet != null)
            {
                facet = createFacet.invoke();
                if (facet != null)
                {
                    m_facets.put(facetId, facet);
                }
            }
        }
        return facet;
    }

    /**
     * Sets the facet registered under the id in this context, replacing any previous one.
     *
     * @param facetId The id of the facet.
     * @param facet The facet.
     * @throws ArgumentNullException {@code facet} is null.
     */
    public void addFacet(int facetId, @Nonnull CalculationContextFacet facet)
    {
        if (facet == null)
        {
            throw new ArgumentNullException("facet");
        }
        m_facets.put(facetId, facet);
    }

    private final Map<Integer, CalculationContextFacet> m_facets;

    private static final AtomicInteger s_nextFacetId = new AtomicInteger();
    private static final Map<Integer, CreateCalculationContextFacetCallback> s_facetCreators =
            new ConcurrentHashMap<Integer, CreateCalculationContextFacetCallback>();

    private static final InheritableThreadLocal<CalculationContext> s_instance = new InheritableThreadLocal<CalculationContext>()
    {
        @Override
        protected CalculationContext initialValue()
        {
            return new CalculationContext();
        }

        @Override
        protected CalculationContext childValue(CalculationContext parentValue)
        {
            return new CalculationContext(parentValue);
        }
    };
}
