package agi.foundation.geometry;

import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
import agi.foundation.IEvaluator;
import agi.foundation.Motion1;
import agi.foundation.PropertyInvalidException;
import agi.foundation.celestial.CentralBody;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;
import agi.foundation.time.TimeIntervalCollection1;

import javax.annotation.Nonnull;

/**
 * Locates a point using Cartographic coordinates in a fixed frame attached to a central body.
 */
public class PointCartographic
    extends Point
{

  // Constructors

  /**
   * Initializes a new instance of the PointCartographic class.
   */
  public PointCartographic()
  {
    // Every public construction path reaches this license check, because the parameterized
    // constructor chains here through this().
    ComponentLibrary.getModels().validateLicense();
  }

  /**
   * Initializes a new instance of the {@link PointCartographic} class with the supplied
   * central body and location.
   *
   * @param centralBody The central body with an attached fixed frame and shape.
   * @param location The location of the point with respect to the fixed frame attached to the central body.
   * @see #getCentralBody
   * @see #getLocation
   */
  public PointCartographic(CentralBody centralBody, @Nonnull Cartographic location)
  {
    this();

    m_centralBody = centralBody;
    m_location = location;
  }

  /**
   * Initializes a new instance of the {@link PointCartographic} class by copying the supplied original.
   * @param original The instance to copy.
   * @param context The copy context.
   */
  protected PointCartographic(@Nonnull PointCartographic original, @Nonnull CopyContext context)
  {
    super(original, context);

    // The central body goes through the copy context so that a copy made alongside other objects
    // can refer to the context's copy of the same body; the location is taken as is.
    m_centralBody = (CentralBody)context.updateReference(original.m_centralBody);
    m_location = original.m_location;
  }

  @Override
  public Object clone(CopyContext context)
  {
    return new PointCartographic(this, context);
  }

  // DefinitionalObject members

  @Override
  protected final boolean checkForSameDefinition(Point other)
  {
    PointCartographic pointCartographic = other instanceof PointCartographic ? (PointCartographic)other : null;
    // Matches only when both fields agree and the type-specific overload also accepts, which lets
    // subclasses add their own checks.
    return pointCartographic != null && areSameDefinition(m_centralBody, pointCartographic.m_centralBody) &&
           areSameDefinition(m_location, pointCartographic.m_location) &&
           checkForSameDefinition(pointCartographic);
  }

  /**
   * Returns whether this PointCartographic is definitionally identical to the supplied PointCartographic.
   * Subclasses should override this method so that two instances with identical formulae are considered the same.
   *
   * @param other The other PointCartographic.  If overridden, the implementation should
   * first verify that the supplied other is non-null and that this instance and the other instance are of
   * the same type.
   * @return True if the two instances are definitionally the same; otherwise false.
   */
  protected boolean checkForSameDefinition(PointCartographic other)
  {
    // Requiring the exact class means a subclass that does not override this overload never
    // matches a plain PointCartographic or another subclass.
    return (other != null) && (other.getClass() == PointCartographic.class);
  }

  @Override
  protected int computeCurrentDefinitionHashCode()
  {
    int h = super.computeCurrentDefinitionHashCode();
    // Combines the same fields compared in checkForSameDefinition, so definitionally equal points
    // produce equal hashes, and mixes in a per-type constant.
    return HashCode.combine(-918243424, h, DefinitionalObject.getDefinitionHashCode(m_centralBody),
                            DefinitionalObject.getDefinitionHashCode(m_location));
  }

  @Override
  public void enumerateDependencies(DependencyEnumerator enumerator)
  {
    super.enumerateDependencies(enumerator);

    enumerator.enumerate(m_centralBody);
  }

  // Properties

  /**
   * Gets the central body used to calculate the location. The central body includes both a fixed frame and
   * globe shape definition.
   * @return The central body.
   */
  public final CentralBody getCentralBody()
  {
    return m_centralBody;
  }

  /**
   * Sets the central body used to calculate the location. The central body includes both a fixed frame and
   * globe shape definition.
   * @param value The central body.
   */
  public final void setCentralBody(CentralBody value)
  {
    throwIfFrozen();

    m_centralBody = value;
  }

  /**
   * Gets the location of the point with respect to the fixed frame
   * attached to the central body.
   *
   * @return The location of the point with respect to the fixed frame
   *         attached to the central body.
   */
  @Nonnull
  public final Cartographic getLocation()
  {
    return m_location;
  }

  /**
   * Sets the location of the point with respect to the fixed frame
   * attached to the central body.
   *
   * @param value The location of the point with respect to the fixed frame
   *              attached to the central body.
   */
  public final void setLocation(@Nonnull Cartographic value)
  {
    throwIfFrozen();

    m_location = value;
  }

  // Methods

  public PointEvaluator getEvaluator(EvaluatorGroup group)
  {
    if (group == null)
    {
      throw new ArgumentNullException("group");
    }
    // createEvaluator dereferences the central body, so a missing one is reported here as an
    // invalid property.
    PropertyInvalidException.validateNonNull(getCentralBody(), "CentralBody");

    return group.createEvaluator(
        new EvaluatorGroup.Callback0<PointEvaluator>(this, "createEvaluator", new Class[] { EvaluatorGroup.class })
        {
          @Override
          public PointEvaluator invoke(EvaluatorGroup group)
          {
            return PointCartographic.this.createEvaluator(group);
          }
        });
  }

  @Nonnull
  private PointEvaluator createEvaluator(@Nonnull EvaluatorGroup group)
  {
    // The central body, its fixed frame and the location are read once here, so later changes to
    // this point do not affect an evaluator already built.
    ReferenceFrame referenceFrame = m_centralBody.getFixedFrame();
    // The point is fixed in the body's frame, so the motion is the converted position followed by
    // five zero derivatives (velocity, acceleration and higher).
    Motion1<Cartesian> originMotion = new Motion1<Cartesian>(new Cartesian[]
        { m_centralBody.getShape().cartographicToCartesian(m_location),
          Cartesian.getZero(), Cartesian.getZero(), Cartesian.getZero(), Cartesian.getZero(),
          Cartesian.getZero() });
    return new Evaluator(group, referenceFrame, originMotion);
  }

  private static final class Evaluator
     extends PointEvaluator
  {
    // Constructors
    public Evaluator(@Nonnull EvaluatorGroup group, @Nonnull ReferenceFrame frame, @Nonnull Motion1<Cartesian> cartesianMotion)
    {
      super(group);

      m_frame = frame;
      m_cartesianMotion = cartesianMotion;
    }

    private Evaluator(@Nonnull Evaluator original, @Nonnull CopyContext context)
    {
      super(original, context);

      // The frame is mapped through the copy context, while the precomputed motion object is
      // shared with the original.
      m_frame = (ReferenceFrame)context.updateReference(original.m_frame);
      m_cartesianMotion = original.m_cartesianMotion;
    }

    // ICopyable members

    public void updateEvaluatorReferences(CopyContext context)
    {
    }

    public Object clone(CopyContext context)
    {
      return new Evaluator(this, context);
    }

    // Dispose pattern

    protected void dispose(boolean disposing)
    {
    }

    // Properties

    public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection target)
    {
      // A fixed point is available at all times, so the requested intervals come back unchanged.
      return target;
    }

    public boolean isAvailable(@Nonnull JulianDate date)
    {
      return true;
    }

    public boolean getIsTimeVarying()
    {
      return false;
    }

    public boolean getIsThreadSafe()
    {
      return true;
    }

    /**
     * The value never changes, so caching would gain nothing and the evaluator serves as its own
     * wrapper.
     */
    public IEvaluator getCachingWrapper()
    {
      return this;
    }

    public TimeIntervalCollection1<ReferenceFrame> getDefinedInIntervals()
    {
      return createConstantDefinedIn(m_frame);
    }

    // Methods

    @Nonnull
    public Cartesian evaluate(@Nonnull JulianDate date)
    {
      return m_cartesianMotion.getValue();
    }

    @Nonnull
    public Motion1<Cartesian> evaluate(@Nonnull JulianDate date, int derivativeCount)
    {
      // The stored motion is returned whatever derivativeCount is, so callers get all five zero
      // derivatives even when they ask for fewer or more.
      return m_cartesianMotion;
    }

    // Fields
    @Nonnull
    private ReferenceFrame m_frame;

    @Nonnull
    private Motion1<Cartesian> m_cartesianMotion = new Motion1<Cartesian>();
  }

  @Nonnull
  private Cartographic m_location = new Cartographic();

  private CentralBody m_centralBody;
}
