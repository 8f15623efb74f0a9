package agi.foundation.propagators.advanced;

import agi.foundation.Evaluator;
import agi.foundation.EvaluatorGroup;
import agi.foundation.Localization;
import agi.foundation.Motion1;
import agi.foundation.compatibility.ArrayHelper;
import agi.foundation.compatibility.Converter;
import agi.foundation.compatibility.IDisposable;
import agi.foundation.compatibility.ListHelper;
import agi.foundation.compatibility.ObjectHelper;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.infrastructure.IParameterizedEvaluator1;
import agi.foundation.infrastructure.IParameterizedEvaluator2;
import agi.foundation.infrastructure.ParameterAction;
import agi.foundation.numericalmethods.DerivativeMode;
import agi.foundation.numericalmethods.advanced.DependentVariableDerivatives;
import agi.foundation.propagators.IUpdatePriorToStep;
import agi.foundation.propagators.PropagationStage;
import agi.foundation.propagators.PropagationStateArray;
import agi.foundation.propagators.PropagationStateConverter;
import agi.foundation.time.JulianDate;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
  * Manages the propagation state: evaluates the derivatives and auxiliary values,
  * runs the state updaters before each step, and applies the corrections after each step.
  */
@Internal
@Deprecated

public final class PropagationStateManager extends DependentVariableDerivatives implements IDisposable
{
    /**
     * The lists are matched by position. Corrector i becomes correction evaluator i with state
     * indices i, and updater i writes only through updateIndices entry i. Mismatched lengths fail
     * later with an index error.
     */
    @Deprecated
    @Internal
    public PropagationStateManager(final EvaluatorGroup group, final PropagationStateParameter statesParameter, final PropagationStageParameter stageParameter, @Nonnull final JulianDate epoch,
        final double[] initialState, final int[] dependentVariableIndices, final PropagationStateConverter converter, final Evaluator<Boolean> derivativesEvaluator,
        final Evaluator<Boolean> auxiliaryDataEvaluator,
        final ArrayList<PropagationStateCorrector> correctors,    // For propagation state adjustments and error correction
        final ArrayList<IUpdatePriorToStep> updaters,                 // Updaters run prior to each step
        final ArrayList<int[]> updateIndices)
    {
        super(dependentVariableIndices);

        m_epoch = epoch;
        m_initialState = initialState;
        m_auxiliaryDimension = converter.getAuxiliaryDimension();
        // Both evaluators are bound to the state parameter. Only the derivatives evaluator also
        // receives the stage, which separates propagation steps from pre-step updates.
        m_derivatives = (IParameterizedEvaluator2<PropagationEvaluationInformation, PropagationStage, Boolean>)group.parameterize(derivativesEvaluator, statesParameter, stageParameter, ParameterAction.of(ParameterAction.ALLOW_MISSING_PARAMETERS, ParameterAction.ALLOW_SURPLUS_PARAMETERS));
        m_auxiliary = (IParameterizedEvaluator1<PropagationEvaluationInformation, Boolean>)group.parameterize(auxiliaryDataEvaluator, statesParameter, ParameterAction.of(ParameterAction.ALLOW_MISSING_PARAMETERS, ParameterAction.ALLOW_SURPLUS_PARAMETERS));
        m_updaters = updaters;
        m_updateIndices = updateIndices;


        // Correction evaluators are created in the same group and kept in the same order as the
        // correctors.
        m_correctorEvaluators = ListHelper.convertAll(correctors, new Converter<PropagationStateCorrector, PropagationStateCorrectionEvaluator>()
        {
            public PropagationStateCorrectionEvaluator invoke(final PropagationStateCorrector corrector)
            {
                return corrector.getCorrectionEvaluator(group);
            }
        });

        // Create a mapping between the indices of each element of the corrector error vector
        // and their corresponding indices into the state vector
        // so that errors can easily be moved from corrector error vectors into their corresponding state vectors.
        m_correctorStateIndices = PropagationStateManager.createCorrectorIndices(converter.getStateElements(), correctors, m_correctorEvaluators);
    }

    @Deprecated
    @Internal
    public PropagationStateManager(@Nonnull final PropagationStateManager existingInstance,
        @Nonnull final CopyContext context)
    {
        // The base class receives the dependent variable indices here.
        super(existingInstance, context);

        m_epoch = existingInstance.m_epoch;
        m_auxiliaryDimension = existingInstance.m_auxiliaryDimension;
        m_derivatives = existingInstance.m_derivatives;
        m_auxiliary = existingInstance.m_auxiliary;
        // The lists are fresh so that updating their references below does not alter the
        // original's lists.
        m_correctorEvaluators = new ArrayList<PropagationStateCorrectionEvaluator>(existingInstance.m_correctorEvaluators);
        m_updaters = new ArrayList<IUpdatePriorToStep>(existingInstance.m_updaters);


        // Index arrays are copied element by element, so the copy owns separate arrays.
        m_correctorStateIndices = new ArrayList<int[]>();
        for (int i = 0; i < existingInstance.m_correctorStateIndices.size(); i++)
        {
            m_correctorStateIndices.add(new int[existingInstance.m_correctorStateIndices.get(i).length]);
                for (int j = 0; j < m_correctorStateIndices.get(i).length; j++)
                {
                    m_correctorStateIndices.get(i)[j] = existingInstance.m_correctorStateIndices.get(i)[j];
                }
        }

        m_updateIndices = new ArrayList<int[]>();
        for (int i = 0; i < existingInstance.m_updateIndices.size(); i++)
        {
            m_updateIndices.add(new int[existingInstance.m_updateIndices.get(i).length]);
                for (int j = 0; j < m_updateIndices.get(i).length; j++)
                {
                    m_updateIndices.get(i)[j] = existingInstance.m_updateIndices.get(i)[j];
                }
        }
        
        // updateInitialConditions writes into this array in place. Without its own copy, a clone
        // would change the original's initial state.
        m_initialState = existingInstance.m_initialState.clone();

        // Must run after the lists are copied, because it replaces entries in the copy's lists
        // with their copied counterparts.
        updateEvaluatorReferences(context);
    }

    private void updateEvaluatorReferences(final CopyContext context)
    {
        m_derivatives = (IParameterizedEvaluator2<PropagationEvaluationInformation, PropagationStage, Boolean>)context.updateReference(m_derivatives);
        m_auxiliary = (IParameterizedEvaluator1<PropagationEvaluationInformation, Boolean>)context.updateReference(m_auxiliary);

        EvaluatorHelper.updateCollectionReferences(m_correctorEvaluators, context);
        EvaluatorHelper.updateCollectionReferences(m_updaters, context);
    }

    public Object clone(final CopyContext context)
    {
        return new PropagationStateManager(this, context);
    }

    public final void dispose()
    {
        // Safe to call repeatedly; only the first call closes the evaluators.
        if (m_isDisposed)
        {
            return; // already disposed, don't do it again
        }
        m_isDisposed = true;

        m_derivatives.close();
        m_auxiliary.close();

        EvaluatorHelper.dispose(m_correctorEvaluators);
        EvaluatorHelper.dispose(m_updaters);
    }

    private boolean m_isDisposed;

    /**
    Gets a value indicating whether the evaluator can safely be used from multiple threads simultaneously.
    */
    public boolean getIsThreadSafe()
    {
        // Thread-safe only if every wrapped evaluator, corrector and updater is.
        return EvaluatorHelper.allEvaluatorsAreThreadSafe(m_derivatives, m_auxiliary) &&
               EvaluatorHelper.allEvaluatorsAreThreadSafe(m_correctorEvaluators) &&
               EvaluatorHelper.allEvaluatorsAreThreadSafe(m_updaters);
    }


    /**
    Gets the epoch used for the start of the propagation states.
    */
    @Nonnull
    public final JulianDate getInitialEpoch()
    {
        return m_epoch;
    }

    @Nonnull
    private JulianDate m_epoch = new JulianDate();

    /**
    Gets the initial values of the dependent variables for the model. This is used for initializing
    the low level state vector used in propagation.
    */
    public final double[] getInitialState()
    {
        return m_initialState;
    }

    private double[] m_initialState;

    /**
    Gets the dimension of the auxiliary data.
    */
    public final int getAuxiliaryDimension()
    {
        return m_auxiliaryDimension;
    }

    private int m_auxiliaryDimension;

    /**
    Updates the epoch and initial values for the value of the dependent variables at the start
    of propagation.
    
    @param               epoch
    The new epoch.
    * @param state
    The state at the given epoch.
     */
    public final void updateInitialConditions(@Nonnull final JulianDate epoch, final double[] state)
    {
        m_epoch = epoch;
        // Copies into the existing array starting at index 0, so the array reference never
        // changes. Callers that hold the result of getInitialState see the new values. The state
        // must not be longer than the initial state.
        ArrayHelper.copyTo(state, m_initialState, 0);
    }

    /**
    Computes the first derivative for all dependent variables
    based on the current state of the evaluator.
    
    @param               time
    The number of seconds from the <see cref="InitialEpoch"/>.
    
    @param               state
    The state at the specified time.
    
    @param               mode
    The derivative mode.
    
    @param               derivative
    The first derivative for all dependent variables, at the specified time.
    This parameter must be preallocated by the caller, and must be the same length as {code state}.
    
     */
    public void addDerivatives(final double time, final double[] state, @Nonnull final DerivativeMode mode, final double[] derivative)
    {
        // The time is measured in seconds from m_epoch, the same base passed in the evaluation
        // information.
        final JulianDate finalTime = m_epoch.addSeconds(time);

        final PropagationEvaluationInformation information = new PropagationEvaluationInformation(mode, m_epoch, time, state, derivative);

        // The derivative evaluators add their results through the information object, and the loop
        // below then adds state terms.
        m_derivatives.evaluate(finalTime, information, PropagationStage.PROPAGATION_STEP);

        // Add the lower-order derivatives, which are the next higher values in the state itself.
        for (int n = 0; n < this.getOrders().length; n++)
        {
            if (this.getOrders()[n] > 1)
            {
                derivative[n] += state[n + 1];
            }
        }
    }

    /**
    Computes the auxiliary variable values from the specified state.
    
    @param               time
    The time of the state.
    
    @param               state
    The state at the specified time.
    
    @param               auxiliary
    The auxiliary data.
     */
    public final void computeAuxiliaryVariableValues(@Nonnull final JulianDate time, final double[] state, final double[] auxiliary)
    {
        // The auxiliary output array takes the place of the derivative array in the information
        // object.
        final PropagationEvaluationInformation information = new PropagationEvaluationInformation(DerivativeMode.FULL_EVALUATION,
                                                                                                 m_epoch,
                                                                                                 m_epoch.secondsDifference(time),
                                                                                                 state,
                                                                                                 auxiliary);
        m_auxiliary.evaluate(time, information);
    }

    /**
    Performs any actions on the state that must be done before a propagation step is performed.
    
    @param               time
    The time of the state.
    
    @param               state
    The state at the specified time.
     */
    public final void updatePriorToPropagationStep(@Nonnull final JulianDate time, final double[] state)
    {
        // The derivative array is a fresh zeroed scratch array. Anything written to it during the
        // pre-step update is discarded.
        final PropagationEvaluationInformation information =
            new PropagationEvaluationInformation(DerivativeMode.FULL_EVALUATION, m_epoch, m_epoch.secondsDifference(time), state, new double[state.length]);
        // The derivative evaluators see the pre-step stage before any updater changes the state.
        // Both steps share one information object.
        updateDerivatives(time, information);
        runStateUpdaters(time, information);
    }

    private void updateDerivatives(@Nonnull final JulianDate time, @Nonnull final PropagationEvaluationInformation information)
    {
        m_derivatives.evaluate(time, information, PropagationStage.UPDATE_PRIOR_TO_STEP);
    }


    private void runStateUpdaters(@Nonnull final JulianDate time, @Nonnull final PropagationEvaluationInformation information)
    {
        for (int i = 0; i < m_updaters.size(); i++)
        {
            // Each updater sees only the state slots listed for it, in the order given there.
            PropagationStateArray stateArray = new PropagationStateArray(information.getState(), m_updateIndices.get(i));
            m_updaters.get(i).updatePriorToStep(time, stateArray);
        }
    }

    /**
    Corrects the state of the propagation model after a step.
    The corrections computed by each corrector are added to the final state.

    @param               initialTime
    The time at the start of the step.

    @param               finalTime
    The time at the end of the step.

    @param               initialState
    The state at the start of the step.

    @param               finalState
    The state at the end of the step, which is adjusted.

    @param               errors
    The errors, which are cleared before the correctors run; may be null.
    */
    public final void correctAfterStep(@Nonnull final JulianDate initialTime,
        @Nonnull final JulianDate finalTime,
        final double[] initialState,
        final double[] finalState,
        final double[] errors)
    {
        // Cleared so each corrector starts from zero errors. With a null array, correctors receive
        // a null error view.
        if (errors != null)
        {
            for (int i = 0; i < errors.length; i++)
            {
                errors[i] = 0.0;
            }
        }

        final ArrayList<PropagationStateArray> errorVectors = new ArrayList<PropagationStateArray>();

        final ArrayList<PropagationStateArray> finalStateSubArrays = new ArrayList<PropagationStateArray>();

        // All corrections are gathered before any is applied, so no corrector sees another
        // corrector's correction to the final state.
        for (int i = 0; i < m_correctorEvaluators.size(); i++)
        {
            final PropagationStateArray initialStateSubArray = new PropagationStateArray(initialState, m_correctorStateIndices.get(i));
            finalStateSubArrays.add(new PropagationStateArray(finalState, m_correctorStateIndices.get(i)));

            PropagationStateArray errorsSubArray = null;
            if (errors != null)
            {
                errorsSubArray = new PropagationStateArray(errors, m_correctorStateIndices.get(i));
            }

            // Get the corrections from the correctors.
            errorVectors.add(m_correctorEvaluators.get(i).correctAfterStep(
                new PropagationStepInformation(initialTime, finalTime, initialStateSubArray, finalStateSubArrays.get(i)), errorsSubArray));
        }


        // Corrections are added, not assigned. Where two correctors cover the same state slot,
        // their corrections accumulate.
        for (int i = 0; i < m_correctorEvaluators.size(); i++) //go through each corrector evaluator
        {
            // Add each element of the current correction to the corresponding final state element.
            for (int j = 0; j < errorVectors.get(i).getLength(); j++)
            {
                final PropagationStateArray finalStateSubArray = finalStateSubArrays.get(i);
                // Correction j goes to position j of this corrector's flattened view. The
                // correction must not be longer than that view.
                finalStateSubArray.set(j, finalStateSubArray.get(j) + errorVectors.get(i).get(j));
            }
        }
    }

    /**
     * Throws IllegalStateException when a corrector names an identification that no state element
     * has. If several elements share an identification, the loop does not stop, so the last match
     * wins.
     */
    private static ArrayList<int[]> createCorrectorIndices(final List<PropagationStateElementConverter> stateElements,
        final ArrayList<PropagationStateCorrector> originalCorrectors,
        final ArrayList<PropagationStateCorrectionEvaluator> correctorEvaluators)
    {
        final ArrayList<ArrayList<Motion1<int[]>>> motionIndices = new ArrayList<ArrayList<Motion1<int[]>>>();

        // Sized by the correctors but indexed by their evaluators below. The two lists are the
        // same length because the evaluators are converted one-to-one.
        for (int i = 0; i < originalCorrectors.size(); i++)
        {
            motionIndices.add(new ArrayList<Motion1<int[]>>());

            for (int j = 0; j < correctorEvaluators.get(i).getIdentifications().size(); j++)
            {
                motionIndices.get(i).add(new Motion1<int[]>());
            }
        }

        // Match up the state element identifiers with the ones declared by the correctors.
        for (int i = 0; i < correctorEvaluators.size(); i++)
        {
            for (int j = 0; j < correctorEvaluators.get(i).getIdentifications().size(); j++)
            {
                boolean identificationsAreTheSame = false;

                for (int k = 0; k < stateElements.size(); k++)
                {
                    if (ObjectHelper.equals(correctorEvaluators.get(i).getIdentifications().get(j), stateElements.get(k).getIdentification()))
                    {
                        identificationsAreTheSame = true;
                        motionIndices.get(i).set(j, stateElements.get(k).getStateIndices());
                    }
                }

                if (!identificationsAreTheSame)
                {

                    throw new IllegalStateException(Localization.correctingNonexistentStateElement(correctorEvaluators.get(i).getIdentifications().get(j)));
                }
            }
        }


        // Convert the lists of motions of arrays of indices
        // into a list of arrays of ints (so we can take advantage of PropagationStateArray).
        final ArrayList<int[]> indices = new ArrayList<int[]>();

        for (int i = 0; i < motionIndices.size(); i++)
        {
            indices.add(PropagationStateManager.listOfMotionArrayIndicesToIntegerArrayIndices(motionIndices.get(i)));
        }


        return indices;
    }

    // Given a list of motion arrays of indices, returns a single array of ints.
    // so that the entire collection of inputted motions is expressed in a single array, without the motion elements.
    // The order is in a flat array is as follows:
    //   value, first derivative, second derivative, ..., lastDerivative, re-start the sequence.
    private static int[] listOfMotionArrayIndicesToIntegerArrayIndices(final ArrayList<Motion1<int[]>> motionIndices)
    {
        // Example: one entry with a value and first derivative (order 1) of dimension 3 gives (1 +
        // 1) * 3 = 6 indices. These are value x, y, z, then derivative x, y, z.
        int bigArrayLength = 0; // This sizes the new, big array of ints.

        for (int i = 0; i < motionIndices.size(); i++)
        {
            // The dimension is taken from the base value's indices. Every order is assumed to have
            // the same length.
            bigArrayLength += (motionIndices.get(i).getOrder() + 1) * motionIndices.get(i).get(0).length;
        }

        final int[] indices = new int[bigArrayLength];

        int counter = 0;
        for (int i = 0; i < motionIndices.size(); i++)
        {
            for (int j = 0; j < motionIndices.get(i).getOrder() + 1; j++)
            {
                for (int k = 0; k < motionIndices.get(i).get(0).length; k++)
                {
                    indices[counter++] = motionIndices.get(i).get(j)[k];
                }
            }
        }

        return indices;
    }

    /**
    Evaluates the derivatives for a specified time and propagation stage.
    */
    private IParameterizedEvaluator2<PropagationEvaluationInformation, PropagationStage, Boolean> m_derivatives;

    /**
    Called to compute the values of the auxiliary dependent variables.
    */
    private IParameterizedEvaluator1<PropagationEvaluationInformation, Boolean> m_auxiliary;

    private ArrayList<PropagationStateCorrectionEvaluator> m_correctorEvaluators;
    private ArrayList<IUpdatePriorToStep> m_updaters;
    private ArrayList<int[]> m_updateIndices;
    private ArrayList<int[]> m_correctorStateIndices;
}
