package agi.foundation.compatibility;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.annotation.Nonnull;

/**
 Loads the library's localized string resources.
 */
public final class ResourceBundleHelper
{
    private ResourceBundleHelper()
    {
    }

    /**
     Gets a resource bundle for the current locale. The name is a plain
     {@link ResourceBundle} base name: "AGI.Foundation.Stk.ModelsLocalization" is read from the
     class path resource "AGI/Foundation/Stk/ModelsLocalization.properties" (or a localized
     variant such as "..._fr.properties").

     @param baseName The base name of the bundle.
     @return The bundle.
     @throws java.util.MissingResourceException if no bundle has the name.
     */
    @Nonnull
    public static ResourceBundle getBundle(@Nonnull String baseName)
    {
        if (baseName == null)
        {
            throw new ArgumentNullException("baseName");
        }
        return ResourceBundle.getBundle(baseName, Locale.getDefault(), ResourceBundleHelper.class.getClassLoader());
    }
}
