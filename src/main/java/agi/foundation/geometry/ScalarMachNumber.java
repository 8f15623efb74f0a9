/*
 * Computes a Mach number as the magnitude of a relative velocity vector divided by a speed of
 * sound, both supplied as quantities evaluated against a service provider. getEvaluator checks its
 * arguments and the two properties, then has the evaluator group build the evaluator through a
 * callback. createEvaluator obtains a scalar evaluator for the speed of sound and a vector
 * evaluator for the velocity from the same group and service provider. The nested Evaluator
 * samples both at one time and divides. Definition equality, hashing and dependency enumeration
 * cover the two properties.
 */
package agi.foundation.geometry;

import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.Motion1;
import agi.foundation.PropertyInvalidException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

public class ScalarMachNumber extends ScalarDependentOnServiceProvider
{
	public ScalarMachNumber()
	{
		ComponentLibrary.getModels().validateLicense();
	}
	/**
	 * Both inputs are stored as given; null is accepted here and rejected only when an evaluator
	 * is requested.
	 */
	public ScalarMachNumber(ScalarDependentOnServiceProvider speedOfSound, VectorDependentOnServiceProvider relativeVelocity)
	{
		this();
		m_speedOfSound = speedOfSound;
		m_relativeVelocity = relativeVelocity;
	}

	/**
	 * Both properties go through the copy context, so the clone refers to the context's mapping of
	 * each source reference.
	 */
	protected ScalarMachNumber(@Nonnull ScalarMachNumber source, @Nonnull CopyContext copyContext)
	{
		super(source, copyContext);

		m_speedOfSound = (ScalarDependentOnServiceProvider)copyContext.updateReference(source.m_speedOfSound);
		m_relativeVelocity = (VectorDependentOnServiceProvider)copyContext.updateReference(source.m_relativeVelocity);
	}

	public Object clone(CopyContext copyContext)
	{
		return new ScalarMachNumber(this, copyContext);
	}

	/**
	 * This method is final, so subclasses customise equality through the typed overload below,
	 * which requires the exact class.
	 */
	protected final boolean checkForSameDefinition(ScalarDependentOnServiceProvider otherObject)
	{
		ScalarMachNumber other = otherObject instanceof ScalarMachNumber ? (ScalarMachNumber)otherObject : null;
		return other != null && areSameDefinition(m_speedOfSound, other.m_speedOfSound) && areSameDefinition(m_relativeVelocity, other.m_relativeVelocity) && checkForSameDefinition(other);
	}

	protected boolean checkForSameDefinition(ScalarMachNumber other)
	{
		return other != null && other.getClass() == ScalarMachNumber.class;
	}

	/**
	 * Combines a fixed per-type seed, the base hash and the definition hashes of both properties,
	 * in step with the fields that checkForSameDefinition compares.
	 */
	@Override
	protected int computeCurrentDefinitionHashCode()
	{
		return HashCode.combine(1884705384, super.computeCurrentDefinitionHashCode(), DefinitionalObject.getDefinitionHashCode(m_speedOfSound), DefinitionalObject.getDefinitionHashCode(m_relativeVelocity));
	}

	@Override
	public void enumerateDependencies(DependencyEnumerator enumerator)
	{
		super.enumerateDependencies(enumerator);
		enumerator.enumerate(m_speedOfSound);
		enumerator.enumerate(m_relativeVelocity);
	}

	public final ScalarDependentOnServiceProvider getSpeedOfSound()
	{
		return this.m_speedOfSound;
	}
	public final void setSpeedOfSound(ScalarDependentOnServiceProvider value)
	{
		throwIfFrozen();
		this.m_speedOfSound = value;
	}
	private ScalarDependentOnServiceProvider m_speedOfSound;

	public final VectorDependentOnServiceProvider getRelativeVelocity()
	{
		return this.m_relativeVelocity;
	}
	public final void setRelativeVelocity(VectorDependentOnServiceProvider value)
	{
		throwIfFrozen();
		this.m_relativeVelocity = value;
	}
	private VectorDependentOnServiceProvider m_relativeVelocity;

	/**
	 * A null group, service provider, speed of sound or relative velocity throws here, before the
	 * group is asked to create anything.
	 */
	@Override
	public ScalarEvaluator getEvaluator(EvaluatorGroup group, IServiceProvider serviceProvider)
	{
		if (group == null)
		{
			throw new ArgumentNullException("group");
		}
		if (serviceProvider == null)
		{
			throw new ArgumentNullException("serviceProvider");
		}

		PropertyInvalidException.validateNonNull(getSpeedOfSound(), "SpeedOfSound");
		PropertyInvalidException.validateNonNull(getRelativeVelocity(), "RelativeVelocity");

		return (ScalarEvaluator)group.createEvaluator(new EvaluatorGroup.Callback1<ScalarEvaluator, IServiceProvider>(this, "createEvaluator", new Class[]{EvaluatorGroup.class, IServiceProvider.class})
								{
									public ScalarEvaluator invoke(EvaluatorGroup argA0, IServiceProvider argA1)
									{
										return createEvaluator(argA0, argA1);
									}
								}, serviceProvider);
	}

	@Nonnull
	private ScalarEvaluator createEvaluator(@Nonnull EvaluatorGroup group, @Nonnull IServiceProvider serviceProvider)
	{
		// Both child evaluators share the group and the service provider, so the speed of sound
		// and the velocity are resolved for the same object.
		ScalarEvaluator speedOfSoundEvaluator = getSpeedOfSound().getEvaluator(group, serviceProvider);
		VectorEvaluator relativeVelocityEvaluator = getRelativeVelocity().getEvaluator(group, serviceProvider);

		return new Evaluator(group, speedOfSoundEvaluator, relativeVelocityEvaluator);
	}

	/**
	 * Owns the two child evaluators: it closes them on dispose and remaps them through the copy
	 * context when copied.
	 */
	private static final class Evaluator extends ScalarEvaluator
	{
		@Nonnull
		private ScalarEvaluator m_speedOfSoundEvaluator;
		@Nonnull
		private VectorEvaluator m_relativeVelocityEvaluator;
		private boolean m_isDisposed;

		public Evaluator(@Nonnull EvaluatorGroup evaluatorGroup, @Nonnull ScalarEvaluator speedOfSoundEvaluator, @Nonnull VectorEvaluator relativeVelocityEvaluator)
		{
			super(evaluatorGroup);
			if (speedOfSoundEvaluator == null)
			{
				throw new ArgumentNullException("speedOfSoundEvaluator");
			}
			if (relativeVelocityEvaluator == null)
			{
				throw new ArgumentNullException("relativeVelocityEvaluator");
			}

			m_speedOfSoundEvaluator = speedOfSoundEvaluator;
			m_relativeVelocityEvaluator = relativeVelocityEvaluator;
		}
		/**
		 * The fields are copied before updateEvaluatorReferences because that method rewrites them
		 * in place from the copy context.
		 */
		private Evaluator(@Nonnull Evaluator source, @Nonnull CopyContext copyContext)
		{
			super(source, copyContext);

			m_speedOfSoundEvaluator = source.m_speedOfSoundEvaluator;
			m_relativeVelocityEvaluator = source.m_relativeVelocityEvaluator;

			updateEvaluatorReferences(copyContext);
		}

		@Override
		public void updateEvaluatorReferences(CopyContext copyContext)
		{
			m_speedOfSoundEvaluator = (ScalarEvaluator)copyContext.updateReference(m_speedOfSoundEvaluator);
			m_relativeVelocityEvaluator = (VectorEvaluator)copyContext.updateReference(m_relativeVelocityEvaluator);
		}

		public Object clone(CopyContext copyContext)
		{
			return new Evaluator(this, copyContext);
		}

		/**
		 * The flag stops a second dispose from closing the children again. Nothing is closed when
		 * disposing is false.
		 */
		@Override
		protected void dispose(boolean disposing)
		{
			if (!m_isDisposed)
			{
				if (disposing)
				{
					m_isDisposed = true;

					m_speedOfSoundEvaluator.close();
					m_relativeVelocityEvaluator.close();
				}
			}
		}

		/**
		 * Availability, time variation and thread safety are combined from both child evaluators
		 * through EvaluatorHelper.
		 */
		@Override
		public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection result)
		{
			return EvaluatorHelper.getAvailabilityIntervals(result, m_speedOfSoundEvaluator, m_relativeVelocityEvaluator);
		}

		@Override
		public boolean isAvailable(@Nonnull JulianDate time)
		{
			return EvaluatorHelper.allEvaluatorsAreAvailable(time, m_speedOfSoundEvaluator, m_relativeVelocityEvaluator);
		}

		@Override
		public boolean getIsTimeVarying()
		{
			return EvaluatorHelper.anyEvaluatorIsTimeVarying(m_speedOfSoundEvaluator, m_relativeVelocityEvaluator);
		}

		@Override
		public boolean getIsThreadSafe()
		{
			return EvaluatorHelper.allEvaluatorsAreThreadSafe(m_speedOfSoundEvaluator, m_relativeVelocityEvaluator);
		}

		/**
		 * Example: a velocity of (300, 400, 0) has magnitude 500, and with a speed of sound of 250
		 * the result is 2.0. Because this is double division, a zero speed of sound gives
		 * infinity, or NaN when the velocity magnitude is also zero.
		 */
		public Double evaluate(@Nonnull JulianDate time)
		{
			double speedOfSound = m_speedOfSoundEvaluator.evaluate(time);
			Cartesian velocity = (Cartesian)m_relativeVelocityEvaluator.evaluate(time);
			return velocity.getMagnitude() / speedOfSound;
		}

		/**
		 * Wraps the single value in a Motion1; derivativeOrder is not read, so no derivatives are
		 * included.
		 */
		@Nonnull
		public Motion1<Double> evaluate(@Nonnull JulianDate time, int derivativeOrder)
		{
			return new Motion1<Double>(new Double[]{evaluate(time)});
		}
	}
}
