package agi.foundation.celestial;

import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.PropertyInvalidException;
import agi.foundation.TypeLiteral;
import agi.foundation.access.ILinkService;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.geometry.LinkDelayEvaluator;
import agi.foundation.geometry.VectorDisplacement;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.ExtensibleObject;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.INameService;
import agi.foundation.infrastructure.ServiceHelper;

import javax.annotation.Nonnull;

/**
 * A link whose displacements are refracted by an atmospheric refraction model.
 */
public class LinkRefracted extends ExtensibleObject implements ILinkService, INameService
{
	/**
	 * Both fields may be null after the default constructor. Each member that needs them validates
	 * on use and throws PropertyInvalidException.
	 */
	private IServiceProvider m_unrefractedLink;
	private AtmosphericRefractionModel m_refractionModel;

	/**
	 * Initializes a new instance of the {@link LinkRefracted} class.
	 */
	public LinkRefracted() {
        // The license is checked in both public constructors but not in the copy constructor.
        ComponentLibrary.getModels().validateLicense();
    }

	/**
	 * Initializes a new instance of the {@link LinkRefracted} class.
	 *
	 * @param unrefractedLink The unrefracted original Link.
	 * @param refractionModel Provide a refraction model.
	 */ 
    public LinkRefracted(
            IServiceProvider unrefractedLink,
            AtmosphericRefractionModel refractionModel) {
        // Arguments are stored without checks; null is caught only when a member later validates
        // it.
        ComponentLibrary.getModels().validateLicense();
       m_unrefractedLink = unrefractedLink;
       m_refractionModel = refractionModel;
    }

	/**
	 * Initializes a new instance of the {@link LinkRefracted} class as a deep
	 * copy of an existing instance.
	 *
	 * @param link The instance to copy.
	 * @param context the context to use to update internal references.
	 */
	protected LinkRefracted(@Nonnull LinkRefracted link, @Nonnull CopyContext context) {
		super(link, context);
		// Both references go through the context, so a deep copy can share or substitute them
		// consistently.
		m_unrefractedLink = context.<IServiceProvider>updateReference(link.m_unrefractedLink);
		m_refractionModel = context.<AtmosphericRefractionModel>updateReference(link.m_refractionModel);
	}

	/**
	 * Implement the clone function to produce a deep copy of this instance.
	 * @param context the context to use to update internal references.
	 * @return A deep copy of this instance.
	 */
	@Override
	public Object clone(CopyContext context)
	{
		return new LinkRefracted(this, context);
	}

	/**
	 * Determines whether two definitions represent the same definition.
	 *
	 * @param obj The object to compare to this instance.
	 * @return True if the object represents the same definition as this instance; otherwise, false.
	 */
	@Override
	protected final boolean checkForSameDefinition(ExtensibleObject obj)
	{
		LinkRefracted value = obj instanceof LinkRefracted ? (LinkRefracted)obj : null;

		// Compares the fields first, then defers to the typed overload so subclasses can add their
		// own state.
		return value != null
				&& areSameDefinition(m_unrefractedLink, value.m_unrefractedLink)
				&& areSameDefinition(m_refractionModel, value.m_refractionModel)
                && checkForSameDefinition(value);
	}

	/**
	 * Determines whether two {@link LinkRefracted} instances represent the same definition.
	 * This method is called from {@link #checkForSameDefinition(ExtensibleObject)} after the type of the object is checked.
	 *
	 * @param value The object to compare to this instance.
	 * @return True if the {@link LinkRefracted} represents the same definition as this instance; otherwise, false.
	 */
	protected boolean checkForSameDefinition(LinkRefracted value)
	{
		// Requires exactly LinkRefracted, so a subclass never matches unless it overrides this
		// overload.
		return value != null && value.getClass() == LinkRefracted.class;
	}

    @Override
    protected int computeCurrentDefinitionHashCode() {
        // Hashes the same two fields that checkForSameDefinition compares.
        return HashCode.combine(684406660, super.computeCurrentDefinitionHashCode(),
                                            getDefinitionHashCode(m_unrefractedLink),
                                            getDefinitionHashCode(m_refractionModel));
    }

    /**
	 * Enumerates the aggregated components upon which this instance depends.
	 *
	 * @param enumerator The enumerator to which to report components.
	 */
	@Override
	public void enumerateDependencies(DependencyEnumerator enumerator)
	{
		super.enumerateDependencies(enumerator);
		enumerator.enumerateAnyObject(m_unrefractedLink);
		enumerator.enumerate(m_refractionModel);
	}

	@Override
	public final String getName()
	{
        // The name comes from the wrapped link's INameService. The refraction model is not needed
        // here.
        PropertyInvalidException.validateNonNull(getUnrefractedLink(), "UnrefractedLink");

        return ServiceHelper.getService(new TypeLiteral<INameService>(){}, m_unrefractedLink).getName();
	}

	@Override
	public final IServiceProvider getTransmitter()
	{
        PropertyInvalidException.validateNonNull(getUnrefractedLink(), "UnrefractedLink");
        // Transmitter and receiver pass through unchanged; refraction affects only the
        // displacements.
        return ServiceHelper.getService(
                new TypeLiteral<ILinkService>(){},
                                        m_unrefractedLink).getTransmitter();
	}

	@Override
	public final IServiceProvider getReceiver()
	{
        PropertyInvalidException.validateNonNull(getUnrefractedLink(), "UnrefractedLink");

        return ServiceHelper.getService(
                new TypeLiteral<ILinkService>(){},
                                        m_unrefractedLink).getReceiver();
	}

	/**
	 * Gets the unrefracted link.
	 *
	 * @return The unrefracted link.
	 */
	public final IServiceProvider getUnrefractedLink()
	{
		return m_unrefractedLink;
	}

	/**
	 * Sets the unrefracted link.
	 *
	 * @param value The unrefracted link.
	 */
	public final void setUnrefractedLink(IServiceProvider value)
	{
	    // Setters throw once the object is frozen.
	    throwIfFrozen();
	    m_unrefractedLink = value;
	}

	/**
	 * Gets the atmospheric refraction model.
	 *
	 * @return The atmospheric refraction model.
	 */
	public final AtmosphericRefractionModel getAtmosphericRefractionModel()
	{
		return m_refractionModel;
	}

	/**
	 * Sets the atmospheric refraction model.
	 *
	 * @param value The atmospheric refraction model.
	 */
	public final void setAtmosphericRefractionModel(AtmosphericRefractionModel value)
	{
	    throwIfFrozen();
	    m_refractionModel = value;
	}

	/**
	 * Returns a displacement representing the position of the link's
	 * transmission point relative to the reception point.
	 *
	 * @return The refracted displacement.
	 */
	@Override
	public final VectorDisplacement getTransmitterDisplacementRelativeToReceiver()
	{
        // Both the link and the model are required. A missing link is reported before a missing
        // model.
        PropertyInvalidException.validateNonNull(m_unrefractedLink, "UnrefractedLink");
        PropertyInvalidException.validateNonNull(m_refractionModel, "AtmosphericRefractionModel");

        ILinkService baseLink = ServiceHelper.getService( new TypeLiteral<ILinkService>(){}, m_unrefractedLink);
		// Every call builds a new refracted wrapper around the base link's displacement.
		return new VectorRefractedDisplacement(m_refractionModel,
                                               baseLink.getTransmitterDisplacementRelativeToReceiver());
	}

	/**
	 * Returns a displacement representing the position of the link's
	 * reception point relative to the transmission point.
	 *
	 * @return The refracted displacement.
	 */
	@Override
	public final VectorDisplacement getReceiverDisplacementRelativeToTransmitter()
	{
        PropertyInvalidException.validateNonNull(m_unrefractedLink, "UnrefractedLink");
        PropertyInvalidException.validateNonNull(m_refractionModel, "AtmosphericRefractionModel");

        ILinkService baseLink = ServiceHelper.getService(new TypeLiteral<ILinkService>(){}, m_unrefractedLink);
        return new VectorRefractedDisplacement(m_refractionModel,
                                               baseLink.getReceiverDisplacementRelativeToTransmitter());
	}

	/**
	 * Returns the unrefracted link's evaluator of the offset to transmission time.
	 *
	 * @param group 	The group.
	 * @return The evaluator.
	 */
	@Override
	public final LinkDelayEvaluator getOffsetToTransmissionTimeEvaluator(EvaluatorGroup group)
	{
		// The group is checked before the link, so a null group throws ArgumentNullException even
		// when no link is set.
		if (group == null)
			throw new ArgumentNullException("group");
		PropertyInvalidException.validateNonNull(m_unrefractedLink, "UnrefractedLink");

		// Delay evaluators come straight from the unrefracted link. The refraction model is
		// neither consulted nor required.
		return ServiceHelper.getService(new TypeLiteral<ILinkService>(){}, m_unrefractedLink).getOffsetToTransmissionTimeEvaluator(group);
	}

	/**
	 * Returns the unrefracted link's evaluator of the offset to reception time.
	 *
	 * @param group 	The group.
	 * @return The evaluator.
	 */
	@Override
	public final LinkDelayEvaluator getOffsetToReceptionTimeEvaluator(EvaluatorGroup group)
	{
		if (group == null)
			throw new ArgumentNullException("group");
		PropertyInvalidException.validateNonNull(m_unrefractedLink, "UnrefractedLink");

		return ServiceHelper.getService(new TypeLiteral<ILinkService>(){}, m_unrefractedLink).getOffsetToReceptionTimeEvaluator(group);
	}
}
