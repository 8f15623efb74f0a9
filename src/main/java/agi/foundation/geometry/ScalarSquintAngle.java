package agi.foundation.geometry;

import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.Motion1;
import agi.foundation.PropertyInvalidException;
import agi.foundation.Trig;
import agi.foundation.TypeLiteral;
import agi.foundation.celestial.CentralBodiesFacet;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.UnitCartesian;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.ServiceHelper;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/** 
 * Scalar quantity that is defined as the absolute angle between the x axis of the vehicle velocity
 * local horizontal axes of the viewing object and the projection, onto the plane perpendicular to
 * the z axis of those axes, of the displacement from the viewing object to the target object.
 */
public class ScalarSquintAngle extends Scalar
{
    /** 
     * Initializes a new instance of the ScalarSquintAngle class.
     */
    public ScalarSquintAngle()
    {
        // Viewing and target start as null. getEvaluator throws PropertyInvalidException until
        // both are set. The frame is the Earth fixed frame from the current context's central
        // bodies.
        this(null, null, CentralBodiesFacet.getFromContext().getEarth().getFixedFrame());
    }

    /**
     * Initializes a new instance of the ScalarSquintAngle class using the Earth fixed frame.
     * @param viewingObject ILocationPointService from which the squint angle will be observed.
     * @param targetObject ILocationPointService for which the squint angle will be calculated.
     */
    public ScalarSquintAngle(IServiceProvider viewingObject, IServiceProvider targetObject)
    {
        this(viewingObject, targetObject, CentralBodiesFacet.getFromContext().getEarth().getFixedFrame());
    }

    /** 
     * Initializes a new instance of the ScalarSquintAngle class.
     *
     * @param viewingObject ILocationPointService from which the squint angle will be observed.
     * @param targetObject ILocationPointService for which the squint angle will be calculated.
     * @param referenceFrame Reference frame from which the viewing and target objects are measured.
     */
    public ScalarSquintAngle(IServiceProvider viewingObject, IServiceProvider targetObject, ReferenceFrame referenceFrame)
    {
        // The license check runs before any field is set, so construction fails outright without a
        // valid license.
        ComponentLibrary.getModels().validateLicense();
        m_viewingObject = viewingObject;
        m_targetObject = targetObject;
        m_referenceFrame = referenceFrame;
    }

    /**
     * Copy constructor for ScalarSquintAngle
     *
     * @param right    The instance to copy.
     * @param context The context for this copy action.
     */
    protected ScalarSquintAngle(@Nonnull ScalarSquintAngle right, @Nonnull CopyContext context)
    {
        super(right, context);
        // Each reference is remapped through the context, so a deep copy points at the copied
        // viewing object, target object and frame.
        m_targetObject = (IServiceProvider)context.updateReference(right.m_targetObject);
        m_viewingObject = (IServiceProvider)context.updateReference(right.m_viewingObject);
        m_referenceFrame = (ReferenceFrame)context.updateReference(right.m_referenceFrame);
    }

    public Object clone(CopyContext context)
    {
        return new ScalarSquintAngle(this, context);
    }

    @Override
    protected boolean checkForSameDefinition(Scalar scalar)
    {
        ScalarSquintAngle scalarSquintAngle = scalar instanceof ScalarSquintAngle ? (ScalarSquintAngle)scalar : null;
        // Viewing object, target object and frame must all match by definition. The last check
        // also requires both objects to be exactly ScalarSquintAngle.
        return scalarSquintAngle != null && areSameDefinition(m_viewingObject, scalarSquintAngle.m_viewingObject) && areSameDefinition(m_targetObject, scalarSquintAngle.m_targetObject) && areSameDefinition(m_referenceFrame, scalarSquintAngle.m_referenceFrame) && checkForSameDefinition(scalarSquintAngle);
    }

    protected boolean checkForSameDefinition(ScalarSquintAngle other)
    {
        // The class must be exactly ScalarSquintAngle. A subclass never matches here unless it
        // overrides this overload.
        return other != null && ((Object)other).getClass() == ScalarSquintAngle.class;
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // The fixed seed is combined with the base hash and the definition hashes of all three
        // defining references.
        return HashCode.combine(999752236, super.computeCurrentDefinitionHashCode(),
                DefinitionalObject.getDefinitionHashCode(m_viewingObject),
                DefinitionalObject.getDefinitionHashCode(m_targetObject),
                DefinitionalObject.getDefinitionHashCode(m_referenceFrame));
    }

    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
        // Viewing and target are plain service providers, so they are enumerated as any object
        // rather than as typed dependencies.
        enumerator.enumerateAnyObject(m_viewingObject);
        enumerator.enumerateAnyObject(m_targetObject);
        enumerator.enumerate(m_referenceFrame);
    }

    /** 
     * Gets the ILocationPointService for which the squint angle will be calculated.
     */
    public final IServiceProvider getTargetObject()
    {
        return m_targetObject;
    }

    /** 
     * Sets the ILocationPointService for which the squint angle will be calculated.
     */
    public final void setTargetObject(IServiceProvider value)
    {
        throwIfFrozen();
        m_targetObject = value;
    }

    /** 
     * Gets the ILocationPointService from which the squint angle will be observed.
     */
    public final IServiceProvider getViewingObject()
    {
        return m_viewingObject;
    }

    /** 
     * Sets the ILocationPointService from which the squint angle will be observed.
     */
    public final void setViewingObject(IServiceProvider value)
    {
        throwIfFrozen();
        m_viewingObject = value;
    }

    /** 
     * Gets the reference frame from which the viewing and target objects are measured.
     */
    public final ReferenceFrame getReferenceFrame()
    {
        return m_referenceFrame;
    }

    /** 
     * Sets the reference frame from which the viewing and target objects are measured.
     */
    public final void setReferenceFrame(ReferenceFrame value)
    {
        throwIfFrozen();
        m_referenceFrame = value;
    }


    /**
     * Gets the evaluator for the scalar at the current state of the scalar and its dependencies.
     *
     * @param group The group that will contain the evaluator.
     * @return The evaluator.
     */
    public ScalarEvaluator getEvaluator(EvaluatorGroup group)
    {
        if (group == null)
        {
            throw new ArgumentNullException("group");
        }

        // All three properties are checked before any geometry is built, so a missing one fails
        // with the property's name.
        PropertyInvalidException.validateNonNull(getViewingObject(), "ViewingObject");
        PropertyInvalidException.validateNonNull(getTargetObject(), "TargetObject");
        PropertyInvalidException.validateNonNull(getReferenceFrame(), "ReferenceFrame");

        // Both providers must supply ILocationPointService. The lookup fails for a provider that
        // does not.
        Point viewingPoint = ServiceHelper.getService(new TypeLiteral<ILocationPointService>(){}, getViewingObject()).getLocationPoint();
        Point targetPoint = ServiceHelper.getService(new TypeLiteral<ILocationPointService>(){}, getTargetObject()).getLocationPoint();

        // Create the LVLH axes and vectors
        AxesVehicleVelocityLocalHorizontal localHorizontalAxes = new AxesVehicleVelocityLocalHorizontal(m_referenceFrame, viewingPoint);
        // The local vertical is the unit Z of the viewing object's velocity local horizontal axes.
        // The velocity direction is their unit X.
        VectorFixed localVertical = new VectorFixed(localHorizontalAxes, Cartesian.toCartesian(UnitCartesian.getUnitZ()));
        VectorFixed velocity = new VectorFixed(localHorizontalAxes, Cartesian.toCartesian(UnitCartesian.getUnitX()));

        // The displacement runs from the viewing point to the target point.
        VectorTrueDisplacement lookAngle = new VectorTrueDisplacement(viewingPoint, targetPoint);

        // The next step removes the component along the local vertical: v minus (v dot z) z. For
        // example, (3, 4, 5) becomes (3, 4, 0), which leaves only the in-plane part to compare
        // with unit X.
        VectorInAxes vectorInLocalHorizontalAxes = new VectorInAxes(lookAngle, localHorizontalAxes);

        // Take the vector perpendicular to the LVLH Z axis
        Vector lookAngleInVVZony = vectorInLocalHorizontalAxes.subtract(Vector.multiply(vectorInLocalHorizontalAxes.dot(localVertical), localVertical));

        // Compute the angle between
        ScalarAngleBetweenVectors scalarAngleBetweenVectors = new ScalarAngleBetweenVectors(velocity, lookAngleInVVZony);

        // The callback is static and keyed on the angle-between scalar, so the evaluator depends
        // only on that scalar's definition.
        return (ScalarEvaluator)group.createEvaluator(new EvaluatorGroup.Callback1<ScalarEvaluator, ScalarAngleBetweenVectors>(ScalarSquintAngle.class, "createEvaluator", new Class[] { EvaluatorGroup.class, ScalarAngleBetweenVectors.class }) { @Override public ScalarEvaluator invoke(EvaluatorGroup group, ScalarAngleBetweenVectors scalarAngleBetweenVectors) { return createEvaluator(group, scalarAngleBetweenVectors); } }, scalarAngleBetweenVectors);
    }

    @Nonnull
    private static ScalarEvaluator createEvaluator(@Nonnull EvaluatorGroup group, @Nonnull ScalarAngleBetweenVectors scalarAngleBetweenVectors)
    {
        ScalarEvaluator angleBetweenVectorsEvaluator = scalarAngleBetweenVectors.getEvaluator(group);
        return new SquintAngleEvaluator(group, angleBetweenVectorsEvaluator);
    }

    private static final class SquintAngleEvaluator extends ScalarEvaluator
    {
        /**
         * Copy constructor
         * @param frozenOriginal The frozen value from which to copy.
         */
        private SquintAngleEvaluator(@Nonnull SquintAngleEvaluator frozenOriginal, @Nonnull CopyContext context)
        {
            super(frozenOriginal, context);
            m_angleBetweenVectorsEvaluator = frozenOriginal.m_angleBetweenVectorsEvaluator;
            updateEvaluatorReferences(context);
        }

        public SquintAngleEvaluator(@Nonnull EvaluatorGroup group, @Nonnull ScalarEvaluator angleBetweenVectorsEvaluator)
        {
            super(group);
            if (angleBetweenVectorsEvaluator == null)
            {
                throw new ArgumentNullException("angleBetweenVectorsEvaluator");
            }

            m_angleBetweenVectorsEvaluator = angleBetweenVectorsEvaluator;
        }

        public void updateEvaluatorReferences(CopyContext context)
        {
            m_angleBetweenVectorsEvaluator = (ScalarEvaluator)context.updateReference(m_angleBetweenVectorsEvaluator);
        }

        @Override
        public Object clone(CopyContext context)
        {
            return new SquintAngleEvaluator(this, context);
        }

        @Override
        protected void dispose(boolean disposing)
        {
            // The flag makes repeated dispose calls close the inner evaluator only once.
            if (!m_isDisposed && disposing)
            {
                m_isDisposed = true;
                m_angleBetweenVectorsEvaluator.close();
            }
        }

        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection list)
        {
            return m_angleBetweenVectorsEvaluator.getAvailabilityIntervals(list);
        }

        public boolean isAvailable(@Nonnull JulianDate time)
        {
            return m_angleBetweenVectorsEvaluator.isAvailable(time);
        }

        public boolean getIsTimeVarying()
        {
            return m_angleBetweenVectorsEvaluator.getIsTimeVarying();
        }

        public boolean getIsThreadSafe()
        {
            return m_angleBetweenVectorsEvaluator.getIsThreadSafe();
        }

        @Nonnull
        public Motion1<Double> evaluate(@Nonnull JulianDate time, int derivativeOrder)
        {
            Motion1<Double> angleBetweenVector = m_angleBetweenVectorsEvaluator.evaluate(time, derivativeOrder);

            // The angle is wrapped into the -pi to pi range, then its absolute value is taken, so
            // the value lies between 0 and pi. For example, 3pi/2 wraps to -pi/2 and is reported
            // as pi/2.
            double angle = Math.abs(Trig.negativePiToPi(angleBetweenVector.getValue()));

            // At most as many derivative orders as the inner evaluator returned. Entries from 1 on
            // are copied unchanged from the angle-between result.
            int order = java.lang.Math.min(derivativeOrder, angleBetweenVector.getOrder()) + 1;
            double[] output = new double[order];
            output[0] = angle;
            for (int i = 1; i < order; ++i)
            {
                output[i] = angleBetweenVector.get(i);
            }
            return new Motion1<Double>(agi.foundation.compatibility.ArrayConverter.<Double>convertArray(output));
        }

        private boolean m_isDisposed;
        private ScalarEvaluator m_angleBetweenVectorsEvaluator;
    }

    /** 
     * Private member data.
     */
    private IServiceProvider m_viewingObject;
    private IServiceProvider m_targetObject;
    private ReferenceFrame m_referenceFrame;
}
