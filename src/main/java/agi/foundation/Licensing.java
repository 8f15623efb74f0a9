package agi.foundation;

import agi.foundation.compatibility.ArgumentNullException;

import javax.annotation.Nonnull;

/**
 * Validates the licenses of the components of the library.
 */
public final class Licensing
{
    private Licensing()
    {
    }

    /**
     * Validates the license for a component. No license can be installed in this build, so every
     * component is refused.
     *
     * @param componentName The name of the component, for example
     *            {@link ComponentLibrary#LicenseName}.
     * @throws ArgumentNullException {@code componentName} is null.
     * @throws LicenseException No valid license for the component is available.
     */
    public static void validateComponentLicense(@Nonnull String componentName)
    {
        if (componentName == null)
        {
            throw new ArgumentNullException("componentName");
        }
        throw new LicenseException(Localization.licenseNotAvailable(componentName));
    }
}
