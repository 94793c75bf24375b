/*
 * Stand-in for the platform cache's CacheLoader: computes a value that is missing from a cache.
 */
package kd.bos.cache;

@FunctionalInterface
public interface CacheLoader<V> {
    V load();
}
