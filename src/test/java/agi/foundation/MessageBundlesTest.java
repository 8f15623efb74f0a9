package agi.foundation;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.junit.jupiter.api.Test;

/**
 * Every message getter finds its key in the bundle that ships with the code, so an error path
 * formats its message instead of failing on a missing resource.
 */
class MessageBundlesTest
{
    @Test
    void everyMessageGetterFindsItsKey() throws Exception
    {
        String[] packages = { "celestial", "coverage", "geometry", "propagators", "segmentpropagation", "stk",
                              "stoppingconditions", "terrain" };
        for (String name : packages)
        {
            checkGetters(Class.forName("agi.foundation." + name + ".ModelsLocalization"));
        }
        checkGetters(Localization.class);
    }

    private static void checkGetters(Class<?> type) throws Exception
    {
        for (Method method : type.getMethods())
        {
            if (Modifier.isStatic(method.getModifiers()) && method.getReturnType() == String.class
                && method.getParameterCount() == 0 && method.getName().startsWith("get"))
            {
                String message = (String) method.invoke(null);
                assertFalse(message == null || message.isEmpty(), type.getName() + "." + method.getName());
            }
        }
    }
}
