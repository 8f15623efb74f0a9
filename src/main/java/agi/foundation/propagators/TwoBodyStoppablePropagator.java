package agi.foundation.propagators;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion1;
import agi.foundation.PropertyInvalidException;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.StateElementAdapterDefinition;
import agi.foundation.geometry.PointEvaluator;
import agi.foundation.geometry.ReferenceFrame;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.Duration;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Uses a conic solution to propagate a point's motion under the influence of a central body gravitational
 * force.
 *
 * @see SinglePointStoppablePropagatorDefinition
 */
public class TwoBodyStoppablePropagator extends SinglePointStoppablePropagatorDefinition
{
    //region Constructors

    /** Initializes a new instance of TwoBodyStoppablePropagator. */
    public TwoBodyStoppablePropagator()
    {
    }

    /**
     * Initializes a new instance of TwoBodyStoppablePropagator.
     * @param gravitationalParameter The standard gravitational parameter of the central body in the reference frame.
     * @param pointIdentification The identification of the propagation point.
     * @param referenceFrame The reference frame used to propagate the object's motion.
     * @param step The propagation step.
     */
    public TwoBodyStoppablePropagator(double gravitationalParameter, String pointIdentification, ReferenceFrame referenceFrame, @Nonnull Duration step)
    {
        // No check is made on the value here. A zero or negative gravitational parameter is
        // accepted until createPropagator runs.
        setPropagationFrame(referenceFrame);
        setPropagationPointIdentification(pointIdentification);
        setGravitationalParameter(gravitationalParameter);
        setStep(step);
    }

    /**
     * Initializes a new instance of TwoBodyStoppablePropagator as a copy of an existing one.
     * @param source The existing TwoBodyStoppablePropagator to be copied.
     * @param context The CopyContext for the copy operation.
     */
    protected TwoBodyStoppablePropagator(@Nonnull TwoBodyStoppablePropagator source, @Nonnull CopyContext context) {
        super(source, context);
        // The super constructor copies the base state, and only this class's field is copied here.
        // A field added to this class must also be copied here, or clones will lose it.
        m_gravitationalParameter = source.m_gravitationalParameter;
    }

    /**
     * Returns a deep copy of this instance of TwoBodyStoppablePropagator.
     * @param context Defines how to copy referenced objects.
     */
    public Object clone(CopyContext context) {
        return new TwoBodyStoppablePropagator(this, context);
    }

    /**
     * Returns a value indicating whether the definition of this instance is equal to that of the specified stoppable propagator definition.
     * @param other The other stoppable propagator definition to compare for definition equality.
     */
    @Override
    protected boolean checkForSameDefinition(SinglePointStoppablePropagatorDefinition other) {
        // A null or a definition of another type yields false rather than an exception.
        TwoBodyStoppablePropagator otherTwoBody = other instanceof TwoBodyStoppablePropagator ? (TwoBodyStoppablePropagator) other : null;
        // The gravitational parameter is compared first. The call below then goes to the two-body
        // overload, which subclasses override to compare their own properties.
        return otherTwoBody != null &&
                areSameDefinition(m_gravitationalParameter, otherTwoBody.m_gravitationalParameter) &&
                checkForSameDefinition(otherTwoBody);
    }

    /**
     * Returns a value indicating whether the definition of this instance is equal to that of the specified two-body stoppable propagator.
     * This checks the values of properties in derived two body stoppable propagators.
     * @param other The two body stoppable propagator to compare for definition equality.
     */
    protected boolean checkForSameDefinition(TwoBodyStoppablePropagator other)
    {
        // This uses an exact class match, so a subclass instance never matches here. Each subclass
        // must override this overload to compare equal to anything.
        return other != null && ((Object) other).getClass() == TwoBodyStoppablePropagator.class;
    }

    /**
     * Computes the appropriate definition {@link HashCode} for the current definition.
     * Derived definitions should compute their own hash codes by combining the super class's hash code with
     * the definition hash codes of any properties that are relevant for definition equality calls.
     */
    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // This must hash the same fields that checkForSameDefinition compares, so that equal
        // definitions give equal hash codes. Add any new compared field here too.
        return HashCode.combine(192752, super.computeCurrentDefinitionHashCode(), getDefinitionHashCode(m_gravitationalParameter));
    }
    //endregion

    //region Public Properties

    /**
     * Gets the standard gravitational parameter of the central body in the reference frame.
     * The units of this property should be converted appropriately based on units used in other parts of the application prior to constructing the propagator.
     */
    public final double getGravitationalParameter() {
        return m_gravitationalParameter;
    }

    /**
     * Sets the standard gravitational parameter of the central body in the reference frame.
     * The units of this property should be set appropriately based on units used in other parts of the application.
     */
    public final void setGravitationalParameter(double value) {
        // Changes fail once the definition has been frozen.
        throwIfFrozen();
        m_gravitationalParameter = value;
    }
    private double m_gravitationalParameter;

    //endregion

    /**
     * Creates the stoppable propagator using the definitions.
     */
    @Override
    protected SinglePointStoppablePropagator createPropagator(EvaluatorGroup evaluatorGroup, List<StateElementAdapterDefinition> stateElementAdapters)
    {
        // Zero and negative values are rejected only here, when the propagator is created, not
        // when they are set.
        if (getGravitationalParameter() <= 0)
        {
            throw new PropertyInvalidException(
                    "GravitationalParameter",
                    PropertyInvalidException.PropertyMustBePositive);
        }

        // The propagator reads the gravitational parameter in its constructor. Later changes to
        // this definition therefore do not reach an already created propagator.
        return new Propagator(this, stateElementAdapters, evaluatorGroup);
    }

    /**
     * This is the runtime propagator built from the definition. It holds its own copy of the
     * gravitational parameter.
     */
    private static final class Propagator extends SinglePointStoppablePropagator
    {
        //region Members
        private double m_gravitationalParameter;
        //endregion

        //region Constructors
        public Propagator(TwoBodyStoppablePropagator propagatorDefinition, List<StateElementAdapterDefinition> stateElementAdapters, EvaluatorGroup evaluatorGroup)
        {
            super(propagatorDefinition, stateElementAdapters, evaluatorGroup);
            // The value is captured once, so propagation does not depend on the definition staying
            // unchanged.
            m_gravitationalParameter = propagatorDefinition.getGravitationalParameter();
        }

        private Propagator(@Nonnull Propagator source, @Nonnull CopyContext context) {
            super(source, context);
            m_gravitationalParameter = source.m_gravitationalParameter;
            // This runs last, after the base state and this class's field have been copied from
            // the source.
            updateEvaluatorReferences(context);
        }
        //endregion

        //region Methods

        /**
         * Returns a deep copy of this instance of Propagator.
         * @param context Defines how to copy referenced objects.
         */
        @Override
        public Object clone(CopyContext context) {
            return new Propagator(this, context);
        }

        /**
         * Gets the time periods for which the specified evaluator is available by intersecting the requested availability with those of other evaluator properties.
         * @param requestedAvailability The time intervals requested for availability of the property.
         * @return Returns an intersection of the TimeIntervalCollection passed in intersected with the
         * availability of the actual property.  If the evaluator desires no
         * limits to its availability, it should return requestedAvailability
         * unperturbed.
         */
        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection requestedAvailability)
        {
            // This evaluator is always available because it computes properties for any time based on analytical propagation.
            return requestedAvailability;
        }

        /**
         * Determines if the specified evaluator can compute the property at a given date.
         * @param date The date at which availability is being tested.
         * @return Returns true if available, otherwise false.
         */
        @Override
        public boolean isAvailable(@Nonnull JulianDate date) {
            // This always returns true, matching getAvailabilityIntervals, which returns the
            // requested intervals unchanged.
            return true;
        }

        /**
         * Initializes state for the propagation point at the initial epoch.
         * @param initialEpoch The initial epoch of the point.
         * @param initialState The initial state of the point.
         * @return The initialized propagation point.
         */
        @Override
        protected PointEvaluator initializePropagationPoint(@Nonnull JulianDate initialEpoch, @Nonnull Motion1<Cartesian> initialState)
        {
            // Create the new two-body point propagator.
            TwoBodyPropagator propagator = new TwoBodyPropagator(initialEpoch, getPropagationFrame(), initialState, m_gravitationalParameter);
            // A new two-body propagator is built on every call, seeded with the given epoch and
            // state and the gravitational parameter captured at construction.
            return propagator.createPoint().getEvaluator();
        }
        //endregion
    }

}
