/*
 * Defines deprecated internal axes rotated from a supplied initial axes set about the z-axis by
 * the negative equation of the equinoxes. getEvaluator hands the instance method createEvaluator
 * to the evaluator group. The group calls it to fetch an equation-of-the-equinoxes evaluator for
 * that same group from the Earth in the current CentralBodiesFacet, and the result is wrapped with
 * the initial axes in the nested Evaluator. That inner evaluator drives the Evaluator's
 * availability, time variance and thread safety. It is remapped when the Evaluator is copied and
 * closed when the Evaluator is disposed. Cloning, definition comparison, hashing, dependency
 * enumeration and freezing each work through the initial axes field.
 */
package agi.foundation.celestial;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion2;
import agi.foundation.MotionEvaluator1;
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

import javax.annotation.Nonnull;

/**
 * Representation of the True Equator True Equinox axes system, which is an intermediate axes system defined after aligning an initial system of axes 
 * to the true vernal equinox while keeping the true equator of date as the fundamental plane.
 */
@Deprecated
@Internal
public final class TrueEquatorTrueEquinoxAxes extends Axes
{
    /**
     * The axes the rotation is measured from, and the only field that defines this object.
     */
    @Nonnull
    private Axes m_initialAxes;

    /**
     * Initializes a new instance of the {@link TrueEquatorTrueEquinoxAxes} class.
     * 
     * @param initialAxes The initial axes defining this intermediate system.
     */
    public TrueEquatorTrueEquinoxAxes(@Nonnull Axes initialAxes) {
        // Stored without a null check; only the annotation marks the axes as required.
        m_initialAxes = initialAxes;
    }

    private TrueEquatorTrueEquinoxAxes(@Nonnull TrueEquatorTrueEquinoxAxes copy, @Nonnull CopyContext context) {
        super(copy, context);

        // The copy context maps the initial axes to their counterpart in the copy being built.
        m_initialAxes = (Axes)context.updateReference(copy.m_initialAxes);
    }

    @Override
    public Object clone(agi.foundation.infrastructure.CopyContext context)
    {
        return new TrueEquatorTrueEquinoxAxes(this, context);
    }
    
    @Override
    protected boolean checkForSameDefinition(Axes other)
    {
        TrueEquatorTrueEquinoxAxes o = other instanceof TrueEquatorTrueEquinoxAxes ? (TrueEquatorTrueEquinoxAxes)other : null;

        // Equal definitions need the other to be this exact class with initial axes of the same
        // definition; anything else, including null, gives false.
        return o != null && areSameDefinition(m_initialAxes, o.m_initialAxes);
    }   
    
    @Override
    protected int computeCurrentDefinitionHashCode() {
        // Mixes a fixed constant, the base hash and the initial axes hash, in line with the single
        // field compared in checkForSameDefinition.
        return HashCode.combine(new int[] {
            1142536228,
            super.computeCurrentDefinitionHashCode(),
            DefinitionalObject.getDefinitionHashCode(m_initialAxes)
        });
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
        // Freezing these axes freezes the initial axes too, so the definition stays fixed.
        m_initialAxes.freeze();
    }

    @Override
    public AxesEvaluator getEvaluator(EvaluatorGroup group) {
        if (group == null) {
            throw new ArgumentNullException("group");
        }

        // The callback targets this instance, so createEvaluator reads m_initialAxes from it when
        // the group invokes it.
        return group.createEvaluator(new EvaluatorGroup.Callback0<AxesEvaluator>(this, "createEvaluator", new Class[]{EvaluatorGroup.class}) {
            @Override
            public AxesEvaluator invoke(EvaluatorGroup group) {
                return createEvaluator(group);
            }
        });
    }

    @SuppressWarnings("deprecation")
    @Nonnull
    private AxesEvaluator createEvaluator(@Nonnull EvaluatorGroup group) {
        // The inner evaluator is obtained through the same group as the outer one, from whichever
        // Earth is current when createEvaluator runs.
        MotionEvaluator1<Double> equationOfTheEquinoxesEvaluator = CentralBodiesFacet.getFromContext().getEarth()
                .getEquationOfEquinoxes().getEquationOfTheEquinoxesEvaluator(group);

        return new Evaluator(group, m_initialAxes, equationOfTheEquinoxesEvaluator);
    }

    private static final class Evaluator extends AxesEvaluator {
        @Nonnull
        private Axes m_definedIn;
        private boolean m_isDisposed;
        @Nonnull
        private MotionEvaluator1<Double> m_equationOfTheEquinoxesEvaluator;

        public Evaluator(@Nonnull EvaluatorGroup group, @Nonnull Axes definedIn, @Nonnull MotionEvaluator1<Double> equationOfTheEquinoxesEvaluator) {
            super(group);

            // Null is rejected because every availability, thread-safety and evaluation call
            // delegates to this evaluator.
            if (equationOfTheEquinoxesEvaluator == null) {
                throw new ArgumentNullException("equationOfTheEquinoxesEvaluator");
            }

            m_definedIn = definedIn;
            m_equationOfTheEquinoxesEvaluator = equationOfTheEquinoxesEvaluator;
        }

        private Evaluator(@Nonnull Evaluator copy, @Nonnull CopyContext context) {
            super(copy, context);
            m_definedIn = (Axes)context.updateReference(copy.m_definedIn);
            // The reference is first copied as is, then remapped by updateEvaluatorReferences, so
            // the copy points at the context's counterpart of the inner evaluator.
            m_equationOfTheEquinoxesEvaluator = copy.m_equationOfTheEquinoxesEvaluator;
            updateEvaluatorReferences(context);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void updateEvaluatorReferences(CopyContext context) {
            m_equationOfTheEquinoxesEvaluator = (MotionEvaluator1<Double>)context.updateReference(m_equationOfTheEquinoxesEvaluator);
        }

        @Override
        public Object clone(CopyContext context) {
            return new Evaluator(this, context);
        }

        @Override
        protected void dispose(boolean disposing) {
            // The flag means repeated disposal closes the inner evaluator only once, and nothing
            // is released when disposing is false.
            if (!m_isDisposed && disposing) {
                m_isDisposed = true;

                // Clean up managed resources.
                m_equationOfTheEquinoxesEvaluator.close();
            }
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection context) {
            // Availability is exactly that of the equation of the equinoxes; this evaluator adds
            // no limits of its own.
            return m_equationOfTheEquinoxesEvaluator.getAvailabilityIntervals(context);
        }

        @Override
        public boolean isAvailable(@Nonnull JulianDate date) {
            return m_equationOfTheEquinoxesEvaluator.isAvailable(date);
        }

        @Override
        public boolean getIsTimeVarying() {
            return m_equationOfTheEquinoxesEvaluator.getIsTimeVarying();
        }

        @Override
        public boolean getIsThreadSafe() {
            return m_equationOfTheEquinoxesEvaluator.getIsThreadSafe();
        }

        @Override
        public TimeIntervalCollection1<Axes> getDefinedInIntervals() {
            return createConstantDefinedIn(m_definedIn);
        }

        @Nonnull
        @Override
        public UnitQuaternion evaluate(@Nonnull JulianDate date) {
            Double eqe = m_equationOfTheEquinoxesEvaluator.evaluate(date);
            // For example, an inner value of 0.0001 gives a rotation angle of -0.0001 about the
            // third axis.
            ElementaryRotation rotation = new ElementaryRotation(AxisIndicator.THIRD, -eqe);
            return new UnitQuaternion(rotation);
        }

        @Nonnull
        @Override
        public Motion2<UnitQuaternion, Cartesian> evaluate(@Nonnull JulianDate date, int derivativeOrder) {
            UnitQuaternion rotation = evaluate(date);
            // Every angular rate is a default Cartesian, so the change in the equation of the
            // equinoxes is not reported; derivativeOrder 2 yields two default entries, and a
            // negative order makes this allocation throw NegativeArraySizeException.
            final Cartesian[] angularRates = new Cartesian[derivativeOrder];

            for (int i = 0; i < derivativeOrder; i++) {
                angularRates[i] = new Cartesian();
            }

            return new Motion2<UnitQuaternion, Cartesian>(rotation, angularRates);
        }
    }
}
