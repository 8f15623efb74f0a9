/*
 * Reads Chebyshev coefficient blocks from a binary ephemeris stream and evaluates them at a date,
 * giving values and up to three time derivatives for each coordinate. computeMotion converts the
 * date to barycentric dynamical time and picks the block that covers it. It takes that block from
 * a growing cache or reads it through readDataBlock, which opens the stream on first use. It then
 * picks the coefficient set inside the block, maps the time onto [-1, 1], and steps one shared
 * ChebyshevPolynomial through the coordinates. Evaluation changes the cache, the last-block fields
 * and the polynomial state, and the evaluator reports itself as not thread-safe.
 */
package agi.internal.agi.foundation.models.agi.foundation.celestial;

import agi.foundation.IEvaluator;
import agi.foundation.Motion1;
import agi.foundation.celestial.JplDEFile;
import agi.foundation.celestial.JplDEFileEvaluator;
import agi.foundation.celestial.ModelsLocalization;
import agi.foundation.compatibility.ArgumentOutOfRangeException;
import agi.foundation.compatibility.BinaryReader;
import agi.foundation.compatibility.Converter;
import agi.foundation.compatibility.ListHelper;
import agi.foundation.compatibility.SeekOrigin;
import agi.foundation.compatibility.StreamHelper;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.StreamFactory;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeInterval;
import agi.foundation.time.TimeIntervalCollection;
import agi.foundation.time.TimeStandard;

import java.util.ArrayList;

@Internal
public class JplDEFileEvaluatorImplementation extends JplDEFileEvaluator {

    private StreamFactory m_streamFactory;
    /**
     * Opened lazily by readDataBlock and closed in dispose; a clone starts without one.
     */
    private BinaryReader m_stream;
    /**
     * Held in barycentric dynamical time, the same standard that computeMotion converts dates to,
     * so day differences compare directly.
     */
    private TimeInterval m_interval;
    private double m_intervalTotalDays;
    private int m_doublesPerBlock;
    /**
     * Byte length of one block on the stream, used for seek offsets; m_doublesPerBlock is how many
     * doubles are read from the start of each block.
     */
    private int m_blockSize;
    private double m_daysPerBlock;
    private int m_numberOfCoordinates;
    private int m_firstCoefficient;
    private int m_numberOfCoefficientsPerCoordinate;
    private int m_numberOfCoefficientSets;
    /**
     * Counted together with the two header blocks, since computeMotion subtracts 2 from it when
     * clamping.
     */
    private int m_numberOfDataBlocks;

    @Internal
    public JplDEFileEvaluatorImplementation(StreamFactory strmFactory, TimeInterval interval, int doublesPerBlock,
                                            int blockSize, double daysPerBlock, int numberOfCoordinates, int firstCoefficient,
                                            int numberOfCoefficientsPerCoordinate, int numberOfCoefficientSets, int numberOfDataBlocks) {
        m_streamFactory = strmFactory;
        m_interval = interval.toTimeStandard(TimeStandard.getBarycentricDynamicalTime());
        m_intervalTotalDays = m_interval.getStart().daysDifference(m_interval.getStop());
        m_doublesPerBlock = doublesPerBlock;
        m_blockSize = blockSize;
        m_daysPerBlock = daysPerBlock;
        m_numberOfCoordinates = numberOfCoordinates;
        m_firstCoefficient = firstCoefficient;
        m_numberOfCoefficientsPerCoordinate = numberOfCoefficientsPerCoordinate;
        m_numberOfCoefficientSets = numberOfCoefficientSets;
        m_numberOfDataBlocks = numberOfDataBlocks;
    }

    protected JplDEFileEvaluatorImplementation(JplDEFileEvaluatorImplementation existingInstance, CopyContext context) {
        super(existingInstance, context);
        this.m_streamFactory = (StreamFactory) context.updateReference(existingInstance.m_streamFactory);
        this.m_interval = existingInstance.m_interval;
        this.m_intervalTotalDays = existingInstance.m_intervalTotalDays;
        this.m_doublesPerBlock = existingInstance.m_doublesPerBlock;
        this.m_blockSize = existingInstance.m_blockSize;
        this.m_daysPerBlock = existingInstance.m_daysPerBlock;
        this.m_numberOfCoordinates = existingInstance.m_numberOfCoordinates;
        this.m_firstCoefficient = existingInstance.m_firstCoefficient;
        this.m_numberOfCoefficientsPerCoordinate = existingInstance.m_numberOfCoefficientsPerCoordinate;
        this.m_numberOfCoefficientSets = existingInstance.m_numberOfCoefficientSets;
        this.m_numberOfDataBlocks = existingInstance.m_numberOfDataBlocks;
        this.m_lastBlockNum = existingInstance.m_lastBlockNum;
        this.m_lastBlockIndex = existingInstance.m_lastBlockIndex;
        // The block-number list is copied and each cached polynomial is rebuilt as a new object,
        // so setX and setFirstCoefficient calls on the clone do not move the original's evaluation
        // state.
        this.m_blockNums = new ArrayList<Integer>(existingInstance.m_blockNums);
        this.m_blockSize = existingInstance.m_blockSize;
        this.m_chebyshevPolynomials = ListHelper.convertAll(existingInstance.m_chebyshevPolynomials, new Converter<ChebyshevPolynomial, ChebyshevPolynomial>() {
            @Override
            public ChebyshevPolynomial invoke(ChebyshevPolynomial polynomial) {
                return new ChebyshevPolynomial(polynomial.getX(), polynomial.getCoefficients(), polynomial.getFirstCoefficient(), polynomial.getNumberOfCoefficients());
            }
        });
    }

    /**
     * Holds no other evaluators, so there is nothing to remap.
     */
    public void updateEvaluatorReferences(CopyContext context) {
    }

    @Override
    protected void dispose(boolean disposing) {
        if (disposing) {
            if (m_stream != null) {
                m_stream.close();
            }
        }
    }

    public Object clone(CopyContext context) {
        return new JplDEFileEvaluatorImplementation(this, context);
    }

    public double[] evaluate(JulianDate date) {
        // Only row 0, the coordinate values, is computed and returned.
        return computeMotion(date, 0)[0];
    }

    public Motion1<double[]> evaluate(JulianDate date, int order) {
        // Orders above 3 are capped, so the returned motion never has more than four rows.
        return new Motion1<double[]>(computeMotion(date, order));
    }

    private final double[][] computeMotion(JulianDate date, int order) {
        JulianDate tdbDate = date.toTimeStandard(s_jplStandard);

        // Whole days and seconds of day are subtracted separately before being combined. The range
        // check admits both endpoints, and a date at the stop can give a block number past the
        // data, which the clamp below handles.
        double daysFromStart = ((tdbDate.getDay() - m_interval.getStart().getDay()) + ((tdbDate.getSecondsOfDay() - m_interval.getStart().getSecondsOfDay()) / 86400.0));
        if (daysFromStart < 0.0 || daysFromStart > m_intervalTotalDays) {
            throw new ArgumentOutOfRangeException("date", ModelsLocalization.getDateOutOfRange());
        }
        // Truncation picks the block; with 32 days per block, 70 days from the start falls in
        // block 2.
        int blockNum = (int) (daysFromStart / m_daysPerBlock);

        ChebyshevPolynomial polynomial;
        // m_lastBlockNum starts at -1 to mark that no block has been used yet, so the first call
        // takes this branch.
        if (blockNum != m_lastBlockNum) {
            // Clamp the block index so that reads stay within the data blocks of the file.
            if (blockNum >= m_numberOfDataBlocks - 2) {
                // With 100 blocks in the file (98 data blocks after the 2 header blocks), any block
                // index from 98 up is read as block 97.
                blockNum = m_numberOfDataBlocks - 2 - 1;
            }
            m_lastBlockNum = blockNum;
            polynomial = null;

            // Blocks already read are found by a linear scan of m_blockNums, whose entries line up
            // index for index with m_chebyshevPolynomials.
            for (int index = 0; index < m_blockNums.size(); index++)
                if (m_blockNums.get(index).intValue() == blockNum) {
                    polynomial = m_chebyshevPolynomials.get(index);
                    m_lastBlockIndex = index;
                    break;
                }
            if (polynomial == null) {
                // The index is set to the list size before adding, so it points at the entry about
                // to be appended; the cache keeps every block read and is never trimmed.
                m_lastBlockIndex = m_chebyshevPolynomials.size();
                polynomial = new ChebyshevPolynomial();
                polynomial.setCoefficients(readDataBlock(m_lastBlockNum));
                m_chebyshevPolynomials.add(polynomial);
                m_blockNums.add(blockNum);
            }
        } else {
            polynomial = m_chebyshevPolynomials.get(m_lastBlockIndex);
        }

        // First element of each data block should be the JED for the beginning of the block
        JulianDate blockStart = JplDEFile.jedToJulianDate(polynomial.getCoefficients()[0]);
        // Measuring from the block's own recorded start, rather than from blockNum *
        // m_daysPerBlock, keeps the offset right even for a clamped block.
        double daysIntoBlock = (tdbDate.getDay() - blockStart.getDay()) + ((tdbDate.getSecondsOfDay() - blockStart.getSecondsOfDay()) / 86400.0);

        // How many coordinates to evaluate
        int numberOfCoordinates = m_numberOfCoordinates;
        // The index of the first coefficient stored for the first coordinate
        int firstCoefficient = m_firstCoefficient;
        // How many polynomial coefficients each coordinate uses
        int coefficientsPerCoordinate = m_numberOfCoefficientsPerCoordinate;
        // How many Chebyshev polynomial coefficient sets there are in this block.
        int coefficientSets = m_numberOfCoefficientSets;

        // Example: with 32 days per block and 4 sets, daysPerSet is 8, and 20 days into the block
        // gives setIndex 2 and fraction (20 - 16) / 8 = 0.5. With 3 coordinates of 13 coefficients
        // each, set 2 then starts 78 entries past firstCoefficient. Math.min keeps a time at the
        // very end of the block inside the last set.
        int setIndex;
        int startIndex;
        double daysPerSet;

        // How many days each coefficient set represents
        daysPerSet = m_daysPerBlock / coefficientSets;
        // What coefficient set to use based on this time
        setIndex = Math.min((int) (daysIntoBlock / daysPerSet), coefficientSets - 1);
        // The starting index of the needed data in the first coordinate
        startIndex = firstCoefficient + (coefficientsPerCoordinate * numberOfCoordinates * setIndex);
        // Fraction which tells us the location in the coefficient set
        double fraction = ((daysIntoBlock - (setIndex * daysPerSet)) / daysPerSet);
        // Doubling the fraction and subtracting 1 maps the set's span [0, 1] onto [-1, 1]; a
        // fraction of 0.5 gives x = 0.
        double x = fraction + fraction - 1.0;
        if (polynomial.getX() != x) {
            polynomial.setX(x);
        }
        // The coordinate loop below leaves the first coefficient advanced past the last
        // coordinate, so it is put back to startIndex here before evaluating.
        if (polynomial.getFirstCoefficient() != startIndex) {
            polynomial.setFirstCoefficient(startIndex);
        }
        if (polynomial.getNumberOfCoefficients() != coefficientsPerCoordinate) {
            polynomial.setNumberOfCoefficients(coefficientsPerCoordinate);
        }

        // Rows hold the value and the first to third derivatives; order 1 yields two rows of
        // numberOfCoordinates entries each.
        int maxOrder = Math.min(3, order);
        double[][] result = new double[maxOrder + 1][];
        for (int row = 0; row <= maxOrder; row++) {
            result[row] = new double[numberOfCoordinates];
        }

        for (int coordinate = 0; coordinate < numberOfCoordinates; coordinate++) {
            // Value and up to three derivatives, scaled from the normalized interval to days
            result[0][coordinate] = polynomial.getValue();
            if (maxOrder >= 1) {
                // x changes by 2 over daysPerSet days, so each derivative in x is multiplied by (2
                // / daysPerSet) raised to its order to give rates per day; with daysPerSet 8, the
                // first derivative is scaled by 0.25.
                result[1][coordinate] = 2.0 * polynomial.getFirstDerivative() / daysPerSet;
            }
            if (maxOrder >= 2) {
                result[2][coordinate] = 4.0 * polynomial.getSecondDerivative() / daysPerSet / daysPerSet;
            }
            if (maxOrder >= 3) {
                result[3][coordinate] = 8.0 * polynomial.getThirdDerivative() / daysPerSet / daysPerSet / daysPerSet;
            }
            // Coordinates lie back to back within a set, so stepping by the coefficient count
            // moves to the next coordinate's coefficients.
            polynomial.setFirstCoefficient(polynomial.getFirstCoefficient() + polynomial.getNumberOfCoefficients());
        }
        return result;

    }

    private final double[] readDataBlock(int blockNum) {
        if (m_stream == null) {
            // The stream is opened only on the first block read.
            m_stream = new BinaryReader(m_streamFactory.openStream());
        }
        // The two header blocks are skipped, so data block 0 starts at 2 * m_blockSize bytes; with
        // 8192-byte blocks, block 3 starts at 40960.
        int offset = (blockNum + NUM_HEADER_BLOCKS) * m_blockSize;
        StreamHelper.seek(m_stream.getBaseStream(), offset, SeekOrigin.BEGIN);
        double[] values = new double[m_doublesPerBlock];
        for (int index = 0; index < m_doublesPerBlock; index++) {
            values[index] = m_stream.readDouble();
        }
        return values;
    }

    @Override
    public boolean getIsThreadSafe() {
        // Evaluation moves the shared stream position and changes the cached polynomials' state.
        return false;
    }

    @Override
    public boolean getIsTimeVarying() {
        return true;
    }

    @Override
    public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consideredIntervals) {
        // Availability is the single loaded interval, whatever intervals are considered.
        return new TimeIntervalCollection(m_interval);
    }

    @Override
    public boolean isAvailable(JulianDate date) {
        return m_interval.contains(date);
    }

    public IEvaluator getCachingWrapper() {
        return new CachingJplDEFileEvaluator(this);
    }

    private static final int NUM_HEADER_BLOCKS = 2;
    private int m_lastBlockNum = -1;
    private int m_lastBlockIndex = -1;
    /**
     * Cached polynomials, one per block read, kept parallel to m_blockNums.
     */
    private ArrayList<ChebyshevPolynomial> m_chebyshevPolynomials = new ArrayList<ChebyshevPolynomial>();
    private ArrayList<Integer> m_blockNums = new ArrayList<Integer>();
    private static TimeStandard s_jplStandard = TimeStandard.getBarycentricDynamicalTime();
}
