package agi.foundation.celestial;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Localization;
import agi.foundation.Motion1;
import agi.foundation.Motion2;
import agi.foundation.MotionEvaluator1;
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
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;
import agi.foundation.time.TimeIntervalCollection1;

import javax.annotation.Nonnull;

/**
 * Deprecated. Moon Fixed Axes for a JplDE instance containing physical libration information.
 */
@Internal
@Deprecated
public final class JplDEMoonFixedAxes extends Axes 
{
    // Fields
    private JplDE m_jplInstance;
    /**
     * The axes reported as the evaluator's defined-in axes. Equality, hashing, dependency
     * enumeration and freezing all include them.
     */
    private Axes m_inertialAxes;

    /**
     * Turns the libration model's Euler sequence into an orientation. It delegates availability,
     * time variation and thread safety to the libration evaluator.
     */
    private static final class Evaluator extends AxesEvaluator
    {
        @Nonnull
        private MotionEvaluator1<EulerSequence> m_librationEvaluator;
        private Axes m_definedIn;
        private boolean m_isDisposed;

        public Evaluator(@Nonnull EvaluatorGroup group,
                         @Nonnull MotionEvaluator1<EulerSequence> libEvaluator,
                         Axes definedIn) {
            super(group);

            if (libEvaluator == null)
                throw new ArgumentNullException("librationEvaluator");

            m_librationEvaluator = libEvaluator;
            m_definedIn = definedIn;
        }

        /**
         * The libration evaluator is copied as-is first, then remapped through the context by
         * updateEvaluatorReferences.
         */
        private Evaluator(@Nonnull Evaluator evaluator, @Nonnull CopyContext context) {
            super(evaluator, context);
            m_librationEvaluator = evaluator.m_librationEvaluator;
            m_definedIn = context.<Axes>updateReference(evaluator.m_definedIn);
            updateEvaluatorReferences(context);
        }

        @Override
        public void updateEvaluatorReferences(CopyContext context) {
	        m_librationEvaluator = context.<MotionEvaluator1<EulerSequence>>updateReference(m_librationEvaluator);
        }

        @Override
        public Object clone(CopyContext context) {
            return new Evaluator(this, context);
        }

        @Override
        protected void dispose(boolean disposing) {
            // Guarded so the libration evaluator is closed at most once. The flag is set only on
            // an explicit dispose, not on a finalizer pass.
            if (!m_isDisposed) {
                if (disposing) {
                    m_isDisposed = true;

                    m_librationEvaluator.close();
                }
            }
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection timeConstraint) {
            return m_librationEvaluator.getAvailabilityIntervals(timeConstraint);
        }

        @Override
        public boolean isAvailable(@Nonnull JulianDate date) {
            return m_librationEvaluator.isAvailable(date);
        }

        @Override
        public boolean getIsTimeVarying() {
            return m_librationEvaluator.getIsTimeVarying();
        }

        @Override
        public boolean getIsThreadSafe() {
            return m_librationEvaluator.getIsThreadSafe();
        }

        @Override
        public TimeIntervalCollection1<Axes> getDefinedInIntervals() {
            return createConstantDefinedIn(m_definedIn);
        }

        @Override
        @Nonnull
	    public UnitQuaternion evaluate(@Nonnull JulianDate time) {
		    EulerSequence value = m_librationEvaluator.evaluate(time);
		    return new UnitQuaternion(value);
	    }

        @Override
        @Nonnull
	    public Motion2<UnitQuaternion, Cartesian> evaluate(@Nonnull JulianDate time, int order) {
            // The libration evaluator is always asked for the first derivative, regardless of the requested order.
            Motion1<EulerSequence> valueAnddt = m_librationEvaluator.evaluate(time, 1);

            // theta is the second Euler angle and thetadot the third. Both are angles, not rates,
            // and they only feed the rate transform below.
            double theta = valueAnddt.getValue().getSecondRotation().getAngle();
            double thetadot = valueAnddt.getValue().getThirdRotation().getAngle();

            UnitQuaternion q = new UnitQuaternion(valueAnddt.getValue());

            Cartesian angularVelocity = new Cartesian();
            // If the libration evaluator returns just the value, the angular velocity stays zero.
            if (valueAnddt.getOrder() > 0) {
                // Transform the Euler angle rates into an angular velocity in the moon fixed axes
                Cartesian omegaICRF = new Cartesian(valueAnddt.getFirstDerivative().getFirstRotation().getAngle(),
                        valueAnddt.getFirstDerivative().getSecondRotation().getAngle(), valueAnddt.getFirstDerivative().getThirdRotation().getAngle());

                // Maps the three Euler angle rates (first, second, third) to angular velocity
                // components. For example, with theta = pi/2 and thetadot = 0 the rows are
                // (0,1,0), (1,0,0) and (0,0,1), so rates (a,b,c) become (b,a,c).
                Matrix3By3 matrF = new Matrix3By3(Math.sin(thetadot) * Math.sin(theta),
                        Math.cos(thetadot), 0, Math.cos(thetadot) * Math.sin(theta), -1 * Math.sin(thetadot), 0,
                        Math.cos(theta), 0, 1);

                // at this point we have omega in moon fixed axes.
                Cartesian omegaMoonFixed = matrF.multiply(omegaICRF);

                // Rotates by the inverse of q, since the conjugate of a unit quaternion is its
                // inverse.
                angularVelocity = omegaMoonFixed.rotate(q.conjugate());
            }

            // Exactly one derivative is always returned, whatever order was requested, including
            // order 0.
            return new Motion2<UnitQuaternion, Cartesian>
			            (q,
				            new Cartesian[]{angularVelocity});
	    }
    }

    /**
     * Constructor for the JplDEMoonFixedAxes class. 
     *
     * @param definedIn the defined in axes
     * @param jplInstance the JPL instance providing the moon libration model
     */
    public JplDEMoonFixedAxes(Axes definedIn, @Nonnull JplDE jplInstance) {
        // Rejects any JplDE without a libration model. This check is what makes the cast in
        // createEvaluator valid.
        if (!(jplInstance instanceof IJplDEWithMoonLibrationModel)) {
            throw new ArgumentException(Localization.getJplDEInstanceOfWrongType(), "jplInstance");
        }

        m_inertialAxes = definedIn;
        m_jplInstance = jplInstance;

    }

    /**
     * Copy constructor used in implementing the clone function.
     * @param value the object to copy
     * @param context the context for the clone state
     */
    private JplDEMoonFixedAxes(@Nonnull JplDEMoonFixedAxes value, @Nonnull CopyContext context) {
        super(value, context);
        m_jplInstance = context.<JplDE>updateReference(value.m_jplInstance);
        m_inertialAxes = context.<Axes>updateReference(value.m_inertialAxes);
    }

    /** 
     * Duplicates this JplDEMoonFixedAxes instance. 
     * @param context the context for the clone state
     * @return the duplicate
     */
    @Override
    public Object clone(CopyContext context) 
    {
	    return new JplDEMoonFixedAxes(this, context);
    }

	/**
	 * Determines if this object represents exactly the same definition as another instance.
	 * @param obj The object with which to compare.
	 * @return True if this definition represents the same definition as the other object; otherwise, false.
	 */
	@Override
	protected boolean checkForSameDefinition(Axes obj)
	{
	    // Two instances match only when both the defined-in axes and the JPL instance match.
	    JplDEMoonFixedAxes value = obj instanceof JplDEMoonFixedAxes ? (JplDEMoonFixedAxes)obj : null;
	    return (value != null &&
                areSameDefinition(m_inertialAxes, value.m_inertialAxes) &&
				areSameDefinition(m_jplInstance, value.m_jplInstance));
	}

    @Override
    protected int computeCurrentDefinitionHashCode() {
        // Hashes the same two fields that checkForSameDefinition compares, so matching definitions
        // hash alike.
        return HashCode.combine(610564099, super.computeCurrentDefinitionHashCode(),
                                            getDefinitionHashCode(m_inertialAxes),
                                            getDefinitionHashCode(m_jplInstance));
    }

	/**
	 * Enumerates the aggregated components upon which this instance depends.
	 * @param enumerator The enumerator to which to report components.
	 */
	@Override
	public void enumerateDependencies(DependencyEnumerator enumerator)
	{
		super.enumerateDependencies(enumerator);
		enumerator.enumerateAnyObject(m_jplInstance);
		enumerator.enumerate(m_inertialAxes);
	}

	@Override
	protected void freezeAggregatedObjects()
	{
		super.freezeAggregatedObjects();

		m_inertialAxes.freeze();
		m_jplInstance.freeze();
	}

    /**
     * Gets an evaluator for calculating the moon fixed orientation using the moon libration model.
     * @param group The group to which the evaluator belongs.
     * @return An evaluator that computes the orientation of the moon fixed axes.
     */
    @Override
    public AxesEvaluator getEvaluator(EvaluatorGroup group) {
        if (group == null)
            throw new ArgumentNullException("group");

        // Creation goes through the group so the evaluator belongs to it. The callback only
        // forwards to createEvaluator.
        return (AxesEvaluator)group.createEvaluator(new EvaluatorGroup.Callback0<AxesEvaluator>(this, "createEvaluator", new Class[]{EvaluatorGroup.class}) {
            @Override
            public AxesEvaluator invoke(EvaluatorGroup group) {
                return createEvaluator(group);
            }
        });
    }

    @Nonnull
    private AxesEvaluator createEvaluator(@Nonnull EvaluatorGroup group) {
        // This cast cannot fail, because the constructor accepts only instances implementing
        // IJplDEWithMoonLibrationModel.
        MotionEvaluator1<EulerSequence> librationEvaluator = ((IJplDEWithMoonLibrationModel)m_jplInstance).getMoonLibrationModel().getEvaluator(group);
        return new Evaluator(group, librationEvaluator, m_inertialAxes);
    }
}
