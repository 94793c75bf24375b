/*
 * In-process cache with LRU eviction and expire-after-write, built on an access-ordered
 * LinkedHashMap. Every operation holds one ReentrantLock. get returns a live entry or runs the
 * loader and stores its result. Each write first removes every expired entry.
 */
package kd.bos.entity.meta.resource;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Function;

/**
 * 使用java默认的实现自定义的缓存
 */
class DefaultCustomCache<K, V> implements IMetadataResourceCache<K, V> {
    /**
     * In access order even cache.get moves an entry to the tail, so reads also change the map and
     * must hold the lock.
     */
    private final Map<K, CacheEntry<V>> cache;
    private final int maxSize;
    private final long expireAfterWriteMs;
    private final ReentrantLock lock = new ReentrantLock();


    public DefaultCustomCache(int maxSize, long expireAfterWrite, TimeUnit timeUnit) {
        // 初始化按访问顺序排列的LRU Map
        this.cache = new LinkedHashMap<K, CacheEntry<V>>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, CacheEntry<V>> eldest) {
                return size() > maxSize;
            }
        };
        this.maxSize = maxSize;
        // For example, 10 MINUTES gives 600000 ms.
        this.expireAfterWriteMs = timeUnit.toMillis(expireAfterWrite);
    }


    @Override
    public V get(K key, Function<K, V> loader) {
        final long now = System.currentTimeMillis();
        lock.lock();
        try {
            CacheEntry<V> entry = cache.get(key);

            // 检查缓存是否存在且未过期
            if (entry != null && (now - entry.createTime) < expireAfterWriteMs) {
                entry.accessTime = now; // 更新访问时间
                return entry.value;
            }
            // A null loader returns null and leaves any expired entry in place.
            if (loader == null) {
                return null;
            }
            // The loader runs while the lock is held, so other callers wait for it. If it throws,
            // nothing is stored and finally still releases the lock. A null result is stored and
            // returned.
            V value = loader.apply(key);
            putInternal(key, value, now);
            return value;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void put(K key, V value) {
        lock.lock();
        try {
            putInternal(key, value, System.currentTimeMillis());
        } finally {
            lock.unlock();
        }
    }

    private void putInternal(K key, V value, long timestamp) {
        // 清理过期条目
        cleanupInternal(timestamp);
        // 添加新条目
        cache.put(key, new CacheEntry<>(value, timestamp));
    }

    /**
     * A full scan on every write: cost grows with the number of entries.
     */
    private void cleanupInternal(long now) {
        // 移除过期条目
        cache.entrySet().removeIf(entry -> (now - entry.getValue().createTime) >= expireAfterWriteMs);
    }


    @Override
    public void invalidate(K key) {
        lock.lock();
        try {
            cache.remove(key);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void invalidateAll() {
        lock.lock();
        try {
            cache.clear();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public long size() {
        lock.lock();
        try {
            return cache.size();
        } finally {
            lock.unlock();
        }
    }

    // 内部类：缓存条目包装器
    private static class CacheEntry<V> {
        final V value;
        final long createTime;

        long accessTime; // 最近访问时间

        CacheEntry(V value, long createTime) {
            this.value = value;
            this.createTime = createTime;
            this.accessTime = createTime;
        }
    }

}
