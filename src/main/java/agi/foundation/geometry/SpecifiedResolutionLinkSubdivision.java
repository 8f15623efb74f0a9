package agi.foundation.geometry;

import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.PropertyInvalidException;
import agi.foundation.access.ILinkService;
import agi.foundation.access.LinkHelper;
import agi.foundation.celestial.CentralBodiesFacet;
import agi.foundation.celestial.CentralBody;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/** {@literal
 * The class to indicate that the amount of link subdivisions along the link is chosen
 * based on a specified resolution. Specifically, the number of link
 * subdivisions is set to the total link geometric distance divided by the specified
 * resolution, rounded up.
}*/
public class SpecifiedResolutionLinkSubdivision extends LinkSubdivision
{
    // Fields
    private double m_resolution;
    private CentralBody m_centralBody;

    // Construction
    /** {@literal
     * Initializes a new instance of a <see cref="SpecifiedResolutionLinkSubdivision"/>
     with the given resolution and the Earth as central body.
    }*/
    public SpecifiedResolutionLinkSubdivision(double resolution) {
        ComponentLibrary.getModels().validateLicense();
        m_resolution = resolution;
        // Earth is taken from the current central-bodies context at construction time;
        // setCentralBody can replace it later.
        m_centralBody = CentralBodiesFacet.getFromContext().getEarth();
    }

    /** {@literal
     * Initializes a new instance of the class by copying an existing
     <paramref name="existingInstance"/>.
    }*/
    protected SpecifiedResolutionLinkSubdivision(@Nonnull SpecifiedResolutionLinkSubdivision existingInstance, @Nonnull CopyContext copyContext)
    {
        super(existingInstance, copyContext);

        m_resolution = existingInstance.m_resolution;
        // The resolution is a plain number and is copied as is; the central body goes through the
        // copy context so a deep copy can map it to its own copied instance.
        m_centralBody = (CentralBody)copyContext.updateReference(existingInstance.m_centralBody);
    }

    // Cloning
    /** {@literal
     * Creates a new instance of the same type as this one, initialized with the
     public properties of this instance and references updated in <see cref="copyContext"/>.
    }*/
    @Override
    public Object clone(CopyContext copyContext)
    {
        return new SpecifiedResolutionLinkSubdivision(this, copyContext);
    }

    /** {@literal
     * Performs the actual check to see whether all the public properties of the specified object are the same as
     all the public properties in this
     * object.
     It assumes that the specified object is the same type (or derived type) as this.
    }*/
    @Override
    protected boolean checkForSameDefinition(LinkSubdivision other)
    {
        SpecifiedResolutionLinkSubdivision typedOther = other instanceof SpecifiedResolutionLinkSubdivision ? (SpecifiedResolutionLinkSubdivision)other : null;

        // This resolves to the typed overload below, which a derived type can override. The
        // exact-class check there makes a derived instance compare unequal unless it overrides
        // that overload.
        return typedOther != null &&
            areSameDefinition(m_resolution, typedOther.m_resolution) &&
            areSameDefinition(m_centralBody, typedOther.m_centralBody) &&
            checkForSameDefinition(typedOther);
    }

    /** {@literal
     * Performs the actual check to see whether all the public properties of the specified object are the same as
     all the public properties in this
     * object.
     It assumes that the specified object is the same type (or derived type) as this.
    }*/
    protected boolean checkForSameDefinition(SpecifiedResolutionLinkSubdivision other)
    {
        // Since this type is not derived, we assume the other is the same type as this if it is non-null
        return other != null && other.getClass() == SpecifiedResolutionLinkSubdivision.class;
    }

    /** {@literal
     * If overridden in a derived type, when combined with the HashCode for the base type,
     * contributes to a HashCode suitable for checking whether the derived type has the same public properties as
     another instance of the same type.
    }*/
    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // This hashes the same fields that checkForSameDefinition compares, so equal definitions
        // give equal hashes. The leading constant sets this type apart from other types with the
        // same field values.
        int[] hashCodes = new int[]{83625368, super.computeCurrentDefinitionHashCode(), DefinitionalObject.getDefinitionHashCode(m_resolution), DefinitionalObject.getDefinitionHashCode(m_centralBody)};
        return HashCode.combine(hashCodes);
    }

    /** {@literal
     * Lists all the child objects that contain dependent state used in the evaluation of this object (not including
     this object).
    }*/
    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
        // Only the central body is a dependency object; the resolution is a number and needs no
        // enumeration.
        enumerator.enumerate(m_centralBody);
    }

    // Public properties
    /** {@literal
     * Gets the resolution that will be used for link subdivision.
    }*/
    public final double getResolution()
    {
        return m_resolution;
    }
    /** {@literal
     * Sets the resolution that will be used for link subdivision.
    }*/
    public final void setResolution(double value)
    {
        throwIfFrozen();
        m_resolution = value;
    }

    /** {@literal
     * Gets the central body around which the link subdivision will be treated.
    }*/
    public final CentralBody getCentralBody()
    {
        return m_centralBody;
    }
    /** {@literal
     * Sets the central body around which the link subdivision will be treated.
    }*/
    public final void setCentralBody(CentralBody value)
    {
        throwIfFrozen();
        m_centralBody = value;
    }

    /// <summary>
    /// Gets an evaluator that contains time varying link subdivisions.
    /// </summary>
    @Override
    public agi.foundation.Evaluator<List<Double>> getLinkSubdivisionEvaluator(EvaluatorGroup group, IServiceProvider serviceProvider) {
        if (group == null) {
            throw new ArgumentNullException("group");
        }
        if (serviceProvider == null) {
            throw new ArgumentNullException("serviceProvider");
        }
        // This is checked here so a missing central body fails when the evaluator is requested,
        // before createEvaluator dereferences it to get the fixed frame.
        PropertyInvalidException.validateNonNull(getCentralBody(), "CentralBody");

        return (agi.foundation.Evaluator<List<Double>>)group.createEvaluator(new EvaluatorGroup.Callback1<agi.foundation.Evaluator<List<Double>>, IServiceProvider>(this, "createEvaluator", new Class[]{EvaluatorGroup.class, IServiceProvider.class})
                                                             {
                                                                 @Override
                                                                 public agi.foundation.Evaluator<List<Double>> invoke(EvaluatorGroup group, IServiceProvider serviceProvider)
                                                                 {
                                                                     return SpecifiedResolutionLinkSubdivision.this.createEvaluator(group, serviceProvider);
                                                                 }
                                                             }, serviceProvider);
    }

    @Nonnull
    private agi.foundation.Evaluator<List<Double>> createEvaluator(@Nonnull EvaluatorGroup group, @Nonnull IServiceProvider serviceProvider) {
        ILinkService linkService = LinkHelper.getLinkService(serviceProvider);

        VectorInAxes displacement = new VectorInAxes(
            linkService.getReceiverDisplacementRelativeToTransmitter(), getCentralBody().getFixedFrame().getAxes());
        VectorMagnitude displacementMagnitude = new VectorMagnitude(displacement);
        // The resolution is passed by value, so a later setResolution does not reach an evaluator
        // that already exists.
        return new Evaluator(
            group,
            m_resolution,
            displacementMagnitude.getEvaluator(group));
    }

    private static final class Evaluator extends agi.foundation.Evaluator<List<Double>> {
        private double m_resolution;
        private boolean m_isDisposed;
        private ScalarEvaluator m_magnitudeEvaluator;

        /** {@literal
         * Initializes a new instance.
        }*/
        public Evaluator(@Nonnull EvaluatorGroup group, double resolution, @Nonnull ScalarEvaluator magnitudeEvaluator)
        {
            super(group);

            if(magnitudeEvaluator == null){
                throw new ArgumentNullException("magnitudeEvaluator");
            }

            m_resolution = resolution;
            m_magnitudeEvaluator = magnitudeEvaluator;
        }

        /** {@literal
         * Initializes a new instance by cloning another instance.
        }*/
        private Evaluator(@Nonnull Evaluator source, @Nonnull CopyContext copyContext) {
            super(source, copyContext);

            m_resolution = source.m_resolution;
            m_magnitudeEvaluator = source.m_magnitudeEvaluator;
            // The source's reference is copied first, then the copy context replaces it with its
            // own copy if it holds one.
            updateEvaluatorReferences(copyContext);
        }

        @Override
        public void updateEvaluatorReferences(CopyContext copyContext) {
            m_magnitudeEvaluator = (ScalarEvaluator)copyContext.updateReference(m_magnitudeEvaluator);
        }

        @Override
        @Nonnull
        public Object clone(CopyContext copyContext)
        {
            return new Evaluator(this, copyContext);
        }

        @Override
        protected void dispose(boolean disposing) {
            // The flag turns a second dispose into a no-op, so the magnitude evaluator is closed
            // only once.
            if(!m_isDisposed && disposing){
                m_isDisposed = true;
                m_magnitudeEvaluator.close();
            }
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection searchWindow) {
            // The magnitude is the only input, so availability, time variation and thread safety
            // all come straight from it.
            return m_magnitudeEvaluator.getAvailabilityIntervals(searchWindow);
        }

        @Override
        public boolean isAvailable(@Nonnull JulianDate date)
        {
            return m_magnitudeEvaluator.isAvailable(date);
        }

        @Override
        public boolean getIsTimeVarying() {
            return m_magnitudeEvaluator.getIsTimeVarying();
        }
        @Override
        public boolean getIsThreadSafe()
        {
            return m_magnitudeEvaluator.getIsThreadSafe();
        }

        @Override
        public List<Double> evaluate(@Nonnull JulianDate date) {
            double totalDistance = (Double) m_magnitudeEvaluator.evaluate(date);
            double resolutionWithRadians = totalDistance / m_resolution;

            // Rounding up keeps every step no longer than the resolution. For example, a distance
            // of 10 with a resolution of 3 gives 3.33, so 4 steps of 2.5.
            int numberOfSubdivisions = (int) Math.ceil(resolutionWithRadians);
            double subdivisionSize = totalDistance / (double)numberOfSubdivisions;
            List<Double> list = new ArrayList<Double>(numberOfSubdivisions);

            // For that example the loop adds the start points 0, 2.5, 5 and 7.5. With zero
            // distance the count is 0, the loop is skipped, and the NaN step size is never used.
            for (int i = 0; i < numberOfSubdivisions; i++)
            {
                list.add(i * subdivisionSize);
            }

            // the last link subdivision will always be full Link dimension
            list.add(totalDistance);

            // The list holds numberOfSubdivisions + 1 values running from 0 to totalDistance,
            // which is five values for the example above. A zero distance gives the single value
            // 0.
            return list;
        }
    }

}
