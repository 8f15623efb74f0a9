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
 * A VectorDisplacement that accounts for refraction by grouping refraction model with an
 * un-refracted vector. Be careful not to confuse the unrefracted vector with the true position of
 * an object.
 */
public class VectorRefractedDisplacement extends VectorDisplacement {

    /// <summary>
    /// Initializes a new instance of the <see cref="VectorRefractedDisplacement"/> class.
    /// </summary>
    public VectorRefractedDisplacement() {
        {
            ComponentLibrary.getModels().validateLicense();
        }
    }

    /// <summary>
    /// Initializes a new instance of the <see cref="VectorRefractedDisplacement"/> class.
    /// </summary>
    /// <param name="refractionModel">Atmospheric refraction model to use in the vector computation.</param>
    /// <param name="unrefractedDisplacementVector">Un-refracted vector upon which to apply refraction.</param>
    public VectorRefractedDisplacement(AtmosphericRefractionModel refractionModel, VectorDisplacement unrefractedDisplacementVector) {
        {
            ComponentLibrary.getModels().validateLicense();

            m_refractionModel = refractionModel;
            m_unrefractedDisplacementVector = unrefractedDisplacementVector;
            // A null vector leaves the inherited initial and final points unchanged. The points
            // are copied once, here, so later changes to the vector's own points are not seen by
            // this object.
            if (m_unrefractedDisplacementVector != null) {
                setInitialPoint(m_unrefractedDisplacementVector.getInitialPoint());
                setFinalPoint(m_unrefractedDisplacementVector.getFinalPoint());
            }
        }
    }

    /// <summary>
    /// Used by the Clone method.
    /// </summary>
    /// <param name="copyContext">
    /// A <see cref="T:AGI.Foundation.Infrastructure.CopyContext"/> that represents the context within which the copy is to be made.
    /// </param>
    protected VectorRefractedDisplacement(@Nonnull VectorRefractedDisplacement copyMe, @Nonnull CopyContext copyContext) {
        super(copyMe, copyContext);
        {
            // The copy context maps each reference to its counterpart in the copy being made. The
            // clone then points at the same or copied dependents as the rest of the copied graph.
            m_unrefractedDisplacementVector = (VectorDisplacement) copyContext.updateReference(copyMe.m_unrefractedDisplacementVector);
            m_refractionModel = (AtmosphericRefractionModel) copyContext.updateReference(copyMe.m_refractionModel);
        }
    }


    /// <summary>
    /// Creates a copy of this object using the specified context.
    /// </summary>
    /// <param name="copyContext">
    /// A <see cref="T:AGI.Foundation.Infrastructure.CopyContext"/> that represents the context within which the copy is to be made.
    /// </param>
    /// <returns>A copy of this object using the specified context.</returns>
    public Object clone(CopyContext copyContext) {
        return new VectorRefractedDisplacement(this, copyContext);
    }

    /// <summary>
    /// Indicates whether this object has the same definition as another object. 
    /// </summary>
    /// <param name="otherDefinitionalObject">The other object to compare with this one.</param>
    /// <returns><B>True</B> if the other object has the same definition as this object; <B>false</B> otherwise.</returns>
    /// <remarks>
    /// This method indicates whether the two objects have the same definition, but not
    /// necessarily the same internal state.  To test whether two definitional objects are
    /// functionally identical, use the following expression:
    /// <pre>
    /// object1.GetDefinitionHashCode() == object2.GetDefinitionHashCode() &amp;&amp;
    ///     object1.CheckForSameDefinition(object2)
    /// </pre>
    /// </remarks>
    protected final boolean checkForSameDefinition(VectorDisplacement otherDefinitionalObject) {
        // Any other type becomes null, so the comparison below yields false.
        VectorRefractedDisplacement other = (otherDefinitionalObject instanceof VectorRefractedDisplacement) ? (VectorRefractedDisplacement) otherDefinitionalObject : null;

        // Both properties are compared here. The type-specific overload then confirms the exact
        // class and any properties a derived class adds.
        return
                other != null &&
                        this.areSameDefinition(this.m_unrefractedDisplacementVector, other.m_unrefractedDisplacementVector) &&
                        this.areSameDefinition(this.m_refractionModel, other.m_refractionModel) &&
                        this.checkForSameDefinition(other);
    }

    /// <summary>
    /// Indicates whether this object has the same definition as another VectorRefractedDisplacement. 
    /// </summary>
    /// <param name="other">The other VectorRefractedDisplacement to compare with this one.</param>
    /// <returns><B>True</B> if the other VectorRefractedDisplacement has the same definition as
    /// this one; <B>false</B> otherwise.</returns>
    /// <remarks>Derived classes of VectorRefractedDisplacement should override this method to compare
    /// any properties that were added to the derived class.  If the two objects are the exact
    /// same type and all of their defining properties are the same, then the two objects are
    /// considered to have the same definition.
    /// </remarks>
    /// <seealso cref="DefinitionalObject.checkForSameDefinition"/>
    protected boolean checkForSameDefinition(VectorRefractedDisplacement other) {
        // The exact-class test means an instance of a derived class never matches unless that
        // class overrides this method.
        return (other != null) && (((Object) other).getClass() == VectorRefractedDisplacement.class);
    }

    /**
     * Computes a hash code based on the current properties of this object.
     */
    @Override
    protected int computeCurrentDefinitionHashCode() {

        // The hash covers the same properties that checkForSameDefinition compares, so objects
        // with equal definitions get equal hashes. A property added to one must be added to the
        // other.
        return HashCode.combine(
                598395883,
                super.computeCurrentDefinitionHashCode(),
                DefinitionalObject.getDefinitionHashCode(m_refractionModel),
                DefinitionalObject.getDefinitionHashCode(m_unrefractedDisplacementVector));
    }

    /**
     * This is a low level method. Derived classes overriding this method must
     * report each of their dependent objects by calling
     * <PRE> dependencyEnumerator.enumerate(dependantObject)</PRE>
     * In their override, they must also call super.enumerateDependencies() to
     * report their base class's dependencies.
     */
    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator) {
        // The base dependencies are reported first, then this class's two properties, as the
        // override contract requires.
        super.enumerateDependencies(enumerator);

        enumerator.enumerate(m_refractionModel);
        enumerator.enumerate(m_unrefractedDisplacementVector);
    }

    /**
     * Gets or sets the un-refracted vector upon which to apply refraction. This property value
     * represents the direction toward an object before any refraction effects
     * have been applied, not the actual true position of the object.
     */
    public final VectorDisplacement getUnrefractedDisplacementVector() {
        return m_unrefractedDisplacementVector;
    }

    /**
     * Sets the un-refracted vector upon which to apply refraction. This property value
     * represents the direction toward an object before any refraction effects
     * have been applied, not the actual true position of the object.
     */
    public final void setUnrefractedDisplacementVector(VectorDisplacement value) {
        // Frozen instances reject changes before any field or point is touched.
        throwIfFrozen();

        m_unrefractedDisplacementVector = value;
        // As in the constructor, null keeps the previous initial and final points. The points
        // copied from the vector overwrite any points set directly on this object.
        if (m_unrefractedDisplacementVector != null) {
            setInitialPoint(m_unrefractedDisplacementVector.getInitialPoint());
            setFinalPoint(m_unrefractedDisplacementVector.getFinalPoint());
        }
    }

    /**
     * Gets or sets the atmospheric refraction model to use in the vector computation.
     */
    public final AtmosphericRefractionModel getRefractionModel() {
        return m_refractionModel;
    }

    /**
     * Sets the atmospheric refraction model to use in the vector computation.
     */
    public final void setRefractionModel(AtmosphericRefractionModel value) {
        throwIfFrozen();

        m_refractionModel = value;
    }

    /**
     * Creates an evaluator for this displacement vector.
     *
     * @param evaluatorGroup An <see cref="EvaluatorGroup"/> that defines the input evaluators for this evaluator.
     */
    @Override
    public VectorEvaluator getEvaluator(EvaluatorGroup evaluatorGroup) {
        if (evaluatorGroup == null) {
            throw new ArgumentNullException("group");
        }

        // Null properties are allowed while configuring and are only rejected here, when an
        // evaluator is requested.
        PropertyInvalidException.validateNonNull(getRefractionModel(), "RefractionModel");
        PropertyInvalidException.validateNonNull(getUnrefractedDisplacementVector(), "UnrefractedDisplacementVector");

        // All computation is delegated to the refraction model, which receives the unrefracted
        // vector.
        return m_refractionModel.getEvaluator(evaluatorGroup, m_unrefractedDisplacementVector);
    }

    private VectorDisplacement m_unrefractedDisplacementVector;
    private AtmosphericRefractionModel m_refractionModel;
}
