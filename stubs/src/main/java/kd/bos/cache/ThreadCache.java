/*
 * Stand-in for the platform's ThreadCache: a map per thread, for values that live as long as the
 * current request's thread.
 */
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;

public final class ThreadCache {
    private static final ThreadLocal<Map<Object, Object>> VALUES = ThreadLocal.withInitial(HashMap::new);

    private ThreadCache() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(Object key) {
        return (T) VALUES.get().get(key);
    }

    /** Returns the value under the key, loading and keeping it first when there is none. */
    @SuppressWarnings("unchecked")
    public static <T> T get(Object key, CacheLoader<T> loader) {
        Map<Object, Object> values = VALUES.get();
        if (values.containsKey(key)) {
            return (T) values.get(key);
        }
        T value = loader.load();
        values.put(key, value);
        return value;
    }

    public static void put(Object key, Object value) {
        VALUES.get().put(key, value);
    }

    public static void remove(Object key) {
        VALUES.get().remove(key);
    }
}
