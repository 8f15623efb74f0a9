package agi.foundation.coordinates;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Localization;
import agi.foundation.PropertyInvalidException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.StringHelper;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/**
 A definition of an adapter to get a single element directly from a State where
 the desired element is a Motion.
 <p>
 This adapter is used by StateDefinition instances representing direct access to elements of the State
 where the desired element is a Motion.  This definition is defined with the
 <see cref="StateDefinition.AssociateElementFromState(String)" /> method, where T is <see cref="IMotion" /> 
 or is derived from <see cref="IMotion" />.
 </p>
 <p>
 For each <see cref="StateDefinition" /> derived class there should be a definition and implementation of a
 <see cref="StateElementAdapterDefinition" /> derived class. The <see cref="StateElementAdapterDefinition" /> derived
 class should return an appropriate <see cref="StateElementAdapter" /> derived class from the
 <see cref="GetAdapter(StateElementAdapterDefinition, EvaluatorGroup)" /> method.
 <see cref="StateElementAdapter" /> derived classes are evaluators that do the work of modifying the state.  By
 separating the two classes a definition can be safely shared across many <see cref="EvaluatorGroup" />
 instances.
 </p>
**/
public class SimpleMotionAdapter<T> extends StateElementAdapterDefinition {
	/**
	 Initializes a new instance.
	**/
	public SimpleMotionAdapter() {
	}
	/**
	 Initializes a new instance with an attached element identification.

	 param name='elementIdentification'&gt;An identification that is needed get the value of the element from State or set it in the State.
	**/
	public SimpleMotionAdapter(String elementIdentification) {
		// The value is not validated here; null or empty is accepted and only rejected when
		// getAdapter builds the evaluator.
		setElementIdentification(elementIdentification);
	}

	/**
	 Initializes a new instance which is a deep copy of an existing instance.

	 param name='existingInstance'&gt;The existing instance to copy.
	 param name='context'&gt;Contains information about the broader context of the copy operation.
	**/
	protected SimpleMotionAdapter(@Nonnull SimpleMotionAdapter<T> existingInstance, @Nonnull CopyContext context) {
		// The element identification is copied by the base copy constructor; there is nothing else
		// to copy at this level.
		super(existingInstance, context);
	}

	/**
	 Creates and returns a deep copy of this instance.

	 param name='context'&gt;Contains information about the broader context of the copy operation.
	 returns&gt;
	 The newly-created instance.
	 </returns>
	**/
	public Object clone(CopyContext context) {
		// This always produces a SimpleMotionAdapter, even when invoked on a subclass that does
		// not override clone.
		return new SimpleMotionAdapter<T>(this, context);
	}

	/**
	 Checks to see if the specified object definition describes the same thing as this instance.
	 This method does not test for reference equality, but rather tests to see if the definitions are the same
	 for the purposes of evaluating the parent object instance's combined base Definition.

	 param name='definition'&gt;
	 The specified object to compare.
	 </param>
	 returns&gt;
	 true if the specified object definition describes the same instance; false otherwise.
	**/
	@Override
	protected boolean checkForSameDefinition(StateElementAdapterDefinition definition) {
		// The cast is unchecked and T is erased, so type arguments play no part in the comparison.
		// The base comparison has already matched the element identifications before this runs.
		SimpleMotionAdapter<T> typedDefinition = definition instanceof SimpleMotionAdapter<?> ? (SimpleMotionAdapter<T>) definition : null;
		// The static type of typedDefinition makes this bind to the overload below instead of
		// calling this method again.
		return typedDefinition != null && checkForSameDefinition(typedDefinition);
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
	**/
	protected boolean checkForSameDefinition(SimpleMotionAdapter<T> obj) {
		// This is an exact class test: subclasses of SimpleMotionAdapter never match, whatever
		// their element identification.
		return obj != null && obj.getClass() == SimpleMotionAdapter.class;
	}

	/**
	 Computes a hash code that describes this instance, suitable for use in
	 <see cref="ComputeCurrentDefinitionHashCode()" /> or in <see cref="DefinitionalObject.GetHashCode()" />
	 (if it is the primary definition).  Combine this instance's custom data with the result of this method from
	 the base class's implementation of this method using Combine method.

	 returns&gt;
	 A 32-bit signed integer hash code.
	**/
	@Override
	protected int computeCurrentDefinitionHashCode() {
		// The seed is distinct from SimpleAdapter's, so a value adapter and a motion adapter on
		// the same element are distinguished in the definition hash.
		return HashCode.combine(129032140, super.computeCurrentDefinitionHashCode());
	}

	/**
	 Gets a configured evaluator object (a StateElementAdapter) to use to alter a State.

	 param name='currentDefinedIn'&gt;
	 The State Definition that this object is being converted to an evaluator for.  This parameter may be
	 null in the case where this object is being converted to a cacheable state evaluator.
	 </param>
	 param name='group'&gt;
	 The target EvaluatorGroup in which the new evaluator will be created.
	 returns&gt;
	 The configured StateElementAdapter to alter a State.
	**/
	@Override
	public StateElementAdapter getAdapter(StateElementAdapterDefinition currentDefinedIn, EvaluatorGroup group) {
		// The group is checked first, so a null group is reported even if the identification is
		// also missing.
		if (group == null) {
			throw new ArgumentNullException("group");
		}
		// Null and empty identifications are both rejected. currentDefinedIn is ignored by this
		// adapter.
		if (StringHelper.isNullOrEmpty(getElementIdentification())) {
			throw new PropertyInvalidException("ElementIdentification", Localization.getElementIdentificationMustBeSpecified());
		}
		return new Adapter<T>(group, this);
	}

	/**
	 Represents a <see cref="SimpleMotionAdapter" /> at runtime.
	**/
	private static final class Adapter<T> extends StateElementAdapter {
		/**
		 * This is fixed when the adapter is built. Changing the definition afterwards does not
		 * affect adapters already created from it.
		 */
		private String m_elementIdentification;

		/**
		 Initializes a new instance.

		 param name='group'&gt;The EvaluatorGroup in which the new instance will reside.
		 param name='definition'&gt;The definition that is being converted to an evaluator for this specific usage.
		 </param>
		**/
		public Adapter(@Nonnull EvaluatorGroup group, @Nonnull SimpleMotionAdapter<T> definition) {
			super(group, definition);
			this.m_elementIdentification = definition.getElementIdentification();
		}
		private Adapter(@Nonnull Adapter<T> existingInstance, @Nonnull CopyContext context) {
			super(existingInstance, context);
			// Strings are immutable, so the copy can share the reference.
			this.m_elementIdentification = existingInstance.m_elementIdentification;
		}

		/**
		 Updates evaluator references that are potentially in the EvaluatorGroup.

		 param name='context'&gt;Contains information about the broader context of the copy operation.
		 </param>
		 Notes to Callers:
		 This method is for use during a copy operation.  It allows an evaluator to modify any internal evaluator
		 references it has to use the copies in the destination EvaluatorGroup.  When an instance of
		 <see cref="EvaluatorGroup" /> is copied, it recursively copies all of its contained evaluators so that the
		 new group can be used independently from the original one.  However, some evaluators may have
		 internal references to other evaluators.  For example, an evaluator might refer to a PointOfInterest,
		 which is itself an evaluator.  In order to keep the two groups independent, this method allows each
		 evaluator to make sure that its internal references are pointing to the copies in the destination
		 EvaluatorGroup, not the original source one.
		**/
		@Override
		public void updateEvaluatorReferences(CopyContext context) {
			// Do nothing; nothing to do here
		}

		/**
		 Creates and returns a deep copy of this instance.

		 Notes to Inheritors:
		 Clients should call <see cref="CopyExtensions.Clone(ICloneable)" /> or
		 <see cref="CopyExtensions.Clone(ICloneable, CopyContext)" /> instead of calling this method.

		 param name='context'&gt;Contains information about the broader context of the copy operation.
		 returns&gt;
		 The newly-created instance.

		 Notes to Implementers:
		 Implementations of this method should use code such as the following to initialize their copy:
		 <code language="cs">
		 MyDerivedClass copy = new MyDerivedClass(this, context);
		 // Updates anything in the derived class that needs it.
		 return copy;
		 </code>

		 Note that if you use the protected copy constructor, you should also update evaluator references within
		 the copy constructor, as well as in this method.
		**/
		public Object clone(CopyContext context) {
			return new Adapter<T>(this, context);
		}

		/**
		 Gets the time intervals when this adapter is available.

		 param name='overallAvailability'&gt;
		 The overall time interval in which to provide availabilities.
		 </param>
		 returns&gt;
		 The given intervals, since this adapter is always available.
		**/
		@Override
		public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection overallAvailability) {
			// The caller's collection instance is returned unchanged, not copied.
			return overallAvailability;
		}

		/**
		 Determines if this adapter is available at the given time.

		 param name='time'&gt;The time in question.</param>
		 returns&gt;
		 Always true.
		 </returns>
		**/
		@Override
		public boolean isAvailable(@Nonnull JulianDate time) {
			// The result does not depend on the time.
			return true;
		}

		/**
		 Returns a value indicating whether this instance may be used in a multithreaded manner.

		 Notes to Inheritors:
		 False is the default and most common value.  Inheritors should override this property and return
		 true only if their evaluation method will work when simultaneously called by multiple threads.
		**/
		@Override
		public boolean getIsThreadSafe() {
			// The only field is a string fixed at construction, and each call works only on the
			// two states passed in.
			return true;
		}

		/**
		 Copies the motion of the identified element from the source state into the target state.
		**/
		@Override
		public void modifyElementInState(ITimeBasedState sourceState, ITimeBasedState target) {
			// This uses the motion accessors rather than getValue/modifyValue, so the element is
			// read and written as a motion under the same identification.
			target.modifyMotion(m_elementIdentification, sourceState.getMotion(m_elementIdentification));
		}
	}
}
