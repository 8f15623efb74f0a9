package agi.foundation.coordinates;

import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
import agi.foundation.IEvaluator;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/**
 Establishes a State which is a relationship between a subset of the elements held in a different State class. 
 <p>
 This class is the runtime version of <see cref="StateElementAdapterDefinition" />.  The state is derived from a different 
 <see cref="ITimeBasedState" />.
 </p>
**/
public abstract class StateElementAdapter implements IEvaluator {
	/**
	 Initializes a new instance in the current thread, using the specified evaluator group.
	 param name='definition'&gt;
	 The definition used to set up this instance.  Must not be null.
	 </param>
	 param name='group'&gt;
	 The evaluator group to which to associate this instance.
	 </param>
	**/
	protected StateElementAdapter(@Nonnull EvaluatorGroup group, @Nonnull StateElementAdapterDefinition definition) {
		// Arguments are validated before the license check, so a null argument is reported as such
		// regardless of licensing.
		if (definition == null) {
			throw new ArgumentNullException("definition");
		}
		if (group == null) {
			throw new ArgumentNullException("group");
		}
		
		// The license is checked only on this path; adapters made through the copy constructor do
		// not repeat the check.
		ComponentLibrary.getModels().validateLicense();

		// All evaluators must have a non-null group.
		this.m_group = group;

		// Store the element identification
		this.m_elementIdentification = definition.getElementIdentification();
	}

	/**
	 Initializes a new instance in the current thread, by deep copying the existing instance.
	 param name='existingInstance'&gt;The existing instance to copy.
	 param name='context'&gt;Contains information about the broader context of the copy operation.
	**/
	protected StateElementAdapter(@Nonnull StateElementAdapter existingInstance, @Nonnull CopyContext context) {
		// Both arguments are checked before the object mapping is recorded, so a rejected copy
		// leaves the context unchanged.
		if (existingInstance == null) {
			throw new ArgumentNullException("existingInstance");
		}

		if (context == null) {
			throw new ArgumentNullException("context");
		}

		// Add this object to the context so that the Clone process may update any
		// references that it might have to this instance.
		context.addObjectMapping(existingInstance, this);

		// All evaluators must have a non-null group.
		this.m_group = existingInstance.m_group;

		// Store the element identification
		this.m_elementIdentification = existingInstance.m_elementIdentification;
	}

	/**
	 Updates evaluator references that are potentially in the EvaluatorGroup.
	 param name='context'&gt;Contains information about the broader context of the copy operation.</param>
	 <p>
	 This method is for use during a copy operation.  It allows an evaluator to modify any internal evaluator 
	 references it has to use the copies in the destination EvaluatorGroup.  When an instance of
	 <see cref="EvaluatorGroup" /> is copied, it recursively copies all of its contained evaluators so that the  
	 new group can be used independently from the original one.  However, some evaluators may have 
	 internal references to other evaluators.  For example, an evaluator might refer to a PointOfInterest,
	 which is itself an evaluator.  In order to keep the two groups independent, this method allows each 
	 evaluator to make sure that its internal references are pointing to the copies in the destination
	 EvaluatorGroup, not the original source one.
	 </p>
	**/
	public abstract void updateEvaluatorReferences(CopyContext context);

	/**
	 Creates and returns a deep copy of this instance.
	 param name='context'&gt;Contains information about the broader context of the copy operation.</param>
	 returns&gt;The newly-created instance.</returns>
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
	public abstract Object clone(CopyContext context);

	/**
	 Disposes of this instance.
	**/
	public final void dispose() {
		// This always passes true; no finalizer in this class calls dispose(false).
		dispose(true);
	}

	/**
	 Disposes of this instance.
	 param name='disposing'&gt;
	 If true, the method is being called from the <see cref="Dispose()" /> method.  
	 If false, this method is being called from the finalizer, in which case references to other objects may 
	 have been finalized or may be in the midst of finalization; thus, this method should not operate on them.
	 </param>
	 Notes to Inheritors:
	 Inheritors with resources that they need to release can override this method, but should always call the 
	 base version in addition to their implementation, passing the disposing parameter.
	**/
	protected void dispose(boolean disposing) {
	}

	/**
	 Gets the time intervals when this adapter is available.
	 param name='overallAvailability'&gt;
	 	The overall time interval in which to provide availabilities.</param>
	 returns&gt;The time intervals when this adapter is available.</returns>
	**/
	public abstract TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection overallAvailability);

	/**
	 Determines if this adapter is available at the given time.
	 param name='time'&gt;The time in question.</param>
	 returns&gt;true if the adapter is available at the given time; otherwise, false.</returns>
	**/
	public abstract boolean isAvailable(@Nonnull JulianDate time);

	/**
	 Returns a value indicating whether this instance may be used in a multithreaded manner.
	 Notes to Inheritors:
	 False is the default and most common value.  Inheritors should override this property and return 
	 true only if their evaluation method will work when simultaneously called by multiple threads.
	**/
	public abstract boolean getIsThreadSafe();

	/**
	 Gets the EvaluatorGroup to which this evaluator belongs.
	**/
	public final EvaluatorGroup getGroup() {
		// This is never null for a constructed instance: the first constructor rejects a null
		// group and the copy constructor takes the group of an existing instance.
		return this.m_group;
	}

	/**
	 Gets this instance. 
	**/
	public IEvaluator getCachingWrapper() {
		// The adapter serves as its own caching wrapper; no separate wrapper object is created.
		return this;
	}

	/**
	 Gets an identification of the desired element in the State.
	**/
	public final String getElementIdentification() {
		// The value is taken from the definition at construction and is not refreshed when the
		// definition changes afterwards.
		return this.m_elementIdentification;
	}

	/**
	 Modifies an element in the state evaluated from the source state.
	**/
	public abstract void modifyElementInState(ITimeBasedState sourceState, ITimeBasedState target);

	/**
	 The group to which this evaluator belongs.
	**/
	@Nonnull
	private EvaluatorGroup m_group;

	/**
	 * This is set only in the constructors; there is no setter.
	 */
	private String m_elementIdentification;
}
