/*
 * Stand-in for the platform cache's ValueHolder: how a local cache holds the values put into it.
 * holdValue gives the object the cache stores, which the cache hands back on a read.
 */
package kd.bos.cache.ehcache.valueholder;

public interface ValueHolder {
    Object holdValue(Object value);
}
