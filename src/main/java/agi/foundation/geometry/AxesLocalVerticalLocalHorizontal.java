/*
 * Builds an axes from a point observed in a reference frame. getEvaluator checks that both the
 * frame and the point are set, then has the evaluator group build a nested Evaluator around a
 * point evaluator for that point in that frame. The Evaluator takes availability, time variance,
 * thread safety and defined-in intervals straight from the point evaluator. At each time it passes
 * the position as the aligned vector and the velocity as the constraint to AlignedConstrained,
 * then applies a fixed quarter turn about the first axis. A point with no velocity, or with zero
 * velocity, makes evaluation throw IllegalStateException.
 */
package agi.foundation.geometry;

import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
import agi.foundation.Localization;
import agi.foundation.Motion1;
import agi.foundation.Motion2;
import agi.foundation.PropertyInvalidException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.Converter;
import agi.foundation.coordinates.AlignedConstrained;
import agi.foundation.coordinates.AxisIndicator;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.ElementaryRotation;
import agi.foundation.coordinates.UnitCartesian;
import agi.foundation.coordinates.UnitQuaternion;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;
import agi.foundation.time.TimeIntervalCollection1;

import javax.annotation.Nonnull;

/**
 * An axes whose axes vector is aligned with the specified point's
 * position vector.
 */
public class AxesLocalVerticalLocalHorizontal extends Axes {
	/**
	 * The license check lives here, so the two-argument constructor calls this() to get it too.
	 */
	public AxesLocalVerticalLocalHorizontal() {
		ComponentLibrary.getModels().validateLicense();
	}

	public AxesLocalVerticalLocalHorizontal(final ReferenceFrame referenceFrame, final Point point) {
		this();
		this.m_frame = referenceFrame;
		this.m_point = point;
	}
	
	/**
	 * updateReference lets the copy context put its own copies of the frame and point in place of
	 * the source's, so a deep copy does not share them.
	 */
	protected AxesLocalVerticalLocalHorizontal(final @Nonnull AxesLocalVerticalLocalHorizontal source, final @Nonnull CopyContext context) {
		super(source, context);
        
		this.m_frame = context.updateReference(source.m_frame);
		this.m_point = context.updateReference(source.m_point);
	}

	public Object clone(final CopyContext context) {
        return new AxesLocalVerticalLocalHorizontal(this, context);
    }

	/**
	 * Two axes match only if the other is of this type, its frame and point have the same
	 * definitions, and the typed overload agrees.
	 */
	protected final boolean checkForSameDefinition(final Axes other) {
		final AxesLocalVerticalLocalHorizontal otherAxes = other instanceof AxesLocalVerticalLocalHorizontal ? (AxesLocalVerticalLocalHorizontal) other : null;
		return otherAxes != null
				&& areSameDefinition(this.m_frame, otherAxes.m_frame)
				&& areSameDefinition(this.m_point, otherAxes.m_point)
				&& this.checkForSameDefinition(otherAxes);
	}

	/**
	 * As written, this accepts only an instance whose runtime class is exactly this class.
	 */
	protected boolean checkForSameDefinition(final AxesLocalVerticalLocalHorizontal other) {
		return other != null && other.getClass() == AxesLocalVerticalLocalHorizontal.class;
	}

	/**
	 * Mixes a fixed seed with the base hash and the definition hashes of the frame and point, the
	 * same members compared in checkForSameDefinition, so matching definitions give matching
	 * hashes.
	 */
	protected int computeCurrentDefinitionHashCode() {
		return HashCode.combine(
				654056348,
				super.computeCurrentDefinitionHashCode(),
				DefinitionalObject.getDefinitionHashCode(this.m_frame),
				DefinitionalObject.getDefinitionHashCode(this.m_point));
	}

    public void enumerateDependencies(final DependencyEnumerator enumerator) {
        super.enumerateDependencies(enumerator);
        enumerator.enumerate(this.m_frame);
        enumerator.enumerate(this.m_point);
    }
    
    /**
	 * For {@link #getReferenceFrame()} 
	 */
	private ReferenceFrame m_frame;

	/**
	 * Gets the reference frame in which {@link #getPoint()} is observed.
	 * 
	 * @return 
	 * the reference frame.
	 */
	public final ReferenceFrame getReferenceFrame() {
		return this.m_frame;
	}
	
	/**
	 * Sets the reference frame in which {@link #getPoint()} is observed.
	 *  
	 * @param value
	 * The reference frame.
	 */
	public final void setReferenceFrame(final ReferenceFrame value) {
		// throwIfFrozen rejects the change once the definition is frozen, so a frozen axes keeps
		// its hash and definition.
		this.throwIfFrozen();
		this.m_frame = value;
	}

	/**
     * For {@link #getPoint()}
     */
	private Point m_point;

	/**
	 * Gets the point with the Axes. 
	 * 
	 * @return
	 * The point or null if none has been set.
	 */
	public final Point getPoint() {
		return this.m_point;
	}
	
	/**
	 * Sets the point with the Axes.
	 *  
	 * @param value
	 * The point or null.
	 */
	public final void setPoint(final Point value) {
		this.throwIfFrozen();
		this.m_point = value;
	}
	
	/**
	 * Gets an evaluator object that can compute the transformation for this transformation definition.
	 *
	 * @param context
	 * The context.
	 *
	 * @return
	 * The evaluator.
	 */
	public AxesEvaluator getEvaluator(final EvaluatorGroup context) {
		// Both properties are checked before the evaluator is built, so a missing frame or point
		// fails here and not at evaluation time.
		if(context == null) throw new ArgumentNullException("group");
		PropertyInvalidException.validateNonNull(this.getReferenceFrame(), "ReferenceFrame");
		PropertyInvalidException.validateNonNull(this.getPoint(), "Point");
		
		// The group calls the callback, which then runs createEvaluator with the group.
		return context.createEvaluator(new EvaluatorGroup.Callback0<AxesEvaluator>(this, "createEvaluator", EvaluatorGroup.class) {
			public AxesEvaluator invoke(final EvaluatorGroup arg) {return createEvaluator(arg);}
		});
	}
	
	@Nonnull
	private final AxesEvaluator createEvaluator(final @Nonnull EvaluatorGroup context) {
		// The point evaluator gives the point's position and derivatives as seen in the reference
		// frame, and every result of the Evaluator rests on it.
		final PointEvaluator pointEvaluator = GeometryTransformer.observePoint(this.getPoint(), this.getReferenceFrame(), context);
		return new Evaluator(context, pointEvaluator);
	}
	
	private static final class Evaluator extends AxesEvaluator {
		private boolean m_isDisposed;
		
		@Nonnull
		private PointEvaluator m_pointEvaluator;
		
		public Evaluator(final @Nonnull EvaluatorGroup context, final @Nonnull PointEvaluator pointEvaluator) {
			super(context);
			
            if (pointEvaluator == null) {
                throw new ArgumentNullException("pointEvaluator");
            }
            
            this.m_pointEvaluator = pointEvaluator;
		}
		
		/** Constructs a copy of the specified original in the given context. */
		private Evaluator(final @Nonnull Evaluator source, final @Nonnull CopyContext context) {
			super(source, context);
			// The source's reference is copied first, and updateEvaluatorReferences then swaps in
			// whatever the context maps it to.
			this.m_pointEvaluator = source.m_pointEvaluator;
			this.updateEvaluatorReferences(context);
		}
		
		/** Updates the internal evaluator references within this evaluator to the updated references within the given context. */
		public void updateEvaluatorReferences(final CopyContext context) {
			this.m_pointEvaluator = context.updateReference(this.m_pointEvaluator);
		}
		
		public Object clone(final CopyContext context) {return new Evaluator(this, context);}
		
		/**
		 * The flag makes repeated calls do nothing. The point evaluator is closed only on an
		 * explicit dispose, not when disposing is false.
		 */
		protected void dispose(final boolean disposing) {
			if (this.m_isDisposed) return;
			if (!disposing) return;
			this.m_isDisposed = true;
			this.m_pointEvaluator.close();
		}
		
		public TimeIntervalCollection getAvailabilityIntervals(final TimeIntervalCollection singleOutput) {
			return this.m_pointEvaluator.getAvailabilityIntervals(singleOutput);
		}
		
		public boolean isAvailable(final @Nonnull JulianDate time) {
			return this.m_pointEvaluator.isAvailable(time);
		}
		
		public boolean getIsTimeVarying() {
			return this.m_pointEvaluator.getIsTimeVarying();
		}
		
		public boolean getIsThreadSafe() {
			return this.m_pointEvaluator.getIsThreadSafe();
		}
		
		public TimeIntervalCollection1<Axes> getDefinedInIntervals() {
			// The point evaluator reports the frames its data are defined in, and each frame is
			// mapped to its axes to give the defined-in axes.
			return this.m_pointEvaluator.getDefinedInIntervals().convertData(new Converter<ReferenceFrame, Axes>() {
				@Override
				public Axes invoke(ReferenceFrame input) {
					return input.getAxes();
				}});
		}
		
		@Nonnull
		public UnitQuaternion evaluate(final @Nonnull JulianDate time) {
			// Order 1 is requested because the velocity is the constraint vector. A result of
			// order 0 means the point cannot supply a velocity.
			final Motion1<Cartesian> motion = this.m_pointEvaluator.evaluate(time, 1);
            if (motion.getOrder() < 1) {
                throw new IllegalStateException(Localization.getAxesLocalVerticalLocalHorizontalRequiresPointWithVelocity());
            }

            final Cartesian position = motion.getValue();
            final Cartesian velocity = motion.get(1);

            // A zero velocity gives no direction for the constraint, so it is rejected with the
            // same message as a missing velocity.
            if (velocity.getMagnitudeSquared() == 0)
            {
                throw new IllegalStateException(Localization.getAxesLocalVerticalLocalHorizontalRequiresPointWithVelocity());
            }

            final UnitQuaternion primaryAlignment = AlignedConstrained.getMotion(new UnitCartesian(position), new UnitCartesian(velocity));
            
            // The quarter turn about the first axis is applied on the left of the alignment
            // rotation. Reversing the order of multiply would give a different orientation.
            return new ElementaryRotation(AxisIndicator.FIRST, Math.PI / 2).multiply(primaryAlignment);
		}
		
		@Nonnull
		public Motion2<UnitQuaternion, Cartesian> evaluate(final @Nonnull JulianDate time, final int derivativeNumber) {
			// One more order than requested is needed because the constraint is the velocity,
			// whose derivatives run one order ahead. For example, derivativeNumber 2 asks for
			// order 3, so the jerk is available as the velocity's second derivative.
			final Motion1<Cartesian> motion = this.m_pointEvaluator.evaluate(time, derivativeNumber + 1);

            if (motion.getOrder() < 1) {
                throw new IllegalStateException(Localization.getAxesLocalVerticalLocalHorizontalRequiresPointWithVelocity());
            }

            final Cartesian position = motion.getValue();
            final Cartesian velocity = motion.get(1);

            if (velocity.getMagnitudeSquared() == 0)
            {
                throw new IllegalStateException(Localization.getAxesLocalVerticalLocalHorizontalRequiresPointWithVelocity());
            }

            // Both conditions must hold. For example, derivativeNumber 2 against a point that
            // supplies only order 2 skips this branch and returns one derivative from the next.
            if (derivativeNumber >= 2 && motion.getOrder() >= 3) {
                final Cartesian acceleration = motion.get(2);
                final Cartesian jerk = motion.get(3);

                final Motion2<UnitQuaternion, Cartesian> primaryAlignment = AlignedConstrained.getMotion(
                        new Motion1<Cartesian>(position, velocity, acceleration),
                        new Motion1<Cartesian>(velocity, acceleration, jerk),
                        2);

                final ElementaryRotation fixed = new ElementaryRotation(AxisIndicator.FIRST, Math.PI / 2);

                // Only the value is rotated by the fixed quarter turn; the first and second
                // derivatives from primaryAlignment are passed on unchanged.
                return new Motion2<UnitQuaternion, Cartesian>(
                    fixed.multiply(primaryAlignment.getValue()),
                    primaryAlignment.getFirstDerivative(),
                    primaryAlignment.getSecondDerivative());
            }

            // Here the point supplies acceleration, so the velocity's first derivative is known
            // and one rotation derivative is produced.
            if (derivativeNumber >= 1 && motion.getOrder() >= 2) {
                final Cartesian acceleration = motion.get(2);

                final Motion2<UnitQuaternion, Cartesian> primaryAlignment = AlignedConstrained.getMotion(
                        new Motion1<Cartesian>(position, velocity),
                        new Motion1<Cartesian>(velocity, acceleration),
                        1);

                final ElementaryRotation fixed = new ElementaryRotation(AxisIndicator.FIRST, Math.PI / 2);

                return new Motion2<UnitQuaternion, Cartesian>(
                    fixed.multiply(primaryAlignment.getValue()),
                    primaryAlignment.getFirstDerivative());
            }

            // This is reached when derivativeNumber is 0, or when the point supplies only order 1
            // at most, and the result then holds the rotation with no derivatives.
            final Motion2<UnitQuaternion, Cartesian> alignment = AlignedConstrained.getMotion(
                new Motion1<Cartesian>(position),
                new Motion1<Cartesian>(velocity),
                0);

            final ElementaryRotation fixed2 = new ElementaryRotation(AxisIndicator.FIRST, Math.PI / 2);

            return new Motion2<UnitQuaternion, Cartesian>(fixed2.multiply(alignment.getValue()));
        }
}
}
