package agi.foundation.propagators.advanced;

import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
import agi.foundation.compatibility.ObjectHelper;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

/**
 An element of the auxiliary portion of a propagation state.*/
public abstract class AuxiliaryStateElement extends DefinitionalObject {
    /**
     Initializes a new instance of the <see cref="AuxiliaryStateElement"/> class.*/
    protected AuxiliaryStateElement() {
        // Only direct construction runs the license check here; the copy constructor below does
        // not call it.
        ComponentLibrary.getModels().validateLicense();
    }

    /**
     Initializes a new instance of the <see cref="AuxiliaryStateElement"/> class.

     @param existingInstance The existing instance from which to clone a new instance.
     @param context The <see cref="CopyContext"/> that defines the context in which the clone is performed.*/
    protected AuxiliaryStateElement(
        @Nonnull
        AuxiliaryStateElement existingInstance, @Nonnull
        CopyContext context) {
        super(existingInstance, context);
        // The identification is part of the definition, so a clone must carry it to compare equal
        // to its source and hash like it.
        m_identification = existingInstance.m_identification;
    }

    private String m_identification;

    /**
     Indicates whether another object is an AuxiliaryStateElement with the same identification and definition as this one.*/
    protected final boolean checkForSameDefinition(DefinitionalObject other) {
        // Any other type becomes null here, so the comparison returns false without reaching the
        // subclass check.
        AuxiliaryStateElement objectToCompareWith = other instanceof AuxiliaryStateElement
            ? (AuxiliaryStateElement)other
            : null;
        // Identifications are compared first; the subclass check runs only when they match.
        return objectToCompareWith != null && ObjectHelper.equals(this.m_identification, objectToCompareWith.m_identification) &&
            this.checkForSameDefinition((AuxiliaryStateElement)objectToCompareWith);
    }

    protected abstract boolean checkForSameDefinition(AuxiliaryStateElement objectToCompareWith);

    @Override
    protected int computeCurrentDefinitionHashCode() {
        // The identification is folded into the hash so the hash follows the same fields that
        // checkForSameDefinition compares.
        return HashCode.combine(
                7318452,
                super.computeCurrentDefinitionHashCode(),
                getDefinitionHashCode(this.m_identification));
    }

    /**
     Identification of this element within a propagation state vector.*/
    public final String getIdentification() {
        return this.m_identification;
    }

    public final void setIdentification(String value) {
        // Throws once the object is frozen, so the identification cannot change after the
        // definition is fixed.
        throwIfFrozen();

        this.m_identification = value;
    }

    /**
     Order of the element within the state.*/
    public abstract int getOrder();

    public abstract void setOrder(int value);

    /**
     Element size, that is, total number of doubles needed to represent the element's state vector at an instant in time.*/
    public abstract int getDimension();

    /**
     Get a <see cref="AuxiliaryStateElementConverter"/> that converts between the raw state value and the desired output.

     @param indices An array containing the indices in the propagation state that correspond to this object.
     @return The <see cref="AuxiliaryStateElementConverter"/> that converts <see cref="Double"/> to this element's defined type.*/
    @Nonnull
    public abstract AuxiliaryStateElementConverter getConverter(int[] indices);

    /**
     Get the evaluator for this element.

     @param group The group to which the evaluator belongs.
     @param indices An array containing the indices in the propagation state that correspond to this object.
     @return The <see cref="AuxiliaryStateElementEvaluator"/> for this element.*/
    @Nonnull
    public abstract AuxiliaryStateElementEvaluator getEvaluator(
        @Nonnull
        EvaluatorGroup group, int[] indices);
}
