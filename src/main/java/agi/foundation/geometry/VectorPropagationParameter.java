package agi.foundation.geometry;

import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
import agi.foundation.IEvaluator;
import agi.foundation.Motion1;
import agi.foundation.celestial.CentralBodiesFacet;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.ObjectHelper;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.ParameterEvaluator;
import agi.foundation.numericalmethods.advanced.IPartialDifferentiable;
import agi.foundation.numericalmethods.advanced.PartialDerivativesEvaluator;
import agi.foundation.numericalmethods.advanced.PartialDerivativesFixed;
import agi.foundation.propagators.advanced.PropagationEvaluationInformation;
import agi.foundation.propagators.advanced.PropagationStateParameter;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;
import agi.foundation.time.TimeIntervalCollection1;

import java.util.List;

import javax.annotation.Nonnull;

public final class VectorPropagationParameter extends Vector implements
		IPartialDifferentiable {

	/**
	 * Initializes a new instance of the {@link VectorPropagationParameter} class.
	 */

	public VectorPropagationParameter() {
		// Defaults to the inertial axes of the Earth taken from the current central bodies
		// context.
		this(CentralBodiesFacet.getFromContext().getEarth().getInertialFrame()
				.getAxes());
	}

	/**
	 * Initializes a new instance of the {@link VectorPropagationParameter} class with the specified integrationAxes axes.
	 * 
	 * @param integrationAxes The axes in which the vector is expressed.
	 */

	public VectorPropagationParameter(Axes integrationAxes) {
		// The license check runs before any state is set, so an unlicensed call leaves no partly
		// built instance.
		ComponentLibrary.getModels().validateLicense();
		m_axes = integrationAxes;
	}

	// Private copy constructor.
	private VectorPropagationParameter(@Nonnull VectorPropagationParameter value,
			@Nonnull CopyContext copyContext) {
		super(value, copyContext);

		// The copy context may replace the axes and parameter with copies or keep the originals.
		// The result follows its rules.
		m_axes = (Axes) copyContext.updateReference(value.m_axes);
		m_parameter = (PropagationStateParameter) copyContext
				.updateReference(value.m_parameter);
	}

	public Object clone(CopyContext copyContext) {
		return new VectorPropagationParameter(this, copyContext);
	}

	/*
	 * @see Vector#checkForSameDefinition
	 */

	@Override
	protected boolean checkForSameDefinition(Vector value) {
		// Definitions match only on reference identity, so two separately built instances with
		// equal axes and parameter are never the same definition.
		return ObjectHelper.referenceEquals(this, value);
	}

	/*
	 * @see Vector#computeCurrentDefinitionHashCode
	 */
	@Override
	protected int computeCurrentDefinitionHashCode() {
		// The hash covers the axes and state parameter in addition to the base definition.
		return HashCode.combine(131421428,
				super.computeCurrentDefinitionHashCode(), DefinitionalObject
						.getDefinitionHashCode(m_axes), DefinitionalObject
						.getDefinitionHashCode(m_parameter));
	}

	/**
	 * @see Vector#enumerateDependencies
	 */
	@Override
	public void enumerateDependencies(DependencyEnumerator enumerator)
	{
		super.enumerateDependencies(enumerator);
		enumerator.enumerate(m_axes);
		enumerator.enumerate(m_parameter);
	}

	/**
	 * Gets the axes in which the vector is expressed.
	 */

	public final Axes getIntegrationAxes() {
		return m_axes;
	}

	public final void setIntegrationAxes(Axes value) {
		// Changing the axes after the object is frozen throws.
		throwIfFrozen();
		m_axes = value;
	}

	private Axes m_axes;

	/**
	 * Gets or sets the state parameter.
	 * 
	 * @value The state parameter.
	 */

	public final PropagationStateParameter getStateParameter() {
		return m_parameter;
	}

	public final void setStateParameter(PropagationStateParameter value) {
		// Changing the parameter after the object is frozen throws.
		throwIfFrozen();
		m_parameter = value;
	}

	private PropagationStateParameter m_parameter = PropagationStateParameter
			.getDefaultInstance();

	/**
	 * Gets the dimension of the parameter.
	 */

	@Override
	public final int getDimension() {
		// Always three components, matching the three indices read per order.
		return 3;
	}

	/**
	 * Returns an evaluator for the model parameter.
	 * 
	 * @param group
	 *            a collection of parameters from which this parameter will be evaluated. 
	 * @return The evaluator for the parameter.
	 * @see EvaluatorGroup
	 */

	@Override
	public VectorEvaluator getEvaluator(EvaluatorGroup group) {
		// Creating through the group lets requests with the same parameter and axes share one
		// evaluator.
		return (VectorEvaluator) group.createEvaluator(
				new EvaluatorGroup.Callback2<IntegratedEvaluator, PropagationStateParameter, Axes>(
						this,
						"createEvaluator", new Class[]{EvaluatorGroup.class, PropagationStateParameter.class, Axes.class}) {

					@Override
					public IntegratedEvaluator invoke(
							EvaluatorGroup arg1, PropagationStateParameter arg2,
							Axes arg3) {
						return VectorPropagationParameter.this.createEvaluator(arg1, arg2, arg3);
					}
				}, m_parameter, m_axes);
	}

	private @Nonnull
	IntegratedEvaluator createEvaluator(
			final @Nonnull EvaluatorGroup group,
			final @Nonnull PropagationStateParameter parameter, Axes integrationAxes) {

		ParameterEvaluator<PropagationEvaluationInformation> stateEvaluator = parameter
				.getEvaluator(group);
		// Indices start as a single empty entry, so evaluate reads past the end until
		// configureIndicesOnEvaluator supplies real indices. Indices must be set before any
		// evaluation.
		return new IntegratedEvaluator(group, stateEvaluator, integrationAxes,
				new Motion1<int[]>(new int[][]{new int[0]}));
	}

	public static void configureIndicesOnEvaluator(
			@Nonnull EvaluatorGroup group, @Nonnull VectorPropagationParameter vector,
			@Nonnull Motion1<int[]> indices) {

		// The @Nonnull annotations are not enforced at runtime, so nulls are checked here. The
		// indices argument is not checked.
		if (group == null)
			throw new ArgumentNullException("group");
		if (vector == null)
			throw new ArgumentNullException("vector");

		// This repeats getEvaluator's callback target, method name and arguments so the group can
		// return the evaluator that getEvaluator produced. setIndices then changes that instance,
		// not a separate copy.
		IntegratedEvaluator evaluator = (IntegratedEvaluator) group.createEvaluator(
				new EvaluatorGroup.Callback2<IntegratedEvaluator, PropagationStateParameter, Axes>(
						vector,
						"createEvaluator", new Class[]{EvaluatorGroup.class, PropagationStateParameter.class, Axes.class}) {

					@Override
					public IntegratedEvaluator invoke(
							EvaluatorGroup arg1, PropagationStateParameter arg2,
							Axes arg3) {
						return vector.createEvaluator(arg1, arg2, arg3);
					}
				}, vector.m_parameter, vector.m_axes);

		evaluator.setIndices(indices);
	}

	private final static class IntegratedEvaluator extends VectorEvaluator {
		/**
		 * Initializes a new instance of the {@link IntegratedEvaluator} class.
		 * 
		 * @param group The evaluator group creating the evaluator.
		 * @param stateEvaluator The state evaluator.
		 * @param integrationAxes The axes in which the vector is expressed.
		 * @param indices The indices of the vector components in the state, by order.
		 * @throws ArgumentNullException stateEvaluator is null.
		 */

		public IntegratedEvaluator(@Nonnull EvaluatorGroup group,
				@Nonnull ParameterEvaluator<PropagationEvaluationInformation> stateEvaluator, Axes integrationAxes,
				@Nonnull Motion1<int[]> indices) {
			super(group);
			// A null state evaluator is rejected here because every evaluation depends on it.
			if (stateEvaluator == null)
				throw new ArgumentNullException("stateEvaluator");

			m_stateEvaluator = stateEvaluator;
			m_definedIn = integrationAxes;

			m_indices = indices;
		}

		private IntegratedEvaluator(
				@Nonnull IntegratedEvaluator value, @Nonnull CopyContext copyContext) {
			super(value, copyContext);

			// This first takes the original state evaluator, then swaps it through the copy
			// context in updateEvaluatorReferences.
			m_stateEvaluator = value.m_stateEvaluator;
			m_definedIn = (Axes) copyContext.updateReference(value.m_definedIn);
			m_indices = value.m_indices;

			updateEvaluatorReferences(copyContext);
		}

		/**
		 * Updates the reference to the state evaluator.
		 * @param copyContext
		 * 				the context used to update the reference
		 */
		public void updateEvaluatorReferences(
				CopyContext copyContext) {
			m_stateEvaluator = (ParameterEvaluator<PropagationEvaluationInformation>) copyContext
					.updateReference(m_stateEvaluator);
		}

		public Object clone(CopyContext copyContext) {
			return new IntegratedEvaluator(this, copyContext);
		}

		/**
		 * Disposes the resources used by the evaluator.
		 * 
		 * @param disposing Set to true when this method is explicitly called by the Dispose method; otherwise, false.
		 */
		protected void dispose(boolean disposing) {
			// The state evaluator is closed at most once, and only on an explicit dispose.
			if (!m_isDisposed && disposing) {
				m_isDisposed = true;

				m_stateEvaluator.close();
			}
		}

		/**
		 * Gets the intervals during which this evaluator is available.
		 * 
		 * @param isSortedArg The intervals to consider.
		 */
		@Override
		public TimeIntervalCollection getAvailabilityIntervals(
				TimeIntervalCollection isSortedArg) {

			return m_stateEvaluator.getAvailabilityIntervals(isSortedArg);
		}

		/**
		 * Gets a value indicating whether this evaluator is available at the given time.
		 * 
		 * @param time The time at which to check availability.
		 */

		@Override
		public boolean isAvailable(@Nonnull JulianDate time) {
			return m_stateEvaluator.isAvailable(time);
		}

		@Override
		public boolean getIsTimeVarying() {
			// The value always comes from the propagated state at the requested time, so it is
			// always treated as time-varying.
			return true;
		}

		/**
		 * Gets a value indicating whether this evaluator is thread safe.
		 */

		@Override
		public boolean getIsThreadSafe() {
			// Thread safety follows the underlying state evaluator.
			return m_stateEvaluator.getIsThreadSafe();
		}

		/**
		 * Gets an {@link IEvaluator} that should be cached instead of the current {@link IEvaluator} if caching is worthwhile.
		 */

		public IEvaluator getCachingWrapper() {
			// No caching wrapper is supplied; this evaluator is cached as it is.
			return this;
		}

		/**
		 * Gets a TimeIntervalCollection indicating which {@link Axes} instances this evaluator represents a vector expressed in.
		 */

		@Override
		public TimeIntervalCollection1<Axes> getDefinedInIntervals() {
			return createConstantDefinedIn(m_definedIn);
		}

		/**
		 * Gets the value at the given time.
		 * 
		 * @param time The time at which to get the value.
		 */
		@Override
		@Nonnull
		public Cartesian evaluate(@Nonnull JulianDate time) {
			double[] state = m_stateEvaluator.evaluate(time).getState();
			// Only entry 0 of the indices is used here, which is the undifferentiated value.
			return new Cartesian(state[m_indices.get(0)[0]],
					state[m_indices.get(0)[1]], state[m_indices.get(0)[2]]);
		}

		/**
		 * Gets the value at the given time.
		 * 
		 * @param time The time at which to get the value.
		 * @param maxOrder The maximum order to evaluate.
		 */

		@Override
		@Nonnull
		public Motion1<Cartesian> evaluate(@Nonnull JulianDate time, int maxOrder) {
			double[] state = m_stateEvaluator.evaluate(time).getState();

			// The result has min(maxOrder, index order) + 1 entries. For example, with index order
			// 1 and maxOrder 3, only two Cartesians are built: the value and its first derivative.
			Cartesian[] values = new Cartesian[Math.min(maxOrder,
					m_indices.getOrder()) + 1];
			// Entry i of m_indices holds three positions in the state array, giving the x, y and z
			// of the i-th derivative. Each must be a valid index into the state.
			for (int i = 0; i < values.length; ++i)
				values[i] = new Cartesian(state[m_indices.get(i)[0]],
						state[m_indices.get(i)[1]], state[m_indices
								.get(i)[2]]);

			return new Motion1<Cartesian>(values);
		}

		@Deprecated
		@Internal()
		public final void setIndices(@Nonnull Motion1<int[]> value) {
			m_indices = value;
		}

		private boolean m_isDisposed;
		private @Nonnull
		ParameterEvaluator<PropagationEvaluationInformation> m_stateEvaluator;
		private Axes m_definedIn;
		private @Nonnull
		Motion1<int[]> m_indices = new Motion1<int[]>();
	}

	/**
	 * Returns an evaluator for the partial derivatives of this vector with respect to the independent variables.
	 * 
	 * @param independentVariables The independent variables to differentiate with respect to.
	 * @param group The evaluator group creating the evaluator.
	 * @throws ArgumentNullException independentVariables is null.
	 * @throws ArgumentNullException group is null.
	 */

	@Override
	public final PartialDerivativesEvaluator getPartialDerivativesEvaluator(
			List<IPartialDifferentiable> independentVariables, EvaluatorGroup group) {
		if (independentVariables == null)
			throw new ArgumentNullException("independentVariables");
		if (group == null)
			throw new ArgumentNullException("group");

		return (PartialDerivativesEvaluator) group.createEvaluator(
				new EvaluatorGroup.Callback1<PartialDerivativesEvaluator, List<IPartialDifferentiable>>(
						this,
						"createPartialEvaluator", new Class[]{EvaluatorGroup.class, List.class}) {

					@Override
					public PartialDerivativesEvaluator invoke(
							EvaluatorGroup arg1, List<IPartialDifferentiable> arg2) {
						return VectorPropagationParameter.this.createPartialEvaluator(arg1, arg2);
					}
				}, independentVariables);
	}

	private @Nonnull
	PartialDerivativesEvaluator createPartialEvaluator(
			@Nonnull EvaluatorGroup group,
			@Nonnull List<IPartialDifferentiable> independentVariables) {

		// Partial derivatives come from a fixed evaluator created with respect to nothing, not
		// from the propagated state.
		return PartialDerivativesFixed
				.createPartialDerivativesWithRespectToNothing(this)
				.getPartialDerivativesEvaluator(independentVariables, group);
	}
}
