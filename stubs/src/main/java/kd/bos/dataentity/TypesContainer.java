/*
 * Stand-in for the data-entity layer's TypesContainer: classes looked up by name once and kept.
 */
package kd.bos.dataentity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TypesContainer {
    private static final Map<String, Class<?>> TYPES = new ConcurrentHashMap<>();

    private TypesContainer() {
    }

    /** The class of that name, or null when there is none. */
    public static Class<?> getOrRegister(String className) {
        Class<?> type = TYPES.get(className);
        if (type == null) {
            try {
                ClassLoader loader = Thread.currentThread().getContextClassLoader();
                type = Class.forName(className, true, loader != null ? loader : TypesContainer.class.getClassLoader());
            } catch (ClassNotFoundException | LinkageError e) {
                return null;
            }
            TYPES.put(className, type);
        }
        return type;
    }

    /** A new instance of the named class, made with its no-argument constructor. */
    public static Object createInstance(String className) {
        Class<?> type = getOrRegister(className);
        if (type == null) {
            throw new IllegalArgumentException("class not found: " + className);
        }
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + className, e);
        }
    }
}
