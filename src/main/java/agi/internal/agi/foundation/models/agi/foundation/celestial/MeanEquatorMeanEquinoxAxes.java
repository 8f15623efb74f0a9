/*
 * Defines axes whose orientation relative to a given parent axes is one rotation about the first
 * axis by the negative of the Earth's mean obliquity. The outer class holds only the parent axes,
 * which drives definition equality, hashing, dependency enumeration and freezing. getEvaluator
 * hands an EvaluatorGroup a callback that builds the nested Evaluator. That evaluator reads the
 * Earth's precession model from the current CentralBodiesFacet when it is constructed. It passes
 * availability, thread safety and time variation through from the precession evaluator.
 */
package agi.internal.agi.foundation.models.agi.foundation.celestial;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion2;
import agi.foundation.MotionEvaluator1;
import agi.foundation.celestial.CentralBodiesFacet;
import agi.foundation.celestial.Precession;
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
public final class MeanEquatorMeanEquinoxAxes extends Axes
{
    /**
     * Parent axes that the evaluator reports as its constant defined-in axes for every date.
     */
    private Axes m_initialAxes;

    public MeanEquatorMeanEquinoxAxes(Axes initialAxes)
    {
        m_initialAxes = initialAxes;
    }

    private MeanEquatorMeanEquinoxAxes(MeanEquatorMeanEquinoxAxes copyInstance, CopyContext context)
    {
        super(copyInstance, context);
        // The copy holds whatever object the context maps the parent axes to, which need not be
        // the original instance.
        m_initialAxes = context.<Axes>updateReference(copyInstance.m_initialAxes);
    }

    @Override
    public Object clone(CopyContext copyContext)
    {
        return new MeanEquatorMeanEquinoxAxes(this, copyContext);
    }

    protected final boolean checkForSameDefinition(Axes otherObject)
    {
        // The result is true only for another object of this exact type whose parent axes share a
        // definition; any other type, or null, gives false.
        MeanEquatorMeanEquinoxAxes otherTE = otherObject instanceof MeanEquatorMeanEquinoxAxes
                ? (MeanEquatorMeanEquinoxAxes) otherObject : null;
        return otherTE != null &&
            areSameDefinition(m_initialAxes, otherTE.m_initialAxes);
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // Combines a fixed per-type constant, the base definition hash and the parent axes'
        // definition hash, so objects that checkForSameDefinition treats as equal hash alike.
        return HashCode.combine(
            1092455193,
            super.computeCurrentDefinitionHashCode(),
            DefinitionalObject.getDefinitionHashCode(m_initialAxes));
    }

    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
        enumerator.enumerate(m_initialAxes);
    }

    @Override
    protected void freezeAggregatedObjects()
    {
        super.freezeAggregatedObjects();
        // The parent axes belong to this definition, so freezing this object freezes them too.
        m_initialAxes.freeze();
    }

    public AxesEvaluator getEvaluator(EvaluatorGroup group)
    {
        if (group == null)
        {
            throw new ArgumentNullException("group");
        }
        // The group gets a callback rather than a finished evaluator, and construction runs
        // through createEvaluator with the group passed back in.
        return group.<AxesEvaluator>createEvaluator(
            new EvaluatorGroup.Callback0<AxesEvaluator>(this, "createEvaluator", new Class[]{ EvaluatorGroup.class })
            {
                @Override
                public AxesEvaluator invoke(EvaluatorGroup parameter)
                {
                    return MeanEquatorMeanEquinoxAxes.this.createEvaluator(parameter);
                }
            }
        );
    }

    private final AxesEvaluator createEvaluator(EvaluatorGroup evaluatorGroup)
    {
        return new Evaluator(evaluatorGroup, m_initialAxes);
    }

    /**
     * Owns a precession evaluator taken from the same group and turns its mean obliquity into the
     * rotation from the parent axes.
     */
    private static final class Evaluator extends AxesEvaluator
    {
        private Axes m_definedIn;
        private MotionEvaluator1<Precession> m_evaluator;

        public Evaluator(EvaluatorGroup evaluatorGroup, Axes definedIn)
        {
            Evaluator.this.m_definedIn = definedIn;
            // The Earth and its precession model are looked up once, here, so an existing
            // evaluator does not look them up again.
            Evaluator.this.m_evaluator = CentralBodiesFacet.getFromContext().getEarth().getPrecessionModel().getEvaluator(evaluatorGroup);
        }

        private Evaluator(Evaluator copyInstance, CopyContext context)
        {
            super(copyInstance, context);
            Evaluator.this.m_definedIn = context.<Axes>updateReference(copyInstance.m_definedIn);
            Evaluator.this.m_evaluator = copyInstance.m_evaluator;
            // The reference is copied first and then passed through the context, so the clone
            // holds whatever precession evaluator the context maps it to.
            updateEvaluatorReferences(context);
        }

        public void updateEvaluatorReferences(CopyContext copyContext)
        {
            m_evaluator = copyContext.<MotionEvaluator1<Precession>>updateReference(m_evaluator);
        }

        public TimeIntervalCollection1<Axes> getDefinedInIntervals()
        {
            return createConstantDefinedIn(m_definedIn);
        }

        public UnitQuaternion evaluate(JulianDate date)
        {
            Precession precession = m_evaluator.evaluate(date);
            // Only the mean obliquity is used. For example, an obliquity of 0.409 rad gives a
            // rotation of -0.409 rad about the first axis.
            ElementaryRotation rotation = new ElementaryRotation(AxisIndicator.FIRST, -precession.getMeanObliquity());
            return new UnitQuaternion(rotation);
        }

        public Motion2<UnitQuaternion, Cartesian> evaluate(JulianDate date, int derivativeCount)
        {
            UnitQuaternion q = evaluate(date);
            // Each requested derivative is a zero vector, so a count of 2 yields two zero
            // Cartesians. A count of zero or less yields an empty array.
            if (derivativeCount > 0)
            {
                Cartesian[] derivatives = new Cartesian[derivativeCount];
                for (int i = 0; i < derivativeCount; i++)
                {
                    derivatives[i] = new Cartesian();
                }
                return new Motion2<UnitQuaternion, Cartesian>(q, derivatives);
            }
            else
            {
                return new Motion2<UnitQuaternion, Cartesian>(q, new Cartesian[]{ });
            }
        }

        public Object clone(CopyContext copyContext)
        {
            return new Evaluator(this, copyContext);
        }

        /**
         * Each evaluation reads the precession evaluator, so availability follows it.
         */
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection timeIntervals)
        {
            return m_evaluator.getAvailabilityIntervals(timeIntervals);
        }

        public boolean isAvailable(JulianDate date)
        {
            return m_evaluator.isAvailable(date);
        }

        public boolean getIsThreadSafe()
        {
            return m_evaluator.getIsThreadSafe();
        }

        public boolean getIsTimeVarying()
        {
            return m_evaluator.getIsTimeVarying();
        }

        protected void dispose(boolean disposing)
        {
            // The owned precession evaluator is released only when disposing is true.
            if (disposing)
            {
                m_evaluator.dispose();
            }
        }
    }
}
