package agi.foundation.coordinates;

import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 Describes how a <see cref="ITimeBasedState"/> relates to a different <see cref="ITimeBasedState"/> by
 altering elements of the state.
 <p>
 This class contains a description of what elements the state persists and how values are manipulated
 into the state.  This class, during evaluation, is converted into a <see cref="StateElementAdapter" /> object, which 
 does the work of updating the state.
</p>
**/
public abstract class StateElementAdapterDefinition extends DefinitionalObject {

	/**
	 Initializes a new instance.
	**/
	protected StateElementAdapterDefinition(){
		// Only this constructor validates the license; the copy constructor does not repeat the
		// check.
		ComponentLibrary.getModels().validateLicense();
	}

	/**
	 Initializes a new instance which is a deep copy of an existing instance.
	 param name='existingInstance'&gt;The existing instance to copy.
	 param name='context'&gt;Contains information about the broader context of the copy operation.
	**/
	protected StateElementAdapterDefinition(@Nonnull StateElementAdapterDefinition existingInstance, @Nonnull CopyContext context){
		super(existingInstance, context);

		// Strings are immutable, so the reference is shared rather than duplicated.
		m_elementIdentification = existingInstance.m_elementIdentification;
	}

	/**
	 Checks to see if the specified object definition describes the same thing as this instance.
	 This method does not test for reference equality, but rather tests to see if the definitions are the same 
	 for the purposes of evaluating the parent object instance's combined base Definition.
	 param name='obj'&gt;The specified obj to compare.</param>
	 returns&gt;true if the specified object definition describes the same instance; false otherwise.</returns>
	**/
	@Override
	protected boolean checkForSameDefinition(DefinitionalObject obj) {
		StateElementAdapterDefinition typedDefinition = obj instanceof StateElementAdapterDefinition ? (StateElementAdapterDefinition)obj : null;
		// The element identification is compared here for every derived type before the derived
		// check runs, so subclasses compare only their own additional data.
		return typedDefinition != null && 
			areSameDefinition(m_elementIdentification, typedDefinition.m_elementIdentification) && 
			checkForSameDefinition(typedDefinition);
	}

	/**
	 Checks to see if the specified object definition describes the same thing as this instance.
	 This method does not test for reference equality, but rather tests to see if the definitions are the same 
	 for the purposes of evaluating the parent object instance's combined base Definition.
	 <returns><c>true</c> if the specified object definition describes the same instance; <c>false</c> otherwise.</returns>
	**/
	protected abstract boolean checkForSameDefinition(StateElementAdapterDefinition obj);

	/**
	 Computes a hash code that describes this instance, suitable for use in 
	 <see cref="ComputeCurrentDefinitionHashCode()" /> or in <see cref="DefinitionalObject.GetHashCode()" /> 
	 (if it is the primary definition).
	 Combine this instance's custom data with the result of this method from the base class's implementation of
	 this method using Combine method.
	**/
	@Override
	protected int computeCurrentDefinitionHashCode() {
		// The element identification is part of the hash, keeping the hash consistent with
		// checkForSameDefinition, which compares it.
		return HashCode.combine(1290321384, super.computeCurrentDefinitionHashCode(), 
			getDefinitionHashCode(m_elementIdentification));
	}

	/**
	 Enumerates the dependencies of this definition.
	 Notes to Inheritors:
	 The dependencies to enumerate are things like other definitions and evaluators.  When enumerating the 
	 dependencies of an evaluator, the enumerated dependencies should include other evaluators and values that 
	 this evaluator depends on.  These are the things that are explicitly set during the lifetime of this instance.
	 In contrast, an internal object is not a dependency if it is essentially subsumed by this definitional object;
	 it is a dependency if another evaluator might replace the internal object with a different one.  
	 <see cref="ConstantVector3D" /> is a good example of a dependency, because an evaluator can set a 
	 <see cref="ConstantVector3D" /> to have a new value.
	 param name='enumerator'&gt;An object whose methods are called for each of the dependencies of this instance.
	 </param>
	**/
	@Override
	public void enumerateDependencies(DependencyEnumerator enumerator) {
		super.enumerateDependencies(enumerator);

		// The identification is enumerated as a dependency even though it is a plain string. It is
		// null until it has been set.
		enumerator.enumerateAnyObject(m_elementIdentification);
	}

	/**
	 Gets the element identification desired by this instance.  May be empty if the adapter is defined
	 in a state which only defines elements in some fashion.
	**/
	public final String getElementIdentification()
	{
		return this.m_elementIdentification;
	}

	/**
	 Sets identification of the element to associate to the state.
	**/
	public final void setElementIdentification(String value)
	{
		// A frozen definition keeps its identification. Adapters already created keep the value
		// they captured either way.
		throwIfFrozen();
		this.m_elementIdentification = value;
	}

	/**
	 Gets a configured evaluator object (a StateElementAdapter) to use to alter a <see cref="ITimeBasedState"/>.
	 param name='currentDefinedIn'&gt;The State Definition that this object is being converted to an evaluation for.</param>
	 param name='group'&gt;The target EvaluatorGroup in which the new evaluator will be created.</param>
	 returns&gt;The configured StateElementAdapter to alter a State.</returns>
	**/
	@Nonnull
	public abstract StateElementAdapter getAdapter(@Nullable StateElementAdapterDefinition currentDefinedIn, @Nonnull EvaluatorGroup group);

	/**
	 An identification used to get the value of the element to associate.
	**/
	private String m_elementIdentification;
}
