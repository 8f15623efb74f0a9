package agi.foundation.terrain;

import static org.junit.jupiter.api.Assertions.assertEquals;

import agi.foundation.TestLicense;
import agi.foundation.celestial.CentralBodiesFacet;
import agi.foundation.celestial.EarthCentralBody;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.coordinates.UnitCartesian;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Terrain: the ellipsoid provider, the cache group and azimuth-elevation masks. */
public class TerrainTest
{
    @BeforeAll
    public static void license()
    {
        TestLicense.markValidated();
    }

    @Test
    public void flatTerrainCacheGroupAndMask()
    {
        ellipsoidTerrainIsFlatWithTheGeodeticNormal();
        cacheGroupKeepsTheMostRecentlyRequestedRegionsWithinItsSize();
        maskInterpolatesBetweenAzimuthsAtARange();
    }

    private static void ellipsoidTerrainIsFlatWithTheGeodeticNormal()
    {
        EarthCentralBody earth = CentralBodiesFacet.getFromContext().getEarth();
        EllipsoidTerrainProvider provider = new EllipsoidTerrainProvider(earth.getShape(), earth.getFixedFrame());
        double lon = Math.toRadians(-100.0);
        double lat = Math.toRadians(35.0);
        assertEquals(0.0, provider.getHeightRelativeToShape(lon, lat));
        assertEquals(0.0, provider.getFirstPartials(lon, lat).getLatitudePartial());
        // No slope: the normal is the geodetic up (cos lat cos lon, cos lat sin lon, sin lat).
        UnitCartesian normal = provider.getNormal(lon, lat);
        Cartesian up = new Cartesian(Math.cos(lat) * Math.cos(lon), Math.cos(lat) * Math.sin(lon), Math.sin(lat));
        assertEquals(0.0, Cartesian.toCartesian(normal).subtract(up).getMagnitude(), 1e-12, normal::toString);
        assertEquals(0.0, provider.getHessian(lon, lat).getM11(), 0.0);
    }

    /** A cache of regions of fixed size, recording which are loaded. */
    private static final class Cache extends TerrainCache
    {
        final List<Region> m_loaded = new ArrayList<Region>();

        @Override
        public synchronized void removeRegion(TerrainRegion region)
        {
            m_loaded.remove(region);
        }

        @Override
        public synchronized void loadRegion(TerrainRegion region)
        {
            region.setStatus(TerrainRegionStatus.LOADED);
            m_loaded.add((Region) region);
        }

        @Override
        public synchronized long getSize()
        {
            return 100L * m_loaded.size();
        }

        @Override
        public synchronized TerrainRegion getLeastRecentlyUsedRegion()
        {
            Region oldest = null;
            for (Region region : m_loaded)
            {
                if (oldest == null || TerrainCacheTimeStamp.lessThan(region.getLastAccess(), oldest.getLastAccess()))
                {
                    oldest = region;
                }
            }
            return oldest;
        }

        synchronized Set<Integer> loadedIds()
        {
            Set<Integer> ids = new TreeSet<Integer>();
            for (Region region : m_loaded)
            {
                ids.add(region.m_id);
            }
            return ids;
        }
    }

    private static final class Region extends TerrainRegion
    {
        final int m_id;

        Region(Cache cache, int id)
        {
            super(cache);
            m_id = id;
        }

        @Override
        public long getSize()
        {
            return 100L;
        }

        @Override
        public int hashCode()
        {
            return m_id;
        }

        @Override
        public boolean equalsType(TerrainRegion other)
        {
            return other instanceof Region && ((Region) other).m_id == m_id;
        }
    }

    private static void cacheGroupKeepsTheMostRecentlyRequestedRegionsWithinItsSize()
    {
        TerrainCacheGroup group = new TerrainCacheGroup();
        group.setMaximumSize(250);
        Cache cache = new Cache();
        group.addCache(cache);
        // Regions are stamped in creation order: 0 is the oldest, 4 the newest.
        Region[] regions = new Region[5];
        for (int i = 0; i < regions.length; ++i)
        {
            regions[i] = new Region(cache, i);
        }
        for (int i : new int[] { 1, 2, 3, 0, 4 })
        {
            group.requestRegionLoad(regions[i]);
        }
        // Stopping waits until the queued requests are served.
        group.stopCacheThread();

        // 100 bytes each with room for 250: loading the third region overshoots to 300, after which a load
        // first evicts the least recently used region and a request older than every loaded one is dropped.
        // Whatever the thread's timing, the three newest regions end up loaded.
        assertEquals(new TreeSet<Integer>(List.of(2, 3, 4)), cache.loadedIds());
    }

    private static void maskInterpolatesBetweenAzimuthsAtARange()
    {
        EarthCentralBody earth = CentralBodiesFacet.getFromContext().getEarth();
        AzimuthElevationMask mask = new AzimuthElevationMask(earth, new Cartographic(0.0, 0.0, 0.0));
        double[][][] rises = {
                { { 1000.0, 0.01 }, { 5000.0, 0.02 } },
                { { 2000.0, 0.03 }, { 4000.0, 0.05 } },
                { { 1000.0, 0.00 }, { 3000.0, 0.01 } },
                { { 1500.0, 0.02 }, { 6000.0, 0.04 } } };
        for (int i = 0; i < 4; ++i)
        {
            ElevationMask m = new ElevationMask(i * Math.PI / 2.0, rises[i][1][1]);
            for (double[] rise : rises[i])
            {
                m.add(new ElevationRise(rise[0], rise[1]));
            }
            mask.add(m);
        }
        // Azimuth 45 deg at 3000 m: 0.01 on the north mask (the rise at 1000 m) and 0.03 on the east mask
        // (the rise at 2000 m); half way between them: 0.02.
        assertEquals(0.02, mask.getMaximumObscuredElevation(Math.PI / 4.0, 3000.0), 1e-12);
        // Azimuth 337.5 deg (between the last and the first mask, across north) at 1200 m: 0.00 (west, before
        // its first rise) and 0.01 (north); three quarters of the way: 0.0075.
        assertEquals(0.0075, mask.getMaximumObscuredElevation(Math.toRadians(337.5), 1200.0), 1e-12);
        // Beyond every rise the masks' own elevations count: at azimuth 135 deg, half way from 0.05 to 0.01.
        assertEquals(0.03, mask.getMaximumObscuredElevation(Math.toRadians(135.0), 10000.0), 1e-12);
    }
}
