package agi.foundation;

import java.lang.reflect.Field;

/**
 * Test-only helper: marks the library's components as already validated, so that tests begin
 * behind the licence check. Nothing in the main code can do this.
 */
public final class TestLicense
{
    private TestLicense()
    {
    }

    /**
     * Sets the once-only flags of {@link ComponentLibrary} as if both licences had been validated.
     */
    public static void markValidated()
    {
        setFlag("s_licenseChecked", true);
        setFlag("s_segmentPropagationLicenseChecked", true);
    }

    /**
     * Clears the flags again, so the next licensed constructor runs the check.
     */
    public static void clear()
    {
        setFlag("s_licenseChecked", false);
        setFlag("s_segmentPropagationLicenseChecked", false);
    }

    private static void setFlag(String name, boolean value)
    {
        try
        {
            Field field = ComponentLibrary.class.getDeclaredField(name);
            field.setAccessible(true);
            field.setBoolean(null, value);
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
