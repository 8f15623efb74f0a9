package agi.foundation.celestial;

import agi.foundation.celestial.icrfdata.IAU2006_XYS;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.ArgumentOutOfRangeException;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.IThreadAware;
import agi.foundation.time.Duration;
import agi.foundation.time.JulianDate;

import javax.annotation.Nonnull;

/**
 * Provides global access to IAU 2006 XYS interpolated values via the {@link #interpolateXYS} method.
 * <para>This class is thread-safe.</para>
 */
@Deprecated
@Internal
public class IcrfXYSDataInterpolated implements IThreadAware
{
    /**
     * Initializes the interpolator from the shared IAU 2006 XYS data.
     */
    public IcrfXYSDataInterpolated() {
        // All dimensions of the interpolator (order, step, point count) and both bounding dates
        // come from this one shared data object, so the table and its valid range stay consistent.
        Iau2006XysData iauXysData = Iau2006XysData.getInstance();

        // Create the interpolator.
        m_interpolator = new IcrfXYSInterpolator(IAU2006_XYS.XysTable,
            iauXysData.getInterpolationOrder(),
            iauXysData.getStepSizeDays(),
            iauXysData.getNumberOfPoints());

        m_referenceEpoch = iauXysData.getReferenceEpoch();
        m_dateOfLastSample = iauXysData.getDateOfLastSample();
    }

    /**
     * Initializes a new instance to be a copy of an existing instance.
     */
    protected IcrfXYSDataInterpolated(
        @Nonnull IcrfXYSDataInterpolated existingInstance,
        @Nonnull CopyContext context)
    {
        if (existingInstance == null) {
            throw new ArgumentNullException("existingInstance");
        }
        if (context == null) {
            throw new ArgumentNullException("context");
        }

        // The mapping is registered before the interpolator reference is updated, so a reference
        // back to the existing instance met during the copy resolves to this copy.
        context.addObjectMapping(existingInstance, this);

        m_interpolator = (IcrfXYSInterpolator)context.updateReference(existingInstance.m_interpolator);
        m_referenceEpoch = existingInstance.m_referenceEpoch;
        m_dateOfLastSample = existingInstance.m_dateOfLastSample;
    }

    public final Object clone(CopyContext context) {
        return new IcrfXYSDataInterpolated(this, context);
    }

    public final boolean getIsThreadSafe() {
        return m_interpolator.getIsThreadSafe();
    }

    /**
     * Interpolates the XYS value.
     *
     * @param date
     *            The Julian date to get value.
     * @return The interpolated value of the input date as double[3] of x, y, and s values.
     * @throws ArgumentOutOfRangeException
     *            The date is outside supported data range.
     *            <p>This property is thread-safe</p>.
     */
    public final double[] interpolateXYS(@Nonnull JulianDate date)
    {
        // Both bounds are exclusive: a date equal to the reference epoch or to the last sample
        // date throws, as does any date outside them.
        if (JulianDate.lessThanOrEqual(date, m_referenceEpoch)
            || JulianDate.greaterThanOrEqual(date, m_dateOfLastSample))
        {
            throw new ArgumentOutOfRangeException("date");
        }
        // The interpolator works on elapsed time from the reference epoch, so the table's first
        // sample sits at a duration of zero.
        return m_interpolator.interpolate(date.subtract(m_referenceEpoch));
    }

    /**
     * Gets the reference Julian date used to calculate time, t, of a date.
     *
     * @return
     *            The reference JulianDate.
     *            <p>
     *            This property is thread-safe.
     *            </p>
     */
    @Nonnull
    public final JulianDate getReferenceEpoch()
    {
        return m_referenceEpoch;
    }

    /**
     * Gets the Julian date of the last valid sample.
     *
     * @return
     *            The date.
     *            <p>
     *            This property is thread-safe.
     *            </p>
     */
    @Nonnull
    public final JulianDate getLastDate()
    {
        return m_dateOfLastSample;
    }

    private IcrfXYSInterpolator m_interpolator;
    @Nonnull
    private JulianDate m_referenceEpoch = new JulianDate();
    @Nonnull
    private JulianDate m_dateOfLastSample = new JulianDate();

    @Deprecated
    @Internal
    public static class IcrfXYSInterpolator implements IThreadAware
    {
        public IcrfXYSInterpolator(double[] data, int order, double stepSize, int numberOfPoints) {
            m_yTable = data;
            m_order = order;
            m_stepSize = stepSize;
            m_numberOfPoints = numberOfPoints;
            // Abscissae are offsets from the first sample of the chosen window, not from the
            // epoch. For example, order 3 with step 2 gives 0, 2, 4, 6.
            m_xTable = new double[m_order + 1];

            for (int i = 0; i <= order; ++i) {
                m_xTable[i] = i * m_stepSize;
            }

            initializeWorkArray(m_order, m_stepSize);
        }

        protected IcrfXYSInterpolator(
            @Nonnull IcrfXYSInterpolator existingInstance,
            @Nonnull CopyContext context)
        {
            if (existingInstance == null) {
                throw new ArgumentNullException("existingInstance");
            }
            if (context == null) {
                throw new ArgumentNullException("context");
            }

            context.addObjectMapping(existingInstance, this);

            // Arrays are shared with the source rather than copied; no method writes them after
            // construction, and interpolation uses only local work arrays, which is what
            // getIsThreadSafe reports.
            m_yTable = existingInstance.m_yTable;
            m_xTable = existingInstance.m_xTable;
            m_order = existingInstance.m_order;
            m_stepSize = existingInstance.m_stepSize;
            m_numberOfPoints = existingInstance.m_numberOfPoints;
            m_denomArray = existingInstance.m_denomArray;
        }

        public final Object clone(CopyContext context) {
            return new IcrfXYSInterpolator(this, context);
        }

        public final boolean getIsThreadSafe() {
            return true;
        }

        /* This is a one time calculation on initialization only */
        private final void initializeWorkArray(int order, double stepSize)
        {
            // Each entry is the reciprocal of the Lagrange denominator, the product over j != i of
            // (x_i - x_j), which equals stepSize^order * product (i - j). For example, order 2
            // with step 1 gives 1/2, -1, 1/2.
            m_denomArray = new double[order + 1];
            double d1 = Math.pow(stepSize, order);
            for (int i = 0; i <= order; ++i)
            {
                m_denomArray[i] = d1;
                for (int j = 0; j <= order; ++j) {
                    if (j != i) {
                        m_denomArray[i] *= i - j;
                    }
                }

                // store the reciprocal so interpolation can multiply instead of divide
                m_denomArray[i] = 1 / m_denomArray[i];
            }
        }

        public final double[] interpolate(@Nonnull Duration duration){
            // The search starts from the whole table, indices 0 to numberOfPoints - 1, and is
            // narrowed to an order + 1 point window.
            int startIndex = 0, endIndex = m_numberOfPoints - 1;
            int[] startIndexRef = { startIndex };
            int[] endIndexRef = { endIndex };

            // determine range of data to interpolate from
            // (based on desired order and amount and region of data at hand)
            double t = getIndicesFromCenter(duration, startIndexRef, endIndexRef);

            // perform actual interpolations over data range
            return interpolateData(t, startIndexRef[0] * 3);
        }

        /**
         * get some preliminary parameters required by interpolation routine
         *
         * @param duration
         *            Input Date to get value.
         * @param startIndex
         *            Starting array index to be used for interpolation.
         * @param endIndex
         *            Ending array index to be used for interpolation.
         * @return The time in days relative to the starting index.
         */
        private final double getIndicesFromCenter(
            @Nonnull Duration duration,
            @Nonnull int[] startIndex, @Nonnull int[] endIndex) {
            // indexVal is the sample at or before the requested time. For example, with step 1 and
            // order 4, 10.3 days gives index 10, and the window 8..12 is centred on it.
            int order = m_order, indexVal = (int)Math.floor(duration.getTotalDays() / m_stepSize);

            // set bounds on indices if there are sufficient numbers of points in data set
            if ((endIndex[0] - startIndex[0]) + 1 >= order + 1) {
                int i = indexVal - (order / 2);

                if (i < startIndex[0]) {
                    i = startIndex[0];
                }

                int j = i + order;
                // Near the end, the window slides back so it still spans order + 1 points. For
                // example, with 100 points, order 4 and index 99, it becomes 95..99 instead of
                // 97..101.
                if (j > endIndex[0]) {
                    j = endIndex[0];
                    i = j - order;
                    if (i < startIndex[0]) {
                        i = startIndex[0];
                    }
                }

                startIndex[0] = i;
                endIndex[0] = j;
            }

            // Time in days measured from the window's first sample, matching m_xTable. For 10.3
            // days with window start 8 and step 1, this gives 2.3.
            return duration.getDays() - startIndex[0] * m_stepSize + (duration.getSeconds() / 86400.0);
        }

        /**
         * perform Lagrange interpolation
         */
        private final double[] interpolateData(double indicesFromCenter, int actualIndex)
        {
            int dimensions = 3, i;
            double[] result = new double[dimensions];
            // Work arrays are local to each call, so concurrent interpolations never share state.
            double[] deltaT = new double[m_order + 1];
            double[] denomArray = new double[m_order + 1];
            for (i = 0; i <= m_order; ++i) {
                // deltaT[j] is t - x_j, the numerator factor contributed by sample j.
                deltaT[i] = indicesFromCenter - m_xTable[i];
            }

            for (i = 0; i <= m_order; ++i) {
                denomArray[i] = 1.0;
                for (int j = 0; j <= m_order; ++j) {
                    if (j != i) {
                        denomArray[i] *= deltaT[j];
                    }
                }
                // Basis i is the product of deltaT[j] over j != i, multiplied by the precomputed
                // reciprocal denominator.
                denomArray[i] *= m_denomArray[i];

                // The table interleaves x, y and s per sample, so sample i of the window starts 3
                // * i entries after the window start, which the caller passes as startIndex * 3.
                for (int k = 0, idx = actualIndex + 3 * i; k < dimensions; ++k, ++idx) {
                    result[k] += denomArray[i] * m_yTable[idx];
                }
            }

            return result;
        }

        private double[] m_xTable;
        private double[] m_yTable;
        private int m_order, m_numberOfPoints;
        private double m_stepSize;
        private double[] m_denomArray;
    }
}
