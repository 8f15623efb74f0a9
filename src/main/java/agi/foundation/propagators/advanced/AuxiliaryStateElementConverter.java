package agi.foundation.propagators.advanced;

import agi.foundation.ComponentLibrary;
import agi.foundation.Motion1;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.IThreadAware;

import javax.annotation.Nonnull;

/**
 A converter to transform the double[] that represents an Auxiliary state element's
 state vector to a <see cref="Motion{T}"/>.*/
public abstract class AuxiliaryStateElementConverter implements IThreadAware {
    /**
     * The indices array is stored as given, not copied, so later changes by the caller show
     * through getAuxiliaryIndices.
     */
    protected AuxiliaryStateElementConverter(
        String name, int[] indices) {
        ComponentLibrary.getModels().validateLicense();

        this.m_name = name;
        this.m_indices = indices;
    }

    protected AuxiliaryStateElementConverter(
        @Nonnull
        AuxiliaryStateElementConverter existingInstance, @Nonnull
        CopyContext context) {
        if (existingInstance == null) {
            throw new ArgumentNullException("existingInstance");
        }

        if (context == null) {
            throw new ArgumentNullException("context");
        }

        // The mapping is registered before any field is copied, so lookups of the original through
        // this context resolve to this clone.
        context.addObjectMapping(existingInstance, this);

        this.m_name = existingInstance.m_name;

        // The indices are copied element by element so the clone and the original never share one
        // array.
        this.m_indices = new int[existingInstance.m_indices.length];
        for (int i = 0; i < this.m_indices.length; i++) {
            this.m_indices[i] = existingInstance.m_indices[i];
        }
    }

    public abstract Object clone(CopyContext context);

    public abstract boolean getIsThreadSafe();

    /**
     Gets the identification for this converter.*/
    public final String getIdentification() {
        return this.m_name;
    }

    /**
     The indices corresponding to this converter that point back to this element's state within the global array.*/
    public final int[] getAuxiliaryIndices() {
        // Returns the stored array itself; writing to it changes the indices this converter uses.
        return this.m_indices;
    }

    private String m_name;
    private int[] m_indices;

    public abstract int getOrder();

    /**
     Returns the size needed to represent the auxiliary element's state vector at an instant in time.*/
    public abstract int getDimension();

    /**
     Gets a type object of the output of this converter.*/
    public abstract Class<?> getTypeOfOutput();

    /**
     Transforms a generic state vector into an element state.

     <param name="globalState">The double[] that represents an Auxiliary state element's
        state vector.</param>
     <returns>The <see cref="Motion{T}"/> of this element's defined type.</returns>*/
    @Nonnull
    public abstract <T> Motion1<T> convertState(double[] globalState);
}
