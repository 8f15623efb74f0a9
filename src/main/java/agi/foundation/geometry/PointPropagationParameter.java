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

/**
 * Represents the position of an object, taken from the propagated state supplied by a
 * {@link agi.foundation.propagators.advanced.PropagationStateParameter}.
 * The position is read from the state values at configured indices and interpreted in the
 * {@link #getIntegrationFrame() IntegrationFrame}.
 */
public final class PointPropagationParameter extends Point
    implements IPartialDifferentiable
{
    /**
     * Frame in which the three state values are interpreted; the evaluator reports positions in
     * it.
     */
    private ReferenceFrame m_frame;

    /**
     * Initializes a new instance of the {@link PointPropagationParameter} class.
     */
    public PointPropagationParameter()
    {
        // Defaults to the inertial frame of the Earth from the current context.
        this(CentralBodiesFacet.getFromContext().getEarth().getInertialFrame());
    }

    /**
     * Initializes a new instance of the {@link PointPropagationParameter} class, specifying the frame to use to interpret the position.
     *
     * @param frame The frame to use to identify the position in space.
     */
    public PointPropagationParameter(ReferenceFrame frame)
    {
        ComponentLibrary.getModels().validateLicense();
        this.m_frame = frame;
    }

    /**
     * Initializes a new instance of the {@link PointPropagationParameter} class as a clone of an existing instance.
     *
     * @param source The object to clone.
     * @param context The context that the copying is taking place within.
     */
    private PointPropagationParameter(@Nonnull PointPropagationParameter source, @Nonnull CopyContext context)
    {
        super(source, context);
        this.m_frame = (ReferenceFrame)context.updateReference(source.m_frame);
        // Both the frame and the state parameter are mapped through the copy context.
        this.m_parameter = (PropagationStateParameter)context.updateReference(source.m_parameter);
    }

    /**
     * Creates and initializes a copy of the object.
     *
     * @param context The context that the copying is taking place within.
     * @return A clone of the object.
     */
    public Object clone(CopyContext context)
    {
        return new PointPropagationParameter(this, context);
    }

    /**
     * Checks if this object describes the same resource as some other object.
     *
     * @param other The object to compare with.
     * @return <code>true</code> if the objects are the same; otherwise, <code>false</code>.
     */
    protected boolean checkForSameDefinition(Point other)
    {
        // Identity only: two distinct instances are never the same definition, even with the same
        // frame and state parameter. The hash code still depends on both, which only requires
        // equal definitions to have equal hashes.
        return ObjectHelper.referenceEquals(this, other);
    }

    /**
     * Computes the definition hash code for this instance.
     * This hash code is combined with the hash codes of related objects to determine when two objects describe
     * the same resource. These hash codes do not have to be unique.
     *
     * @return The current definition hash code, which is not necessarily stable for mutable objects.
     */
    protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(-1441628059,
            super.computeCurrentDefinitionHashCode(),
            DefinitionalObject.getDefinitionHashCode(this.m_frame),
            DefinitionalObject.getDefinitionHashCode(this.m_parameter));
    }

    /**
     * Enumerates the dependencies of this point, which are typically resources that must be advanced before this resource.
     *
     * @param enumerator The dependency enumeration.
     */
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
        enumerator.enumerate(this.m_frame);
        enumerator.enumerate(this.m_parameter);
    }

    /**
     * Gets the frame used to interpret the integration parameter.
     */
    public final ReferenceFrame getIntegrationFrame()
    {
        return this.m_frame;
    }

    /**
     * Sets the frame used to interpret the integration parameter.
     */
    public final void setIntegrationFrame(ReferenceFrame value)
    {
        this.throwIfFrozen();
        this.m_frame = value;
    }

    /**
     * Gets the dimension of the parameter, such as 3 for a Cartesian parameter.
     */
    public final int getDimension()
    {
        // Always three, matching the three state indices read per derivative order.
        return 3;
    }

    /**
     * A field initializer runs before every constructor body, so each new instance starts with the
     * default state parameter.
     */
    private PropagationStateParameter m_parameter = PropagationStateParameter.getDefaultInstance();

    /**
     * Gets the integration state parameter determining the current position of this object.
     */
    public final PropagationStateParameter getStateParameter()
    {
        return this.m_parameter;
    }

    /**
     * Sets the integration state parameter determining the current position of this object.
     */
    public final void setStateParameter(PropagationStateParameter value)
    {
        this.throwIfFrozen();
        this.m_parameter = value;
    }

    /**
     * Creates an evaluator for the point position in the frame set as the {@link #getIntegrationFrame() IntegrationFrame}
     * using the corresponding state parameter set as the {@link #getStateParameter() StateParameter}.
     *
     * @param group The evaluator group to attach this evaluator to.
     * @return An evaluator that computes the point's position.
     */
    public PointEvaluator getEvaluator(EvaluatorGroup group)
    {
        // The state parameter and frame are passed as callback arguments;
        // configureIndicesOnEvaluator must use the same callback name, types and arguments.
        return group.createEvaluator(new EvaluatorGroup.Callback2<PointEvaluator, PropagationStateParameter, ReferenceFrame>(
                this, "createEvaluator", new Class[] { EvaluatorGroup.class, PropagationStateParameter.class, ReferenceFrame.class })
        {
            public PointEvaluator invoke(EvaluatorGroup evaluatorGroup2,
                                         PropagationStateParameter parameter,
                                         ReferenceFrame frame)
            {
                return createEvaluator(evaluatorGroup2, parameter, frame);
            }
        },
        this.m_parameter,
        this.m_frame);
    }

    private IntegratedEvaluator createEvaluator(EvaluatorGroup group, PropagationStateParameter parameter, ReferenceFrame frame)
    {
        // Indices start as one empty array: evaluate throws ArrayIndexOutOfBoundsException until
        // configureIndicesOnEvaluator supplies real indices.
        return new IntegratedEvaluator(
            group,
            parameter.getEvaluator(group),
            frame,
            new Motion1<int[]>(new int[][] { new int[0] }) );
    }

    //Sets the state indices used by the evaluator that this point creates in the given group.
    public static void configureIndicesOnEvaluator(@Nonnull EvaluatorGroup group, @Nonnull PointPropagationParameter position, @Nonnull Motion1<int[]> indices)
    {
        if (group == null)
        {
            throw new ArgumentNullException("group");
        }

        if (position == null)
        {
            throw new ArgumentNullException("point");
        }

        IntegratedEvaluator evaluator;
        // Builds the callback exactly as getEvaluator does, so the indices land on the evaluator
        // this point creates in the group.
        evaluator = group.createEvaluator(new EvaluatorGroup.Callback2<IntegratedEvaluator, PropagationStateParameter, ReferenceFrame>(
                                              position, "createEvaluator", new Class[] { EvaluatorGroup.class, PropagationStateParameter.class, ReferenceFrame.class })
        {
            public IntegratedEvaluator invoke(EvaluatorGroup evaluatorGroup2, PropagationStateParameter parameter, ReferenceFrame frame)
            {
                return position.createEvaluator(evaluatorGroup2, parameter, frame);
            }
        },
        position.m_parameter, position.m_frame);
        // Element i of indices gives the three state positions for derivative order i; e.g.
        // {0,1,2} and {3,4,5} read position from state[0..2] and velocity from state[3..5].
        evaluator.setIndices(indices);
    }

    /**
     * Creates a vector representing the velocity of this {@link PointPropagationParameter} as observed in the specified frame.
     *
     * @param orientationFrame The frame from which the new vector's orientation will be expressed.
     * @return The new vector representing the velocity of this point in the specified frame.
     */
    public Vector createVectorVelocity(ReferenceFrame orientationFrame)
    {
        if (orientationFrame == null)
        {
            throw new ArgumentNullException("frame");
        }
        return new VectorVelocityWithPartials(this, orientationFrame);
    }

    /**
     * Gets an evaluator that computes the partial derivatives for this object with respect to the specified variables.
     *
     * @param independentVariables The variables with respect to which to compute partial derivatives.
     * @param group The evaluator group to attach this evaluator to.
     * @return An evaluator that computes the partial derivatives for this object with respect to the specified variables.
     */
    public final PartialDerivativesEvaluator getPartialDerivativesEvaluator(List<IPartialDifferentiable> independentVariables, EvaluatorGroup group)
    {
        if (independentVariables == null)
        {
            throw new ArgumentNullException("independentVariables");
        }
        if (group == null)
        {
            throw new ArgumentNullException("group");
        }

        return group.createEvaluator(new EvaluatorGroup.Callback1<PartialDerivativesEvaluator, List<IPartialDifferentiable>>(
                this, "createPartialEvaluator", new Class[] { EvaluatorGroup.class, List.class })
        {
            public PartialDerivativesEvaluator invoke(EvaluatorGroup evaluatorGroup2, List<IPartialDifferentiable> independentVariables)
            {
                return createPartialEvaluator(evaluatorGroup2, independentVariables);
            }
        },
        independentVariables);
    }

    @Nonnull
    private PartialDerivativesEvaluator createPartialEvaluator(@Nonnull EvaluatorGroup group, @Nonnull List<IPartialDifferentiable> independentVariables)
    {
        // Partials are built as fixed, with respect to nothing, whichever independent variables
        // are requested.
        return PartialDerivativesFixed.createPartialDerivativesWithRespectToNothing(this).getPartialDerivativesEvaluator(independentVariables, group);
    }

    /**
     * Reads the position, and optionally its derivatives, straight out of the propagated state
     * array at the configured indices.
     */
    private static final class IntegratedEvaluator extends PointEvaluator
    {
        private ReferenceFrame m_frame;
        private boolean m_isDisposed;
        @Nonnull
        private ParameterEvaluator<PropagationEvaluationInformation> m_stateEvaluator;

        public IntegratedEvaluator(@Nonnull EvaluatorGroup group,
                                   @Nonnull ParameterEvaluator<PropagationEvaluationInformation> stateEvaluator,
                                   ReferenceFrame frame, @Nonnull Motion1<int[]> indices)
        {
            super(group);
            if (stateEvaluator == null)
            {
                throw new ArgumentNullException("stateEvaluator");
            }

            this.m_stateEvaluator = stateEvaluator;
            this.m_frame = frame;
            this.m_indices = indices;
        }

        private IntegratedEvaluator(@Nonnull IntegratedEvaluator source, @Nonnull CopyContext context)
        {
            super(source, context);
            // The state evaluator is mapped later in updateEvaluatorReferences; the indices object
            // is shared with the source, and setIndices on either replaces only its own reference.
            this.m_stateEvaluator = source.m_stateEvaluator;
            this.m_frame = (ReferenceFrame)context.updateReference(source.m_frame);
            this.m_indices = source.m_indices;

            updateEvaluatorReferences(context);
        }

        public void updateEvaluatorReferences(CopyContext context)
        {
            this.m_stateEvaluator = (ParameterEvaluator<PropagationEvaluationInformation>)context.updateReference(this.m_stateEvaluator);
        }

        public Object clone(CopyContext context)
        {
            return new IntegratedEvaluator(this, context);
        }

        protected void dispose(boolean disposing)
        {
            if (!this.m_isDisposed && disposing)
            {
                this.m_isDisposed = true;
                this.m_stateEvaluator.close();
            }
        }

        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection interval)
        {
            return this.m_stateEvaluator.getAvailabilityIntervals(interval);
        }

        public boolean isAvailable(@Nonnull JulianDate date)
        {
            return this.m_stateEvaluator.isAvailable(date);
        }

        public boolean getIsTimeVarying()
        {
            // Always time varying, since the values come from propagated state.
            return true;
        }

        public boolean getIsThreadSafe()
        {
            return this.m_stateEvaluator.getIsThreadSafe();
        }

        public IEvaluator getCachingWrapper()
        {
            // Returns itself instead of a caching wrapper, so every evaluation reads the state
            // again.
            return this;
        }

        public TimeIntervalCollection1<ReferenceFrame> getDefinedInIntervals()
        {
            return createConstantDefinedIn(this.m_frame);
        }

        @Nonnull
        public Cartesian evaluate(@Nonnull JulianDate date)
        {
            // Only the order-zero indices are used; each of the three must be a valid index into
            // the state array.
            PropagationEvaluationInformation state = this.m_stateEvaluator.evaluate(date);
            double[] values = state.getState();
            return new Cartesian(
                values[this.m_indices.get(0)[0]],
                values[this.m_indices.get(0)[1]],
                values[this.m_indices.get(0)[2]]);
        }

        @Nonnull
        public Motion1<Cartesian> evaluate(@Nonnull JulianDate date, int order)
        {
            PropagationEvaluationInformation state = this.m_stateEvaluator.evaluate(date);
            double[] values = state.getState();
            // Returns at most as many orders as indices are configured for: with indices up to
            // order 1, a request for order 2 gives two Cartesians and order 0 gives one.
            Cartesian[] result = new Cartesian[Math.min(order, this.m_indices.getOrder()) + 1];
            for (int i = 0; i < result.length; i++)
            {
                result[i] = new Cartesian(
                    values[this.m_indices.get(i)[0]],
                    values[this.m_indices.get(i)[1]],
                    values[this.m_indices.get(i)[2]]);
            }

            return new Motion1<Cartesian>(result);
        }

        /**
         * @deprecated <b>Deprecated: </b>This is an internal type and is not part of the stable API.
         * This member can change, or be removed, without notice in subsequent releases.
         */
        @Deprecated
        @Internal
        public final void setIndices(@Nonnull Motion1<int[]> value)
        {
            this.m_indices = value;
        }

        @Nonnull
        private Motion1<int[]> m_indices = new Motion1<int[]>();
    }
}
