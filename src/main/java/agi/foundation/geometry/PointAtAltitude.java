package agi.foundation.geometry;

import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion1;
import agi.foundation.Motion2;
import agi.foundation.PropertyInvalidException;
import agi.foundation.celestial.CentralBody;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.UnitCartesian;
import agi.foundation.geometry.shapes.Ellipsoid;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.numericalmethods.advanced.Combinatorics;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;
import agi.foundation.time.TimeIntervalCollection1;

import javax.annotation.Nonnull;

/**
 * A point at an altitude above a reference point.
 */
public class PointAtAltitude extends Point
{
    /**
     * Initializes a new default instance.
     */
    public PointAtAltitude() {
        // Both public constructors pass through here, so the license is checked once per new
        // instance. The copy constructor skips it.
        ComponentLibrary.getModels().validateLicense();
    }

    /**
     * Initializes a new instance.
     *
     * @param referencePoint The reference point.
     * @param centralBody The central body.
     * @param altitude The altitude.
     */
    public PointAtAltitude(Point referencePoint, CentralBody centralBody, Scalar altitude) {
        this();
        m_referencePoint = referencePoint;
        m_centralBody = centralBody;
        m_altitude = altitude;
    }

    private PointAtAltitude(@Nonnull PointAtAltitude copyFrom, @Nonnull CopyContext context) {
        super(copyFrom, context);
        // All three definitional references are remapped so a deep copy points at the copied
        // altitude, point and body.
        m_altitude = (Scalar)context.updateReference(copyFrom.m_altitude);
        m_referencePoint = (Point)context.updateReference(copyFrom.m_referencePoint);
        m_centralBody = (CentralBody)context.updateReference(copyFrom.m_centralBody);
    }

    public Object clone(CopyContext context) {
        return new PointAtAltitude(this, context);
    }

    // Override checkForSameDefinition here and call checkForSameDefinition providing
    // an object of derived type. That way, derived classes need not concern themselves
    // with checking the type.
    protected final boolean checkForSameDefinition(Point target) {
        PointAtAltitude pointAtAltitude = (target instanceof PointAtAltitude ? (PointAtAltitude)target : null);

        return pointAtAltitude != null

            // check for definition without using == comparison to avoid circular reference problems.
            && areSameDefinition(m_altitude, pointAtAltitude.m_altitude)
            && areSameDefinition(m_referencePoint, pointAtAltitude.m_referencePoint)
            && areSameDefinition(m_centralBody, pointAtAltitude.m_centralBody)

            // check for sameness of derived definition
            && checkForSameDefinition(pointAtAltitude);
    }

    /**
     * An overridable method to check for the same definition.
     *
     * @param target The object to compare definition with the current object.
     * @return Returns true if the datatype, local properties it defines, and subclass reference fields
     * are equal; otherwise false.
     * CAUTION: consider carefully whether actual objects or the getDefinitionHashCode of those objects should
     * be passed to areSameDefinition. The former should be used for non-{@link Frozenable} data types
     * while the latter should be used for frozensble data types. This is because areSameDefinition uses
     * {@link DefinitionalObject#hasSameDefinition(Object)} which compares mutable-type properties more rigorously.
     */
    protected boolean checkForSameDefinition(PointAtAltitude target)
    {
        // This requires the exact class, so a subclass matches only if it overrides this method.
        return target != null && target.getClass() == PointAtAltitude.class;
    }

    @Override
    protected int computeCurrentDefinitionHashCode() {
        // This hashes the same three fields that checkForSameDefinition compares, and the two must
        // stay in step.
        return HashCode.combine(
            2006920085,
            super.computeCurrentDefinitionHashCode(),
            DefinitionalObject.getDefinitionHashCode(m_altitude),
            DefinitionalObject.getDefinitionHashCode(m_referencePoint),
            DefinitionalObject.getDefinitionHashCode(m_centralBody));
    }

    @Override
    public void enumerateDependencies(DependencyEnumerator dependencyEnumerator) {
        super.enumerateDependencies(dependencyEnumerator);
        dependencyEnumerator.enumerate(m_referencePoint);
        dependencyEnumerator.enumerate(m_centralBody);
        dependencyEnumerator.enumerate(m_altitude);
    }

    /**
     * Gets or sets the reference point. It is projected onto the central body's surface
     * before the altitude is applied.
     *
     * @exception FrozenException-Frozen
     */
    public final Point getReferencePoint() {
        return m_referencePoint;
    }
    public final void setReferencePoint(Point value) {
        throwIfFrozen();
        m_referencePoint = value;
    }

    /**
     * Gets or sets the central body whose shape is used to apply the altitude.
     *
     * @exception FrozenException-Frozen
     */
    public final CentralBody getCentralBody() {
        return m_centralBody;
    }
    public final void setCentralBody(CentralBody value) {
        throwIfFrozen();
        m_centralBody = value;
    }

    /**
     * Gets or sets the altitude to be returned, above the central body's ellipsoid surface.
     *
     * @exception FrozenException-Frozen
     */
    public final Scalar getAltitude() {
        return m_altitude;
    }
    public final void setAltitude(Scalar value) {
        throwIfFrozen();
        m_altitude = value;
    }

    @Override
    public PointEvaluator getEvaluator(EvaluatorGroup group) {
        if (group == null) {
            throw new ArgumentNullException("group");
        }

        // These are checked before deferring, because createEvaluator dereferences all three
        // fields directly.
        PropertyInvalidException.validateNonNull(getCentralBody(), "CentralBody");
        PropertyInvalidException.validateNonNull(getReferencePoint(), "ReferencePoint");
        PropertyInvalidException.validateNonNull(getAltitude(), "Altitude");

        return group.createEvaluator(new EvaluatorGroup.Callback0<PointEvaluator>(this, "createEvaluator", new Class[] {EvaluatorGroup.class}) {
            @Override
            public PointEvaluator invoke(EvaluatorGroup evaluatorGroup) {
                return PointAtAltitude.this.createEvaluator(evaluatorGroup);
            }
        });
    }

    @Nonnull
    private PointEvaluator createEvaluator(@Nonnull EvaluatorGroup evaluatorGroup) {
        // The reference point is observed in the body's fixed frame, because the ellipsoid
        // projection and normal are computed from coordinates in that frame. The result is
        // reported in the same frame.
        ReferenceFrame frame = m_centralBody.getFixedFrame();

        PointEvaluator referencePointEvaluator = GeometryTransformer.observePoint(
                            this.getReferencePoint(),
                            frame,
                            evaluatorGroup);

        ScalarEvaluator altitude = m_altitude.getEvaluator(evaluatorGroup);

        return new Evaluator(
                        evaluatorGroup,
                        referencePointEvaluator,
                        altitude,
                        m_centralBody.getShape(),
                        frame);
    }

    private static final class Evaluator extends PointEvaluator
    {
        public Evaluator(
                @Nonnull EvaluatorGroup evaluatorGroup,
                @Nonnull PointEvaluator originalEvaluator,
                @Nonnull ScalarEvaluator altitudeEvaluator,
                Ellipsoid shape,
                ReferenceFrame frame) {
            super(evaluatorGroup);

            if (originalEvaluator == null) {
                throw new ArgumentNullException("originalEvaluator");
            }

            if (altitudeEvaluator == null) {
                throw new ArgumentNullException("altitudeEvaluator");
            }

            m_originalEvaluator = originalEvaluator;
            m_altitudeEvaluator = altitudeEvaluator;
            m_ellipsoid = shape;
            m_frame = frame;
        }

        private Evaluator(@Nonnull Evaluator copyFrom, @Nonnull CopyContext context) {
            super(copyFrom, context);
            m_originalEvaluator = copyFrom.m_originalEvaluator;
            m_altitudeEvaluator = copyFrom.m_altitudeEvaluator;
            // The ellipsoid goes through the copy context. The frame is shared as is, and the
            // child evaluators are remapped by updateEvaluatorReferences.
            m_ellipsoid = (Ellipsoid)context.updateReference(copyFrom.m_ellipsoid);
            m_frame = copyFrom.m_frame;
            // Remap all of the references to copied copies.
            updateEvaluatorReferences(context);
        }

        @Override
        public void updateEvaluatorReferences(CopyContext context) {
            m_originalEvaluator = context.updateReference(m_originalEvaluator);
            m_altitudeEvaluator = context.updateReference(m_altitudeEvaluator);
        }

        @Override
        public Object clone(CopyContext context) {
            return new Evaluator(this, context);
        }

        @Override
        protected void dispose(boolean disposing) {
            // Both child evaluators are closed only on an explicit dispose.
            if (disposing) {
                m_originalEvaluator.close();
                m_altitudeEvaluator.close();
            }
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection result) {
            return EvaluatorHelper.getAvailabilityIntervals(result, m_originalEvaluator, m_altitudeEvaluator);
        }

        @Override
        public boolean isAvailable(@Nonnull JulianDate atTime) {
            return EvaluatorHelper.allEvaluatorsAreAvailable(atTime, m_originalEvaluator, m_altitudeEvaluator);
        }

        @Override
        public boolean getIsTimeVarying() {
            return EvaluatorHelper.anyEvaluatorIsTimeVarying(m_originalEvaluator, m_altitudeEvaluator);
        }

        @Override
        public boolean getIsThreadSafe() {
            return EvaluatorHelper.allEvaluatorsAreThreadSafe(m_originalEvaluator, m_altitudeEvaluator);
        }

        @Override
        public TimeIntervalCollection1<ReferenceFrame> getDefinedInIntervals() {
            return createConstantDefinedIn(m_frame);
        }

        @Override
        @Nonnull
        public Cartesian evaluate(@Nonnull JulianDate atTime) {
            // Only the reference point's projection onto the surface is used, so its own height
            // above the ellipsoid is discarded.
            Cartesian referencePoint = m_originalEvaluator.evaluate(atTime);
            Cartesian surfacePoint = m_ellipsoid.surfaceProjection(referencePoint);

            UnitCartesian normal = m_ellipsoid.surfaceNormalMotion(surfacePoint);

            // The altitude is measured along the surface normal, so a negative value places the
            // point below the surface. For example, a surface point at (6378137, 0, 0) m with
            // normal (1, 0, 0) and an altitude of 1000 gives (6379137, 0, 0).
            double altitude = m_altitudeEvaluator.evaluate(atTime);
            return Cartesian.add(surfacePoint, UnitCartesian.multiply(altitude, normal));
        }

        @Override
        @Nonnull
        public Motion1<Cartesian> evaluate(@Nonnull JulianDate atTime, int order) {
            Motion1<Cartesian> referencePointEvaluated = m_originalEvaluator.evaluate(atTime, order);
            // Get the position projected to the ellipsoid surface.
            Motion1<Cartesian> surfacePointEvaluated = m_ellipsoid.surfaceProjection(referencePointEvaluated, order);
            // Get the motion of the unit surface normal.
            Motion2<UnitCartesian, Cartesian> unitNormalEvaluated = m_ellipsoid.surfaceNormalMotion(surfacePointEvaluated, order);
            // Get the motion of the altitude.
            Motion1<Double> altitudeEvaluated = m_altitudeEvaluator.evaluate(atTime, order);

            // Combine the terms up to the highest order available from all inputs.
            int maxCommonOrder = Math.min(Math.min(Math.min(Math.min(order, referencePointEvaluated.getOrder()), surfacePointEvaluated.getOrder()), unitNormalEvaluated.getOrder()), altitudeEvaluated.getOrder());
            // The result is position + altitude * normal, and its derivatives are formed in
            // productRuleWithOtherTerms.
            Cartesian[] evaluated = productRuleWithOtherTerms(altitudeEvaluated, unitNormalEvaluated, surfacePointEvaluated, maxCommonOrder);
            return new Motion1<Cartesian>(evaluated);
        }

        @Nonnull
        private static Cartesian[] productRuleWithOtherTerms(
                @Nonnull Motion1<Double> altitude,
                @Nonnull Motion2<UnitCartesian, Cartesian> unitNormal,
                @Nonnull Motion1<Cartesian> position,
                int order) {
            Cartesian[] result = new Cartesian[order + 1];
            for (int derivative = 0; derivative < order + 1; ++derivative) {
                result[derivative] = new Cartesian();
            }

            // Each term applies the Leibniz rule: d^n(h n) = sum over k of C(n,k) h^(k) n^(n-k),
            // added to the n-th derivative of the surface position. For example, term 2 is p'' + h
            // n'' + 2 h' n' + h'' n.
            for (int term = 0; term <= order; ++term) {
                // This overwrites the zero vector set above, so every term starts from the surface
                // position's derivative of that order.
                result[term] = position.get(term);
                for (int derivative = 0; derivative <= term; ++derivative) {
                    int altitudeDerivative = derivative;
                    int normalDerivative = term - derivative;
                    Cartesian nextTerm;
                    // The undifferentiated normal is the motion's UnitCartesian value; higher
                    // derivatives are stored as Cartesian, so each case is read and multiplied
                    // with its own type.
                    if (normalDerivative == 0) {
                        nextTerm =
                            UnitCartesian.multiply(
                                (double)Combinatorics.binomialCoefficient(term, derivative)
                                    * altitude.get(altitudeDerivative),
                                (UnitCartesian)unitNormal.getValue());
                    } else {
                        nextTerm =
                            Cartesian.multiply(
                                (double)Combinatorics.binomialCoefficient(term, derivative)
                                    * altitude.get(altitudeDerivative),
                                unitNormal.get(normalDerivative));
                    }

                    result[term] = Cartesian.add(result[term], nextTerm);
                }
            }

            return result;
        }

        private ReferenceFrame m_frame;
        private Ellipsoid m_ellipsoid;
        @Nonnull
        private ScalarEvaluator m_altitudeEvaluator;
        @Nonnull
        private PointEvaluator m_originalEvaluator;
    }

    private Point m_referencePoint;
    private CentralBody m_centralBody;
    private Scalar m_altitude;
}
