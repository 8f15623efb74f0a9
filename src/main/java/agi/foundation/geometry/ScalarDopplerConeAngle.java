package agi.foundation.geometry;

import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.PropertyInvalidException;
import agi.foundation.TypeLiteral;
import agi.foundation.access.ILinkService;
import agi.foundation.access.LinkRole;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.ServiceHelper;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
* Represents the angle between the velocity of the moving end of a link and the direction along the link,
* measured as the smaller of its distances from zero and from PI.
*/
public class ScalarDopplerConeAngle extends Scalar {
    
    //
    // Fields.
    //
    private ReferenceFrame m_referenceFrame;
    private IServiceProvider m_link;
    
    //
    // Construction.
    //
    
    /**
     * Initializes a new instance of the ScalarDopplerConeAngle class.
     */
    public ScalarDopplerConeAngle() {
        ComponentLibrary.getModels().validateLicense();
    }
    
    /**
     * Initializes a new instance of the ScalarDopplerConeAngle class.
     * @param link The Link.
     * @param movingEnd The moving LinkEnd.
     * @param referenceFrame The reference frame in which the velocity of the moving link end is computed.
     */
    public ScalarDopplerConeAngle(IServiceProvider link, @Nonnull LinkRole movingEnd, ReferenceFrame referenceFrame) {
        // this() runs the license check before the arguments are stored.
        this();
        
        m_link = link;
        m_movingLinkEnd = movingEnd;
        m_referenceFrame = referenceFrame;
    }
    
    //
    // Properties.
    //
    
    /**
     * Gets the reference frame in which the velocity of the moving link end is computed.
     * @return The reference frame in which the velocity of the moving link end is computed.
     */
    public final ReferenceFrame getReferenceFrame() {
        return m_referenceFrame;
    }
    
    /**
     * Sets the reference frame in which the velocity of the moving link end is computed.
     * @param value The reference frame in which the velocity of the moving link end is computed.
     */
    public final void setReferenceFrame(ReferenceFrame value) {
        throwIfFrozen();
        m_referenceFrame = value;
    }
    
    /**
     * Gets the moving LinkEnd type of the link.
     * @return The moving LinkEnd type of the link.
     */
    @Nonnull
    public final LinkRole getMovingLinkEnd() {
        return m_movingLinkEnd;
    }
    
    /**
     * Sets the moving LinkEnd type of the link.
     * @param value The moving LinkEnd type of the link.
     */
    public final void setMovingLinkEnd(@Nonnull LinkRole value) {
        throwIfFrozen();
        m_movingLinkEnd = value;
    }
    
    /**
     * Gets the Link service provider.
     * @return The Link service provider.
     */
    public final IServiceProvider getLink() {
        return m_link;
    }
    
    /**
     * Sets the Link service provider.
     * @param value The Link service provider.
     */
    public final void setLink(IServiceProvider value) {
        throwIfFrozen();
        m_link = value;
    }
    
    //
    // Methods.
    //
    
    @Override
    protected final boolean checkForSameDefinition(Scalar other) {
        ScalarDopplerConeAngle otherAsScalarDopplerConeAngle = other instanceof ScalarDopplerConeAngle ? (ScalarDopplerConeAngle) other : null;
        return otherAsScalarDopplerConeAngle != null
                && DefinitionalObject.areSameDefinition(m_link, otherAsScalarDopplerConeAngle.m_link)
                && DefinitionalObject.areSameDefinition(m_movingLinkEnd, otherAsScalarDopplerConeAngle.m_movingLinkEnd)
                && DefinitionalObject.areSameDefinition(m_referenceFrame, otherAsScalarDopplerConeAngle.m_referenceFrame)
                && this.checkForSameDefinition(otherAsScalarDopplerConeAngle);
    }
    
    /**
     * Refines the implementation of checkForSameDefinition. Derived classes should add their logic to this method.
     * @param other The object to compare with the current object.
     * @return <b>true</b> if the objects are equivalent; otherwise, <b>false</b>.
     */
    protected boolean checkForSameDefinition(@Nullable ScalarDopplerConeAngle other) {
        return other != null && other.getClass() == ScalarDopplerConeAngle.class;
    }
    
    @Override
    protected int computeCurrentDefinitionHashCode() {
        return HashCode.combine(
                16722678,
                super.computeCurrentDefinitionHashCode(),
                DefinitionalObject.getDefinitionHashCode(m_link),
                DefinitionalObject.getDefinitionHashCode(m_movingLinkEnd),
                DefinitionalObject.getDefinitionHashCode(m_referenceFrame));
    }
    
    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator) {
        super.enumerateDependencies(enumerator);
        // The link is held only as an IServiceProvider, so it goes through enumerateAnyObject
        // rather than enumerate.
        enumerator.enumerate(m_referenceFrame);
        enumerator.enumerateAnyObject(m_link);
    }
    
    /**
     * Creates a copy of {@link ScalarDopplerConeAngle}.
     * @param scalarDopplerConeAngle The object to copy.
     * @param context The context for this clone.
     */
    protected ScalarDopplerConeAngle(@Nonnull ScalarDopplerConeAngle scalarDopplerConeAngle, @Nonnull CopyContext context) {
        super(scalarDopplerConeAngle, context);
        
        m_referenceFrame = context.updateReference(scalarDopplerConeAngle.m_referenceFrame);
        m_link = context.updateReference(scalarDopplerConeAngle.m_link);
        // The link role is a plain value and is copied directly; the frame and link pass through
        // the context.
        m_movingLinkEnd = scalarDopplerConeAngle.m_movingLinkEnd;
    }
    
    @Override
    public Object clone(CopyContext context) {
        return new ScalarDopplerConeAngle(this, context);
    }
    
    @Override
    public ScalarEvaluator getEvaluator(EvaluatorGroup group) {
        // The link and frame must be set; the moving end always has a value because it defaults to
        // LinkRole.getDefault().
        PropertyInvalidException.validateNonNull(getLink(), "Link");
        PropertyInvalidException.validateNonNull(getReferenceFrame(), "ReferenceFrame");
        
        // The link must provide ILinkService, and the chosen end must provide
        // ILocationPointService. Both are resolved again on every evaluator request.
        ILinkService link = ServiceHelper.getService(new TypeLiteral<ILinkService>() {}, getLink());
        
        // With RECEIVER the receiver is the moving end and the pointing vector runs from it to the
        // transmitter. Any other role uses the transmitter and the receiver's displacement from
        // it, so the pointing vector always starts at the moving end.
        ILocationPointService locationService = ServiceHelper.getService(new TypeLiteral<ILocationPointService>() {}, m_movingLinkEnd == LinkRole.RECEIVER ? link.getReceiver() : link.getTransmitter());
        VectorDisplacement pointingVector = m_movingLinkEnd == LinkRole.RECEIVER ? link.getTransmitterDisplacementRelativeToReceiver() : link.getReceiverDisplacementRelativeToTransmitter();
        
        // The velocity is that of the moving end's location point, observed in the configured
        // reference frame.
        VectorVelocity velocityVector = new VectorVelocity(locationService.getLocationPoint(), m_referenceFrame);
        
        VectorInVectorsAxes velocityInPointingAxes = new VectorInVectorsAxes(pointingVector, velocityVector);
        ScalarAngleBetweenVectors radialVelAngle = new ScalarAngleBetweenVectors(velocityVector, velocityInPointingAxes);
        
        // Difference between low and high values is 2*PI.
        ScalarAngleInRange radialVelAngleInRange = new ScalarAngleInRange(radialVelAngle, -Math.PI, Math.PI);
        
        // The sign of the radial velocity angle is discarded by taking the absolute value.
        ScalarAbsoluteValue absoluteRadialVelAngle = new ScalarAbsoluteValue(radialVelAngleInRange);
        
        // After the absolute value the angle lies in [0, PI]. Its spans from 0 and from PI are
        // measured, and the smaller is kept.
        ScalarAngleSmallSpan minValFromZero = new ScalarAngleSmallSpan(Scalar.toScalar(0.0), absoluteRadialVelAngle);
        ScalarAngleSmallSpan minValFromPi = new ScalarAngleSmallSpan(absoluteRadialVelAngle, Scalar.toScalar(Math.PI));
        
        // The smaller span folds the result into [0, PI/2]. For example, 2.5 is 2.5 from zero and
        // about 0.64 from PI, giving about 0.64.
        ScalarMinimumValue minValue = new ScalarMinimumValue(minValFromZero, minValFromPi);
        
        return minValue.getEvaluator(group);
    }
    
    /**
     * Which link end to use for the link location point: transmitter or receiver.
     */
    @Nonnull
    private LinkRole m_movingLinkEnd = LinkRole.getDefault();
    
}
