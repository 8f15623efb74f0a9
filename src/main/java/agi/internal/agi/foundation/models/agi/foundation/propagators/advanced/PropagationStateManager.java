/*
 * Adapts propagation state elements, auxiliary values, updaters and correctors to the integrator's
 * DependentVariableDerivatives interface over flat double arrays. Time is measured in seconds from
 * m_epoch. The constructor binds the derivative and auxiliary evaluators to the state and stage
 * parameters and builds one correction evaluator per corrector. It also works out, for each
 * corrector, the flat state indices its identified elements occupy. During a step the integrator
 * calls addDerivatives. Before a step it calls updatePriorToPropagationStep, which evaluates
 * derivatives in the update stage and then runs the updaters. After a step it calls
 * correctAfterStep, which adds each corrector's output to the estimated state.
 */
package agi.internal.agi.foundation.models.agi.foundation.propagators.advanced;

import agi.foundation.Evaluator;
import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion1;
import agi.foundation.compatibility.ArrayHelper;
import agi.foundation.compatibility.CultureInfoHelper;
import agi.foundation.compatibility.IDisposable;
import agi.foundation.compatibility.ObjectHelper;
import agi.foundation.compatibility.StringHelper;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.infrastructure.ParameterAction;
import agi.foundation.infrastructure.ParameterizedEvaluator1;
import agi.foundation.infrastructure.ParameterizedEvaluator2;
import agi.foundation.numericalmethods.DerivativeMode;
import agi.foundation.numericalmethods.advanced.DependentVariableDerivatives;
import agi.foundation.propagators.IUpdatePriorToStep;
import agi.foundation.propagators.ModelsLocalization;
import agi.foundation.propagators.PropagationStage;
import agi.foundation.propagators.PropagationStateArray;
import agi.foundation.propagators.PropagationStateConverter;
import agi.foundation.propagators.advanced.PropagationEvaluationInformation;
import agi.foundation.propagators.advanced.PropagationStageParameter;
import agi.foundation.propagators.advanced.PropagationStateCorrectionEvaluator;
import agi.foundation.propagators.advanced.PropagationStateCorrector;
import agi.foundation.propagators.advanced.PropagationStateElementConverter;
import agi.foundation.propagators.advanced.PropagationStateParameter;
import agi.foundation.propagators.advanced.PropagationStepInformation;
import agi.foundation.time.JulianDate;

import java.util.ArrayList;
import java.util.List;

/** 
 * Propagation State Manager
 * 
 * The Propagation State Manager:
 *     1) Evaluates the derivatives of the state elements during integration
 *     2) Computes the auxiliary variable values
 *     3) Runs the state updaters before each propagation step
 *     4) Evaluates the correctors to adjust the estimated and error state after each step
 * 
 * @see PropagationStateConverter
 * @see PropagationStateElementConverter
 */
@Internal
public final class PropagationStateManager extends DependentVariableDerivatives implements IDisposable {
    /** 
     * Constructor.
     */
    @Internal
    public PropagationStateManager(
        EvaluatorGroup evalGroup,
        PropagationStateParameter stateParameter,
        PropagationStageParameter propagationStateParameter,
        JulianDate initialEpoch,
        double[] initialState,
        int[] variableDimensions,
        PropagationStateConverter stateConverter,
        Evaluator<Boolean> derivatives,
        Evaluator<Boolean> auxiliaryElements,
        ArrayList<PropagationStateCorrector> correctors,
        ArrayList<IUpdatePriorToStep> updaters,
        ArrayList<int[]> updateIndices) {
        // The variable dimensions go to the base class, which supplies getOrders used by
        // addDerivatives.
        super(variableDimensions);

        m_epoch = initialEpoch;
        m_initialState = initialState;
        m_auxiliaryDimension = stateConverter.getAuxiliaryDimension();
        // The flags tell parameterization to allow missing or surplus parameters, so the
        // derivative evaluator need not use both the state and the stage parameter.
        m_derivatives = (ParameterizedEvaluator2<PropagationEvaluationInformation, PropagationStage, Boolean>) evalGroup.parameterize(derivatives, stateParameter, propagationStateParameter,
                ParameterAction.of(ParameterAction.ALLOW_MISSING_PARAMETERS,
                        ParameterAction.ALLOW_SURPLUS_PARAMETERS));

        m_auxiliary = (ParameterizedEvaluator1<PropagationEvaluationInformation, Boolean>) evalGroup.parameterize(auxiliaryElements, stateParameter,
                ParameterAction.of(ParameterAction.ALLOW_MISSING_PARAMETERS,
                        ParameterAction.ALLOW_SURPLUS_PARAMETERS));

        // Updaters and index arrays are paired by position: updater i sees only the state slots in
        // m_updateIndices entry i.
        m_updaters = updaters;
        m_updateIndices = updateIndices;

        m_correctorEvals = new ArrayList<PropagationStateCorrectionEvaluator>();
        // Correction evaluators keep the correctors' order, and that position also selects each
        // one's entry in m_correctorStateIndices.
        for (int i = 0; i < correctors.size(); i++) {
            m_correctorEvals.add(correctors.get(i).getCorrectionEvaluator(evalGroup));
        }

        m_correctorStateIndices = createCorrectorIndices(stateConverter.getStateElements(), correctors, m_correctorEvals);
    }

    /** 
     * Copy constructor.
     */
    @Internal
    public PropagationStateManager(PropagationStateManager source, CopyContext context) {
        super(source, context);
        m_epoch = source.m_epoch;
        m_auxiliaryDimension = source.m_auxiliaryDimension;

        m_derivatives = source.m_derivatives;
        m_auxiliary = source.m_auxiliary;
        // New lists are made so that remapping their elements below does not touch the source's
        // lists.
        m_correctorEvals = new ArrayList<PropagationStateCorrectionEvaluator>(source.m_correctorEvals);
        m_updaters = new ArrayList<IUpdatePriorToStep>(source.m_updaters);

        // The index arrays and the initial state are copied element by element, so the copy can
        // change them independently of the source.
        m_correctorStateIndices = new ArrayList<int[]> ();
        for (int i = 0; i < source.m_correctorStateIndices.size(); i++) {
            m_correctorStateIndices.add(new int[source.m_correctorStateIndices.get(i).length]);
            for (int j = 0; j < m_correctorStateIndices.get(i).length; j++) {
                m_correctorStateIndices.get(i)[j] = source.m_correctorStateIndices.get(i)[j];
            }
        }

        m_updateIndices = new ArrayList<int[]>();
        for (int i = 0; i < source.m_updateIndices.size(); i++) {
            m_updateIndices.add(new int[source.m_updateIndices.get(i).length]);
            for (int j = 0; j < m_updateIndices.get(i).length; j++) {
                m_updateIndices.get(i)[j] = source.m_updateIndices.get(i)[j];
            }
        }

        m_initialState = (double[]) source.m_initialState.clone();

        // This must run last, after all evaluator fields and lists have been filled from the
        // source.
        updateEvaluatorReferences(context);
    }

    // Accessors
    public final JulianDate getInitialEpoch() {
        return m_epoch;
    }

    public final double[] getInitialState() {
        return m_initialState;
    }

    public final int getAuxiliaryDimension() {
        return m_auxiliaryDimension;
    }

    // Methods
    public final void updateInitialConditions(JulianDate initialTime, double[] initialState) {
        m_epoch = initialTime;
        // Copies into the existing array rather than replacing it, so the new state must be no
        // longer than the stored one.
        ArrayHelper.copy(initialState, 0, m_initialState, 0, initialState.length);
    }

    /**
     * add derivatives
     */
    public void addDerivatives(double time, double[] state, DerivativeMode evaluationInfo, double[] rates) {
        // The integrator's time is seconds after m_epoch; the absolute date is rebuilt for the
        // evaluators.
        JulianDate evalEpoch = m_epoch.addSeconds(time);

        // The caller's state and rates arrays are handed to the evaluators inside this information
        // object, in the PROPAGATION_STEP stage.
        PropagationEvaluationInformation information = new PropagationEvaluationInformation(evaluationInfo, m_epoch, time, state, rates);
        m_derivatives.evaluate(evalEpoch, information, PropagationStage.PROPAGATION_STEP);

        // Rates are added to, not replaced, so values written by m_derivatives above are kept. For
        // each slot, whose order counts down from its variable's order, a slot above order one takes
        // the next state value; an order-1 slot gets none.
        for (int variableIndex = 0; variableIndex < getOrders().length; variableIndex++) {
            // For example, with orders {2, 1}, rates[0] gains state[1], and rates[1] is left as
            // the evaluators wrote it.
            if (getOrders()[variableIndex] > 1) {
                // Update rate indirectly by copying expected s-1 dependent variable value
                // from next higher state element.
                rates[variableIndex] += state[variableIndex + 1];
            }
        }
    }

    public final void computeAuxiliaryVariableValues(JulianDate currentTime, double[] state, double[] auxiliary) {
        // Auxiliary values always use full evaluation, with the same seconds-from-epoch offset as
        // addDerivatives.
        PropagationEvaluationInformation information = new PropagationEvaluationInformation(DerivativeMode.FULL_EVALUATION, m_epoch, m_epoch.secondsDifference(currentTime),
                state, auxiliary);
        m_auxiliary.evaluate(currentTime, information);
    }

    public final void updatePriorToPropagationStep(JulianDate time, double[] state) {
        // This rates array is scratch: it only gives the update-stage evaluation somewhere to
        // write and is then dropped.
        double[] rates = new double[state.length];

        PropagationEvaluationInformation evalInfo = new PropagationEvaluationInformation(DerivativeMode.FULL_EVALUATION, m_epoch, m_epoch.secondsDifference(time), state, rates);

        // Derivatives are evaluated in the update stage before any updater runs. Both steps share
        // evalInfo's state array.
        updateDerivatives(time, evalInfo);

        runStateUpdaters(time, evalInfo);
    }

    private final void updateDerivatives(JulianDate currentTime, PropagationEvaluationInformation derivInfo) {
        m_derivatives.evaluate(currentTime, derivInfo, PropagationStage.UPDATE_PRIOR_TO_STEP);
    }

    private final void runStateUpdaters(JulianDate time, PropagationEvaluationInformation evalInfo) {
        for (int i = 0; i < m_updaters.size(); i++) {
            m_updaters.get(i).updatePriorToStep(time, new PropagationStateArray(evalInfo.getState(), m_updateIndices.get(i)));
        }
    }

    /**
     * Perform integrator corrections on the state with the implementations of the classes derived
     * from PropagationStateCorrector 
     */
    public final void correctAfterStep(JulianDate startTime, JulianDate endTime, double[] predictedState, double[] estimatedState, double[] errorEstimates) {
        // Error estimates are zeroed first, so correctors write into a clean array.
        if (errorEstimates != null) {
            for (int i = 0; i < errorEstimates.length; i++) {
                errorEstimates[i] = 0;
            }
        }

        ArrayList<PropagationStateArray> correctionValues = new ArrayList<PropagationStateArray>();
        ArrayList<PropagationStateArray> forwardStates = new ArrayList<PropagationStateArray>();

        // All corrections are computed in this first pass from the predicted and still-unchanged
        // estimated states. Only then are any applied, so one corrector's change never feeds
        // another's input.
        for (int i = 0; i < m_correctorEvals.size(); i++) {
            PropagationStateArray state = new PropagationStateArray(predictedState, m_correctorStateIndices.get(i));
            forwardStates.add(i, new PropagationStateArray(estimatedState, m_correctorStateIndices.get(i)));
            PropagationStateArray errors = null;
            if (errorEstimates != null) {
                errors = new PropagationStateArray(errorEstimates, m_correctorStateIndices.get(i));
            }

            correctionValues.add(m_correctorEvals.get(i).correctAfterStep(new PropagationStepInformation(startTime, endTime, state, forwardStates.get(i)), errors));
        }

        for (int i = 0; i < m_correctorEvals.size(); i++) {
            for (int j = 0; j < correctionValues.get(i).getLength(); j++) {
                PropagationStateArray forwardState = forwardStates.get(i);
                // Each correction is added through the wrapper into estimatedState. For example,
                // an estimate of 10.0 with a correction of -0.5 becomes 9.5.
                forwardState.set(j, forwardState.get(j) + correctionValues.get(i).get(j));
            }
        }
    }

    // Helper Methods
    private final void updateEvaluatorReferences(CopyContext context) {
        m_derivatives = (ParameterizedEvaluator2<PropagationEvaluationInformation, PropagationStage, Boolean>) context.updateReference(m_derivatives);
        m_auxiliary = (ParameterizedEvaluator1<PropagationEvaluationInformation, Boolean>) context.updateReference(m_auxiliary);

        EvaluatorHelper.updateCollectionReferences(m_correctorEvals, context);
        EvaluatorHelper.updateCollectionReferences(m_updaters, context);
    }

    // Evaluator overrides
    public Object clone(CopyContext context) {
        return new PropagationStateManager(this, context);
    }

    public boolean getIsThreadSafe() {
        // The manager is reported thread-safe only if both evaluators and every corrector and
        // updater are.
        if (!m_derivatives.getIsThreadSafe() || !m_auxiliary.getIsThreadSafe()) {
            return false;
        }

        if (!EvaluatorHelper.evaluatorCollectionIsThreadSafe(m_correctorEvals)) {
            return false;
        }

        if (!EvaluatorHelper.evaluatorCollectionIsThreadSafe(m_updaters)) {
            return false;
        }

        return true;
    }

    // IDisposable Implementation
    @Override
    public final void dispose() {
        m_derivatives.dispose();
        m_auxiliary.dispose();
        EvaluatorHelper.dispose(m_correctorEvals, true);
        EvaluatorHelper.dispose(m_updaters, true);
    }

    // Helper Methods
    private final ArrayList<int[]> createCorrectorIndices(
        List<PropagationStateElementConverter> converters,
        ArrayList<PropagationStateCorrector> correctors,
        ArrayList<PropagationStateCorrectionEvaluator> correctorEvals) {
        ArrayList<ArrayList<Motion1<int[]>>> indexList = new ArrayList<ArrayList<Motion1<int[]>>>();

        for (int i = 0; i < correctors.size(); i++) {
            indexList.add(new ArrayList<Motion1<int[]>>());

            // Each corrector gets one Motion1 placeholder per identification it corrects, filled
            // in by the matching pass below.
            for (int j = 0; j < correctorEvals.get(i).getIdentifications().size(); j++) {
                indexList.get(i).add(new Motion1<int[]>());
            }
        }

        for (int i = 0; i < correctorEvals.size(); i++) {
            for (int j = 0; j < correctorEvals.get(i).getIdentifications().size(); j++) {
                boolean found = false;
                for (int k = 0; k < converters.size(); k++) {
                    // Every converter is checked, so if several share an identification, the last
                    // match's indices are kept.
                    if (ObjectHelper.equals(correctorEvals.get(i).getIdentifications().get(j), converters.get(k).getIdentification())) {
                        found = true;

                        indexList.get(i).set(j, converters.get(k).getStateIndices());
                    }
                }

                // An identification that matches no state element stops construction with a
                // formatted error naming it.
                if (!found) {
                    throw new IllegalStateException(StringHelper.format(CultureInfoHelper.getCurrentCulture(), ModelsLocalization.getCorrectingNonexistentStateElement(),
                            new Object[]{correctorEvals.get(i).getIdentifications().get(j)}));
                }
            }
        }

        ArrayList<int[]> output = new ArrayList<int[]>();

        for (int i = 0; i < indexList.size(); i++) {
            output.add(listOfMotionArrayIndicesToIntegerArrayIndices(indexList.get(i)));
        }

        return output;
    }

    /**
     * Flattens each motion's index arrays, orders 0 through getOrder, one after another. The
     * output size assumes every order has as many indices as order 0. For example, one order-1
     * motion with {4,5} and {6,7} gives {4,5,6,7}.
     */
    private static int[] listOfMotionArrayIndicesToIntegerArrayIndices(final ArrayList<Motion1<int[]>> list) {
        int counter = 0;
        for (int i = 0; i < list.size(); i++) {
            counter += (list.get(i).getOrder() + 1) * list.get(i).get(0).length;
        }

        int[] input = new int[counter];

        int loc = 0;
        for (int i = 0; i < list.size(); i++) {
            for (int j = 0; j < list.get(i).getOrder() + 1; j++) {
                for (int k = 0; k < list.get(i).get(0).length; k++) {
                    input[loc] = list.get(i).get(j)[k];
                    loc += 1;
                }
            }
        }

        return input;
    }

    // Variables
    private JulianDate m_epoch = new JulianDate();
    private double[] m_initialState;
    private int m_auxiliaryDimension;

    private ParameterizedEvaluator2<PropagationEvaluationInformation, PropagationStage, Boolean> m_derivatives;
    private ParameterizedEvaluator1<PropagationEvaluationInformation, Boolean> m_auxiliary;
    private ArrayList<PropagationStateCorrectionEvaluator> m_correctorEvals;
    private ArrayList<IUpdatePriorToStep> m_updaters;
    private ArrayList<int[]> m_updateIndices;

    private ArrayList<int[]> m_correctorStateIndices;
}
