package agi.foundation.propagators.advanced;

import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.infrastructure.IEvaluatorParameter;
import agi.foundation.infrastructure.ParameterEvaluator;
import agi.foundation.propagators.PropagationStage;

import javax.annotation.Nonnull;

/**
 A parameter that provides the current <see cref="PropagationStage"/>.*/
public class PropagationStageParameter implements IEvaluatorParameter<PropagationStage> {
    /**
     Initializes a new instance of the <see cref="PropagationStageParameter"/> class.*/
    public PropagationStageParameter() {
        ComponentLibrary.getModels().validateLicense();
    }

    /**
     Gets the evaluator associated with this parameter type.

     <param name="group">The group.</param>
     <returns>The evaluator on the specifying evaluator group corresponding to the current parameter.</returns>
     <exception cref="ArgumentNullException"><paramref name="group"/> is <see langword="null"/>.</exception>*/
    public final ParameterEvaluator<PropagationStage> getEvaluator(EvaluatorGroup group) {
        if (group == null) {
            throw new ArgumentNullException("group");
        }

        // The group receives a callback that calls createEvaluator below, with this parameter as
        // its argument. The class, method name and parameter types given here describe that
        // method, so they must follow any change to its name or signature.
        return ((ParameterEvaluator<PropagationStage>)group.createEvaluator(new agi.foundation.EvaluatorGroup.Callback1<ParameterEvaluator<PropagationStage>,PropagationStageParameter>(PropagationStageParameter.class,"createEvaluator",new Class[]{EvaluatorGroup.class, PropagationStageParameter.class}) {
            @Override
            public ParameterEvaluator<PropagationStage> invoke(EvaluatorGroup arg1, PropagationStageParameter arg2) {
                return PropagationStageParameter.createEvaluator(arg1,arg2);
            }
        }, this));
    }

    @Nonnull
    private static ParameterEvaluator<PropagationStage> createEvaluator(@Nonnull EvaluatorGroup group, PropagationStageParameter parameter) {
        return new ParameterEvaluator<PropagationStage>(group);
    }

    /**
     Gets the default pre-defined instance of <see cref="PropagationStageParameter"/>.*/
    @Nonnull
    public static PropagationStageParameter getDefaultInstance() {
        return s_instance;
    }

    /**
     * Built during class initialization, so the constructor's license check runs when this class
     * is first loaded.
     */
    @Nonnull
    private static PropagationStageParameter s_instance = new PropagationStageParameter();
}
