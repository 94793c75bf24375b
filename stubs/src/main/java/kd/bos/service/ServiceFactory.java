/*
 * Stand-in for the platform's service locator. The platform finds a micro-service by its
 * interface; here the one stand-in implementation of interface a.b.IFoo (or a.b.Foo) is the
 * class a.b.FooImpl beside it, created once.
 */
package kd.bos.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ServiceFactory {
    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    private ServiceFactory() {
    }

    public static <T> T getService(Class<T> type) {
        return type.cast(SERVICES.computeIfAbsent(type, ServiceFactory::create));
    }

    private static Object create(Class<?> type) {
        String name = type.getSimpleName();
        if (name.length() > 1 && name.charAt(0) == 'I' && Character.isUpperCase(name.charAt(1))) {
            name = name.substring(1);
        }
        String implName = type.getPackage().getName() + "." + name + "Impl";
        try {
            return Class.forName(implName).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No service implementation " + implName + " for " + type.getName(), e);
        }
    }
}
