package agi.internal.agi.foundation.models.agi.foundation.celestial;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion2;
import agi.foundation.MotionEvaluator1;
import agi.foundation.celestial.CentralBodiesFacet;
import agi.foundation.celestial.Nutation;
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

/**
 * Default Axes implementation for EclipticTrueEquinox.
 */
@Internal
public final class MeanEclipticTrueEquinoxAxes extends Axes {
    /**
     * The initial axes are the only definitional input. The precession and nutation models are
     * looked up each time an evaluator is built, not stored here.
     */
    private Axes m_initialAxes;
    
    /**
     * Constructor for MeanEclipticTrueEquinox Axes giving the initial Axes (MeanEquatorMeanEquinox).
     */
    public MeanEclipticTrueEquinoxAxes(Axes initialAxes) {
        m_initialAxes = initialAxes;
    }
    
    private MeanEclipticTrueEquinoxAxes(MeanEclipticTrueEquinoxAxes source, CopyContext copyContext) {
        super(source, copyContext);
        m_initialAxes = (Axes)copyContext.updateReference(source.m_initialAxes);
    }
    
    /**
     * Creates a copy of this object.
     */
    public Object clone(CopyContext copyContext) {
        return new MeanEclipticTrueEquinoxAxes(this, copyContext);
    }
    
    /**
     * Compares this instance with the specified Axes for source equality.
     */
    protected final boolean checkForSameDefinition(Axes other) {
        MeanEclipticTrueEquinoxAxes otherMeanEclipticTrueEquinox = other instanceof MeanEclipticTrueEquinoxAxes ? (MeanEclipticTrueEquinoxAxes)other : null;
        return otherMeanEclipticTrueEquinox != null && areSameDefinition(m_initialAxes, otherMeanEclipticTrueEquinox.m_initialAxes);
    }
    
    /**
     * Gets a hash code for this object assuming it has the current definition.  This method will not get called if this object is not in the Locked state.
     */
    protected int computeCurrentDefinitionHashCode() {
        // The constant seed keeps this type's hash apart from sibling axes that combine the same
        // input.
        return HashCode.combine(-532332257, super.computeCurrentDefinitionHashCode(), DefinitionalObject.getDefinitionHashCode(m_initialAxes));
    }
    
    /**
     * Enumerates any objects on which this object depends.  Unless explicitly overridden by the subclass, this is all final property values.
     */
    public void enumerateDependencies(DependencyEnumerator dependencyEnumerator) {
        super.enumerateDependencies(dependencyEnumerator);
        dependencyEnumerator.enumerate(m_initialAxes);
    }
    
    /**
     * Freezes properties and sub-objects which have been provided to this object.  If the subobject does not yet have the frozen state, it will implicitly be set to frozen.
     */
    protected void freezeAggregatedObjects() {
        super.freezeAggregatedObjects();
        m_initialAxes.freeze();
    }
    
    /**
     * Gets an evaluator for this object.
     */
    public AxesEvaluator getEvaluator(EvaluatorGroup group) {
        if (group == null) {
            throw new ArgumentNullException("group");
        }
        
        EvaluatorGroup.Callback0<AxesEvaluator> callback = new EvaluatorGroup.Callback0<AxesEvaluator>(this, "createEvaluator", new Class[] { EvaluatorGroup.class }) {
            @Override
            public AxesEvaluator invoke(EvaluatorGroup evaluatorGroup) {
                return MeanEclipticTrueEquinoxAxes.this.createEvaluator(evaluatorGroup);
            }
        };
        return (AxesEvaluator)group.createEvaluator(callback);
    }
    
    private AxesEvaluator createEvaluator(EvaluatorGroup group) {
        return new Evaluator(group, m_initialAxes);
    }
    
    private static final class Evaluator extends AxesEvaluator {
        private Axes m_definedIn;
        private MotionEvaluator1<Precession> m_precessionEvaluator;
        private MotionEvaluator1<Nutation> m_nutationEvaluator;
        
        public Evaluator(EvaluatorGroup group, Axes initialAxes) {
            m_definedIn = initialAxes;
            // Both Earth models are taken from the facet current at creation time. Later changes
            // to the facet do not reach an evaluator that already exists.
            m_precessionEvaluator = CentralBodiesFacet.getFromContext().getEarth().getPrecessionModel().getEvaluator(group);
            m_nutationEvaluator = CentralBodiesFacet.getFromContext().getEarth().getNutationModel().getEvaluator(group);
        }
        
        private Evaluator(Evaluator source, CopyContext copyContext) {
            super(source, copyContext);
            m_definedIn = (Axes)copyContext.updateReference(source.m_definedIn);
            // The source's references are copied first and then remapped through the context by
            // updateEvaluatorReferences.
            m_precessionEvaluator = source.m_precessionEvaluator;
            m_nutationEvaluator = source.m_nutationEvaluator;
            updateEvaluatorReferences(copyContext);
        }
        
        /**
         * Updates evaluator property references.
         */
        public void updateEvaluatorReferences(CopyContext copyContext) {
            m_precessionEvaluator = (MotionEvaluator1<Precession>)copyContext.updateReference(m_precessionEvaluator);
            m_nutationEvaluator = (MotionEvaluator1<Nutation>)copyContext.updateReference(m_nutationEvaluator);
        }
        
        /**
         * Gets the time intervals when this instance is available for evaluation along with the initial (MeanEquatorMeanEquinox) Axes.
         */
        public TimeIntervalCollection1<Axes> getDefinedInIntervals() {
            return createConstantDefinedIn(m_definedIn);
        }
        
        /**
         * Evaluates this instance at the specified date and time.
         */
        public UnitQuaternion evaluate(JulianDate time) {
            // Both models are evaluated at the same instant, so the summed angle below is
            // consistent.
            Precession precession = m_precessionEvaluator.evaluate(time);
            Nutation nutation = m_nutationEvaluator.evaluate(time);
            // We simply rotate about the first axis:
            ElementaryRotation rotation = new ElementaryRotation(AxisIndicator.FIRST, precession.getMeanObliquity() + nutation.getObliquity());
            // The angle is the mean obliquity plus the nutation in obliquity. For example, 0.4090
            // rad plus 0.0001 rad gives a 0.4091 rad turn about the first axis.
            return new UnitQuaternion(rotation);
        }
        
        /**
         * Evaluates a motion at the specified time.
         */
        public Motion2<UnitQuaternion, Cartesian> evaluate(JulianDate time, int numberOfDerivatives) {
            Precession precession = m_precessionEvaluator.evaluate(time);
            Nutation nutation = m_nutationEvaluator.evaluate(time);
            // We simply rotate about the first axis:
            ElementaryRotation rotation = new ElementaryRotation(AxisIndicator.FIRST, precession.getMeanObliquity() + nutation.getObliquity());
            // The derivatives are returned as zero vectors:
            if (numberOfDerivatives > 0) {
                // There is one zero vector per requested order. A count of zero or a negative
                // count yields an empty derivative array rather than an exception.
                Cartesian[] temp = new Cartesian[numberOfDerivatives];
                for (int i = 0; i < numberOfDerivatives; i++){temp[i] = new Cartesian();}
                return new Motion2<UnitQuaternion, Cartesian>(new UnitQuaternion(rotation), temp);
            }
            else {
                return new Motion2<UnitQuaternion, Cartesian>(new UnitQuaternion(rotation), new Cartesian[0]);
            }
        }
        
        /**
         * Creates a copy of this object.
         */
        public Object clone(CopyContext copyContext) {
            return new Evaluator(this, copyContext);
        }
        
        /**
         * Releases the unmanaged resources used by the evaluator and optionally releases the managed resources.
         */
        protected void dispose(boolean disposing) {
            if (disposing) {
                // Both model evaluators are owned, so both are disposed. The initial axes are a
                // definition and are left alone.
                m_nutationEvaluator.dispose();
                m_precessionEvaluator.dispose();
            }
        }
        
        /**
         * Gets the time intervals when this instance is available for evaluation.
         */
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection timeIntervalRequested) {
            // The result is the intersection of the two models' intervals, so a gap in either
            // model is a gap here.
            return m_nutationEvaluator.getAvailabilityIntervals(timeIntervalRequested).intersect(m_precessionEvaluator.getAvailabilityIntervals(timeIntervalRequested));
        }
        
        /**
         * Gets a value indicating whether this instance is available for evaluation at the specified date and time.
         */
        public boolean isAvailable(JulianDate time) {
            // The same rule applies at a single instant. The short-circuit skips the precession
            // check when nutation is already unavailable.
            return m_nutationEvaluator.isAvailable(time) && m_precessionEvaluator.isAvailable(time);
        }
        
        /**
         * Gets a value indicating whether this instance may safely be used across multiple threads simultaneously.
         */
        public boolean getIsThreadSafe() {
            // This evaluator is thread safe only when both underlying evaluators are.
            return m_precessionEvaluator.getIsThreadSafe() && m_nutationEvaluator.getIsThreadSafe();
        }
        
        /**
         * Gets a value indicating whether this instance changes value over time.
         */
        public boolean getIsTimeVarying() {
            // The orientation varies with time if either model does.
            return m_precessionEvaluator.getIsTimeVarying() || m_nutationEvaluator.getIsTimeVarying();
        }
    }}
