package agi.foundation.geometry;

import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
import agi.foundation.Localization;
import agi.foundation.PropertyInvalidException;
import agi.foundation.celestial.CentralBody;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.SphericalElement;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

/**
 * A scalar representing the difference in the values of a spherical element between two points 
 * with respect to a third point in a reference frame axes.
 */
public class ScalarDeltaSphericalElement extends Scalar {

    /**
     * Initializes a new instance of the ScalarDeltaSphericalElement class.
     */
    public ScalarDeltaSphericalElement() {
        // Only the license is checked here. The points and frame start null and the element starts
        // at its default; getEvaluator rejects any of the four references left null.
        ComponentLibrary.getModels().validateLicense();
    }

    /**
     * Initializes a new instance of the ScalarDeltaSphericalElement class.
     * @param fromPoint The From Point.
     * @param vertex The Vertex Point.
     * @param toPoint The To Point.
     * @param referenceFrame The reference frame of the axes in which the spherical coordinates are computed.
     * @param element The element of the spherical coordinates.
     */
    public ScalarDeltaSphericalElement(Point fromPoint, Point vertex, Point toPoint, ReferenceFrame referenceFrame, 
            @Nonnull SphericalElement element) {
        // Calling this() runs the license check and the field initializers before the arguments
        // are stored.
        this();
        m_fromPoint = fromPoint;
        m_vertex = vertex;
        m_toPoint = toPoint;
        m_frame = referenceFrame;
        m_element = element;
    }

    /**
     * Initializes a new instance of the ScalarDeltaSphericalElement class.
     * @param fromPoint The From Point.
     * @param vertexBody The vertex CentralBody.
     * @param toBody The To CentralBody.
     * @param element The element of the spherical coordinates.
     */
    public ScalarDeltaSphericalElement(Point fromPoint, @Nonnull CentralBody vertexBody, @Nonnull CentralBody toBody, 
            @Nonnull SphericalElement element) {
        // The vertex and to point are the two bodies' centers of mass, and the frame is the vertex
        // body's inertial frame. Both bodies must be non-null because their members are read at
        // once.
        this(fromPoint, 
             vertexBody.getCenterOfMassPoint(), 
             toBody.getCenterOfMassPoint(), 
             vertexBody.getInertialFrame(), 
             element);
    }

    /**
     * Creates a copy of {@link ScalarDeltaSphericalElement}.
     * @param scalarDeltaSphericalElement The object to copy.
     * @param context The context for this clone.
     */
    protected ScalarDeltaSphericalElement(@Nonnull ScalarDeltaSphericalElement scalarDeltaSphericalElement, @Nonnull CopyContext context) {
        super(scalarDeltaSphericalElement, context);
        m_fromPoint = context.updateReference(scalarDeltaSphericalElement.m_fromPoint);
        m_vertex = context.updateReference(scalarDeltaSphericalElement.m_vertex);
        m_toPoint = context.updateReference(scalarDeltaSphericalElement.m_toPoint);
        m_element = scalarDeltaSphericalElement.m_element;
        m_frame = context.updateReference(scalarDeltaSphericalElement.m_frame);
    }

    @Override
    public Object clone(CopyContext context) {
        return new ScalarDeltaSphericalElement(this, context);
    }

    //
    // Methods.
    //

    @Override
    protected final boolean checkForSameDefinition(Scalar other) {
        ScalarDeltaSphericalElement otherAsScalarDopplerConeAngle = other instanceof ScalarDeltaSphericalElement ? (ScalarDeltaSphericalElement) other : null;
        // All five properties must have the same definition, and the type-specific overload must
        // also agree.
        return otherAsScalarDopplerConeAngle != null
               && DefinitionalObject.areSameDefinition(m_vertex, otherAsScalarDopplerConeAngle.m_vertex)
               && DefinitionalObject.areSameDefinition(otherAsScalarDopplerConeAngle.m_element, m_element)
               && DefinitionalObject.areSameDefinition(otherAsScalarDopplerConeAngle.m_frame, m_frame)
               && DefinitionalObject.areSameDefinition(otherAsScalarDopplerConeAngle.m_fromPoint, m_fromPoint)
               && DefinitionalObject.areSameDefinition(otherAsScalarDopplerConeAngle.m_toPoint, m_toPoint)
               && this.checkForSameDefinition(otherAsScalarDopplerConeAngle);

    }

    /**
     * Refines the implementation of checkForSameDefinition. Derived classes should add their logic to this method.
     * @param other The object to compare with the current object.
     * @return <b>true</b> if the objects are equivalent; otherwise, <b>false</b>.
     */
    protected boolean checkForSameDefinition(ScalarDeltaSphericalElement other) {
        return other != null && other.getClass() == ScalarDeltaSphericalElement.class;
    }

    @Override
    protected int computeCurrentDefinitionHashCode() {
        // Every property compared in checkForSameDefinition is hashed here; keep the two lists
        // matched.
        return HashCode.combine(684984340,
                                  super.computeCurrentDefinitionHashCode(),
                                  DefinitionalObject.getDefinitionHashCode(m_element),
                                  DefinitionalObject.getDefinitionHashCode(m_fromPoint),
                                  DefinitionalObject.getDefinitionHashCode(m_toPoint),
                                  DefinitionalObject.getDefinitionHashCode(m_vertex),
                                  DefinitionalObject.getDefinitionHashCode(m_frame));
    }

    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator) {
        super.enumerateDependencies(enumerator);

        // All four point and frame references are dependencies; the element is an enum value and
        // is not enumerated.
        enumerator.enumerate(m_vertex);
        enumerator.enumerate(m_fromPoint);
        enumerator.enumerate(m_toPoint);
        enumerator.enumerate(m_frame);
    }

    /**
     * Gets the ReferenceFrame in which the spherical coordinates are to be computed.
     * 
     * @return The frame the spherical coordinates will be computed in.
     */
    public final ReferenceFrame getFrame() {
        return m_frame;
    }

    /**
     * Sets the ReferenceFrame in which the spherical coordinates are to be computed.
     * 
     * @param value The frame the spherical coordinates will be computed in.
     */
    public final void setFrame(ReferenceFrame value) {
        throwIfFrozen();

        m_frame = value;
    }

    /**
     * Gets the vertex Point.
     * 
     * @return The vertex point.
     * @see #getToPoint()
     */
    public final Point getVertex() {
        return m_vertex;
    }

    /**
     * Sets the vertex Point.
     * @param value The vertex point.
     * @see #setToPoint(Point)
     */
    public final void setVertex(Point value) {
        throwIfFrozen();

        m_vertex = value;
    }

    /**
     * Gets the to Point.
     * 
     * @return The to point.
     * @see #getVertex()
     */
    public final Point getToPoint() {
        return m_toPoint;
    }

    /**
     * Sets the to Point.
     * 
     * @param value The to point.
     * @see #getVertex()
     */
    public final void setToPoint(Point value) {
        throwIfFrozen();

        m_toPoint = value;
    }

    /**
     * Gets the from Point.
     * 
     * @return The from point.
     * @see #getVertex()
     */
    public final Point getFromPoint() {
        return m_fromPoint;
    }

    /**
     * Sets the from Point.
     * @param value The from point.
     * @see #getVertex()
     */
    public final void setFromPoint(Point value) {
        throwIfFrozen();

        m_fromPoint = value;
    }

    /**
     * Gets the element of the spherical coordinates.
     * 
     * @return The spherical element to be computed.
     */
    @Nonnull
    public final SphericalElement getElement() {
        return m_element;
    }

    /**
     * Sets the element of the spherical coordinates.
     * @param value The element to be computed.
     */
    public final void setElement(@Nonnull SphericalElement value) {
        throwIfFrozen();

        m_element = value;
    }

    @Override
    public ScalarEvaluator getEvaluator(EvaluatorGroup group) {
        if (group == null) {
            throw new ArgumentNullException("group");
        }

        // All four references must be set before any evaluator is built.
        PropertyInvalidException.validateNonNull(getVertex(), "Vertex");
        PropertyInvalidException.validateNonNull(getToPoint(), "ToPoint");
        PropertyInvalidException.validateNonNull(getFromPoint(), "FromPoint");
        PropertyInvalidException.validateNonNull(getFrame(), "Frame");

        // This compares references: the vertex and to point must be distinct objects. The message
        // names central bodies because the body-based constructor passes each body's center of
        // mass here.
        if (getVertex() == getToPoint()) {
            throw new IllegalStateException(Localization.getCentralBodiesCannotBeEqual());
        }

        return group.createEvaluator(new EvaluatorGroup.Callback0<ScalarEvaluator>(this, "createEvaluator", EvaluatorGroup.class) {
            @Override
            public ScalarEvaluator invoke(EvaluatorGroup evaluatorGroup) {
                return ScalarDeltaSphericalElement.this.createEvaluator(evaluatorGroup);
            }
        });
    }

    @Nonnull
    private ScalarEvaluator createEvaluator(@Nonnull EvaluatorGroup group) {
        // Both points use the same frame and element, and the result is from minus to. For
        // example, 0.5 at the from point and 0.2 at the to point gives 0.3.
        // The spherical coordinates are taken about the vertex, in the frame's axes.
        ReferenceFrame vertexFrame = new ReferenceFrame(getVertex(), getFrame().getAxes());
        ScalarSphericalElement fromScalar = new ScalarSphericalElement(getFromPoint(), vertexFrame, getElement());
        ScalarSphericalElement toScalar = new ScalarSphericalElement(getToPoint(), vertexFrame, getElement());

        Scalar difference = Scalar.subtract(fromScalar, toScalar);

        // The evaluator is that of the composed difference scalar, so its availability and
        // derivative orders are the difference's own.
        return difference.getEvaluator(group);
    }

    //
    // Fields.
    //

    /**
     * The element of the spherical coordinates being computed.
     */
    @Nonnull
    private SphericalElement m_element = SphericalElement.getDefault();

    /**
     * The from Point.
     */
    private Point m_fromPoint;
    /**
     * The to Point.
     */
    private Point m_toPoint;
    /**
     * The vertex Point.
     */
    private Point m_vertex;
    /**
     * The frame in which the spherical coordinates are computed.
     */
    private ReferenceFrame m_frame;

}
