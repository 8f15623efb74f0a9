package agi.foundation.celestial;

import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.Motion1;
import agi.foundation.PropertyInvalidException;
import agi.foundation.TypeLiteral;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.geometry.Axes;
import agi.foundation.geometry.GeometryTransformer;
import agi.foundation.geometry.ILocationPointService;
import agi.foundation.geometry.Point;
import agi.foundation.geometry.Vector;
import agi.foundation.geometry.VectorDependentOnServiceProvider;
import agi.foundation.geometry.VectorEvaluator;
import agi.foundation.geometry.VectorVelocity;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.ServiceHelper;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;
import agi.foundation.time.TimeIntervalCollection1;

import javax.annotation.Nonnull;

/**
 * Definition of atmospheric wind model.
 */
public abstract class WindModel extends DefinitionalObject {

    /**
     * Initializes a new instance of the <see cref="WindModel"/> class.
     *
     * @param centralBody The central body of the wind model.
     */
    protected WindModel(CentralBody centralBody) {
        // The license is checked before any state is stored, so a failed check leaves no partly
        // built object.
        ComponentLibrary.getModels().validateLicense();

    	this.m_centralBody = centralBody;
    }

    /**
     * Used by the Clone method.
     *
     * @param copyMe The object to copy.
     * @param copyContext
	 * A <see cref="CopyContext"/> that represents the context within which the copy is to be made.
     */
    protected WindModel(@Nonnull WindModel copyMe, @Nonnull CopyContext copyContext) {
    	super(copyMe, copyContext);

        // The central body is remapped through the copy context, so a shared body stays shared
        // within the copied graph.
        this.m_centralBody = (CentralBody)copyContext.updateReference(copyMe.m_centralBody);
    }

    /**
     * Indicates whether this object has the same definition as another object. 
	 *
	 * @param otherDefinitionalObject The other object to compare with this one.
	 * @return
	 * <B>True</B> if the other object has the same definition as this object; <B>false</B> otherwise.
	 *
	 * This method indicates whether the two objects have the same definition, but not
	 * necessarily the same internal state.  To test whether two definitional objects are
	 * functionally identical, use the following expression:
	 * <pre>
	 * object1.GetDefinitionHashCode() == object2.GetDefinitionHashCode() &amp;&amp;
	 *     object1.CheckForSameDefinition(object2)
	 * </pre>
     */
    final protected boolean checkForSameDefinition(DefinitionalObject otherDefinitionalObject) {
        // Any non-WindModel becomes null, so the result is false.
        WindModel other = (otherDefinitionalObject instanceof WindModel) ? (WindModel)otherDefinitionalObject : null;

        // The central body is compared here. Derived classes compare their own properties through
        // the abstract overload.
        return
            other != null && 
            this.areSameDefinition(this.m_centralBody, other.m_centralBody) && 
            this.checkForSameDefinition(other);
    }

    /**
     * Indicates whether this object has the same definition as another WindModel. 
     *
     * @param other The other WindModel to compare with this one.
     * @return
     * <B>True</B> if the other WindModel has the same definition as this one; <B>false</B> 
     * otherwise.
     *
     * Derived classes of WindModel should override this method to compare
     * any properties that were added to the derived class.  If the two objects are the exact
     * same type and all of their defining properties are the same, then the two objects are
     * considered to have the same definition.
     */
    protected abstract boolean checkForSameDefinition(WindModel other);


    /**
     * Computes a hash code based on the current properties of this object.
     */
    @Override
    protected int computeCurrentDefinitionHashCode() {

        // This must stay consistent with checkForSameDefinition: the central body and base hash
        // feed the result.
        return HashCode.combine(
            193027492, 
            DefinitionalObject.getDefinitionHashCode(this.m_centralBody), 
            super.computeCurrentDefinitionHashCode());
    }

    /**
     * This is a low level method. Derived classes overriding this method must
     * report each of their dependent objects by calling
     * <PRE> dependencyEnumerator.enumerate(dependantObject)</PRE> In their
     * override, they must also call super.enumerateDependencies() to report
     * their base class's dependencies.
     *
     * @param enumerator An ordered enumeration of objects upon whose properties
     *          this object depends.
     */
    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator) {
        super.enumerateDependencies(enumerator);

        // Derived overrides must still call this, so the central body is reported.
        enumerator.enumerate(m_centralBody);
    }

    /**
     * Gets or sets the central body of the wind model.
     */
    public final CentralBody getCentralBody() {
        return m_centralBody;
    }

    /**
     * Sets the central body of the wind model.
     */
    public final void setCentralBody(CentralBody value) {
        this.throwIfFrozen();

        this.m_centralBody = value;
    }

	/**
     * Gets a vector representing the wind vector at the location point supplied
     * by a service provider.
     */
    @Nonnull
    public final VectorDependentOnServiceProvider getWindVector() {
        // Each call returns a new wrapper. Two wrappers compare as the same definition whenever
        // their models do.
        return new WindVectorDependentOnLocationPoint(this);
    }

	/**
     * Gets a vector representing the velocity of the location point supplied by a
     * service provider relative to the wind vector at that point.
     */
    @Nonnull
    public final VectorDependentOnServiceProvider getRelativeVelocityVector()
    {
        // As with getWindVector, this is a new wrapper whose definition depends only on this
        // model.
        return new WindRelativeVelocityVectorDependentOnLocationPoint(this);
    }

    /**
     * Creates an evaluator for the wind vector resolved to the ILocationPointService.GeometricPath
     * specified in the ServiceProvider.
	 *
	 * @param serviceProvider Normally an object implementing ILocationPointService.
	 * @return An evaluator that produces a vector displacement when evaluated.
     */
    @Nonnull
    public final VectorEvaluator getEvaluator(@Nonnull final IServiceProvider serviceProvider) {
        // A fresh optimized group is built around the abstract overload, which the callback
        // invokes with that group.
        return (VectorEvaluator) EvaluatorGroup.getOptimized( new EvaluatorGroup.Callback0<VectorEvaluator>() {
            public VectorEvaluator invoke(EvaluatorGroup evaluatorGroup) {
                return WindModel.this.getEvaluator(evaluatorGroup, serviceProvider);
            }
        } );
    }

    /**
     * Creates an evaluator for the wind vector.
     *
     * @param evaluatorGroup An <see cref="EvaluatorGroup"/> that defines the input evaluators for this evaluator.
     * @param serviceProvider Normally an object implementing <see cref="T:AGI.Foundation.Geometry.ILocationPointService">ILocationPointService</see>.
     * @return An evaluator that produces a vector displacement when evaluated.
     */
    @Nonnull
    public abstract VectorEvaluator getEvaluator(@Nonnull EvaluatorGroup evaluatorGroup, @Nonnull IServiceProvider serviceProvider);

    /**
     * Performs property validation of this WindModel.  
     * @param evaluatorGroup An <see cref="EvaluatorGroup"/> that defines the input evaluators for this evaluator.
	 * @param serviceProvider The service provider used to create the evaluator.
     * @precondition evaluatorGroup != null
     * @precondition serviceProvider != null
     */
    protected void validateProperties(@Nonnull EvaluatorGroup evaluatorGroup, @Nonnull IServiceProvider serviceProvider) {
        // Null arguments are rejected before the central body is validated. Derived getEvaluator
        // implementations can call this first.
        if (evaluatorGroup == null) {
            throw new ArgumentNullException("group");
        }

        if (serviceProvider == null) {
            throw new ArgumentNullException("serviceProvider");
        }

        PropertyInvalidException.validateNonNull(getCentralBody(), "CentralBody");
    }

    private CentralBody m_centralBody;

    /**
     * The velocity of the provider's location point minus the wind vector at that point.
     */
    private static final class WindRelativeVelocityVectorDependentOnLocationPoint extends VectorDependentOnServiceProvider {

        @Nonnull
        private WindModel m_model;

        public WindRelativeVelocityVectorDependentOnLocationPoint(@Nonnull WindModel model) {
            this.m_model = model;
        }

        /**
         * Used by the Clone method.
		 *
		 * @param copyMe The object to copy.
		 * @param copyContext
		 * A <see cref="CopyContext"/> that represents the context within which the copy is to be made.
         */
        private WindRelativeVelocityVectorDependentOnLocationPoint(@Nonnull WindRelativeVelocityVectorDependentOnLocationPoint copyMe, @Nonnull CopyContext copyContext) {
            super(copyMe, copyContext);

            m_model = (WindModel) copyContext.updateReference(copyMe.m_model);
        }

        /**
         * Creates a copy of this object using the specified context.
		 *
		 * @param copyContext
		 * A <see cref="CopyContext"/> that represents the context within which the copy is to be made.
		 * @return A copy of this object using the specified context.
         */
        public Object clone(CopyContext copyContext) {
            return new WindRelativeVelocityVectorDependentOnLocationPoint(this, copyContext);
        }

        protected boolean checkForSameDefinition(VectorDependentOnServiceProvider otherDefinitionalObject) {
            // The class is final, so the instanceof test accepts exactly this type.
            WindRelativeVelocityVectorDependentOnLocationPoint other = (otherDefinitionalObject instanceof WindRelativeVelocityVectorDependentOnLocationPoint) ?
                (WindRelativeVelocityVectorDependentOnLocationPoint) otherDefinitionalObject :
                null;

            // Only the wrapped model defines this vector.
            return
                other != null &&
                    this.areSameDefinition(this.m_model, other.m_model);
        }

        @Override
        protected int computeCurrentDefinitionHashCode() {

            return HashCode.combine(
                235555497,
                super.computeCurrentDefinitionHashCode(),
                DefinitionalObject.getDefinitionHashCode(m_model));
        }

        @Override
        public void enumerateDependencies(DependencyEnumerator enumerator) {
            super.enumerateDependencies(enumerator);

            enumerator.enumerate(this.m_model);
        }

        @Override
        public VectorEvaluator getEvaluator(final EvaluatorGroup evaluatorGroup, final IServiceProvider serviceProvider) {
            if (evaluatorGroup == null) {
                throw new ArgumentNullException("group");
            }

            if (serviceProvider == null) {
                throw new ArgumentNullException("serviceProvider");
            }

            // Construction goes through the group, with the method name and parameter types
            // identifying it, rather than calling createEvaluator directly.
            return (VectorEvaluator) evaluatorGroup.createEvaluator(
                    new EvaluatorGroup.Callback1<VectorEvaluator,IServiceProvider>(this, "createEvaluator", new Class[]{EvaluatorGroup.class, IServiceProvider.class}) {
                        public VectorEvaluator invoke(EvaluatorGroup evaluatorGroup, IServiceProvider serviceProvider) {
                            return WindRelativeVelocityVectorDependentOnLocationPoint.this.createEvaluator(evaluatorGroup, serviceProvider);
                        }
                    },
                    serviceProvider);
        }

        @Nonnull
        private final VectorEvaluator createEvaluator(@Nonnull EvaluatorGroup evaluatorGroup, @Nonnull IServiceProvider serviceProvider) {
            // The provider must supply an ILocationPointService.
            Point point = ((ILocationPointService) ServiceHelper.getService(new TypeLiteral<ILocationPointService>() {}, serviceProvider)).getLocationPoint();

            // The wind vector is bound to the same point whose velocity is taken below.
            Vector windVector = m_model.getWindVector().applyServiceProvider(point);

            // Velocity of the point in the central body's fixed frame, observed in the wind vector's axes.
            VectorVelocity pointVelocity = new VectorVelocity(point, m_model.getCentralBody().getFixedFrame());
            // The velocity is observed in the wind vector's axes so that both evaluators return
            // components in the same axes. Subtracting them component-wise is only meaningful that
            // way.
            VectorEvaluator velocityEvaluator = GeometryTransformer.Advanced.observeVectorInOtherVectorsAxes(pointVelocity, windVector,
                evaluatorGroup);

            VectorEvaluator windEvaluator = windVector.getEvaluator(evaluatorGroup);
            // The velocity evaluator is passed first because evaluate subtracts wind from
            // velocity.
            VectorEvaluator vectorRelativeEvaluator = new WindRelativeVelocityVectorEvaluator(evaluatorGroup, velocityEvaluator, windEvaluator);
            return vectorRelativeEvaluator;
        }

        private static final class WindRelativeVelocityVectorEvaluator extends VectorEvaluator {

            public WindRelativeVelocityVectorEvaluator(@Nonnull EvaluatorGroup group, @Nonnull VectorEvaluator velocityVectorEvaluator, @Nonnull VectorEvaluator windVectorEvaluator) {
                super(group);

                // Both inputs are required. Every evaluate, availability and disposal call
                // dereferences them.
                if (velocityVectorEvaluator == null) {
                    throw new ArgumentNullException("velocityEvaluator");
                }
                if (windVectorEvaluator == null) {
                    throw new ArgumentNullException("windEvaluator");
                }

                this.velocityEvaluator = velocityVectorEvaluator;
                this.windEvaluator = windVectorEvaluator;
            }


            /**
             * Used by the Clone method.
             *
             * @param copyMe The object to copy.
             * @param copyContext
             * A <see cref="CopyContext"/> that represents the context within which the copy is to be made.
             */
            private WindRelativeVelocityVectorEvaluator(@Nonnull WindRelativeVelocityVectorEvaluator copyMe, @Nonnull CopyContext copyContext) {
                super(copyMe, copyContext);

                this.velocityEvaluator = copyMe.velocityEvaluator;
                this.windEvaluator = copyMe.windEvaluator;

                // The fields are copied first and then remapped, so the clone refers to the copy
                // context's counterparts of the two evaluators.
                this.updateEvaluatorReferences(copyContext);
            }

            public void updateEvaluatorReferences(CopyContext copyContext) {
                this.velocityEvaluator = (VectorEvaluator)copyContext.updateReference(this.velocityEvaluator);
                this.windEvaluator = (VectorEvaluator)copyContext.updateReference(this.windEvaluator);
            }

            /**
             * Creates a copy of this object using the specified context.
             *
             * @param copyContext
             * A <see cref="CopyContext"/> that represents the context within which the copy is to be made.
             * @return A copy of this object using the specified context.
             */
            public Object clone(CopyContext copyContext) {
                return new WindRelativeVelocityVectorEvaluator(this, copyContext);
            }

            protected void dispose(boolean disposing) {
                // The flag makes repeated dispose calls close the inner evaluators only once.
                if (!this.m_isDisposed && disposing) {
                    this.m_isDisposed = true;

                    this.windEvaluator.close();
                    this.velocityEvaluator.close();
                }
            }

			@Override
            public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection requestedIntervals) {
                // Availability and defined-in axes come from the velocity evaluator alone. The
                // wind evaluator's availability is not consulted.
                return velocityEvaluator.getAvailabilityIntervals(requestedIntervals);
            }

            @Override
            public boolean isAvailable(@Nonnull JulianDate date) {
                return velocityEvaluator.isAvailable(date);
            }

            @Override
            public boolean getIsTimeVarying() {
                return velocityEvaluator.getIsTimeVarying() || windEvaluator.getIsTimeVarying();
            }

            @Override
            public boolean getIsThreadSafe() {
                return velocityEvaluator.getIsThreadSafe() && windEvaluator.getIsThreadSafe();
            }

            @Override
            @Nonnull
            public Motion1<Cartesian> evaluate(@Nonnull JulianDate date, int desiredOrder) {
                // Both inputs may return fewer derivatives than requested.
                Motion1 velocity = velocityEvaluator.evaluate(date, desiredOrder);
                Motion1 wind = windEvaluator.evaluate(date, desiredOrder);

                // The result order is the lower of the two. For example, velocity to order 2 and
                // wind to order 1 give an order 1 result with two entries, which can be below
                // desiredOrder.
                int order = Math.min(velocity.getOrder(), wind.getOrder());

                Cartesian[] result = new Cartesian[order + 1];
                for(int i = 0; i < order + 1; ++i) {
                    result[i] = new Cartesian();
                }

                for (int i = 0; i <= order; ++i) {
                    // For each derivative, relative = velocity − wind. For example, velocity (10,
                    // 0, 0) and wind (3, 1, 0) give (7, −1, 0).
                    result[i] = Cartesian.subtract((Cartesian)velocity.get(i), (Cartesian)wind.get(i));
                }

                return new Motion1(result);
            }

            @Override
            @Nonnull
            public Cartesian evaluate(@Nonnull JulianDate date) {
                // Only the value is needed, so order 0 avoids computing derivatives.
                return (Cartesian)this.evaluate(date, 0).getValue();
            }

            @Override
            public TimeIntervalCollection1<Axes> getDefinedInIntervals()                  {
                // The velocity is observed in the wind vector's axes, so its axes intervals
                // describe the result.
                return velocityEvaluator.getDefinedInIntervals();
            }

            private boolean m_isDisposed;

            @Nonnull
            private VectorEvaluator velocityEvaluator;

            @Nonnull
            private VectorEvaluator windEvaluator;
        }
    }

    /**
     * The wind vector of a wind model at the location point supplied by a service provider.
     */
    private static final class WindVectorDependentOnLocationPoint extends VectorDependentOnServiceProvider {

        /**
         * This is the only defining property. Equality, hash and dependencies all derive from it.
         */
        @Nonnull
        private WindModel m_model;

        public WindVectorDependentOnLocationPoint(@Nonnull WindModel model) {
            this.m_model = model;
        }

        /**
         * Used by the Clone method.
    	 *
    	 * @param copyMe The object to copy.
    	 * @param copyContext
    	 * A <see cref="CopyContext"/> that represents the context within which the copy is to be made.
         */
        private WindVectorDependentOnLocationPoint (@Nonnull WindVectorDependentOnLocationPoint copyMe, @Nonnull CopyContext copyContext) {
            super(copyMe, copyContext);

            m_model = (WindModel)copyContext.updateReference(copyMe.m_model);
        }

        /**
         * Creates a copy of this object using the specified context.
         * 
         * @param copyContext
         * A <see cref="CopyContext"/> that represents the context within which the copy is to be made.
         * @return A copy of this object using the specified context.
         */
        public Object clone(CopyContext copyContext) {
            return new WindVectorDependentOnLocationPoint(this, copyContext);
        }

        protected boolean checkForSameDefinition(VectorDependentOnServiceProvider otherDefinitionalObject) {
            WindVectorDependentOnLocationPoint other = (otherDefinitionalObject instanceof WindVectorDependentOnLocationPoint) ?  
                (WindVectorDependentOnLocationPoint)otherDefinitionalObject :  
                null;

            // The class is final, so instanceof matches exactly this type, and only the model is
            // compared.
            return
                other != null &&
                this.areSameDefinition(this.m_model, other.m_model);
        }


    	/**
         * Computes a hash code based on the current properties of this object.
    	 */
        @Override
        protected int computeCurrentDefinitionHashCode()
        {

            return HashCode.combine(
                261532524,
                super.computeCurrentDefinitionHashCode(),
                DefinitionalObject.getDefinitionHashCode(m_model));
        }

    	/**
         * This is a low level method. Derived classes overriding this method must
         * report each of their dependent objects by calling
    	 *
    	 *
    	 * @param enumerator An ordered enumeration of objects upon whose properties
    	 *          this object depends.
    	 *          <PRE>
    	 * dependencyEnumerator.enumerate(dependantObject)
    	 * </PRE>
    	 * In their override, they must also call super.enumerateDependencies() to
    	 * report their base class's dependencies.
         */
        @Override
        public void enumerateDependencies(DependencyEnumerator enumerator)
        {
            super.enumerateDependencies(enumerator);

            enumerator.enumerate(m_model);
        }

    	/**
         * Creates an evaluator for the wind vector at the location point supplied by the service provider.
    	 *
    	 * @param evaluatorGroup An <see cref="EvaluatorGroup"/> that defines the input evaluators for this evaluator.
         */
        @Override
        public VectorEvaluator getEvaluator(final EvaluatorGroup evaluatorGroup, final IServiceProvider serviceProvider)
        {
            if (evaluatorGroup == null) {
                throw new ArgumentNullException("group");
            }

    		if (serviceProvider == null) {
                throw new ArgumentNullException("serviceProvider");
            }

            // Construction goes through the group, keyed by method name and parameter types, in
            // the same way as the relative velocity vector.
            return (VectorEvaluator)evaluatorGroup.createEvaluator(
            		new EvaluatorGroup.Callback1<VectorEvaluator,IServiceProvider>(this, "createEvaluator", new Class[]{EvaluatorGroup.class, IServiceProvider.class}) {
            			public VectorEvaluator invoke(EvaluatorGroup group, IServiceProvider provider) {
            				return WindVectorDependentOnLocationPoint.this.createEvaluator(group, provider);
            	        }
            		},
            		serviceProvider);
        }

        @Nonnull
        private final VectorEvaluator createEvaluator(@Nonnull EvaluatorGroup evaluatorGroup, @Nonnull IServiceProvider serviceProvider)
        {
            // This delegates to the model's abstract overload, which decides how the provider's
            // location point is used.
            return m_model.getEvaluator(evaluatorGroup, serviceProvider);
        }
    }
}
