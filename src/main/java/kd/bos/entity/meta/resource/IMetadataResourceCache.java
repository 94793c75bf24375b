/*
 * Loader-backed metadata resource cache with direct put, invalidation by key or all at once, and a
 * size count; DefaultCustomCache implements it.
 */
package kd.bos.entity.meta.resource;

import java.util.function.Function;

public interface IMetadataResourceCache<K, V> {

    V get(K key, Function<K, V> loader);

    void put(K key, V value);

    /**
     * 根据key 失效此对象
     */
    void invalidate(K key);

    /**
     * 失效所有对象
     */
    void invalidateAll();

    /**
     * 获取缓存大小
     */
    long size();

}
