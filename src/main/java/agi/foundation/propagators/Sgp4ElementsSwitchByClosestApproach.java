package agi.foundation.propagators;

import agi.foundation.MotionEvaluator1;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.ArrayHelper;
import agi.foundation.compatibility.EventHandler;
import agi.foundation.compatibility.MapHelper;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.numericalmethods.ExtremumType;
import agi.foundation.numericalmethods.JulianDateExtremumFoundEventArgs;
import agi.foundation.numericalmethods.JulianDateFunctionExplorer;
import agi.foundation.numericalmethods.JulianDateFunctionSampling;
import agi.foundation.numericalmethods.JulianDateSampleSuggestionCallback;
import agi.foundation.numericalmethods.JulianDateSimpleFunction;
import agi.foundation.numericalmethods.advanced.IJulianDateFunctionSampler;
import agi.foundation.time.Duration;
import agi.foundation.time.JulianDate;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Generates a pseudo-state from two sets of SGP4 elements by switching between the two element sets using the point at which the element sets are closest together.
 */
public class Sgp4ElementsSwitchByClosestApproach extends Sgp4ElementsSwitching
{
	/**
	 * Initializes a new instance.
	 */
	public Sgp4ElementsSwitchByClosestApproach()
	{
		// The default propagator has no element sets. getSwitchTime fills them in on each call.
		this(new Sgp4Propagator(ArrayHelper.arrayAsList(new Sgp4Elements[0])));
	}

	/**
	 * Initializes a new instance.
	 *
	 * @param propagator The propagator used to compute the method of switching
	 */
	public Sgp4ElementsSwitchByClosestApproach(@Nonnull Sgp4Propagator propagator)
	{
		if (propagator == null)
		{
			throw new ArgumentNullException("propagator");
		}
		// A clone is stored because getSwitchTime clears and replaces the element sets. This keeps
		// the caller's propagator from being changed.
		setPropagator((Sgp4Propagator) propagator.clone(new CopyContext()));
	}
	/**
	 * Gets the propagator used to compute the method of switching.
	 *
	 * @return The propagator
	 */
	public final Sgp4Propagator getPropagator()
	{
		return propagator;
	}
	/**
	 * Sets the propagator used to compute the method of switching.
	 *
	 * @param value The propagator
	 */
	final private void setPropagator(Sgp4Propagator value)
	{
		propagator = value;
	}
	/**
	 * Gets the time at which the switch between element sets occurs.
	 *
	 * @param previous The first element set
	 * @param next The second element set
	 * @return The switch time
	 */
	@Override
	@Nonnull
	public JulianDate getSwitchTime(Sgp4Elements previous, Sgp4Elements next)
	{
		if (previous == null)
		{
			throw new ArgumentNullException("previous");
		}

		if (next == null)
		{
			throw new ArgumentNullException("next");
		}

        final Map<JulianDate, Double> resultSet = new LinkedHashMap<JulianDate, Double>();
        
		// Now initialize the explorer to be used for finding the minimum separation distance between the pseudo-states
		new JulianDateFunctionSampling();
		JulianDateFunctionExplorer explorer = new JulianDateFunctionExplorer();
		final IJulianDateFunctionSampler sampler = new JulianDateFunctionSampling().getFunctionSampler();
		// This forwards each sample request to the sampler created above.
		explorer.setSampleSuggestionCallback(new JulianDateSampleSuggestionCallback(sampler, "getNextSample", new Class[]{ JulianDate.class, JulianDate.class, JulianDate.class}) {
			public JulianDate invoke(JulianDate lastSample, JulianDate startDate, JulianDate stopDate) {
                return sampler.getNextSample(lastSample, startDate, stopDate);
            }
        });

		// Only extrema are wanted, each located to within 1 ms. Endpoint extrema are reported but
		// rejected by the handler below.
		explorer.setExploreExtremaToFindCrossings(false);
		explorer.setFindAllCrossingsPrecisely(false);
		explorer.setFindAllExtremaPrecisely(true);
		explorer.setReportExtremaAtEndpoints(true);
		explorer.setExtremumDateTolerance(Duration.fromSeconds(0.001));

		final JulianDateFunctionExplorer explorerCopy = explorer;
        
         explorerCopy.addLocalExtremumFound(new EventHandler<JulianDateExtremumFoundEventArgs>() {
            @Override
            public void invoke(Object sender, JulianDateExtremumFoundEventArgs args)
            {
                // Only record minima that are not at the endpoints
                if (!args.getFinding().getIsEndpointExtremum() && args.getFinding().getExtremumType() == ExtremumType.MINIMUM)
                {
                	MapHelper.add(resultSet, args.getFinding().getExtremumDate(), args.getFinding().getExtremumValue());
                }
            }
        });

		// First we need to set up a propagator for the first element set
		getPropagator().getElementSets().clear();
		getPropagator().getElementSets().add(previous);
		// This evaluator must be taken while the list holds only previous, before index 0 is
		// overwritten with next.
		final MotionEvaluator1 previousEval = getPropagator().getEvaluator();

		// Now set up a propagator for the second element set
		getPropagator().getElementSets().set(0, next);
		final MotionEvaluator1 nextEval = getPropagator().getEvaluator();



		// Make sure the result set is clear before we start
		resultSet.clear();
		// Add the function to be searched
		explorerCopy.getFunctions().clear();
		explorerCopy.getFunctions().add(new JulianDateSimpleFunction() {
			@Override
			public double invoke(JulianDate date)
			{
				// Squared separation has its minima at the same dates as the distance and needs no
				// square root. The stored values are therefore squared distances.
				return ((Cartesian) previousEval.evaluate(date)).subtract((Cartesian) nextEval.evaluate(date)).getMagnitudeSquared();
			}
		});

		// The search covers only the span between the two epochs.
		explorerCopy.explore(previous.getEpoch(), next.getEpoch());


		// Now that we've reported all of the local minimums, find out which is the global minimum
		// To find the global minimum among all of the local minimums, just find the minimum from the result set
		JulianDate switchDate = next.getEpoch();
		// If no interior minimum was found, the switch date stays at next's epoch, the same result
		// as switching by epoch.
		double switchDistance = Double.MAX_VALUE;

		for (Map.Entry<JulianDate, Double> e:resultSet.entrySet())
		{
			// The strict comparison keeps the first of several equal minima, in the order they
			// were reported.
			if (e.getValue() < switchDistance)
			{
                switchDate = e.getKey();
				switchDistance = e.getValue();
			}
		}

		return switchDate;

	}

	private Sgp4Propagator propagator;
}
