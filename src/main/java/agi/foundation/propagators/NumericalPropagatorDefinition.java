package agi.foundation.propagators;

import agi.foundation.ComponentLibrary;
import agi.foundation.Evaluator;
import agi.foundation.EvaluatorGroup;
import agi.foundation.Localization;
import agi.foundation.Motion1;
import agi.foundation.PropertyInvalidException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DefinitionalObjectCollection;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.ParameterEvaluator;
import agi.foundation.numericalmethods.NumericalIntegrator;
import agi.foundation.numericalmethods.advanced.AdaptiveNumericalIntegrator;
import agi.foundation.propagators.advanced.AuxiliaryStateElement;
import agi.foundation.propagators.advanced.AuxiliaryStateElementEvaluator;
import agi.foundation.propagators.advanced.PropagationEvaluationInformation;
import agi.foundation.propagators.advanced.PropagationStageParameter;
import agi.foundation.propagators.advanced.PropagationStateCorrector;
import agi.foundation.propagators.advanced.PropagationStateElement;
import agi.foundation.propagators.advanced.PropagationStateElementEvaluator;
import agi.foundation.propagators.advanced.PropagationStateManager;
import agi.foundation.propagators.advanced.PropagationStateParameter;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import java.util.ArrayList;
import java.util.Collection;

import javax.annotation.Nonnull;

/** 
 Defines the state elements to be propagated numerically.
*/
public class NumericalPropagatorDefinition extends DefinitionalObject {
	/**
	 Initializes a new instance of the {@link NumericalPropagatorDefinition} class.
	*/
	public NumericalPropagatorDefinition() {
		ComponentLibrary.getModels().validateLicense();
		m_elements = new DefinitionalObjectCollection<PropagationStateElement>();
		m_auxiliary = new DefinitionalObjectCollection<AuxiliaryStateElement>();
		m_correctors = new DefinitionalObjectCollection<PropagationStateCorrector>();
		// Initial conditions are computed by default.
		m_computeInitialConditions = true;
	}

	/// <summary>
	///		A copy constructor.
	/// </summary>
	/// <param name="numericalPropagatorDefinition">
	///		The instance to copy.
	/// </param>
	/// <param name="context">
	///		Contains state information during cloning.
	/// </param>
	protected NumericalPropagatorDefinition(@Nonnull NumericalPropagatorDefinition numericalPropagatorDefinition, @Nonnull CopyContext context) {
		super(numericalPropagatorDefinition, context);

		// Collections are cloned unless the context already maps them. The integrator and
		// parameters only have their references updated, so they can remain shared with the
		// source.
		m_auxiliary = (DefinitionalObjectCollection<AuxiliaryStateElement>) context.cloneIfNotMapped(numericalPropagatorDefinition.m_auxiliary);
		m_correctors = (DefinitionalObjectCollection<PropagationStateCorrector>) context.cloneIfNotMapped(numericalPropagatorDefinition.m_correctors);
		m_elements = (DefinitionalObjectCollection<PropagationStateElement>) context.cloneIfNotMapped(numericalPropagatorDefinition.m_elements);
		m_epoch = numericalPropagatorDefinition.m_epoch;
		m_computeInitialConditions = numericalPropagatorDefinition.m_computeInitialConditions;
		m_integrator = (NumericalIntegrator)context.updateReference(numericalPropagatorDefinition.m_integrator);
		m_phaseParameter = (PropagationStageParameter)context.updateReference(numericalPropagatorDefinition.m_phaseParameter);
		m_stateParameter = (PropagationStateParameter)context.updateReference(numericalPropagatorDefinition.m_stateParameter);
	}

	/// <summary>
	///		<see cref="X:Agi.Foundation.Infrastructure.DefinitionalObject"/>
	/// </summary>
	public Object clone(final CopyContext context) {
		return new NumericalPropagatorDefinition(this, context);
	}

	/** 
	 <see cref="X:Agi.Foundation.Infrastructure.DefinitionalObject"/>

	 @param obj The other definitional object.
	 @return True if this definitional object and the other definitional object are the same definition; otherwise, false.
	*/
	protected final boolean checkForSameDefinition(DefinitionalObject obj) {
		NumericalPropagatorDefinition definition = (obj instanceof NumericalPropagatorDefinition) ? (NumericalPropagatorDefinition)((obj instanceof NumericalPropagatorDefinition) ? obj : null) : null;

		// The fields compared here must match those hashed in computeCurrentDefinitionHashCode.
		// The final call binds to the NumericalPropagatorDefinition overload, which subclasses
		// override to compare their own state.
		return definition != null && areSameDefinition(m_auxiliary, definition.m_auxiliary) && areSameDefinition(m_correctors, definition.m_correctors) && areSameDefinition(m_elements, definition.m_elements) && areSameDefinition(m_epoch, definition.m_epoch) && areSameDefinition(m_computeInitialConditions, definition.m_computeInitialConditions) && areSameDefinition(m_integrator, definition.m_integrator) && areSameDefinition(m_phaseParameter, definition.m_phaseParameter) && areSameDefinition(m_stateParameter, definition.m_stateParameter) && checkForSameDefinition(definition);
	}

	/** 
	 <see cref="X:Agi.Foundation.Infrastructure.DefinitionalObject"/>

	 @param numericalPropagatorDefinition The other definitional object.
	 @return True if this definitional object and the other definitional object are the same definition; otherwise, false.
	*/
	protected boolean checkForSameDefinition(NumericalPropagatorDefinition numericalPropagatorDefinition) {
		// Requires an exact class match, so a subclass never matches unless it overrides this
		// method.
		return numericalPropagatorDefinition != null && numericalPropagatorDefinition.getClass() == NumericalPropagatorDefinition.class;
	}

	/** 
	 <see cref="X:Agi.Foundation.Infrastructure.DefinitionalObject"/>

	 @return The hash code for the object.
	*/
	@Override
	protected int computeCurrentDefinitionHashCode() {
		// Combines the same fields that checkForSameDefinition compares, so equal definitions hash
		// equally.
		return HashCode.combine(0x520F2D66, super.computeCurrentDefinitionHashCode(), DefinitionalObject.getDefinitionHashCode(m_auxiliary), DefinitionalObject.getDefinitionHashCode(m_correctors), DefinitionalObject.getDefinitionHashCode(m_elements), DefinitionalObject.getDefinitionHashCode(m_epoch), DefinitionalObject.getDefinitionHashCode(m_computeInitialConditions), DefinitionalObject.getDefinitionHashCode(m_integrator), DefinitionalObject.getDefinitionHashCode(m_phaseParameter), DefinitionalObject.getDefinitionHashCode(m_stateParameter));
	}

	/** 
	 Enumerates the objects on which this object depends, invoking the specified callback
	 method for each one.

	 @param enumerator Enumerator callback invoked for each dependent object.
	*/
	@Override
	public void enumerateDependencies(DependencyEnumerator enumerator) {
		// Only the three collections are enumerated; the integrator and the parameters are not.
		super.enumerateDependencies(enumerator);
		enumerator.enumerate(m_auxiliary);
		enumerator.enumerate(m_correctors);
		enumerator.enumerate(m_elements);
	}

	/** 
	 Freezes the aggregated objects that are the state element, auxiliary element,
	 and corrector collections
	*/
	@Override
	protected void freezeAggregatedObjects() {
		super.freezeAggregatedObjects();

		// add and remove do not call throwIfFrozen, so freezing these collections is what governs
		// changes to them after freezing.
		m_auxiliary.freeze();
		m_correctors.freeze();
		m_elements.freeze();
	}

	/** 
	 Gets the date/time when the state was calculated.
	*/
	@Nonnull
	public final JulianDate getEpoch() {
		return m_epoch;
	}

	public final void setEpoch(@Nonnull JulianDate value) {
		throwIfFrozen();
		m_epoch = value;
	}

	/** 
	 Gets or sets the numerical integrator that is used to solve the problem.
	 The numerical integrator defines the particular numerical integration techniques
	 and tolerances to use when computing the numerical solution.
	*/
	public final NumericalIntegrator getIntegrator() {
		return m_integrator;
	}

	public final void setIntegrator(NumericalIntegrator value) {
		throwIfFrozen();
		m_integrator = value;
	}

	/** 
	 Gets or sets the parameter that supplies the propagation state information to the evaluators.
	*/
	public final PropagationStateParameter getStateParameter() {
		return m_stateParameter;
	}

	public final void setStateParameter(PropagationStateParameter value) {
		throwIfFrozen();
		m_stateParameter = value;
	}

	/** 
	 Gets or sets the parameter that supplies the propagation stage.
	*/
	public final PropagationStageParameter getPhaseParameter() {
		return m_phaseParameter;
	}

	public final void setPhaseParameter(PropagationStageParameter value) {
		throwIfFrozen();
		m_phaseParameter = value;
	}

	/** 
	 Gets or sets a value indicating whether to compute a state at the start of propagation.
	*/
	public final boolean getComputeInitialConditionsOnCreation() {
		return m_computeInitialConditions;
	}

	public final void setComputeInitialConditionsOnCreation(boolean value) {
		throwIfFrozen();
		m_computeInitialConditions = value;
	}

	/** 
	 Gets the state elements to be propagated numerically. Add elements to and remove elements
	 from this collection to change which elements will be propagated.
	*/
	@Nonnull
	public final Collection<PropagationStateElement> getIntegrationElements() {
		return m_elements;
	}

	/** 
	 Gets the auxiliary elements to be computed during the propagation.
	*/
	@Nonnull
	public final Collection<AuxiliaryStateElement> getAuxiliaryElements() {
		return m_auxiliary;
	}

	/** 
	 Gets the state correctors that are used to update the state during the propagation.
	*/
	@Nonnull
	public final Collection<PropagationStateCorrector> getStateCorrectors() {
		return m_correctors;
	}

	/** 
	 Adds the specified state element to the collection.

	 @param element The propagation state element to add.
	*/
	public final void add(PropagationStateElement element) {
		// Unlike the setters, this does not call throwIfFrozen; the collection's frozen state
		// decides whether the add goes through.
		m_elements.add(element);
	}

	/** 
	 Adds the specified auxiliary element to the collection.

	 @param element The auxiliary element to add.
	*/
	public final void add(AuxiliaryStateElement element) {
		m_auxiliary.add(element);
	}

	/** 
	 Adds the specified corrector to the collection.

	 @param corrector The corrector to add.
	*/
	public final void add(PropagationStateCorrector corrector) {
		m_correctors.add(corrector);
	}

	/** 
	 Removes the specified state element from the collection.

	 @param element The integration element to remove.

	 @return true if the element was removed; otherwise, false.
	*/
	public final boolean remove(PropagationStateElement element) {
		return m_elements.remove(element);
	}

	/** 
	 Removes the specified auxiliary element from the collection.

	 @param element The auxiliary element to remove.

	 @return true if the element was removed from the collection; otherwise, false.
	*/
	public final boolean remove(AuxiliaryStateElement element) {
		return m_auxiliary.remove(element);
	}

	/** 
	 Removes the specified corrector from the collection.

	 @param corrector Corrector to remove from the collection.

	 @return true if the corrector was removed from the collection; otherwise, false.
	*/
	public final boolean remove(PropagationStateCorrector corrector) {
		return m_correctors.remove(corrector);
	}

	private static int[] getOrders(PropagationStateConverter converter) {
		// Holds one entry per integrated slot in the same dimension-major layout, counting down
		// from the element order. Example: dimension 3 and order 2 give {2, 1, 2, 1, 2, 1}. The
		// loops write the sum of dimension × order entries. A smaller getStateInputDimension
		// throws ArrayIndexOutOfBoundsException, and a larger one leaves trailing zeros.
		int[] orders = new int[converter.getStateInputDimension()];
		int count = 0;
		for (int i = 0; i < converter.getStateElements().size(); i++) {
			for (int j = 0; j < converter.getStateElements().get(i).getDimension(); j++) {
				for (int k = converter.getStateElements().get(i).getOrder(); k >= 1; k--) {
					orders[count++] = k;
				}
			}
		}
		return orders;
	}

	@Deprecated
	@Internal
	public static double[] getInitialState(PropagationStateConverter converter) {
		// Scatters each element's initial value and its derivatives below the element order into
		// the slots given by getStateIndices. The highest derivative is not written, and slots not
		// covered stay 0.
		double[] state = new double[converter.getStateInputDimension()];
		for (int i = 0; i < converter.getStateElements().size(); i++) {
			for (int j = 0; j < converter.getStateElements().get(i).getOrder(); j++) {
				double[] derivative = converter.getStateElements().get(i).getInitialState().get(j);
				for (int k = 0; k < converter.getStateElements().get(i).getDimension(); k++) {
					state[converter.getStateElements().get(i).getStateIndices().get(j)[k]] = derivative[k];
				}
			}
		}
		return state;
	}

	@Deprecated
	@Internal
	public static double[] getAdaptiveWeights(PropagationStateConverter converter) {
		// This is the same scatter as getInitialState, applied to each element's adaptive weights.
		double[] weights = new double[converter.getStateInputDimension()];
		for (int i = 0; i < converter.getStateElements().size(); i++) {
			Motion1<double[]> currentWeights = converter.getStateElements().get(i).getAdaptiveWeights();
			for (int j = 0; j < converter.getStateElements().get(i).getOrder(); j++) {
				for (int k = 0; k < converter.getStateElements().get(i).getDimension(); k++) {
					weights[converter.getStateElements().get(i).getStateIndices().get(j)[k]] = currentWeights.get(j)[k];
				}
			}
		}
		return weights;
	}

	/** 
	 Creates and returns a new {@link NumericalPropagator} instance.

	 @return The new {@link NumericalPropagator} instance.
	*/
	@Nonnull
	public final NumericalPropagator createPropagator() {
		return createPropagator(false);
	}

	/** 
	 Creates and returns a new {@link NumericalPropagator} instance.

	 @param asUpdateJustUsedToResetTheEpoch A value indicating whether the returned propagator can only be used to update the initial state and epoch.
	 @return The new {@link NumericalPropagator} instance.
	*/
	@Nonnull
	public final NumericalPropagator createPropagator(boolean asUpdateJustUsedToResetTheEpoch) {
		return createPropagator(asUpdateJustUsedToResetTheEpoch, new EvaluatorGroup());
	}

	/** 
	 Creates and returns a new {@link NumericalPropagator} instance.

	 @param group The evaluator group.
	 @return The new {@link NumericalPropagator} instance.
	*/
	@Nonnull
	public final NumericalPropagator createPropagator(@Nonnull EvaluatorGroup group) {
		return createPropagator(false, group);
	}

	/** 
	 Creates and returns a new {@link NumericalPropagator} instance.

	 @param asUpdateJustUsedToResetTheEpoch A value indicating whether the returned propagator can only be used to update the initial state and epoch.
	 @param group The evaluator group.
	 @return The new {@link NumericalPropagator} instance.
	*/
	@Nonnull
	public final NumericalPropagator createPropagator(boolean asUpdateJustUsedToResetTheEpoch, @Nonnull EvaluatorGroup group) {
		// @Nonnull is not enforced at run time, hence the explicit check.
		if (group == null) {
			throw new ArgumentNullException("group");
		}

		// Checked before the state manager is built, so a missing integrator is reported ahead of
		// epoch, element or ID errors.
		PropertyInvalidException.validateNonNull(getIntegrator(), "Integrator");

		// The one-slot array acts as an out parameter that getStateManager fills with the
		// converter.
		PropagationStateConverter[] tempRef_converter = new PropagationStateConverter[] {
				null
		};
		PropagationStateManager propagationStateManager = getStateManager(group, tempRef_converter);
		PropagationStateConverter converter = tempRef_converter[0];

		NumericalIntegrator numericalIntegrator = initializeIntegrator(propagationStateManager, getAdaptiveWeights(converter));

		NumericalPropagator numericalPropagator = new NumericalPropagator(numericalIntegrator, propagationStateManager, asUpdateJustUsedToResetTheEpoch, converter, m_computeInitialConditions, this, group);
		return numericalPropagator;
	}

	/** 
	 Creates and returns a new {@link NumericalPropagator} instance without computing the auxiliary state.

	 @return The new {@link NumericalPropagator} instance.
	*/
	@Nonnull
	public final NumericalPropagator createPropagatorWithoutComputingAuxiliaryState() {
		return createPropagatorWithoutComputingAuxiliaryState(false);
	}

	/** 
	 Creates and returns a new {@link NumericalPropagator} instance without computing the auxiliary state.

	 @param asUpdateJustUsedToResetTheEpoch A value indicating whether the returned propagator can only be used to update the initial state and epoch.
	 @return The new {@link NumericalPropagator} instance.
	*/
	@Nonnull
	public final NumericalPropagator createPropagatorWithoutComputingAuxiliaryState(boolean asUpdateJustUsedToResetTheEpoch) {
		return createPropagatorWithoutComputingAuxiliaryState(asUpdateJustUsedToResetTheEpoch, new EvaluatorGroup());
	}

	/** 
	 Creates and returns a new {@link NumericalPropagator} instance without computing the auxiliary state.

	 @param group The evaluator group.
	 @return The new {@link NumericalPropagator} instance.
	*/
	@Nonnull
	public final NumericalPropagator createPropagatorWithoutComputingAuxiliaryState(@Nonnull EvaluatorGroup group) {
		return createPropagatorWithoutComputingAuxiliaryState(false, group);
	}

	/** 
	 Creates and returns a new {@link NumericalPropagator} instance without computing the auxiliary state.

	 @param asUpdateJustUsedToResetTheEpoch A value indicating whether the returned propagator can only be used to update the initial state and epoch.
	 @param group The evaluator group.
	 @return The new {@link NumericalPropagator} instance.
	*/
	@Nonnull
	public final NumericalPropagator createPropagatorWithoutComputingAuxiliaryState(boolean asUpdateJustUsedToResetTheEpoch, @Nonnull EvaluatorGroup group) {
		if (group == null) {
			throw new ArgumentNullException("group");
		}

		PropertyInvalidException.validateNonNull(getIntegrator(), "Integrator");

		PropagationStateConverter[] tempRef_converter = new PropagationStateConverter[] {
				null
		};
		PropagationStateManager propagationStateManager = getStateManager(group, tempRef_converter);
		PropagationStateConverter converter = tempRef_converter[0];

		NumericalIntegrator integrator = initializeIntegrator(propagationStateManager, getAdaptiveWeights(converter));

		// Passes false here, whatever getComputeInitialConditionsOnCreation returns.
		NumericalPropagator numericalPropagator = new NumericalPropagator(integrator, propagationStateManager, asUpdateJustUsedToResetTheEpoch, converter, false, this, group);
		return numericalPropagator;
	}

	/** 
	 Creates and returns a new {@link NumericalPropagatorState} instance.

	 @return The new {@link NumericalPropagatorState} instance.
	*/
	@Nonnull
	public final NumericalPropagatorState createNumericalPropagatorState() {
		return EvaluatorGroup.getOptimized(new EvaluatorGroup.Callback0<NumericalPropagatorState>() {
			@Override
			public NumericalPropagatorState invoke(EvaluatorGroup group) {
				return createNumericalPropagatorState(group);
			}
		});
	}

	@Nonnull
	public final NumericalPropagatorState createNumericalPropagatorState(@Nonnull EvaluatorGroup group) {
		if (group == null) {
			throw new ArgumentNullException("group");
		}

		NumericalPropagatorState returnValue = new NumericalPropagatorState(getEpoch(), getIntegrationElements(), getAuxiliaryElements(), group);
		return returnValue;
	}

	private NumericalIntegrator initializeIntegrator(PropagationStateManager manager, double[] adaptiveWeights) {
		// Works on a clone, so the definition's own integrator is never given a system of
		// equations or initialized. Each propagator also gets its own integrator this way.
		NumericalIntegrator numericalIntegrator = (NumericalIntegrator)m_integrator.clone(new CopyContext());
		numericalIntegrator.setSystemOfEquations(manager);
		// Only adaptive integrators receive the weights; other integrators leave them unused.
		AdaptiveNumericalIntegrator adpInt = (numericalIntegrator instanceof AdaptiveNumericalIntegrator) ? (AdaptiveNumericalIntegrator)((numericalIntegrator instanceof AdaptiveNumericalIntegrator) ? numericalIntegrator : null) : null;
		if (adpInt != null) {
			adpInt.setAdaptiveWeights(adaptiveWeights);
		}

		// Integration starts at 0.0 from the manager's initial state, after the system and the
		// weights are set.
		numericalIntegrator.initialize(0.0, manager.getInitialState());
		return numericalIntegrator;
	}

	/** 
	 Computes and returns the {@link PropagationStateManager} for this definition.

	 @param group The evaluator group.
	 @return The {@link PropagationStateManager} for this definition.
	*/
	@Deprecated
	@Internal
	public final PropagationStateManager getStateManager(EvaluatorGroup group) {
		PropagationStateConverter[] converter = new PropagationStateConverter[] {
				null
		};
		return getStateManager(group, converter);
	}

	@Nonnull
	private PropagationStateManager getStateManager(@Nonnull EvaluatorGroup group, @Nonnull PropagationStateConverter[] converter) {
		// The default JulianDate marks an unset epoch, since m_epoch starts as one.
		if (JulianDate.equals(getEpoch(), new JulianDate())) {
			throw new PropertyInvalidException("Epoch", PropertyInvalidException.PropertyMustBeSet);
		}
		// Only integration elements must be non-empty; auxiliary elements and correctors may be
		// empty.
		PropertyInvalidException.validateNotEmpty(getIntegrationElements(), "IntegrationElements");

		// Runs before any index layout or evaluator is built, so duplicate IDs fail early.
		throwIfInvalidID();

		int integrationStateDimension = 0;
		int auxiliaryStateDimension = 0;
		int maxElementDimension = 0;
		ArrayList<Motion1<int[]>> integrationElementIndices = null;
		int[] tempRef_integrationStateDimension = new int[] {
				integrationStateDimension
		};
		int[] tempRef_auxiliaryStateDimension = new int[] {
				auxiliaryStateDimension
		};
		int[] tempRef_maxElementDimension = new int[] {
				maxElementDimension
		};
		ArrayList<int[]>[] bin = new ArrayList[] {
				null
		};
		integrationElementIndices = createPropagationStateElementIndices(tempRef_integrationStateDimension, tempRef_auxiliaryStateDimension, tempRef_maxElementDimension, bin);
		// integrationStateDimension counts highest-derivative outputs, while
		// auxiliaryStateDimension is only the integrated slot count.
		integrationStateDimension = tempRef_integrationStateDimension[0];
		auxiliaryStateDimension = tempRef_auxiliaryStateDimension[0];
		maxElementDimension = tempRef_maxElementDimension[0];
		ArrayList<int[]> stateDerivativeIndices = bin[0];

		// This is the sum of element dimensions, e.g. 3 for a single 3-dimensional element.
		int totalStateDimension = maxElementDimension;
		// auxiliary elements are placed after all integration state outputs
		int auxiliaryStartIndex = integrationStateDimension;
		int auxiliaryElementsStartIndex = 0;
		int[] tempRef_auxiliaryElementsStartIndex = new int[] {
				auxiliaryElementsStartIndex
		};
		// Auxiliary slots also start after the highest-derivative outputs, e.g. at 9 in the
		// example. The out value receives the number of auxiliary slots used, not a start index.
		ArrayList<int[]> integrationAuxiliaryIndicies = createAuxiliaryStateElementIndices(auxiliaryStartIndex, tempRef_auxiliaryElementsStartIndex);
		auxiliaryElementsStartIndex = tempRef_auxiliaryElementsStartIndex[0];

		converter[0] = new PropagationStateConverter(group, m_elements, integrationElementIndices, m_auxiliary, integrationAuxiliaryIndicies, auxiliaryStartIndex, auxiliaryStateDimension, totalStateDimension, auxiliaryElementsStartIndex, stateDerivativeIndices);

		EvaluatorGroup.Callback2<DerivativeEvaluator, ArrayList<PropagationStateElement>, ArrayList<int[]>> createDerivativeRef = new EvaluatorGroup.Callback2<DerivativeEvaluator, ArrayList<PropagationStateElement>, ArrayList<int[]>>(this, "createDerivativeEvaluator", new Class[] {EvaluatorGroup.class, ArrayList.class, ArrayList.class})
		{
			@Override
			public DerivativeEvaluator invoke(EvaluatorGroup group, ArrayList<PropagationStateElement> evaluator, ArrayList<int[]> indices)
			{
				return createDerivativeEvaluator(group, evaluator, indices);
			}
		};
		// Copies of the collections are passed, so later adds or removes on the definition do not
		// reach the evaluators created here.
		DerivativeEvaluator derivativeEvaluator = group.createEvaluator(createDerivativeRef, new ArrayList<PropagationStateElement>(m_elements), stateDerivativeIndices);

		EvaluatorGroup.Callback2<AuxiliaryEvaluator, ArrayList<AuxiliaryStateElement>, ArrayList<int[]>> createAuxiliaryRef = new EvaluatorGroup.Callback2<AuxiliaryEvaluator, ArrayList<AuxiliaryStateElement>, ArrayList<int[]>>(this, "createAuxiliaryEvaluator", new Class[] {EvaluatorGroup.class, ArrayList.class, ArrayList.class})
		{
			@Override
			public AuxiliaryEvaluator invoke(EvaluatorGroup group, ArrayList<AuxiliaryStateElement> evaluator, ArrayList<int[]> indices)
			{
				return createAuxiliaryEvaluator(group, evaluator, indices);
			}
		};
		AuxiliaryEvaluator auxiliaryEvaluator = group.createEvaluator(createAuxiliaryRef, new ArrayList<AuxiliaryStateElement>(m_auxiliary), integrationAuxiliaryIndicies);

		ArrayList<IUpdatePriorToStep> updaters = new ArrayList<IUpdatePriorToStep>();
		ArrayList<int[]> updaterIndices = new ArrayList<int[]>();
		for (int index = 0; index < m_elements.size(); ++index)
		{
			// Elements without an updater are skipped, so updaters and updaterIndices stay paired
			// with each other, not with m_elements. integrationElementIndices is indexed like
			// m_elements because it was built in the same iteration order.
			IUpdatePriorToStep updater = m_elements.get(index).getStateUpdater(group);
			if (updater != null)
			{
				updaters.add(updater);
				Motion1<int[]> elementIndices = integrationElementIndices.get(index);
				int order = elementIndices.getOrder();
				int dimension = elementIndices.getValue().length;
				int[] indices = new int[(order+1) * dimension];
				// Copies index arrays 0 through order of the Motion1 one after another,
				// order-major. Example with order 1 and dimension 3: {0, 2, 4} and {1, 3, 5}
				// become {0, 2, 4, 1, 3, 5}.
				for (int orderIndex = 0; orderIndex <= order; ++orderIndex)
				{
					for (int orderDimIndex = 0; orderDimIndex < dimension; orderDimIndex++)
					{
						indices[orderIndex * dimension + orderDimIndex] = elementIndices.get(orderIndex)[orderDimIndex];
					}
				}
				updaterIndices.add(indices);
			}
		}

		double[] initialState = getInitialState(converter[0]);
		int[] orders = getOrders(converter[0]);

		PropagationStateManager propagationStateManager = new PropagationStateManager(
			group,
			m_stateParameter,
			m_phaseParameter,
			m_epoch,
			initialState,
			orders,
			converter[0],
			derivativeEvaluator,
			auxiliaryEvaluator,
			new ArrayList<PropagationStateCorrector>(m_correctors),
			updaters,
			updaterIndices);

		return propagationStateManager;
	}

	/**
	 * On return, integrationStateDimension holds the integrated slots plus the highest-derivative
	 * outputs. auxiliaryStartIndex holds the integrated slots only, and maxDerivativeDimension
	 * holds the sum of element dimensions. For the example element with its highest derivative
	 * included these are 9, 6 and 3. The returned list and stateDerivativeIndices follow
	 * m_elements order.
	 */
	private ArrayList<Motion1<int[]>> createPropagationStateElementIndices(@Nonnull int[] integrationStateDimension, @Nonnull int[] auxiliaryStartIndex, @Nonnull int[] maxDerivativeDimension, @Nonnull ArrayList<int[]>[] stateDerivativeIndices)
	{
		integrationStateDimension[0] = 0;
		for (PropagationStateElement element : m_elements)
		{
			// This pre-pass is needed because the integrated size must be known before any
			// highest-derivative output is placed after it. One 3-dimensional, order-2 element
			// gives 6.
			integrationStateDimension[0] += element.getDimension() * element.getOrder();
		}

		ArrayList<Motion1<int[]>> returnEvaluators = new ArrayList<Motion1<int[]>>();

		auxiliaryStartIndex[0] = 0;
		maxDerivativeDimension[0] = 0;

		stateDerivativeIndices[0] = new ArrayList<int[]>();

		for (PropagationStateElement element : m_elements)
		{
			// Taken before this element's indices are handed out, so it is one less than the
			// element's first slot.
			int previousDerivativeIndex = auxiliaryStartIndex[0] - 1;
			// There is one index array per integrated derivative, plus one for the highest
			// derivative only when it is included in the output.
			int[][] derivativeIndices = new int[((element.getIncludeHighestDerivativeInOutput())) ? (element.getOrder() + 1) : element.getOrder()][];
			for (int index = 0; index < element.getOrder(); ++index)
			{
				derivativeIndices[index] = new int[element.getDimension()];
			}

			for (int dimIndex = 0; dimIndex < element.getDimension(); dimIndex++)
			{
				for (int derivIndex = 0; derivIndex < element.getOrder(); derivIndex++)
				{
					// Dimension is the outer loop, so each dimension's integrated derivatives sit
					// side by side. Example: a 3-dimensional, order-2 element starting at 0 gets
					// value indices {0, 2, 4} and first-derivative indices {1, 3, 5}.
					derivativeIndices[derivIndex][dimIndex] = auxiliaryStartIndex[0]++;
				}
			}
			if (element.getIncludeHighestDerivativeInOutput())
			{
				derivativeIndices[element.getOrder()] = new int[element.getDimension()];
				for (int index = 0; index < element.getDimension(); ++index)
				{
					// Highest-derivative outputs take indices from the counter that began at the
					// total integrated size. They therefore follow every element's integrated
					// slots, not just this element's. Continuing the example, the second
					// derivative gets {6, 7, 8} and the counter ends at 9.
					derivativeIndices[element.getOrder()][index] = integrationStateDimension[0]++;
				}
			}

			returnEvaluators.add(new Motion1<int[]>(derivativeIndices));

			int[] tempStateDerivativeIndices = new int[element.getDimension()];
			for (int dim = 0; dim < element.getDimension(); dim++)
			{
				// Points at the last integrated slot of each dimension. With start 0, order 2 and
				// dimension 3 this gives -1+2=1, -1+4=3 and -1+6=5. DerivativeEvaluator uses these
				// indices to view this element's part of the derivative array.
				tempStateDerivativeIndices[dim] = previousDerivativeIndex + (dim+1) * element.getOrder();
			}

			maxDerivativeDimension[0] += element.getDimension();
			stateDerivativeIndices[0].add(tempStateDerivativeIndices);
		}

		return returnEvaluators;
	}

	private ArrayList<int[]> createAuxiliaryStateElementIndices(int auxiliaryStartIndex, @Nonnull int[] auxiliaryElementsStateDimention)
	{
		ArrayList<int[]> returnIndices = new ArrayList<int[]>();

		int currentIndex= auxiliaryStartIndex;
		for (AuxiliaryStateElement element : m_auxiliary)
		{
			// Each auxiliary element takes dimension × (order + 1) consecutive slots. Example:
			// start 9, dimension 2 and order 1 give slots 9 to 12, and the next element starts at
			// 13.
			int[] tempIndices = new int[element.getDimension() * (element.getOrder() + 1)];
			for (int index = 0; index < tempIndices.length; index++)
			{
				tempIndices[index] = currentIndex++;
			}

			returnIndices.add(tempIndices);
		}
		// This is the total number of auxiliary slots, which is 0 when there are no auxiliary
		// elements.
		auxiliaryElementsStateDimention[0] = currentIndex - auxiliaryStartIndex;
		return returnIndices;
	}

	/**
	 * Identifications share one namespace across integration and auxiliary elements, and the first
	 * repeat found is reported. Two null identifications also count as a repeat, because
	 * ArrayList.contains matches null.
	 */
	private void throwIfInvalidID()
	{
		String id = null;
		boolean isDuplicate = false;
		ArrayList<String> identifications = new ArrayList<String>();
		for (PropagationStateElement element : m_elements)
		{
			id = element.getIdentification();
			isDuplicate = identifications.contains(id);
			if (isDuplicate)
			{
				break;
			}
			identifications.add(id);
		}

		// Auxiliary IDs are checked against the integration IDs as well as against each other.
		if (!isDuplicate)
		{
			for (AuxiliaryStateElement element : m_auxiliary)
			{
				id = element.getIdentification();
				isDuplicate = identifications.contains(id);
				if (isDuplicate)
				{
					break;
				}
				identifications.add(id);
			}
		}

		if (isDuplicate)
		{
			throw new IllegalStateException(Localization.elementIDInvalid(id));
		}
	}

	@Nonnull
	private DerivativeEvaluator createDerivativeEvaluator(@Nonnull EvaluatorGroup group, @Nonnull ArrayList<PropagationStateElement> stateElements, @Nonnull ArrayList<int[]> indices) {
		ArrayList<PropagationStateElementEvaluator> derivatives = new ArrayList<PropagationStateElementEvaluator>();
		ArrayList<int[]> savedIndicies = new ArrayList<int[]>();
		PropagationStateElementEvaluator tempEvaluator = null;
		for (int index = 0; index < stateElements.size(); ++index)
		{
			tempEvaluator = stateElements.get(index).getDerivatives(group);
			// Elements with no derivative evaluator are dropped together with their index arrays,
			// so derivatives and savedIndicies stay paired by position.
			if (tempEvaluator != null)
			{
				derivatives.add(tempEvaluator);
				savedIndicies.add(indices.get(index));
			}
		}

		DerivativeEvaluator derivativeEvaluator = new DerivativeEvaluator(group, derivatives, savedIndicies, m_stateParameter);

		return derivativeEvaluator;
	}

	@Nonnull
	private AuxiliaryEvaluator createAuxiliaryEvaluator(@Nonnull EvaluatorGroup group, @Nonnull ArrayList<AuxiliaryStateElement> auxiliaryElements, @Nonnull ArrayList<int[]> indices) {
		ArrayList<AuxiliaryStateElementEvaluator> auxiliaryDerivatives = new ArrayList<AuxiliaryStateElementEvaluator>();
		ArrayList<int[]> savedIndicies = new ArrayList<int[]>();
		for (int index = 0; index < auxiliaryElements.size(); ++index)
		{
			// Every auxiliary element gets an evaluator here, with no null filtering, and its
			// indices are paired by position.
			auxiliaryDerivatives.add(auxiliaryElements.get(index).getEvaluator(group, indices.get(index)));
			savedIndicies.add(indices.get(index));
		}

		AuxiliaryEvaluator auxiliaryEvaluator = new AuxiliaryEvaluator(group, auxiliaryDerivatives, savedIndicies, m_stateParameter);

		return auxiliaryEvaluator;
	}

	/** 
	 The definition of the elements that are modeled in the propagator.
	*/
	@Nonnull
	private DefinitionalObjectCollection<PropagationStateElement> m_elements;
	@Nonnull
	private DefinitionalObjectCollection<PropagationStateCorrector> m_correctors;
	@Nonnull
	private DefinitionalObjectCollection<AuxiliaryStateElement> m_auxiliary;

	@Nonnull
	private JulianDate m_epoch = new JulianDate();

	private NumericalIntegrator m_integrator;

	private PropagationStateParameter m_stateParameter = PropagationStateParameter.getDefaultInstance();
	private PropagationStageParameter m_phaseParameter = PropagationStageParameter.getDefaultInstance();
	private boolean m_computeInitialConditions;

	/**
	 * Adds every element's derivatives into the derivative array of the current propagation
	 * information, each element through its own index view.
	 */
	private static final class DerivativeEvaluator extends Evaluator<Boolean> {
		public DerivativeEvaluator(@Nonnull EvaluatorGroup group, @Nonnull ArrayList<PropagationStateElementEvaluator> derivativeEvaluators, @Nonnull ArrayList<int[]> indices, @Nonnull PropagationStateParameter s) {
			super(group);
			m_derivatives = derivativeEvaluators;
			m_indices = indices;
			m_dataEvaluator = s.getEvaluator(group);
		}

		/// <summary>
		///		A copy constructor.
		/// </summary>
		/// <param name="derivativeEvaluator">
		///		The instance to copy.
		/// </param>
		/// <param name="context">
		///		Contains state information during cloning.
		/// </param>
		private DerivativeEvaluator(@Nonnull DerivativeEvaluator derivativeEvaluator, @Nonnull CopyContext context) {
			super(derivativeEvaluator, context);
			// The list is copied first and its entries are then replaced by
			// updateEvaluatorReferences, so the copy never shares the list with the source.
			m_indices = (ArrayList<int[]>)(ArrayList<int[]>)context.updateReference(derivativeEvaluator.m_indices);
			m_derivatives = new ArrayList<PropagationStateElementEvaluator>(derivativeEvaluator.m_derivatives);
			m_dataEvaluator = derivativeEvaluator.m_dataEvaluator;
			updateEvaluatorReferences(context);
		}

		public void updateEvaluatorReferences(CopyContext context) {
			m_dataEvaluator = (ParameterEvaluator<PropagationEvaluationInformation>)context.updateReference(m_dataEvaluator);
			EvaluatorHelper.updateCollectionReferences(m_derivatives, context);
		}

		/// <summary>
		///		Clones this evaluator using the specified copy context.
		/// </summary>
		public Object clone(final CopyContext context) {
			return new DerivativeEvaluator(this, context);
		}

		/** 
		 Disposes managed and unmanaged the resources used by this instance.

		 @param disposing True if the method has been called directly or indirectly by a user's code; false if called by the runtime from inside the finalizer and you should not reference other objects.
		*/
		protected void dispose(boolean disposing) {
			// Runs once, and only on direct disposal, and it also closes the data evaluator.
			if (!m_isDisposed && disposing) {
				m_isDisposed = true;
				EvaluatorHelper.dispose(m_derivatives);
				m_dataEvaluator.close();
			}
		}

		/** 
		 <see cref="M:Agi.Foundation.Infrastructure.Evaluator.getAvailabilityIntervals(TimeIntervalCollection)"/>

		 @param approximationInterval The time intervals for which availability
		 information is desired.
		 @return The availability intervals within the approximation interval.
		*/
		@Override
		public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection approximationInterval) {
			return EvaluatorHelper.getAvailabilityIntervals(EvaluatorHelper.getAvailabilityIntervals(approximationInterval, m_derivatives), m_dataEvaluator);
		}

		/** 
		 <see cref="M:Agi.Foundation.Infrastructure.Evaluator.isAvailable(JulianDate)"/>

		 @param time The time of interest.
		 @return True if data is available at the specified date and time; false otherwise.
		*/
		@Override
		public boolean isAvailable(@Nonnull JulianDate time) {
			// Available only when every element evaluator and the data evaluator are available.
			return EvaluatorHelper.allEvaluatorsAreAvailable(time, m_derivatives) && m_dataEvaluator.isAvailable(time);
		}

		/** 
		 <see cref="P:Agi.Foundation.Infrastructure.Evaluator.IsTimeVarying"/>
		*/
		@Override
		public boolean getIsTimeVarying() {
			return EvaluatorHelper.anyEvaluatorIsTimeVarying(m_derivatives) || m_dataEvaluator.getIsTimeVarying();
		}

		/** 
		 <see cref="P:Agi.Foundation.Infrastructure.Evaluator.IsThreadSafe"/>
		*/
		@Override
		public boolean getIsThreadSafe() {
			return EvaluatorHelper.allEvaluatorsAreThreadSafe(m_derivatives) && m_dataEvaluator.getIsThreadSafe();
		}

		/** 
		 <see cref="M:Agi.Foundation.Infrastructure.Evaluator.evaluate(JulianDate)"/>

		 @param time The time at which the data is desired.
		 @return Always true.
		*/
		@Override
		public Boolean evaluate(@Nonnull JulianDate time) {
			// The views write into the array returned by getDerivatives, so results are delivered
			// by mutation and the return value is always true.
			PropagationEvaluationInformation result = m_dataEvaluator.evaluate(time);
			double[] initialState = result.getDerivatives();
			for (int index = 0; index < m_derivatives.size(); ++index)
			{
				PropagationStateArray stateView = new PropagationStateArray(initialState, m_indices.get(index));
				m_derivatives.get(index).addDerivatives(time, result.getDerivativeMode(), stateView);
			}
			return true;
		}

		@Nonnull
		private ArrayList<PropagationStateElementEvaluator> m_derivatives;

		@Nonnull
		private ArrayList<int[]> m_indices;

		private boolean m_isDisposed;
		private ParameterEvaluator<PropagationEvaluationInformation> m_dataEvaluator;
	}

	private static final class AuxiliaryEvaluator extends Evaluator<Boolean> {
		public AuxiliaryEvaluator(@Nonnull EvaluatorGroup group, @Nonnull ArrayList<AuxiliaryStateElementEvaluator> auxiliaryDerivatives, @Nonnull ArrayList<int[]> indices, @Nonnull PropagationStateParameter s) {
			super(group);
			m_auxiliaryEvaluators = auxiliaryDerivatives;
			m_indices = indices;
			m_dataEvaluator = s.getEvaluator(group);
		}

		/// <summary>
		///		A copy constructor.
		/// </summary>
		/// <param name="auxiliaryEvaluator">
		///		The instance to copy.
		/// </param>
		/// <param name="context">
		///		Contains state information during cloning.
		/// </param>
		private AuxiliaryEvaluator(@Nonnull AuxiliaryEvaluator auxiliaryEvaluator, @Nonnull CopyContext context) {
			super(auxiliaryEvaluator, context);
			m_indices = (ArrayList<int[]>)(ArrayList<int[]>)context.updateReference(auxiliaryEvaluator.m_indices);
			m_auxiliaryEvaluators = new ArrayList<AuxiliaryStateElementEvaluator>(auxiliaryEvaluator.m_auxiliaryEvaluators);
			m_dataEvaluator = auxiliaryEvaluator.m_dataEvaluator;
			updateEvaluatorReferences(context);
		}

		public void updateEvaluatorReferences(CopyContext context) {
			EvaluatorHelper.updateCollectionReferences(m_auxiliaryEvaluators, context);
			m_dataEvaluator = (ParameterEvaluator<PropagationEvaluationInformation>)context.updateReference(m_dataEvaluator);
		}

		/// <summary>
		///		Clones this evaluator using the specified copy context.
		/// </summary>
		public Object clone(final CopyContext context) {
			return new AuxiliaryEvaluator(this, context);
		}

		/** 
		 Disposes managed and unmanaged the resources used by this instance.

		 @param disposing True if the method has been called directly or indirectly by a user's code; false if called by the runtime from inside the finalizer and you should not reference other objects.
		*/
		protected void dispose(boolean disposing) {
			if (!m_isDisposed && disposing) {
				m_isDisposed = true;
				EvaluatorHelper.dispose(m_auxiliaryEvaluators);
				m_dataEvaluator.close();
			}
		}

		/** 
		 <see cref="M:Agi.Foundation.Infrastructure.Evaluator.getAvailabilityIntervals(TimeIntervalCollection)"/>

		 @param approximationInterval The time intervals for which availability
		 information is desired.
		 @return The availability intervals within the approximation interval.
		*/
		@Override
		public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection approximationInterval) {
			return EvaluatorHelper.getAvailabilityIntervals(EvaluatorHelper.getAvailabilityIntervals(approximationInterval, m_auxiliaryEvaluators), m_dataEvaluator);
		}

		/** 
		 <see cref="M:Agi.Foundation.Infrastructure.Evaluator.isAvailable(JulianDate)"/>

		 @param time The time of interest.
		 @return True if data is available at the specified date and time; false otherwise.
		*/
		@Override
		public boolean isAvailable(@Nonnull JulianDate time) {
			return EvaluatorHelper.allEvaluatorsAreAvailable(time, m_auxiliaryEvaluators) && m_dataEvaluator.isAvailable(time);
		}

		/** 
		 <see cref="P:Agi.Foundation.Infrastructure.Evaluator.IsTimeVarying"/>
		*/
		@Override
		public boolean getIsTimeVarying() {
			return EvaluatorHelper.anyEvaluatorIsTimeVarying(m_auxiliaryEvaluators) || m_dataEvaluator.getIsTimeVarying();
		}

		/** 
		 <see cref="P:Agi.Foundation.Infrastructure.Evaluator.IsThreadSafe"/>
		*/
		@Override
		public boolean getIsThreadSafe() {
			return EvaluatorHelper.allEvaluatorsAreThreadSafe(m_auxiliaryEvaluators) && m_dataEvaluator.getIsThreadSafe();
		}

		/** 
		 <see cref="M:Agi.Foundation.Infrastructure.Evaluator.evaluate(JulianDate)"/>

		 @param time The time at which the data is desired.
		 @return Always true.
		*/
		@Override
		public Boolean evaluate(@Nonnull JulianDate time) {
			// Reads getState rather than getDerivatives. Each auxiliary evaluator works on the
			// state array through its index view.
			double[] initialState = ((PropagationEvaluationInformation)m_dataEvaluator.evaluate(time)).getState();
			for (int index = 0; index < m_auxiliaryEvaluators.size(); ++index)
			{
				PropagationStateArray stateView = new PropagationStateArray(initialState, m_indices.get(index));
				m_auxiliaryEvaluators.get(index).computeAuxiliary(time, stateView);
			}
			return true;
		}

		@Nonnull
		private ArrayList<int[]> m_indices;

		@Nonnull
		private ArrayList<AuxiliaryStateElementEvaluator> m_auxiliaryEvaluators;

		private boolean m_isDisposed;
		private ParameterEvaluator<PropagationEvaluationInformation> m_dataEvaluator;
	}
}
