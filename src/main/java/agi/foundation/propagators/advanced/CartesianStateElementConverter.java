package agi.foundation.propagators.advanced;

import agi.foundation.Localization;
import agi.foundation.Motion1;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.infrastructure.CopyContext;

import javax.annotation.Nonnull;

/**
 A converter to transform the double[] that represents a state element's
 state vector to a <see cref="Motion{T}"/> of <see cref="Cartesian"/>.*/
public class CartesianStateElementConverter extends PropagationStateElementConverter {
    /**
     Initializes a new instance of the <see cref="CartesianStateElementConverter"/> class.

     <param name="identification">The Identification of this converter.</param>
     <param name="stateIndices">A <see cref="Motion{T}"/> whose elements index the elements in which this converter
        object's state is stored within a <see cref="PropagationStateArray"/>.</param>
     <param name="initialState">Initial Cartesian state.</param>*/
    public CartesianStateElementConverter(
        String identification, @Nonnull
        Motion1<int[]> stateIndices, @Nonnull
        Motion1<Cartesian> initialState) {
        // initialState is flattened to three doubles per order before reaching the base class; see
        // convertInitialState.
        super(identification, stateIndices, convertInitialState(initialState));
    }

    /**
     Initializes a new instance of the <see cref="CartesianStateElementConverter"/> class.

     <param name="identification">The Identification of this converter.</param>
     <param name="stateIndices">A <see cref="Motion{T}"/> whose elements index the elements in which this converter
        object's state is stored within a <see cref="PropagationStateArray"/>.</param>
     <param name="initialState">Initial Cartesian state.</param>
     <param name="initialElementState">Initial element state.</param>*/
    public CartesianStateElementConverter(String identification, @Nonnull Motion1<int[]> stateIndices, @Nonnull Motion1<Cartesian> initialState, @Nonnull Motion1<double[]> initialElementState) {
        super(identification, stateIndices, convertInitialState(initialState), initialElementState);
    }

    /**
     Initializes a new instance of the <see cref="CartesianStateElementConverter"/> class.

     <param name="existingInstance">The existing instance from which to clone a new instance.</param>
     <param name="context">The context in which the clone is performed.</param>*/
    protected CartesianStateElementConverter(@Nonnull CartesianStateElementConverter existingInstance, @Nonnull CopyContext context) {
        super(existingInstance, context);
    }

    /**
     Clones this instance.

     <param name="context">The context in which the clone is performed.</param>
     <returns>A clone of this instance.</returns>*/
    @Override
    public Object clone(CopyContext context) {
        return new CartesianStateElementConverter(this, context);
    }

    /**
     Gets a type object of the output of <see cref="CartesianStateElementConverter"/>.

     <returns>Type object corresponding to <see cref="Cartesian"/>.</returns>*/
    @Override
    public Class<?> getTypeOfOutput() {
        return Cartesian.class;
    }

    /**
     Returns the size needed to represent a vector state element.

     <returns>Number of components in a Cartesian vector.</returns>*/
    @Override
    public int getDimension() {
        // One double per axis: s_Z + 1 = 3.
        return s_Z + 1;
    }

    /**
     Transforms a generic state vector into an element state.

     <param name="state">The double[] that represents the state vector.</param>
     <returns>The <see cref="Motion{T}"/> of <see cref="Cartesian"/> read from the state.</returns>*/
    @SuppressWarnings("unchecked")
    @Override
    @Nonnull
    public final Motion1<Cartesian> convertState(double[] state) {
        // One Cartesian per entry of the state indices, from order 0 through their getOrder(), so
        // indices of order 1 yield two Cartesians.
        Cartesian[] values = new Cartesian[this.getStateIndices().getOrder() + 1];
        for (int i = 0; i <= this.getStateIndices().getOrder(); ++i) {
            // Each index array holds the global positions of X, Y and Z at s_X, s_Y and s_Z; for
            // example, indices {6, 7, 8} read state[6], state[7] and state[8].
            values[i] = new Cartesian(
                state[this.getStateIndices().get(i)[s_X]],
                state[this.getStateIndices().get(i)[s_Y]],
                state[this.getStateIndices().get(i)[s_Z]]);
        }

        return new Motion1<Cartesian>(values);
    }

    /**
     Extracts the element state directly from the passed-in state.

     <param name="state">The PropagationState.</param>
     <returns>The <see cref="Motion{T}"/> that represents the element's state derived from the general propagation state.</returns>*/
    @SuppressWarnings("unchecked")
    @Override
    @Nonnull
    public Motion1<double[]> getElementFromState(double[] state) {
        double[][] values = new double[this.getStateIndices().getOrder() + 1][];
        for (int i = 0; i <= this.getStateIndices().getOrder(); ++i) {
            // Each order gets a fresh 3-element array, so the result shares no storage with state.
            values[i] = new double[s_Z + 1];
            values[i][s_X] = state[this.getStateIndices().get(i)[s_X]];
            values[i][s_Y] = state[this.getStateIndices().get(i)[s_Y]];
            values[i][s_Z] = state[this.getStateIndices().get(i)[s_Z]];
        }

        return new Motion1<double[]>(values);
    }

    /**
     Adjusts the given state such that its elements are valued just as the given motion.

     <param name="globalState">The double[] that represents the state to be adjusted.</param>
     <param name="elementMotion">The <see cref="Motion{T}"/> that holds the values to be transfered to <paramref name="globalState"/>.</param>
     <returns><b>true</b> if the transfer is complete, <b>false</b> if that transfer is not necessarily complete.</returns>
     <exception cref="IllegalStateException">An element of the motion is not a <see cref="Cartesian"/>.</exception>*/
    @Override
    public <T> boolean adjustStateWithType(double[] globalState, @Nonnull Motion1<T> elementMotion) {
        // Only orders below this converter's getOrder() that the motion supplies are written. With
        // getOrder() 2, a motion of order 1 fills entries 0 and 1, a motion of order 0 fills only
        // entry 0, and higher orders in the motion are ignored.
        for (int i = 0; i < this.getOrder() && i <= elementMotion.getOrder(); ++i) {
            Object value = elementMotion.get(i);
            // The check runs per entry, so earlier entries may already be written to globalState
            // when a later entry throws.
            if (!(value instanceof Cartesian)) {
                throw new IllegalStateException(Localization.stateOutputIncorrectType(this.getIdentification(), Cartesian.class));
            }
            Cartesian item = (Cartesian) value;

            globalState[this.getStateIndices().get(i)[s_X]] = item.getX();
            globalState[this.getStateIndices().get(i)[s_Y]] = item.getY();
            globalState[this.getStateIndices().get(i)[s_Z]] = item.getZ();
        }

        // True only when the motion holds exactly getOrder() entries; a shorter or longer motion
        // returns false even though the overlapping entries were written.
        return elementMotion.getOrder() == this.getOrder() - 1;
    }

    /**
     Adjusts the given state such that its elements are valued just as the given motion.

     <param name="globalState">The double[] that represents the propagation state to be adjusted.</param>
     <param name="elementMotion">The <see cref="Motion{T}"/> that holds the values to be transfered to <paramref name="globalState"/>.</param>
     <returns><b>true</b> if the transfer is complete, <b>false</b> if that transfer is not necessarily complete.</returns>*/
    @SuppressWarnings("unchecked")
    @Override
    public boolean adjustStateFromElement(double[] globalState, @Nonnull Motion1<double[]> elementMotion) {
        // Same bounds as adjustStateWithType; each element array must hold at least three values.
        for (int i = 0; i < this.getOrder() && i <= elementMotion.getOrder(); ++i) {
            globalState[this.getStateIndices().get(i)[s_X]] = elementMotion.get(i)[s_X];
            globalState[this.getStateIndices().get(i)[s_Y]] = elementMotion.get(i)[s_Y];
            globalState[this.getStateIndices().get(i)[s_Z]] = elementMotion.get(i)[s_Z];
        }

        return elementMotion.getOrder() == this.getOrder() - 1;
    }

    /**
     * Offsets of the X, Y and Z components within each per-order index array and value array.
     */
    private static final int s_X = 0;

    private static final int s_Y = 1;

    private static final int s_Z = 2;

    @SuppressWarnings("unchecked")
    @Nonnull
    private static Motion1<double[]> convertInitialState(@Nonnull Motion1<Cartesian> initialState) {
        // Every order of the initial state becomes a 3-element array in X, Y, Z order.
        double[][] values = new double[initialState.getOrder() + 1][];
        for (int i = 0; i <= initialState.getOrder(); ++i) {
            values[i] = new double[s_Z + 1];
            values[i][s_X] = initialState.get(i).getX();
            values[i][s_Y] = initialState.get(i).getY();
            values[i][s_Z] = initialState.get(i).getZ();
        }

        return new Motion1<double[]>(values);
    }
}
