package agi.foundation.celestial;

import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.DisposeHelper;
import agi.foundation.compatibility.GeneratorIterator;
import agi.foundation.compatibility.ObjectHelper;
import agi.foundation.geometry.Point;
import agi.foundation.geometry.ReferenceFrame;
import agi.foundation.infrastructure.CalculationContext;
import agi.foundation.infrastructure.CalculationContextFacet;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.CreateCalculationContextFacetCallback;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeInterval1;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 Represents the celestial bodies in the current calculation context. Contains objects for the commonly used bodies. These objects are only created if they are used.
 */
public class CentralBodiesFacet extends CalculationContextFacet implements Iterable<CentralBody>
{
    /**
     * Initializes a new instance of this CentralBodiesFacet. System use only.
     */
    public CentralBodiesFacet()
    {
        // The license is validated on every construction, including the construction made by the
        // facet-ID callback.
        ComponentLibrary.getModels().validateLicense();
    }

    protected CentralBodiesFacet(@Nonnull final CentralBodiesFacet other, @Nonnull final CopyContext context)
    {
        super(other, context);
        // Each cached body is remapped through the copy context, so the copy may share or replace
        // the bodies of the original.
        m_solarSystemBarycenter.set(context.updateReference(other.m_solarSystemBarycenter.get()));
        m_sun.set(context.updateReference(other.m_sun.get()));
        m_earth.set(context.updateReference(other.m_earth.get()));
        m_moon.set(context.updateReference(other.m_moon.get()));
    }

    @Override
    public Object clone(@Nonnull final CopyContext context)
    {
        return new CentralBodiesFacet(this, context);
    }

    /**
     * Gets a value indicating whether this CentralBodiesFacet is safe to be used across threads. Always returns true.
     */
    @Override
    public boolean getIsThreadSafe()
    {
        // It can report thread safety because each body is lazily published through an
        // AtomicReference, which never exposes a partially set field.
        return true;
    }

    /**
     Gets the central bodies facet from the current calculation context. If it doesn't exist a new one is created and added to the current calculation context.
     */
    @Nonnull
    public static CentralBodiesFacet getFromContext()
    {
        // Lookup the facet in the current calculation context.
        CalculationContext context = CalculationContext.getInstance();
        // The facet is looked up by the static ID, so at most one facet of this type is registered
        // per context.
        CentralBodiesFacet facet = (CentralBodiesFacet)context.getFacet(s_facetID);
        if (facet == null)
        {
            // If it doesn't exist, create a new facet and add it to the calculation context.
            facet = new CentralBodiesFacet();
            // Registering the new facet makes later calls in the same context return this instance
            // instead of creating another.
            facet.useInCurrentContext();
        }

        return facet;
    }

    /**
     Gets the solar system barycenter.
     */
    @Nonnull
    public final SolarSystemBarycenter getSolarSystemBarycenter()
    {
        if (m_solarSystemBarycenter.get() == null)
        {
            // compareAndSet lets concurrent first callers agree on a single instance. A losing
            // thread's new object is discarded, and the get below returns the winner.
            m_solarSystemBarycenter.compareAndSet(null, new SolarSystemBarycenter());
        }
        return m_solarSystemBarycenter.get();
    }

    /**
     Gets the Sun.
     */
    @Nonnull
    public final SunCentralBody getSun()
    {
        if (m_sun.get() == null)
        {
            m_sun.compareAndSet(null, new SunCentralBody());
        }
        return m_sun.get();
    }

    /**
     Gets the Moon.
     */
    @Nonnull

    public final MoonCentralBody getMoon()
    {
        if (m_moon.get() == null)
        {
            m_moon.compareAndSet(null, new MoonCentralBody());
        }
        return m_moon.get();
    }

    /**
     Gets the Earth.
     */
    @Nonnull
    public final EarthCentralBody getEarth()
    {
        if (m_earth.get() == null)
        {
            m_earth.compareAndSet(null, new EarthCentralBody());
        }
        return m_earth.get();
    }

    /**
     Adds this facet to the current calculation context.
     */
    @Override
    public void useInCurrentContext()
    {
        CalculationContext.getInstance().addFacet(s_facetID, this);
    }

    /**
     Gets a central body given its name. Returns null if the name does not correspond to the Earth, Sun or Moon.

     @param name The name of the central body.

     @return The central body, or null if not found.
     */
    @Nullable
    public final CentralBody getByName(@Nonnull final String name)
    {
        if (name == null)
        {
            throw new ArgumentNullException("name");
        }

        // Earth, Sun and Moon are checked in that order, and calling each getter creates that body
        // if needed. The barycenter is never matched by name.
        if (ObjectHelper.equals(name, getEarth().getName()))
        {
            return getEarth();
        }

        if (ObjectHelper.equals(name, getSun().getName()))
        {
            return getSun();
        }

        if (ObjectHelper.equals(name, getMoon().getName()))
        {
            return getMoon();
        }

        return null;
    }

    /**
     * Gets the central body where a point is located. Returns null if the point is not
     * located on the Earth, Sun or Moon.
     *
     * @param date The JulianDate.
     * @param point The point.
     * @return The central body, or null if not found.
     */
    @Nullable
    public final CentralBody getCentralBodyOfPoint(@Nonnull final JulianDate date, final Point point)
    {
        Point po = point;
        // The loop ends at a known body or when no origin exists. Each step moves to the origin of
        // the frame the point is defined in at the given date.
        while (po != null)
        {
            if (DefinitionalObject.areSameDefinition(po, getEarth().getCenterOfMassPoint()))
            {
                return getEarth();
            }
            else if (DefinitionalObject.areSameDefinition(po, getSun().getCenterOfMassPoint()))
            {
                return getSun();
            }
            else if (DefinitionalObject.areSameDefinition(po, getMoon().getCenterOfMassPoint()))
            {
                return getMoon();
            }

            //Iterate up the chain of reference frame origins, using the frame the point is
            //defined in at the requested date, until a known body or a null origin is reached.

            //Use an EvaluatorGroup to ensure all intermediate evaluators are disposed.
            TimeInterval1 interval;
            EvaluatorGroup group = new EvaluatorGroup();
            try
            {
                interval = po.getEvaluator(group).getDefinedInIntervals().findIntervalContainingDate(date);
            }
            finally
            {
                // The group is disposed even if getEvaluator or the interval lookup throws.
                DisposeHelper.dispose(group);
            }

            // When no interval contains the date, the frame is null and the loop ends with no body
            // found.
            ReferenceFrame frame = interval != null ? (ReferenceFrame)interval.getData() : null;

            po = frame != null ? frame.getOrigin() : null;
        }

        return null;
    }

    /**
     Returns an iterator enumerating the Earth, the Sun and the Moon.
     */
    @Override
    public final Iterator<CentralBody> iterator()
    {
        // Each call returns a fresh iterator over Earth, Sun and Moon. The barycenter is not
        // included.
        return new _GeneratorIterator();
    }

    /**
     The ID of the central bodies facet stored in the CalculationContext.
     */
    private static int s_facetID = CalculationContext.getNextFacetId(new CreateCalculationContextFacetCallback()
    {
        @Override
        public agi.foundation.infrastructure.CalculationContextFacet invoke()
        {
            // The context uses this callback to build a facet for this ID when none exists.
            return new CentralBodiesFacet();
        }

    });

    /**
     The cached Solar System Barycenter.
     */
    private final AtomicReference<SolarSystemBarycenter> m_solarSystemBarycenter = new AtomicReference<SolarSystemBarycenter>();

    /**
     The cached Sun.
     */
    private final AtomicReference<SunCentralBody> m_sun = new AtomicReference<SunCentralBody>();

    /**
     The cached Earth.
     */
    private final AtomicReference<EarthCentralBody> m_earth = new AtomicReference<EarthCentralBody>();

    /** The cached Moon. */
    private final AtomicReference<MoonCentralBody> m_moon = new AtomicReference<MoonCentralBody>();

    private class _GeneratorIterator extends GeneratorIterator<CentralBody>
    {
        @Override
        protected void generate()
        {
            // The bodies are yielded lazily, so each one is created only when iteration reaches
            // it.
            this.yield(getEarth());
            this.yield(getSun());
            this.yield(getMoon());
        }

    }
}
