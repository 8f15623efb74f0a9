package agi.foundation.celestial;

import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
import agi.foundation.PropertyInvalidException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.geometry.VectorDisplacement;
import agi.foundation.geometry.VectorEvaluator;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

/**
 Represents a mathematical atmospheric refraction model for astronomy.
 */
public abstract class AtmosphericRefractionModel extends DefinitionalObject
{
    /**
     The central body which surrounds the atmosphere modeled by this model.
     */
    private CentralBody m_centralBody;

    /**
     * Initializes a new instance of this AtmosphericRefractionModel.
     */
    protected AtmosphericRefractionModel()
    {
        // The license is checked before any state is set, so an unlicensed caller cannot build a
        // model.
        ComponentLibrary.getModels().validateLicense();
    }

    /**
     * The central body may be null here; validateProperties rejects a null body only when an
     * evaluator is requested.
     */
    protected AtmosphericRefractionModel(final CentralBody centralBody)
    {
        ComponentLibrary.getModels().validateLicense();
        m_centralBody = centralBody;
    }

    /**
     AtmosphericRefractionModel copy constructor.
     */
    protected AtmosphericRefractionModel(@Nonnull final AtmosphericRefractionModel model, @Nonnull final CopyContext context)
    {
        super(model, context);
        // The body is passed through the copy context, so the copy may share, replace or deep-copy
        // it depending on the context.
        m_centralBody = (CentralBody)context.updateReference(model.m_centralBody);
    }

    /**
     Returns a value indicating whether this DefinitionalObject represents the same definition as the specified object.

     @param other The object to compare with this object.

     @return A value indicating whether this DefinitionalObject represents the same definition as the specified object.
     */
    @Override
    protected final boolean checkForSameDefinition(final agi.foundation.infrastructure.DefinitionalObject other)
    {
        // A null or differently typed object yields null here, so the method returns false without
        // calling the abstract overload.
        final AtmosphericRefractionModel otherModel = other instanceof  AtmosphericRefractionModel ? (AtmosphericRefractionModel)((other) instanceof AtmosphericRefractionModel ? other : null) : null;

        // Short-circuiting means the typed overload only ever receives a non-null model, as its
        // Nonnull contract requires.
        return otherModel != null && areSameDefinition(m_centralBody, otherModel.m_centralBody) && checkForSameDefinition(otherModel);
    }

    /**
     Returns a value indicating whether this <see cref="DefinitionalObject" /> represents the same definition as the specified object.
     */
    protected abstract boolean checkForSameDefinition(@Nonnull final AtmosphericRefractionModel other);

    /**
     Computes the DefinitionHashCode for this DefinitionalObject.
     */
    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // The central body's definition hash is included because checkForSameDefinition compares
        // it, keeping equal definitions hashing equally.
        return HashCode.combine(588484844, getDefinitionHashCode(m_centralBody), super.computeCurrentDefinitionHashCode());
    }

    /**
     Returns the dependencies this AtmosphericRefractionModel has on other DefinitionalObjects.
     @param enumerator The enumerator in which to notify dependencies.
     */
    @Override
    public void enumerateDependencies(final DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
        // The central body is reported as a dependency in addition to those of the base class.
        enumerator.enumerate(m_centralBody);
    }

    /**
     Gets the central body for which this model calculates atmospheric refraction.
     */
    public final CentralBody getCentralBody()
    {
        return m_centralBody;
    }

    /**
     Sets the central body for which this model calculates atmospheric refraction.
     */
    public final void setCentralBody(final CentralBody value)
    {
        // Once frozen, the body cannot change, so the definition and its hash stay stable.
        throwIfFrozen();
        m_centralBody = value;
    }

    /**
     Gets the evaluator which returns the vector from a given point to the apparent location of an astronomical object or spacecraft, taking into account the refraction caused by the atmosphere of the central body.

     @param group A group of objects which may be shared by several related evaluators.
     @param unrefractedDisplacementVector A VectorDisplacement which provides the unrefracted relative location of an object.
     @return an evaluator which provides the refracted relative location of an object.
     */
    @Nonnull
    public abstract VectorEvaluator getEvaluator(@Nonnull final EvaluatorGroup group, @Nonnull final VectorDisplacement unrefractedDisplacementVector);

    /**
     Validates the properties inherited by subclasses.

     @param group A group of objects which may be shared by several related evaluators
     @param unrefractedDisplacementVector A VectorDisplacement which provides the unrefracted relative location of an object.
     */
    protected void validateProperties(@Nonnull final EvaluatorGroup group, @Nonnull final VectorDisplacement unrefractedDisplacementVector)
    {
        if( group == null )
        {
            throw new ArgumentNullException("group");
        }

        if( unrefractedDisplacementVector == null )
        {
            throw new ArgumentNullException("unrefractedDisplacementVector");
        }

        // The central body is a property rather than an argument, so it is checked after the
        // arguments and fails with a property exception.
        PropertyInvalidException.validateNonNull(getCentralBody(), "CentralBody");
    }
}
