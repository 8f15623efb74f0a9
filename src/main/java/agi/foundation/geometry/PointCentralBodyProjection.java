/*
 * Finds where a ray, starting at an origin point and running along a direction vector, meets the
 * ellipsoid shape of a central body, and gives that point in the body's fixed frame. getEvaluator
 * checks that the central body, origin and direction are all set, then hands the evaluator group a
 * callback that runs createEvaluator. createEvaluator observes the origin in the fixed frame and
 * the direction in that frame's axes, and passes both child evaluators to the nested Evaluator.
 * The Evaluator intersects the normalized ray with the ellipsoid at each date and estimates
 * velocity by a forward difference over a short step. Setters throw once the object is frozen, and
 * definition equality and hashing both cover the three properties.
 */
package agi.foundation.geometry;

import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion1;
import agi.foundation.PropertyInvalidException;
import agi.foundation.celestial.CentralBody;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.UnitCartesian;
import agi.foundation.geometry.shapes.Ellipsoid;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;
import agi.foundation.time.TimeIntervalCollection1;

import javax.annotation.Nonnull;

public class PointCentralBodyProjection
    extends Point
{



    // Constructors

    /**
     * Initializes a new instance of the {@link PointCentralBodyProjection} class.
     */
    public PointCentralBodyProjection()
    {
      ComponentLibrary.getModels().validateLicense();
    }

    /**
     * Initializes a new instance of the {@link PointCentralBodyProjection} class containing point of intersection of a ray
     * with a central body.
     * @param centralBody The central body.
     * @param origin The origin of the ray.
     * @param direction The direction of the ray. The magnitude of the vector is not required to be unit.
     */
    public PointCentralBodyProjection(CentralBody centralBody, Point origin, Vector direction)
    {
      // The three-argument constructor reaches the license check only through this call.
      this();

      m_centralBody = centralBody;
      m_origin = origin;
      m_direction = direction;
    }

    /**
     * Initializes a new instance of the {@link PointCentralBodyProjection} class by copying the supplied original.
     * @param original The instance to copy.
     * @param context The copy context.
     */
    private PointCentralBodyProjection(@Nonnull PointCentralBodyProjection original, @Nonnull CopyContext context)
    {
      super(original, context);

      // updateReference lets the copy context decide, for each referenced object, whether the
      // clone keeps it or gets a substitute.
      m_centralBody = (CentralBody)context.updateReference(original.m_centralBody);
      m_origin = (Point)context.updateReference(original.m_origin);
      m_direction = (Vector)context.updateReference(original.m_direction);
    }

    // ICopyable members

    public Object clone(CopyContext context)
    {
      return new PointCentralBodyProjection(this, context);
    }

    // DefinitionalObject members

    protected final boolean checkForSameDefinition(Point other)
    {
      // A null or differently typed argument becomes null here, so the comparison fails before any
      // property is touched.
      PointCentralBodyProjection pointCentralBodyProjection =
          other instanceof PointCentralBodyProjection ? (PointCentralBodyProjection)other : null;
      return (pointCentralBodyProjection != null && areSameDefinition(m_centralBody, pointCentralBodyProjection.m_centralBody) &&
              areSameDefinition(m_origin, pointCentralBodyProjection.m_origin) &&
              areSameDefinition(m_direction, pointCentralBodyProjection.m_direction) &&
              checkForSameDefinition(pointCentralBodyProjection));
    }

    /**
     * This requires the exact class, so a subclass compares equal to another instance only if it
     * overrides this overload.
     */
    protected boolean checkForSameDefinition(PointCentralBodyProjection other)
    {
      return other != null && other.getClass() == PointCentralBodyProjection.class;
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
      int h = super.computeCurrentDefinitionHashCode();
      // The base hash and the definition hashes of the same three properties compared in
      // checkForSameDefinition are folded together, so equal definitions give equal hashes.
      return HashCode.combine(217221077, h, DefinitionalObject.getDefinitionHashCode(m_centralBody),
                                DefinitionalObject.getDefinitionHashCode(m_origin),
                                DefinitionalObject.getDefinitionHashCode(m_direction));
    }

    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
      super.enumerateDependencies(enumerator);

      // All three properties are reported as dependencies, because a change to any of them changes
      // where the point lies.
      enumerator.enumerate(m_centralBody);
      enumerator.enumerate(m_origin);
      enumerator.enumerate(m_direction);
    }

    // Methods

    public PointEvaluator getEvaluator(EvaluatorGroup group)
    {
      if (group == null)
      {
        throw new ArgumentNullException("group");
      }
      // These checks run before any evaluator is built, so a missing property is reported here and
      // not later during evaluation.
      PropertyInvalidException.validateNonNull(getCentralBody(), "CentralBody");
      PropertyInvalidException.validateNonNull(getOrigin(), "Origin");
      PropertyInvalidException.validateNonNull(getDirection(), "Direction");

      // createEvaluator runs only when the group invokes this callback; the method name and
      // parameter types describe it to the group.
      return group.createEvaluator(
          new EvaluatorGroup.Callback0<PointEvaluator>(this, "createEvaluator", new Class[] { EvaluatorGroup.class })
          {
            @Override
            public PointEvaluator invoke(EvaluatorGroup group)
            {
              return PointCentralBodyProjection.this.createEvaluator(group);
            }
          });
    }

    // Methods

    @Nonnull
    private PointEvaluator createEvaluator(@Nonnull EvaluatorGroup group)
    {
      ReferenceFrame centralBodyFrame = getCentralBody().getFixedFrame();
      // The origin is observed as a point in the fixed frame, while the direction below is
      // observed only in that frame's axes, since a direction has no position; both end up in the
      // shape's frame, which the intersection math needs.
      PointEvaluator originEvaluator = GeometryTransformer.observePoint(getOrigin(), centralBodyFrame, group);
      VectorEvaluator rayEvaluator = GeometryTransformer.observeVector(getDirection(), centralBodyFrame.getAxes(), group);

      return new Evaluator(group, centralBodyFrame, getCentralBody().getShape(), originEvaluator, rayEvaluator);
    }

    // Properties

    /**
     * Gets the central body.
     * @return The central body.
     */
    public final CentralBody getCentralBody()
    {
      return m_centralBody;
    }

    /**
     * Sets the central body.
     * @param value The central body.
     */
    public final void setCentralBody(CentralBody value)
    {
      throwIfFrozen();

      m_centralBody = value;
    }

    /**
     * Gets the origin.
     * @return The origin.
     */
    public final Point getOrigin()
    {
      return m_origin;
    }

    /**
     * Sets the origin.
     * @param value The origin.
     */
    public final void setOrigin(Point value)
    {
      throwIfFrozen();

      m_origin = value;
    }

    /**
     * Gets the direction.
     * @return The direction.
     */
    public final Vector getDirection()
    {
      return m_direction;
    }

    /**
     * Sets the direction.
     * @param value The direction.
     */
    public final void setDirection(Vector value)
    {
      throwIfFrozen();

      m_direction = value;
    }

    private static final class Evaluator
       extends PointEvaluator
    {
      // Constructors

      public Evaluator(@Nonnull EvaluatorGroup group, @Nonnull ReferenceFrame frame, @Nonnull Ellipsoid shape, @Nonnull PointEvaluator originEvaluator, @Nonnull VectorEvaluator rayEvaluator)
      {
        super(group);
        // Only the two child evaluators are checked here; frame and shape are stored without a
        // null check.
        if (originEvaluator == null)
        {
          throw new ArgumentNullException("originEvaluator");
        }
        if (rayEvaluator == null)
        {
          throw new ArgumentNullException("rayEvaluator");
        }

        m_frame = frame;
        m_shape = shape;
        m_originEvaluator = originEvaluator;
        m_rayEvaluator = rayEvaluator;
      }

      private Evaluator(@Nonnull Evaluator original, @Nonnull CopyContext context)
      {
        super(original, context);

        m_frame = (ReferenceFrame)context.updateReference(original.m_frame);
        m_shape = (Ellipsoid)context.updateReference(original.m_shape);
        // The children are copied as-is first and then remapped through the context by
        // updateEvaluatorReferences.
        m_originEvaluator = original.m_originEvaluator;
        m_rayEvaluator = original.m_rayEvaluator;
        updateEvaluatorReferences(context);
      }

      // ICopyable members

      public void updateEvaluatorReferences(CopyContext context)
      {
        m_originEvaluator = (PointEvaluator)context.updateReference(m_originEvaluator);
        m_rayEvaluator = (VectorEvaluator)context.updateReference(m_rayEvaluator);
      }

      public Object clone(CopyContext context)
      {
        return new Evaluator(this, context);
      }

      // Dispose pattern

      protected void dispose(boolean disposing)
      {
        // The flag stops the child evaluators from being closed twice; it is set only on the
        // disposing path.
        if (!m_isDisposed)
        {
          if (disposing)
          {
            m_isDisposed = true;

            m_originEvaluator.close();
            m_rayEvaluator.close();
          }
        }
      }

      // Properties

      public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection target)
      {
        // Availability comes from the two child evaluators.
        return EvaluatorHelper.getAvailabilityIntervals(target, m_originEvaluator, m_rayEvaluator);
      }

      public boolean isAvailable(@Nonnull JulianDate date)
      {
        // The velocity is found by finite differencing, so both this date and
        // the date a short time later must be available.
        JulianDate date2 = date.addSeconds(DeltaT);
        return EvaluatorHelper.allEvaluatorsAreAvailable(date, m_originEvaluator, m_rayEvaluator) &&
               EvaluatorHelper.allEvaluatorsAreAvailable(date2, m_originEvaluator, m_rayEvaluator);
      }

      public boolean getIsTimeVarying()
      {
        // The point varies over time if either the origin or the direction does.
        return EvaluatorHelper.anyEvaluatorIsTimeVarying(m_originEvaluator, m_rayEvaluator);
      }

      public boolean getIsThreadSafe()
      {
        // Thread safety holds only when both child evaluators are thread-safe.
        return EvaluatorHelper.allEvaluatorsAreThreadSafe(m_originEvaluator, m_rayEvaluator);
      }

      public TimeIntervalCollection1<ReferenceFrame> getDefinedInIntervals()
      {
        return createConstantDefinedIn(m_frame);
      }

      // Methods

      @Nonnull
      public Motion1<Cartesian> evaluate(@Nonnull JulianDate date, int derivativeCount)
      {
        // Return just the value.
        if (derivativeCount <= 0)
        {
          // A derivative count of zero or less returns a motion that holds only the position.
          return new Motion1<Cartesian>(evaluate(date));
        }

        // Return the value, the velocity.
        Cartesian first = evaluate(date);
        // Forward difference over DeltaT: if first is (1000, 0, 0) and second is (1000.002, 0, 0),
        // relative is (0.002, 0, 0) and velocity is (2, 0, 0). Counts above one still get only
        // position and velocity.
        Cartesian second = evaluate(date.addSeconds(DeltaT));
        Cartesian relative = Cartesian.subtract(second, first);
        Cartesian velocity = Cartesian.multiply(relative, 1.0 / DeltaT);
        return new Motion1<Cartesian>(first, velocity);
      }

      @Nonnull
      public Cartesian evaluate(@Nonnull JulianDate date)
      {
        Cartesian origin = m_originEvaluator.evaluate(date);
        Cartesian directionAsCartesian = m_rayEvaluator.evaluate(date);
        // Normalizing makes the intersection results distances along the ray in the same length
        // units as the origin.
        UnitCartesian direction = directionAsCartesian.normalize();

        // -1 acts as a "no usable intersection" marker; it survives when the shape reports neither
        // one nor two intersections.
        double point = -1.0;
        double[] intersections = m_shape.intersections(origin, direction);

        // If a single intersection, use it.
        if (intersections.length == 1)
        {
          point = intersections[0];
        }
        else if (intersections.length == 2)
        {
          // With intersections -3 and 5, the first is behind the origin, so 5 is used; with 2 and
          // 8, the first is not negative, so 2 is used.
          point = (intersections[0] < 0.0) ? intersections[1] : intersections[0];
        }

        // There is no intersection ahead of the origin, so return an undefined Cartesian.
        if (point < 0.0)
        {
          // An undefined result covers both a ray that misses the shape and one whose chosen
          // distance is behind the origin.
          return Cartesian.getUndefined();
        }

        // The point is origin plus distance times the unit direction; origin (7000, 0, 0),
        // direction (-1, 0, 0) and distance 622 give (6378, 0, 0).
        return Cartesian.add(origin, UnitCartesian.multiply(point, direction));
      }

      // Fields
      private static final double DeltaT = 0.001;

      @Nonnull
      private Ellipsoid m_shape;

      @Nonnull
      private ReferenceFrame m_frame;
      /**
       * Set once disposal with disposing true has closed the children.
       */
      private boolean m_isDisposed;
      @Nonnull
      private PointEvaluator m_originEvaluator;
      @Nonnull
      private VectorEvaluator m_rayEvaluator;
    }

    private CentralBody m_centralBody;
    private Point m_origin;
    private Vector m_direction;
}
