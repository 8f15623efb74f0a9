package agi.foundation.geometry;

import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.Motion1;
import agi.foundation.PropertyInvalidException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/**
 * Describes the equivalent airspeed as: RelativeVelocityInFluid * sqrt( DensityOfFluid / DensityReference ).
 */
public class ScalarEquivalentAirspeed extends ScalarDependentOnServiceProvider
{
    /**
     * This holds the ratio of fluid density to reference density, not a density. Any reference
     * density is applied by whatever supplies this scalar.
     */
    private ScalarDependentOnServiceProvider m_densityRatio;
    private VectorDependentOnServiceProvider m_relativeVelocity;

    /**
     * Every public construction validates the license. The copy constructor calls the base copy
     * constructor instead, so no check runs on copies.
     */
    public ScalarEquivalentAirspeed()
    {
        ComponentLibrary.getModels().validateLicense();
    }

    public ScalarEquivalentAirspeed(ScalarDependentOnServiceProvider densityRatio, VectorDependentOnServiceProvider relativeVelocity)
    {
        // this() runs the license check before the fields are assigned. Null arguments are
        // accepted here and only rejected in getEvaluator.
        this();
        m_densityRatio = densityRatio;
        m_relativeVelocity = relativeVelocity;
    }

    /**
     * Initializes a new instance as a copy of an existing instance.
     *
     * @param source The object to be copied.
     * @param context The context for the copy.
     */
    protected ScalarEquivalentAirspeed(@Nonnull ScalarEquivalentAirspeed source, @Nonnull CopyContext context)
    {
        super(source, context);

        // Dependencies are remapped to the copies recorded in the context. The casts must agree
        // with the field types.
        m_densityRatio = (ScalarDependentOnServiceProvider)context.updateReference(source.m_densityRatio);
        m_relativeVelocity = (VectorDependentOnServiceProvider)context.updateReference(source.m_relativeVelocity);
    }

    /**
     * Creates a copy of this instance.
     *
     * @param context The context for the copy.
     * @return The new copy.
     */
    @Override
    public Object clone(CopyContext context)
    {
        return new ScalarEquivalentAirspeed(this, context);
    }

    /**
     * Checks that the definition of this class is the same as another.
     * </p>
     * <b>Note to Inheritors: </b> The {@code checkForSameDefinition} methods only take into account
     * properties that are specific to the current subclass. Base class properties are
     * automatically taken into account by {@link DefinitionalObject#checkForSameDefinition}.
     * The type-specific {@code checkForSameDefinition} overload is then called to make sure
     * only objects of the same type are considered the same.
     * </p>
     * @param smartObject The object with which to compare the current object.
     * @return true if the definition is the same, otherwise false.
     *
     */
    @Override
    protected final boolean checkForSameDefinition(ScalarDependentOnServiceProvider smartObject)
    {
        // Any other type compares unequal. Both dependencies are compared before the type-specific
        // overload adds the exact-class check.
        ScalarEquivalentAirspeed smartObj = (smartObject instanceof ScalarEquivalentAirspeed) ? (ScalarEquivalentAirspeed)smartObject : null;
        return smartObj != null
            && DefinitionalObject.areSameDefinition(this.m_densityRatio, smartObj.m_densityRatio)
            && DefinitionalObject.areSameDefinition(this.m_relativeVelocity, smartObj.m_relativeVelocity)            && this.checkForSameDefinition(smartObj);
    }

    /**
     * Returns a value indicating whether the current object and a specified object
     * have the same definitions.
     * </p>
     * Derived classes need to override this method only if their derived class defines more
     * members than their base class. The derived class implementation should return
     * false if the base class returns false. The derived class implementation should
     * test that all of its members are equal to the members of the object passed in
     * and should return false if any of these tests fail, and true otherwise. However,
     * the derived class implementation does not need to compare members of its
     * base class; those are compared in the base class's
     * {@code areDefinitionMembersSame} method.
     * </p>
     * <b>Note to Inheritors: </b> The {@code checkForSameDefinition} methods only take into account
     * properties that are specific to the current subclass. Base class properties are
     * automatically taken into account by {@link DefinitionalObject#checkForSameDefinition}.
     * </p>
     * @param smartObject The object to compare for equality.
     * @return true if the definitions are the same; false otherwise.
     */
    protected boolean checkForSameDefinition(ScalarEquivalentAirspeed smartObject)
    {
        // This requires the exact class. A subclass instance never matches this type even with
        // equal fields, and a subclass that adds members must override this overload.
        return smartObject != null && smartObject.getClass() == ScalarEquivalentAirspeed.class;
    }

    /**
     * Computes the definition hash code until the object is frozen. This method is
     * called the first time the hash code is requested when not frozen. The
     * hash code is then cached and returned on subsequent requests.
     */
    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // The leading constant keeps this type's hash apart from other types built from the same
        // fields. ScalarDynamicPressure uses the previous value, so keep the constants distinct.
        return HashCode.combine(
            1884705394, // Used to distinguish from others types which share some of the fields
            super.computeCurrentDefinitionHashCode(),
            DefinitionalObject.getDefinitionHashCode(this.m_densityRatio),
            DefinitionalObject.getDefinitionHashCode(this.m_relativeVelocity));
    }

    /**
     * Enumerates all objects directly referenced by a specified object.
     *
     * @param enumerator The operation to invoke for each <c>{@link Object}</c> referenced by the member.
     */
    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
        enumerator.enumerate(this.m_densityRatio);
        enumerator.enumerate(this.m_relativeVelocity);
    }

    /**
     * Gets or sets equals to fluid density / reference density.
     */
    public final ScalarDependentOnServiceProvider getDensityRatio()
    {
        return this.m_densityRatio;
    }

    public final void setDensityRatio(ScalarDependentOnServiceProvider value)
    {
        // Setters throw once frozen, because the cached definition hash would otherwise no longer
        // match the fields.
        this.throwIfFrozen();

        this.m_densityRatio = value;
    }

    /**
     * Gets or sets the relative velocity between the fluid and the object it flows around.
     */
    public final VectorDependentOnServiceProvider getRelativeVelocity()
    {
        return this.m_relativeVelocity;
    }

    public final void setRelativeVelocity(VectorDependentOnServiceProvider value)
    {
        this.throwIfFrozen();

        this.m_relativeVelocity = value;
    }

    /**
     * Provides a method to get an evaluator that can be used to compute the scalar value.
     * This method is extremely efficient because it does all object model validation,
     * object casting and serviceProvider lookups during its invocation, so the resulting
     * evaluator can be used with no additional overhead.
     *
     * @param evaluatorGroup The evaluator group to which the new evaluator should belong.
     * @param serviceProvider The service provider used to resolve service dependencies.
     * @return The evaluator.
     *
     *  Thrown if the group or the serviceProvider is {@code null}.
     */
    @Override
    public ScalarEvaluator getEvaluator(EvaluatorGroup evaluatorGroup, IServiceProvider serviceProvider)
    {
        if (evaluatorGroup == null)
        {
            throw new ArgumentNullException("group");
        }

        if (serviceProvider == null)
        {
            throw new ArgumentNullException("serviceProvider");
        }

        // Validate the object.

        PropertyInvalidException.validateNonNull(this.getDensityRatio(), "DensityRatio");
        // Both dependencies are rejected here if null, so createEvaluator dereferences the fields
        // without further checks.
        PropertyInvalidException.validateNonNull(this.getRelativeVelocity(), "RelativeVelocity");

        // The callback names the target method and its parameter types, which must match
        // createEvaluator's signature. The group runs it to build the evaluator it returns.
        return (ScalarEvaluator)evaluatorGroup.createEvaluator(new EvaluatorGroup.Callback1<ScalarEvaluator, IServiceProvider>(this, "createEvaluator", new Class[] { EvaluatorGroup.class, IServiceProvider.class }) {
            @Override
            public ScalarEvaluator invoke(EvaluatorGroup evaluatorGroup, IServiceProvider serviceProvider)
        {
            return ScalarEquivalentAirspeed.this.createEvaluator(evaluatorGroup, serviceProvider);
        }
        }, serviceProvider);
    }

    /**
     * Creates an evaluator that can be used to calculate the result.
     * This method assumes all parameters have been validated by caller.
     *
     * @param group The cache group in which all created evaluators will be reused.
     * @param serviceProvider The service provider used to resolve service dependencies.
     * @return The evaluator that was created.
     */
    @Nonnull
    private ScalarEvaluator createEvaluator(@Nonnull EvaluatorGroup group, @Nonnull IServiceProvider serviceProvider)
    {
        // Get the evaluators.

        ScalarEvaluator densityRatioEvaluator = this.m_densityRatio.getEvaluator(group, serviceProvider);
        // Both children come from the same group, so they can be shared with other evaluators in
        // it.
        VectorEvaluator relativeVelocityEvaluator = this.m_relativeVelocity.getEvaluator(group, serviceProvider);

        // Construct the evaluator.

        return new Evaluator(
                   group,
                   densityRatioEvaluator,
                   relativeVelocityEvaluator);
    }

    /**
     * The evaluator for {@link ScalarEquivalentAirspeed}.
     * </p>
     * This calculates the equivalent airspeed based on the density ratio and relative velocity.
     * </p>
     */
    private static final class Evaluator extends ScalarEvaluator
    {
        @Nonnull private ScalarEvaluator m_densityRatioEvaluator;
        @Nonnull private VectorEvaluator m_relativeVelocityEvaluator;

        /**
         * Initializes a new evaluator.
         *
         * @param group The cache group in which all created evaluators will be reused.
         * @param densityRatioEvaluator The density ratio evaluator.
         * @param relativeVelocityEvaluator The relative velocity evaluator.
         */
        public Evaluator(
            @Nonnull EvaluatorGroup group,
            @Nonnull ScalarEvaluator densityRatioEvaluator,
            @Nonnull VectorEvaluator relativeVelocityEvaluator)
        {
            super(group);

            // Nonnull is not checked at run time, so nulls are rejected here explicitly.
            if (densityRatioEvaluator == null)
            {
                throw new ArgumentNullException("densityRatioEvaluator");
            }

            if (relativeVelocityEvaluator == null)
            {
                throw new ArgumentNullException("relativeVelocityEvaluator");
            }

            this.m_densityRatioEvaluator = densityRatioEvaluator;
            this.m_relativeVelocityEvaluator = relativeVelocityEvaluator;
        }

        /**
         * Initializes a new instance as a copy of an existing instance.
         *
         * @param source The object to be copied.
         * @param context The context for the copy.
         */
        private Evaluator(@Nonnull Evaluator source, @Nonnull CopyContext context)
        {
            super(source, context);

            this.m_densityRatioEvaluator = source.m_densityRatioEvaluator;
            this.m_relativeVelocityEvaluator = source.m_relativeVelocityEvaluator;

            // Fields are copied first, then remapped through the context. Skipping this would
            // leave the copy sharing the source's child evaluators.
            this.updateEvaluatorReferences(context);
        }

        /**
         * Updates the evaluators field references to point to the clone instances rather than the source instances.
         *
         * @param context The context for the copy, containing the NewObjectMap to use.
         */
        @Override
        public void updateEvaluatorReferences(CopyContext context)
        {
            this.m_densityRatioEvaluator = (ScalarEvaluator)context.updateReference(this.m_densityRatioEvaluator);
            this.m_relativeVelocityEvaluator = (VectorEvaluator)context.updateReference(this.m_relativeVelocityEvaluator);
        }

        /**
         * Creates a copy of this instance.
         *
         * @param context The context for the copy.
         * @return The new copy.
         */
        @Override
        public Object clone(CopyContext context)
        {
            return new Evaluator(this, context);
        }

        /**
         * Tracks whether this instance has been disposed.
         */
        private boolean m_isDisposed;

        /**
         * Disposes of any unmanaged resources and removes references to any managed
         * resources. Does nothing if the object is not disposable or if it only has managed references.
         *
         * @param disposing If true, this object is being disposed by a call to the {@link #dispose} method;
         *        if false, this instance is being finalized by the GC to reclaim resources it had allocated.
         */
        @Override
        protected void dispose(boolean disposing)
        {
            if (this.m_isDisposed)
            {
                return;
            }

            // When finalizing, the children are left open and the flag is not set.
            if (disposing)
            {
                // The flag is set before the children are closed, so a repeated or re-entrant
                // dispose returns early.
                this.m_isDisposed = true;

                // Clean-up managed resources.
                this.m_densityRatioEvaluator.close();
                this.m_relativeVelocityEvaluator.close();
            }
        }

        /**
         * Gets the set of time intervals for which data is available. All other times should be considered extrapolated.
         *
         * @param outputTimeIntervals A time intervals collection to which availability intervals will be appended.
         * @return The list of time intervals indicating availability.
         */
        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection outputTimeIntervals)
        {
            // Availability combines the intervals of the ratio and velocity evaluators.
            return agi.foundation.infrastructure.EvaluatorHelper.getAvailabilityIntervals(outputTimeIntervals, this.m_densityRatioEvaluator, this.m_relativeVelocityEvaluator);
        }

        /**
         * Indicates if the evaluator has known availability interval bounds (even if those bounds are empty) OR has a default value.
         * </p>
         * Editing is optional when true but required when false.
         * </p>
         *
         * @param time The time at which the query is being applied.
         * @return If true, the evaluator is available and editing may be performed.
         *         If false, the evaluator is not available and editing will fail.
         */
        @Override
        public boolean isAvailable(@Nonnull JulianDate time)
        {
            // The result is available at a time only if both inputs are available then.
            return agi.foundation.infrastructure.EvaluatorHelper.allEvaluatorsAreAvailable(time, this.m_densityRatioEvaluator, this.m_relativeVelocityEvaluator);
        }

        /**
         * Gets a value indicating whether the evaluated result is time varying, meaning that each call to
         * one of the Evaluate methods produces different results, even if the time argument is unchanged.
         *
         * @return If true, the evaluated result is time varying; otherwise, false.
         */
        @Override
        public boolean getIsTimeVarying()
        {
            // The result is time varying if either the ratio or the velocity is.
            return agi.foundation.infrastructure.EvaluatorHelper.anyEvaluatorIsTimeVarying(this.m_densityRatioEvaluator, this.m_relativeVelocityEvaluator);
        }

        /**
         * Gets a value indicating whether the evaluator will produce correct results when its evaluation methods are called from multiple threads concurrently. The default value should be false.
         *
         * @return If true, the evaluator is thread safe; if false, it is not.
         */
        @Override
        public boolean getIsThreadSafe()
        {
            // The result is thread safe only when both inputs are.
            return agi.foundation.infrastructure.EvaluatorHelper.allEvaluatorsAreThreadSafe(this.m_densityRatioEvaluator, this.m_relativeVelocityEvaluator);
        }

        /**
         * Computes the equivalent airspeed for the provided time.
         *
         * @param time The time.
         * @return The result for the provided time.
         */
        @Override
        public Double evaluate(@Nonnull JulianDate time)
        {
            // The ratio is used as given; no reference density is divided out here.
            double densityRatio = this.m_densityRatioEvaluator.evaluate(time);
            Cartesian relativeVelocity = this.m_relativeVelocityEvaluator.evaluate(time);
            // Example: velocity (3, 4, 0) has magnitude 5, and a ratio of 0.25 has square root
            // 0.5, giving 2.5. A ratio of 1 returns the plain speed. A negative ratio makes
            // Math.sqrt return NaN, and zero velocity gives 0.
            return relativeVelocity.getMagnitude() * Math.sqrt(densityRatio);
        }

        /**
         * Provides a means to evaluate the derivatives of the result.
         *
         * @param time The time.
         * @param order The maximum order of returned motion.
         * @return The result for the requested derivatives at the given time.
         */
        @Override
        @Nonnull
        public Motion1<Double> evaluate(@Nonnull JulianDate time, int order)
        {
            // Only the value is returned; no derivatives are computed.

            return new Motion1<Double>(this.evaluate(time));
        }
    }
}
