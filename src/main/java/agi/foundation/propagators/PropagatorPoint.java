package agi.foundation.propagators;

import agi.foundation.ComponentLibrary;
import agi.foundation.geometry.Point;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

/// <summary>
/// A point whose position is defined by a propagator.
/// </summary>
public abstract class PropagatorPoint extends Point
{
    //#region Constructors

    /// <summary>
    /// Initializes a new instance of the class using the specified propagator.
    /// </summary>
    /// <param name="propagator">The propagator over which the point is defined.</param>
    protected PropagatorPoint(final Object propagator)
    {
        // The license check runs before any field is set, so a failed check throws before the
        // point holds a propagator.
        ComponentLibrary.getModels().validateLicense();

        m_propagator = propagator;
    }

    /// <summary>
    /// Infrastructure. Creates a clone.
    /// </summary>
    /// <param name="existingInstance">An instance of PropagatorPoint to copy.</param>
    /// <param name="context">Maintains a collection of objects that have been cloned during the scope of a top-level clone operation.</param>
    protected PropagatorPoint(@Nonnull final PropagatorPoint existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
        // The propagator is remapped so a copy points at the propagator cloned in the same
        // context, if there is one.
        m_propagator = context.updateReference(existingInstance.m_propagator);
    }

    //#endregion

    //#region DefinitionalObject Overrides

    protected final boolean checkForSameDefinition(final Point otherObject)
    {
        PropagatorPoint propagatorPoint = otherObject instanceof PropagatorPoint ? (PropagatorPoint)otherObject : null;
        // Calls the PropagatorPoint overload below, which subclasses override to compare their own
        // fields.
        return propagatorPoint != null &&
               DefinitionalObject.areSameDefinition(m_propagator, propagatorPoint.m_propagator) &&
               this.checkForSameDefinition(propagatorPoint);
    }

    protected boolean checkForSameDefinition(final PropagatorPoint otherObject)
    {
        // Exact class match, so a subclass instance never has the same definition as a
        // PropagatorPoint.
        return otherObject != null && PropagatorPoint.class == otherObject.getClass();
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
    	return HashCode.combine(
            918279481,
            super.computeCurrentDefinitionHashCode(),
    	    DefinitionalObject.getDefinitionHashCode(m_propagator));
    }

    //#endregion

    //#region RuntimeTypeObject Overrides

    @Override
    public void enumerateDependencies(final DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
        // The propagator is typed as Object, so the untyped enumerate method is used.
        enumerator.enumerateAnyObject(m_propagator);
    }

    //#endregion

    //#region Public Properties

    /// <summary>
	/// Gets the propagator over which the point is defined.
	/// </summary>	
	public final Object getPropagator()
	{
		return m_propagator;
	}

    //#endregion

    //#region Private

    private Object m_propagator;

    //#endregion
}
