/*
 * Propagates Earth satellites with SGP4 from one or more mean element sets, and fits such element
 * sets to TEME state data. For propagation, each element set becomes a CssiSgp4Propagator point,
 * and several sets are chained into a composite point whose segments begin at times chosen by each
 * set's switching method; getEvaluator uses only the first set. For fitting, meanElementsAtEpoch
 * iterates on a single state until SGP4 reproduces it. estimateElements runs a least-squares
 * differential correction in equinoctial elements over a whole ephemeris, using finite-difference
 * partials and a step-shrinking line search. The fitting helpers share one scratch propagator
 * whose first element set is swapped before each evaluation, so every evaluation must come after
 * the swap it depends on.
 */
package agi.foundation.propagators;

import agi.foundation.DateMotionCollection1;
import agi.foundation.EvaluatorGroup;
import agi.foundation.Localization;
import agi.foundation.Motion1;
import agi.foundation.MotionEvaluator1;
import agi.foundation.PropertyInvalidException;
import agi.foundation.Trig;
import agi.foundation.celestial.CentralBodiesFacet;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.ArrayHelper;
import agi.foundation.compatibility.MathHelper;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.DenseMatrix;
import agi.foundation.coordinates.EquinoctialElements;
import agi.foundation.coordinates.Matrix;
import agi.foundation.coordinates.ModifiedKeplerianElements;
import agi.foundation.coordinates.OrbitalElements;
import agi.foundation.geometry.CompositePoint;
import agi.foundation.geometry.Point;
import agi.foundation.geometry.PointEvaluator;
import agi.foundation.geometry.ReferenceFrame;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DefinitionalObjectCollection;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeInterval1;
import agi.foundation.time.TimeStandard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

public class Sgp4Propagator extends CartesianOnePointPropagator {

	/**
	 * Starts from one default-constructed element set, so the collection is not empty after this
	 * constructor.
	 */
	public Sgp4Propagator() {
		this(new Sgp4Elements());
	}

	/**
	 * Stores a clone of the given set, so later changes to the caller's object do not alter this
	 * propagator. The output frame is the Earth's true equator mean equinox frame taken from the
	 * current CentralBodiesFacet context.
	 */
	public Sgp4Propagator(@Nonnull Sgp4Elements initialConditions) {
		if (initialConditions == null) {
			throw new ArgumentNullException("initialConditions");
		}

		DefinitionalObjectCollection<Sgp4Elements> c = new DefinitionalObjectCollection<Sgp4Elements>();
		c.add((Sgp4Elements)initialConditions.clone(new CopyContext()));
		this.m_elementSets = c;

		this.m_referenceFrame = CentralBodiesFacet.getFromContext().getEarth().getTrueEquatorMeanEquinoxFrame();
	}

	/**
	 * Each set is cloned in iteration order. An empty iterable leaves the collection empty, and
	 * createPoint and getEvaluator then fail their non-empty validation.
	 */
	public Sgp4Propagator(@Nonnull Iterable<? extends Sgp4Elements> elementSets) {
		if (elementSets == null) {
			throw new ArgumentNullException("elementSets");
		}

		this.m_elementSets = new DefinitionalObjectCollection<Sgp4Elements>();

		for (Sgp4Elements elementSet : elementSets) {
			this.m_elementSets.add((Sgp4Elements)elementSet.clone(new CopyContext()));
		}

		this.m_referenceFrame = CentralBodiesFacet.getFromContext().getEarth().getTrueEquatorMeanEquinoxFrame();
	}

	/**
	 * Reports the frame and the element collection so that dependency tracking reaches every
	 * object that defines the motion.
	 */
	@Override
	public void enumerateDependencies(DependencyEnumerator enumerator) {
		super.enumerateDependencies(enumerator);
		enumerator.enumerate(this.m_referenceFrame);
		enumerator.enumerate(this.m_elementSets);
	}

	@Override
	protected void freezeAggregatedObjects() {
		super.freezeAggregatedObjects();

		this.m_elementSets.freeze();
	}

	/**
	 * Two propagators match only when both element collections and both frames have the same
	 * definition. The final step defers to the Sgp4Propagator overload, which a subclass can
	 * override to compare its own state.
	 */
	@Override
	protected final boolean checkForSameDefinition(CartesianOnePointPropagator point) {
		Sgp4Propagator that = point instanceof Sgp4Propagator ? (Sgp4Propagator)point : null;
		return that != null &&
			   areSameDefinition(this.m_elementSets, that.m_elementSets) &&
			   areSameDefinition(this.m_referenceFrame, that.m_referenceFrame) &&
			   checkForSameDefinition(that);
	}

	/**
	 * Requires the exact runtime class, so an instance of a subclass that does not override this
	 * method never matches.
	 */
	protected boolean checkForSameDefinition(Sgp4Propagator that) {
		return
			that != null &&
			that.getClass() == Sgp4Propagator.class;
	}

	/**
	 * Mixes in the same members that checkForSameDefinition compares, so propagators with equal
	 * definitions hash equally.
	 */
	@Override
	protected int computeCurrentDefinitionHashCode() {
		return HashCode.combine(
			-1251893792,
			super.computeCurrentDefinitionHashCode(),
			DefinitionalObject.getDefinitionHashCode(this.m_elementSets),
			DefinitionalObject.getDefinitionHashCode(this.m_referenceFrame));
	}

	/**
	 * The element collection and frame are mapped through the copy context rather than cloned
	 * here.
	 */
	protected Sgp4Propagator(@Nonnull Sgp4Propagator source, @Nonnull CopyContext context) {
		super(source, context);

		this.m_elementSets = context.updateReference(source.m_elementSets);
		this.m_referenceFrame = context.updateReference(source.m_referenceFrame);
	}

	@Override
	public Object clone(CopyContext context) {
		return new Sgp4Propagator(this, context);
	}

	/**
	 * Returns null rather than throwing when the collection is empty.
	 */
	public final Sgp4Elements getInitialConditions() {
		return this.m_elementSets.size() > 0 ? this.m_elementSets.get(0) : null;
	}

	/**
	 * Replaces the first set, or adds it when the collection is empty. Unlike the constructors,
	 * this stores the given instance itself rather than a clone. A null value throws before the
	 * frozen check runs.
	 */
	public final void setInitialConditions(Sgp4Elements value) {
		if (value == null) {
			throw new ArgumentNullException("value");
		}

		throwIfFrozen();
		if (this.m_elementSets.size() > 0) {
			this.m_elementSets.set(0,  value);
		}
		else {
			this.m_elementSets.add(value);
		}
	}

	@Nonnull
	public final DefinitionalObjectCollection<Sgp4Elements> getElementSets() {
		return this.m_elementSets;
	}

	@Nonnull
	public final ReferenceFrame getReferenceFrame() {
		return this.m_referenceFrame;
	}

	/**
	 * Uses 20 iterations and zero B* drag.
	 */
	@Nonnull
	public static Sgp4Elements meanElementsAtEpoch(@Nonnull JulianDate epoch, @Nonnull Cartesian positionTEME, @Nonnull Cartesian velocityTEME) {
		return meanElementsAtEpoch(epoch, positionTEME, velocityTEME, 20);
	}

	@Nonnull
	public static Sgp4Elements meanElementsAtEpoch(@Nonnull JulianDate epoch, @Nonnull Cartesian positionTEME, @Nonnull Cartesian velocityTEME, int maxIterations) {
		return meanElementsAtEpoch(epoch, positionTEME, velocityTEME, maxIterations, 0.0);
	}

	/**
	 * Inverts SGP4 at one instant by searching for an osculating state whose conversion to SGP4
	 * elements, propagated to the epoch, reproduces the target position. Each pass converts the
	 * current state to elements in place, evaluates SGP4 at the epoch, and adds the position and
	 * velocity errors to the current state. A starting state with eccentricity of 1 or more makes
	 * convertCartesianToSgp4Elements throw.
	 */
	@Nonnull
	public static Sgp4Elements meanElementsAtEpoch(@Nonnull JulianDate epoch, @Nonnull Cartesian positionTEME, @Nonnull Cartesian velocityTEME, int maxIterations, double bStarDrag) {
		// Counts consecutive passes in which the error grew. It sets what fraction of the best
		// correction is retried.
		int scaleCount = 1;
		double residualMagnitude = Double.MAX_VALUE;
		double residualMagnitudeLast = Double.MAX_VALUE;
		Cartesian positionDeltaBest = Cartesian.getZero();
		Cartesian positionBest = Cartesian.getZero();
		Cartesian velocityBest = Cartesian.getZero();
		Cartesian positionCurrent = positionTEME;
		Cartesian velocityCurrent = velocityTEME;
		double positionMagnitude = positionTEME.getMagnitude();

		if (positionMagnitude > 0.0) {
			residualMagnitude = positionMagnitude;
		}

		Sgp4Elements elements = new Sgp4Elements();
		elements.setEpoch(epoch);
		elements.setBStar(bStarDrag);

		// elementsCurrent is the same object as elements, and every conversion overwrites it in
		// place, so the returned object holds the last converted state.
		Sgp4Elements elementsCurrent = elements;
		convertCartesianToSgp4Elements(positionTEME, velocityTEME, elementsCurrent);

		// The default constructor already adds one element set, so this add makes a second. Only
		// index 0 is replaced below, and only index 0 is used by getEvaluator.
		Sgp4Propagator propagator = new Sgp4Propagator();
		int count = 0;
		propagator.m_elementSets.add(elementsCurrent);

		do {
			// createEvaluator gives the evaluator a clone of the elements, so an evaluator built
			// in an earlier pass would not see the in-place changes. That is why index 0 is set
			// again and a new evaluator is requested on every pass.
			propagator.m_elementSets.set(0, elementsCurrent);

			Motion1<Cartesian> eval = new Motion1<Cartesian>();

			// SGP4 is evaluated only for elliptic elements. Otherwise eval keeps its default
			// value, and the order check below stops the loop when no first derivative is present.
			if (elementsCurrent.getEccentricity() >= 0.0 && elementsCurrent.getEccentricity() < 1.0) {
				eval = propagator.getEvaluator().evaluate(elementsCurrent.getEpoch(), 1);
			}

			if (eval.getOrder() < 1) {
				break;
			}

			Cartesian generatedPositionTEME = eval.getValue();
			Cartesian generatedVelocityTEME = eval.getFirstDerivative();

			// Errors are target minus generated, so adding them to the current state moves the
			// generated output toward the target.
			Cartesian positionDelta = Cartesian.subtract(positionTEME, generatedPositionTEME);
			residualMagnitude = positionDelta.getMagnitude();
			Cartesian velocityDelta = Cartesian.subtract(velocityTEME, generatedVelocityTEME);

			// If the residual grew, restart from the best state with a smaller position step.
			if (residualMagnitude > residualMagnitudeLast) {
				positionCurrent = positionBest;
				velocityCurrent = velocityBest;
				// The retry step is the best correction divided by scaleCount + 1: half on the
				// first growth, a third on the second, and so on. From the second consecutive
				// growth onward the velocity correction is dropped as well.
				positionDelta = Cartesian.multiply(positionDeltaBest, 1.0 / (scaleCount + 1.0));

				if (scaleCount > 1) {
					velocityDelta = Cartesian.getZero();
				}

				scaleCount++;
			}
			else {
				// On improvement, the current state becomes the best state, and its correction is
				// kept for any later retry.
				residualMagnitudeLast = residualMagnitude;
				positionBest = positionCurrent;
				velocityBest = velocityCurrent;
				scaleCount = 1;
				positionDeltaBest = positionDelta;
			}

			positionCurrent = Cartesian.add(positionCurrent, positionDelta);
			velocityCurrent = Cartesian.add(velocityCurrent, velocityDelta);

			convertCartesianToSgp4Elements(positionCurrent, velocityCurrent, elementsCurrent);

			// The loop condition divides by the target radius, so 1e-10 is a relative tolerance.
			// For a 7,000,000 m radius the loop stops once the error is below 0.0007 m, or when
			// maxIterations passes have run.
			count++;
		} while (residualMagnitude / positionMagnitude > 1.0e-10 && count < maxIterations);

		// If the last pass made the error worse, the elements are rebuilt from the best state
		// instead of the last trial.
		if (residualMagnitude > residualMagnitudeLast) {
			convertCartesianToSgp4Elements(positionBest, velocityBest, elementsCurrent);
		}

		return elementsCurrent;
	}

	/**
	 * Picks an ephemeris sample near the requested epoch and uses its state as the starting guess.
	 * For a date not in the list, binarySearch returns minus the insertion point minus one, and ~i
	 * recovers that point. With dates t0, t1, t2 and an epoch between t0 and t1, binarySearch
	 * gives -2 and ~i gives 1, so t1's state is used. An epoch after t2 gives 3, which is clamped
	 * to index 2.
	 */
	public static Sgp4EstimationOutput estimateElements(@Nonnull DateMotionCollection1<Cartesian> ephemerisInTEME,
														@Nonnull Sgp4EstimationInput configuration) {
		if (ephemerisInTEME == null) {
			throw new ArgumentNullException("ephemerisInTEME");
		}

		if (configuration == null) {
			throw new ArgumentNullException("configuration");
		}

		int i = Collections.binarySearch(new ArrayList<JulianDate>(ephemerisInTEME.getDates()), configuration.getRequestedEstimationEpoch());

		if (i < 0) {
			i = ~i;
		}

		if (i < 0) {
			i = 0;
		}

		if (i >= ephemerisInTEME.getCount()) {
			i = ephemerisInTEME.getCount() - 1;
		}

		return estimateElements(ephemerisInTEME, ephemerisInTEME.getValues().get(i), ephemerisInTEME.getFirstDerivatives().get(i), configuration);
	}

	/**
	 * Fits one SGP4 element set, and optionally B*, to every ephemeris position. It starts from
	 * meanElementsAtEpoch applied to the given state, which is treated as the state at the
	 * estimation epoch. Each pass computes position residuals, tests convergence, builds
	 * finite-difference partials in equinoctial elements, solves the normal equations, and applies
	 * the step through a line search. Ephemeris velocities enter only through the single-sample
	 * path and the first overload's starting state.
	 */
	@Nonnull
	public static Sgp4EstimationOutput estimateElements(@Nonnull DateMotionCollection1<Cartesian> ephemerisInTEME,
														@Nonnull Cartesian instanteousPositionTEME,
														@Nonnull Cartesian instanteousVelocityTEME,
														@Nonnull Sgp4EstimationInput configuration) {
		if (ephemerisInTEME == null) {
			throw new ArgumentNullException("ephemerisInTEME");
		}

		if (configuration == null) {
			throw new ArgumentNullException("configuration");
		}

		List<JulianDate> dates = ephemerisInTEME.getDates();
		List<Cartesian> positions = ephemerisInTEME.getValues();
		List<Cartesian> velocities = ephemerisInTEME.getFirstDerivatives();

		// An empty ephemeris is rejected. A single sample has no span to fit, so the method
		// returns mean elements for that sample alone with drag marked disabled. This path ignores
		// the requested epoch, B* and solve-for-drag, and it leaves both residual arrays null.
		if (dates.size() < 1) {
			throw new IllegalStateException(Localization.getCollectionHasInvalidNumberOfElements());
		}
		else if (dates.size() == 1) {
			Sgp4EstimationOutput fakeOutput = new Sgp4EstimationOutput();
			fakeOutput.setEstimatedElements(meanElementsAtEpoch(dates.get(0), positions.get(0), velocities.get(0), configuration.getMaxIterations()));
			fakeOutput.setDragDisabled(true);
			return fakeOutput;
		}

		Sgp4EstimationOutput output = new Sgp4EstimationOutput(dates.size());
		output.setDragDisabled(false);
		output.setNumberOfObservations(dates.size());

		// extract input variables
		boolean includeBTerm = configuration.getSolveForDrag();
		double bStar = configuration.getBStarDragValue();
		double convergenceThreshold = configuration.getConvergenceTolerance();
		JulianDate estimationEpoch = new JulianDate();
		JulianDate modEpoch;
		boolean handleLeapSeconds = !configuration.getAllowEstimationEpochDuringLeapSecond();

		// When epochs inside a leap second are not allowed, the requested epoch is test-converted
		// to UTC. If that conversion fails, the estimation epoch is moved one second later;
		// otherwise the requested epoch is used unchanged.
		if (handleLeapSeconds) {
			JulianDate[] value = new JulianDate[1];
			handleLeapSeconds = !configuration.getRequestedEstimationEpoch().tryConvertTimeStandard(TimeStandard.getCoordinatedUniversalTime(), value);
			modEpoch = value[0];
		}

		if (handleLeapSeconds) {
			estimationEpoch = configuration.getRequestedEstimationEpoch().addSeconds(1.0);
		}
		else {
			estimationEpoch = configuration.getRequestedEstimationEpoch();
		}

		// Local variables
		Sgp4Elements sgpElements = meanElementsAtEpoch(estimationEpoch, instanteousPositionTEME, instanteousVelocityTEME, configuration.getMaxIterations());
		// The starting elements get the configured B* whether or not drag is solved for. When drag
		// is not solved, this value stays fixed through the whole fit.
		sgpElements.setBStar(bStar);
		double residualCountOneDirection = 3; // x, y and z
		// Each observation adds x, y and z residuals, so N dates give 3N rows; 100 dates give 300.
		double residualCount = residualCountOneDirection * dates.size(); // dates.count * 3
		// The solved vector holds six equinoctial corrections, plus B* as a seventh entry when
		// drag is solved for.
		int formatVectorSize = (includeBTerm) ? 6 + 1 : 6;
		// origRms holds the previous pass's RMS. origSos holds the sum of squares predicted by the
		// last line search and stays 0 until the first search runs.
		double origRms = Double.MAX_VALUE;
		double rms = Double.MAX_VALUE;
		double origSos = 0.0;
		double sos = 0.0;
		boolean converged = false;
		int iterCount = 0;

		// Scratch buffers are sized once and reused by every pass: perturbed element sets,
		// propagated states, flattened residuals, the 3N-by-m design matrix bigA, the m-by-m
		// partials phi, the weights, and the normal-equation matrix and vector.
		Sgp4Elements[] sgp4CopyArray = new Sgp4Elements[formatVectorSize];
		Cartesian[] newPositions = new Cartesian[(int)residualCount];
		
		for (int i = 0; i < (int)residualCount; i++) {
	    	newPositions[i] = new Cartesian();
		}

		Cartesian[] newVelocities = new Cartesian[(int)residualCount];
		
		for (int i = 0; i < (int)residualCount; i++) {
	    	newVelocities[i] = new Cartesian();
		}

		double[] residuals = new double[(int)residualCount];
		DenseMatrix bigA = new DenseMatrix((int)residualCount, formatVectorSize);
		DenseMatrix phi = new DenseMatrix(formatVectorSize, formatVectorSize);
		DenseMatrix observationWeights = new DenseMatrix((int)residualCountOneDirection, (int)residualCountOneDirection);
		double[] residualArray = new double[(int)residualCountOneDirection];
		DenseMatrix correctionMatrix = new DenseMatrix(formatVectorSize, formatVectorSize);
		double[] correctionVector = new double[formatVectorSize];
		DenseMatrix hArray = new DenseMatrix((int)residualCountOneDirection, formatVectorSize);

		int descaleCount;

		// compute corrections
		EquinoctialElements equinElements;

		// hArray is a 3-by-m selector with ones on its first three diagonal entries, so H times
		// phi keeps only the position rows of the partials. With unit weights, the fit is ordinary
		// least squares on positions.
		observationWeights.set(0, 0, s_positionObservationsWeight);
		hArray.set(0, 0, 1.0);
		observationWeights.set(1, 1, s_positionObservationsWeight);
		hArray.set(1, 1, 1.0);
		observationWeights.set(2, 2, s_positionObservationsWeight);
		hArray.set(2, 2, 1.0);

		if (includeBTerm) {
			phi.set(6, 6, 1.0);
		}

		// Copies the initial step sizes, so shrinking them during this call leaves s_equinPert
		// unchanged for later calls.
		double[] equinPertArray = new double[formatVectorSize];

		for (int i = 0; i < formatVectorSize; i++) {
			equinPertArray[i] = s_equinPert[i];
		}

		// initialize residuals
		Sgp4Propagator tempPropagator1 = new Sgp4Propagator();
		// proposedElements is the candidate under test. sgpElements keeps the last candidate whose
		// residuals were computed and checked, and that is the set returned.
		Sgp4Elements proposedElements = sgpElements;
		tempPropagator1.m_elementSets.add(proposedElements);

		while (!converged && iterCount < configuration.getMaxIterations()) {
			tempPropagator1.m_elementSets.set(0,  proposedElements);

			// Any failure while propagating ends the loop, leaving sgpElements at the last
			// candidate that evaluated successfully.
			try {
				// Compute the rms of the initial solution
				// Compute the rms of the solution
				if (iterCount == 0) {
					// The first pass writes its residuals to the initial arrays and records the
					// initial RMS; later passes write to the final arrays. RMS is sqrt(sos / 3N),
					// so sos 300 over 100 dates gives 1.
					sos = computeResiduals(dates, positions, tempPropagator1, newPositions, newVelocities, output.getInitialPositionResiduals(), residuals);
					rms = Math.sqrt(sos / residualCount);
					output.setInitialRootMeanSquareError(rms);
				}
				else {
					sos = computeResiduals(dates, positions, tempPropagator1, newPositions, newVelocities, output.getFinalPositionResiduals(), residuals);
					rms = Math.sqrt(sos / residualCount);
				}
			}
			catch (Throwable ex) {
				break;
			}

			// The equinoctial form of the candidate is the base point for both the partials and
			// the step.
			equinElements = convertSgp4ElementsToEquinoctial(proposedElements);

			// Check for convergence
			converged = isConverged(iterCount, origSos, sos, origRms, rms, convergenceThreshold);
			sgpElements = proposedElements;
			origRms = rms;

			if (!converged) {
				// Single-element holders let the helper replace the arrays; their contents are
				// read back right after the call.
				double[][] equinPertArrayHolder = new double[][]{ equinPertArray };
				double[][] correctionVectorHolder = new double[][]{ correctionVector };
				// Returns false when a partial cannot be computed even after shrinking its step
				// and flipping its sign, and that ends the fit.
				boolean valid = tryComputeStateTransitionMatrix(
					proposedElements,
					equinElements,
					dates,
					ArrayHelper.arrayAsList(newPositions),
					ArrayHelper.arrayAsList(newVelocities),
					residuals,
					tempPropagator1,
					equinPertArrayHolder,
					sgp4CopyArray,
					correctionMatrix,
					correctionVectorHolder,
					phi,
					hArray,
					observationWeights,
					residualArray,
					bigA);

				correctionVector = correctionVectorHolder[0];
				equinPertArray = equinPertArrayHolder[0];

				if (!valid) {
					break;
				}

				double[] solvedIncrement;

				try {
					// Solves the accumulated normal equations for the element step. With drag
					// solved, a failure is rethrown wrapped in the least-squares failure message;
					// without drag it is rethrown unchanged. Either way the exception leaves this
					// method.
					solvedIncrement = correctionMatrix.solve(correctionVector);
				}
				catch (IllegalStateException ex) {
					if (includeBTerm) {
						throw new IllegalStateException(Localization.getLeastSquaresEstimationFailed(), ex);
					}
					else {
						throw ex;
					}
				}

				// One-element arrays act as out parameters for the line search.
				Sgp4Elements[] latestSgp4ProposedElements = new Sgp4Elements[]{ proposedElements };
				double[] latestEstimatedSos = new double[]{ 0.0 };
				double[] latestActualSos = new double[]{ 0.0 };
				double[] latestActualRms = new double[]{ 0.0 };
				int[] latestDescalingCount = new int[]{ 0 };
				performLineSearch(
					equinElements,
					includeBTerm,
					solvedIncrement,
					estimationEpoch,
					latestSgp4ProposedElements,
					dates,
					positions,
					tempPropagator1,
					newPositions,
					newVelocities,
					output.getFinalPositionResiduals(),
					residuals,
					(int)residualCount,
					bigA,
					origRms,
					latestEstimatedSos,
					latestActualSos,
					latestActualRms,
					latestDescalingCount);

				// origSos becomes the predicted sum of squares that the next convergence test
				// compares against.
				descaleCount = latestDescalingCount[0];
				rms = latestActualRms[0];
				sos = latestActualSos[0];
				origSos = latestEstimatedSos[0];
				proposedElements = latestSgp4ProposedElements[0];

				// Any descaling means the linear model overshot, so the finite-difference steps
				// are shrunk for the next pass.
				if (descaleCount > 0) {
					reducePerturbations(equinPertArray, includeBTerm, proposedElements.getBStar());
				}

				iterCount++;
			}
		}

		// Recover nominal elements and return
		output.setIterationsUsed(iterCount);
		// origRms belongs to sgpElements, the last candidate evaluated before the loop ended.
		output.setFinalRootMeanSquareError(origRms);
		output.setEstimatedElements(sgpElements);
		// The scratch propagator now holds the fitted set for the mean motion rate below.
		tempPropagator1.m_elementSets.set(0, sgpElements);

		// Compute the mean mean motion rate
		JulianDate epoch = dates.get(0);
		// The rate comes from propagating the fitted set to the first and last dates, refitting
		// mean elements at each, and dividing half their mean-motion difference by the span in
		// days from secondsDifference / 86400. A rise from 15.50 to 15.52 revolutions per day over
		// 2 days gives 0.5 × 0.02 / 2 = 0.005.
		Motion1<Cartesian> eval1;
		eval1 = tempPropagator1.getEvaluator().evaluate(epoch, 1);
		Cartesian genPos = eval1.getValue();
		Cartesian genVel = eval1.getFirstDerivative();

		Sgp4Elements startElements = meanElementsAtEpoch(epoch, genPos, genVel, configuration.getMaxIterations());

		JulianDate endEpoch = dates.get(dates.size() - 1);
		eval1 = tempPropagator1.getEvaluator().evaluate(endEpoch, 1);
		genPos = eval1.getValue();
		genVel = eval1.getFirstDerivative();

		Sgp4Elements endElements = meanElementsAtEpoch(endEpoch, genPos, genVel, configuration.getMaxIterations());
		output.setMeanMotionDot(0.5 * (endElements.getMeanMotion() - startElements.getMeanMotion()) / (epoch.secondsDifference(endEpoch) / 86400.0));

		return output;
	}

	/**
	 * Settings for estimateElements. The constructor sets 20 iterations, a relative convergence
	 * tolerance of 1e-4, B* solved for, and no estimation epochs inside a leap second; the B*
	 * value starts at 0.
	 */
	public static class Sgp4EstimationInput {
		public Sgp4EstimationInput(@Nonnull JulianDate requestedEstimationEpoch) {
			this.m_requestedEstimationEpoch = requestedEstimationEpoch;
			setAllowEstimationEpochDuringLeapSecond(false);
			setMaxIterations(20);
			setConvergenceTolerance(1.0e-4);
			setSolveForDrag(true);
		}

		@Nonnull
		public final JulianDate getRequestedEstimationEpoch() {
			return this.m_requestedEstimationEpoch;
		}

		public final void setRequestedEstimationEpoch(@Nonnull JulianDate value) {
			this.m_requestedEstimationEpoch = value;
		}

		@Nonnull
		private JulianDate m_requestedEstimationEpoch = new JulianDate();

		public final boolean getAllowEstimationEpochDuringLeapSecond() {
			return this.allowEstimationEpochDuringLeapSecond;
		}

		public final void setAllowEstimationEpochDuringLeapSecond(boolean value) {
			this.allowEstimationEpochDuringLeapSecond = value;
		}

		private boolean allowEstimationEpochDuringLeapSecond;

		public final int getMaxIterations() {
			return this.maxIterations;
		}

		public final void setMaxIterations(int value) {
			this.maxIterations = value;
		}

		private int maxIterations;

		public final double getConvergenceTolerance() {
			return this.convergenceTolerance;
		}

		public final void setConvergenceTolerance(double value) {
			this.convergenceTolerance = value;
		}

		private double convergenceTolerance;

		public final boolean getSolveForDrag() {
			return this.solveForDrag;
		}

		public final void setSolveForDrag(boolean value) {
			this.solveForDrag = value;
		}

		private boolean solveForDrag;

		public final double getBStarDragValue() {
			return this.bStarDragValue;
		}

		public final void setBStarDragValue(double value) {
			this.bStarDragValue = value;
		}

		private double bStarDragValue;
	}

	/**
	 * Results of estimateElements. Both RMS fields start at Double.MAX_VALUE, and that is what a
	 * caller sees if estimation stops before computing them.
	 */
	public static class Sgp4EstimationOutput {
		public Sgp4EstimationOutput() {
			this.setInitialRootMeanSquareError(Double.MAX_VALUE);
			this.setFinalRootMeanSquareError(Double.MAX_VALUE);
		}

		/**
		 * Fills both residual arrays with one fresh Cartesian per observation, so computeResiduals
		 * can write into them by index.
		 */
		public Sgp4EstimationOutput(int size) {
			this();
			this.setInitialPositionResiduals(new Cartesian[size]);
			
			for (int i = 0; i < size; i++) {
		    	this.getInitialPositionResiduals()[i] = new Cartesian();
			}
			
			this.setFinalPositionResiduals(new Cartesian[size]);
			
			for (int i = 0; i < size; i++) {
		    	this.getFinalPositionResiduals()[i] = new Cartesian();
			}
		}

		public final Sgp4Elements getEstimatedElements() {
			return this.estimatedElements;
		}

		@Internal
		@Deprecated
		public final void setEstimatedElements(Sgp4Elements value) {
			this.estimatedElements = value;
		}

		private Sgp4Elements estimatedElements;

		public final double getMeanMotionDot() {
			return this.meanMotionDot;
		}

		@Internal
		@Deprecated
		public final void setMeanMotionDot(double value) {
			this.meanMotionDot = value;
		}

		private double meanMotionDot;

		public final double getMeanMotionDotDot() {
			return this.meanMotionDotDot;
		}

		@Internal
		@Deprecated
		public final void setMeanMotionDotDot(double value) {
			this.meanMotionDotDot = value;
		}

		private double meanMotionDotDot;

		public final boolean getDragDisabled() {
			return this.dragDisabled;
		}

		@Internal
		@Deprecated
		public final void setDragDisabled(boolean value) {
			this.dragDisabled = value;
		}

		private boolean dragDisabled;

		/**
		 * Counts completed correction steps, so a fit that converges at its first check reports 0.
		 */
		public final int getIterationsUsed() {
			return this.iterationsUsed;
		}

		@Internal
		@Deprecated
		public final void setIterationsUsed(int value) {
			this.iterationsUsed = value;
		}

		private int iterationsUsed;

		public final double getInitialRootMeanSquareError() {
			return this.initialRootMeanSquareError;
		}

		@Internal
		@Deprecated
		public final void setInitialRootMeanSquareError(double value) {
			this.initialRootMeanSquareError = value;
		}

		private double initialRootMeanSquareError;

		public final double getFinalRootMeanSquareError() {
			return this.finalRootMeanSquareError;
		}

		@Internal
		@Deprecated
		public final void setFinalRootMeanSquareError(double value) {
			this.finalRootMeanSquareError = value;
		}

		private double finalRootMeanSquareError;

		public final int getNumberOfObservations() {
			return this.numberOfObservations;
		}

		@Internal
		@Deprecated
		public final void setNumberOfObservations(int value) {
			this.numberOfObservations = value;
		}

		private int numberOfObservations;

		public final Cartesian[] getInitialPositionResiduals() {
			return this.initialPositionResiduals;
		}

		@Internal
		@Deprecated
		public final void setInitialPositionResiduals(Cartesian[] value) {
			this.initialPositionResiduals = value;
		}

		private Cartesian[] initialPositionResiduals;

		public final Cartesian[] getFinalPositionResiduals() {
			return this.finalPositionResiduals;
		}

		@Internal
		@Deprecated
		public final void setFinalPositionResiduals(Cartesian[] value) {
			this.finalPositionResiduals = value;
		}

		private Cartesian[] finalPositionResiduals;
	}

	/**
	 * Applies the correction step, shrinking it while the RMS exceeds the previous one.
	 */
	private static boolean performLineSearch(EquinoctialElements sgp4Elements,
											 boolean includeBTerm,
											 double[] phi,
											 @Nonnull JulianDate estimationEpoch,
											 @Nonnull Sgp4Elements[] latestSgp4ProposedElements,
											 List<JulianDate> dates,
											 List<Cartesian> positions,
											 Sgp4Propagator tempPropagator,
											 Cartesian[] newPositions,
											 Cartesian[] newVelocities,
											 Cartesian[] finalPositionResiduals,
											 double[] residuals,
											 int residualCount,
											 DenseMatrix generatedHArray,
											 double origRms,
											 @Nonnull double[] estimatedSos,
											 @Nonnull double[] actualSos,
											 @Nonnull double[] actualRms,
											 @Nonnull int[] latestDescalingCount) {
		// Each trial applies the step phi to the equinoctial base, computes the real residuals,
		// and is accepted when its RMS is at most 1.00001 times origRms; otherwise phi is scaled
		// by s_descaleFactor. With s_maxDescalings at 5, at most six trials run, the last using
		// 0.2^5 = 0.00032 of the solved step.
		latestDescalingCount[0] = 0;
		// A copy is needed because computeResiduals overwrites residuals on every trial, while the
		// prediction must use the residuals of the starting elements.
		double[] nominalResiduals = residuals.clone();
		double nominalBStar = latestSgp4ProposedElements[0].getBStar();

		do {
			// Predicted sum of squares for the proposed step
			estimatedSos[0] = predictSumOfSquares(
				generatedHArray,
				phi,
				nominalResiduals);

			// Only phi[0..5] reach updateElements. B* comes from the starting elements, and the B*
			// step is added separately.
			latestSgp4ProposedElements[0] = convertEquinoctialToSgp4Elements(updateElements(sgp4Elements, 1.0, phi), estimationEpoch, nominalBStar);

			if (includeBTerm) {
				latestSgp4ProposedElements[0].setBStar(latestSgp4ProposedElements[0].getBStar() + phi[6]);
			}

			// The scratch propagator must hold the trial elements before computeResiduals
			// evaluates it.
			tempPropagator.m_elementSets.set(0, latestSgp4ProposedElements[0]);

			// This also refreshes newPositions, newVelocities and the final residual array, so
			// after the search they describe the last trial.
			actualSos[0] = computeResiduals(dates, positions, tempPropagator, newPositions, newVelocities, finalPositionResiduals, residuals);
			actualRms[0] = Math.sqrt(actualSos[0] / residualCount);

			// Accepts up to 0.001% above the previous RMS; with origRms 2.0, any RMS up to 2.00002
			// passes.
			if (!(actualRms[0] > origRms * 1.00001)) {
				return true;
			}

			latestDescalingCount[0]++;

			for (int i = 0; i < phi.length; i++) {
				// phi is the caller's solvedIncrement array, so the caller sees this shrink as
				// well.
				phi[i] = phi[i] * s_descaleFactor;
			}

			if (!checkPerturbationsWellFormed(phi)) {
				return false;
			}
		} while (latestDescalingCount[0] <= s_maxDescalings);

		return false;
	}

	/**
	 * Applies three tests in order, and any one of them passing means converged.
	 */
	private static boolean isConverged(int iterCount, double originalEstSos, double sos, double origRms, double rms, double convergenceThreshold) {
		boolean converged = false;

		// Convergence test for absolute rms
		if (rms < 0.1) {
			converged = true;
		}
		// Convergence test for change in sum of squares
		else if (Math.abs(sos - originalEstSos) / sos < convergenceThreshold) {
			converged = true;
		}
		else if (iterCount > 0 && Math.abs(origRms - rms) / origRms < convergenceThreshold) { // Convergence check for change in rms
			converged = true;
		}

		return converged;
	}

	/**
	 * Divides each step by 10 while it is above its floor in s_minEquinPertArray. A semimajor-axis
	 * step of 1.0 becomes 0.1 and then stays at 0.1.
	 */
	private static void reducePerturbations(double[] equinPertArray, boolean includeBTerm, double bStar) {
		for (int i = 0; i < equinPertArray.length; i++) {
			equinPertArray[i] = equinPertArray[i] * ((equinPertArray[i] > s_minEquinPertArray[i]) ? 0.1 : 1.0);
		}

		// With drag solved, the B* step gets a lower bound seven orders of magnitude below the
		// leading power of ten of |B*|, signed like B*. For B* = 0.0004, (int)log10 truncates -3.4
		// to -3, which gives max(step, 1e-10).
		if (includeBTerm) {
			equinPertArray[6] = Math.max(equinPertArray[6],
										 MathHelper.sign(bStar) * Math.pow(10.0, (int)Math.log10(Math.abs(bStar)) - 7));
		}
	}

	private static boolean checkPerturbationsWellFormed(double[] equinPertArray) {
		for (double elem : equinPertArray) {
			if (Double.isInfinite(elem) && Double.isNaN(elem)) {
				return false;
			}
		}

		return true;
	}

	private static boolean tryComputeStateTransitionMatrix(Sgp4Elements sgp4Elements,
														   EquinoctialElements sgp4Equinoctial,
														   List<JulianDate> dates,
														   List<Cartesian> newPositions,
														   List<Cartesian> newVelocities,
														   double[] residuals,
														   Sgp4Propagator tempPropagator,
														   @Nonnull double[][] equinPertArray,
														   Sgp4Elements[] sgp4CopyArray,
														   DenseMatrix correctionArray,
														   @Nonnull double[][] correctionVector,
														   DenseMatrix generatedPhiArray,
														   DenseMatrix generatedHArray,
														   DenseMatrix generatedWArray,
														   double[] generatedResiduals,
														   DenseMatrix generatedBigA) {
		// Requires newPositions and newVelocities to hold the nominal propagation at each date;
		// computeResiduals fills them just before this call. For each observation it computes one
		// partial column per parameter and then folds that date's rows into the normal equations.
		boolean valid = true;

		// Perturb each element in turn to build finite-difference partials
		sgp4CopyArray[0] = convertEquinoctialToSgp4Elements(updateElements(sgp4Equinoctial, 1.0, equinPertArray[0][0], 0.0, 0.0, 0.0, 0.0, 0.0), sgp4Elements.getEpoch(), sgp4Elements.getBStar());
		sgp4CopyArray[1] = convertEquinoctialToSgp4Elements(updateElements(sgp4Equinoctial, 1.0, 0.0, equinPertArray[0][1], 0.0, 0.0, 0.0, 0.0), sgp4Elements.getEpoch(), sgp4Elements.getBStar());
		sgp4CopyArray[2] = convertEquinoctialToSgp4Elements(updateElements(sgp4Equinoctial, 1.0, 0.0, 0.0, equinPertArray[0][2], 0.0, 0.0, 0.0), sgp4Elements.getEpoch(), sgp4Elements.getBStar());
		sgp4CopyArray[3] = convertEquinoctialToSgp4Elements(updateElements(sgp4Equinoctial, 1.0, 0.0, 0.0, 0.0, equinPertArray[0][3], 0.0, 0.0), sgp4Elements.getEpoch(), sgp4Elements.getBStar());
		sgp4CopyArray[4] = convertEquinoctialToSgp4Elements(updateElements(sgp4Equinoctial, 1.0, 0.0, 0.0, 0.0, 0.0, equinPertArray[0][4], 0.0), sgp4Elements.getEpoch(), sgp4Elements.getBStar());
		sgp4CopyArray[5] = convertEquinoctialToSgp4Elements(updateElements(sgp4Equinoctial, 1.0, 0.0, 0.0, 0.0, 0.0, 0.0, equinPertArray[0][5]), sgp4Elements.getEpoch(), sgp4Elements.getBStar());

		// The B* column is recognized by H having seven columns. Its set copies the nominal
		// elements with only B* raised, since B* is not an equinoctial element.
		if (generatedHArray.getColumnDimension() == 7) {
			sgp4CopyArray[6] = new Sgp4Elements(sgp4Elements);
			sgp4CopyArray[6].setBStar(sgp4CopyArray[6].getBStar() + equinPertArray[0][6]);
		}

		// Clear the normal equations
		for (int i = 0; i < correctionArray.getRowDimension(); i++) {
			for (int j = 0; j < correctionArray.getColumnDimension(); j++) {
				correctionArray.set(i, j, 0.0);
			}
		}

		// This zeroes the holder's array, which is the caller's correctionVector, so the sums
		// start fresh on each pass.
		for (int i = 0; i < correctionVector[0].length; i++) {
			correctionVector[0][i] = 0.0;
		}

		// Compute phi and correction
		int k = 0;
		// Each column is (perturbed − nominal) / step for one parameter; rows 0–2 are position and
		// rows 3–5 velocity. If raising the semimajor axis by 1.0 moves x by 0.8 at some date,
		// that column's x entry is 0.8.
		for (int j = 0; j < dates.size(); j++) {
			for (int i = 0; i < generatedHArray.getColumnDimension(); i++) {

				if (valid) {
					try {
						tempPropagator.m_elementSets.set(0, sgp4CopyArray[i]);
						Motion1<Cartesian> eval = tempPropagator.getEvaluator().evaluate(dates.get(j), 1);
						generatedPhiArray.set(0, i, (eval.getValue().getX() - newPositions.get(j).getX()) / equinPertArray[0][i]);
						generatedPhiArray.set(1, i, (eval.getValue().getY() - newPositions.get(j).getY()) / equinPertArray[0][i]);
						generatedPhiArray.set(2, i, (eval.getValue().getZ() - newPositions.get(j).getZ()) / equinPertArray[0][i]);
						generatedPhiArray.set(3, i, (eval.getFirstDerivative().getX() - newVelocities.get(j).getX()) / equinPertArray[0][i]);
						generatedPhiArray.set(4, i, (eval.getFirstDerivative().getY() - newVelocities.get(j).getY()) / equinPertArray[0][i]);
						generatedPhiArray.set(5, i, (eval.getFirstDerivative().getZ() - newVelocities.get(j).getZ()) / equinPertArray[0][i]);
					}
					catch (Throwable ex) {
						// On failure, the step shrinks tenfold while it is above its floor, flips
						// negative once it reaches the floor, and a failure with a negative step
						// ends the method with false. A semimajor-axis step goes 1.0, then 0.1,
						// then -0.1, then invalid. Changed steps persist through the holder into
						// later dates and later passes.
						if (equinPertArray[0][i] > s_minEquinPertArray[i]) {
							equinPertArray[0][i] *= 0.1;
						}
						else if (equinPertArray[0][i] > 0.0) {
							equinPertArray[0][i] = -equinPertArray[0][i];
						}
						else {
							valid = false;
							break;
						}

						// The perturbed set is rebuilt with the new step: B* is changed directly,
						// while any other parameter goes through a fresh equinoctial update.
						if (i == 6) {
							equinPertArray[0][6] = Math.max(equinPertArray[0][6], MathHelper.sign(sgp4Elements.getBStar()) * Math.pow(10.0, (int)Math.log10(Math.abs(sgp4Elements.getBStar())) - 7));
							sgp4CopyArray[6].setBStar(sgp4Elements.getBStar() + equinPertArray[0][6]);
						}
						else {
							double[] int_perts = new double[equinPertArray[0].length];
							int_perts[i] = equinPertArray[0][i];
							sgp4CopyArray[i] = convertEquinoctialToSgp4Elements(
								updateElements(
									sgp4Equinoctial,
									1.0,
									int_perts),
								sgp4Elements.getEpoch(),
								sgp4Elements.getBStar());
						}

						// Repeats the same parameter with the new step.
						i--;
					}
				}
				else {
					break;
				}

			}

			// Takes this date's three residuals in the x, y, z layout written by computeResiduals,
			// and places the date's rows at offset 3j in bigA.
			if (valid) {
				generatedResiduals[0] = residuals[k++];
				generatedResiduals[1] = residuals[k++];
				generatedResiduals[2] = residuals[k++];

				// Accumulate the normal equations for this observation
				generatedBigA = accumulateNormalEquation(generatedHArray,
														 generatedPhiArray,
														 generatedWArray,
														 generatedResiduals,
														 generatedBigA,
														 correctionArray,
														 correctionVector[0],
														 j * generatedHArray.getRowDimension());
			}
			else {
				break;
			}
		}

		return valid;
	}

	/**
	 * Propagates the scratch propagator to every date, stores the generated states, and writes
	 * residuals as observed minus computed, flattened as x, y, z per date. It returns their sum of
	 * squares, so a residual of (3, 4, 0) adds 25. Propagation failures propagate to the caller.
	 */
	private static double computeResiduals(List<JulianDate> dates,
										   List<Cartesian> positions,
										   Sgp4Propagator tempPropagator,
										   Cartesian[] newPositions,
										   Cartesian[] newVelocities,
										   Cartesian[] finalPositionResiduals,
										   double[] residuals) {
		double j = 0;
		int k = 0;

		for (int i = 0; i < dates.size(); i++) {
			Motion1<Cartesian> eval = tempPropagator.getEvaluator().evaluate(dates.get(i), 1);
			newPositions[i] = eval.getValue();
			newVelocities[i] = eval.getFirstDerivative();
			finalPositionResiduals[i] = Cartesian.subtract(positions.get(i), newPositions[i]);
			residuals[k] = finalPositionResiduals[i].getX();
			residuals[k + 1] = finalPositionResiduals[i].getY();
			residuals[k + 2] = finalPositionResiduals[i].getZ();

			for (int l = k; l < k + 3; l++) {
				j += (residuals[l] * residuals[l]);
			}

			k += 3;
		}

		return j;
	}

	/**
	 * Overwrites the given set in place and leaves its epoch and B* untouched; for e ≥ 1 it throws
	 * and leaves the set unchanged. Angles go from radians to degrees, with the mean anomaly first
	 * wrapped into [0, 2π). Mean motion goes from radians per second to revolutions per day:
	 * 0.00113 × 86400 / 2π ≈ 15.54.
	 */
	private static void convertCartesianToSgp4Elements(@Nonnull Cartesian positionTEME, @Nonnull Cartesian velocityTEME, Sgp4Elements currentElements) {
		ModifiedKeplerianElements keplerianElements = new ModifiedKeplerianElements(positionTEME, velocityTEME, s_WGS72GM, 1.0e-12, 1.0e-12);

		if (keplerianElements.computeEccentricity() < 1.0) {
			currentElements.setInclination(keplerianElements.getInclination() * 57.29577951308232);
			currentElements.setRightAscensionOfAscendingNode(keplerianElements.getRightAscensionOfAscendingNode() * 57.29577951308232);
			currentElements.setEccentricity(keplerianElements.computeEccentricity());
			currentElements.setArgumentOfPerigee(keplerianElements.getArgumentOfPeriapsis() * 57.29577951308232);
			currentElements.setMeanAnomaly(Trig.zeroToTwoPi(keplerianElements.computeMeanAnomaly()) * 57.29577951308232);
			currentElements.setMeanMotion(keplerianElements.computeMeanMotion() * 86400.0 / (2.0 * Math.PI));
		}
		else {
			throw new IllegalStateException(Localization.getEccentricityViolation());
		}
	}

	/**
	 * Linear prediction: subtracts bigA times the step from the starting residuals and sums the
	 * squares. Both vectors have 3N entries.
	 */
	private static double predictSumOfSquares(DenseMatrix generatedHArray, double[] phi, double[] residuals) {
		double[] fct = generatedHArray.multiply(phi);
		double rval = 0.0;

		for (int i = 0; i < residuals.length; i++) {
			double diff = residuals[i] - fct[i];
			rval = rval + diff * diff;
		}

		return rval;
	}

	private static DenseMatrix accumulateNormalEquation(DenseMatrix generatedHArray,
														DenseMatrix generatedPhiArray,
														DenseMatrix generatedWArray,
														double[] generatedResiduals,
														DenseMatrix generatedBigA,
														DenseMatrix correctionMatrix,
														double[] correctionVector,
														int m) {
		// phiH = H·Phi is this observation's 3-by-m block of the design matrix. The method adds
		// (phiHᵀW)·phiH to correctionMatrix and (phiHᵀW)·r to correctionVector, then copies the
		// block into bigA starting at row offset m.
		Matrix phiHArray;
		Matrix generatedPhiHArray;
		DenseMatrix eTransW;
		DenseMatrix intPtr;
		double[] intermediateCorrection;

		phiHArray = Matrix.multiply(generatedHArray, generatedPhiArray);
		eTransW = (DenseMatrix)Matrix.multiply(phiHArray.transpose(), generatedWArray);
		generatedPhiHArray = Matrix.multiply(eTransW, phiHArray);
		intermediateCorrection = DenseMatrix.multiply(eTransW, generatedResiduals);

		// phi is m by m, so its row count equals the parameter count that bounds both loops.
		for (int i = 0; i < generatedPhiArray.getRowDimension(); i++) {
			correctionVector[i] = correctionVector[i] + intermediateCorrection[i];

			for (int j = 0; j < generatedPhiArray.getRowDimension(); j++) {
				correctionMatrix.set(i, j, correctionMatrix.get(i, j) + generatedPhiHArray.get(i, j));
			}
		}

		intPtr = (DenseMatrix)generatedBigA;
		intPtr.setMatrix(m, phiHArray.getRowDimension(), 0, phiHArray.getColumnDimension(), phiHArray);

		return intPtr;
	}

	/**
	 * Builds a new set with the given epoch and B*. Angles are converted to degrees, and mean
	 * motion is converted to revolutions per day as in convertCartesianToSgp4Elements.
	 */
	private static Sgp4Elements convertEquinoctialToSgp4Elements(EquinoctialElements equinoctialElements, @Nonnull JulianDate epoch, double bStar) {
		ModifiedKeplerianElements keplerian = new ModifiedKeplerianElements(equinoctialElements);

		Sgp4Elements sgp4Elements = new Sgp4Elements();
		sgp4Elements.setEpoch(epoch);
		sgp4Elements.setInclination(Trig.radiansToDegrees(keplerian.getInclination()));
		sgp4Elements.setRightAscensionOfAscendingNode(Trig.radiansToDegrees(keplerian.getRightAscensionOfAscendingNode()));
		sgp4Elements.setEccentricity(keplerian.computeEccentricity());
		sgp4Elements.setArgumentOfPerigee(Trig.radiansToDegrees(keplerian.getArgumentOfPeriapsis()));
		sgp4Elements.setMeanAnomaly(Trig.radiansToDegrees(keplerian.computeMeanAnomaly()));
		sgp4Elements.setMeanMotion(keplerian.computeMeanMotion() * 86400.0 / (2.0 * Math.PI));
		sgp4Elements.setBStar(bStar);

		return sgp4Elements;
	}

	/**
	 * Inverse of convertEquinoctialToSgp4Elements. Revolutions per day become radians per second;
	 * the periapsis radius is a(1 − e) with a = (μ/n²)^(1/3), so (1 − e) / rap equals 1/a. Degrees
	 * become radians via π/180. It throws when mean-to-true anomaly conversion fails.
	 */
	private static EquinoctialElements convertSgp4ElementsToEquinoctial(Sgp4Elements sgp4Elements) {
		double meanMotionRPS = sgp4Elements.getMeanMotion() * 2.0 * Math.PI / (86400.0);

		double rap = getPeriapseRadiusFromMeanMotion(meanMotionRPS, sgp4Elements.getEccentricity(), s_WGS72GM);

		double inverseSemimajorAxis = (1.0 - sgp4Elements.getEccentricity()) / rap;

		double trueAnomaly = 0.0;

		double[] trueAnomalyHolder = new double[]{ 0.0 };

		boolean success = OrbitalElements.tryConvertMeanAnomalyToTrueAnomaly(
			sgp4Elements.getMeanAnomaly() * 0.017453292519943295,
			sgp4Elements.getEccentricity(),
			trueAnomalyHolder);

		trueAnomaly = trueAnomalyHolder[0];

		if (!success) {
			throw new IllegalStateException(Localization.getEccentricityViolation());
		}

		ModifiedKeplerianElements keplerianElements = new ModifiedKeplerianElements(
			rap,
			inverseSemimajorAxis,
			sgp4Elements.getInclination() * 0.017453292519943295,
			sgp4Elements.getArgumentOfPerigee() * 0.017453292519943295,
			sgp4Elements.getRightAscensionOfAscendingNode() * 0.017453292519943295,
			trueAnomaly,
			s_WGS72GM);

		return new EquinoctialElements(keplerianElements);
	}

	/**
	 * Adds factor × pert to the six elements in order: semimajor axis, the two eccentricity terms,
	 * the two inclination terms, mean longitude. Only the first six entries are read, so a seventh
	 * B* entry is ignored. Direction and gravitational parameter are kept.
	 */
	private static EquinoctialElements updateElements(EquinoctialElements elem, double factor, double... pert) {
		return new EquinoctialElements(
			elem.getSemimajorAxis() + factor * pert[0],
			elem.getEccentricitySineLongitudeOfPeriapsis() + factor * pert[1],
			elem.getEccentricityCosineLongitudeOfPeriapsis() + factor * pert[2],
			elem.getInclinationAndRightAscensionSineParameter() + factor * pert[3],
			elem.getInclinationAndRightAscensionCosineParameter() + factor * pert[4],
			elem.getMeanLongitude() + factor * pert[5],
			elem.getDirection() > 0.0,
			elem.getGravitationalParameter());
	}

	/**
	 * Returns 0 when the mean motion is not positive or e is outside [0, 1). Otherwise it returns
	 * a(1 − e), so e = 0.1 gives 0.9a.
	 */
	private static double getPeriapseRadiusFromMeanMotion(double meanMotion, double e, double mu) {
		double p = 0.0;

		if (meanMotion > 0.0 && e < 1.0 && e >= 0.0) {
			p = Math.pow(mu / (meanMotion * meanMotion), 1.0 / 3.0) * (1.0 - e);
		}

		return p;
	}

	/**
	 * Motion is reported in the frame set at construction.
	 */
	@Override
	protected ReferenceFrame getMotionReferenceFrame() {
		return getReferenceFrame();
	}

	@Override
	public PropagatorPoint createPoint() {
		// An empty collection fails validation here.
		PropertyInvalidException.validateNotEmpty(this.getElementSets(), "ElementSets");

		if (this.m_elementSets.size() == 1) {
			return new CssiSgp4Propagator(this.m_elementSets.get(0), this.m_referenceFrame).createPoint();
		}
		else {
			// The first set covers all time. Each later set adds an interval from its switch time
			// to the end of time, where the switch time comes from the previous set's switching
			// method given both sets; intervals are added in element-set order.
			Sgp4Elements previousElements = this.m_elementSets.get(0);
			PropagatorPoint previousPoint = new CssiSgp4Propagator(previousElements, this.m_referenceFrame).createPoint();

			TimeInterval1 initialSegment = new TimeInterval1(JulianDate.getMinValue(), JulianDate.getMaxValue(), previousPoint);

			CompositePoint compositePoint = new CompositePoint();
			compositePoint.getIntervals().add(initialSegment);

			for (int i = 1; i < this.m_elementSets.size(); i++) {
				Sgp4Elements currentElements = this.m_elementSets.get(i);
				PropagatorPoint currentPoint = new CssiSgp4Propagator(currentElements, this.m_referenceFrame).createPoint();
				JulianDate switchTime = previousElements.getSwitchingMethod().getSwitchTime(previousElements, currentElements);
				TimeInterval1 nextSegment = new TimeInterval1(switchTime, JulianDate.getMaxValue(), currentPoint);
				compositePoint.getIntervals().add(nextSegment);

				previousElements = currentElements;
			}

			// Wrapped with this propagator as owner.
			return new Sgp4CompositePoint(compositePoint, this);
		}
	}

	@Override
	public MotionEvaluator1<Cartesian> getEvaluator(EvaluatorGroup group) {
		if (group == null) {
			throw new ArgumentNullException("group");
		}

		// Only the first element set reaches the evaluator, even when several exist; createPoint
		// is the path that switches between sets. The callback names the static createEvaluator
		// and its parameter types so the group can build the evaluator from that set.
		PropertyInvalidException.validateNotEmpty(this.getElementSets(), "ElementSets");

		return group.createEvaluator(new EvaluatorGroup.Callback1<MotionEvaluator1<Cartesian>, Sgp4Elements>(Sgp4Propagator.class, "createEvaluator", new Class[]{ EvaluatorGroup.class, Sgp4Elements.class }) {

			@Override
			public MotionEvaluator1<Cartesian> invoke(EvaluatorGroup group, Sgp4Elements arg) {
				return Sgp4Propagator.createEvaluator(group, arg);
			}
		}, this.m_elementSets.get(0));
	}

	@Nonnull
	private static MotionEvaluator1<Cartesian> createEvaluator(@Nonnull EvaluatorGroup group, @Nonnull Sgp4Elements elements) {
		// Clones the elements so that later changes to the stored set do not affect this
		// evaluator.
		return new CssiSgp4Propagator.CssiOnePointEvaluator(group, (Sgp4Elements)elements.clone(new CopyContext()));
	}

	/**
	 * Presents the composite point as a PropagatorPoint owned by the propagator. Evaluation,
	 * dependencies and definition comparison all go to the underlying point.
	 */
	private static final class Sgp4CompositePoint extends PropagatorPoint {

		public Sgp4CompositePoint(@Nonnull Point underlyingPoint, Object owner) {
			super(owner);

			if (underlyingPoint == null) {
				throw new ArgumentNullException("underlyingPoint");
			}

			this.m_underlyingPoint = underlyingPoint;
		}

		private Sgp4CompositePoint(@Nonnull Sgp4CompositePoint source, @Nonnull CopyContext context) {
			super(source, context);

			this.m_underlyingPoint = context.updateReference(source.m_underlyingPoint);
		}

		@Override
		public Object clone(CopyContext context) {
			return new Sgp4CompositePoint(this, context);
		}

		@Override
		protected boolean checkForSameDefinition(PropagatorPoint point) {
			Sgp4CompositePoint that = point instanceof Sgp4CompositePoint ? (Sgp4CompositePoint)point : null;
			return that != null && areSameDefinition(this.m_underlyingPoint, that.m_underlyingPoint);
		}

		@Override
		protected int computeCurrentDefinitionHashCode() {
			return HashCode.combine(
				871487123,
				super.computeCurrentDefinitionHashCode(),
				DefinitionalObject.getDefinitionHashCode(this.m_underlyingPoint));
		}

		@Override
		public void enumerateDependencies(DependencyEnumerator enumerator) {
			super.enumerateDependencies(enumerator);
			enumerator.enumerate(this.m_underlyingPoint);
		}

		@Override
		public PointEvaluator getEvaluator(EvaluatorGroup group) {
			return this.m_underlyingPoint.getEvaluator(group);
		}

		@Nonnull
		private Point m_underlyingPoint;
	}

	/**
	 * Initial finite-difference step per fit parameter, in updateElements order, with B* seventh.
	 * Only the first six are copied when drag is not solved.
	 */
	private static double[] s_equinPert = new double[]{
		1.0,
		1.0e-5,
		1.0e-5,
		1.0e-5,
		1.0e-5,
		1.0e-4,
		1.0e-3 };

	/**
	 * Floors for the steps: reducePerturbations and the failure handling in
	 * tryComputeStateTransitionMatrix divide a step by 10 only while it is above its entry here.
	 */
	private static double[] s_minEquinPertArray = new double[]{
		0.1,
		1.0e-7,
		1.0e-7,
		1.0e-7,
		1.0e-7,
		1.0e-7,
		1.0e-8 };

	/**
	 * Earth's gravitational constant in m^3/s^2
	 */
	private static double s_WGS72GM = 3.986008e14;

	/**
	 * Observations weight.
	 */
	private static double s_positionObservationsWeight = 1.0;

	/// <summary>
	/// The maximum number of times the estimator will make its trial step shorter.
	/// </summary>
	private static int s_maxDescalings = 5;

	/// <summary>
	/// Factor applied to the trial step on each descaling.
	/// </summary>
	private static double s_descaleFactor = 0.2;

	/**
	 * The first set drives getEvaluator and starts the composite point; later sets follow in
	 * switching order.
	 */
	@Nonnull
	private DefinitionalObjectCollection<Sgp4Elements> m_elementSets;

	/**
	 * Frame in which all propagated motion is reported.
	 */
	@Nonnull
	private ReferenceFrame m_referenceFrame;
}
