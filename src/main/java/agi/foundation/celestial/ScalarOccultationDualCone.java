package agi.foundation.celestial;

import agi.foundation.Evaluator;
import agi.foundation.EvaluatorGroup;
import agi.foundation.Localization;
import agi.foundation.Motion1;
import agi.foundation.PropertyInvalidException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.geometry.Point;
import agi.foundation.geometry.ScalarEvaluator;
import agi.foundation.geometry.VectorEvaluator;
import agi.foundation.geometry.shapes.Ellipsoid;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.numericalmethods.advanced.IPartialDifferentiable;
import agi.foundation.numericalmethods.advanced.PartialDerivativesEvaluator;
import agi.foundation.numericalmethods.advanced.PartialDerivativesFixed;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

public class ScalarOccultationDualCone extends ScalarOccultation implements IPartialDifferentiable
{
    /**
     * Initializes a new instance. This is the default constructor.
     */
    public ScalarOccultationDualCone()
    {
    }

    /**
     * Initializes a new instance with the given illuminating body, target point and occluding bodies.
     */
    public ScalarOccultationDualCone(CentralBody illuminatingBody, Point targetPoint, CentralBody... occludingBodies)
    {
        super(illuminatingBody, targetPoint, occludingBodies);
    }

    /**
     * This constructor is used to clone this instance.
     *
     * @param occultation The instance to clone.
     * @param context The context of the clone.
     */
    protected ScalarOccultationDualCone(@Nonnull ScalarOccultationDualCone occultation, @Nonnull CopyContext context)
    {
        super(occultation, context);

    }

    /**
     * Gets a copy of this instance using the provided context.
     *
     * @param context A copy context that can provide cached objects and information about what other objects are being cloned.
     * @return A copy of this instance.
     */
    public Object clone(CopyContext context)
    {
        return new ScalarOccultationDualCone(this, context);
    }

    /**
     * This method performs equality by definition comparison.
     *
     * For information on why equality and hash code computations are segmented into the 5 methods below,
     * please see their declarations in Object.
     *
     * @param other The other object used for the equality comparison.
     * @return True if the objects are identical, false otherwise.
     */
    @Override
    protected final boolean checkForSameDefinition(ScalarOccultation other)
    {
        ScalarOccultationDualCone casted = other instanceof ScalarOccultationDualCone ? (ScalarOccultationDualCone)other : null;
        return casted != null && checkForSameDefinition(casted);
    }    /**
     * Method that hides the identity of the object from the outside world.
     *
     * @param other The other object to compare against.
     * @return True if the objects match, false otherwise.
     */
    protected boolean checkForSameDefinition(ScalarOccultationDualCone other)
    {
        // The exact class check stops a subclass instance from comparing equal. This type adds no
        // fields of its own beyond the base definition.
        return other != null && other.getClass() == ScalarOccultationDualCone.class;
    }

    /**
     * The hash code method must return an identically computed value for each object having the same definition as the current one.
     *
     * @return The hash code.
     */
    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // Only the base hash and a type constant are mixed in, matching the equality check, which
        // adds no fields.
        return HashCode.combine(816784276, super.computeCurrentDefinitionHashCode());
    }

    /**
     * @inheritDoc
     */
    @Override
    public final int getDimension()
    {
        // The value is a single scalar.
        return 1;
    }

    /**
     * @inheritDoc
     */
    @Override
    public ScalarEvaluator getEvaluator(EvaluatorGroup group)
    {
        if (group == null)
        {
            throw new ArgumentNullException("group");
        }

        // These checks run before the group is asked for an evaluator, so a bad configuration
        // fails here rather than at evaluation time.
        PropertyInvalidException.validateNonNull(getIlluminatingBody(), "IlluminatingBody");
        PropertyInvalidException.validateNonNull(getTargetPoint(), "TargetPoint");

        // A body cannot occlude its own light, so listing the illuminating body as an occluder is
        // rejected.
        if (getOccludingBodies().contains(getIlluminatingBody()))
        {
            throw new PropertyInvalidException("OccludingBodies", Localization.getOccludingCannotContainIlluminating());
        }

        return (ScalarEvaluator)group.<ScalarEvaluator>createEvaluator(
                 new EvaluatorGroup.Callback0<ScalarEvaluator>(this, "createIntensityEvaluator", new Class[] { EvaluatorGroup.class })
                 {
                     @Override
                     public ScalarEvaluator invoke(EvaluatorGroup arg0)
                     {
                         return createIntensityEvaluator(arg0);
                     }
                 });

    }

    /**
     * Creates the evaluator that computes the occultation over all occluding bodies.
     *
     * @param group The group that controls when the evaluator is disposed.
     * @return The new evaluator.
     */
    @Nonnull
    private final ScalarEvaluator createIntensityEvaluator(@Nonnull EvaluatorGroup group)
    {
        // One-element arrays act as output parameters that createEvaluatorHelper fills in.
        ArrayList[] occludingVectors = { null };
        ArrayList[] illuminatingVectors = { null };
        ArrayList[] occludingEllipsoids = { null };
        Ellipsoid[] illuminatingShape = { null };

        createEvaluatorHelper(group, getVectorType(), occludingVectors, illuminatingVectors, occludingEllipsoids, illuminatingShape);

        return new OccultationEvaluator(group, occludingVectors[0], illuminatingVectors[0], occludingEllipsoids[0],
                illuminatingShape[0]);
    }

    /**
     * @inheritDoc
     */
    @Override
    public List<Evaluator<EclipseType>> getEclipseTypeEvaluators(EvaluatorGroup group)
    {
        if (group == null)
        {
            throw new ArgumentNullException("group");
        }

        ArrayList<Evaluator<EclipseType>> evaluators = new ArrayList<Evaluator<EclipseType>>();
        // Returns one evaluator per occluding body, in the same order as getOccludingBodies. If
        // there are none, the list is empty.
        for (int i = 0; i < getOccludingBodies().size(); ++i)
        {
            evaluators.add(group.createEvaluator(
                    new EvaluatorGroup.Callback1<Evaluator<EclipseType>, Integer>(this, "createEclipseTypeEvaluator", new Class[] { EvaluatorGroup.class, int.class })
                    {
                        @Override
                        public Evaluator<EclipseType> invoke(EvaluatorGroup arg0, Integer arg1)
                        {
                            return createEclipseTypeEvaluator(arg0, arg1);
                        }
                    }, Integer.valueOf(i)));
        }
        return evaluators;
    }

    private final EclipseTypeEvaluator createEclipseTypeEvaluator(EvaluatorGroup group, int occludingIndex)
    {
        VectorEvaluator[] occludingVector = { null };
        VectorEvaluator[] illuminatingVector = { null };

        Ellipsoid[] occludingShape = { null };
        Ellipsoid[] illuminatingShape = { null };

        createEvaluatorHelper(group, occludingIndex, getVectorType(), occludingVector, illuminatingVector, occludingShape, illuminatingShape);

        return new EclipseTypeEvaluator(group, occludingVector[0], illuminatingVector[0], occludingShape[0], illuminatingShape[0]);
    }

    /**
     * @inheritDoc
     */
    @Override
    public final PartialDerivativesEvaluator getPartialDerivativesEvaluator(@Nonnull List<IPartialDifferentiable> independentVariables,
            @Nonnull EvaluatorGroup group)
    {
        if (independentVariables == null)
        {
            throw new ArgumentNullException("independentVariables");
        }
        if (group == null)
        {
            throw new ArgumentNullException("group");
        }

        return (PartialDerivativesEvaluator)group.<PartialDerivativesEvaluator>createEvaluator(
                new EvaluatorGroup.Callback1<PartialDerivativesEvaluator, List<IPartialDifferentiable>>(this, "createPartialEvaluator", new Class[] { EvaluatorGroup.class, List.class })
                {
            @Override
                    public PartialDerivativesEvaluator invoke(EvaluatorGroup arg0, List<IPartialDifferentiable> arg1)
                    {
                        return createPartialEvaluator(arg0, arg1);
                    }
                }, independentVariables);
    }

    private final PartialDerivativesEvaluator createPartialEvaluator(EvaluatorGroup group, List<IPartialDifferentiable> independentVariables)
    {
        // Partials come from a fixed set built by createPartialDerivativesWithRespectToNothing.
        // The independent variables are passed through unchanged.
        PartialDerivativesFixed constantValues = PartialDerivativesFixed.createPartialDerivativesWithRespectToNothing(this);
        return constantValues.getPartialDerivativesEvaluator(independentVariables, group);
    }

    @Nonnull
    protected static EclipseType calculateEclipseType(double b, double c, double d)
    {
        // The tests read as two discs whose centers are b apart, with radii c (occluding) and d
        // (illuminating). The order matters: with b=0 and c=d, both the UMBRA and ANTUMBRA tests
        // hold, and UMBRA wins. For example, b=3, c=1, d=1 gives NONE; b=0.5, c=2, d=1 gives
        // UMBRA; b=0.2, c=0.5, d=1 gives ANTUMBRA.
        if (b - c >= d)
        {
            return EclipseType.NONE;
        }
        else if (c - b >= d)
        {
            return EclipseType.UMBRA;
        }
        else if (c + b <= d)
        {
            return EclipseType.ANTUMBRA;
        }
        else
        {
            return EclipseType.PENUMBRA;
        }
    }

    /**
     * Returns the fraction of the illuminating disc that is covered, from 0 to 1. The eclipseType
     * must come from calculateEclipseType for the same b, c and d. When fullOcculting is true, a
     * PENUMBRA counts as fully covered.
     */
    protected static double occultation(@Nonnull EclipseType eclipseType, double b, double c, double d, boolean fullOcculting)
    {
        if (eclipseType == EclipseType.NONE)
        {
            return 0.0;
        }
        else if (eclipseType == EclipseType.UMBRA)
        {
            return 1.0;
        }
        else if (eclipseType == EclipseType.ANTUMBRA)
        {
            // The occluding disc lies wholly inside the illuminating one, so the covered fraction
            // is the ratio of their areas. For example, c=0.5 and d=1 gives 0.25.
            return c * c / d / d;
        }
        else if (fullOcculting)
        {
            return 1.0;
        }

        // situation where we are dealing exclusively with part umbra, part penumbra is the
        // only case left we need a detailed area of overlap calculation
        double b2 = b * b, c2 = c * c, d2 = d * d;
        // Reaching this point means |c-d| < b < c+d with b, c and d all positive. So the divisor
        // is nonzero and, in exact arithmetic, both the acos and asin arguments lie in [-1, 1].
        // ca2 is the law-of-cosines angle at the illuminating disc's center, between the line of
        // centers and an intersection point.
        double ca2 = (b2 + d2 - c2) / (2.0 * b * d);
        double a2 = Math.acos(ca2);
        double sa2 = Math.sqrt(1.0 - ca2 * ca2);
        double dsa2 = d * sa2;
        // Signed offset of the common chord from the occluding disc's center, along the line of
        // centers.
        double yp = d * ca2 - b;
        double x3 = d * sa2;
        x3 = x3 / c;
        double a3 = Math.asin(x3);
        // Math.asin only returns angles up to pi/2. When the chord lies past the occluding center,
        // the angle there is obtuse.
        a3 = yp > 0.0 ? Math.PI - a3 : a3;
        // Lens area divided by the illuminating disc's area. For example, b=c=d=1 gives (2*pi/3 -
        // 0.866)/pi, which is about 0.391.
        double area = (a3 * c2 + a2 * d2 - (yp + b) * dsa2 + yp * dsa2) / (Math.PI * d2);
        return area;
    }

    private static final class EclipseTypeEvaluator extends Evaluator<EclipseType>
    {
        public EclipseTypeEvaluator(@Nonnull EvaluatorGroup group, VectorEvaluator platformToOccluding, VectorEvaluator platformToIlluminating,
                                    Ellipsoid occludingShape, Ellipsoid illuminatingShape)
        {
            super(group);
            m_platformToOccluding = platformToOccluding;
            m_platformToIlluminating = platformToIlluminating;
            m_occludingShape = occludingShape;
            m_illuminatingShape = illuminatingShape;
        }

        private EclipseTypeEvaluator(@Nonnull EclipseTypeEvaluator old, @Nonnull CopyContext context)
        {
            super(old, context);
            m_platformToOccluding = old.m_platformToOccluding;
            m_platformToIlluminating = old.m_platformToIlluminating;
            m_occludingShape = old.m_occludingShape;
            m_illuminatingShape = old.m_illuminatingShape;
            updateEvaluatorReferences(context);
        }

        public void updateEvaluatorReferences(CopyContext context)
        {
            m_platformToOccluding = context.updateReference(m_platformToOccluding);
            m_platformToIlluminating = context.updateReference(m_platformToIlluminating);
        }

        public Object clone(CopyContext context)
        {
            return new EclipseTypeEvaluator(this, context);
        }

        protected void dispose(boolean disposing)
        {
            // The flag makes closing the two vector evaluators happen at most once, and only when
            // disposing is true.
            if (!m_isDisposed)
            {
                if (disposing)
                {
                    m_isDisposed = true;

                    m_platformToOccluding.close();

                    m_platformToIlluminating.close();
                }
            }
        }

        /**
         * Gets the time intervals that this evaluator is available in the context of the specified window.
         *
         * @param window The desired time span that the user wants.
         * @returns The time intervals this evaluator is available in the context of the specified window.
         */
        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection window)
        {
            return EvaluatorHelper.getAvailabilityIntervals(window, m_platformToOccluding, m_platformToIlluminating);
        }

        /**
         * Gets a value indicating whether this evaluator is available at the specified date.
         *
         * @param time The date.
         * @returns True if this evaluator is available now; False otherwise.
         */
        @Override
        public boolean isAvailable(@Nonnull JulianDate time)
        {
            return EvaluatorHelper.allEvaluatorsAreAvailable(time, m_platformToOccluding, m_platformToIlluminating);
        }

        /**
         * @inheritDoc
         */
        @Override
        public boolean getIsTimeVarying()
        {
            // Only the vector evaluators are considered; the shapes are held fixed for the
            // evaluator's lifetime.
            return EvaluatorHelper.anyEvaluatorIsTimeVarying(m_platformToOccluding, m_platformToIlluminating);
        }

        /**
         * Gets a value indicating whether this instance will give the same results if called by multiple threads.
         * If false, then all calls to the evaluate methods must be serialized as only a single thread can call
         * them at a time.
         */
        @Override
        public boolean getIsThreadSafe()
        {
            return EvaluatorHelper.allEvaluatorsAreThreadSafe(m_platformToOccluding, m_platformToIlluminating);
        }

        /**
         * Evaluate this instance and returns the result.
         *
         * @param time The date to evaluate for.
         * @returns The value at time.
         */
        @Override
        @Nonnull
        public EclipseType evaluate(@Nonnull JulianDate time)
        {
            // Classifies the eclipse by a single occluding body. The overlap fraction is not
            // computed here.
            Cartesian vpo = m_platformToOccluding.evaluate(time);
            Cartesian vpi = m_platformToIlluminating.evaluate(time);
            double[] occult = ScalarOccultation.eclipseAngles(m_occludingShape, vpo, vpi, m_illuminatingShape);
            return calculateEclipseType(occult[0], occult[1], occult[2]);
        }

        private VectorEvaluator m_platformToOccluding;
        private VectorEvaluator m_platformToIlluminating;
        private Ellipsoid m_occludingShape;
        private Ellipsoid m_illuminatingShape;
        private boolean m_isDisposed;
    }

    private static final class OccultationEvaluator extends ScalarEvaluator
    {
        public OccultationEvaluator(@Nonnull EvaluatorGroup group, ArrayList<VectorEvaluator> platformToOccluding,
                                    ArrayList<VectorEvaluator> platformToIlluminating, ArrayList<Ellipsoid> occludingShapes, Ellipsoid illuminatingShape)
        {
            super(group);
            m_platformToOccluding = platformToOccluding;
            m_platformToIlluminating = platformToIlluminating;
            // Only the shapes list is copied here. The two vector lists are kept as given.
            m_occludingShapes = new ArrayList<Ellipsoid>(occludingShapes);
            m_illuminatingShape = illuminatingShape;
        }

        private OccultationEvaluator(@Nonnull OccultationEvaluator old, @Nonnull CopyContext context)
        {
            super(old, context);
            final int length = old.m_occludingShapes.size();
            // The lists are rebuilt here so that updateEvaluatorReferences below replaces entries
            // in this copy's lists, not in the old evaluator's.
            m_platformToOccluding = new ArrayList<VectorEvaluator>();
            m_platformToIlluminating = new ArrayList<VectorEvaluator>();
            m_occludingShapes = new ArrayList<Ellipsoid>();

            for (int i = 0; i < length; ++i)
            {
                m_platformToOccluding.add(old.m_platformToOccluding.get(i));
                m_platformToIlluminating.add(old.m_platformToIlluminating.get(i));
                m_occludingShapes.add(old.m_occludingShapes.get(i));
            }
            m_illuminatingShape = old.m_illuminatingShape;
            updateEvaluatorReferences(context);
        }

        public void updateEvaluatorReferences(CopyContext context)
        {
            EvaluatorHelper.updateCollectionReferences(m_platformToOccluding, context);
            EvaluatorHelper.updateCollectionReferences(m_platformToIlluminating, context);
        }

        public Object clone(CopyContext context)
        {
            return new OccultationEvaluator(this, context);
        }

        protected void dispose(boolean disposing)
        {
            // The flag makes closing happen at most once, and only on an explicit dispose.
            if (!m_isDisposed)
            {
                if (disposing)
                {
                    m_isDisposed = true;

                    EvaluatorHelper.dispose(m_platformToOccluding);

                    EvaluatorHelper.dispose(m_platformToIlluminating);
                }
            }
        }

        /**
         * Gets the time intervals that this evaluator is available in the context of the specified window.
         *
         * @param window The desired time span that the user wants.
         * @returns The time intervals this evaluator is available in the context of the specified window.
         */
        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection window)
        {
            // The window is narrowed first by the occluding vectors and then by the illuminating
            // ones.
            return EvaluatorHelper.getAvailabilityIntervals(EvaluatorHelper.getAvailabilityIntervals(window, m_platformToOccluding),
                    m_platformToIlluminating);
        }

        /**
         * Gets a value indicating whether this evaluator is available at the specified date.
         *
         * @param time The date.
         * @returns True if this evaluator is available now; False otherwise.
         */
        @Override
        public boolean isAvailable(@Nonnull JulianDate time)
        {
            return EvaluatorHelper.allEvaluatorsAreAvailable(time, m_platformToOccluding) && EvaluatorHelper.allEvaluatorsAreAvailable(time,
                    m_platformToIlluminating);
        }

        /**
         * @inheritDoc
         */
        @Override
        public boolean getIsTimeVarying()
        {
            return EvaluatorHelper.anyEvaluatorIsTimeVarying(m_platformToOccluding) || EvaluatorHelper.anyEvaluatorIsTimeVarying(
                    m_platformToIlluminating);
        }

        /**
         * Gets a value indicating whether this instance will give the same results if called by multiple threads.
         * If false, then all calls to the evaluate methods must be serialized as only a single thread can call
         * them at a time.
         */
        @Override
        public boolean getIsThreadSafe()
        {
            return EvaluatorHelper.allEvaluatorsAreThreadSafe(m_platformToOccluding) && EvaluatorHelper.allEvaluatorsAreThreadSafe(
                    m_platformToIlluminating);
        }

        /**
         * Evaluate this instance and returns the result.
         *
         * @param time The date to evaluate for.
         * @return The value at time.
         */
        @Override
        public Double evaluate(@Nonnull JulianDate time)
        {
            double occultation = 0.0;
            double[] occult;
            // The three lists are index-aligned, with one entry per occluding body. With no bodies
            // the result is 0.0.
            int length = m_occludingShapes.size();
            for (int i = 0; i < length; ++i)
            {
                Cartesian vpo = m_platformToOccluding.get(i).evaluate(time);
                Cartesian vpi = m_platformToIlluminating.get(i).evaluate(time);
                occult = ScalarOccultation.eclipseAngles(m_occludingShapes.get(i), vpo, vpi, m_illuminatingShape);
                // Overlapping occluders are combined by taking the largest single fraction, not by
                // summing, so the result never exceeds 1. The false argument makes partial
                // overlaps compute their area instead of counting as full.
                occultation = Math.max(occultation, occultation(calculateEclipseType(occult[0], occult[1], occult[2]), occult[0],
                                       occult[1], occult[2], false));

                // check to see if we have a full occultation, in which case there is no use
                // in checking remaining bodies
                if (occultation == 1.0)
                {
                    break;
                }
            }
            return occultation;
        }

        /**
         * Evaluate this instance and returns the result.
         *
         * @param time The date to evaluate for.
         * @param order The requested number of derivatives; only the value itself is returned.
         * @returns A Motion1 value containing the evaluated value at the specified date and time.
         */
        @Override
        @Nonnull
        public Motion1<Double> evaluate(@Nonnull JulianDate time, int order)
        {
            // Derivatives are not computed.
            return new Motion1<Double>(new Double[] { this.evaluate(time) });
        }

        private ArrayList<VectorEvaluator> m_platformToOccluding;
        private ArrayList<VectorEvaluator> m_platformToIlluminating;
        private ArrayList<Ellipsoid> m_occludingShapes;
        private Ellipsoid m_illuminatingShape;
        private boolean m_isDisposed;
    }
}
