/*
 * Defines deprecated internal axes whose orientation, relative to a supplied pseudo-fixed axes
 * set, is a z-axis rotation by the negative Greenwich hour angle. getEvaluator reads the Earth
 * orientation parameters from the current CentralBodiesFacet and passes them, with the
 * pseudo-fixed axes, to the evaluator group, which builds the nested Evaluator through the static
 * createEvaluator. The Evaluator computes the rotation from the date alone. It reports the
 * pseudo-fixed axes as its defined-in axes for all time. It uses the orientation parameters only
 * for the first-derivative angular rate. Cloning, definition comparison, hashing, dependency
 * enumeration and freezing each work through the single pseudo-fixed axes field.
 */
package agi.foundation.celestial;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion2;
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
 * Representation of an intermediate True Equator Mean Equinox axes system in which the x-axis points toward the mean vernal equinox
 * while maintaining Earth's equatorial plane as the fundamental plane.
 */
@Deprecated
@Internal
public final class TrueEquatorMeanEquinoxAxes extends Axes {

    /**
     * The axes that evaluated rotations are expressed relative to; this field is the whole
     * definition of the object.
     */
    @Nonnull
    private Axes m_pseudoFixedAxes;

    /**
     * Initializes a new instance of the {@link TrueEquatorMeanEquinoxAxes} class.
     * 
     * @param pseudoFixedAxes The pseudo-fixed axes defining this intermediate system.
     */
    public TrueEquatorMeanEquinoxAxes(@Nonnull Axes pseudoFixedAxes) {
        // No null check is made here; only the annotation marks the axes as required.
        m_pseudoFixedAxes = pseudoFixedAxes;
    }

    private TrueEquatorMeanEquinoxAxes(@Nonnull TrueEquatorMeanEquinoxAxes copy, @Nonnull CopyContext context) {
        super(copy, context);

        // The copy context maps the source's axes to their counterpart in the copy being built.
        m_pseudoFixedAxes = (Axes)((context.updateReference(copy.m_pseudoFixedAxes)));
    }

    @Override
    public Object clone(agi.foundation.infrastructure.CopyContext context)
    {
        return new TrueEquatorMeanEquinoxAxes(this, context);
    }
    
    @Override
    protected boolean checkForSameDefinition(Axes other)
    {
        // Two instances share a definition only if the other is this exact class and its
        // pseudo-fixed axes have the same definition; any other Axes subtype, or null, yields
        // false.
        TrueEquatorMeanEquinoxAxes o = other instanceof TrueEquatorMeanEquinoxAxes ? (TrueEquatorMeanEquinoxAxes)other : null;

        return o != null && areSameDefinition(m_pseudoFixedAxes, o.m_pseudoFixedAxes);
    }   
    
    @Override
    protected int computeCurrentDefinitionHashCode() {
        // Mixes a fixed constant, the base definition hash and the pseudo-fixed axes hash,
        // matching the one field that checkForSameDefinition compares.
        return HashCode.combine(new int[] {
            218294705,
            super.computeCurrentDefinitionHashCode(),
            DefinitionalObject.getDefinitionHashCode(m_pseudoFixedAxes)
        });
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
        // Freezing these axes also freezes the pseudo-fixed axes, so the definition they depend on
        // cannot change afterwards.
        m_pseudoFixedAxes.freeze();
    }

    /**
     * Gets the evaluator designed to be used as part of the evaluator tree for the specified groups.
     * 
     * @param group The evaluator group containing the specific evaluators for requested quantities.
     * 
     * @return The evaluator.
     */
    @Override
    public AxesEvaluator getEvaluator(EvaluatorGroup group) {
        if (group == null) {
            throw new ArgumentNullException("group");
        }

        // The parameters come from whichever CentralBodiesFacet is current when the evaluator is
        // requested, and the evaluator keeps the instance read here.
        EarthOrientationParameters orientationParameters = CentralBodiesFacet.getFromContext().getEarth().getOrientationParameters();

        // The group receives the static createEvaluator method and its two arguments and calls it
        // to build the evaluator; this method does not construct the evaluator directly.
        return group.createEvaluator(new EvaluatorGroup.Callback2<AxesEvaluator, Axes, EarthOrientationParameters>(TrueEquatorMeanEquinoxAxes.class, "createEvaluator", new Class[]{EvaluatorGroup.class, Axes.class, EarthOrientationParameters.class}) {
            @Override
            public AxesEvaluator invoke(EvaluatorGroup group, Axes axes, EarthOrientationParameters parameters) {
                return createEvaluator(group, axes, parameters);
            }
        }, m_pseudoFixedAxes, orientationParameters);
    }

    @Nonnull
    private static AxesEvaluator createEvaluator(@Nonnull EvaluatorGroup group, Axes pseudoFixedAxes, EarthOrientationParameters eop) {
        return new Evaluator(group, pseudoFixedAxes, eop);
    }

    private static final class Evaluator extends AxesEvaluator {

        /**
         * Reported as the axes the rotation is defined in; it plays no part in computing the
         * rotation.
         */
        private Axes m_definedIn;
        private EarthOrientationParameters m_eop;

        public Evaluator(@Nonnull EvaluatorGroup group, Axes definedIn, EarthOrientationParameters eop) {
            super(group);
            m_definedIn = definedIn;
            m_eop = eop;
        }

        private Evaluator(@Nonnull Evaluator copy, @Nonnull CopyContext context) {
            super(copy, context);
            m_definedIn = (Axes)context.updateReference(copy.m_definedIn);
            m_eop = (EarthOrientationParameters)context.updateReference(copy.m_eop);
        }

        @Override
        public void updateEvaluatorReferences(CopyContext context) {
        }

        @Override
        public Object clone(CopyContext context) {
            return new Evaluator(this, context);
        }

        @Override
        protected void dispose(boolean disposing) {
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection context) {
            // The evaluator claims availability at every date, so the requested intervals come
            // back unchanged.
            return context;
        }

        @Override
        public boolean isAvailable(@Nonnull JulianDate date) {
            return true;
        }

        @Override
        public boolean getIsTimeVarying() {
            return true;
        }

        @Override
        public boolean getIsThreadSafe() {
            return false;
        }

        @Override
        public TimeIntervalCollection1<Axes> getDefinedInIntervals() {
            return createConstantDefinedIn(m_definedIn);
        }

        @Override
        @Nonnull
        public UnitQuaternion evaluate(@Nonnull JulianDate date) {
            // Rotate about the z-axis by the Greenwich hour angle.
            double gst = IersTechnicalNote21.getGreenwichHourAngle(date);
            ElementaryRotation rotation = new ElementaryRotation(AxisIndicator.THIRD, -gst);
            return new UnitQuaternion(rotation);
        }

        @Override
        @Nonnull
        public Motion2<UnitQuaternion, Cartesian> evaluate(@Nonnull JulianDate date, int derivativeOrder) {
            UnitQuaternion rotation = evaluate(date);

            // Only the first angular-rate slot carries data, taken from the orientation parameters
            // at the date. For derivativeOrder 2 the array is [(0, 0, -rate), default Cartesian].
            if (derivativeOrder > 0) {
                final Cartesian[] angularRates = new Cartesian[derivativeOrder];

                for (int i = 0; i < derivativeOrder; i++) {
                    // Every slot is filled first, so orders beyond the first are never null.
                    angularRates[i] = new Cartesian();
                }

                double earthRotationRate = m_eop.computeEarthRotationRate(date);
                angularRates[0] = new Cartesian(0, 0, -earthRotationRate);

                return new Motion2<UnitQuaternion, Cartesian>(rotation, angularRates);
            }
            else {
                // Order zero, or any negative order, returns the rotation with an empty rate array
                // instead of failing on allocation.
                final Cartesian[] angularRates = new Cartesian[0];
                return new Motion2<UnitQuaternion, Cartesian>(rotation, angularRates);
            }
        }
    }
}
