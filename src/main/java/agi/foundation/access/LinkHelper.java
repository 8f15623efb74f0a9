package agi.foundation.access;

import agi.foundation.IServiceProvider;
import agi.foundation.TypeLiteral;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.infrastructure.ServiceHelper;

import javax.annotation.Nonnull;

/**
 * Helper methods for links.
 */
public final class LinkHelper
{
    private LinkHelper()
    {
    }

    /**
     * Gets the {@link ILinkService} of a link, throwing if the link does not provide it.
     *
     * @param link The link.
     * @return The link service.
     */
    @Nonnull
    public static ILinkService getLinkService(IServiceProvider link)
    {
        if (link == null)
        {
            throw new ArgumentNullException("link");
        }
        return ServiceHelper.getService(new TypeLiteral<ILinkService>() {}, link);
    }
}
