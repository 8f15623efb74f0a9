package agi.foundation.compatibility;

import javax.annotation.Nonnull;

/**
 The styles permitted in numeric strings passed to the parse methods of {@link DoubleHelper} and
 {@link IntHelper}. Styles are combined with {@link #of(NumberStyles...)}.
 */
public final class NumberStyles
{
    private NumberStyles(int value)
    {
        m_value = value;
    }

    /**
     Leading white space is allowed.
     */
    @Nonnull
    public static final NumberStyles ALLOW_LEADING_WHITE = new NumberStyles(0x1);

    /**
     Trailing white space is allowed.
     */
    @Nonnull
    public static final NumberStyles ALLOW_TRAILING_WHITE = new NumberStyles(0x2);

    /**
     A leading sign is allowed.
     */
    @Nonnull
    public static final NumberStyles ALLOW_LEADING_SIGN = new NumberStyles(0x4);

    /**
     A trailing sign is allowed.
     */
    @Nonnull
    public static final NumberStyles ALLOW_TRAILING_SIGN = new NumberStyles(0x8);

    /**
     A decimal point is allowed.
     */
    @Nonnull
    public static final NumberStyles ALLOW_DECIMAL_POINT = new NumberStyles(0x20);

    /**
     Group separators are allowed in the integer part.
     */
    @Nonnull
    public static final NumberStyles ALLOW_THOUSANDS = new NumberStyles(0x40);

    /**
     An exponent ("e" or "E", an optional sign and digits) is allowed.
     */
    @Nonnull
    public static final NumberStyles ALLOW_EXPONENT = new NumberStyles(0x80);

    /**
     Leading and trailing white space and a leading sign are allowed.
     */
    @Nonnull
    public static final NumberStyles INTEGER = new NumberStyles(0x1 | 0x2 | 0x4);

    /**
     Leading and trailing white space, a leading sign, a decimal point and an exponent are allowed.
     */
    @Nonnull
    public static final NumberStyles FLOAT = new NumberStyles(0x1 | 0x2 | 0x4 | 0x20 | 0x80);

    /**
     Combines styles.

     @param styles The styles.
     @return The style that allows everything any of them allows.
     */
    @Nonnull
    public static NumberStyles of(@Nonnull NumberStyles... styles)
    {
        int value = 0;
        for (NumberStyles style : styles)
        {
            value |= style.m_value;
        }
        return new NumberStyles(value);
    }

    /**
     Determines whether this style allows everything another style allows.

     @param style The other style.
     @return {@code true} if all flags of the other style are set.
     */
    public boolean contains(@Nonnull NumberStyles style)
    {
        return (m_value & style.m_value) == style.m_value;
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof NumberStyles && ((NumberStyles) obj).m_value == m_value;
    }

    @Override
    public int hashCode()
    {
        return m_value;
    }

    private final int m_value;
}
