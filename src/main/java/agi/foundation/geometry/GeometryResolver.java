/*
 * Gathers the evaluators of a set of points and axes and of every frame and axes they are defined
 * in, then walks those defined-in links at a date to move values between frames and axes. The add
 * methods fill two identity maps recursively. The availability, time-varying and close queries act
 * on every evaluator held in those maps. At evaluation time, axesChain and pointChain list the
 * links from an object up to the root, and commonAncestor finds where two chains meet. rotation,
 * transformVector and pointInFrame then compose the steps up one chain and down the other. The
 * evaluator lookups may add missing objects, so the maps can grow during evaluation.
 */
package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IEvaluator;
import agi.foundation.Motion1;
import agi.foundation.Motion2;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.UnitQuaternion;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeInterval1;
import agi.foundation.time.TimeIntervalCollection;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Holds the evaluators of every point and axes reachable from some starting points and axes
 * through their defined-in frames and axes, and walks those chains to move positions, vectors
 * and rotations between frames and axes.  Chains are joined at their nearest common ancestor.
 */
final class GeometryResolver
{
    /**
     * Caps every chain, so a cycle of defined-in links ends after 1000 entries instead of looping
     * forever.
     */
    private static final int s_maxDepth = 1000;

    GeometryResolver(@Nonnull EvaluatorGroup group)
    {
        m_group = group;
    }

    /**
     * Keeps the same keys and group, but maps each evaluator through the context so the copy
     * points at the copied evaluators.
     */
    GeometryResolver(@Nonnull GeometryResolver existingInstance, @Nonnull CopyContext context)
    {
        m_group = existingInstance.m_group;
        for (Map.Entry<Axes, AxesEvaluator> entry : existingInstance.m_axes.entrySet())
        {
            m_axes.put(entry.getKey(), context.updateReference(entry.getValue()));
        }
        for (Map.Entry<Point, PointEvaluator> entry : existingInstance.m_points.entrySet())
        {
            m_points.put(entry.getKey(), context.updateReference(entry.getValue()));
        }
    }

    /** Replaces every held evaluator with its counterpart in the context. */
    void updateEvaluatorReferences(CopyContext context)
    {
        for (Map.Entry<Axes, AxesEvaluator> entry : m_axes.entrySet())
        {
            entry.setValue(context.updateReference(entry.getValue()));
        }
        for (Map.Entry<Point, PointEvaluator> entry : m_points.entrySet())
        {
            entry.setValue(context.updateReference(entry.getValue()));
        }
    }

    /** Adds the axes and every axes they may be defined in. */
    void addAxes(Axes axes)
    {
        // Returning on a key already held also ends recursion on cyclic definitions, because the
        // entry is stored before recursing.
        if (axes == null || m_axes.containsKey(axes))
        {
            return;
        }
        AxesEvaluator evaluator = axes.getEvaluator(m_group);
        m_axes.put(axes, evaluator);
        // The root axes are stored but their defined-in intervals are never walked.
        if (axes == Axes.getRoot())
        {
            return;
        }
        for (TimeInterval1<Axes> interval : evaluator.getDefinedInIntervals())
        {
            addAxes(interval.getData());
        }
    }

    /** Adds the point and every frame it may be defined in, origins and axes included. */
    void addPoint(Point point)
    {
        if (point == null || m_points.containsKey(point))
        {
            return;
        }
        PointEvaluator evaluator = point.getEvaluator(m_group);
        m_points.put(point, evaluator);
        if (point == Point.getRoot())
        {
            return;
        }
        for (TimeInterval1<ReferenceFrame> interval : evaluator.getDefinedInIntervals())
        {
            addFrame(interval.getData());
        }
    }

    /**
     * A null frame is ignored; otherwise both its origin and its axes are added, with everything
     * they depend on.
     */
    void addFrame(ReferenceFrame frame)
    {
        if (frame != null)
        {
            addPoint(frame.getOrigin());
            addAxes(frame.getAxes());
        }
    }

    /**
     * Rebuilt on each call, axes evaluators first and then point evaluators; all four aggregate
     * queries below go through this array.
     */
    IEvaluator[] getEvaluators()
    {
        List<IEvaluator> list = new ArrayList<IEvaluator>();
        list.addAll(m_axes.values());
        list.addAll(m_points.values());
        return list.toArray(new IEvaluator[list.size()]);
    }

    boolean isAvailable(@Nonnull JulianDate date)
    {
        return GeometryHelper.isAvailable(date, getEvaluators());
    }

    TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection intervals)
    {
        return GeometryHelper.getAvailabilityIntervals(intervals, getEvaluators());
    }

    boolean isTimeVarying()
    {
        return GeometryHelper.isTimeVarying(getEvaluators());
    }

    void close()
    {
        GeometryHelper.close(getEvaluators());
    }

    /**
     * Identity first, then null, then definitional sameness if the first argument is a
     * DefinitionalObject, else equals. Only the first argument's type picks the test.
     */
    static boolean same(Object a, Object b)
    {
        if (a == b)
        {
            return true;
        }
        if (a == null || b == null)
        {
            return false;
        }
        if (a instanceof agi.foundation.infrastructure.DefinitionalObject)
        {
            return ((agi.foundation.infrastructure.DefinitionalObject) a).isSameDefinition(b);
        }
        return a.equals(b);
    }

    /**
     * Tries identity lookup, then a linear scan for a definitionally same key, and only then adds
     * the axes and their ancestors to the map.
     */
    AxesEvaluator axesEvaluator(Axes axes)
    {
        AxesEvaluator result = m_axes.get(axes);
        if (result == null)
        {
            for (Map.Entry<Axes, AxesEvaluator> entry : m_axes.entrySet())
            {
                if (same(entry.getKey(), axes))
                {
                    return entry.getValue();
                }
            }
            addAxes(axes);
            result = m_axes.get(axes);
        }
        return result;
    }

    PointEvaluator pointEvaluator(Point point)
    {
        PointEvaluator result = m_points.get(point);
        if (result == null)
        {
            for (Map.Entry<Point, PointEvaluator> entry : m_points.entrySet())
            {
                if (same(entry.getKey(), point))
                {
                    return entry.getValue();
                }
            }
            addPoint(point);
            result = m_points.get(point);
        }
        return result;
    }

    /** The axes, then the axes it is defined in at the date, and so on to the root. */
    private List<Axes> axesChain(Axes axes, JulianDate date)
    {
        // Ends at the root, at a null parent, or at an axes defined in itself; for example A in B
        // in root gives [A, B, root].
        List<Axes> chain = new ArrayList<Axes>();
        Axes current = axes;
        while (current != null && chain.size() < s_maxDepth)
        {
            chain.add(current);
            if (current == Axes.getRoot())
            {
                break;
            }
            Axes parent = axesEvaluator(current).getDefinedIn(date);
            if (parent == null || parent == current)
            {
                break;
            }
            current = parent;
        }
        return chain;
    }

    /**
     * Matches with same rather than identity, so definitionally equal objects in different chains
     * are treated as one.
     */
    private static <T> int indexOf(List<T> list, T item)
    {
        for (int i = 0; i < list.size(); i++)
        {
            if (same(list.get(i), item))
            {
                return i;
            }
        }
        return -1;
    }

    /** Indices {i, j}: from.get(i) and to.get(j) are the nearest common element. */
    private static <T> int[] commonAncestor(List<T> from, List<T> to)
    {
        // Scans the first chain in order, so the lowest shared element wins; for from [A, B, root]
        // and to [C, B, root] the result is {1, 1}.
        for (int i = 0; i < from.size(); i++)
        {
            int j = indexOf(to, from.get(i));
            if (j >= 0)
            {
                return new int[] { i, j };
            }
        }
        throw new IllegalStateException("No transformation is defined between the two objects: they share no common ancestor.");
    }

    /** The rotation from the ancestor chain.get(index) down to chain.get(0). */
    private Motion2<UnitQuaternion, Cartesian> rotationFromAncestor(List<Axes> chain, int index, JulianDate date, int order)
    {
        // Starts from identity and composes each link from index-1 down to 0, so index 0 yields
        // identity with no steps. At order 0 no rates are carried.
        UnitQuaternion q = UnitQuaternion.getIdentity();
        Cartesian[] w = GeometryHelper.pad(new Cartesian[0], order - 1);
        if (order == 0)
        {
            w = new Cartesian[0];
        }
        for (int k = index - 1; k >= 0; k--)
        {
            Motion2<UnitQuaternion, Cartesian> step = axesEvaluator(chain.get(k)).evaluate(date, order);
            Motion2<UnitQuaternion, Cartesian> composed =
                    GeometryHelper.compose(q, w, step.getValue(), GeometryHelper.rates(step, order));
            q = composed.getValue();
            w = GeometryHelper.rates(composed, order);
        }
        return new Motion2<UnitQuaternion, Cartesian>(q, w);
    }

    /** The rotation from one axes to another, with rates in the first axes. */
    Motion2<UnitQuaternion, Cartesian> rotation(Axes from, Axes to, JulianDate date, int order)
    {
        // Both chains are cut at the shared ancestor, so only links below it are evaluated.
        List<Axes> fromChain = axesChain(from, date);
        List<Axes> toChain = axesChain(to, date);
        int[] common = commonAncestor(fromChain, toChain);
        Motion2<UnitQuaternion, Cartesian> toFrom = rotationFromAncestor(fromChain, common[0], date, order);
        Motion2<UnitQuaternion, Cartesian> toTo = rotationFromAncestor(toChain, common[1], date, order);
        // Inverting ancestor-to-from and composing with ancestor-to-to gives the rotation from the
        // first axes to the second.
        Motion2<UnitQuaternion, Cartesian> fromToAncestor =
                GeometryHelper.invert(toFrom.getValue(), GeometryHelper.rates(toFrom, order));
        return GeometryHelper.compose(fromToAncestor.getValue(), GeometryHelper.rates(fromToAncestor, order),
                                      toTo.getValue(), GeometryHelper.rates(toTo, order));
    }

    /** Re-expresses a vector and its derivatives from one axes into another. */
    Cartesian[] transformVector(Axes from, Axes to, Cartesian[] values, JulianDate date)
    {
        // Same axes return the caller's array itself, not a copy.
        if (same(from, to))
        {
            return values;
        }
        // The order comes from the input: one value means order 0, and three means position,
        // velocity and acceleration.
        int order = values.length - 1;
        List<Axes> fromChain = axesChain(from, date);
        List<Axes> toChain = axesChain(to, date);
        int[] common = commonAncestor(fromChain, toChain);
        Cartesian[] current = values;
        // Climbs from the source axes to the ancestor with toOldAxes at each link. The next loop
        // descends from just below the ancestor to the target with toNewAxes.
        for (int k = 0; k < common[0]; k++)
        {
            Motion2<UnitQuaternion, Cartesian> step = axesEvaluator(fromChain.get(k)).evaluate(date, order);
            current = GeometryHelper.toOldAxes(step.getValue(), GeometryHelper.rates(step, order), current);
        }
        for (int k = common[1] - 1; k >= 0; k--)
        {
            Motion2<UnitQuaternion, Cartesian> step = axesEvaluator(toChain.get(k)).evaluate(date, order);
            current = GeometryHelper.toNewAxes(step.getValue(), GeometryHelper.rates(step, order), current);
        }
        return current;
    }

    /** One link of a point chain: the position of a point relative to the next point, in axes. */
    private static final class Link
    {
        /**
         * The last link of a chain keeps motion and axes null, because its point has no further
         * frame.
         */
        Point point;
        Cartesian[] motion;
        Axes axes;
    }

    /**
     * Like axesChain, but each link also stores the point's motion relative to its frame's origin,
     * in that frame's axes. The chain stops when a frame's origin is the point itself.
     */
    private List<Link> pointChain(Point point, JulianDate date, int order)
    {
        List<Link> chain = new ArrayList<Link>();
        Point current = point;
        while (current != null && chain.size() < s_maxDepth)
        {
            Link link = new Link();
            link.point = current;
            chain.add(link);
            if (current == Point.getRoot())
            {
                break;
            }
            PointEvaluator evaluator = pointEvaluator(current);
            ReferenceFrame frame = evaluator.getDefinedIn(date);
            if (frame == null || frame.getOrigin() == current)
            {
                break;
            }
            link.motion = GeometryHelper.values(evaluator.evaluate(date, order), order);
            link.axes = frame.getAxes();
            current = frame.getOrigin();
        }
        return chain;
    }

    private static int indexOfPoint(List<Link> chain, Point point)
    {
        for (int i = 0; i < chain.size(); i++)
        {
            if (same(chain.get(i).point, point))
            {
                return i;
            }
        }
        return -1;
    }

    /** The position of a point relative to a frame's origin, in the frame's axes. */
    Cartesian[] pointInFrame(Point point, ReferenceFrame frame, JulianDate date, int order)
    {
        List<Link> pointLinks = pointChain(point, date, order);
        List<Link> originLinks = pointChain(frame.getOrigin(), date, order);
        int i = -1;
        int j = -1;
        // The loop condition stops at the first match. After it, i is the number of links from the
        // point to the common origin, and j is the number from the frame origin to it.
        for (int k = 0; k < pointLinks.size() && i < 0; k++)
        {
            int found = indexOfPoint(originLinks, pointLinks.get(k).point);
            if (found >= 0)
            {
                i = k;
                j = found;
            }
        }
        if (i < 0)
        {
            throw new IllegalStateException("No transformation is defined between the point and the frame: they share no common origin.");
        }
        // Limits the order to the fewest derivatives any used link supplied. For example, order 2
        // with one link giving two values yields n = 1, so accumulate never copies past a link's
        // motion.
        int n = order;
        for (int k = 0; k < i; k++)
        {
            n = Math.min(n, pointLinks.get(k).motion.length - 1);
        }
        for (int k = 0; k < j; k++)
        {
            n = Math.min(n, originLinks.get(k).motion.length - 1);
        }
        double[][] sum = new double[n + 1][3];
        // Adds the point's offsets and subtracts the frame origin's, all in the frame axes. For
        // example, 5 along x from the common origin minus 3 gives 2.
        accumulate(sum, pointLinks, i, frame.getAxes(), date, 1.0);
        accumulate(sum, originLinks, j, frame.getAxes(), date, -1.0);
        Cartesian[] result = new Cartesian[n + 1];
        for (int k = 0; k <= n; k++)
        {
            result[k] = GeometryHelper.toCartesian(sum[k]);
        }
        return result;
    }

    /**
     * For each of the first count links, truncates the motion to n+1 values, re-expresses it in
     * the target axes and adds it with the sign.
     */
    private void accumulate(double[][] sum, List<Link> links, int count, Axes axes, JulianDate date, double sign)
    {
        int n = sum.length - 1;
        for (int k = 0; k < count; k++)
        {
            Link link = links.get(k);
            Cartesian[] values = new Cartesian[n + 1];
            System.arraycopy(link.motion, 0, values, 0, n + 1);
            Cartesian[] transformed = transformVector(link.axes, axes, values, date);
            for (int m = 0; m <= n; m++)
            {
                double[] v = GeometryHelper.toArray(transformed[m]);
                sum[m][0] += sign * v[0];
                sum[m][1] += sign * v[1];
                sum[m][2] += sign * v[2];
            }
        }
    }

    /** Motion1 of the values. */
    static Motion1<Cartesian> motion(Cartesian[] values)
    {
        return new Motion1<Cartesian>(values);
    }

    private final EvaluatorGroup m_group;
    /**
     * Keys are compared by reference here; definitional matches are found only by the fallback
     * scans in the lookup methods.
     */
    private final Map<Axes, AxesEvaluator> m_axes = new IdentityHashMap<Axes, AxesEvaluator>();
    private final Map<Point, PointEvaluator> m_points = new IdentityHashMap<Point, PointEvaluator>();
}
