/*
 * Stand-in for the script engine's registry of limit settings: a registered class's static
 * LimiterIntConfig fields are kept by key.
 */
package kd.bos.dataentity.limiter;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class LimiterIntConfigRegistry {
    private static final Map<String, LimiterIntConfig> CONFIGS = new ConcurrentHashMap<>();

    private LimiterIntConfigRegistry() {
    }

    public static void register(Class<?> provider) {
        for (Field field : provider.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == LimiterIntConfig.class) {
                try {
                    field.setAccessible(true);
                    LimiterIntConfig config = (LimiterIntConfig) field.get(null);
                    CONFIGS.put(config.getKey(), config);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
