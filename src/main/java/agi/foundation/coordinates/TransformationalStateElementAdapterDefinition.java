package agi.foundation.coordinates;

import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

/**
 Manages how a child <see cref="ITimeBasedState"/> relates to a parent <see cref="ITimeBasedState"/> by
 altering elements of the state.  The base class <see cref="StateElementAdapterDefinition" /> provides
 shared functionality for transformational and non-transformational elements.
 <p>
 This class is the base class for altering state elements while transforming the elements held by the 
 child state.  The actual transformation is handled by the specific <see cref="StateElementAdapterDefinition" /> derived type, 
 while this class manages the parent and child coordinate system references of the state.
 </p>
**/
public abstract class TransformationalStateElementAdapterDefinition extends StateElementAdapterDefinition {
	/**
	 Initializes a new instance.

	**/
	protected TransformationalStateElementAdapterDefinition()
	{
	}

	/**
	 Initializes a new instance which is a deep copy of an existing instance.

	 param name='existingInstance'&gt;
	 The existing instance to copy.
	 </param>
	 param name='context'&gt;
	 Contains information about the broader context of the copy operation.
	 </param>
	**/
	protected TransformationalStateElementAdapterDefinition(@Nonnull TransformationalStateElementAdapterDefinition existingInstance, @Nonnull CopyContext context)
	{
		// The base copy constructor carries over the element identification before the coordinate
		// system references are handled here.
		super(existingInstance, context);

		// updateReference maps each reference to its copy when that object is part of the same
		// copy operation.
		m_currentDefinedIn = context.updateReference(existingInstance.m_currentDefinedIn);
		m_previousDefinedIn = context.updateReference(existingInstance.m_previousDefinedIn);
	}

	/**
	 Checks to see if the specified object definition describes the same thing as this instance.
	 This method does not test for reference equality, but rather tests to see if the definitions are the same 
	 for the purposes of evaluating the parent object instance's combined base Definition.

	 param name='obj'&gt;
	 The specified object to compare.
	 </param>
	 returns&gt;
	 true if the specified object definition describes the same instance; false otherwise.
	 </returns>
	**/
	@Override
	protected boolean checkForSameDefinition(StateElementAdapterDefinition obj)
	{
		// The element identification has already been compared by the base class. Here both
		// defined-in references must also match before the subclass overload is consulted.
		TransformationalStateElementAdapterDefinition typedDefinition = obj instanceof TransformationalStateElementAdapterDefinition ? (TransformationalStateElementAdapterDefinition)obj : null;
		// typedDefinition has the static type of this class, so the final call binds to the
		// abstract overload below rather than recursing.
		return typedDefinition != null && 
			areSameDefinition(m_currentDefinedIn, typedDefinition.m_currentDefinedIn) && 
			areSameDefinition(m_previousDefinedIn, typedDefinition.m_previousDefinedIn) &&
			checkForSameDefinition(typedDefinition);
	}

	/**
	 Checks to see if the specified object definition describes the same thing as this instance.
	 This method does not test for reference equality, but rather tests to see if the definitions are the same 
	 for the purposes of evaluating the parent object instance's combined base Definition.

	 param name='obj'&gt;
	 The specified object to compare.
	 </param>
	 returns&gt;
	 true if the specified object definition describes the same instance; false otherwise.
	 </returns>
	**/
	protected abstract boolean checkForSameDefinition(TransformationalStateElementAdapterDefinition obj);

	/**
	 Computes a hash code that describes this instance, suitable for use in 
	 <see cref="ComputeCurrentDefinitionHashCode()" /> or in <see cref="DefinitionalObject.GetHashCode()" /> 
	 (if it is the primary definition).  Combine this instance's custom data with the result of this method from 
	 the base class's implementation of this method using Combine method.

	 returns&gt;
	 A 32-bit signed integer hash code.
	 </returns>
	**/
	@Override
	protected int computeCurrentDefinitionHashCode()
	{
		// The previous reference is combined before the current one. Swapping the order changes
		// the hash values produced, though not which definitions compare equal.
		return HashCode.combine(987123, super.computeCurrentDefinitionHashCode(), 
			getDefinitionHashCode(m_previousDefinedIn), getDefinitionHashCode(m_currentDefinedIn));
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

	 param name='enumerator'&gt;
	 An object whose methods are called for each of the dependencies of this instance.
	 </param>
	**/
	@Override
	public void enumerateDependencies(DependencyEnumerator enumerator)
	{
		super.enumerateDependencies(enumerator);

		// The current reference is always enumerated. The previous one is optional and is
		// enumerated only when set.
		enumerator.enumerateAnyObject(m_currentDefinedIn);
		if (m_previousDefinedIn != null)
		{
			enumerator.enumerateAnyObject(m_previousDefinedIn);
		}
	}

	/**
	 * Both defined-in references can be changed only by subclasses; only the current one is
	 * publicly readable.
	 */
	protected final Object getPreviousDefinedIn()
	{
		return this.m_previousDefinedIn;
	}

	protected final void setPreviousDefinedIn(Object value)
	{
		this.m_previousDefinedIn = value;
	}

	/**
	 Gets a reference to the coordinate system used to express the values provided by the object.
	**/
	public final Object getCurrentDefinedIn()
	{
		return this.m_currentDefinedIn;
	}

	/**
	 Sets a reference to the coordinate system used to express the values provided by the object.
	**/
	protected final void setCurrentDefinedIn(Object value)
	{
		this.m_currentDefinedIn = value;
	}

	/**
	 The reference to the parent state of the <see cref="ITimeBasedState"/> which this <see cref="StateElementAdapterDefinition"/> manipulates.
	**/
	private Object m_currentDefinedIn;

	/**
	 The reference to a deeper child state of the <see cref="ITimeBasedState"/> which this <see cref="StateElementAdapterDefinition"/> alters.
	**/
	private Object m_previousDefinedIn;
}
