package agi.foundation.celestial;

import agi.foundation.Evaluator;
import agi.foundation.EvaluatorGroup;
import agi.foundation.Localization;
import agi.foundation.Motion1;
import agi.foundation.PropertyInvalidException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.geometry.Point;
import agi.foundation.geometry.ScalarEvaluator;
import agi.foundation.geometry.VectorEvaluator;
import agi.foundation.geometry.shapes.Ellipsoid;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.numericalmethods.advanced.IPartialDifferentiable;
import agi.foundation.numericalmethods.advanced.PartialDerivativesEvaluator;
import agi.foundation.numericalmethods.advanced.PartialDerivativesFixed;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Describes an occultation condition as a cylindrical shadow. Returns a result of 0 or 1.
 * 0 when there is no occulting condition, and 1 when there is an occulting condition.
 */
public class ScalarOccultationCylindrical extends ScalarOccultation implements IPartialDifferentiable {
	/**
	 * Initializes a new, empty instance of the {@link ScalarOccultationCylindrical} class for
	 * serialization with no values. If this constructor is used, the
	 * {@link ScalarOccultationCylindrical#getIlluminatingBody()} and
	 * {@link ScalarOccultationCylindrical#getTargetPoint()} must be set before calling
	 * {@link ScalarOccultationCylindrical#getEvaluator(EvaluatorGroup)}, otherwise the
	 * {@link ScalarOccultationCylindrical#getEvaluator(EvaluatorGroup)} will not be valid, and it
	 * will throw a {@link PropertyInvalidException}.
	 */
	public ScalarOccultationCylindrical() { }

	/**
	 * Initializes a new instance of the {@link ScalarOccultationCylindrical} class with
	 * the name of the target, and the illuminating and occluding bodies.
	 * 
	 * @param illuminatingBody The {@link CentralBody} that is considered to be handling the
	 *            illumination of the target point.
	 * @param targetPoint The {@link Point} for which the occultation condition will be evaluated.
	 * @param occludingBodies The set of celestial bodies that can block the illuminating body.
	 */
	public ScalarOccultationCylindrical(CentralBody illuminatingBody, Point targetPoint, CentralBody... occludingBodies) {
		super(illuminatingBody, targetPoint, occludingBodies);
	}

    /**
     * Initializes a new instance of the {@link ScalarOccultationCylindrical} by copying an existing
     * instance (for cloning).
     * 
     * @param copyInstance The existing instance to be copied.
     * @param context The context to be used while cloning.
     */
    protected ScalarOccultationCylindrical(@Nonnull ScalarOccultationCylindrical copyInstance, @Nonnull CopyContext context) {
        super(copyInstance, context);
    }

    /**
     * Creates a new copy of this instance that is independent of, but has the same values as, the
     * current instance.
     * 
     * @param context The context to use for cloning.
     * @return The new instance of the {@link ScalarOccultationCylindrical} class that has the same
     *         values as the current instance.
     */
    public Object clone(CopyContext context) {
        return new ScalarOccultationCylindrical(this, context);
    }

	@Override
	protected final boolean checkForSameDefinition(ScalarOccultation other) {
		// An occultation of a different concrete type is never the same definition.
		ScalarOccultationCylindrical otherOcculation = other instanceof ScalarOccultationCylindrical
				? (ScalarOccultationCylindrical) other : null;
		return otherOcculation != null && checkForSameDefinition(otherOcculation);
	}

	/**
	 * Determine whether an {@link ScalarOccultationCylindrical} is of the same definition as this
	 * instance.
	 * @param other The object to compare this instance against.
	 * @return True if the object is the same definition as this instance; otherwise, false.
	 */
	protected boolean checkForSameDefinition(ScalarOccultationCylindrical other) {
		// The exact class test means an instance of any subclass never matches, even through this
		// overload.
		return other != null && other.getClass() == ScalarOccultationCylindrical.class;
	}

	@Override
	protected int computeCurrentDefinitionHashCode() {
		// The fixed seed separates this type's hash from that of other occultation types sharing
		// the same base definition.
		int hashCode = 580638095;
		hashCode = HashCode.combine(hashCode, super.computeCurrentDefinitionHashCode());
		return hashCode;
	}

	/**
	 * Gets the number of columns and rows in this evaluator. This value must be a constant and cannot
	 * change through the lifetime of an instance.
	 */
	@Override
	public final int getDimension() {
		// The value is a single scalar, 0 or 1, so the dimension is fixed at 1.
		return 1;
	}

	/**
	 * Creates an evaluator for this property.
	 *
	 * @param group A group that can be used to ensure that the entire set of evaluators this
	 *            property depends upon can be evaluated fast and efficiently in parallel. All
	 *            evaluators must belong to the same group.
	 * @return An evaluator for this property.
	 */
	@Override
	public ScalarEvaluator getEvaluator(final EvaluatorGroup group) {
		if (group == null) {
			throw new ArgumentNullException("group");
		}

		// These checks run when the evaluator is requested, so a missing property fails here
		// rather than at evaluation time.
		PropertyInvalidException.validateNonNull(getIlluminatingBody(), "IlluminatingBody");
		PropertyInvalidException.validateNonNull(getTargetPoint(), "TargetPoint");

		// A body cannot shadow its own light, so the illuminating body is rejected as an occluder
		// here, before any evaluator is built.
		if (getOccludingBodies().contains(getIlluminatingBody())) {
			throw new PropertyInvalidException("OccludingBodies", Localization.getOccludingCannotContainIlluminating());
		}

		// The method name and parameter types given to the callback describe
		// createIntensityEvaluator. Keep them in step if that method is renamed or its parameters
		// change.
		return (ScalarEvaluator)group.createEvaluator(new EvaluatorGroup.Callback0<ScalarEvaluator>(this, "createIntensityEvaluator", new Class[] { EvaluatorGroup.class }) {
            @Override
            public ScalarEvaluator invoke(EvaluatorGroup group) {
                return createIntensityEvaluator(group);
            }
        });
	}

	@Nonnull
	private ScalarEvaluator createIntensityEvaluator(@Nonnull EvaluatorGroup group) {
        // Single-element arrays act as out parameters; createEvaluatorHelper stores its results in
        // element 0 of each.
        ArrayList<VectorEvaluator>[] platformToOccludingArray = new ArrayList[] { null }; 
        ArrayList<VectorEvaluator>[] platformToIlluminatingArray = new ArrayList[] { null};
        ArrayList<Ellipsoid>[] occludingArray = new ArrayList[] { null };
        Ellipsoid[] illuminatingArray = new Ellipsoid[] { null };

		createEvaluatorHelper(group, getVectorType(), platformToOccludingArray, platformToIlluminatingArray, occludingArray, illuminatingArray);

		Ellipsoid illuminating = illuminatingArray[0];
        ArrayList<Ellipsoid> occluding = occludingArray[0];
		// The illuminating vectors go into platformToParentFixedArray and the occluding vectors
		// into platformToIntermediateArray, matching the order of the helper's out parameters.
		ArrayList<VectorEvaluator> platformToParentFixedArray = platformToIlluminatingArray[0];
		ArrayList<VectorEvaluator> platformToIntermediateArray = platformToOccludingArray[0]; 
        ArrayList<EclipseTypeEvaluator> eclipseTypeEvaluatorsIntermediateArray = new ArrayList<EclipseTypeEvaluator>(); 
		// The lists are parallel by occluder index: entry i pairs occluding body i with its own
		// platform-to-illuminating vector.
		for (int i = 0; i < occluding.size(); i++) {
			eclipseTypeEvaluatorsIntermediateArray.add(new EclipseTypeEvaluator(group, platformToIntermediateArray.get(i), platformToParentFixedArray.get(i), occluding.get(i), illuminating));
		}

		// The evaluator keeps the per-body eclipse evaluators only to manage their lifetime,
		// availability and thread safety. evaluate() recomputes the angles from the vectors and
		// shapes itself.
		return new OccultationEvaluator(group, eclipseTypeEvaluatorsIntermediateArray, platformToIntermediateArray, platformToParentFixedArray, occluding, illuminating);
	}

	/**
	 * Creates an evaluator for the underlying geometry used to calculate the occultation results.
	 * 
     * @param group A group that can be used to ensure that the entire set of evaluators this property
     *            depends upon can be evaluated fast and efficiently in parallel. All evaluators must
     *            belong to the same group.
     * @return An evaluator for the underlying geometry used to calculate the occultation results.
	 */
	@Override
	public List<Evaluator<EclipseType>> getEclipseTypeEvaluators(final EvaluatorGroup group) {
		if (group == null) {
			throw new ArgumentNullException("group");
		}

        ArrayList<Evaluator<EclipseType>> evaluators = new ArrayList<Evaluator<EclipseType>>();
		// The count is read once; with no occluding bodies an empty list is returned.
		int count = getOccludingBodies().size();
		for (int i = 0; i < count; i++) {
          	// Each occluder gets its own evaluator, keyed by its index, which is boxed to match
          	// the int.class entry.
          	evaluators.add((Evaluator<EclipseType>)group.createEvaluator(new EvaluatorGroup.Callback1<Evaluator<EclipseType>, Integer>(this, "createEclipseTypeEvaluator", new Class[] { EvaluatorGroup.class, int.class }) {
                @Override
                public Evaluator<EclipseType> invoke(EvaluatorGroup group, Integer id) {
                    return createEclipseTypeEvaluator(group, id);
                }
            }, Integer.valueOf(i)));
		}

		return evaluators;
	}

	@Nonnull
	private EclipseTypeEvaluator createEclipseTypeEvaluator(@Nonnull EvaluatorGroup group, int occludingIndex) {
	    VectorEvaluator[] platformToOccludingEvaluatorArray = new VectorEvaluator[] { null };
	    VectorEvaluator[] platformToIlluminatingEvaluatorArray = new VectorEvaluator[] { null }; 
	    Ellipsoid[] occludingEllipsoidArray = new Ellipsoid[] { null };
	    Ellipsoid[] illuminatingEllipsoidArray = new Ellipsoid[] { null };

		// This overload fills the single-element arrays for only the occluding body at
		// occludingIndex.
		createEvaluatorHelper(group, occludingIndex, getVectorType(), platformToOccludingEvaluatorArray, platformToIlluminatingEvaluatorArray, occludingEllipsoidArray, illuminatingEllipsoidArray);
		
		Ellipsoid illuminating = illuminatingEllipsoidArray[0];
        Ellipsoid occluding = occludingEllipsoidArray[0];
		VectorEvaluator platformToParentFixed = platformToIlluminatingEvaluatorArray[0];
		VectorEvaluator platformToIntermediate = platformToOccludingEvaluatorArray[0];	

		return new EclipseTypeEvaluator(group, platformToIntermediate, platformToParentFixed, occluding, illuminating);
	}

	/**
	 * Gets an evaluator used to evaluate the partial derivatives of this property with respect to the
	 * given independent variables.
	 * 
     * @param independentVariables The set of properties we want to compute derivatives with respect to.
     * @param group A group that can be used to ensure that the entire set of evaluators this property
     *            depends upon can be evaluated fast and efficiently in parallel. All evaluators must
     *            belong to the same group.
     * @return An evaluator used to evaluate the partial derivatives of this property with respect to the
     *         given independent variables.
	 */
    @Override
    @SuppressWarnings("hiding")
    public final PartialDerivativesEvaluator getPartialDerivativesEvaluator(final List<IPartialDifferentiable> independentVariables, final EvaluatorGroup group) {
        if (independentVariables == null) {
            throw new ArgumentNullException("independentVariables");
        }

        if (group == null) {
            throw new ArgumentNullException("group");
        }

        return (PartialDerivativesEvaluator)group.createEvaluator(new EvaluatorGroup.Callback1<PartialDerivativesEvaluator, List<IPartialDifferentiable>>(this, "createPartialEvaluator", new Class[] { EvaluatorGroup.class, List.class }) {
            @Override
            public PartialDerivativesEvaluator invoke(EvaluatorGroup group, List<IPartialDifferentiable> independentVariables) {
                return createPartialEvaluator(group, independentVariables);
            }
        }, independentVariables);
    }

    @Nonnull
    private PartialDerivativesEvaluator createPartialEvaluator(@Nonnull EvaluatorGroup group, @Nonnull List<IPartialDifferentiable> independentVariables) {
        // Since this property is piecewise constant, the partial derivatives are all 0.
        return PartialDerivativesFixed.createPartialDerivativesWithRespectToNothing(this).getPartialDerivativesEvaluator(independentVariables, group);
    }

	// The class which handles the occultation condition.
	private static final class OccultationEvaluator extends ScalarEvaluator {
		private ArrayList<EclipseTypeEvaluator> m_eclipseTypeEvaluators;
		private ArrayList<VectorEvaluator> m_platformToOccluding;
		private ArrayList<VectorEvaluator> m_platformToIllum;
		private ArrayList<Ellipsoid> m_occludingShapes;
		private Ellipsoid m_illuminatingShape;

		@SuppressWarnings("hiding")
        private boolean m_isDisposed;

		public OccultationEvaluator(@Nonnull EvaluatorGroup group, ArrayList<EclipseTypeEvaluator> eclipseTypeEvaluators, ArrayList<VectorEvaluator> platformToOccluding, ArrayList<VectorEvaluator> platformToIllum, ArrayList<Ellipsoid> occludingShapes, Ellipsoid illuminatingShape) {
			super(group);
			m_eclipseTypeEvaluators = eclipseTypeEvaluators;
			m_platformToOccluding = platformToOccluding;
			m_platformToIllum = platformToIllum;

			// Make a copy of occludingShapes.
			m_occludingShapes = new ArrayList<Ellipsoid>(occludingShapes);
			m_illuminatingShape = illuminatingShape;
		}

        private OccultationEvaluator(@Nonnull OccultationEvaluator copyInstance, @Nonnull CopyContext context) {
            super(copyInstance, context);
            m_platformToOccluding = new ArrayList<VectorEvaluator>();
            m_platformToIllum = new ArrayList<VectorEvaluator>();
            m_occludingShapes = new ArrayList<Ellipsoid>();
            m_eclipseTypeEvaluators = new ArrayList<EclipseTypeEvaluator>();

            // The loop bound comes from m_occludingShapes, so the other three lists must be at
            // least that long; they are parallel by index.
            for (int i = 0; i < copyInstance.m_occludingShapes.size(); i++) {
                m_platformToOccluding.add(copyInstance.m_platformToOccluding.get(i));
                m_platformToIllum.add(copyInstance.m_platformToIllum.get(i));
                m_occludingShapes.add(copyInstance.m_occludingShapes.get(i));
                m_eclipseTypeEvaluators.add(copyInstance.m_eclipseTypeEvaluators.get(i));
            }

            m_illuminatingShape = copyInstance.m_illuminatingShape;
            // The lists first hold the original evaluators; they are replaced here with the
            // context's copies. Shapes are not remapped and stay shared with the copied instance.
            updateEvaluatorReferences(context);
        }

        public void updateEvaluatorReferences(CopyContext context) {
            EvaluatorHelper.updateCollectionReferences(m_eclipseTypeEvaluators, context);
            EvaluatorHelper.updateCollectionReferences(m_platformToOccluding, context);
            EvaluatorHelper.updateCollectionReferences(m_platformToIllum, context);
        }

        public Object clone(CopyContext context) {
            return new OccultationEvaluator(this, context);
        }

        protected void dispose(boolean disposing) {
            // The flag makes a second dispose a no-op, so nested evaluators are released only
            // once, and only on an explicit dispose.
            if (!m_isDisposed && disposing) {
                m_isDisposed = true;
                EvaluatorHelper.dispose(m_eclipseTypeEvaluators);
                EvaluatorHelper.dispose(m_platformToOccluding);
                EvaluatorHelper.dispose(m_platformToIllum);
            }
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection interval) {
            // The result is the input interval narrowed by each evaluator collection in turn:
            // eclipse evaluators first, then occluding vectors, then illuminating vectors.
            return EvaluatorHelper.getAvailabilityIntervals(EvaluatorHelper.getAvailabilityIntervals(EvaluatorHelper.getAvailabilityIntervals(interval, m_eclipseTypeEvaluators), m_platformToOccluding), m_platformToIllum);
        }

        @Override
        public boolean isAvailable(@Nonnull JulianDate time) {
            // Evaluation needs every per-body vector at this time, so one unavailable evaluator
            // makes the whole result unavailable.
            return EvaluatorHelper.allEvaluatorsAreAvailable(time, m_eclipseTypeEvaluators) && EvaluatorHelper.allEvaluatorsAreAvailable(time, m_platformToOccluding) && EvaluatorHelper.allEvaluatorsAreAvailable(time, m_platformToIllum);
        }

        @Override
        public boolean getIsTimeVarying() {
            return EvaluatorHelper.anyEvaluatorIsTimeVarying(m_eclipseTypeEvaluators) || EvaluatorHelper.anyEvaluatorIsTimeVarying(m_platformToOccluding) || EvaluatorHelper.anyEvaluatorIsTimeVarying(m_platformToIllum);
        }

        @Override
        public boolean getIsThreadSafe() {
            // Thread safe only if every nested evaluator is.
            return EvaluatorHelper.allEvaluatorsAreThreadSafe(m_eclipseTypeEvaluators) && EvaluatorHelper.allEvaluatorsAreThreadSafe(m_platformToOccluding) && EvaluatorHelper.allEvaluatorsAreThreadSafe(m_platformToIllum);
        }

		@Override
		public Double evaluate(@Nonnull JulianDate time) {
			// With multiple object shadows, we want to take the biggest number. For simple
			// cylindrical shadows, this will be either 0 or 1.
			double occultation = 0;
			// With no occluding bodies the loop does not run and the result is 0. Index i must
			// address the same body in all three lists.
			for (int i = 0; i < m_occludingShapes.size(); i++) {
				// The position of the spacecraft relative to the occluding body. 
				Cartesian occordinates = (Cartesian)m_platformToOccluding.get(i).evaluate(time);

				// Position of the spacecraft relative to the illuminating body.
				Cartesian platformToSun = (Cartesian)m_platformToIllum.get(i).evaluate(time);

				// Element 0 is passed as the shadow angle and element 1 as the position angle to
				// calculateEclipseType. Swapping them inverts the eclipse test.
				double[] eclipseAngles = ScalarOccultation.eclipseAngles(m_occludingShapes.get(i), occordinates, platformToSun, m_illuminatingShape);

				// Occultation is 1 if there is an eclipse and 0 otherwise.
				occultation = Math.max(occultation, occultation(EclipseTypeEvaluator.calculateEclipseType(eclipseAngles[0], eclipseAngles[1])));

			    // Can break early because we know we won't exceed this value.
				if (occultation == 1) {
			        break;
			    }
			}

			return occultation;
		}

        @Override
        @Nonnull
        public Motion1<Double> evaluate(final @Nonnull JulianDate start, int jetOrder) {
            // jetOrder is ignored and only the value is returned, with no derivatives, because the
            // result is piecewise constant.
            return new Motion1<Double>(new Double[] { evaluate(start) });
        }

		// Interpret the occultation value based on the type of eclipse.
		private static double occultation(@Nonnull EclipseType eclipseType) {
			// NONE maps to 0 and every other eclipse type maps to 1, so the evaluator's result is
			// always exactly 0 or 1.
			if (eclipseType == EclipseType.NONE) {
				return 0;
			}

			// Since the shadow behaves cylindrically, any hard eclipse, annular, or umbra
            // is actually a total occultation. The penumbra condition would only apply for a
            // more realistic "conical" shadow.
			return 1;
		}
	}

	private static final class EclipseTypeEvaluator extends Evaluator<EclipseType> {
		private VectorEvaluator m_platformToOccluding;
		private VectorEvaluator m_platformToIllum;
		private Ellipsoid m_occludingShape;
		private Ellipsoid m_illuminatingShape;

		@SuppressWarnings("hiding")
        private boolean m_isDisposed;

		public EclipseTypeEvaluator(@Nonnull EvaluatorGroup group, VectorEvaluator platformToOccluding, VectorEvaluator platformToIllum, Ellipsoid occludingShape, Ellipsoid illuminatingShape) {
			super(group);
			m_platformToOccluding = platformToOccluding;
			m_platformToIllum = platformToIllum;
			m_occludingShape = occludingShape;
			m_illuminatingShape = illuminatingShape;
		}

        private EclipseTypeEvaluator(@Nonnull EclipseTypeEvaluator copyInstance, @Nonnull CopyContext context) {
            super(copyInstance, context);
            m_platformToOccluding = copyInstance.m_platformToOccluding;
            m_platformToIllum = copyInstance.m_platformToIllum;
            m_occludingShape = copyInstance.m_occludingShape;
            m_illuminatingShape = copyInstance.m_illuminatingShape;
            // The fields start as the original's references and are then replaced with the
            // context's copies, so a clone does not drive the original's vector evaluators.
            updateEvaluatorReferences(context);
        }

        public void updateEvaluatorReferences(@Nonnull CopyContext context) {
            m_platformToOccluding = (VectorEvaluator) context.updateReference(m_platformToOccluding);
            m_platformToIllum = (VectorEvaluator) context.updateReference(m_platformToIllum);
        }

        public Object clone(@Nonnull CopyContext context) {
            return new EclipseTypeEvaluator(this, context);
        }

        protected void dispose(boolean disposing) {
            if (!m_isDisposed && disposing) {
                m_isDisposed = true;
                // Both vector evaluators are owned by this instance and closed with it.
                m_platformToOccluding.close();
                m_platformToIllum.close();
            }
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection interval) {
            return EvaluatorHelper.getAvailabilityIntervals(interval, m_platformToOccluding, m_platformToIllum);
        }

        @Override
        public boolean isAvailable(@Nonnull JulianDate time) {
            return EvaluatorHelper.allEvaluatorsAreAvailable(time, m_platformToOccluding, m_platformToIllum);
        }

        @Override
        public boolean getIsTimeVarying() {
            return EvaluatorHelper.anyEvaluatorIsTimeVarying(m_platformToOccluding, m_platformToIllum);
        }

        @Override
        public boolean getIsThreadSafe() {
            return EvaluatorHelper.allEvaluatorsAreThreadSafe(m_platformToOccluding, m_platformToIllum);
        }

		@Override
        @Nonnull
		public EclipseType evaluate(@Nonnull JulianDate time) {
			// Position of the spacecraft relative to the occluding body.
			Cartesian occordinates = (Cartesian)m_platformToOccluding.evaluate(time);

			// Position of the spacecraft relative to the illuminating body.
			Cartesian platformToSun = (Cartesian)m_platformToIllum.evaluate(time);

			double[] angles = ScalarOccultation.eclipseAngles(m_occludingShape, occordinates, platformToSun, m_illuminatingShape);
			return calculateEclipseType(angles[0], angles[1]);
		}

		@Nonnull
		public static EclipseType calculateEclipseType(double shadowAngle, double positionAngle) {
			// Worked values: 0.5 - 0.3 = 0.2 is above zero and gives NONE, while 0.3 - 0.5 = -0.2
			// gives UMBRA. Exactly equal angles give 0, which is not above zero, so they count as
			// UMBRA. A NaN difference also fails the test and yields UMBRA.
			double eclipseType = shadowAngle - positionAngle;
			if (eclipseType > 0) {
                return EclipseType.NONE;
            }

			// UMBRA and NONE are the only results, so occultation() only ever sees these two
			// values.
			return EclipseType.UMBRA;
        }
	}
}
