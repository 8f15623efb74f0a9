/*
 * Supplies axes rotated about the third axis of an initial set of axes by the angle the Earth's
 * nutation model gives for longitude. The outer class holds only the initial axes, and it
 * compares, hashes, enumerates and freezes them as its whole definition. getEvaluator has the
 * evaluator group build a nested evaluator through createEvaluator. That evaluator pairs the
 * initial axes with a nutation evaluator taken from the current central bodies context. It hands
 * availability, time variation and thread safety to the nutation evaluator, and it reports its
 * orientation as defined in the initial axes.
 */
package agi.foundation.celestial;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion2;
import agi.foundation.MotionEvaluator1;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.coordinates.AxisIndicator;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.ElementaryRotation;
import agi.foundation.coordinates.UnitQuaternion;
import agi.foundation.geometry.Axes;
import agi.foundation.geometry.AxesEvaluator;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;
import agi.foundation.time.TimeIntervalCollection1;

import javax.annotation.Nonnull;

/** 
 * Deprecated. 
 * Axes rotated about the third axis of the initial axes by the Earth's nutation in longitude.
 */
@Deprecated
@Internal
public final class MeanEclipticMeanEquinoxAxes extends Axes
{
    @Nonnull
	private Axes m_initialAxes;

    /**
     * Owns the nutation evaluator it is given and closes it on dispose.
     */
    private static final class Evaluator extends AxesEvaluator
    {
        @Nonnull
        private Axes m_definedIn;

	    private boolean m_isDisposed;

        @Nonnull
	    private MotionEvaluator1<Nutation> m_nutationEvaluator;

	    public Evaluator(@Nonnull EvaluatorGroup group, 
                         @Nonnull Axes definedIn, 
                         @Nonnull MotionEvaluator1<Nutation> nutationEvaluator) {
		    super(group);

            // Only the nutation evaluator is checked for null here; definedIn is stored as passed.
            if (nutationEvaluator == null)
                throw new ArgumentNullException("nutationEvaluator");

		    m_definedIn = definedIn;
		    m_nutationEvaluator = nutationEvaluator;
	    }

        private Evaluator(@Nonnull Evaluator evaluator, @Nonnull CopyContext context) {
		    super(evaluator, context);
		    m_definedIn = context.<Axes>updateReference(evaluator.m_definedIn);
            // The reference is copied first so that updateEvaluatorReferences can replace it with
            // whatever the copy context maps it to.
            m_nutationEvaluator = evaluator.m_nutationEvaluator;
            updateEvaluatorReferences(context);
	    }

	    public void updateEvaluatorReferences(CopyContext context) {
		    m_nutationEvaluator = context.<MotionEvaluator1<Nutation>>updateReference(m_nutationEvaluator);
	    }

        @Override
        public Object clone(CopyContext context)
        {
            return new Evaluator(this, context);
        }

	    @Override
	    protected void dispose(boolean disposing) {
            // The flag is set only when disposing is true, so the nutation evaluator is closed at
            // most once.
            if (!m_isDisposed) {
                if (disposing) {
                    m_isDisposed = true;
                    m_nutationEvaluator.close();
                }
            }
	    }

	    @Override
	    public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection timeConstraint) {
		    return m_nutationEvaluator.getAvailabilityIntervals(timeConstraint);
	    }

	    @Override
	    public boolean isAvailable(@Nonnull JulianDate time) {
		    return m_nutationEvaluator.isAvailable(time);
	    }

	    @Override
	    public boolean getIsTimeVarying() {
		    return m_nutationEvaluator.getIsTimeVarying();
	    }

	    @Override
        public boolean getIsThreadSafe() {
	        return m_nutationEvaluator.getIsThreadSafe();
	    }

	    @Override
	    public TimeIntervalCollection1<Axes> getDefinedInIntervals() {
		    return createConstantDefinedIn(m_definedIn);
	    }

        @Override
        @Nonnull
	    public UnitQuaternion evaluate(@Nonnull JulianDate time) {
            Nutation nutation = m_nutationEvaluator.evaluate(time);
            // The nutation longitude is used directly as the angle about the third axis, with no
            // change of sign.
            ElementaryRotation rotation = new ElementaryRotation(AxisIndicator.THIRD, nutation.getLongitude());
            return new UnitQuaternion(rotation);
	    }

        @Override
        @Nonnull
	    public Motion2<UnitQuaternion, Cartesian> evaluate(@Nonnull JulianDate time, int order) {
            // The orientation comes from the single-argument evaluate, so it matches that overload
            // exactly at the same time.
            UnitQuaternion orientation = evaluate(time);
            // The rotation rate is treated as zero for every requested derivative order.
            Cartesian[] derivatives = new Cartesian[order];
            // The array length equals the requested order. For example, order 2 yields two zero
            // vectors, and order 0 yields an empty array with only the orientation.
            for(int i = 0;i<order;i++)
                derivatives[i]=new Cartesian();
            
            return new Motion2<UnitQuaternion, Cartesian>(orientation, derivatives);
	    }
    }


    /**
     * Constructor for the MeanEclipticMeanEquinoxAxes class.
     * @param initialAxes the initial reference axes.
     */
    public MeanEclipticMeanEquinoxAxes(@Nonnull Axes initialAxes) {
        m_initialAxes = initialAxes;
	}

    /**
     * Copy constructor used in implementing the clone function.
     * @param value the object to copy
     * @param context the context for the clone state
     */
    private MeanEclipticMeanEquinoxAxes(@Nonnull MeanEclipticMeanEquinoxAxes value, @Nonnull CopyContext context) {
        super(value, context);
        // The initial axes go through the copy context, so a deep copy may point at a copied set
        // of axes instead of the original.
        m_initialAxes = context.<Axes>updateReference(value.m_initialAxes);
    }

    @Override
    public Object clone(CopyContext context) {
        return new MeanEclipticMeanEquinoxAxes(this, context);
    }

    @Override
    protected boolean checkForSameDefinition(Axes obj) {
        MeanEclipticMeanEquinoxAxes value = obj instanceof MeanEclipticMeanEquinoxAxes ? (MeanEclipticMeanEquinoxAxes)obj : null;
        // The nutation model is not part of the definition. Two instances with equivalent initial
        // axes compare equal even if the context's Earth differs when their evaluators are
        // created.
        return (value != null && areSameDefinition(m_initialAxes, value.m_initialAxes));
    }

    @Override
    protected int computeCurrentDefinitionHashCode() {
        // Uses the same fields as checkForSameDefinition, so equal definitions produce equal hash
        // codes.
        return HashCode.combine(-1972586821, super.computeCurrentDefinitionHashCode(),
                                             getDefinitionHashCode(m_initialAxes));
    }

    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator) {
        super.enumerateDependencies(enumerator);
        enumerator.enumerate(m_initialAxes);
    }

    @Override
    protected void freezeAggregatedObjects() {
        super.freezeAggregatedObjects();
        m_initialAxes.freeze();
    }
    
    /**
     * Gets an evaluator for calculating the orientation of these axes relative to the initial axes,
     * using the Earth's nutation model.
     * @param group The group to which the evaluator belongs.
     * @return An evaluator that computes the orientation of these axes.
     */
    @Override
    public AxesEvaluator getEvaluator(EvaluatorGroup group) {
        if (group == null)
            throw new ArgumentNullException("group");

        // The group builds the evaluator through this callback, which forwards to createEvaluator.
        // The name and parameter types passed identify that method to the group.
        return (AxesEvaluator)group.createEvaluator(new EvaluatorGroup.Callback0<AxesEvaluator>(this, "createEvaluator", new Class[]{EvaluatorGroup.class}) {
            @Override
            public AxesEvaluator invoke(EvaluatorGroup group) {
                return createEvaluator(group);
            }
        });
    }
    
    @Nonnull
    private AxesEvaluator createEvaluator(@Nonnull EvaluatorGroup group) {
        // The Earth and its nutation model are read from the context when each evaluator is
        // created. A later change to the context affects only evaluators created after it, and the
        // nutation evaluator belongs to the same group.
        MotionEvaluator1<Nutation> nutationEvaluator = CentralBodiesFacet.getFromContext().getEarth().getNutationModel().getEvaluator(group);
        return new Evaluator(group, m_initialAxes, nutationEvaluator);
    }
}
