package agi.foundation.celestial;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion1;
import agi.foundation.Motion2;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.Converter;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.coordinates.AngleAxisRotation;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.coordinates.RotationalTransformation;
import agi.foundation.coordinates.UnitCartesian;
import agi.foundation.coordinates.UnitQuaternion;
import agi.foundation.geometry.Axes;
import agi.foundation.geometry.AxesEvaluator;
import agi.foundation.geometry.PointEvaluator;
import agi.foundation.geometry.ReferenceFrame;
import agi.foundation.geometry.VectorEvaluator;
import agi.foundation.geometry.shapes.Ellipsoid;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.infrastructure.IIsTimeVarying;
import agi.foundation.infrastructure.IThreadAware;
import agi.foundation.time.IAvailability;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;
import agi.foundation.time.TimeIntervalCollection1;

import javax.annotation.Nonnull;

/** 
 This class is a base class for evaluating refracted vectors.  It contains most of 
 the logic required to perform refraction.
*/
@Deprecated
@Internal
public abstract class RefractedVectorEvaluator extends VectorEvaluator {
	/**
	 * Set by the first dispose(true) so that later calls close nothing again.
	 */
	private boolean m_isDisposed;
	@Nonnull
	private Ellipsoid m_centralBodyShape;
	@Nonnull
	private AxesEvaluator m_initialPointToCentralBodyFixedTransform;
	@Nonnull
	private PointEvaluator m_initialPointCentralBodyFixedEvaluator;
	@Nonnull
	private PointEvaluator m_initialPointEvaluator;
	@Nonnull
	private VectorEvaluator m_displacementCentralBodyFixedEvaluator;

	/** 
	 Initializes a new instance of  {@link RefractedVectorEvaluator} with the specified
	 parameters.

	 @param group The group of evaluators that contains common evaluators to this evaluator chain.
	 @param centralBodyShape The central body shape that the vector is refracted against.
	 @param initialPointToCentralBodyFixedTransform An evaluator for the orientation of the source point's rotating reference
	 		frame with respect to
	 a central-body-fixed coordinate system that points in the direction of the refracted
	 displacement (the non-refracted displacement expressed in the source point's rotating
	 coordinates).
	 @param initialPointEvaluator An evaluator for the source point of the vector.
	 @param initialPointCentralBodyFixedEvaluator An evaluator for the source point of the vector expressed in a central body fixed coordinate
	 frame.
	 @param displacementCentralBodyFixedEvaluator An evaluator for the non-refracted displacement from the source to the target point
	 expressed
	 in the central body fixed frame.
	*/
	protected RefractedVectorEvaluator(@Nonnull final EvaluatorGroup group, @Nonnull final Ellipsoid centralBodyShape, @Nonnull final AxesEvaluator initialPointToCentralBodyFixedTransform, @Nonnull final PointEvaluator initialPointEvaluator, @Nonnull final PointEvaluator initialPointCentralBodyFixedEvaluator, @Nonnull final VectorEvaluator displacementCentralBodyFixedEvaluator) {
		super(group);
		// The null checks run after super(group), so a null argument throws only once the base has
		// been constructed.
		if (centralBodyShape == null) {
			throw new ArgumentNullException("centralBodyShape");
		}
		if (initialPointToCentralBodyFixedTransform == null) {
			throw new ArgumentNullException("initialPointToCentralBodyFixedTransform");
		}
		if (initialPointEvaluator == null) {
			throw new ArgumentNullException("initialPointEvaluator");
		}
		if (initialPointCentralBodyFixedEvaluator == null) {
			throw new ArgumentNullException("initialPointCentralBodyFixedEvaluator");
		}
		if (displacementCentralBodyFixedEvaluator == null) {
			throw new ArgumentNullException("displacementCentralBodyFixedEvaluator");
		}

		m_centralBodyShape = centralBodyShape;
		m_initialPointEvaluator = initialPointEvaluator;
		m_initialPointToCentralBodyFixedTransform = initialPointToCentralBodyFixedTransform;
		m_initialPointCentralBodyFixedEvaluator = initialPointCentralBodyFixedEvaluator;
		m_displacementCentralBodyFixedEvaluator = displacementCentralBodyFixedEvaluator;
	}

	/**
	 * Initializes a new instance of the {@link RefractedVectorEvaluator} class that is a deep copy of an existing instance.
	 *
	 * @param source The source from which to copy.
	 * @param context The helper object for performing the copy.
	 */
	protected RefractedVectorEvaluator(@Nonnull final RefractedVectorEvaluator source, @Nonnull final CopyContext context) {
		super(source, context);
		m_centralBodyShape = source.m_centralBodyShape;
		m_initialPointCentralBodyFixedEvaluator = source.m_initialPointCentralBodyFixedEvaluator;
		m_initialPointToCentralBodyFixedTransform = source.m_initialPointToCentralBodyFixedTransform;
		m_displacementCentralBodyFixedEvaluator = source.m_displacementCentralBodyFixedEvaluator;
		m_initialPointEvaluator = source.m_initialPointEvaluator;
		// The fields first hold the source's references. This remaps all five through the context
		// so the copy points at the copied counterparts where the context maps them.
		this.updateEvaluatorReferences(context);
	}

	/**
	 * Updates the references held by this instance to the ones mapped by the copy context.
	 *
	 * @param context The copy context object.
	 */
	public void updateEvaluatorReferences(final CopyContext context) {
		m_centralBodyShape = context.updateReference(m_centralBodyShape);
		m_initialPointCentralBodyFixedEvaluator = context.updateReference(m_initialPointCentralBodyFixedEvaluator);
		m_initialPointToCentralBodyFixedTransform = context.updateReference(m_initialPointToCentralBodyFixedTransform);
		m_displacementCentralBodyFixedEvaluator = context.updateReference(m_displacementCentralBodyFixedEvaluator);
		m_initialPointEvaluator = context.updateReference(m_initialPointEvaluator);
	}

	/** 
	 Releases the evaluators held by this instance.
	 
	 @param disposing True when called by Dispose(); false when called by the finalizer.
	*/
	protected void dispose(final boolean disposing) {
		// Only the first call with disposing true closes the four evaluators. A call with false
		// neither closes them nor marks this instance disposed.
		if (!m_isDisposed && disposing) {
			m_isDisposed = true;
			m_initialPointToCentralBodyFixedTransform.close();
			m_displacementCentralBodyFixedEvaluator.close();
			m_initialPointCentralBodyFixedEvaluator.close();
			m_initialPointEvaluator.close();
		}
	}

	/** 
	 Gets the time intervals in which the evaluator is available.

	 @param consideredIntervals The intervals over which availability is to be determined.

	 @return The time intervals in which this evaluator is available.
	*/
	@Override
	public TimeIntervalCollection getAvailabilityIntervals(final TimeIntervalCollection consideredIntervals) {
		// Available only where all four nested evaluators are available.
		return EvaluatorHelper.getAvailabilityIntervals(consideredIntervals,
			new IAvailability[]{m_initialPointToCentralBodyFixedTransform,
			m_displacementCentralBodyFixedEvaluator,
			m_initialPointCentralBodyFixedEvaluator,
			m_initialPointEvaluator});
	}

	/** 
	 Gets a value indicating whether a value can be obtained for the specified  {@link JulianDate}.

	 @param date The date to test.

	 @return True when a value can be obtained for the specified  {@link JulianDate}; otherwise, false.
	*/
	@Override
	public boolean isAvailable(@Nonnull final JulianDate date) {
		return EvaluatorHelper.allEvaluatorsAreAvailable(date,
			new IAvailability[]{m_initialPointToCentralBodyFixedTransform,
			m_displacementCentralBodyFixedEvaluator,
			m_initialPointCentralBodyFixedEvaluator,
			m_initialPointEvaluator});
	}

	/** 
	 Gets a value indicating whether the returned values can change
	 for different  {@link JulianDate}s.

	 @return True if the returned values can change for different  {@link JulianDate};
	 		otherwise,
	 false.
	*/
	@Override
	public boolean getIsTimeVarying() {
		// Time-varying if any one of the four nested evaluators is.
		return EvaluatorHelper.anyEvaluatorIsTimeVarying(new IIsTimeVarying[]{m_initialPointToCentralBodyFixedTransform,
			m_displacementCentralBodyFixedEvaluator,
			m_initialPointCentralBodyFixedEvaluator,
			m_initialPointEvaluator});
	}

	/** 
	 Gets a value indicating whether this evaluator is safe to be called
	 from multiple threads. If this value is true, then a single instantiation of
	 this evaluator (or evaluator chain) can be evaluated safely from multiple threads.
	 When this value is false, some use cases may result in corrupted or missing results.

	 @return True if this evaluator is thread safe; otherwise, false.
	*/
	@Override
	public boolean getIsThreadSafe() {
		// Thread-safe only when all four nested evaluators report thread safety.
		return EvaluatorHelper.allEvaluatorsAreThreadSafe(new IThreadAware[]{m_initialPointToCentralBodyFixedTransform,
			m_displacementCentralBodyFixedEvaluator,
			m_initialPointCentralBodyFixedEvaluator,
			m_initialPointEvaluator});
	}

	/** 
	 Gets the central body shape. 
	*/
	protected final Ellipsoid getCentralBodyShape() {
		return m_centralBodyShape;
	}

	/** 
	 Computes the refraction angle for the given displacement.

	 @param date The Julian date
	 @param cartesianSurfacePoint The initial point in central body fixed coordinates for the given
	 		date.
	 @param cartographicSurfacePoint The initial point in cartographic coordinates for the given date.
	 @param cartesianDisplacement The central body fixed displacement to the point that will be refracted.
	 @param extraRange 
	 When this method returns, it contains the additional range that is added to
	 {@code cartesianDisplacement} due to refraction.

	 @return The refraction angle expressed in radians.
	*/
	protected abstract double computeRefractionAngle(@Nonnull final JulianDate date, @Nonnull final Cartesian cartesianSurfacePoint, @Nonnull final Cartographic cartographicSurfacePoint, @Nonnull final Cartesian cartesianDisplacement, @Nonnull final double[] extraRange);

	/** 
	 Takes the central body fixed input and transforms it into the output coordinate
	 system.

	 @param date The date of the evaluation.
	 @param derivativeOrder The order of derivatives to return.

	 @return The result.
	*/
	@Nonnull
	@Override
	public Motion1<Cartesian> evaluate(@Nonnull final JulianDate date, final int derivativeOrder) {
		// The source point is evaluated without derivatives. Its cartographic form gives the
		// surface normal and is passed to the refraction computation.
		final Cartesian initialPointCartesianSurface = m_initialPointCentralBodyFixedEvaluator.evaluate(date);
		final Cartographic initialPointCartographicSurface = m_centralBodyShape.cartesianToCartographic(initialPointCartesianSurface);

		// The returned order can be lower than requested, so every later step uses this order
		// rather than derivativeOrder.
		final Motion1<Cartesian> centralBodyFixedDisplacementMotion = m_displacementCentralBodyFixedEvaluator.evaluate(date, derivativeOrder);
		final int order = centralBodyFixedDisplacementMotion.getOrder();
		final Cartesian centralBodyFixedDisplacement = centralBodyFixedDisplacementMotion.getValue();

		final UnitCartesian initialPointSurfaceNormal = Ellipsoid.surfaceNormal(initialPointCartographicSurface);
		// The normal crossed with the displacement is the refraction rotation axis. It has zero
		// length when the displacement lies along the normal.
		final Cartesian crossProduct = initialPointSurfaceNormal.cross(centralBodyFixedDisplacement);

		double anIgnoredValue = 0.0D;
		// A one-element array serves as the out parameter for the extra range.
		final double[] extraRangeResult = new double[]{anIgnoredValue};
		final double refractionAngle = computeRefractionAngle(date, initialPointCartesianSurface, initialPointCartographicSurface, centralBodyFixedDisplacement, extraRangeResult);

		Cartesian value = centralBodyFixedDisplacement;
		final double extraRange = extraRangeResult[0];
		// The range is stretched only for a positive extra range. Scaling keeps the direction, for
		// example a range of 1000 with an extra range of 2 gives a factor of 1.002.
		if (extraRange > 0.0D) {
			final double originalRange = value.getMagnitude();
			value = value.multiply((originalRange + extraRange) / originalRange);
		}

		// Create a Motion1 for the refracted displacement
		final Cartesian[] valueDerivatives = new Cartesian[order + 1];
		for (int i = 0; i < order + 1; i++) {
			valueDerivatives[i] = new Cartesian();
		}
		// Only the value is refracted. All higher derivatives are copied unchanged from the
		// unrefracted motion.
		valueDerivatives[0] = value;
		for (int i = 0; i < order; i++) {
			valueDerivatives[i + 1] = centralBodyFixedDisplacementMotion.get(i + 1);
		}
		Motion1<Cartesian> refractedCentralBodyFixedDisplacementMotion = new Motion1<Cartesian>(valueDerivatives);

		// Rotate accordingly
		if (crossProduct.getMagnitude() > 1.0E-08D) {
			// Reached only when the axis length exceeds 1e-8, so normalization never works on a
			// near-zero vector. Otherwise the refraction angle is not applied.
			double anIgnoredMagnitude = 0.0D;
			final double[] magnitudeResult = new double[]{anIgnoredMagnitude};
			final UnitCartesian unitCrossProduct = crossProduct.normalize(magnitudeResult);
			final double magnitude = magnitudeResult[0];

			final AngleAxisRotation angleAxis = new AngleAxisRotation(refractionAngle, unitCrossProduct);
			final UnitQuaternion quaternion = new UnitQuaternion(angleAxis);
			// The empty derivative array gives the refraction rotation no rates. Each displacement
			// derivative is therefore turned by the same fixed rotation.
			final Motion2<UnitQuaternion, Cartesian> refractionTransform = new Motion2<UnitQuaternion, Cartesian>(quaternion, new Cartesian[0]);
			refractedCentralBodyFixedDisplacementMotion = RotationalTransformation.transform(refractionTransform, refractedCentralBodyFixedDisplacementMotion, order);
		}

		// Now rotate the refracted displacement from central body fixed to the
		// reference frame centered at the initial point's rotating axes.
		Motion2<UnitQuaternion, Cartesian> invertedRotation = m_initialPointToCentralBodyFixedTransform.evaluate(date, order);
		// The transform maps the source point's axes to central-body-fixed axes. It is inverted to
		// bring the displacement back into the source point's axes.
		invertedRotation = RotationalTransformation.invert(invertedRotation, order);
		return RotationalTransformation.transform(invertedRotation, refractedCentralBodyFixedDisplacementMotion, order);
	}

	/** 
	 Gets the time intervals in which this evaluator is defined.

	 @return The time intervals in which the evaluator has valid values.
	*/
	@Override
	public TimeIntervalCollection1<Axes> getDefinedInIntervals() {
		// The defined intervals follow the source point's reference frames, reduced to the axes of
		// each frame.
		return m_initialPointEvaluator.getDefinedInIntervals().convertData(new Converter<ReferenceFrame, Axes>() {
			@Override
			public Axes invoke(final ReferenceFrame referenceFrame) {
				return referenceFrame.getAxes();
			}
		});
	}
}
