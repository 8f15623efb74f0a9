/*
 * Interpolates X, Y and s from the tabulated samples held by the shared Iau2006XysData instance.
 * The outer class records the table's reference epoch and last sample date, and it accepts only
 * dates strictly between them. It converts the date into a duration since the reference epoch and
 * passes that to the nested interpolator. The interpolator picks a window of order + 1 consecutive
 * samples around that duration and evaluates Lagrange polynomials over them, using precomputed
 * denominators. Samples are equally spaced by the step size in days, with three values per sample
 * stored one after another.
 */
package agi.internal.agi.foundation.models.agi.foundation.celestial;

import agi.foundation.celestial.Iau2006XysData;
import agi.foundation.compatibility.ArgumentOutOfRangeException;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.IThreadAware;
import agi.foundation.time.Duration;
import agi.foundation.time.JulianDate;

@Internal
public class IcrfXYSDataInterpolated implements IThreadAware
{
    public IcrfXYSDataInterpolated()
    {
        // Every instance reads from the static s_data loaded with the class, so all of them share
        // one table.
        IcrfXYSInterpolator sv = new IcrfXYSInterpolator(s_data.getXysDataInternal(), s_data.getInterpolationOrder(), s_data.getStepSizeDays(), s_data.getNumberOfPoints());
        m_interpolator = sv;
        m_referenceEpoch = s_data.getReferenceEpoch();
        m_dateOfLastSample = s_data.getDateOfLastSample();
    }

    protected IcrfXYSDataInterpolated(IcrfXYSDataInterpolated other, CopyContext context)
    {
        context.addObjectMapping(other, this);

        this.m_interpolator = (IcrfXYSInterpolator)context.updateReference(other.m_interpolator);
        this.m_referenceEpoch = other.m_referenceEpoch;
        this.m_dateOfLastSample = other.m_dateOfLastSample;
    }

    public final double[] interpolateXYS(JulianDate date)
    {
        // Both bounds are strict: a date equal to the reference epoch or to the last sample date
        // throws ArgumentOutOfRangeException, as does any date outside the range.
        if (JulianDate.greaterThan(date, m_referenceEpoch) &&
            JulianDate.lessThan(date, m_dateOfLastSample))
        {
            Duration dur = date.subtract(m_referenceEpoch);
            // The interpolator works in days since the reference epoch.
            return m_interpolator.interpolate(dur);
        }
        else
        {
            throw new ArgumentOutOfRangeException("date");
        }
    }

    public final JulianDate getReferenceEpoch()
    {
        return m_referenceEpoch;
    }

    public final JulianDate getLastDate()
    {
        return m_dateOfLastSample;
    }

    public final boolean getIsThreadSafe()
    {
        return m_interpolator.getIsThreadSafe();
    }

    public final Object clone(CopyContext context)
    {
        return new IcrfXYSDataInterpolated(this, context);
    }

    @Internal
    public static class IcrfXYSInterpolator implements IThreadAware
    {
        public IcrfXYSInterpolator(double[] internalValues, int interpolationOrder, double stepSize, int numberOfPoints)
        {
            // The table is used as given, not copied. Sample k's three values sit at indices 3k,
            // 3k+1 and 3k+2.
            this.m_yTable = internalValues;

            this.m_order = interpolationOrder;
            this.m_stepsize = stepSize;
            this.m_numberOfPoints = numberOfPoints;

            // Node abscissas are relative to the window start (0, h, 2h, up to order·h), so the
            // same nodes serve every window.
            this.m_xTable = new double[this.m_order + 1];

            for (int i = 0; i <= this.m_order; i++)
                this.m_xTable[i] = (i * stepSize);

            this.initializeWorkArray(this.m_order, stepSize);
        }

        @Internal
        public IcrfXYSInterpolator(IcrfXYSInterpolator other, CopyContext context)
        {
            context.addObjectMapping(other, this);

            // Copies share the arrays; the arrays are only read after the constructor has filled
            // them.
            this.m_yTable = other.m_yTable;
            this.m_xTable = other.m_xTable;
            this.m_order = other.m_order;
            this.m_stepsize = other.m_stepsize;
            this.m_numberOfPoints = other.m_numberOfPoints;
            this.m_denomArray = other.m_denomArray;
        }

        private double[] m_xTable;
        private double[] m_yTable;

        private int m_order;
        private int m_numberOfPoints;
        private double m_stepsize;

        private double[] m_denomArray;

        /**
         * Each entry is 1 / (h^order times the product over j ≠ i of (i − j)), the Lagrange
         * denominator for nodes at j·h. For order 2 the entries are 1/(2h²), −1/h² and 1/(2h²).
         */
        private final void initializeWorkArray(int order, double stepsize)
        {
            this.m_denomArray = new double[order + 1];
            double HTaylor = Math.pow(stepsize, order);
            for (int i4 = 0; i4 <= order; i4++)
            {
                this.m_denomArray[i4] = HTaylor;
                for (int i5 = 0; i5 <= order; i5++)
                    if (i5 != i4)
                        this.m_denomArray[i4] *= (i4 - i5);
                this.m_denomArray[i4] = 1.0 / this.m_denomArray[i4];
            }
        }

        public final double[] interpolate(Duration dur)
        {
            // There are three coordinates per sample, so the start sample index is multiplied by 3
            // to reach its first value.
            int xLength = 3;
            int yLength = this.m_numberOfPoints;
            int[] arrayStartIndex = new int[1];
            int[] arrayEndIndex = new int[1];
            // The search range starts as the whole table, from 0 to numberOfPoints − 1;
            // getIndicesFromCenter narrows both entries to the chosen window.
            arrayEndIndex[0] = yLength - 1;
            double relativePosition = this.getIndicesFromCenter(dur, arrayStartIndex, arrayEndIndex);
            int dataLength = arrayEndIndex[0];
            int relativeStart = arrayStartIndex[0] * xLength;
            return this.interpolateData(relativePosition, relativeStart);
        }

        private final double getIndicesFromCenter(Duration dur, int[] arrayStartIndex, int[] arrayEndIndex)
        {
            // halfIndex holds the full order. The window has order + 1 samples and starts order/2
            // samples before the sample at or below the date.
            int halfIndex = this.m_order;
            double xp = dur.getTotalDays();
            double dxbyh = xp / this.m_stepsize;
            int xpcen = (int)Math.floor(dxbyh);
            // With fewer than order + 1 samples, the range is left unchanged.
            if ((arrayEndIndex[0] - arrayStartIndex[0]) + 1 >= (halfIndex + 1))
            {
                int xindi = xpcen - (halfIndex / 2);
                // The window is clamped to the table: near the start it begins at sample 0, and
                // near the end it shifts back to end at the last sample. With a step of 1 day and
                // order 9, for example, 100.25 days gives floor 100, a window of 96 to 105 and a
                // return of 4.25; 2.5 days gives a window of 0 to 9 and a return of 2.5.
                if (xindi < arrayStartIndex[0])
                    xindi = arrayStartIndex[0];
                int xindf = xindi + halfIndex;
                if (xindf > arrayEndIndex[0])
                {
                    xindf = arrayEndIndex[0];
                    xindi = xindf - halfIndex;
                    if (xindi < arrayStartIndex[0])
                        xindi = arrayStartIndex[0];
                }
                arrayStartIndex[0] = xindi;
                arrayEndIndex[0] = xindf;
            }
            // Returns the duration in days past the window's first sample, which matches the
            // 0-based node abscissas in m_xTable.
            return dur.getDays() - (arrayStartIndex[0] * this.m_stepsize) + (dur.getSeconds() / 86400d);
        }

        private final double[] interpolateData(double xval, int relativeStart)
        {
            int xLength = 3;
            double[] ans = new double[xLength];
            double[] xdif = new double[this.m_order + 1];
            double[] numer = new double[this.m_order + 1];

            // xdif holds the distance from the point to each node.
            for (int i4 = 0; i4 <= this.m_order; i4++)
                xdif[i4] = (xval - m_xTable[i4]);

            for (int i4 = 0; i4 <= this.m_order; i4++)
            {
                numer[i4] = 1.0;
                for (int index0 = 0; index0 <= this.m_order; index0++)
                    if (index0 != i4)
                        numer[i4] *= (xdif[index0]);
                // numer[i4] becomes the Lagrange weight of node i4 and is applied to all three
                // coordinates of that sample. The weights sum to one, so a constant table
                // interpolates exactly.
                numer[i4] *= (m_denomArray[i4]);
                int coordIndex = 0;
                int dataIndex = (relativeStart + (xLength * i4));
                while (coordIndex < xLength)
                {
                    ans[coordIndex] += (numer[i4] * m_yTable[(dataIndex)]);
                    ++coordIndex;
                    ++dataIndex;
                }
            }
            return ans;
        }

        public final boolean getIsThreadSafe()
        {
            return true;
        }

        public final Object clone(CopyContext context)
        {
            return new IcrfXYSInterpolator(this, context);
        }
    }

    private IcrfXYSInterpolator m_interpolator;
    /**
     * Both constructors overwrite these initial values.
     */
    private JulianDate m_referenceEpoch = new JulianDate();
    private JulianDate m_dateOfLastSample = new JulianDate();

    /**
     * Loaded once when the class initializes; every instance built afterwards uses this same data.
     */
    private static Iau2006XysData s_data = Iau2006XysData.getInstance();
}
