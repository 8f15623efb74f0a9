package agi.foundation.coordinates;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Localization;
import agi.foundation.PropertyInvalidException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.StringHelper;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/**
 * A definition for a state element whose value is never converted.
 The adapter it creates leaves the state element unchanged.
 */
public class DoNothingStateElementAdapter
        extends StateElementAdapterDefinition {
    /** Initializes a new instance of the {@link DoNothingStateElementAdapter} class with default values. */
    public DoNothingStateElementAdapter() {
    }

    /**
     Initializes a new instance of the {@link DoNothingStateElementAdapter} class with the given
     element identification.
     */
    public DoNothingStateElementAdapter(String elementIdentification) {
        setElementIdentification(elementIdentification);
    }

    /** Initializes a new instance of the {@link DoNothingStateElementAdapter} class from the specified instance. */
    protected DoNothingStateElementAdapter(
            @Nonnull DoNothingStateElementAdapter instanceToCopy, @Nonnull CopyContext context) {
        super(instanceToCopy, context);
    }

    /** Creates a new {@link DefinitionalObject} that is a copy of the current instance. */
    public Object clone(CopyContext context) {
        return new DoNothingStateElementAdapter(this, context);
    }

    //region DefinitionalObject Members

    @Override
    protected boolean checkForSameDefinition(
            StateElementAdapterDefinition other) {
        DoNothingStateElementAdapter otherAsSelfType = (other instanceof DoNothingStateElementAdapter) ? ((DoNothingStateElementAdapter)other) : null;
        return otherAsSelfType != null && checkForSameDefinition(otherAsSelfType);
    }

    /**
     Determines whether the current instance and another specified {@link DoNothingStateElementAdapter} instance
     contain the same property values.

     @return true if both instances contain the same property values; otherwise false.
     */
    protected boolean checkForSameDefinition(DoNothingStateElementAdapter other) {
        // Only the exact class counts as the same definition, so a subclass instance never
        // matches.
        return other != null && other.getClass() == DoNothingStateElementAdapter.class;
    }

    /**
     Computes a hash code based on the current properties of this object.

     @return The hash code.
     */
    @Override
    protected int computeCurrentDefinitionHashCode() {
        // The type-specific constant separates this hash from other adapter definitions built on
        // the same base hash.
        return HashCode.combine(129032138, super.computeCurrentDefinitionHashCode());
    }

    //endregion


    //region Public Methods


    @Override
    public
    StateElementAdapter getAdapter(
            StateElementAdapterDefinition previousAdapter, EvaluatorGroup evaluatorGroup) {
        // The previous adapter is ignored, so any type, or null, is accepted.
        if (evaluatorGroup == null) {
            throw new ArgumentNullException("group");
        }

        // The identification is required even though the adapter never reads the element.
        if (StringHelper.isNullOrEmpty(getElementIdentification())) {
            throw new PropertyInvalidException("ElementIdentification", Localization.getElementIdentificationMustBeSpecified());
        }

        return new Adapter(evaluatorGroup, this);
    }


    //endregion

    private static final class Adapter
            extends StateElementAdapter {
        public Adapter(
                @Nonnull EvaluatorGroup evaluatorGroup, @Nonnull StateElementAdapterDefinition definition) {
            super(evaluatorGroup, definition);
        }

        private Adapter(@Nonnull StateElementAdapter instanceToCopy, @Nonnull CopyContext context) {
            super(instanceToCopy, context);
        }

        /**
         * There is nothing to update because this adapter holds no evaluator.
         */
        @Override
        public void updateEvaluatorReferences(CopyContext context) { }

        @Override
        public Object clone(CopyContext context) {
            return new Adapter(this, context);
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(
                TimeIntervalCollection intervals) {
            // Conversion never happens, so the requested intervals are returned as they are and
            // every date is available.
            return intervals;
        }


        @Override
        public boolean isAvailable(@Nonnull JulianDate date) {
            return true;
        }


        @Override
        public boolean getIsThreadSafe() {
            // Holds no evaluator, so it is always thread safe.
            return true;
        }

        /**
         * Leaves the log untouched. Unlike the transforming adapters, nothing is written to
         * modifiedStateLog for the element.
         */
        @Override
        public
        void modifyElementInState(ITimeBasedState timeBasedState, ITimeBasedState modifiedStateLog) {
        }
    }
}
