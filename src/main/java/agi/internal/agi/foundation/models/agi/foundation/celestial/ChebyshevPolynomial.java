/*
 * Evaluates a Chebyshev series and its first three derivatives at a point x, using a window of a
 * coefficient array that starts at firstCoefficient. For each order it builds the basis terms
 * T_n(x), or their derivatives, with a three-term recurrence and caches them. It then sums each
 * term times its coefficient from the highest index down. Each derivative's term array is built
 * from the next lower order, so a third-derivative request fills all four caches. setX discards
 * every cache, and a cache is also rebuilt when the coefficient count grows past its length.
 */
package agi.internal.agi.foundation.models.agi.foundation.celestial;

import agi.foundation.compatibility.annotations.Internal;

/** &lowast;&lowast;&lowast;Internal&lowast;&lowast;&lowast; */@Internal public class ChebyshevPolynomial
{
	private double m_x;

	private double[] m_coefficients;

	/**
	 * Index in m_coefficients of the coefficient that multiplies T_0.
	 */
	private int m_firstCoefficient;

	/**
	 * -1 means use every coefficient from m_firstCoefficient to the end of the array.
	 */
	private int m_numCoefficients;

	/**
	 * Cached T_n(x) starting at n = 0; valid for the current x until setX clears it.
	 */
	private double[] m_valueTerms;

	private double[] m_firstDerivativeTerms;

	private double[] m_secondDerivativeTerms;

	private double[] m_thirdDerivativeTerms;

	public ChebyshevPolynomial()
	{
		// Defaults are x = 0, a single zero coefficient and count -1, so the count resolves to 1
		// and the value is 0.
		this(0.0d, new double[]
				{
				0.0d
		}, 0, -1);
	}

	public ChebyshevPolynomial(double x, double[] coefficients, int firstCoefficient, int numCoefficients)
	{
		m_x = x;
		m_coefficients = coefficients;
		m_firstCoefficient = firstCoefficient;
		m_numCoefficients = numCoefficients;
	}

	public final double getX()
	{
		return m_x;
	}

	public final void setX(double value)
	{
		m_x = value;
		m_valueTerms = null;
		m_firstDerivativeTerms = null;
		m_secondDerivativeTerms = null;
		m_thirdDerivativeTerms = null;
	}

	public final double[] getCoefficients()
	{
		return m_coefficients;
	}

	public final void setCoefficients(double[] value)
	{
		m_coefficients = value;
	}

	public final int getFirstCoefficient()
	{
		return m_firstCoefficient;
	}

	public final void setFirstCoefficient(int value)
	{
		m_firstCoefficient = value;
	}

	public final int getNumberOfCoefficients()
	{
		if (m_numCoefficients == -1)
			return m_coefficients.length - getFirstCoefficient();
		return m_numCoefficients;
	}

	public final void setNumberOfCoefficients(int value)
	{
		m_numCoefficients = value;
	}

	public final double getValue()
	{
		checkValueTerms();
		double result = 0.0d;
		for (int i = getNumberOfCoefficients() - 1; i >= 0; --i)
			result += m_valueTerms[i] * m_coefficients[m_firstCoefficient + i];
		return result;
	}

	public final double getFirstDerivative()
	{
		checkFirstDerivativeTerms();
		double result = 0.0d;
		for (int i = getNumberOfCoefficients() - 1; i >= 0; --i)
			result += m_firstDerivativeTerms[i] * m_coefficients[m_firstCoefficient + i];
		return result;
	}

	public final double getSecondDerivative()
	{
		checkSecondDerivativeTerms();
		double result = 0.0d;
		for (int i = getNumberOfCoefficients() - 1; i >= 0; --i)
			result += m_secondDerivativeTerms[i] * m_coefficients[m_firstCoefficient + i];
		return result;
	}

	public final double getThirdDerivative()
	{
		checkThirdDerivativeTerms();
		double result = 0.0d;
		for (int i = getNumberOfCoefficients() - 1; i >= 0; --i)
			result += m_thirdDerivativeTerms[i] * m_coefficients[m_firstCoefficient + i];
		return result;
	}

	private void checkValueTerms()
	{
		// Rebuilt when missing or too short for the current count; an array that is longer than
		// needed is reused as is.
		if (m_valueTerms == null || m_valueTerms.length < getNumberOfCoefficients())
		{
			double xTwo = getX() + getX();
			// At least three slots, so indices 0 to 2 can be written even when fewer than three
			// coefficients are used.
			m_valueTerms = new double[Math.max(3, getNumberOfCoefficients())];
			m_valueTerms[0] = 1.0d;
			m_valueTerms[1] = getX();
			for (int i = 2; i < getNumberOfCoefficients(); ++i)
				m_valueTerms[i] = xTwo * m_valueTerms[i - 1] - m_valueTerms[i - 2];
		}
	}

	private void checkFirstDerivativeTerms()
	{
		if (m_firstDerivativeTerms == null || m_firstDerivativeTerms.length < getNumberOfCoefficients())
		{
			checkValueTerms();
			double xTwo = getX() + getX();
			m_firstDerivativeTerms = new double[Math.max(3, getNumberOfCoefficients())];
			m_firstDerivativeTerms[0] = 0.0d;
			m_firstDerivativeTerms[1] = 1.0d;
			// T'_2 = 4x; later terms follow T'_n = 2x T'_{n-1} + 2 T_{n-1} - T'_{n-2}, which is
			// why the value terms must be built first.
			m_firstDerivativeTerms[2] = xTwo + xTwo;
			for (int i = 3; i < getNumberOfCoefficients(); ++i)
				m_firstDerivativeTerms[i] = xTwo * m_firstDerivativeTerms[i - 1] + 2.0d * m_valueTerms[i - 1] - m_firstDerivativeTerms[i - 2];
		}
	}

	private void checkSecondDerivativeTerms()
	{
		if (m_secondDerivativeTerms == null || m_secondDerivativeTerms.length < getNumberOfCoefficients())
		{
			checkFirstDerivativeTerms();
			double xTwo = getX() + getX();
			m_secondDerivativeTerms = new double[Math.max(3, getNumberOfCoefficients())];
			m_secondDerivativeTerms[0] = 0.0d;
			m_secondDerivativeTerms[1] = 0.0d;
			// T''_2 = 4; this recurrence adds 4 T'_{n-1}, the third-derivative one below adds 6
			// T''_{n-1}, and T'''_n is zero for n below 3.
			m_secondDerivativeTerms[2] = 4.0d;
			for (int i = 3; i < getNumberOfCoefficients(); ++i)
				m_secondDerivativeTerms[i] = xTwo * m_secondDerivativeTerms[i - 1] + 4.0d * m_firstDerivativeTerms[i - 1] - m_secondDerivativeTerms[i - 2];
		}
	}

	private void checkThirdDerivativeTerms()
	{
		if (m_thirdDerivativeTerms == null || m_thirdDerivativeTerms.length < getNumberOfCoefficients())
		{
			checkSecondDerivativeTerms();
			double xTwo = getX() + getX();
			m_thirdDerivativeTerms = new double[Math.max(3, getNumberOfCoefficients())];
			m_thirdDerivativeTerms[0] = 0.0d;
			m_thirdDerivativeTerms[1] = 0.0d;
			m_thirdDerivativeTerms[2] = 0.0d;
			for (int i = 3; i < getNumberOfCoefficients(); ++i)
				m_thirdDerivativeTerms[i] = xTwo * m_thirdDerivativeTerms[i - 1] + 6.0d * m_secondDerivativeTerms[i - 1] - m_thirdDerivativeTerms[i - 2];
		}
	}

}
