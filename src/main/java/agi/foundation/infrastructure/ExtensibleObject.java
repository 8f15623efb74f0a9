package agi.foundation.infrastructure;

import agi.foundation.IServiceProvider;
import agi.foundation.compatibility.ArgumentNullException;

import java.lang.reflect.Constructor;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Base class for definitional objects that provide services ({@link IServiceProvider}): an
 * object provides every service interface it implements.
 */
public abstract class ExtensibleObject extends DefinitionalObject implements IServiceProvider
{
    /**
     * Initializes a new instance.
     */
    protected ExtensibleObject()
    {
    }

    /**
     * Initializes a new instance as a copy of an existing one.
     *
     * @param existingInstance The instance to copy.
     * @param context The context of the copy.
     */
    protected ExtensibleObject(@Nonnull ExtensibleObject existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
    }

    /**
     * Clones this object. This implementation suits classes without state of their own: it
     * creates a new instance of the class with its no-argument constructor. Classes with state
     * override it.
     *
     * @param context The context of the copy.
     * @return The copy.
     * @throws UnsupportedOperationException The class has no no-argument constructor.
     */
    @Override
    public Object clone(@Nonnull CopyContext context)
    {
        if (context == null)
        {
            throw new ArgumentNullException("context");
        }
        try
        {
            Constructor<? extends ExtensibleObject> constructor = getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            ExtensibleObject copy = constructor.newInstance();
            context.addObjectMapping(this, copy);
            return copy;
        }
        catch (ReflectiveOperationException e)
        {
            throw new UnsupportedOperationException(getClass().getName() + " must override clone.", e);
        }
    }

    /**
     * Gets the object providing a service: this object if it implements the service type.
     *
     * @param serviceType The type of the service.
     * @return This object, or null if it does not provide the service.
     */
    @Nullable
    @Override
    public Object getService(@Nonnull Class<?> serviceType)
    {
        return ServiceHelper.locateService(serviceType, this);
    }

    @Override
    protected final boolean checkForSameDefinition(DefinitionalObject other)
    {
        return other instanceof ExtensibleObject && checkForSameDefinition((ExtensibleObject) other);
    }

    /**
     * Checks whether another extensible object has the same definition as this one.
     *
     * @param other The object to compare with.
     * @return true if the two are defined identically.
     */
    protected abstract boolean checkForSameDefinition(ExtensibleObject other);

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(1543890103, super.computeCurrentDefinitionHashCode());
    }
}
