package agi.foundation.access;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.geometry.LinkDelayEvaluator;
import agi.foundation.geometry.VectorDisplacement;

/**
 * A service provided by a link between a transmitter and a receiver.
 */
public interface ILinkService
{
    /**
     * Gets the object that transmits the signal.
     */
    IServiceProvider getTransmitter();

    /**
     * Gets the object that receives the signal.
     */
    IServiceProvider getReceiver();

    /**
     * Gets the position of the transmitter relative to the receiver.
     */
    VectorDisplacement getTransmitterDisplacementRelativeToReceiver();

    /**
     * Gets the position of the receiver relative to the transmitter.
     */
    VectorDisplacement getReceiverDisplacementRelativeToTransmitter();

    /**
     * Gets an evaluator that, given a reception time, finds the offset to the transmission time.
     *
     * @param group The group in which to create the evaluator.
     * @return The evaluator.
     */
    LinkDelayEvaluator getOffsetToTransmissionTimeEvaluator(EvaluatorGroup group);

    /**
     * Gets an evaluator that, given a transmission time, finds the offset to the reception time.
     *
     * @param group The group in which to create the evaluator.
     * @return The evaluator.
     */
    LinkDelayEvaluator getOffsetToReceptionTimeEvaluator(EvaluatorGroup group);
}
