package agi.foundation.celestial;

import javax.annotation.Nonnull;

/** Defines an interface to retrieve a Moon libration model.
 */
public interface IJplDEWithMoonLibrationModel {

    /** Retrieves a Moon libration model.
     * 
     * @return A Moon libration model
     */
    @Nonnull
    LibrationModel getMoonLibrationModel();
}
