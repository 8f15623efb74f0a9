package agi.internal.agi.foundation.models.agi.foundation.celestial;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion1;
import agi.foundation.Motion2;
import agi.foundation.MotionEvaluator1;
import agi.foundation.celestial.IJplDEWithMoonLibrationModel;
import agi.foundation.celestial.JplDE;
import agi.foundation.celestial.JplDE200;
import agi.foundation.celestial.JplDE403;
import agi.foundation.celestial.JplDE405;
import agi.foundation.celestial.JplDE421;
import agi.foundation.celestial.ModelsLocalization;
import agi.foundation.compatibility.ArgumentException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.EulerSequence;
import agi.foundation.coordinates.Matrix3By3;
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
 * Default axes for the JPL Lunar Libration model.
 */
@Internal
public final class JplDEMoonFixedAxes extends Axes {
    /**
     * Both fields are definitional inputs. They take part in copying, equality, hashing,
     * dependency enumeration and freezing, so a new field has to be handled in all five places.
     */
    private JplDE m_jplInstance;
    private Axes m_inertialAxes;
    
    /**
     * Constructor giving the inertial axes and the underlying JplDE instance.
     */
    public JplDEMoonFixedAxes(Axes inertialAxes, JplDE jplInstance) {
        // Neither argument is checked for null. A null jplInstance fails on the getClass call
        // below with a NullPointerException.
        m_inertialAxes = inertialAxes;
        // The test is on the exact runtime class, so only JplDE200 itself is refused here. The
        // evaluator factory below recognizes JplDE403, JplDE405 and JplDE421, also by exact class.
        if (jplInstance.getClass() == JplDE200.class) {
            throw new ArgumentException(ModelsLocalization.getJplDEInstanceOfWrongType(), "jplInstance");
        }
        m_jplInstance = jplInstance;
    }
    
    private JplDEMoonFixedAxes(JplDEMoonFixedAxes source, CopyContext copyContext) {
        super(source, copyContext);
        // Both references go through the copy context, so a deep copy points at the context's
        // replacements rather than the source's objects.
        m_jplInstance = (JplDE)copyContext.updateReference(source.m_jplInstance);
        m_inertialAxes = (Axes)copyContext.updateReference(source.m_inertialAxes);
    }
    
    /**
     * Creates a copy of this object.
     */
    public Object clone(CopyContext copyContext) {
        return new JplDEMoonFixedAxes(this, copyContext);
    }
    
    /**
     * Compares this instance with the specified Axes for source equality.
     */
    protected final boolean checkForSameDefinition(Axes other) {
        // Equality compares the definitions of both inputs, not their identity. Two instances
        // built from equivalent axes and ephemeris compare equal.
        JplDEMoonFixedAxes otherMoonFixed = other instanceof JplDEMoonFixedAxes ? (JplDEMoonFixedAxes)other : null;
        return otherMoonFixed != null &&
            areSameDefinition(m_inertialAxes, otherMoonFixed.m_inertialAxes) &&
            areSameDefinition(m_jplInstance, otherMoonFixed.m_jplInstance);
    }
    
    /**
     * Gets a hash code for this object assuming it has the current definition.  This method will not get called if this object is not in the Locked state.
     */
    protected int computeCurrentDefinitionHashCode() {
        // The constant seed keeps this type's hash apart from other Axes types that combine the
        // same inputs.
        return HashCode.combine(610564099, super.computeCurrentDefinitionHashCode(), DefinitionalObject.getDefinitionHashCode(m_inertialAxes), DefinitionalObject.getDefinitionHashCode(m_jplInstance));
    }
    
    /**
     * Enumerates any objects on which this object depends.  Unless explicitly overridden by the subclass, this is all final property values.
     */
    public void enumerateDependencies(DependencyEnumerator dependencyEnumerator) {
        super.enumerateDependencies(dependencyEnumerator);
        dependencyEnumerator.enumerate(m_jplInstance);
        dependencyEnumerator.enumerate(m_inertialAxes);
    }
    
    /**
     * Freezes properties and sub-objects which have been provided to this object.  If the subobject does not yet have the frozen state, it will implicitly be set to frozen.
     */
    protected void freezeAggregatedObjects() {
        super.freezeAggregatedObjects();
        m_inertialAxes.freeze();
        m_jplInstance.freeze();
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
                return JplDEMoonFixedAxes.this.createEvaluator(evaluatorGroup);
            }
        };
        return (AxesEvaluator)group.createEvaluator(callback);
    }
    
    private AxesEvaluator createEvaluator(EvaluatorGroup group) {
        MotionEvaluator1<EulerSequence> librationEvaluator = null;
        // Dispatch is on the exact class, so the cast in each branch cannot fail once its class
        // test has matched.
        if (m_jplInstance.getClass() == JplDE403.class) {
            librationEvaluator = ((m_jplInstance instanceof JplDE403) ? (JplDE403)m_jplInstance : null).getMoonLibrationModel().getEvaluator(group);
        }
        else if (m_jplInstance.getClass() == JplDE405.class) {
            librationEvaluator = ((m_jplInstance instanceof JplDE405) ? (JplDE405)m_jplInstance : null).getMoonLibrationModel().getEvaluator(group);
        }
        else if (m_jplInstance.getClass() == JplDE421.class) {
            librationEvaluator = ((m_jplInstance instanceof JplDE421) ? (JplDE421)m_jplInstance : null).getMoonLibrationModel().getEvaluator(group);
        }
        else if (m_jplInstance instanceof IJplDEWithMoonLibrationModel) {
            librationEvaluator = ((IJplDEWithMoonLibrationModel)m_jplInstance).getMoonLibrationModel().getEvaluator(group);
        }
        else {
            throw new IllegalStateException(ModelsLocalization.getJplDEInstanceOfWrongType());
        }
        // The inertial axes become the axes in which every orientation from this evaluator is
        // expressed.
        return new Evaluator(librationEvaluator, m_inertialAxes);
    }
    
    private static final class Evaluator extends AxesEvaluator {
        private MotionEvaluator1<EulerSequence> m_librationEvaluator;
        private Axes m_definedIn;
        
        public Evaluator(MotionEvaluator1<EulerSequence> librationEvaluator, Axes definedIn) {
            m_librationEvaluator = librationEvaluator;
            m_definedIn = definedIn;
        }
        
        private Evaluator(Evaluator source, CopyContext copyContext) {
            super(source, copyContext);
            // The source's reference is copied first and then remapped by
            // updateEvaluatorReferences. This makes the copy use the context's replacement
            // evaluator.
            m_librationEvaluator = source.m_librationEvaluator;
            m_definedIn = (Axes)copyContext.updateReference(source.m_definedIn);
            updateEvaluatorReferences(copyContext);
        }
        
        /**
         * Updates evaluator property references.
         */
        public void updateEvaluatorReferences(CopyContext copyContext) {
            m_librationEvaluator = (MotionEvaluator1<EulerSequence>)copyContext.updateReference(m_librationEvaluator);
        }
        
        /**
         * Gets the time intervals when this instance is available for evaluation along with the inertial axes on which this evaluator is dependent at each interval of time.
         */
        public TimeIntervalCollection1<Axes> getDefinedInIntervals() {
            return createConstantDefinedIn(m_definedIn);
        }
        
        /**
         * Evaluates this instance at the specified date and time.
         */
        public UnitQuaternion evaluate(JulianDate time) {
            // Only the orientation is needed here, so no derivative is requested from the
            // libration model.
            EulerSequence eulerSequence = m_librationEvaluator.evaluate(time);
            return new UnitQuaternion(eulerSequence);
        }
        
        /**
         * Evaluates a motion at the specified time.
         */
        public Motion2<UnitQuaternion, Cartesian> evaluate(JulianDate time, int numberOfDerivatives) {
            // One derivative is always requested, whatever numberOfDerivatives is. The returned
            // motion therefore always carries exactly one angular-velocity vector.
            Motion1<EulerSequence> libration = m_librationEvaluator.evaluate(time, 1);
            // Only the second and third Euler angles enter the rate transformation. The first
            // angle affects the orientation but not the mapping matrix.
            double largeAngle = libration.getValue().getSecondRotation().getAngle();
            double smallAngle = libration.getValue().getThirdRotation().getAngle();
            UnitQuaternion orientation = new UnitQuaternion(libration.getValue());
            Cartesian angularVelocity = new Cartesian();
            // If the libration model supplies no derivative, the angular velocity stays the zero
            // vector.
            if (libration.getOrder() > 0) {
                // Angular velocity for this motion is in "Lunar Longitude/Latitude/Radius" space, not XYZ
                Cartesian librationVelocity = new Cartesian(libration.getFirstDerivative().getFirstRotation().getAngle(), libration.getFirstDerivative().getSecondRotation().getAngle(), libration.getFirstDerivative().getThirdRotation().getAngle());
                // First transform the components librationVelocity defined on a differently rotated sphere into an Euclidian frame.
                Matrix3By3 sphereRotated = new Matrix3By3(Math.sin(smallAngle) * Math.sin(largeAngle), Math.cos(smallAngle), 0, Math.cos(smallAngle) * Math.sin(largeAngle), -1 * Math.sin(smallAngle), 0, Math.cos(largeAngle), 0, 1);
                // Each component mixes the three angle rates with sines and cosines of the current
                // angles. The same rates therefore give different angular velocities at different
                // libration states.
                angularVelocity = sphereRotated.multiply(librationVelocity);
                // Moon Fixed lines up with east/south/north components and Moon Inertial is aligned with the x/y/z, so to rotate something from Moon Fixed to Moon Inertial,
                // we need to rotate from ellipsodial to inertial, and then flip the new inertial axes back to align with moon fixed
                angularVelocity = angularVelocity.rotate(orientation.conjugate());
            }
            return new Motion2<UnitQuaternion, Cartesian>(orientation, new Cartesian[] { angularVelocity });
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
            // Only the libration evaluator is owned and disposed. The inertial axes are a
            // definition and are left alone.
            if (disposing) {
                m_librationEvaluator.dispose();
            }
        }
        
        /**
         * Gets the time intervals when this instance is available for evaluation.
         */
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection timeIntervalRequested) {
            // Availability, thread safety and time variation all follow the libration evaluator
            // alone.
            return m_librationEvaluator.getAvailabilityIntervals(timeIntervalRequested);
        }
        
        /**
         * Gets a value indicating whether this instance is available for evaluation at the specified date and time.
         */
        public boolean isAvailable(JulianDate time) {
            return m_librationEvaluator.isAvailable(time);
        }
        
        /**
         * Gets a value indicating whether this instance may safely be used across multiple threads simultaneously.
         */
        public boolean getIsThreadSafe() {
            return m_librationEvaluator.getIsThreadSafe();
        }
        
        /**
         * Gets a value indicating whether this instance changes value over time.
         */
        public boolean getIsTimeVarying() {
            return m_librationEvaluator.getIsTimeVarying();
        }
    }}
