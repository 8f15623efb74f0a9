/*
 * Computes the equation of the equinoxes as the nutation in longitude times the cosine of the true
 * obliquity, which is the mean obliquity from the precession model plus the nutation in obliquity.
 * The public model has no settings of its own. Asking it for an evaluator sends creation through
 * an evaluator group, whose callback calls a static factory. That factory takes Earth from the
 * current central-bodies context and builds nutation and precession evaluators from Earth's
 * models. The nested evaluator owns those two evaluators: it evaluates both at each requested
 * date, passes their availability, time variation and thread safety through, and closes them when
 * disposed.
 */
package agi.foundation.celestial;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion1;
import agi.foundation.MotionEvaluator1;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

// Summary:
//     The classical equation of the equinoxes, computed from the nutation in longitude
//     and the true obliquity of the ecliptic.
public final class ClassicalEquationOfEquinoxes extends EquationOfEquinoxes
{
    // Summary:
    //     Initializes a new instance of the agi.foundation.celestial.ClassicalEquationOfEquinoxes
    //     class.
    public ClassicalEquationOfEquinoxes()
    {
    }

    /**
     * Copy constructor used by clone; the class has no fields of its own, so only the base state
     * is copied.
     */
    private ClassicalEquationOfEquinoxes(@Nonnull ClassicalEquationOfEquinoxes model, @Nonnull CopyContext context)
    {
        super(model, context);
    }

    public Object clone(CopyContext context)
    {
        return new ClassicalEquationOfEquinoxes(this, context);
    }

    /**
     * The model has no parameters, so any other instance of this exact class has the same
     * definition, and any other type, or null, does not.
     */
    protected boolean checkForSameDefinition(EquationOfEquinoxes other)
    {
        ClassicalEquationOfEquinoxes typedOther = (other instanceof ClassicalEquationOfEquinoxes ? (ClassicalEquationOfEquinoxes)other : null);
        return typedOther != null;
    }

    /**
     * The constant keeps this type's hash apart from other equation-of-equinoxes models while
     * still folding in the base definition hash, in step with checkForSameDefinition.
     */
    protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(126041509, super.computeCurrentDefinitionHashCode());
    }

    public MotionEvaluator1<Double> getEquationOfTheEquinoxesEvaluator(EvaluatorGroup group)
    {
        if (group == null)
        {
            throw new ArgumentNullException("group");
        }

        // Creation is handed to the group through a callback that names the static factory and its
        // parameter types, rather than calling the factory directly.
        return group.<MotionEvaluator1<Double>>createEvaluator(new EvaluatorGroup.Callback0<MotionEvaluator1<Double>>(ClassicalEquationOfEquinoxes.class, "createEquationOfTheEquinoxesEvaluator", new Class[] { EvaluatorGroup.class })
        {
            public MotionEvaluator1<Double> invoke(EvaluatorGroup evaluatorGroup)
            {
                return ClassicalEquationOfEquinoxes.createEquationOfTheEquinoxesEvaluator(evaluatorGroup);
            }
        });
    }

    @Nonnull
    private static MotionEvaluator1<Double> createEquationOfTheEquinoxesEvaluator(@Nonnull final EvaluatorGroup evaluatorGroup)
    {
        // Earth is looked up when the evaluator is built, so the evaluator uses whichever nutation
        // and precession models Earth has at that moment.
        EarthCentralBody earth = CentralBodiesFacet.getFromContext().getEarth();
        MotionEvaluator1<Nutation> nutationEvaluator = earth.getNutationModel().getEvaluator(evaluatorGroup);
        MotionEvaluator1<Precession> precessionEvaluator = earth.getPrecessionModel().getEvaluator(evaluatorGroup);
        return new EquationOfTheEquinoxesEvaluator(evaluatorGroup, nutationEvaluator, precessionEvaluator);
    }

    private static final class EquationOfTheEquinoxesEvaluator extends MotionEvaluator1<Double>
    {
        public EquationOfTheEquinoxesEvaluator(@Nonnull EvaluatorGroup evaluatorGroup, @Nonnull MotionEvaluator1<Nutation> nutationEvaluator, @Nonnull MotionEvaluator1<Precession> precessionEvaluator)
        {
            super(evaluatorGroup);

            if (nutationEvaluator == null)
            {
                throw new ArgumentNullException("nutationEvaluator");
            }
            if (precessionEvaluator == null)
            {
                throw new ArgumentNullException("precessionEvaluator");
            }

            m_nutationEvaluator = nutationEvaluator;
            m_precessionEvaluator = precessionEvaluator;
        }

        /**
         * The nested evaluators are first copied as they are and then remapped through the
         * context, so the clone refers to whatever copies the context made of them.
         */
        private EquationOfTheEquinoxesEvaluator(@Nonnull EquationOfTheEquinoxesEvaluator toClone, @Nonnull CopyContext context)
        {
            super(toClone, context);

            m_nutationEvaluator = toClone.m_nutationEvaluator;
            m_precessionEvaluator = toClone.m_precessionEvaluator;

            updateEvaluatorReferences(context);
        }

        public void updateEvaluatorReferences(CopyContext context)
        {
            m_nutationEvaluator = context.updateReference(m_nutationEvaluator);
            m_precessionEvaluator = context.updateReference(m_precessionEvaluator);
        }

        public Object clone(CopyContext context)
        {
            return new EquationOfTheEquinoxesEvaluator(this, context);
        }

        /**
         * The flag keeps a second dispose call from closing the nested evaluators again.
         */
        protected void dispose(boolean disposing)
        {
            if (!m_isDisposed && disposing)
            {
                m_isDisposed = true;
                m_nutationEvaluator.close();
                m_precessionEvaluator.close();
            }

        }

        /**
         * Reports only the intervals where both nested evaluators are available, matching
         * isAvailable below, which also needs both.
         */
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection overlappingInterval)
        {
            return EvaluatorHelper.getAvailabilityIntervals(overlappingInterval, m_nutationEvaluator, m_precessionEvaluator);
        }

        public boolean isAvailable(@Nonnull JulianDate julianDate)
        {
            return EvaluatorHelper.allEvaluatorsAreAvailable(julianDate, m_nutationEvaluator, m_precessionEvaluator);
        }

        /**
         * Time-varying if either nested evaluator is, while thread safety below needs both to be
         * thread-safe.
         */
        public boolean getIsTimeVarying()
        {
            return EvaluatorHelper.anyEvaluatorIsTimeVarying(m_nutationEvaluator, m_precessionEvaluator);
        }

        public boolean getIsThreadSafe()
        {
            return EvaluatorHelper.allEvaluatorsAreThreadSafe(m_nutationEvaluator, m_precessionEvaluator);
        }

        /**
         * No derivatives are computed: the returned motion holds only the value, whatever order is
         * requested.
         */
        public Motion1<Double> evaluate(@Nonnull JulianDate julianDate, int order)
        {
            return new Motion1<Double>(new Double[] { evaluate(julianDate) });
        }

        public Double evaluate(@Nonnull JulianDate julianDate)
        {
            Nutation nutation = m_nutationEvaluator.evaluate(julianDate);
            Precession precession = m_precessionEvaluator.evaluate(julianDate);

            // Math.cos needs the obliquities in radians. Example: a nutation in longitude of 1e-4
            // and a true obliquity of pi/3 (cosine 0.5) give 1e-4 * 0.5 = 5e-5.
            return nutation.getLongitude() * Math.cos(precession.getMeanObliquity() + nutation.getObliquity());
        }

        @Nonnull
        private MotionEvaluator1<Nutation> m_nutationEvaluator;
        @Nonnull
        private MotionEvaluator1<Precession> m_precessionEvaluator;

        private boolean m_isDisposed;
    }
}
