package agi.foundation.celestial;

import agi.foundation.compatibility.annotations.Internal;

@Internal
@Deprecated
public class ChebyshevPolynomial
{
    // Summary:
    //     Initializes a new instance of the agi.foundation.celestial.ChebyshevPolynomial class.
    public ChebyshevPolynomial()
    {
        // A count of -1 makes the count follow the array length, so this uses the one-element
        // array starting at index 0.
        this(0.0, new double[] { 0 }, 0, -1);
    }

    // Summary:
    //     Initializes a new instance of the agi.foundation.celestial.ChebyshevPolynomial class.
    //
    // Parameters:
    //   xValue:
    //     Independent variable. This number should be normalized between -1 and 1.
    //
    //   coefficients:
    //     Values of the coefficients.
    //
    //   firstCoefficient:
    //     The first coefficient to use.
    //
    //   numberOfCoefficients:
    //     Specifies the number of coefficients to use or -1 if the last coefficient in
    //     the array should be used.
    public ChebyshevPolynomial(double xValue, double[] coefficients, int firstCoefficient, int numberOfCoefficients)
    {
        this.m_x = xValue;
        this.m_coefficients = coefficients;
        this.m_firstCoefficient = firstCoefficient;
        this.m_numCoefficients = numberOfCoefficients;
    }

    // Summary:
    //     Gets the independent variable. This number should be normalized between -1
    //     and 1.
    public final double getX()
    {
        return this.m_x;
    }

    public final void setX(double value)
    {
        this.m_x = value;
        // The cached term arrays depend on x, so they are dropped here and rebuilt on the next
        // evaluation.
        this.m_valueTerms = null;
        this.m_firstDerivativeTerms = null;
        this.m_secondDerivativeTerms = null;
        this.m_thirdDerivativeTerms = null;
    }

    // Summary:
    //     Gets the coefficients.
    public final double[] getCoefficients()
    {
        return m_coefficients;
    }

    public final void setCoefficients(double[] value)
    {
        this.m_coefficients = value;
    }

    // Summary:
    //     Gets the first coefficient to use.
    public final int getFirstCoefficient()
    {
        return m_firstCoefficient;
    }

    public final void setFirstCoefficient(int value)
    {
        this.m_firstCoefficient = value;
    }

    // Summary:
    //     Gets the number of coefficients that will be used. If the stored number is -1,
    //     all coefficients from the first coefficient to the end of the array are used.
    public final int getNumberOfCoefficients()
    {
        // -1 means "to the end of the array". For example, a length of 10 with a first coefficient
        // of 3 gives 7.
        if (this.m_numCoefficients == -1)
        {
            return m_coefficients.length - getFirstCoefficient();
        }

        return this.m_numCoefficients;
    }

    public final void setNumberOfCoefficients(int value)
    {
        this.m_numCoefficients = value;
    }

    // Summary:
    //     Evaluate the value of the polynomial.
    //
    // Returns:
    //     The value of the polynomial at the specified x value and with the specified
    //     coefficients.
    public final double getValue()
    {
        checkValueTerms();
        double result = 0d;

        // Term i is paired with coefficient m_firstCoefficient + i. The term arrays start at index
        // 0, but the coefficients are offset.
        int i = getNumberOfCoefficients() - 1;
        while (i >= 0)
        {
            result += m_valueTerms[i] * m_coefficients[m_firstCoefficient + i];
            i--;
        }

        return result;
    }

    // Summary:
    //     Evaluate the value of the derivative of the polynomial.
    //
    // Returns:
    //     The value of the first derivative of the polynomial at the specified x value
    //     and with the specified coefficients.
    public final double getFirstDerivative()
    {
        checkFirstDerivativeTerms();
        double result = 0d;

        int i = getNumberOfCoefficients() - 1;
        while (i >= 0)
        {
            result += m_firstDerivativeTerms[i] * m_coefficients[m_firstCoefficient + i];
            i--;
        }

        return result;
    }

    // Summary:
    //     Evaluate the value of the second derivative of the polynomial.
    //
    // Returns:
    //     The value of the second derivative of the polynomial at the specified x value
    //     and with the specified coefficients.
    public final double getSecondDerivative()
    {
        checkSecondDerivativeTerms();
        double result = 0d;

        int i = getNumberOfCoefficients() - 1;
        while (i >= 0)
        {
            result += m_secondDerivativeTerms[i] * m_coefficients[m_firstCoefficient + i];
            i--;
        }

        return result;
    }

    // Summary:
    //     Evaluate the value of the third derivative of the polynomial.
    //
    // Returns:
    //     The value of the third derivative of the polynomial at the specified x value
    //     and with the specified coefficients.
    public final double getThirdDerivative()
    {
        checkThirdDerivativeTerms();
        double result = 0d;

        int i = getNumberOfCoefficients() - 1;
        while (i >= 0)
        {
            result += m_thirdDerivativeTerms[i] * m_coefficients[m_firstCoefficient + i];
            i--;
        }

        return result;
    }

    /**
     * Builds T_i(x) once with T_0 = 1, T_1 = x and T_i = 2x T_(i-1) - T_(i-2), and keeps it until
     * setX or until the count outgrows it. Indices 0 to 2 are always allocated, so a count below
     * three works too. Worked example for x = 0.5: 1, 0.5, -0.5, -1.
     */
    private final void checkValueTerms()
    {
        if (m_valueTerms == null || m_valueTerms.length < getNumberOfCoefficients())
        {
            double twoX = getX() + getX();

            m_valueTerms = new double[Math.max(3, getNumberOfCoefficients())];
            m_valueTerms[0] = 1.0;
            m_valueTerms[1] = getX();

            for (int i = 2; i < getNumberOfCoefficients(); i++)
            {
                m_valueTerms[i] = twoX * m_valueTerms[i - 1] - m_valueTerms[i - 2];
            }
        }
    }

    /**
     * Differentiating the value recurrence gives T'_i = 2x T'_(i-1) + 2 T_(i-1) - T'_(i-2), with
     * T'_2 = 4x. The value terms must exist first because the loop reads them. Index 2 is always
     * written, which the allocation of at least three entries allows.
     */
    private final void checkFirstDerivativeTerms()
    {
        if (m_firstDerivativeTerms == null || m_firstDerivativeTerms.length < getNumberOfCoefficients())
        {
            checkValueTerms();
            double twoX = getX() + getX();

            m_firstDerivativeTerms = new double[Math.max(3, getNumberOfCoefficients())];
            m_firstDerivativeTerms[0] = 0d;
            m_firstDerivativeTerms[1] = 1d;
            m_firstDerivativeTerms[2] = twoX + twoX;

            for (int i = 3; i < getNumberOfCoefficients(); i++)
            {
                m_firstDerivativeTerms[i] = twoX * m_firstDerivativeTerms[i - 1] +
                        2 * m_valueTerms[i - 1] - m_firstDerivativeTerms[i - 2];
            }
        }
    }

    /**
     * Differentiating again turns the middle factor into 4 T'_(i-1). T''_2 is the constant 4, and
     * T_0 and T_1 have no second derivative.
     */
    private final void checkSecondDerivativeTerms()
    {
        if (m_secondDerivativeTerms == null || m_secondDerivativeTerms.length < getNumberOfCoefficients())
        {
            checkFirstDerivativeTerms();
            double twoX = getX() + getX();

            m_secondDerivativeTerms = new double[Math.max(3, getNumberOfCoefficients())];
            m_secondDerivativeTerms[0] = 0d;
            m_secondDerivativeTerms[1] = 0d;
            m_secondDerivativeTerms[2] = 4d;

            for (int i = 3; i < getNumberOfCoefficients(); i++)
            {
                m_secondDerivativeTerms[i] = twoX * m_secondDerivativeTerms[i - 1] +
                        4d * m_firstDerivativeTerms[i - 1] - m_secondDerivativeTerms[i - 2];
            }
        }
    }

    /**
     * The third derivative adds 6 T''_(i-1). The first three terms are zero because T_0 through
     * T_2 have degree two or less.
     */
    private final void checkThirdDerivativeTerms()
    {
        if (m_thirdDerivativeTerms == null || m_thirdDerivativeTerms.length < getNumberOfCoefficients())
        {
            checkSecondDerivativeTerms();
            double twoX = getX() + getX();

            m_thirdDerivativeTerms = new double[Math.max(3, getNumberOfCoefficients())];
            m_thirdDerivativeTerms[0] = 0d;
            m_thirdDerivativeTerms[1] = 0d;
            m_thirdDerivativeTerms[2] = 0d;

            for (int i = 3; i < getNumberOfCoefficients(); i++)
            {
                m_thirdDerivativeTerms[i] = twoX * m_thirdDerivativeTerms[i - 1] +
                        6d * m_secondDerivativeTerms[i - 1] - m_thirdDerivativeTerms[i - 2];
            }
        }
    }

    private double m_x;
    private double[] m_coefficients;
    private int m_firstCoefficient;
    private int m_numCoefficients;
    private double[] m_valueTerms;
    private double[] m_firstDerivativeTerms;
    private double[] m_secondDerivativeTerms;
    private double[] m_thirdDerivativeTerms;
}
