package agi.internal.agi.foundation.models.agi.foundation.celestial;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion2;
import agi.foundation.MotionEvaluator1;
import agi.foundation.celestial.CentralBodiesFacet;
import agi.foundation.celestial.Nutation;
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
 * Default Axes implementation for EclipticMeanEquinox.
 */
@Internal
public final class MeanEclipticMeanEquinoxAxes extends Axes {
    /**
     * The initial axes are the only definitional input. The nutation model is not stored here; it
     * is looked up each time an evaluator is built.
     */
    private Axes m_initialAxes;
    
    /**
     * Constructor for MeanEclipticMeanEquinoxAxes giving the initial Axes (MeanEquatorMeanEquinoxAxes).
     */
    public MeanEclipticMeanEquinoxAxes(Axes initialAxes) {
        m_initialAxes = initialAxes;
    }
    
    private MeanEclipticMeanEquinoxAxes(MeanEclipticMeanEquinoxAxes source, CopyContext copyContext) {
        super(source, copyContext);
        // The reference goes through the copy context, so a deep copy refers to the copied axes
        // when the context supplies one.
        m_initialAxes = (Axes)copyContext.updateReference(source.m_initialAxes);
    }
    
    /**
     * Creates a copy of this object.
     */
    public Object clone(CopyContext copyContext) {
        return new MeanEclipticMeanEquinoxAxes(this, copyContext);
    }
    
    /**
     * Compares this instance with the specified Axes for source equality.
     */
    protected final boolean checkForSameDefinition(Axes other) {
        MeanEclipticMeanEquinoxAxes otherMeanEclipticMeanEquinox = other instanceof MeanEclipticMeanEquinoxAxes ? (MeanEclipticMeanEquinoxAxes)other : null;
        // Equality depends only on the definition of the initial axes, not on their identity.
        return otherMeanEclipticMeanEquinox != null && areSameDefinition(m_initialAxes, otherMeanEclipticMeanEquinox.m_initialAxes);
    }
    
    /**
     * Gets a hash code for this object assuming it has the current definition.  This method will not get called if this object is not in the Locked state.
     */
    protected int computeCurrentDefinitionHashCode() {
        // The constant seed keeps this type's hash apart from sibling axes that combine the same
        // input.
        return HashCode.combine(-1972586821, super.computeCurrentDefinitionHashCode(), DefinitionalObject.getDefinitionHashCode(m_initialAxes));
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
        
        // Construction is routed through the group instead of calling createEvaluator directly, so
        // the group decides whether and when it runs.
        EvaluatorGroup.Callback0<AxesEvaluator> callback = new EvaluatorGroup.Callback0<AxesEvaluator>(this, "createEvaluator", new Class[] { EvaluatorGroup.class }) {
            @Override
            public AxesEvaluator invoke(EvaluatorGroup evaluatorGroup) {
                return MeanEclipticMeanEquinoxAxes.this.createEvaluator(evaluatorGroup);
            }
        };
        return (AxesEvaluator)group.createEvaluator(callback);
    }
    
    private AxesEvaluator createEvaluator(EvaluatorGroup group) {
        return new Evaluator(group, m_initialAxes);
    }
    
    private static final class Evaluator extends AxesEvaluator {
        private Axes m_definedIn;
        private MotionEvaluator1<Nutation> m_evaluator;
        
        public Evaluator(EvaluatorGroup group, Axes initialAxes) {
            m_definedIn = initialAxes;
            // The Earth nutation model is taken from the facet current at creation time. Changing
            // the facet later does not reach an evaluator that already exists.
            m_evaluator = CentralBodiesFacet.getFromContext().getEarth().getNutationModel().getEvaluator(group);
        }
        
        private Evaluator(Evaluator source, CopyContext copyContext) {
            super(source, copyContext);
            m_definedIn = (Axes)copyContext.updateReference(source.m_definedIn);
            // The source's reference is copied first and then remapped through the context by
            // updateEvaluatorReferences.
            m_evaluator = source.m_evaluator;
            updateEvaluatorReferences(copyContext);
        }
        
        /**
         * Updates evaluator property references.
         */
        public void updateEvaluatorReferences(CopyContext copyContext) {
            m_evaluator = (MotionEvaluator1<Nutation>)copyContext.updateReference(m_evaluator);
        }
        
        /**
         * Gets the time intervals when this instance is available for evaluation along with the initial Axes (MeanEquatorMeanEquinox).
         */
        public TimeIntervalCollection1<Axes> getDefinedInIntervals() {
            return createConstantDefinedIn(m_definedIn);
        }
        
        /**
         * Evaluates this instance at the specified date and time.
         */
        public UnitQuaternion evaluate(JulianDate time) {
            // Only the nutation in longitude is used. A longitude of zero gives the identity
            // quaternion.
            Nutation nutation = m_evaluator.evaluate(time);
            // We simply rotate about the third axis:
            ElementaryRotation rotation = new ElementaryRotation(AxisIndicator.THIRD, nutation.getLongitude());
            return new UnitQuaternion(rotation);
        }
        
        /**
         * Evaluates a motion at the specified time.
         */
        public Motion2<UnitQuaternion, Cartesian> evaluate(JulianDate time, int numberOfDerivatives) {
            Nutation nutation = m_evaluator.evaluate(time);
            // We simply rotate about the third axis:
            ElementaryRotation rotation = new ElementaryRotation(AxisIndicator.THIRD, nutation.getLongitude());
            // The derivatives are returned as zero vectors:
            if (numberOfDerivatives > 0) {
                // There is one zero vector per requested order. A count of zero or a negative
                // count yields an empty derivative array rather than an exception.
                Cartesian[] zeroVectors = new Cartesian[numberOfDerivatives];
                for (int i = 0; i < numberOfDerivatives; i++){zeroVectors[i] = new Cartesian();}
                return new Motion2<UnitQuaternion, Cartesian>(new UnitQuaternion(rotation), zeroVectors);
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
                // Only the nutation evaluator is owned and disposed. The initial axes are a
                // definition and are left alone.
                m_evaluator.dispose();
            }
        }
        
        /**
         * Gets the time intervals when this instance is available for evaluation.
         */
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection timeIntervalRequested) {
            // Availability, thread safety and time variation all follow the nutation evaluator
            // alone.
            return m_evaluator.getAvailabilityIntervals(timeIntervalRequested);
        }
        
        /**
         * Gets a value indicating whether this instance is available for evaluation at the specified date and time.
         */
        public boolean isAvailable(JulianDate time) {
            return m_evaluator.isAvailable(time);
        }
        
        /**
         * Gets a value indicating whether this instance may safely be used across multiple threads simultaneously.
         */
        public boolean getIsThreadSafe() {
            return m_evaluator.getIsThreadSafe();
        }
        
        /**
         * Gets a value indicating whether this instance changes value over time.
         */
        public boolean getIsTimeVarying() {
            return m_evaluator.getIsTimeVarying();
        }
    }}
