package agi.foundation.propagators.advanced;

import agi.foundation.geometry.Point;
import agi.foundation.geometry.ReferenceFrame;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

/**
 An element of the propagation state that represents a point with a trajectory.*/
public abstract class PropagationPointElement extends PropagationStateElement {
    protected PropagationPointElement() {
    }

    protected PropagationPointElement(@Nonnull PropagationPointElement existingInstance, @Nonnull CopyContext context) {
        super(existingInstance, context);
    }

    /**
     Indicates whether another element is a PropagationPointElement with the same definition as this one.*/
    @Override
    protected final boolean checkForSameDefinition(PropagationStateElement other) {
        // Elements that are not point elements become null here, so the comparison is false before
        // the subclass check runs.
        PropagationPointElement objectToCompareWith = other instanceof PropagationPointElement ? (PropagationPointElement)other : null;
        return objectToCompareWith != null && this.checkForSameDefinition((PropagationPointElement)objectToCompareWith);
    }

    protected abstract boolean checkForSameDefinition(PropagationPointElement objectToCompareWith);

    @Override
    protected int computeCurrentDefinitionHashCode() {
        // Mixes a constant specific to point elements into the base class hash.
        return HashCode.combine(79887,
                super.computeCurrentDefinitionHashCode());
    }

    /**
     The integration point.

     <returns>The point around which you intend to integrate.</returns>*/
    public abstract Point getIntegrationPoint();

    /**
     The integration frame.

     <returns>The frame in which the trajectory of the <see cref="IntegrationPoint"/> is integrated.</returns>*/
    public abstract ReferenceFrame getIntegrationFrame();

    public abstract void setIntegrationFrame(ReferenceFrame value);
}
