/*
 * Abstract hooks that test an element, report where it is defined, and build its adapter.
 */
package agi.foundation.coordinates;

public abstract class StateElementAdapterFactory {
    public abstract boolean isAppropriateAdapter(Object element);

    public abstract Object getDefinedIn(Object element);

    public abstract StateElementAdapter createAdapter(String id, Object element);
}
