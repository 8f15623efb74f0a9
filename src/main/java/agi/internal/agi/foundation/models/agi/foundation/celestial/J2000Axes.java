/*
 * Defines axes whose orientation relative to the wrapped initial axes comes from the Earth
 * precession model of the CentralBodiesFacet in the current context. getEvaluator hands creation
 * to the evaluator group. The group's callback builds an Evaluator that holds the initial axes as
 * its defined-in axes, plus a precession evaluator from the same group. Each evaluation turns the
 * precession angles zeta, theta and z into three elementary rotations and returns their conjugated
 * product, with default-constructed Cartesian rates. Availability, thread safety and time
 * variation all come from the precession evaluator.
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
public final class J2000Axes extends Axes {
    @Override
    public Object clone(CopyContext context) {
        // Cloning goes through the private copy constructor, so the initial axes are mapped
        // through the copy context.
        return new J2000Axes(this, context);
    }

    private Axes m_initialAxes;

    public J2000Axes(Axes initialAxes) {
        m_initialAxes = initialAxes;
    }

    private J2000Axes(J2000Axes existingInstance, CopyContext context) {
        super(existingInstance, context);
        m_initialAxes = (Axes) context.updateReference(existingInstance.m_initialAxes);
    }

    @Override
    protected final boolean checkForSameDefinition(Axes other) {
        J2000Axes o = null;
        // Two instances match only when both are J2000Axes and their initial axes have the same
        // definition; any other type gives false.
        if ((o = (J2000Axes) ((other instanceof J2000Axes) ? other : null)) != null) {
            return DefinitionalObject.areSameDefinition(m_initialAxes, o.m_initialAxes);
        }
        return false;
    }

    @Override
    protected int computeCurrentDefinitionHashCode() {
        // The constant seeds the hash for this type and is combined with the base hash and the
        // initial axes' hash, matching checkForSameDefinition, which compares only the initial
        // axes.
        return HashCode.combine(258188372, super.computeCurrentDefinitionHashCode(), DefinitionalObject.getDefinitionHashCode(m_initialAxes));
    }

    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator) {
        super.enumerateDependencies(enumerator);
        enumerator.enumerate(m_initialAxes);
    }

    @Override
    protected void freezeAggregatedObjects() {
        super.freezeAggregatedObjects();
        // Freezing this object also freezes the initial axes it aggregates.
        m_initialAxes.freeze();
    }

    @Override
    public AxesEvaluator getEvaluator(EvaluatorGroup group) {
        if (group == null) {
            throw new ArgumentNullException("group");
        }

        // The callback names createEvaluator and its parameter types, and its invoke routes back
        // to this instance's createEvaluator with the group it receives.
        return group.createEvaluator(new EvaluatorGroup.Callback0<AxesEvaluator>(this, "createEvaluator", new Class[]{EvaluatorGroup.class}) {
            @Override
            public AxesEvaluator invoke(EvaluatorGroup group) {
                return J2000Axes.this.createEvaluator(group);
            }
        });
    }


    private final AxesEvaluator createEvaluator(EvaluatorGroup group) {
        return new Evaluator(group, m_initialAxes);
    }


    private static final class Evaluator extends agi.foundation.geometry.AxesEvaluator {
        private Axes m_definedIn;
        private MotionEvaluator1<Precession> m_evaluator;

        /**
         * The precession evaluator comes from whatever CentralBodiesFacet is in the context when
         * this evaluator is built, and it is created in the same group.
         */
        public Evaluator(EvaluatorGroup group, Axes definedIn) {
            m_definedIn = definedIn;
            CentralBodiesFacet centralBodies = CentralBodiesFacet.getFromContext();
            m_evaluator = centralBodies.getEarth().getPrecessionModel().getEvaluator(group);
        }

        private Evaluator(J2000Axes.Evaluator existingInstance, CopyContext context) {
            super(existingInstance, context);
            m_definedIn = (Axes) context.updateReference(existingInstance.m_definedIn);
            // The precession evaluator reference is copied first and then remapped through the
            // context by updateEvaluatorReferences.
            m_evaluator = existingInstance.m_evaluator;
            updateEvaluatorReferences(context);
        }

        @Override
        public void updateEvaluatorReferences(CopyContext context) {
            m_evaluator = (MotionEvaluator1<Precession>) context.updateReference(m_evaluator);
        }

        @Override
        public TimeIntervalCollection1<Axes> getDefinedInIntervals() {
            // Results are expressed relative to the one defined-in axes over all time.
            return createConstantDefinedIn(m_definedIn);
        }

        @Override
        public UnitQuaternion evaluate(JulianDate date) {
            Precession precession = m_evaluator.evaluate(date);

            // The precession rotations are composed in reverse order, so the product is
            // conjugated at the end to get the rotation in the proper direction.
            ElementaryRotation zetaRotation = new ElementaryRotation(AxisIndicator.THIRD, -precession.getZeta());
            ElementaryRotation thetaRotation = new ElementaryRotation(AxisIndicator.SECOND, precession.getTheta());
            ElementaryRotation zRotation = new ElementaryRotation(AxisIndicator.THIRD, -precession.getZ());

            UnitQuaternion result = UnitQuaternion.multiply(UnitQuaternion.multiply(new UnitQuaternion(zRotation), thetaRotation), zetaRotation);

            return result.conjugate();
        }

        @Override
        public Motion2<UnitQuaternion, Cartesian> evaluate(JulianDate date, int order) {
            UnitQuaternion rotation = evaluate(date);
            // Each requested order gets a new default Cartesian, so order 2 yields two rate
            // entries; order zero or below yields an empty rate array.
            if (order > 0) {
                Cartesian[] rates = new Cartesian[order];
                for (int index = 0; index < order; index++) {
                    rates[index] = new Cartesian();
                }
                return new Motion2<UnitQuaternion, Cartesian>(rotation, rates);
            } else {
                return new Motion2<UnitQuaternion, Cartesian>(rotation, new Cartesian[0]);
            }
        }

        @Override
        public Object clone(CopyContext context) {
            return new J2000Axes.Evaluator(this, context);
        }

        @Override
        protected void dispose(boolean disposing) {
            if (disposing) {
                // Only the precession evaluator is disposed here; the defined-in axes are left
                // alone.
                m_evaluator.dispose();
            }
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consideredIntervals) {
            // Availability is exactly that of the precession evaluator, since evaluate depends on
            // nothing else.
            return m_evaluator.getAvailabilityIntervals(consideredIntervals);
        }

        @Override
        public boolean isAvailable(JulianDate date) {
            return m_evaluator.isAvailable(date);
        }

        @Override
        public boolean getIsThreadSafe() {
            return m_evaluator.getIsThreadSafe();
        }

        @Override
        public boolean getIsTimeVarying() {
            return m_evaluator.getIsTimeVarying();
        }
    }
}
