package agi.foundation.geometry;

import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
import agi.foundation.Localization;
import agi.foundation.Motion1;
import agi.foundation.MotionEvaluator1;
import agi.foundation.PropertyInvalidException;
import agi.foundation.UnsupportedCaseException;
import agi.foundation.celestial.CentralBodiesFacet;
import agi.foundation.celestial.CentralBody;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.coordinates.CartographicElement;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/**
 * A time-varying scalar value that represents the CartographicElement value of a point with respect 
 * to a central body.
 * 
 * @see CartographicElement
 * @see Cartographic
 */
public class ScalarCartographicElement extends Scalar {

    //
    // Fields.
    //
    private CentralBody m_centralBody;
    private Point m_referencePoint;
    
    //
    // Construction.
    //

    /**
     * Initializes a new instance of the ScalarCartographicElement class.
     */
    public ScalarCartographicElement() {
        // The default instance uses the Earth from the current context's central bodies facet and
        // has no reference point. A reference point must be set before getEvaluator, which rejects
        // a null one.
        this(CentralBodiesFacet.getFromContext().getEarth(), null, CartographicElement.getDefault());
    }

    /**
     * Initializes a new instance of the ScalarCartographicElement class.
     * @param centralBody The body about which the Cartographic coordinates are computed.
     * @param referencePoint The reference point from which the Cartographic coordinates are calculated.
     * @param element The cartographic element.
     */
    public ScalarCartographicElement(CentralBody centralBody, Point referencePoint, @Nonnull CartographicElement element) {
        // The license is validated before any field is assigned.
        ComponentLibrary.getModels().validateLicense();

        m_centralBody = centralBody;
        m_referencePoint = referencePoint;
        // The m_element field initializer is declared further down but runs before this body, so
        // the argument stored here is the value that remains.
        m_element = element;
    }

    /**
     * Creates a copy of {@link ScalarCartographicElement}.
     * @param scalarCartographicElement The object to copy.
     * @param context The context for this clone.
     */
    protected ScalarCartographicElement(@Nonnull ScalarCartographicElement scalarCartographicElement, @Nonnull CopyContext context) {
        super(scalarCartographicElement, context);

        // The body and point go through the copy context so a deep copy can substitute its own
        // copies. The element is an enum constant and is carried over unchanged.
        m_centralBody = context.updateReference(scalarCartographicElement.m_centralBody);
        m_referencePoint = context.updateReference(scalarCartographicElement.m_referencePoint);
        m_element = scalarCartographicElement.m_element;
    }

    @Override
    public Object clone(CopyContext context) {
        return new ScalarCartographicElement(this, context);
    }

    //
    // Methods.
    //

    @Override
    protected final boolean checkForSameDefinition(Scalar other) {
        // A match needs the same definition for the element, central body and reference point,
        // plus agreement from the type-specific overload. That last call lets a subclass compare
        // its own fields without overriding this final method.
        ScalarCartographicElement otherAsScalarCartographicElement = other instanceof ScalarCartographicElement ? (ScalarCartographicElement) other : null;
        return otherAsScalarCartographicElement != null
                && DefinitionalObject.areSameDefinition(m_element, otherAsScalarCartographicElement.m_element)
                && DefinitionalObject.areSameDefinition(m_centralBody, otherAsScalarCartographicElement.m_centralBody)
                && DefinitionalObject.areSameDefinition(m_referencePoint, otherAsScalarCartographicElement.m_referencePoint)
                && this.checkForSameDefinition(otherAsScalarCartographicElement);
    }

    /**
     * Refines the implementation of checkForSameDefinition.  Derived classes should add their logic to this method.
     * 
     * @param other The object to compare.
     * @return <b>true</b> if the objects are equivalent; otherwise, <b>false</b>.
     */
    protected boolean checkForSameDefinition(ScalarCartographicElement other) {
        // The exact-class test means a subclass that does not override this overload never matches
        // a plain instance or a different subclass.
        return other != null && other.getClass() == ScalarCartographicElement.class;
    }

    @Override
    protected int computeCurrentDefinitionHashCode() {
        // The hash combines the same three fields that checkForSameDefinition compares. Keep the
        // two lists in step, or equal definitions could hash differently.
        return HashCode.combine(
                2454938,
                super.computeCurrentDefinitionHashCode(),
                DefinitionalObject.getDefinitionHashCode(m_element),
                DefinitionalObject.getDefinitionHashCode(m_centralBody),
                DefinitionalObject.getDefinitionHashCode(m_referencePoint));
    }

    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator) {
        super.enumerateDependencies(enumerator);

        // The element is an enum value, not a dependency object, so only the body and point are
        // enumerated.
        enumerator.enumerate(m_centralBody);
        enumerator.enumerate(m_referencePoint);
    }

    /**
     * Gets the body about which the element will be computed.
     * 
     * @see #getReferencePoint()
     * @return The body about which the element will be computed.
     */
    public final CentralBody getCentralBody() {
        return m_centralBody;
    }

    /**
     * Sets the body about which the element will be computed.
     * 
     * @see #setReferencePoint(Point)
     * @param value The body about which the element will be computed.
     */
    public final void setCentralBody(CentralBody value) {
        // Changes are refused once the object is frozen, and the same holds for every setter here.
        throwIfFrozen();
        m_centralBody = value;
    }

    /**
     * Gets the reference point from which the
     * element will be computed.
     *
     * @see #getCentralBody()
     * @return The reference point from which
     *      the element will be computed.
     */
    public final Point getReferencePoint() {
        return m_referencePoint;
    }

    /**
     * Sets the reference point from which
     * the Cartographic coordinates will be computed.
     *
     * @see #setCentralBody(CentralBody)
     * @param value The reference point
     *      from which the Cartographic coordinates will be computed.
     */
    public final void setReferencePoint(Point value) {
        throwIfFrozen();
        m_referencePoint = value;
    }

    /**
     * Gets the cartographic element type.
     * @return The cartographic element type.
     */
    @Nonnull
    public final CartographicElement getElement() {
        return m_element;
    }

    /**
     * Sets the cartographic element type.
     * @param value The cartographic element type.
     */
    public final void setElement(@Nonnull CartographicElement value) {
        throwIfFrozen();
        m_element = value;
    }

    @Override
    public ScalarEvaluator getEvaluator(EvaluatorGroup group) {
        if (group == null) {
            throw new ArgumentNullException("group");
        }

        // Missing properties are reported now, at request time, rather than inside the creation
        // callback.
        PropertyInvalidException.validateNonNull(getCentralBody(), "CentralBody");
        PropertyInvalidException.validateNonNull(getReferencePoint(), "ReferencePoint");

        // Creation is routed through the group's callback instead of being built directly, so the
        // group decides when createEvaluator runs.
        return group.createEvaluator(new EvaluatorGroup.Callback0<ScalarEvaluator>(this, "createEvaluator", EvaluatorGroup.class) {
            @Override
            public ScalarEvaluator invoke(EvaluatorGroup evaluatorGroup) {
                return ScalarCartographicElement.this.createEvaluator(evaluatorGroup);
            }
        });        
    }

    @Nonnull
    private ScalarCartographicElementEvaluator createEvaluator(@Nonnull EvaluatorGroup group) {
        // The central body supplies the reference point's cartographic motion. Picking out the
        // single element happens in the nested evaluator.
        MotionEvaluator1<Cartographic> evaluator = getCentralBody().observeCartographicPoint(getReferencePoint(), group);

        return new ScalarCartographicElementEvaluator(group, evaluator, getElement());
    }
    
    //
    // Fields.
    //

    @Nonnull
    private CartographicElement m_element = CartographicElement.getDefault();

    //
    // Nested types.
    //

    private static final class ScalarCartographicElementEvaluator extends ScalarEvaluator {

        //
        // Construction.
        //
        
        /**
         * Initializes a new instance of the {@link ScalarCartographicElementEvaluator} class.
         * @param evaluatorGroup The evaluator group.
         * @param evaluator The structure evaluator.
         * @param element The Cartographic component the scalar value represents.
         */
        public ScalarCartographicElementEvaluator(@Nonnull EvaluatorGroup evaluatorGroup, @Nonnull MotionEvaluator1<Cartographic> evaluator, @Nonnull CartographicElement element) {
            // This evaluator wraps a cartographic motion evaluator and returns one component of
            // its result. The wrapped evaluator is required; the element is stored as given.
            super(evaluatorGroup);
            
            if (evaluator == null) {
                throw new ArgumentNullException("evaluator");
            }

            m_evaluator = evaluator;
            m_element = element;
        }

        /**
         * Creates a copy of {@link ScalarCartographicElementEvaluator}.
         * @param other The evaluator to copy.
         * @param context The context for this clone.
         */
        private ScalarCartographicElementEvaluator(@Nonnull ScalarCartographicElementEvaluator other, @Nonnull CopyContext context) {
            super(other, context);
            // The source's wrapped evaluator is taken first, then passed through
            // updateEvaluatorReferences so the copy context can swap in its own copy.
            m_evaluator = other.m_evaluator;
            m_element = other.m_element;
            updateEvaluatorReferences(context);
        }

        @Override
        public void updateEvaluatorReferences(CopyContext context) {
            m_evaluator = context.updateReference(m_evaluator);
        }

        @Override
        public Object clone(CopyContext context) {
            return new ScalarCartographicElementEvaluator(this, context);
        }

        @Override
        protected void dispose(boolean disposing) {
            // The flag closes the wrapped evaluator at most once, and only on an explicit dispose,
            // that is, when disposing is true.
            if (!m_isDisposed && disposing) {
                m_isDisposed = true;
                m_evaluator.close();
            }
        }

        //
        // Properties.
        //

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection destination) {
            // Availability, time variance and thread safety are all delegated to the wrapped
            // evaluator; extracting one element adds no state of its own.
            return m_evaluator.getAvailabilityIntervals(destination);
        }

        @Override
        public boolean isAvailable(@Nonnull JulianDate time) {
            return m_evaluator.isAvailable(time);
        }

        @Override
        public boolean getIsTimeVarying() {
            return m_evaluator.getIsTimeVarying();
        }

        @Override
        public boolean getIsThreadSafe() {
            return m_evaluator.getIsThreadSafe();
        }

        //
        // Methods.
        //
        @Override
        public Double evaluate(@Nonnull JulianDate time) {
            Cartographic orientation = m_evaluator.evaluate(time);

            // Only HEIGHT, LATITUDE and LONGITUDE are handled; any other element throws
            // UnsupportedCaseException.
            switch (m_element) {
                case HEIGHT:
                    return orientation.getHeight();
                case LATITUDE:
                    return orientation.getLatitude();
                case LONGITUDE:
                    return orientation.getLongitude();
                default:
                    throw new UnsupportedCaseException(Localization.getUnsupportedEnumerationValue());
            }
        }
        
        @Override
        @Nonnull
        public Motion1<Double> evaluate(@Nonnull JulianDate time, int desiredOrder) {
            Motion1<Cartographic> orientationMotion = m_evaluator.evaluate(time, desiredOrder);
            // The wrapped result may carry fewer derivatives than requested, so the order is
            // capped at what it supplied. For example, desiredOrder 2 against a result of order 1
            // gives the value and first derivative only.
            int order = Math.min(desiredOrder, orientationMotion.getOrder());
            
            switch (m_element) {
                case HEIGHT:
                    switch (order) {
                        case 0:
                            return new Motion1<Double>(orientationMotion.getValue().getHeight());
                        case 1:
                            return new Motion1<Double>(
                                                       orientationMotion.getValue().getHeight(),
                                                       orientationMotion.getFirstDerivative().getHeight());
                        // Any order of 2 or more returns the value and the first two derivatives,
                        // so a request for order 3 is truncated to 2. The same holds for latitude
                        // and longitude below.
                        default:
                            return new Motion1<Double>(
                                                       orientationMotion.getValue().getHeight(),
                                                       orientationMotion.getFirstDerivative().getHeight(),
                                                       orientationMotion.getSecondDerivative().getHeight());
                    }                    
                case LATITUDE:
                    switch (order) {
                        case 0:
                            return new Motion1<Double>(orientationMotion.getValue().getLatitude());
                        case 1:
                            return new Motion1<Double>(
                                                        orientationMotion.getValue().getLatitude(),
                                                        orientationMotion.getFirstDerivative().getLatitude());
                        default:
                            return new Motion1<Double>(
                                                        orientationMotion.getValue().getLatitude(),
                                                        orientationMotion.getFirstDerivative().getLatitude(),
                                                        orientationMotion.getSecondDerivative().getLatitude());
                    }
                case LONGITUDE:
                    switch (order) {
                        case 0:
                            return new Motion1<Double>(orientationMotion.getValue().getLongitude());
                        case 1:
                            return new Motion1<Double>(
                                                        orientationMotion.getValue().getLongitude(),
                                                        orientationMotion.getFirstDerivative().getLongitude());
                        default:
                            return new Motion1<Double>(
                                                        orientationMotion.getValue().getLongitude(),
                                                        orientationMotion.getFirstDerivative().getLongitude(),
                                                        orientationMotion.getSecondDerivative().getLongitude());
                    }                
                default:
                    throw new UnsupportedCaseException(Localization.getUnsupportedEnumerationValue());
            }
        }

        //
        // Fields.
        //

        /**
         * The cartographic element.
         */
        @Nonnull
        private CartographicElement m_element = CartographicElement.getDefault();

        private boolean m_isDisposed;
        @Nonnull private MotionEvaluator1<Cartographic> m_evaluator;
    }

}
