package agi.foundation.coordinates;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Localization;
import agi.foundation.Motion1;
import agi.foundation.PropertyInvalidException;
import agi.foundation.compatibility.ArgumentException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.StringHelper;
import agi.foundation.geometry.GeometryTransformer;
import agi.foundation.geometry.ReferenceFrame;
import agi.foundation.geometry.ReferenceFrameEvaluator;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 A definition that defines how to manage and express a position and/or velocity state element
 that is defined in a {@link ReferenceFrame}.  This is used to automatically convert one state
 element defined in a reference frame into another defined in a different reference frame.
 */
public class ReferenceFrameAdapter
        extends TransformationalStateElementAdapterDefinition {
    /** Initializes a new instance of the {@link ReferenceFrameAdapter} class with default values. */
    public ReferenceFrameAdapter() {
    }

    /**
     Initializes a new instance of the {@link ReferenceFrameAdapter} class with the given values.
     <p>
     This constructor simply sets the two properties in the order they are listed here.
     </p>
     */
    public ReferenceFrameAdapter(
            String elementIdentification, ReferenceFrame currentReferenceFrame) {
        // The element identification is set before the current frame.
        setElementIdentification(elementIdentification);
        setCurrentDefinedIn(currentReferenceFrame);
    }

    /**
     Initializes a new instance of the {@link ReferenceFrameAdapter} class from the specified instance.

     @param instanceToCopy The instance to copy.
     @param context The copy context that ensures referential integrity when copying multiple objects.
     */
    protected ReferenceFrameAdapter(
            @Nonnull ReferenceFrameAdapter instanceToCopy, @Nonnull CopyContext context) {
        super(instanceToCopy, context);
    }

    /**
     Creates a new {@link DefinitionalObject} that is a copy of the current instance.

     @return A new instance that contains a deep mutable copy of this instance.
     */
    public Object clone(CopyContext context) {
        return new ReferenceFrameAdapter(this, context);
    }

    //region DefinitionalObject Members

    @Override
    protected boolean checkForSameDefinition(
            TransformationalStateElementAdapterDefinition other) {
        ReferenceFrameAdapter otherAsSelfType = (other instanceof ReferenceFrameAdapter) ? ((ReferenceFrameAdapter)other) : null;
        return otherAsSelfType != null && checkForSameDefinition(otherAsSelfType);
    }

    /**
     Determines whether the current instance and another specified {@link ReferenceFrameAdapter} instance
     contain the same property values.

     @return true if both instances contain the same property values; otherwise false.
     */
    protected boolean checkForSameDefinition(ReferenceFrameAdapter other) {
        // Only the exact class counts as the same definition, so a subclass instance never
        // matches.
        return other != null && other.getClass() == ReferenceFrameAdapter.class;
    }

    /**
     Computes a hash code based on the current properties of this object.

     @return The hash code.
     */
    @Override
    protected int computeCurrentDefinitionHashCode() {
        // The type-specific constant separates this hash from other adapter definitions built on
        // the same base hash.
        return HashCode.combine(129032136, super.computeCurrentDefinitionHashCode());
    }

    //endregion

    //region Public Methods

    /**
     Gets the reference frame of the state described in this adapter.

     @return The {@link ReferenceFrame} of the ITimeBasedState described by this adapter.
     */
    public final ReferenceFrame getCurrentReferenceFrame() {
        // The cast relies on the stored definition having been set as a ReferenceFrame through
        // this class.
        return (ReferenceFrame) getCurrentDefinedIn();
    }


    /**
     Sets the reference frame of the state described in this adapter.

     @param value Value for {@link ReferenceFrameAdapter#getCurrentReferenceFrame()}
     */
    public final void setCurrentReferenceFrame(ReferenceFrame value) {
        throwIfFrozen();
        setCurrentDefinedIn(value);
    }


    /**
     Gets the reference frame of state described in this adapter before adjustment.

     @return The {@link ReferenceFrame} of ITimeBasedState described by this adapter before adjustment.
     */
    public final ReferenceFrame getPreviousReferenceFrame() {
        return (ReferenceFrame) getPreviousDefinedIn();
    }


    /**
     Sets the reference frame of state described in this adapter before adjustment.

     @param value Value for {@link ReferenceFrameAdapter#getPreviousReferenceFrame()}
     */
    public final void setPreviousReferenceFrame(ReferenceFrame value) {
        throwIfFrozen();
        setPreviousDefinedIn(value);
    }


    @Override
    public
    StateElementAdapter getAdapter(
            StateElementAdapterDefinition previousAdapter, EvaluatorGroup evaluatorGroup) {
        if (evaluatorGroup == null) {
            throw new ArgumentNullException("group");
        }

        // A null previous adapter is allowed, but any non-null one must be a
        // ReferenceFrameAdapter, because only its current frame can be the source of the
        // conversion.
        ReferenceFrameAdapter previousReferenceFrameAdapter = previousAdapter instanceof ReferenceFrameAdapter ? (ReferenceFrameAdapter)previousAdapter : null;
        if (previousAdapter != null && previousReferenceFrameAdapter == null) {
            throw new ArgumentException(Localization.getPreviousAdapterMustBeReferenceFrameAdapter(), "previousAdapter");
        }

        // A previous frame set on this definition takes precedence. The previous adapter's current
        // frame is used only when none is set, and if both are absent no conversion is done.
        ReferenceFrame referenceFrame = this.getPreviousReferenceFrame();
        if (referenceFrame == null && previousReferenceFrameAdapter != null) {
            referenceFrame = previousReferenceFrameAdapter.getCurrentReferenceFrame();
        }

        // This definition is validated after the previous adapter is checked, so a wrong previous
        // adapter type is reported first.
        PropertyInvalidException.validateNonNull(this.getCurrentReferenceFrame(), "CurrentReferenceFrame");
        if (StringHelper.isNullOrEmpty(this.getElementIdentification())) {
            throw new PropertyInvalidException("ElementIdentification", Localization.getElementIdentificationMustBeSpecified());
        }

        return new Adapter(evaluatorGroup, this, referenceFrame);
    }


    //endregion

    private static final class Adapter
            extends StateElementAdapter {
        public Adapter(
                @Nonnull EvaluatorGroup evaluatorGroup,
                @Nonnull ReferenceFrameAdapter adapterDefinition,
                @Nullable ReferenceFrame previousReferenceFrame) {
            super(evaluatorGroup, adapterDefinition);

            // An evaluator is built only when a previous frame exists and differs in definition
            // from the current frame. Otherwise the element is copied through unchanged.
            if (previousReferenceFrame != null && !adapterDefinition.getCurrentReferenceFrame().isSameDefinition(previousReferenceFrame)) {
                m_evaluator = GeometryTransformer.getReferenceFrameTransformation(previousReferenceFrame, adapterDefinition.getCurrentReferenceFrame(), evaluatorGroup);
            }
        }

        private Adapter(@Nonnull Adapter instanceToCopy, @Nonnull CopyContext context) {
            super(instanceToCopy, context);

            // Shallow copy the evaluator, this is only safe if the evaluator group is cloned as well.
            m_evaluator = instanceToCopy.m_evaluator;

            // Replaces the shared evaluator with the copy the context has registered for it.
            updateEvaluatorReferences(context);
        }

        @Override
        public void updateEvaluatorReferences(CopyContext context) {
            m_evaluator = context.updateReference(m_evaluator);
        }

        @Override
        public Object clone(CopyContext context) {
            return new Adapter(this, context);
        }

        @Override
        protected void dispose(boolean disposing) {
            // The evaluator belongs to this adapter and is closed only on an explicit dispose.
            if (disposing && m_evaluator != null) {
                m_evaluator.close();
            }
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(
                TimeIntervalCollection intervals) {
            // Without an evaluator no conversion is needed.
            if (m_evaluator == null) {
                return intervals;
            }
            return m_evaluator.getAvailabilityIntervals(intervals);
        }


        @Override
        public boolean isAvailable(@Nonnull JulianDate date) {
            // With no evaluator every date is available, since the value is copied without
            // conversion.
            return m_evaluator == null || m_evaluator.isAvailable(date);
        }


        @Override
        public boolean getIsThreadSafe() {
            // Without an evaluator the adapter is always thread safe; otherwise it follows its
            // evaluator.
            return m_evaluator == null || m_evaluator.getIsThreadSafe();
        }

        @Override
        public
        void modifyElementInState(ITimeBasedState state, ITimeBasedState modifiedStateLog) {
            Motion1 elementValue = state.getMotion(getElementIdentification());
            Motion1 modifiedValue = elementValue;

            if (m_evaluator != null) {
                // The transformation is evaluated at the input state's date and applied to the
                // element, with the element's own order requested in both steps.
                int order = elementValue.getOrder();
                modifiedValue = m_evaluator.evaluate(state.getCurrentDate(), order).transform(elementValue, order);
            }

            // The log receives a value for the element even when no conversion is done.
            modifiedStateLog.modifyMotion(getElementIdentification(), modifiedValue);
        }

        private ReferenceFrameEvaluator m_evaluator;
    }
}
