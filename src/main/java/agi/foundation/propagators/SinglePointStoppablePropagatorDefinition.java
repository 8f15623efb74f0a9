package agi.foundation.propagators;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion1;
import agi.foundation.PropertyInvalidException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.StringHelper;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.StateElementAdapterDefinition;
import agi.foundation.geometry.Axes;
import agi.foundation.geometry.CartesianParameter;
import agi.foundation.geometry.ParameterizedPoint;
import agi.foundation.geometry.Point;
import agi.foundation.geometry.ReferenceFrame;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.Duration;
import agi.foundation.time.JulianDate;

import java.util.List;

import javax.annotation.Nonnull;

/**
 Defines a <classlink>SinglePointStoppablePropagator</classlink>.
*/
public abstract class SinglePointStoppablePropagatorDefinition extends StoppablePropagatorDefinition {
    /**
     Initializes a new instance of the <see cref="SinglePointStoppablePropagatorDefinition"/> class.
     */
    protected SinglePointStoppablePropagatorDefinition() {
        // The default identification is the simple class name plus this instance's hash code.
        // getClass().toString() gives "class a.b.OrbitDefinition", and with hash code 12345 the
        // result is "OrbitDefinition12345".
        String linearParameterFullName = this.getClass().toString();
        String[] splitName = StringHelper.split(linearParameterFullName, new char[] {'.'});
        this.m_propagationPointIdentification = splitName[splitName.length - 1] + this.hashCode();
    }

    /**
     Initializes a new instance of the <see cref="SinglePointStoppablePropagatorDefinition"/> class.
     @param right Source instance.
     @param context Specifies context details upon cloning.
     */
    protected SinglePointStoppablePropagatorDefinition(@Nonnull SinglePointStoppablePropagatorDefinition right, @Nonnull CopyContext context) {
        super(right, context);
        this.setStep(right.getStep());
        // The frame is mapped through the context, and the clone's parameterized point is kept in
        // that same frame.
        this.m_frame = context.updateReference(right.m_frame);
        this.m_parameterizedPoint.setReferenceFrame(this.m_frame);
        this.m_order = right.m_order;
        this.m_propagationPointIdentification = right.m_propagationPointIdentification;
        this.m_step = right.m_step;
        this.m_initialDate = right.m_initialDate;
        this.m_initialMotion = right.m_initialMotion;
        this.m_autoAddEndStoppingConditions = right.m_autoAddEndStoppingConditions;
    }

    @Override
    protected boolean checkForSameDefinition(StoppablePropagatorDefinition comparedDefinition) {
        SinglePointStoppablePropagatorDefinition compared = comparedDefinition instanceof SinglePointStoppablePropagatorDefinition ? (SinglePointStoppablePropagatorDefinition)comparedDefinition : null;

        // Every definitional field takes part in this comparison. Keep it in step with
        // computeCurrentDefinitionHashCode. The last call goes to the overload that takes the
        // narrower type.
        return compared != null && areSameDefinition(this.m_step, compared.m_step)
                                && areSameDefinition(this.m_frame, compared.m_frame)
                                && areSameDefinition(this.m_order, compared.m_order)
                                && areSameDefinition(this.m_propagationPointIdentification, compared.m_propagationPointIdentification)
                                && areSameDefinition(this.m_initialDate, compared.m_initialDate)
                                && areSameDefinition(this.m_initialMotion, compared.m_initialMotion)
                                && areSameDefinition(this.m_autoAddEndStoppingConditions, compared.m_autoAddEndStoppingConditions)
                                && this.checkForSameDefinition(compared);
    }

    /**
     Returns whether the supplied definition has the same definitional data as this definition object.
     @param comparedDefinition A supplied definition object.
     @return <b>true</b> if definition is equal.
     */
    protected boolean checkForSameDefinition(SinglePointStoppablePropagatorDefinition comparedDefinition) {
        // True only when the compared object's runtime class is the same as this object's.
        return comparedDefinition != null && comparedDefinition.getClass() == this.getClass();
    }

    @Override
    protected int computeCurrentDefinitionHashCode() {
        // Combines the same fields that checkForSameDefinition compares. Equal definitions must
        // hash equally, so add a field to both or to neither.
        return HashCode.combine(18728764, super.computeCurrentDefinitionHashCode(),
                                                    DefinitionalObject.getDefinitionHashCode(this.m_step),
                                                    DefinitionalObject.getDefinitionHashCode(this.m_frame),
                                                    getDefinitionHashCode(this.m_order),
                                                    DefinitionalObject.getDefinitionHashCode(this.m_propagationPointIdentification),
                                                    DefinitionalObject.getDefinitionHashCode(this.m_initialDate),
                                                    DefinitionalObject.getDefinitionHashCode(this.m_initialMotion),
                                                    getDefinitionHashCode(this.m_autoAddEndStoppingConditions));
    }

    /**
     Identifies the objects which are used by this definition.
     @param enumerator <classlink>DependencyEnumerator</classlink> used to enumerate dependencies.
     */
    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator) {
        super.enumerateDependencies(enumerator);

        // Only the frame is enumerated here.
        enumerator.enumerate(this.m_frame);
    }

    /**
     The propagator's step.
     @return <classlink>Duration</classlink>; the step.
     */
    @Nonnull
    public final Duration getStep() {
        return this.m_step;
    }

    /**
     Sets the propagator step.
     @param value <classlink>Duration</classlink>; the step.
     */
    public final void setStep(@Nonnull Duration value) {
        // All setters throw once the definition is frozen.
        this.throwIfFrozen();

        this.m_step = value;
    }

    /**
     The frame in which the propagator's motion will propagate.
     @return <classlink>ReferenceFrame</classlink>; the propagation frame.
     */
    public final ReferenceFrame getPropagationFrame() {
        return this.m_frame;
    }

    /**
     Sets the propagation frame.
     @param value <classlink>ReferenceFrame</classlink>; the frame to propagate in.
     */
    public final void setPropagationFrame(ReferenceFrame value) {

        this.throwIfFrozen();

        this.m_frame = value;
        // Keeps the parameterized point's frame the same as m_frame. Assigning only the field
        // would leave the point in its initial root frame. A null value is forwarded as well.
        this.m_parameterizedPoint.setReferenceFrame(value);
    }

    /**
     Identification for the propagated point.
     @return <b>String</b>; the name of the propagated point.
     */
    public final String getPropagationPointIdentification() {
        return this.m_propagationPointIdentification;
    }

    /**
     Set the propagation point identification.
     @param value The name of the propagated point.
     */
    public final void setPropagationPointIdentification(String value) {
        this.throwIfFrozen();

        this.m_propagationPointIdentification = value;
    }

    /**
     The highest order of motion provided by the propagation point.
     @return <b>Integer32</b>; the order.
     */
    public final int getOrder() {
        return this.m_order;
    }

    /**
     Set the order.
     @param value The highest order of motion provided by the propagation point.
     */
    public final void setOrder(int value) {
        this.throwIfFrozen();

        this.m_order = value;
    }

    /**
     Provides access to the parameterized point used by the propagator.
     @return <b>Point</b>; the point that will be evaluated during propagation.
     */
    public final Point getPropagationPoint() {
        return this.m_parameterizedPoint;
    }

	/**
	 The initial date of the propagation. This is the date where the <see cref="InitialMotion"/> is valid.
	*/
	@Nonnull
	public final JulianDate getInitialDate() {
		return this.m_initialDate;
	}

    /**
     Set the initial date.
     @param value The initial date of the propagation. This is the date where the <c>InitialMotion</c> is valid.
     */
	public final void setInitialDate(@Nonnull JulianDate value) {
		this.throwIfFrozen();
		this.m_initialDate = value;
    }

	/**
	 Provides the motion of the point undergoing propagation at the <see cref="InitialDate"/>.
	*/
	@Nonnull
	public final Motion1<Cartesian> getInitialMotion() {
		return this.m_initialMotion;
	}

    /**
     Set the initial motion of the propagated point.
     @param value The motion of the propagated point at the InitialDate.
     */
	public final void setInitialMotion(@Nonnull Motion1<Cartesian> value) {
		this.throwIfFrozen();
		this.m_initialMotion = value;
    }

	/**
	 Gets whether the propagator will automatically add end of availability stopping conditions.
	*/
    public final boolean getAutomaticallyAddEndOfAvailabilityStoppingConditions() {
		return this.m_autoAddEndStoppingConditions;
    }

	/**
	 Sets whether the propagator will automatically add end of availability stopping conditions.
	*/
    public final void setAutomaticallyAddEndOfAvailabilityStoppingConditions(boolean value) {
		this.throwIfFrozen();
		this.m_autoAddEndStoppingConditions = value;
    }

    /**
     Provides access to the <classlink>CartesianParameter</classlink> of the propagation point.
     @return <classlink>CartesianParameter</classlink>; the parameter of the propagation point.
     */
    @Deprecated
    @Internal
    public final CartesianParameter getParameter() {
        // The propagator parameterizes its point with this parameter.
        return this.m_parameterizedPoint.getParameter();
    }

	/**
	 Gets the <classlink>SinglePointStoppablePropagator</classlink> in an optimized evaluator group.
	 @return <classlink>SinglePointStoppablePropagator</classlink>; the propagator.
	 */
	@Nonnull
	public final SinglePointStoppablePropagator getSinglePointPropagator() {
		// The propagator is built in an optimized evaluator group through the group overload
		// below.
		return EvaluatorGroup.getOptimized(new EvaluatorGroup.Callback0<SinglePointStoppablePropagator>() {
			@Override
			public SinglePointStoppablePropagator invoke(EvaluatorGroup group) {
				return SinglePointStoppablePropagatorDefinition.this.getSinglePointPropagator(group);
			}
		});
	}

    public final SinglePointStoppablePropagator getSinglePointPropagator(EvaluatorGroup group) {
        // The cast holds because createPropagator returns a SinglePointStoppablePropagator.
        return (SinglePointStoppablePropagator)this.getStoppablePropagator(group);
    }

    /**
     Gets the evaluator for the stoppable propagator.
     @param group <classlink>EvaluatorGroup</classlink>; the evaluator group that should be used for any contained evaluators.
     @param adapterDefinitions the state element adapter definitions.
     @return <classlink>StoppablePropagator</classlink>; the propagator.
     */
    @Override
    public StoppablePropagator getStoppablePropagator(EvaluatorGroup group, List<StateElementAdapterDefinition> adapterDefinitions) {
        // Validated before any evaluator is made: a group and a frame must be given, the order
        // must be 0 or more, the identification must be non-empty, and the step must be non-zero.
        // A negative step passes.
        if (group == null) {
            throw new ArgumentNullException("group");
        }
        if (this.getPropagationFrame() == null) {
            throw new PropertyInvalidException("PropagationFrame", PropertyInvalidException.PropertyCannotBeNull);
        }
        if (this.getOrder() < 0) {
            throw new PropertyInvalidException("Order", PropertyInvalidException.PropertyCannotBePositive);
        }
        if(StringHelper.isNullOrEmpty(this.getPropagationPointIdentification())){
            throw new PropertyInvalidException("PropagationPointIdentification", PropertyInvalidException.PropertyMustBeSet);
        }
        if(Duration.equals(this.getStep(), Duration.getZero())){
             throw new PropertyInvalidException("Step", PropertyInvalidException.PropertyCannotBeZero);
        }

        // create the evaluator through the group
        return group.<SinglePointStoppablePropagator>createEvaluator(new EvaluatorGroup.Callback1<SinglePointStoppablePropagator, List<StateElementAdapterDefinition>>(this, "createPropagator", EvaluatorGroup.class, List.class) {
			@Override
            public SinglePointStoppablePropagator invoke(EvaluatorGroup group, List<StateElementAdapterDefinition> adapterDefinitions) {
                return SinglePointStoppablePropagatorDefinition.this.createPropagator(group, adapterDefinitions);
            }
        }, adapterDefinitions);
    }

    /**
     Allows children of the SinglePointStoppablePropagatorDefinition to provide an implementation of <classlink>SinglePointStoppablePropagator</classlink>.
     @param group <classlink>EvaluatorGroup</classlink>; the evaluator group that should be used for any contained evaluators.
     @param adapterDefinitions the state element adapter definitions.
     @return <classlink>SinglePointStoppablePropagator</classlink>; the propagator.
     */
    protected abstract SinglePointStoppablePropagator createPropagator(EvaluatorGroup group, List<StateElementAdapterDefinition> adapterDefinitions);

    /**
     The parameterized point that is evaluated while the propagation is executing.
     */
    private ParameterizedPoint m_parameterizedPoint = new ParameterizedPoint(new CartesianParameter(), new ReferenceFrame(Point.getRoot(), Axes.getRoot()));
	@Nonnull
	private JulianDate m_initialDate = new JulianDate();
	@Nonnull
	private Motion1<Cartesian> m_initialMotion = new Motion1<Cartesian>();
    @Nonnull
    private Duration m_step = new Duration();
    /**
     * Set by the constructor to the class name plus hash code, and checked for non-empty before a
     * propagator is made.
     */
    private String m_propagationPointIdentification;
    //this is the order(that is, second order of position is acceleration), for the point that is returned from the state
    private int m_order = 1;
    private ReferenceFrame m_frame;
	/**
	 * When true, the propagator adds end-of-availability stopping conditions in its constructor.
	 */
	private boolean m_autoAddEndStoppingConditions = true;
}
