package agi.foundation.infrastructure;

import agi.foundation.IServiceProvider;
import agi.foundation.Localization;
import agi.foundation.TypeLiteral;
import agi.foundation.compatibility.ArgumentNullException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Helpers for finding services on an {@link IServiceProvider}.
 */
public final class ServiceHelper
{
    private ServiceHelper()
    {
    }

    /**
     * Gets a service that the provider must provide.
     *
     * @param serviceType The type of the service.
     * @param provider The provider.
     * @param <T> The type of the service.
     * @return The service.
     * @throws ArgumentNullException {@code serviceType} or {@code provider} is null.
     * @throws ServiceNotAvailableException The provider does not provide the service.
     */
    @Nonnull
    public static <T> T getService(@Nonnull TypeLiteral<T> serviceType, @Nonnull IServiceProvider provider)
    {
        if (serviceType == null)
        {
            throw new ArgumentNullException("serviceType");
        }
        if (provider == null)
        {
            throw new ArgumentNullException("provider");
        }
        Class<?> type = serviceType.asClass();
        Object service = provider.getService(type);
        if (service == null)
        {
            throw new ServiceNotAvailableException(Localization.serviceNotAvailable(type.getName()));
        }
        @SuppressWarnings("unchecked")
        T result = (T) type.cast(service);
        return result;
    }

    /**
     * Finds a service that an object provides by implementing it: returns the object if it is an
     * instance of the service type.
     *
     * @param serviceType The type of the service.
     * @param instance The object.
     * @return {@code instance} if it implements the service, otherwise null.
     * @throws ArgumentNullException {@code serviceType} is null.
     */
    @Nullable
    public static Object locateService(@Nonnull Class<?> serviceType, @Nullable Object instance)
    {
        if (serviceType == null)
        {
            throw new ArgumentNullException("serviceType");
        }
        return serviceType.isInstance(instance) ? instance : null;
    }

    /**
     * Thrown when a required service is not provided.
     */
    public static final class ServiceNotAvailableException extends IllegalStateException
    {
        private static final long serialVersionUID = 1L;

        /**
         * Initializes a new instance.
         *
         * @param message The message.
         */
        public ServiceNotAvailableException(String message)
        {
            super(message);
        }
    }
}
