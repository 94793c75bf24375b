/*
 * Stand-in for the platform cache's LocalMemoryCache: a cache of this process, keyed by string.
 */
package kd.bos.cache;

public interface LocalMemoryCache {
    void put(String key, Object value);

    Object get(String key);

    void remove(String... keys);

    /** Removes the fields from the value under the key when that value is a map. */
    void removeMapFields(String key, String... fields);

    void clear();
}
