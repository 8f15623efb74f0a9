package agi.foundation.coordinates;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Localization;
import agi.foundation.Motion1;
import agi.foundation.Motion2;
import agi.foundation.PropertyInvalidException;
import agi.foundation.compatibility.ArgumentException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.StringHelper;
import agi.foundation.geometry.Axes;
import agi.foundation.geometry.AxesEvaluator;
import agi.foundation.geometry.GeometryTransformer;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A definition that defines how to manage and express a state element containing a vector
 expressed in a specific {@link Axes}.
 This is used to automatically convert one state element defined in an axes into
 another defined in a different axes.
 */
public class AxesAdapter
        extends TransformationalStateElementAdapterDefinition {
    /** Initializes a new instance of the {@link AxesAdapter} class with default values. */
    public AxesAdapter() {
    }

    /**
     Initializes a new instance of the {@link AxesAdapter} class with the given values.
     <p>
     This constructor simply sets the two properties in the order they are listed here.
     </p>
     */
    public AxesAdapter(String elementIdentification, Axes currentAxes) {
        setElementIdentification(elementIdentification);
        setCurrentDefinedIn(currentAxes);
    }

    /** Initializes a new instance of the {@link AxesAdapter} class from the specified instance. */
    protected AxesAdapter(
            @Nonnull AxesAdapter axesAdapter, @Nonnull CopyContext context) {
        super(axesAdapter, context);
    }

    /**
     Creates a new {@link DefinitionalObject} that is a copy of the current instance.

     @return A new instance that contains a deep mutable copy of this instance.
     */
    public Object clone(CopyContext context) {
        return new AxesAdapter(this, context);
    }

    //region DefinitionalObject Members

    @Override
    protected boolean checkForSameDefinition(
            TransformationalStateElementAdapterDefinition other) {
        AxesAdapter otherAsSelfType = (other instanceof AxesAdapter) ? ((AxesAdapter)other) : null;
        return otherAsSelfType != null && checkForSameDefinition(otherAsSelfType);
    }

    /**
     Determines whether the current instance and another specified {@link AxesAdapter} instance
     contain the same property values.

     @return true if both instances contain the same property values; otherwise false.
     */
    protected boolean checkForSameDefinition(AxesAdapter other) {
        // Only the exact class counts as the same definition, so a subclass instance never
        // matches.
        return other != null && other.getClass() == AxesAdapter.class;
    }

    /**
     Computes a hash code based on the current properties of this object.

     @return The hash code.
     */
    @Override
    protected int computeCurrentDefinitionHashCode() {
        // The type-specific constant keeps this hash apart from the other adapter definitions,
        // which combine different constants with the same base hash.
        return HashCode.combine(129032137, super.computeCurrentDefinitionHashCode());
    }

    //endregion

    //region Public Methods

    /**
     Gets the axes containing the position and/or velocity described by this adapter.

     @return The {@link Axes} containing the {@link ITimeBasedState} position and/or velocity described by this adapter.
     */
    public final Axes getCurrentAxes() {
        // The cast relies on the stored definition having been set as an Axes through this class.
        return (Axes) getCurrentDefinedIn();
    }


    /**
     Sets the axes containing the position and/or velocity described by this adapter.

     @param value Value for {@link AxesAdapter#getCurrentAxes()}
     */
    public final void setCurrentAxes(Axes value) {
        throwIfFrozen();
        setCurrentDefinedIn(value);
    }


    /**
     Gets the axes containing the position and/or velocity before adjustment.

     @return The {@link Axes} containing the {@link ITimeBasedState} position and/or velocity before adjustment.
     */
    public final Axes getPreviousAxes() {
        return (Axes) getPreviousDefinedIn();
    }


    /**
     Sets the axes containing the position and/or velocity before adjustment.

     @param value Value for {@link AxesAdapter#getPreviousAxes()}
     */
    public final void setPreviousAxes(Axes value) {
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

        // A null previous adapter is allowed, but any non-null one must be an AxesAdapter, because
        // only its current axes can act as the source of the conversion.
        AxesAdapter previousPositionAdapter = previousAdapter instanceof AxesAdapter ? (AxesAdapter)previousAdapter : null;
        if (previousAdapter != null && previousPositionAdapter == null) {
            throw new ArgumentException(Localization.getPreviousAdapterMustBeVectorAxesAdapter(), "previousAdapter");
        }

        // Previous axes set on this definition take precedence. The previous adapter's current
        // axes are used only when none are set, and if both are absent the adapter does no
        // conversion.
        Axes previousAxesVal = this.getPreviousAxes();
        if (previousAxesVal == null && previousPositionAdapter != null) {
            previousAxesVal = previousPositionAdapter.getCurrentAxes();
        }

        // This definition is validated after the previous adapter is checked, so a wrong previous
        // adapter type is reported before a missing CurrentAxes or identification.
        PropertyInvalidException.validateNonNull(this.getCurrentAxes(), "CurrentAxes");
        if (StringHelper.isNullOrEmpty(this.getElementIdentification())) {
            throw new PropertyInvalidException("ElementIdentification", Localization.getElementIdentificationMustBeSpecified());
        }

        return new Adapter(evaluatorGroup, this, previousAxesVal);
    }


    //endregion

    private static final class Adapter
            extends StateElementAdapter {
        public Adapter(
                @Nonnull EvaluatorGroup evaluatorGroup,
                @Nonnull AxesAdapter adapterDefinition,
                @Nullable Axes previousAxes) {
            super(evaluatorGroup, adapterDefinition);

            // An evaluator is built only when a previous axes exists and differs in definition
            // from the current axes. Otherwise the element is copied through unchanged and no
            // geometry needs to be available.
            if (previousAxes != null && !adapterDefinition.getCurrentAxes().isSameDefinition(previousAxes)) {
                m_evaluator = GeometryTransformer.getAxesTransformation(
                        previousAxes, adapterDefinition.getCurrentAxes(), evaluatorGroup);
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
            // Without an evaluator the adapter is always thread safe; otherwise it is as thread
            // safe as its evaluator.
            return m_evaluator == null || m_evaluator.getIsThreadSafe();
        }

        @Override
        public
        void modifyElementInState(ITimeBasedState state, ITimeBasedState modifiedStateLog) {
            Motion1 elementValue = state.getMotion(getElementIdentification());
            Motion1 modifiedValue = elementValue;

            if (m_evaluator != null) {
                Motion2 adjustment = m_evaluator.evaluate(modifiedStateLog.getCurrentDate(), 2);
                // The evaluated adjustment is the rotational part of a kinematic transformation
                // whose translational part is a zero position and a zero velocity. The element is
                // therefore only rotated into the current axes and never offset. Order 2 is
                // requested from the evaluator.
                KinematicTransformation kinematicTransformation = new KinematicTransformation(
                        new Motion1(new Cartesian[]{Cartesian.getZero(), Cartesian.getZero()}), adjustment);
                modifiedValue = kinematicTransformation.transform(elementValue);
            }

            // The log receives a value for the element even when no conversion is done.
            modifiedStateLog.modifyMotion(getElementIdentification(), modifiedValue);
        }

        private AxesEvaluator m_evaluator;
    }
}
