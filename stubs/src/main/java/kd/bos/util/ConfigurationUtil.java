/*
 * Stand-in for the platform's configuration centre: settings are JVM system properties. A
 * listener that observes a key is kept; this single process changes no setting at run time, so
 * none is called back.
 */
package kd.bos.util;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public final class ConfigurationUtil {
    private static final Map<String, List<ConfigurationChangeListener>> LISTENERS = new ConcurrentHashMap<>();

    private ConfigurationUtil() {
    }

    public static String getString(String key) {
        return System.getProperty(key);
    }

    public static void observeChange(String key, ConfigurationChangeListener listener) {
        LISTENERS.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(listener);
    }

    /** Hands the current integer value of the key, or the default, to the listener, and keeps it. */
    public static void observeInteger(String key, int defaultValue, Consumer<Object> listener) {
        listener.accept(Integer.getInteger(key, defaultValue));
        observeChange(key, (k, newValue) -> listener.accept(newValue));
    }
}
