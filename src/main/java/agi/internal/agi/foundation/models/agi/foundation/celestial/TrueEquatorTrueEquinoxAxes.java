/*
 * Defines axes rotated from a given parent axes about the third axis by the negative of the
 * Earth's equation of the equinoxes. The outer class holds only the parent axes, which drives
 * definition equality, hashing, dependency enumeration and freezing. getEvaluator hands an
 * EvaluatorGroup a callback that builds the nested Evaluator. That evaluator gets an
 * equation-of-the-equinoxes evaluator from the Earth in the current CentralBodiesFacet. It reports
 * every derivative as zero and availability at every time, and takes thread safety and time
 * variation from the inner evaluator.
 */
package agi.internal.agi.foundation.models.agi.foundation.celestial;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion2;
import agi.foundation.MotionEvaluator1;
import agi.foundation.celestial.CentralBodiesFacet;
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
public final class TrueEquatorTrueEquinoxAxes extends Axes
{
    /**
     * Parent axes that the evaluator reports as its constant defined-in axes.
     */
    private Axes m_initialAxes;

    public TrueEquatorTrueEquinoxAxes(Axes initialAxes)
    {
        m_initialAxes = initialAxes;
    }

    private TrueEquatorTrueEquinoxAxes(TrueEquatorTrueEquinoxAxes copyInstance, CopyContext context)
    {
        super(copyInstance, context);
        // The copy holds whatever object the context maps the parent axes to.
        m_initialAxes = context.<Axes>updateReference(copyInstance.m_initialAxes);
    }

    @Override
    public Object clone(CopyContext copyContext)
    {
        return new TrueEquatorTrueEquinoxAxes(this, copyContext);
    }

    protected final boolean checkForSameDefinition(Axes otherObject)
    {
        // The result is true only for another object of this exact type whose parent axes share a
        // definition; null or another type gives false.
        TrueEquatorTrueEquinoxAxes otherTE = otherObject instanceof TrueEquatorTrueEquinoxAxes
                ? (TrueEquatorTrueEquinoxAxes) otherObject : null;
        return otherTE != null &&
            areSameDefinition(m_initialAxes, otherTE.m_initialAxes);
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // Combines a fixed per-type constant, the base hash and the parent axes' definition hash,
        // consistent with checkForSameDefinition.
        return HashCode.combine(
            1142536228,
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
        // The parent axes are part of this definition, so they are frozen with it.
        m_initialAxes.freeze();
    }

    public AxesEvaluator getEvaluator(EvaluatorGroup group)
    {
        if (group == null)
        {
            throw new ArgumentNullException("group");
        }
        // Construction is deferred to the group through a callback, which calls createEvaluator
        // with the group.
        return group.<AxesEvaluator>createEvaluator(
            new EvaluatorGroup.Callback0<AxesEvaluator>(this, "createEvaluator", new Class[]{ EvaluatorGroup.class })
            {
                @Override
                public AxesEvaluator invoke(EvaluatorGroup parameter)
                {
                    return TrueEquatorTrueEquinoxAxes.this.createEvaluator(parameter);
                }
            }
        );
    }

    private final AxesEvaluator createEvaluator(EvaluatorGroup evaluatorGroup)
    {
        return new Evaluator(evaluatorGroup, m_initialAxes);
    }

    private static final class Evaluator extends AxesEvaluator
    {
        private Axes m_definedIn;
        private MotionEvaluator1<Double> m_equationOfTheEquinoxes;

        public Evaluator(EvaluatorGroup evaluatorGroup, Axes definedIn)
        {
            // The inner evaluator comes from the same group that builds this one, and the Earth is
            // looked up only here, at construction.
            m_equationOfTheEquinoxes = CentralBodiesFacet.getFromContext().getEarth().getEquationOfEquinoxes().getEquationOfTheEquinoxesEvaluator(evaluatorGroup);
            Evaluator.this.m_definedIn = definedIn;
        }

        private Evaluator(Evaluator copyInstance, CopyContext context)
        {
            super(copyInstance, context);
            m_definedIn = context.<Axes>updateReference(copyInstance.m_definedIn);
            m_equationOfTheEquinoxes = copyInstance.m_equationOfTheEquinoxes;
            // The shared reference is copied and then remapped, so the clone holds whatever inner
            // evaluator the context maps it to.
            updateEvaluatorReferences(context);
        }

        public void updateEvaluatorReferences(CopyContext copyContext)
        {
            m_equationOfTheEquinoxes = copyContext.<MotionEvaluator1<Double>>updateReference(m_equationOfTheEquinoxes);
        }

        public TimeIntervalCollection1<Axes> getDefinedInIntervals()
        {
            return createConstantDefinedIn(m_definedIn);
        }

        public UnitQuaternion evaluate(JulianDate date)
        {
            // The boxed result is unboxed and negated. For example, an equation of the equinoxes
            // of 1.0e-5 rad gives a rotation of -1.0e-5 rad about the third axis.
            double eqe = (double)m_equationOfTheEquinoxes.evaluate(date);
            ElementaryRotation rotation = new ElementaryRotation(AxisIndicator.THIRD, -eqe);
            return new UnitQuaternion(rotation);
        }

        public Motion2<UnitQuaternion, Cartesian> evaluate(JulianDate date, int derivativeCount)
        {
            double eqe = (double)m_equationOfTheEquinoxes.evaluate(date);
            ElementaryRotation rotation = new ElementaryRotation(AxisIndicator.THIRD, -eqe);
            // Each requested derivative is a zero vector. A count of zero or less gives an empty
            // array.
            if (derivativeCount > 0)
            {
                Cartesian[] derivatives = new Cartesian[derivativeCount];
                for (int i = 0; i < derivativeCount; i++)
                {
                    derivatives[i] = new Cartesian();
                }
                return new Motion2<UnitQuaternion, Cartesian>(new UnitQuaternion(rotation), derivatives);
            }
            else
            {
                return new Motion2<UnitQuaternion, Cartesian>(new UnitQuaternion(rotation), new Cartesian[]{ });
            }
        }

        public Object clone(CopyContext copyContext)
        {
            return new Evaluator(this, copyContext);
        }

        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection timeIntervals)
        {
            // Reports all time without consulting the inner evaluator, and isAvailable likewise
            // returns true for every date.
            return TimeIntervalCollection.getInfinite();
        }

        public boolean isAvailable(JulianDate date)
        {
            return true;
        }

        public boolean getIsThreadSafe()
        {
            // Thread safety and time variation are taken from the inner evaluator, since every
            // evaluation reads it.
            return m_equationOfTheEquinoxes.getIsThreadSafe();
        }

        public boolean getIsTimeVarying()
        {
            return m_equationOfTheEquinoxes.getIsTimeVarying();
        }

        protected void dispose(boolean disposing)
        {
            if (disposing)
            {
                // Disposal is skipped when the inner evaluator reference is null, and runs only
                // when disposing is true.
                if (m_equationOfTheEquinoxes != null)
                {
                    m_equationOfTheEquinoxes.dispose();
                }
            }
        }
    }
}
