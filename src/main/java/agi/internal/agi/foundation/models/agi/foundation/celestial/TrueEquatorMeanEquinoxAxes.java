/*
 * Defines axes rotated from a given pseudo-fixed axes about the third axis by the negative of
 * Greenwich apparent sidereal time. The outer class holds only those axes, which drives definition
 * equality, hashing, dependency enumeration and freezing. getEvaluator reads the Earth's
 * orientation parameters from the current CentralBodiesFacet. It passes them, with the axes, as
 * callback arguments to an EvaluatorGroup, which builds the nested Evaluator. The evaluator uses
 * the orientation parameters only for the angular velocity it reports as the first derivative. It
 * holds no inner evaluators.
 */
package agi.internal.agi.foundation.models.agi.foundation.celestial;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion2;
import agi.foundation.celestial.CentralBodiesFacet;
import agi.foundation.celestial.EarthOrientationParameters;
import agi.foundation.celestial.IersTechnicalNote21;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.coordinates.AxisIndicator;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.ElementaryRotation;
import agi.foundation.coordinates.UnitQuaternion;
import agi.foundation.geometry.Axes;
import agi.foundation.geometry.AxesEvaluator;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;
import agi.foundation.time.TimeIntervalCollection1;

@Internal
public final class TrueEquatorMeanEquinoxAxes extends Axes
{
    /**
     * Axes that the evaluator reports as its constant defined-in axes.
     */
    private Axes m_pseudoFixedAxes;

    public TrueEquatorMeanEquinoxAxes(Axes pseudoFixedAxes)
    {
        m_pseudoFixedAxes = pseudoFixedAxes;
    }

    private TrueEquatorMeanEquinoxAxes(TrueEquatorMeanEquinoxAxes copyInstance, CopyContext context)
    {
        super(copyInstance, context);
        m_pseudoFixedAxes = context.<Axes>updateReference(copyInstance.m_pseudoFixedAxes);
    }

    @Override
    public Object clone(CopyContext copyContext)
    {
        return new TrueEquatorMeanEquinoxAxes(this, copyContext);
    }

    protected final boolean checkForSameDefinition(Axes otherObject)
    {
        TrueEquatorMeanEquinoxAxes otherTE = otherObject instanceof TrueEquatorMeanEquinoxAxes
                ? (TrueEquatorMeanEquinoxAxes) otherObject : null;
        // The result is true only for another instance of this exact type whose pseudo-fixed axes
        // share a definition; anything else, or null, gives false.
        return otherTE != null &&
            areSameDefinition(m_pseudoFixedAxes, otherTE.m_pseudoFixedAxes);
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // Mixes a fixed per-type constant with the base hash and the axes' definition hash, so the
        // hash stays consistent with checkForSameDefinition.
        return HashCode.combine(
            218294705,
            super.computeCurrentDefinitionHashCode(),
            DefinitionalObject.getDefinitionHashCode(m_pseudoFixedAxes));
    }

    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
        enumerator.enumerate(m_pseudoFixedAxes);
    }

    @Override
    protected void freezeAggregatedObjects()
    {
        super.freezeAggregatedObjects();
        m_pseudoFixedAxes.freeze();
    }

    public AxesEvaluator getEvaluator(EvaluatorGroup group)
    {
        if (group == null)
        {
            throw new ArgumentNullException("group");
        }
        // The orientation parameters are fetched from the context on each request. They are given
        // to the group as a callback argument beside the axes rather than being read inside the
        // evaluator.
        EarthOrientationParameters eop = CentralBodiesFacet.getFromContext().getEarth().getOrientationParameters();
        return group.<AxesEvaluator>createEvaluator(
            new EvaluatorGroup.Callback2<AxesEvaluator, Axes, EarthOrientationParameters>(this, "createEvaluator",
                    new Class[]{ EvaluatorGroup.class, Axes.class, EarthOrientationParameters.class })
            {
                @Override
                public AxesEvaluator invoke(EvaluatorGroup parameter1, Axes parameter2, EarthOrientationParameters parameter3)
                {
                    return TrueEquatorMeanEquinoxAxes.this.createEvaluator(parameter1, parameter2, parameter3);
                }
            },
            m_pseudoFixedAxes,
            eop
        );
    }

    private final AxesEvaluator createEvaluator(EvaluatorGroup evaluatorGroup, Axes pseudoFixedAxes, EarthOrientationParameters eop)
    {
        return new Evaluator(pseudoFixedAxes, eop);
    }

    /**
     * Holds only the axes and the orientation parameters, with no nested evaluators. For that
     * reason updateEvaluatorReferences has nothing to remap and dispose has nothing to release.
     */
    private static class Evaluator extends AxesEvaluator
    {
        private Axes m_pseudoFixedAxes;
        private EarthOrientationParameters m_eop;

        public Evaluator(Axes pseudoFixedAxes, EarthOrientationParameters eop)
        {
            Evaluator.this.m_pseudoFixedAxes = pseudoFixedAxes;
            Evaluator.this.m_eop = eop;
        }

        protected Evaluator(Evaluator copyInstance, CopyContext context)
        {
            super(copyInstance, context);
            Evaluator.this.m_pseudoFixedAxes = context.<Axes>updateReference(copyInstance.m_pseudoFixedAxes);
            // Both fields go through the copy context, so the clone uses whatever objects the
            // context maps them to.
            Evaluator.this.m_eop = context.<EarthOrientationParameters>updateReference(copyInstance.m_eop);
        }

        public void updateEvaluatorReferences(CopyContext copyContext)
        {
        }

        public Object clone(CopyContext copyContext)
        {
            return new Evaluator(this, copyContext);
        }

        public TimeIntervalCollection1<Axes> getDefinedInIntervals()
        {
            return createConstantDefinedIn(m_pseudoFixedAxes);
        }

        public UnitQuaternion evaluate(JulianDate date)
        {
            // Compute the orientation using just GAST according to
            // IERS Technical Note 21.
            double gast = IersTechnicalNote21.getGreenwichHourAngle(date);
            // The angle is negated. For example, a GAST of 1.0 rad gives a rotation of -1.0 rad
            // about the third axis.
            ElementaryRotation rotation = new ElementaryRotation(AxisIndicator.THIRD, -gast);
            return new UnitQuaternion(rotation);
        }

        public Motion2<UnitQuaternion, Cartesian> evaluate(JulianDate date, int derivativeCount)
        {
            // Repeats the computation of evaluate(date), so both overloads give the same
            // quaternion for a date.
            double gast = IersTechnicalNote21.getGreenwichHourAngle(date);
            ElementaryRotation rotation = new ElementaryRotation(AxisIndicator.THIRD, -gast);
            UnitQuaternion q = new UnitQuaternion(rotation);

            if (derivativeCount > 0)
            {
                Cartesian[] derivatives = new Cartesian[derivativeCount];
                for (int i = 0; i < derivativeCount; i++)
                {
                    derivatives[i] = new Cartesian();
                }

                // Only the first derivative is filled in, as angular velocity about the third axis
                // at minus the rotation rate, the same sign as the -GAST angle. For example, a
                // count of 3 gives (0, 0, -rate) and then two zero vectors.
                double earthRotationRate = m_eop.computeEarthRotationRate(date);
                derivatives[0] = new Cartesian(0.0, 0.0, -earthRotationRate);

                return new Motion2<UnitQuaternion, Cartesian>(q, derivatives);
            }
            else
            {
                // A count of zero or less returns no derivatives and never calls the orientation
                // parameters.
                return new Motion2<UnitQuaternion, Cartesian>(q, new Cartesian[]{ });
            }
        }

        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection timeIntervals)
        {
            // The requested intervals are ignored, and the result covers all time.
            return TimeIntervalCollection.getInfinite();
        }

        public boolean isAvailable(JulianDate date)
        {
            return true;
        }

        public boolean getIsThreadSafe()
        {
            // Reports false whatever the state of the held objects.
            return false;
        }

        public boolean getIsTimeVarying()
        {
            return true;
        }

        protected void dispose(boolean disposing)
        {
        }
    }
}
