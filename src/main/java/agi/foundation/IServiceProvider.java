package agi.foundation;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An object that provides services: other objects, usually itself, implementing a requested
 * interface (for example the point that gives its location).
 */
public interface IServiceProvider
{
    /**
     * Gets the object that provides the requested service.
     *
     * @param serviceType The type of the service, usually an interface.
     * @return The object providing the service, or null if this provider does not provide it.
     */
    @Nullable
    Object getService(@Nonnull Class<?> serviceType);
}
