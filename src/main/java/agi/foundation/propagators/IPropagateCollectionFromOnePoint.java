/*
 * Creates a collection of a given size, then fills the entry at arrayIndex with the evaluation at
 * a time.
 */
package agi.foundation.propagators;

import agi.foundation.infrastructure.IThreadAware;
import agi.foundation.time.JulianDate;

public interface IPropagateCollectionFromOnePoint<TCollection> extends IThreadAware {
    TCollection createCollection(int count);

    void evaluateToCollection(TCollection result, int arrayIndex, JulianDate time);
}
