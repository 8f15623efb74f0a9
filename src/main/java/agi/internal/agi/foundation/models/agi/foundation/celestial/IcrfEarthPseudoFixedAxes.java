/*
 * Defines Earth-attached axes whose orientation, relative to the solar system barycenter's
 * inertial axes, is built from the Earth rotation angle and the precession/nutation quantities X,
 * Y and s. Celestial pole offsets from the Earth's orientation parameters are added to X and Y
 * before use. The outer axes object holds only the Earth body, and its definition equality and
 * hash code depend solely on that body's orientation parameters. getEvaluator goes through the
 * evaluator group to createEvaluator, which builds the nested Evaluator around those parameters.
 * The evaluator does all the math for each date through IcrfXYSRotation and reports zero angular
 * derivatives.
 */
package agi.internal.agi.foundation.models.agi.foundation.celestial;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion2;
import agi.foundation.celestial.CentralBodiesFacet;
import agi.foundation.celestial.EarthCentralBody;
import agi.foundation.celestial.EarthOrientationParameters;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.coordinates.AxisIndicator;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.ElementaryRotation;
import agi.foundation.coordinates.Matrix3By3;
import agi.foundation.coordinates.Rectangular;
import agi.foundation.coordinates.UnitQuaternion;
import agi.foundation.geometry.Axes;
import agi.foundation.geometry.AxesEvaluator;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;
import agi.foundation.time.TimeIntervalCollection1;

@Internal
public final class IcrfEarthPseudoFixedAxes extends Axes
{
    public IcrfEarthPseudoFixedAxes(EarthCentralBody earth)
    {
        m_earth = earth;
    }

    private IcrfEarthPseudoFixedAxes(IcrfEarthPseudoFixedAxes other, CopyContext context)
    {
        super(other, context);
        // The Earth reference goes through the copy context, so a deep copy can point at the
        // copied body instead of the original.
        m_earth = (EarthCentralBody)context.updateReference(other.m_earth);
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new IcrfEarthPseudoFixedAxes(this, context);
    }

    @Override
    protected final boolean checkForSameDefinition(Axes other)
    {
        IcrfEarthPseudoFixedAxes axes = other instanceof IcrfEarthPseudoFixedAxes ? (IcrfEarthPseudoFixedAxes)other : null;
        // Another axes type, or null, fails the instanceof test and yields false. Two instances
        // match when their Earths' orientation parameters have the same definition, even if the
        // Earth objects themselves differ.
        return axes != null && DefinitionalObject.areSameDefinition(axes.m_earth.getOrientationParameters(),
                                                                    this.m_earth.getOrientationParameters());
    }

    @Override
    public void enumerateDependencies(DependencyEnumerator dependencies)
    {
        super.enumerateDependencies(dependencies);
        dependencies.enumerate(m_earth);
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // The hash mixes a fixed per-class constant, the base hash and the orientation-parameter
        // hash, mirroring checkForSameDefinition. If either method changes what it compares, the
        // other must change with it.
        return HashCode
                .combine(415710237, super.computeCurrentDefinitionHashCode(), DefinitionalObject.getDefinitionHashCode(m_earth.getOrientationParameters()));
    }

    public AxesEvaluator getEvaluator(EvaluatorGroup evaluatorGroup)
    {
        // The callback and m_earth let the group invoke createEvaluator with the Earth body as its
        // argument.
        return evaluatorGroup.createEvaluator(new EvaluatorGroup.Callback1<AxesEvaluator, EarthCentralBody>(this, "createEvaluator", EvaluatorGroup.class, EarthCentralBody.class)
                                              {
                                                  public AxesEvaluator invoke(EvaluatorGroup evaluatorGroup1, EarthCentralBody bodies)
                                                  {
                                                      return IcrfEarthPseudoFixedAxes.this.createEvaluator(evaluatorGroup1, bodies);
                                                  }
                                              }, m_earth);
    }

    private AxesEvaluator createEvaluator(EvaluatorGroup evaluatorGroup, EarthCentralBody bodies)
    {
        // Orientation parameters are read from the body once, when the evaluator is built. A null
        // result is handled by the Evaluator constructor.
        return new Evaluator(bodies.getOrientationParameters());

    }

    private EarthCentralBody m_earth;

    private static class Evaluator extends AxesEvaluator
    {
        public Evaluator(EarthOrientationParameters parameters)
        {
            m_eop = parameters;
            // A null parameter set is replaced by an empty one, so evaluate can call
            // computeCelestialPoleOffset without a null check.
            if (m_eop == null)
            {
                //Without EOP data, use an empty set.
                m_eop = new EarthOrientationParameters();
            }

            //Defined relative to the solar system barycenter's inertial axes.
            m_definedInIntervals = this.createConstantDefinedIn(CentralBodiesFacet.getFromContext().getSolarSystemBarycenter().getInertialFrame().getAxes());
        }

        private Evaluator(Evaluator other, CopyContext context)
        {
            super(other, context);
            m_definedInIntervals = (TimeIntervalCollection1<Axes>)context.updateReference(other.m_definedInIntervals);
            // Both shared references go through the copy context, in the same way as the outer
            // copy constructor.
            m_eop = (EarthOrientationParameters)context.updateReference(other.m_eop);
        }

        public Object clone(CopyContext context)
        {
            return new Evaluator(this, context);
        }

        protected void dispose(boolean managedObject)
        {
        }

        public TimeIntervalCollection1<Axes> getDefinedInIntervals()
        {
            return m_definedInIntervals;
        }

        public boolean isAvailable(JulianDate date)
        {
            // Every date is reported available. IcrfXYSRotation falls back from table
            // interpolation to the series outside the table's range, so evaluate has no date limit
            // of its own.
            return true;
        }

        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection availabilityWindow)
        {
            // In line with isAvailable, the requested window is returned unchanged.
            return availabilityWindow;
        }

        public void updateEvaluatorReferences(CopyContext context)
        {
        }

        public boolean getIsThreadSafe()
        {
            return true;
        }

        public boolean getIsTimeVarying()
        {
            return true;
        }

        public UnitQuaternion evaluate(JulianDate date)
        {
            //Rotation about Z by the negative UT1 Earth Rotation Angle.
            ElementaryRotation GAST_m_ZRotMatrix = new ElementaryRotation(AxisIndicator.THIRD, -IcrfXYSRotation.computeEarthRotationAngle(date));

            //Get X, Y and S from the precession/nutation models, without EOP corrections.
            double[] XYS = IcrfXYSRotation.computeXYSInRadians(date);
            // Indices 0, 1 and 2 of the returned array hold X, Y and s in radians.
            double X = XYS[0];
            double Y = XYS[1];
            double S = XYS[2];

            //Add EOP pole offsets/corrections
            Rectangular poleOffsets = m_eop.computeCelestialPoleOffset(date);
            // 180 degrees is 648000 arcseconds, so π/648000 turns the arcsecond pole offsets into
            // radians; for example, an offset of 0.2″ adds about 9.7e-7 rad.
            double arcsecToRadConversion = Math.PI / 648000.0;

            //Determine corrected X and Y.
            X += (poleOffsets.getX() * arcsecToRadConversion); //dx
            Y += (poleOffsets.getY() * arcsecToRadConversion); //dy

            //Combine the X/Y/S rotation with the Earth rotation.
            Matrix3By3 CIRStoITRSmatrix = IcrfXYSRotation.computeXYSRotation(X, Y, S).multiply(GAST_m_ZRotMatrix);

            // The product of the X/Y/s matrix and the Earth rotation is the full rotation, and the
            // order of the factors matters because matrix products do not commute. The quaternion
            // of this matrix is conjugated below, so the evaluator returns the inverse rotation.
            Matrix3By3 ICRFtoCIRSMatrix = CIRStoITRSmatrix;

            //Return the rotation as a quaternion.
            return new UnitQuaternion(ICRFtoCIRSMatrix).conjugate();
        }

        public Motion2<UnitQuaternion, Cartesian> evaluate(JulianDate date, int order)
        {
            // Orientation comes from the single-date overload; only the derivative array depends
            // on order.
            UnitQuaternion orientation = this.evaluate(date);

            //Derivatives are reported as zero.
            if (order > 0)
            {
                // For order n > 0 there are n zero vectors; order 2, for example, yields two zero
                // Cartesians, so a request for angular velocity or acceleration gets zero.
                Cartesian[] derivatives = new Cartesian[order];
                for (int i = 0; i < order; ++i)
                {
                    derivatives[i] = new Cartesian();
                }

                return new Motion2<UnitQuaternion, Cartesian>(orientation, derivatives);
            }
            else
            {
                // An order of zero or less gives an empty derivative array rather than an error.
                return new Motion2<UnitQuaternion, Cartesian>(orientation, (Cartesian[])new Cartesian[0]);
            }
        }

        /**
         * Non-null once the public constructor has run, because that constructor substitutes an
         * empty set for null.
         */
        private EarthOrientationParameters m_eop;
        private TimeIntervalCollection1<Axes> m_definedInIntervals;
    }
}
