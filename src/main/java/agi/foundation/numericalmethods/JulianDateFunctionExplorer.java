package agi.foundation.numericalmethods;

import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.EventHandler;
import agi.foundation.numericalmethods.advanced.ConvergenceCriteria;
import agi.foundation.numericalmethods.advanced.JulianDateFunctionExtremumFound;
import agi.foundation.numericalmethods.advanced.JulianDateFunctionExtremumIndicated;
import agi.foundation.numericalmethods.advanced.JulianDateFunctionThresholdCrossingFound;
import agi.foundation.numericalmethods.advanced.JulianDateFunctionThresholdCrossingIndicated;
import agi.foundation.time.Duration;
import agi.foundation.time.JulianDate;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nonnull;

/**
 * Explores functions of date for threshold crossings and local extrema. The functions are sampled
 * either over an interval with {@link #explore(JulianDate, JulianDate)}, or one sample at a time
 * with {@link #stepInteractively(JulianDate)} and {@link #step(JulianDate)}. Two consecutive samples
 * on opposite sides of a threshold indicate a crossing, and three samples whose middle one is
 * above or below both neighbours indicate an extremum; each indication raises an event, and a
 * crossing or extremum located precisely (Brent's root finding and Brent's minimization, to the
 * date and value tolerances given) raises another.
 */
public class JulianDateFunctionExplorer
{
    /**
     * Initializes a new instance.
     */
    public JulianDateFunctionExplorer()
    {
    }

    /**
     * Gets the functions to explore.
     */
    @Nonnull
    public final FunctionCollection getFunctions()
    {
        return m_functions;
    }

    /**
     * Sets the tolerance on the date of a found threshold crossing.
     */
    public final void setCrossingDateTolerance(@Nonnull Duration value)
    {
        m_crossingDateTolerance = value;
    }

    /**
     * Sets the tolerance on the date of a found extremum.
     */
    public final void setExtremumDateTolerance(@Nonnull Duration value)
    {
        m_extremumDateTolerance = value;
    }

    /**
     * Sets whether extrema at the ends of an explored interval are reported.
     */
    public final void setReportExtremaAtEndpoints(boolean value)
    {
        m_reportExtremaAtEndpoints = value;
    }

    /**
     * Sets whether extrema are located to find crossings that the samples do not show.
     */
    public final void setExploreExtremaToFindCrossings(boolean value)
    {
        m_exploreExtremaToFindCrossings = value;
    }

    /**
     * Sets whether every indicated crossing is located precisely.
     */
    public final void setFindAllCrossingsPrecisely(boolean value)
    {
        m_findAllCrossingsPrecisely = value;
    }

    /**
     * Sets whether every indicated extremum is located precisely.
     */
    public final void setFindAllExtremaPrecisely(boolean value)
    {
        m_findAllExtremaPrecisely = value;
    }

    /**
     * Sets the callback that chooses the sample dates of {@link #explore(JulianDate, JulianDate)}.
     */
    public final void setSampleSuggestionCallback(JulianDateSampleSuggestionCallback value)
    {
        m_sampleSuggestionCallback = value;
    }

    /**
     * Gets the date of the sample before the current one.
     */
    @Nonnull
    public final JulianDate getPreviousDate()
    {
        return m_previousDate;
    }

    /**
     * Gets the date of the current (latest) sample.
     */
    @Nonnull
    public final JulianDate getCurrentDate()
    {
        return m_currentDate;
    }

    /**
     * Adds a handler notified when two samples indicate a threshold crossing.
     */
    public final void addThresholdCrossingIndicated(EventHandler<JulianDateThresholdCrossingIndicatedEventArgs> handler)
    {
        addHandler(m_thresholdCrossingIndicated, handler);
    }

    /**
     * Adds a handler notified when a threshold crossing is located precisely.
     */
    public final void addThresholdCrossingFound(EventHandler<JulianDateThresholdCrossingFoundEventArgs> handler)
    {
        addHandler(m_thresholdCrossingFound, handler);
    }

    /**
     * Adds a handler notified when three samples indicate a local extremum.
     */
    public final void addLocalExtremumIndicated(EventHandler<JulianDateExtremumIndicatedEventArgs> handler)
    {
        addHandler(m_localExtremumIndicated, handler);
    }

    /**
     * Adds a handler notified when a local extremum is located precisely, or found at an end of an explored interval.
     */
    public final void addLocalExtremumFound(EventHandler<JulianDateExtremumFoundEventArgs> handler)
    {
        addHandler(m_localExtremumFound, handler);
    }

    /**
     * Explores the functions from one date to another, sampling them at the dates the
     * {@link #setSampleSuggestionCallback(JulianDateSampleSuggestionCallback) sample suggestion callback} gives.
     * @param start The first date to sample.
     * @param stop The last date to sample; may be before {@code start}.
     */
    public final void explore(@Nonnull JulianDate start, @Nonnull JulianDate stop)
    {
        if (start == null)
        {
            throw new ArgumentNullException("start");
        }
        if (stop == null)
        {
            throw new ArgumentNullException("stop");
        }
        boolean forward = start.secondsDifference(stop) >= 0.0;
        m_sampleCount = 0;
        sample(start);
        JulianDate last = start;
        int samplesAtStart = 1;
        while (JulianDate.notEquals(last, stop))
        {
            JulianDate next = m_sampleSuggestionCallback != null
                    ? m_sampleSuggestionCallback.invoke(last, start, stop)
                    : s_defaultSampler.getFunctionSampler().getNextSample(last, start, stop);
            double remaining = next.secondsDifference(stop);
            if ((forward && remaining <= 0.0) || (!forward && remaining >= 0.0))
            {
                next = stop;
            }
            double advance = last.secondsDifference(next);
            if ((forward && advance <= 0.0) || (!forward && advance >= 0.0))
            {
                // The suggestion does not move towards the stop date.
                next = stop;
            }
            if (m_sampleCount == 1 && samplesAtStart == 1)
            {
                sample(next);
                samplesAtStart = 2;
                if (m_reportExtremaAtEndpoints)
                {
                    reportEndpointExtrema(m_previousDate, true);
                }
            }
            else
            {
                sample(next);
            }
            last = next;
        }
        if (m_reportExtremaAtEndpoints && m_sampleCount >= 2)
        {
            reportEndpointExtrema(m_currentDate, false);
        }
    }

    /**
     * Starts a new interactive exploration with a sample of the functions at the given date.
     * Later samples are added with {@link #step(JulianDate)}.
     * @param date The date of the first sample.
     */
    public final void stepInteractively(@Nonnull JulianDate date)
    {
        m_sampleCount = 0;
        sample(date);
    }

    /**
     * Adds a sample of the functions at the given date to the interactive exploration, and raises
     * the events for the crossings and extrema the new sample shows.
     * @param date The date of the new sample.
     */
    public final void step(@Nonnull JulianDate date)
    {
        sample(date);
    }

    /**
     * Locates an indicated crossing and raises the threshold crossing found event. Called by
     * {@link JulianDateFunctionThresholdCrossingIndicated#findPreciseCrossing()}.
     * @param indicated The indicated crossing.
     * @return The crossing found.
     */
    @Nonnull
    public JulianDateFunctionThresholdCrossingFound findPreciseCrossing(@Nonnull JulianDateFunctionThresholdCrossingIndicated indicated)
    {
        JulianDateFunctionDetails function = indicated.getFunction();
        JulianDateFunctionThresholdDetails threshold = indicated.getThreshold();
        final JulianDate origin = indicated.getLeftDate();
        double thr = threshold.getThreshold();
        double dateTolerance = Math.abs(m_crossingDateTolerance.getTotalSeconds());
        double valueTolerance = Math.abs(threshold.getValueTolerance());
        ConvergenceCriteria criteria = threshold.getConvergenceCriteria();

        double a = 0.0;
        double fa = indicated.getLeftValue() - thr;
        double b = origin.secondsDifference(indicated.getRightDate());
        double fb = indicated.getRightValue() - thr;
        if (fb == 0.0 && fa != 0.0)
        {
            // The step ends exactly on the threshold (e.g. a value that jumps onto it), so bisect
            // for the first date on the threshold, down to the date tolerance.
            double resolution = Math.max(dateTolerance, s_minimumDateResolution);
            for (int iteration = 0; iteration < s_maximumIterations && Math.abs(b - a) > resolution; iteration++)
            {
                double middle = 0.5 * (a + b);
                double fm = evaluate(function, origin.addSeconds(middle)) - thr;
                if (fm == 0.0)
                {
                    b = middle;
                }
                else if ((fm > 0.0) == (fa > 0.0))
                {
                    a = middle;
                    fa = fm;
                }
                else
                {
                    // The value passes through the threshold before the middle: search [a, middle].
                    b = middle;
                    fb = fm;
                    break;
                }
            }
        }
        double c = a;
        double fc = fa;
        double d = b - a;
        double e = d;
        for (int iteration = 0; iteration < s_maximumIterations; iteration++)
        {
            if ((fb > 0.0 && fc > 0.0) || (fb < 0.0 && fc < 0.0))
            {
                c = a;
                fc = fa;
                d = b - a;
                e = d;
            }
            if (Math.abs(fc) < Math.abs(fb))
            {
                a = b;
                b = c;
                c = a;
                fa = fb;
                fb = fc;
                fc = fa;
            }
            double tol1 = 2.0 * s_epsilon * Math.abs(b) + 0.5 * s_minimumDateResolution;
            double xm = 0.5 * (c - b);
            boolean dateConverged = Math.abs(c - b) <= dateTolerance;
            boolean valueConverged = Math.abs(fb) <= valueTolerance;
            if (fb == 0.0 || Math.abs(xm) <= tol1 || isConverged(criteria, dateConverged, valueConverged))
            {
                break;
            }
            if (Math.abs(e) >= tol1 && Math.abs(fa) > Math.abs(fb))
            {
                double s = fb / fa;
                double p;
                double q;
                if (a == c)
                {
                    p = 2.0 * xm * s;
                    q = 1.0 - s;
                }
                else
                {
                    double qq = fa / fc;
                    double r = fb / fc;
                    p = s * (2.0 * xm * qq * (qq - r) - (b - a) * (r - 1.0));
                    q = (qq - 1.0) * (r - 1.0) * (s - 1.0);
                }
                if (p > 0.0)
                {
                    q = -q;
                }
                p = Math.abs(p);
                double min1 = 3.0 * xm * q - Math.abs(tol1 * q);
                double min2 = Math.abs(e * q);
                if (2.0 * p < Math.min(min1, min2))
                {
                    e = d;
                    d = p / q;
                }
                else
                {
                    d = xm;
                    e = d;
                }
            }
            else
            {
                d = xm;
                e = d;
            }
            a = b;
            fa = fb;
            b += Math.abs(d) > tol1 ? d : Math.copySign(tol1, xm);
            fb = evaluate(function, origin.addSeconds(b)) - thr;
        }

        JulianDate crossingDate = origin.addSeconds(b);
        JulianDateFunctionThresholdCrossingFound found = new JulianDateFunctionThresholdCrossingFound(indicated, crossingDate, fb + thr);
        EventHandler<JulianDateThresholdCrossingFoundEventArgs> handler = m_thresholdCrossingFound.get();
        if (handler != null)
        {
            handler.invoke(this, new JulianDateThresholdCrossingFoundEventArgs(found));
        }
        return found;
    }

    /**
     * Locates an indicated extremum and raises the local extremum found event. Called by
     * {@link JulianDateFunctionExtremumIndicated#findPreciseExtremum()}.
     * @param indicated The indicated extremum.
     * @return The extremum found.
     */
    @Nonnull
    public JulianDateFunctionExtremumFound findPreciseExtremum(@Nonnull JulianDateFunctionExtremumIndicated indicated)
    {
        JulianDateFunctionExtremumFound found = locateExtremum(indicated);
        EventHandler<JulianDateExtremumFoundEventArgs> handler = m_localExtremumFound.get();
        if (handler != null)
        {
            handler.invoke(this, new JulianDateExtremumFoundEventArgs(found));
        }
        return found;
    }

    @Nonnull
    private JulianDateFunctionExtremumFound locateExtremum(@Nonnull JulianDateFunctionExtremumIndicated indicated)
    {
        // Brent's minimization of sign * f over the bracket, in seconds from the first sample.
        JulianDateFunctionDetails function = indicated.getFunction();
        JulianDate origin = indicated.getLeftDate();
        double sign = indicated.getExtremumType() == ExtremumType.MAXIMUM ? -1.0 : 1.0;
        double dateTolerance = Math.abs(m_extremumDateTolerance.getTotalSeconds());
        double valueTolerance = Math.abs(function.getExtremumValueTolerance());
        ConvergenceCriteria criteria = function.getExtremumConvergenceCriteria();

        double end = origin.secondsDifference(indicated.getRightDate());
        double a = Math.min(0.0, end);
        double b = Math.max(0.0, end);
        double x = origin.secondsDifference(indicated.getMiddleDate());
        double fx = sign * indicated.getMiddleValue();
        double w = x;
        double v = x;
        double fw = fx;
        double fv = fx;
        double d = 0.0;
        double e = 0.0;
        double previousBest = fx;
        boolean valueConverged = false;
        for (int iteration = 0; iteration < s_maximumIterations; iteration++)
        {
            double xm = 0.5 * (a + b);
            double tol1 = 1.0e-10 * Math.abs(x) + 0.5 * s_minimumDateResolution;
            double tol2 = 2.0 * tol1;
            boolean dateConverged = (b - a) <= dateTolerance;
            if (Math.abs(x - xm) <= (tol2 - 0.5 * (b - a)) || isConverged(criteria, dateConverged, valueConverged))
            {
                break;
            }
            if (Math.abs(e) > tol1)
            {
                double r = (x - w) * (fx - fv);
                double q = (x - v) * (fx - fw);
                double p = (x - v) * q - (x - w) * r;
                q = 2.0 * (q - r);
                if (q > 0.0)
                {
                    p = -p;
                }
                q = Math.abs(q);
                double etemp = e;
                e = d;
                if (Math.abs(p) >= Math.abs(0.5 * q * etemp) || p <= q * (a - x) || p >= q * (b - x))
                {
                    e = (x >= xm) ? a - x : b - x;
                    d = s_golden * e;
                }
                else
                {
                    d = p / q;
                    double u = x + d;
                    if (u - a < tol2 || b - u < tol2)
                    {
                        d = Math.copySign(tol1, xm - x);
                    }
                }
            }
            else
            {
                e = (x >= xm) ? a - x : b - x;
                d = s_golden * e;
            }
            double u = Math.abs(d) >= tol1 ? x + d : x + Math.copySign(tol1, d);
            double fu = sign * evaluate(function, origin.addSeconds(u));
            if (fu <= fx)
            {
                if (u >= x)
                {
                    a = x;
                }
                else
                {
                    b = x;
                }
                v = w;
                w = x;
                x = u;
                fv = fw;
                fw = fx;
                fx = fu;
                valueConverged = Math.abs(previousBest - fx) <= valueTolerance;
                previousBest = fx;
            }
            else
            {
                if (u < x)
                {
                    a = u;
                }
                else
                {
                    b = u;
                }
                if (fu <= fw || w == x)
                {
                    v = w;
                    w = u;
                    fv = fw;
                    fw = fu;
                }
                else if (fu <= fv || v == x || v == w)
                {
                    v = u;
                    fv = fu;
                }
                valueConverged = Math.abs(fu - fx) <= valueTolerance;
            }
        }
        return new JulianDateFunctionExtremumFound(function, indicated.getExtremumType(), origin.addSeconds(x), sign * fx, false);
    }

    private static boolean isConverged(@Nonnull ConvergenceCriteria criteria, boolean dateConverged, boolean valueConverged)
    {
        switch (criteria)
        {
            case VARIABLE:
                return dateConverged;
            case FUNCTION:
                return valueConverged;
            case BOTH:
                return dateConverged && valueConverged;
            case EITHER:
            default:
                return dateConverged || valueConverged;
        }
    }

    private static double evaluate(@Nonnull JulianDateFunctionDetails function, @Nonnull JulianDate date)
    {
        return function.getFunction().invoke(date);
    }

    private void sample(@Nonnull JulianDate date)
    {
        m_previousPreviousDate = m_previousDate;
        m_previousDate = m_sampleCount == 0 ? date : m_currentDate;
        m_currentDate = date;
        int count = ++m_sampleCount;
        for (JulianDateFunctionDetails function : m_functions)
        {
            function.m_valueBeforePrevious = function.m_previousValue;
            if (count == 1)
            {
                function.m_previousValue = Double.NaN;
            }
            else
            {
                function.m_previousValue = function.m_currentValue;
            }
            function.m_currentValue = evaluate(function, date);
            if (count == 1)
            {
                function.m_previousValue = function.m_currentValue;
            }
        }
        if (count < 2)
        {
            return;
        }

        // Indications of this sample, in the order in which they are estimated to occur.
        ArrayList<Object> indications = new ArrayList<Object>();
        ArrayList<Double> estimates = new ArrayList<Double>();
        JulianDate previousDate = m_previousDate;
        JulianDate currentDate = m_currentDate;
        JulianDate beforePreviousDate = m_previousPreviousDate;
        double span = previousDate.secondsDifference(currentDate);
        for (JulianDateFunctionDetails function : new ArrayList<JulianDateFunctionDetails>(m_functions))
        {
            double v0 = function.m_valueBeforePrevious;
            double v1 = function.m_previousValue;
            double v2 = function.m_currentValue;
            for (JulianDateFunctionThresholdDetails threshold : function.getThresholds())
            {
                if (threshold.isAbove(v1) != threshold.isAbove(v2))
                {
                    double fraction = (v2 == v1) ? 1.0 : (threshold.getThreshold() - v1) / (v2 - v1);
                    insert(indications, estimates,
                           new JulianDateFunctionThresholdCrossingIndicated(this, function, threshold, null, previousDate, v1, currentDate, v2),
                           Math.abs(span) * fraction);
                }
            }
            if (count >= 3)
            {
                double slope1 = v1 - v0;
                double slope2 = v2 - v1;
                if (slope1 != 0.0 && slope2 != 0.0 && (slope1 > 0.0) != (slope2 > 0.0))
                {
                    ExtremumType type = slope1 > 0.0 ? ExtremumType.MAXIMUM : ExtremumType.MINIMUM;
                    double back = Math.abs(beforePreviousDate.secondsDifference(previousDate));
                    double estimate = parabolicVertex(-back, v0, 0.0, v1, Math.abs(span), v2);
                    insert(indications, estimates,
                           new JulianDateFunctionExtremumIndicated(this, function, type, beforePreviousDate, v0, previousDate, v1, currentDate, v2),
                           estimate);
                }
            }
        }

        for (Object indication : indications)
        {
            if (indication instanceof JulianDateFunctionThresholdCrossingIndicated)
            {
                raiseCrossing((JulianDateFunctionThresholdCrossingIndicated) indication);
            }
            else
            {
                raiseExtremum((JulianDateFunctionExtremumIndicated) indication);
            }
        }
    }

    private void raiseCrossing(@Nonnull JulianDateFunctionThresholdCrossingIndicated indicated)
    {
        EventHandler<JulianDateThresholdCrossingIndicatedEventArgs> handler = m_thresholdCrossingIndicated.get();
        if (handler != null)
        {
            handler.invoke(this, new JulianDateThresholdCrossingIndicatedEventArgs(indicated));
        }
        if (m_findAllCrossingsPrecisely && !indicated.getIsFound())
        {
            indicated.findPreciseCrossing();
        }
    }

    private void raiseExtremum(@Nonnull JulianDateFunctionExtremumIndicated indicated)
    {
        EventHandler<JulianDateExtremumIndicatedEventArgs> handler = m_localExtremumIndicated.get();
        if (handler != null)
        {
            handler.invoke(this, new JulianDateExtremumIndicatedEventArgs(indicated));
        }
        if (m_findAllExtremaPrecisely && !indicated.getIsFound())
        {
            indicated.findPreciseExtremum();
        }
        if (m_exploreExtremaToFindCrossings)
        {
            exploreExtremumForCrossings(indicated);
        }
    }

    private void exploreExtremumForCrossings(@Nonnull JulianDateFunctionExtremumIndicated indicated)
    {
        // A threshold beyond all three samples in the direction of the extremum may still be
        // crossed by the extremum itself; the samples do not show such crossings.
        JulianDateFunctionDetails function = indicated.getFunction();
        boolean maximum = indicated.getExtremumType() == ExtremumType.MAXIMUM;
        double v0 = indicated.getLeftValue();
        double v1 = indicated.getMiddleValue();
        double v2 = indicated.getRightValue();
        JulianDateFunctionExtremumFound extremum = null;
        for (JulianDateFunctionThresholdDetails threshold : function.getThresholds())
        {
            boolean side0 = threshold.isAbove(v0);
            if (side0 != threshold.isAbove(v1) || side0 != threshold.isAbove(v2))
            {
                continue;
            }
            if (maximum == side0)
            {
                continue;
            }
            if (extremum == null)
            {
                extremum = indicated.getIsFound() ? indicated.findPreciseExtremum() : locateExtremum(indicated);
            }
            double ve = extremum.getExtremumValue();
            if (threshold.isAbove(ve) == side0)
            {
                continue;
            }
            raiseCrossing(new JulianDateFunctionThresholdCrossingIndicated(this, function, threshold, extremum, indicated.getLeftDate(), v0, extremum.getExtremumDate(), ve));
            raiseCrossing(new JulianDateFunctionThresholdCrossingIndicated(this, function, threshold, extremum, extremum.getExtremumDate(), ve, indicated.getRightDate(), v2));
        }
    }

    private void reportEndpointExtrema(@Nonnull JulianDate date, boolean atStart)
    {
        EventHandler<JulianDateExtremumFoundEventArgs> handler = m_localExtremumFound.get();
        if (handler == null)
        {
            return;
        }
        for (JulianDateFunctionDetails function : new ArrayList<JulianDateFunctionDetails>(m_functions))
        {
            double endValue = atStart ? function.m_previousValue : function.m_currentValue;
            double neighbour = atStart ? function.m_currentValue : function.m_previousValue;
            if (endValue == neighbour)
            {
                continue;
            }
            ExtremumType type = endValue > neighbour ? ExtremumType.MAXIMUM : ExtremumType.MINIMUM;
            JulianDateFunctionExtremumFound found = new JulianDateFunctionExtremumFound(function, type, date, endValue, true);
            handler.invoke(this, new JulianDateExtremumFoundEventArgs(found));
        }
    }

    private static double parabolicVertex(double x0, double y0, double x1, double y1, double x2, double y2)
    {
        double denominator = (x0 - x1) * (x0 - x2) * (x1 - x2);
        double a = (x2 * (y1 - y0) + x1 * (y0 - y2) + x0 * (y2 - y1)) / denominator;
        double b = (x2 * x2 * (y0 - y1) + x1 * x1 * (y2 - y0) + x0 * x0 * (y1 - y2)) / denominator;
        if (a == 0.0 || Double.isNaN(a) || Double.isNaN(b))
        {
            return x1;
        }
        double vertex = -b / (2.0 * a);
        return Math.max(x0, Math.min(x2, vertex));
    }

    private static void insert(ArrayList<Object> indications, ArrayList<Double> estimates, Object indication, double estimate)
    {
        int index = estimates.size();
        while (index > 0 && estimates.get(index - 1) > estimate)
        {
            index--;
        }
        indications.add(index, indication);
        estimates.add(index, estimate);
    }

    private static <T> void addHandler(AtomicReference<EventHandler<T>> reference, EventHandler<T> handler)
    {
        EventHandler<T> original;
        EventHandler<T> combined;
        do
        {
            original = reference.get();
            combined = EventHandler.combine(original, handler);
        } while (!reference.compareAndSet(original, combined));
    }

    /**
     * The functions explored by a {@link JulianDateFunctionExplorer}.
     */
    public static final class FunctionCollection extends ArrayList<JulianDateFunctionDetails>
    {
        private static final long serialVersionUID = 1L;

        /**
         * Adds a function with no thresholds and default tolerances.
         * @param function The function.
         * @return The details of the added function.
         */
        @Nonnull
        public final JulianDateFunctionDetails add(JulianDateSimpleFunction function)
        {
            JulianDateFunctionDetails details = new JulianDateFunctionDetails(function);
            add(details);
            return details;
        }
    }

    private static final int s_maximumIterations = 100;
    private static final double s_epsilon = 2.220446049250313e-16;
    private static final double s_minimumDateResolution = 1.0e-9;
    private static final double s_golden = 0.3819660112501051;
    private static final JulianDateFunctionSampling s_defaultSampler = new JulianDateFunctionSampling();

    @Nonnull
    private final FunctionCollection m_functions = new FunctionCollection();
    @Nonnull
    private Duration m_crossingDateTolerance = Duration.fromSeconds(1.0e-6);
    @Nonnull
    private Duration m_extremumDateTolerance = Duration.fromSeconds(1.0e-6);
    private boolean m_reportExtremaAtEndpoints;
    private boolean m_exploreExtremaToFindCrossings = true;
    private boolean m_findAllCrossingsPrecisely = true;
    private boolean m_findAllExtremaPrecisely = true;
    private JulianDateSampleSuggestionCallback m_sampleSuggestionCallback;
    @Nonnull
    private JulianDate m_previousPreviousDate = new JulianDate();
    @Nonnull
    private JulianDate m_previousDate = new JulianDate();
    @Nonnull
    private JulianDate m_currentDate = new JulianDate();
    private int m_sampleCount;
    private final AtomicReference<EventHandler<JulianDateThresholdCrossingIndicatedEventArgs>> m_thresholdCrossingIndicated = new AtomicReference<EventHandler<JulianDateThresholdCrossingIndicatedEventArgs>>();
    private final AtomicReference<EventHandler<JulianDateThresholdCrossingFoundEventArgs>> m_thresholdCrossingFound = new AtomicReference<EventHandler<JulianDateThresholdCrossingFoundEventArgs>>();
    private final AtomicReference<EventHandler<JulianDateExtremumIndicatedEventArgs>> m_localExtremumIndicated = new AtomicReference<EventHandler<JulianDateExtremumIndicatedEventArgs>>();
    private final AtomicReference<EventHandler<JulianDateExtremumFoundEventArgs>> m_localExtremumFound = new AtomicReference<EventHandler<JulianDateExtremumFoundEventArgs>>();
}
