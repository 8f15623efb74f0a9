package agi.foundation.celestial;

import agi.foundation.ComponentLibrary;
import agi.foundation.Evaluator;
import agi.foundation.EvaluatorGroup;
import agi.foundation.PropertyInvalidException;
import agi.foundation.SignalDirection;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.ArrayHelper;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.UnitCartesian;
import agi.foundation.geometry.GeometryTransformer;
import agi.foundation.geometry.Point;
import agi.foundation.geometry.ReferenceFrame;
import agi.foundation.geometry.Scalar;
import agi.foundation.geometry.Vector;
import agi.foundation.geometry.VectorApparentDisplacement;
import agi.foundation.geometry.VectorEvaluator;
import agi.foundation.geometry.VectorTrueDisplacement;
import agi.foundation.geometry.VectorVelocity;
import agi.foundation.geometry.shapes.Ellipsoid;
import agi.foundation.geometry.shapes.EllipsoidType;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * An abstract base class for defining occultations.
 */
public abstract class ScalarOccultation extends Scalar {

    /**
     * Initializes a new instance, not initialized with any objects.
     */
    protected ScalarOccultation() {
        ComponentLibrary.getModels().validateLicense();

        m_occludingBodies = new ArrayList<CentralBody>();

        // This assignment runs after the field initializer, so a new instance starts with
        // light-time delay and aberration correction rather than the value from
        // RadiationVectorType.getDefault().
        m_vectorType = RadiationVectorType.CORRECT_FOR_LIGHT_TIME_DELAY_AND_ABERRATION;
    }

    /**
     * Initializes a new instance.
     *
     * @param illuminatingBody
     * 		The illuminating body.
     *
     * @param targetPoint
     * 		The target point.
     *
     * @param occludingBodies
     * 		A comma-delimited list of occluding bodies.
     */
    protected ScalarOccultation(CentralBody illuminatingBody, Point targetPoint, @Nonnull CentralBody... occludingBodies) {
        // Chaining to the no-argument constructor checks the license and sets the default vector
        // type before the argument is checked.
        this();
        if (occludingBodies == null) {
            throw new ArgumentNullException("occludingBodies");
        }

        m_targetPoint = targetPoint;
        m_illuminatingBody = illuminatingBody;
        // The bodies are copied into a new ArrayList, so the list can grow and later changes to
        // the caller's array do not reach it.
        m_occludingBodies = new ArrayList(ArrayHelper.arrayAsList(occludingBodies));
    }

    /**
     * Initializes a new instance from an existing instance.
     *
     * @param source
     *		The occultation to copy.
     *
     * @param context
     * 		How the copy should be created.
     */
    protected ScalarOccultation(@Nonnull final ScalarOccultation source, @Nonnull final CopyContext context) {
        super(source, context);

        m_vectorType = source.m_vectorType;

        m_targetPoint = context.updateReference(source.m_targetPoint);
        m_illuminatingBody = context.updateReference(source.m_illuminatingBody);
        m_inertialFrame = context.updateReference(source.m_inertialFrame);

        // Each body is mapped through the context and keeps its position, because the evaluator
        // helpers pair results with occluding bodies by index.
        m_occludingBodies = new ArrayList<CentralBody>();

        for (int i = 0; i < source.m_occludingBodies.size(); i++) {
            m_occludingBodies.add(context.updateReference(source.m_occludingBodies.get(i)));
        }
    }

    /**
     * Gets a value indicating whether the two objects are the same definition.
     *
     * @param other
     * 		The other object to use for comparison.
     *
     * @return
     * 		true if the two objects have the same definition; otherwise false.
     */
    @Override
    protected final boolean checkForSameDefinition(final Scalar other) {
      ScalarOccultation occultation = other instanceof ScalarOccultation ? (ScalarOccultation)other : null;
        // The last call has a ScalarOccultation argument, so it binds to the abstract overload in
        // the derived class, not back to this method. Keep these fields in step with
        // computeCurrentDefinitionHashCode.
        return occultation != null &&
                areSameDefinition(m_targetPoint, occultation.m_targetPoint) &&
                areSameDefinition(m_illuminatingBody, occultation.m_illuminatingBody) &&
                areSameDefinition(m_inertialFrame, occultation.m_inertialFrame) &&
                DefinitionalObject.collectionItemsAreSameDefinition(m_occludingBodies, occultation.m_occludingBodies) &&
                areSameDefinition(m_vectorType, occultation.m_vectorType) &&
                checkForSameDefinition(occultation);
    }

    /**
     * When overridden in a derived class, gets a value indicating whether the two objects are the same definition.
     *
     * @param other
     * 		The other object to use for comparison.
     *
     * @return
     * 		true if the two objects have the same definition; otherwise false.
     */
    protected abstract boolean checkForSameDefinition(final ScalarOccultation other);

    /**
     * Computes the current definition hash code.
     *
     * @return
     * 		The definition hash code for the current state of this object.
     */
    @Override
    protected int computeCurrentDefinitionHashCode() {
        // Hashes the same fields that checkForSameDefinition compares, so equal definitions give
        // equal hash codes.
        return HashCode.combine(
                12983745,
                super.computeCurrentDefinitionHashCode(),
                DefinitionalObject.getDefinitionHashCode(m_vectorType),
                DefinitionalObject.getDefinitionHashCode(m_illuminatingBody),
                DefinitionalObject.getDefinitionHashCode(m_inertialFrame),
                DefinitionalObject.getDefinitionHashCode(m_targetPoint),
                DefinitionalObject.getCollectionHashCode(m_occludingBodies));
    }

    /**
     * Enumerate the dependencies of this object.
     * Subclasses that contain other dependencies such as properties or fields should override this method.
     *
     * @param enumerator
     * 		Gets the enumerator to call for each dependency.
     */
    @Override
    public void enumerateDependencies(final DependencyEnumerator enumerator) {
        super.enumerateDependencies(enumerator);

        enumerator.enumerate(m_illuminatingBody);

        enumerator.enumerate(m_inertialFrame);

        enumerator.enumerateCollection(m_occludingBodies);

        enumerator.enumerate(m_targetPoint);
    }

    /**
     * Gets or sets the point on the object that is tracked by this calculation.
     */
    public final Point getTargetPoint() {
        return m_targetPoint;
    }

    public final void setTargetPoint(final Point value) {
        throwIfFrozen();

        m_targetPoint = value;
    }

    private Point m_targetPoint;

    /**
     * Gets or sets the illuminating body of this occultation.
     */
    public final CentralBody getIlluminatingBody() {
        return m_illuminatingBody;
    }

    public final void setIlluminatingBody(final CentralBody value) {
        throwIfFrozen();

        m_illuminatingBody = value;
    }

    private CentralBody m_illuminatingBody;

    /**
     * Gets or sets the inertial frame used to compute the aberrated lines of sight for this
     * occulation.  Values of null will default to the
     * illuminating body's <seealso cref="CentralBody#getInertialFrame"/>.
     */
    public final ReferenceFrame getInertialFrame() {
        return m_inertialFrame;
    }

    public final void setInertialFrame(final ReferenceFrame value) {
        throwIfFrozen();

        m_inertialFrame = value;
    }

    private ReferenceFrame m_inertialFrame;

    /**
     * Gets a <seealso cref="List&lt;T&gt;"/> of <seealso cref="CentralBody"/> that may occlude the <seealso cref="ScalarOccultation"/>.
     */
    @SuppressWarnings("unchecked")
    @Nonnull
    public final List<CentralBody> getOccludingBodies() {
        // Returns the backing list itself, so edits made through it change this definition
        // directly.
        return m_occludingBodies;
    }

    @Nonnull
    private ArrayList<CentralBody> m_occludingBodies;

    /**
     * Gets or sets which vector type will be used.
     *
     * <p>
     * The <b>VectorType</b> determines if the line of sight vector will be an apparent vector or
     * true vector.  Apparent vector computations take aberration into account, while true vector
     * computations do not.
     * </p>
     */
    @Nonnull
    public final RadiationVectorType getVectorType() {
        return m_vectorType;
    }

    public final void setVectorType(@Nonnull final RadiationVectorType value) {
        throwIfFrozen();

        m_vectorType = value;
    }

    @Nonnull
    private RadiationVectorType m_vectorType = RadiationVectorType.getDefault();

    /**
     * Create eclipse angles (angular size and angle separation
     * of eclipsing body and illuminating body as viewed from the
     * point of interest) for two bodies
     *
     * @param eclipseBody Eclipsing <seealso cref="Ellipsoid"/>
     * @param eclipsePosition Position of the eclipsing body with respect to
     * the center point of interest.
     * @param illumBody Illuminating <seealso cref="Ellipsoid"/>
     * @param illumPosition Position of the illuminating body with respect
     * to the center point of interest
     * @return Array containing three angles in radians.
     * The first angle is the angular separation between the
     * center of the eclipsing body and the illuminating body
     * as viewed from the point of interest.  The second angle
     * is the apparent angular radius
     * of the eclipsing body.  The third angle is the apparent
     * angular radius of the illuminating body.  All three angles are
     * as viewed from the point of interest.
     */
    @Nonnull
    protected static double[] eclipseAngles(@Nonnull final Ellipsoid eclipseBody, @Nonnull final Cartesian eclipsePosition, @Nonnull final Cartesian illumPosition, @Nonnull final Ellipsoid illumBody) {
        // The parameter order here is eclipse body, eclipse position, illuminating position,
        // illuminating body. Both positions point from the point of interest to the body centers.
        if (eclipseBody == null) {
            throw new ArgumentNullException("eclipseBody");
        }

        if (illumBody == null) {
            throw new ArgumentNullException("illumBody");
        }

        // Three angles in radians.
        // The first angle is the angular separation between the center of the eclipsing body and
        // the illuminating body as viewed from the point of interest.  The second angle is the
        // apparent angular radius of the eclipsing body.  The third angle is the apparent angular radius
        // of the illuminating body.  All three angles are as viewed from the point of interest.
        double[] angles = new double[3];

        // separation vector between eclipsing body and illuminating body
        Cartesian negEclipsePosition = eclipsePosition.invert();
        // Negated positions place the point of interest relative to each body's center, which is
        // what the ellipsoid tests expect.
        Cartesian negIllumPosition = illumPosition.invert();
        Cartesian separation = Cartesian.subtract(illumPosition, eclipsePosition);
        // This is the unit vector along illumPosition itself, not along its inverse.
        UnitCartesian negIllumUnitPosition = illumPosition.normalize();

        if (eclipseBody.isAtCenter((negEclipsePosition))) {
            // If the point of interest is at the center of the eclipsing body:
            // separation angle = 0, eclipsing angle = 2PI, and illuminating angle = 0.1
            angles[0] = 0.0;
            // These fixed values are returned whatever illumPosition is.
            angles[1] = 2.0 * Math.PI;
            angles[2] = 0.1;
        } else if (eclipseBody.isAtOrBeneathSurface(negEclipsePosition)) {
            // If the point of interest is at or beneath the surface of the eclipsing body:
            angles[0] = negIllumUnitPosition.angleBetween(eclipseBody.surfaceNormalMotion(negEclipsePosition).invert());
            angles[1] = Math.PI / 2.0;
            // A point on the illuminating body's surface gets the same PI/2 radius.
            if (illumBody.isAtSurface(negIllumPosition)) {
                angles[2] = Math.PI / 2.0;
            } else {
                // For a sphere the angular radius is asin(a/d). For example, a = 1 and d = 2 give
                // asin(0.5), about 0.524 rad.
                angles[2] =
                        illumBody.getEllipsoidType() == EllipsoidType.SPHERE ?
                                Math.asin(illumBody.getSemimajorAxisLength() / negIllumPosition.getMagnitude()) :
                                calculateAngularWidth(negIllumPosition, separation.invert(), illumBody, angles[0]);
            }
        } else {
            // General case
            angles[0] = negIllumUnitPosition.angleBetween(eclipsePosition.normalize());
            // An eclipsing body farther away than the illuminating body gets 2PI added, which puts
            // angles[0] in [2PI, 3PI]. For example, a 0.1 rad separation becomes about 6.383.
            // Readers of the result must allow for this offset.
            if (eclipsePosition.getMagnitudeSquared() > illumPosition.getMagnitudeSquared()) {
                angles[0] += 2.0 * Math.PI;
            }
            // The asin argument stays at or below 1 for a sphere here, because this branch is only
            // reached with the point outside the eclipsing body.
            angles[1] =
                    eclipseBody.getEllipsoidType() == EllipsoidType.SPHERE ?
                        Math.asin(eclipseBody.getSemimajorAxisLength() / eclipsePosition.getMagnitude()) :
                        calculateAngularWidth(negEclipsePosition, separation, eclipseBody, angles[0]);
            angles[2] =
                    illumBody.getEllipsoidType() == EllipsoidType.SPHERE ?
                            Math.asin(illumBody.getSemimajorAxisLength() / negIllumPosition.getMagnitude()) :
                            calculateAngularWidth(negIllumPosition, separation.invert(), illumBody, angles[0]);
        }

        return angles;
    }

    /**
     * Calculates the angular width of an ellipsoid.
     *
     * @param eigthVector
     * 		The eigth vector.
     *
     * @param firstVector
     * 		The first vector.
     *
     * @param body
     * 		The body.
     *
     * @param firstAngle
     * 		The first angle.
     */
    private static double calculateAngularWidth(@Nonnull final Cartesian eigthVector, @Nonnull final Cartesian firstVector, @Nonnull final Ellipsoid body, final double firstAngle) {
        // With the arguments used by eclipseAngles, this difference is the vector from the point
        // of interest to the other body. For the eclipsing body it equals illumPosition, and for
        // the illuminating body it equals eclipsePosition.
        UnitCartesian zUnitVector = Cartesian.subtract(firstVector, eigthVector).normalize();

        UnitCartesian xUnitVector = new UnitCartesian();
        // At a separation of 0 or PI the point, the body center and the other body lie on one
        // line, so the cross product below would vanish. A fixed axis is used instead.
        if ((firstAngle == Math.PI) || (firstAngle == 0.0)) {
            // When z lies along the Z axis, crossing with the Z axis would also vanish, so the Y
            // axis is used.
            if (Math.abs(zUnitVector.getZ()) == 1.0) {
                xUnitVector = new UnitCartesian(0.0, 1.0, 0.0);
            } else {
              xUnitVector = new UnitCartesian(0.0, 0.0, 1.0).cross(Cartesian.toCartesian(zUnitVector)).normalize();
            }
        } else {
          // This gives the normal to the plane holding the point, the body center and the
          // direction to the other body.
          xUnitVector = zUnitVector.cross(eigthVector.invert()).normalize();
        }

        Cartesian[] tangents = body.tangents(eigthVector, xUnitVector);
        if (tangents.length < 2) {
            // For consistency with the spheroid case, calculate something
            return Math.asin(body.getSemimajorAxisLength() / eigthVector.getMagnitude());
        }
        // Offsets from the point to each tangent point. The tangent with the larger projection
        // onto the z direction is chosen.
        Cartesian tangent1 = Cartesian.subtract(tangents[0], eigthVector);
        Cartesian tangent2 = Cartesian.subtract(tangents[1], eigthVector);
        // The ratio is the tangent point's distance from the center over the point's distance from
        // the center. For a sphere it reduces to asin(a/d). Ratios of 1 or more return PI/2 so
        // asin never sees an argument above 1.
        return
                (Math.abs(tangent1.dot(Cartesian.toCartesian(zUnitVector))) > Math.abs(tangent2.dot(Cartesian.toCartesian(zUnitVector)))) ?
                tangents[0].getMagnitude() / eigthVector.getMagnitude() >= 1 ? Math.PI/2 : Math.asin(tangents[0].getMagnitude() / eigthVector.getMagnitude()) :
                tangents[1].getMagnitude() / eigthVector.getMagnitude() >= 1 ? Math.PI/2 : Math.asin(tangents[1].getMagnitude() / eigthVector.getMagnitude());
    }

    /**
     * Gets a list of <seealso cref="EvaluatorEclipseType"/> evaluators for an occultation.
     *
     * @param group
     * 		The group to which the evaluator will be added.
     *
     * @return
     * 		A list of evaluators of <seealso cref="EclipseType"/>.
     */
    @Nonnull
    public abstract List<Evaluator<EclipseType>> getEclipseTypeEvaluators(@Nonnull final EvaluatorGroup group);

    public final List<Evaluator<EclipseType>> getEclipseTypeEvaluators() {
        // Delegates to the group overload and lets EvaluatorGroup supply and optimize the group.
        return EvaluatorGroup.getOptimized(new EvaluatorGroup.Callback0<List<Evaluator<EclipseType>>>() {
            @Override
            public List<Evaluator<EclipseType>> invoke(EvaluatorGroup group) {
                return getEclipseTypeEvaluators(group);
            }
        });
    }

    /**
     * (For internal use.) The logic necessary to create occultation evaulators.
     *
     * @param group
     * 		The group that this evaluator should belong to.
     *
     * @param index
     * 		The index of the current line of sight to compute eclipse data for.
     *
     * @param vectorType
     * 		The vector type.
     *
     * @param losEvaluators
     * 		An evaluator for the line of sight to the occluding body.
     *
     * @param rotEvaluators
     * 		An evaluator for the line of sight to the illuminating body.
     *
     * @param eclipseBodies
     * 		The eclipsing body array.
     *
     * @param illumBodies
     * 		An array receiving the shape of the illuminating body.
    */
    @Deprecated
    @Internal
    public final void createEvaluatorHelper(@Nonnull final EvaluatorGroup group, final int index, @Nonnull final RadiationVectorType vectorType, @Nonnull final VectorEvaluator[] losEvaluators, @Nonnull final VectorEvaluator[] rotEvaluators, @Nonnull final Ellipsoid[] eclipseBodies, @Nonnull final Ellipsoid[] illumBodies) {
        // Each output array is a one-slot holder, and only slot 0 is written. An index outside the
        // list throws from ArrayList.get.
        PropertyInvalidException.validateNonNull(getTargetPoint(), "TargetPoint");

        PropertyInvalidException.validateNonNull(getIlluminatingBody(), "IlluminatingBody");

        PropertyInvalidException.validateNonNull(getOccludingBodies(), "OccludingBodies");

        if (getOccludingBodies().get(index) == null) {
            throw new PropertyInvalidException("OccludingBodies[" + index + "]", PropertyInvalidException.PropertyCannotBeNull);
        }

        // Pull references from this scalar into procedural variables
        CentralBody occBody = getOccludingBodies().get(index);
        eclipseBodies[0] = occBody.getShape();
        // This slot is overwritten with the same shape on every call for the same instance.
        illumBodies[0] = getIlluminatingBody().getShape();
        // for aberrated line of sight computations
        ReferenceFrame refFrame = (m_inertialFrame != null ? m_inertialFrame : getIlluminatingBody().getInertialFrame());
        Vector lineOfSight = null;
        Vector illumLineOfSight = null;
        // The vectorType argument decides this, not the stored vector type. Any value other than
        // TRUE_POSITION builds aberrated apparent vectors.
        if ( vectorType == RadiationVectorType.TRUE_POSITION) {
            lineOfSight = new VectorTrueDisplacement( getTargetPoint(), occBody.getCenterOfMassPoint() );
            illumLineOfSight = new VectorTrueDisplacement( getTargetPoint(), getIlluminatingBody().getCenterOfMassPoint() );
        } else {
            lineOfSight = new VectorApparentDisplacement(getTargetPoint(), occBody.getCenterOfMassPoint(), refFrame, SignalDirection.RECEIVE, 5e-05, new VectorVelocity(getTargetPoint(), refFrame));
            ((VectorApparentDisplacement) lineOfSight).setConserveDistanceForAberration(true);
            illumLineOfSight = new VectorApparentDisplacement(getTargetPoint(), getIlluminatingBody().getCenterOfMassPoint(), refFrame, SignalDirection.RECEIVE, 5e-05, new VectorVelocity(getTargetPoint(), refFrame));
            ((VectorApparentDisplacement) illumLineOfSight).setConserveDistanceForAberration(true);
        }

        // Observe both lines of sight in the occluding body's principal axes.
        losEvaluators[0] = GeometryTransformer.observeVector((Vector)lineOfSight, occBody.getPrincipalFrame().getAxes(), group );
        // The illuminating line of sight is also expressed in the occluding body's principal axes,
        // so both vectors share axes with that body's shape.
        rotEvaluators[0] = GeometryTransformer.observeVector((Vector)illumLineOfSight, occBody.getPrincipalFrame().getAxes(), group );
    }

    /**
     * (For internal use) The logic necessary to create occultation evaulators.
     *
     * @param group
     * 		The group that this evaluator should belong to.
     *
     * @param vectorType
     * 		The vector type.
     *
     * @param losEvaluators
     * 		An array list of evaluators for the lines of sight to the occluding bodies.
     *
     * @param rotEvaluators
     * 		An array list of evaluators for the lines of sight to the illuminating body.
     *
     * @param eclipseBodies
     * 		A list of eclipsing bodies.
     *
     * @param illumBodies
     * 		An array receiving the shape of the illuminating body.
    */
    @SuppressWarnings("unchecked")
    protected final void createEvaluatorHelper(final EvaluatorGroup group, @Nonnull final RadiationVectorType vectorType, @Nonnull final ArrayList<VectorEvaluator>[] losEvaluators, @Nonnull final ArrayList<VectorEvaluator>[] rotEvaluators, @Nonnull final ArrayList<Ellipsoid>[] eclipseBodies, @Nonnull final Ellipsoid[] illumBodies) {
        PropertyInvalidException.validateNonNull(getTargetPoint(), "TargetPoint");

        PropertyInvalidException.validateNonNull(getIlluminatingBody(), "IlluminatingBody");

        PropertyInvalidException.validateNonNull(getOccludingBodies(), "OccludingBodies");

        // Every entry is checked before any evaluator is built, so a null body fails before
        // anything is added to the group.
        for (int countCentralBodies = 0; countCentralBodies < getOccludingBodies().size(); countCentralBodies++) {
            if (getOccludingBodies().get(countCentralBodies) == null) {
                throw new PropertyInvalidException("OccludingBodies[" + countCentralBodies + "]", PropertyInvalidException.PropertyCannotBeNull);
            }
        }

        // Fresh lists are placed in slot 0, and any previous contents of the holders are replaced.
        losEvaluators[0] = new ArrayList<VectorEvaluator>();
        rotEvaluators[0] = new ArrayList<VectorEvaluator>();
        eclipseBodies[0] = new ArrayList<Ellipsoid>();
        illumBodies[0] = getIlluminatingBody().getShape();

        // For each occulting body create the line of sight evaluators
        for (int countCentralBodies = 0; countCentralBodies < getOccludingBodies().size(); countCentralBodies++) {
            Ellipsoid occlBodies = null;
            VectorEvaluator losEvalA = null;
            VectorEvaluator rotEvalA = null;
            Ellipsoid[] shapeA = {null};
            VectorEvaluator[] losEvalT = {null};
            VectorEvaluator[] rotEvalT = {null};
            createEvaluatorHelper(group, countCentralBodies, vectorType, losEvalT, rotEvalT, shapeA, illumBodies);
            occlBodies = shapeA[0];
            rotEvalA = rotEvalT[0];
            losEvalA = losEvalT[0];
            losEvaluators[0].add(losEvalA);
            rotEvaluators[0].add(rotEvalA);
            eclipseBodies[0].add(occlBodies);
        }
    }
}
