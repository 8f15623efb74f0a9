package agi.foundation.celestial;

import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion2;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.Delegate;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Matrix3By3;
import agi.foundation.coordinates.UnitQuaternion;
import agi.foundation.geometry.Axes;
import agi.foundation.geometry.AxesEvaluator;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeConstants;
import agi.foundation.time.TimeIntervalCollection;
import agi.foundation.time.TimeIntervalCollection1;

import javax.annotation.Nonnull;

/**
 * Inertial axes of a central body, oriented by the body's pole right ascension and declination at the J2000 epoch.
 */
public class CentralBodyInertialAxes extends Axes {

    /**
     * Represents a delegate that obtains the orientation parameters of a central body at a given time.
     */
    public static abstract class ComputeOrientationParameters extends Delegate {

        /**
         * Initializes a new instance of the delegate object.
         */
        public ComputeOrientationParameters() {
        }

        /**
         * Initializes a new instance of the delegate object.
         * @param target The object on which the method specified by methodName is being called.
         * @param methodName The name of the method to invoke.
         * @param argumentTypes The argument types for the method.
         */
        public ComputeOrientationParameters(@Nonnull final Object target, @Nonnull final String methodName, @Nonnull final Class<?>... argumentTypes) {
            super(target, methodName, argumentTypes);
        }

        /**
         * Initializes a new instance of the delegate object.
         * @param methodInvokerType The class object where the method specified by methodName is being called.
         * @param methodName The name of the method to invoke.
         * @param argumentTypes The argument types for the method.
         */
        public ComputeOrientationParameters(@Nonnull final Class<?> methodInvokerType, @Nonnull final String methodName, @Nonnull final Class<?>... argumentTypes) {
            super(methodInvokerType, methodName, argumentTypes);
        }

        /**
         * Invokes this delegate object.
         * @param time The epoch at which to obtain the orientation parameters.
         * @return The orientation parameters at the given epoch.
         */
        public abstract IauOrientationParameters invoke(@Nonnull final JulianDate time);

        /**
         * Determines whether this instance is equivalent to another instance of this object.
         * @param other The object to compare with the current object.
         * @return A value indicating whether this instance is equivalent to another instance.
         */
        @Override
        public boolean equals(final Object other) {
            // The same instance is always equal; otherwise only another
            // ComputeOrientationParameters can be equal, and the Delegate base decides.
            if (other == this) {
                return true;
            }

            if (!(other instanceof ComputeOrientationParameters)) {
                return false;
            }

            return super.equals(other);
        }

        /**
         * Interface that defines a method call with the same signature as {@link ComputeOrientationParameters#invoke}.
         * This functional interface is a simple method-call facade for {@link ComputeOrientationParameters} instances.
         *
         * @see FunctionalInterface
         */
        @FunctionalInterface
        public interface Function {

            /**
             * Method call corresponding to the {@link ComputeOrientationParameters#invoke} method.
             * @param t Method parameter forwarded to the {@code ComputeOrientationParameters} method call.
             * @return Method parameter forwarded to the {@code ComputeOrientationParameters} method call.
             * @see ComputeOrientationParameters#invoke
             */
            public abstract IauOrientationParameters invoke(@Nonnull final JulianDate t);
        }

        /**
         * Creates a new instance of {@link ComputeOrientationParameters} backed by the specified function.
         *
         * @param function the function that implements the body of the {@link ComputeOrientationParameters.Function#invoke} method
         * @return a new {@link ComputeOrientationParameters} instance using the specified function
         * @see ComputeOrientationParameters.Function
         */
        @Nonnull
        public static ComputeOrientationParameters of(@Nonnull final Function function) {
            // The returned delegate carries no target or method name; invoke calls function
            // directly.
            return new FunctionImpl(function);
        }

        /**
         * Creates a new instance of {@link ComputeOrientationParameters} backed by the specified function.
         *
         * @param function the function that implements the body of the {@link ComputeOrientationParameters.Function#invoke} method
         * @param target the object on which to invoke methods on when the new instance calls a callback
         * @param callbackName the name of the method to invoke on the target object when the new instance calls a callback.
         * @param callbackParameterTypes an array of parameter types that the callback method requires in the target.
         * @return a new {@link ComputeOrientationParameters} instance using the specified function
         * @see ComputeOrientationParameters.Function
         */
        @Nonnull
        public static ComputeOrientationParameters of(@Nonnull final Function function, @Nonnull final Object target, @Nonnull final String callbackName, @Nonnull final Class<?>... callbackParameterTypes) {
            // The target and callback name are handed to the Delegate base only; invoke still
            // calls function, not the named method.
            return new FunctionImpl(function, target, callbackName, callbackParameterTypes);
        }

        /**
         * Creates a new instance of {@link ComputeOrientationParameters} backed by the specified function.
         *
         * @param function the function that implements the body of the {@link ComputeOrientationParameters.Function#invoke} method
         * @param callbackDeclaringType the declaring type of the static method to invoke when the new instance calls a callback
         * @param callbackName the name of the static method to invoke when the new instance calls a callback.
         * @param callbackParameterTypes an array of parameter types that the callback method requires in the declaring type.
         * @return a new {@link ComputeOrientationParameters} instance using the specified function
         * @see ComputeOrientationParameters.Function
         */
        @Nonnull
        public static ComputeOrientationParameters of(@Nonnull final Function function, @Nonnull final Class<?> callbackDeclaringType, @Nonnull final String callbackName, @Nonnull final Class<?>... callbackParameterTypes) {
            return new FunctionImpl(function, callbackDeclaringType, callbackName, callbackParameterTypes);
        }

        /**
         * Adapts a Function to the abstract delegate by forwarding invoke.
         */
        private static final class FunctionImpl extends ComputeOrientationParameters {

            @Nonnull
            private final Function f;

            public FunctionImpl(@Nonnull final Function function) {
                f = function;
            }

            public FunctionImpl(@Nonnull final Function function, @Nonnull final Object target, @Nonnull final String callbackName, @Nonnull final Class<?>... callbackParameterTypes) {
                super(target, callbackName, callbackParameterTypes);
                f = function;
            }

            public FunctionImpl(@Nonnull final Function function, @Nonnull final Class<?> callbackDeclaringType, @Nonnull final String callbackName, @Nonnull final Class<?>... callbackParameterTypes) {
                super(callbackDeclaringType, callbackName, callbackParameterTypes);
                f = function;
            }

            @Override
            public IauOrientationParameters invoke(@Nonnull final JulianDate a) {
                return f.invoke(a);
            }
        }
    }

    @Nonnull
    private ComputeOrientationParameters m_function;

    /**
     * Initializes a new instance of the {@link CentralBodyInertialAxes} class.
     * @param function The {@link ComputeOrientationParameters} delegate that computes the orientation parameters of the central body.
     */
    public CentralBodyInertialAxes(@Nonnull final ComputeOrientationParameters function) {

        // The null check runs before the license check, so a null function is reported first.
        if (function == null) {
            throw new ArgumentNullException("function");
        }

        ComponentLibrary.getModels().validateLicense();

        m_function = function;
    }

    /**
     * Initializes a new instance of the {@link CentralBodyInertialAxes} class for cloning.
     * @param source The source instance to clone.
     * @param context The CopyContext instance to use that manages the cloning operation for a graph of objects.
     */
    protected CentralBodyInertialAxes(@Nonnull final CentralBodyInertialAxes source,
            @Nonnull final CopyContext context) {

        super(source, context);

        // The delegate is remapped through the context, so a clone graph decides whether it is
        // shared or copied.
        m_function = context.updateReference(source.m_function);
    }

    /**
     * Returns a clone of this object.
     * @param context The CopyContext instance to use when cloning in the graph.
     * @return A new instance that is a clone of this object.
     */
    public Object clone(final CopyContext context) {
        return new CentralBodyInertialAxes(this, context);
    }

    @Override
    protected final boolean checkForSameDefinition(final Axes otherAxes) {
        // Two axes match only if their delegates have the same definition and the typed overload
        // agrees; any other Axes type, or null, gives false.
        final CentralBodyInertialAxes cbia = otherAxes instanceof CentralBodyInertialAxes ? (CentralBodyInertialAxes) otherAxes : null;
        return cbia != null && areSameDefinition(m_function, cbia.m_function) && checkForSameDefinition(cbia);
    }

    /**
     * Determines whether this instance represents the same definition as another instance of this type.
     * @param other The object to compare with the current object.
     * @return A value indicating whether this instance is equivalent to another instance.
     */
    protected boolean checkForSameDefinition(final CentralBodyInertialAxes other) {
        // This is an exact class comparison, so a subclass instance never matches here unless the
        // subclass overrides this method.
        return other != null && other.getClass() == CentralBodyInertialAxes.class;
    }

    /**
     * Computes the hash code value for this instance.
     * @return The hash code
     */
    @Override
    protected int computeCurrentDefinitionHashCode() {
        // The delegate's definition hash is included because equality compares the delegate; keep
        // the two in step.
        return HashCode.combine(-1800122400, super.computeCurrentDefinitionHashCode(), DefinitionalObject.getDefinitionHashCode(m_function));
    }

    /**
     * Gets a new {@link AxesEvaluator} that evaluates these axes.
     * @param group The EvaluatorGroup instance to use to retrieve and create evaluators.
     * @return A new {@link AxesEvaluator} which computes these axes at different time instances given a specified base axes.
     */
    public AxesEvaluator getEvaluator(final EvaluatorGroup group) {

        if (group == null) {
            throw new ArgumentNullException("group");
        }

        // The name and parameter types must match the private createEvaluator method below.
        return group.createEvaluator(new EvaluatorGroup.Callback0<AxesEvaluator>(
                this,
                "createEvaluator",
                new Class[]{EvaluatorGroup.class}) {

            @Override
            public AxesEvaluator invoke(EvaluatorGroup group) {
                return CentralBodyInertialAxes.this.createEvaluator(group);
            }

        });
    }

    /**
     * The evaluator creation method for this class.
     */
    @Nonnull
    private AxesEvaluator createEvaluator(@Nonnull final EvaluatorGroup group) {
        return new Evaluator(group, m_function);
    }

    /**
     * Gives a fixed orientation relative to the solar system barycenter inertial axes, taken from
     * the body's pole at J2000.
     */
    private static final class Evaluator extends AxesEvaluator {

        private IauOrientationParameters m_paramsJ2000;
        private Axes m_definedIn;

        /**
         * Initializes a new instance of the {@link CentralBodyInertialAxes.Evaluator} class.
         * @param group The EvaluatorGroup managing this class.
         * @param function The {@link ComputeOrientationParameters} delegate, evaluated once at the J2000 epoch.
         */
        public Evaluator(@Nonnull final EvaluatorGroup group,
                @Nonnull final ComputeOrientationParameters function) {

            super(group);

            // The delegate is called once, at J2000, when the evaluator is built; any time
            // dependence in the parameters is never seen afterward.
            m_paramsJ2000 = function.invoke(TimeConstants.J2000);

            // The defined-in axes come from whichever CentralBodiesFacet is current when the
            // evaluator is created; later context changes do not reach this evaluator.
            m_definedIn = CentralBodiesFacet.getFromContext().getSolarSystemBarycenter().getInertialFrame().getAxes();
        }

        /**
         * Initializes a new instance of the {@link CentralBodyInertialAxes.Evaluator} class for cloning.
         * @param source The source instance to clone.
         * @param context The CopyContext instance to use that manages the cloning operation for a graph of objects.
         */
        private Evaluator(@Nonnull final CentralBodyInertialAxes.Evaluator source,
                @Nonnull final CopyContext context) {

            super(source, context);

            // Both fields go through the context, so a clone graph may substitute copies.
            m_paramsJ2000 = context.updateReference(source.m_paramsJ2000);
            m_definedIn = context.updateReference(source.m_definedIn);
        }

        @Override
        public void updateEvaluatorReferences(final CopyContext context) {
            //This type does not contain any evaluators.
        }

        @Override
        public Object clone(final CopyContext context) {
            return new Evaluator(this, context);
        }

        @Override
        protected void dispose(final boolean disposing) {
            //This type does not need to do any manual clean up.
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(final TimeIntervalCollection knownAvailableIntervals) {
            // Constant axes impose no limits, so the known intervals are returned unchanged.
            return knownAvailableIntervals;
        }

        @Override
        public boolean isAvailable(@Nonnull final JulianDate t) {
            return true;
        }

        @Override
        public boolean getIsTimeVarying() {
            // False because the rotation is fixed when the evaluator is constructed.
            return false;
        }

        @Override
        public boolean getIsThreadSafe() {
            return true;
        }

        /**
         * Gets the set of time intervals for which this evaluator's defined-in axes are defined.
         */
        @Override
        public TimeIntervalCollection1<Axes> getDefinedInIntervals() {
            //This evaluator represents a fixed axes that doesn't change in time, just return a fixed DefinedIn
            return createConstantDefinedIn(m_definedIn);
        }

        /**
         * Gets the rotation from the {@link #getDefinedInIntervals} to these axes at a specified time.
         * @param t The time at which to compute the rotation.
         * @return The rotation parameters from the base axes to these axes.
         */
        @Override
        @Nonnull
        public UnitQuaternion evaluate(@Nonnull final JulianDate t) {
            // Recomputed on each call from the same J2000 parameters; the result does not depend
            // on t.
            final Matrix3By3 rotMatrix = rotationMtx(m_paramsJ2000.getRightAscension(), m_paramsJ2000.getDeclination());
            return new UnitQuaternion(rotMatrix);
        }

        /**
         * Gets the rotation and the angular velocity from the {@link #getDefinedInIntervals} to these axes at a specified time.
         * @param time The time at which to compute the rotation.
         * @param derivativeOrder 0 to only evaluate the rotation itself, 1 to evaluate the rotation and angular velocity, 2 to evaluate
         * the rotation, angular velocity, and the angular acceleration.
         * @return The rotation parameters from the base axes to these axes.
         */
        @Override
        @Nonnull
        public Motion2<UnitQuaternion, Cartesian> evaluate(@Nonnull final JulianDate time,
                final int derivativeOrder) {
            //The axes are constant, so all derivatives are zero
            final Cartesian[] derivatives = new Cartesian[derivativeOrder];
            // One zero Cartesian is added per derivative order: order 0 gives an empty array, and
            // order 2 gives zero angular velocity and zero angular acceleration. A negative order
            // throws NegativeArraySizeException.
            for (int i = 0; i < derivativeOrder; i++) {
                derivatives[i] = new Cartesian();
            }

            return new Motion2<UnitQuaternion, Cartesian>(evaluate(time), derivatives);
        }

        @Nonnull
        private static Matrix3By3 rotationMtx(final double mEq, final double eEq) {

            //Rows: r1 is the node direction (right ascension + PI/2), r3 is the pole direction, r2 completes the triad
            final Cartesian r1 = new Cartesian((Math.cos(mEq + Math.PI / 2.0)),
                    (Math.sin(mEq + Math.PI / 2.0)),
                    0.0);
            // The pole r3 is the unit vector at declination eEq and right ascension mEq; r1 lies
            // in the reference equator, perpendicular to r3, so both have unit length.
            final double cosEEq = Math.cos(eEq);
            final Cartesian r3 = new Cartesian((cosEEq * Math.cos(mEq)),
                    (cosEEq * Math.sin(mEq)),
                    (Math.sin(eEq)));
            // r3 × r1 completes a right-handed orthonormal set, since r1 × r2 = r3. For example,
            // mEq = 0 and eEq = π/2 give r1 = (0, 1, 0), r3 = (0, 0, 1) and r2 = (-1, 0, 0).
            final Cartesian r2 = r3.cross(r1);

            // Each row is one of the new axes, expressed in the defined-in axes.
            return new Matrix3By3(r1.getX(), r1.getY(), r1.getZ(),
                    r2.getX(), r2.getY(), r2.getZ(),
                    r3.getX(), r3.getY(), r3.getZ());
        }
    }

}
