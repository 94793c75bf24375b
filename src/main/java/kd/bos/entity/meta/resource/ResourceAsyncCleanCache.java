/*
 * Caches values per key, with expiry measured from creation time. get returns an unexpired entry
 * directly; otherwise ConcurrentHashMap.compute reloads that key atomically, keeps an unexpired
 * entry when the loader throws, and leaves no mapping when no value can be produced. A counter
 * tracks entries; when it reaches maxSize a new background thread removes expired entries while
 * the current load proceeds anyway, so maxSize is not a hard cap. size() reports the map's own
 * count.
 */
package kd.bos.entity.meta.resource;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

/**
 * 异步清理缓存
 */
class ResourceAsyncCleanCache <K, V> implements IMetadataResourceCache<K, V> {
    private final ConcurrentHashMap<K, CacheEntry<V>> cache;
    private final int maxSize;
    private final long expireAfterWriteMs;
    private final AtomicLong size = new AtomicLong(0);

    public ResourceAsyncCleanCache(int maxSize, long expireAfterWrite, TimeUnit timeUnit) {
        this.cache = new ConcurrentHashMap<>();
        this.maxSize = maxSize;
        this.expireAfterWriteMs = timeUnit.toMillis(expireAfterWrite);
    }
    
    @Override
    public V get(K key, Function<K, V> loader) {
        long now = System.currentTimeMillis();
        
        // 1. 检查当前 key 是否过期
        CacheEntry<V> entry = cache.get(key);
        if (entry != null) {
            // Valid while the age is strictly below the window; e.g. with a 5-minute expiry
            // (300000 ms), an entry created at t is served through t+299999 ms.
            if (now - entry.createTime < expireAfterWriteMs) {
                entry.accessTime = now;
                return entry.value;  // 有效的非过期数据
            }
            // 过期则移除
            if (cache.remove(key, entry)) {
                size.decrementAndGet();
            }
        }
        // Returning null from compute removes the key's mapping, so a failed load leaves no entry
        // behind.
        CacheEntry<V> newEntry = cache.compute(key, (k, existing) -> {
            long currentTime = System.currentTimeMillis();

            // 再次 Double Check 防止已经被更新有效的
            if (existing != null && currentTime - existing.createTime < expireAfterWriteMs) {
                return existing;
            }
            if (existing != null) {
                size.decrementAndGet();
            }
            // 2. 检查容量限制
            if (size.get() >= maxSize) {
                asyncCleanup(); // 异步清理
            }
            if (loader != null) {
                try {
                    V value = loader.apply(k);
                    size.incrementAndGet();
                    return new CacheEntry<>(value, currentTime);
                } catch (Exception e) {
                    // 若当前有未过期的旧数据，则继续使用旧数据
                    if (existing != null && currentTime - existing.createTime < expireAfterWriteMs) {
                        return existing;
                    }
                    // 本身没有有效的旧数据，则返回 null
                    return null;
                }
            }
            // loader null,且无有效数据
            return null;
        });
        // A stored null value and a missing entry look the same to the caller.
        return (newEntry != null && newEntry.value != null) ? newEntry.value : null;
    }

    private void asyncCleanup() {
        // 异步执行清理
        new Thread(() -> {
            long now = System.currentTimeMillis();
            cache.entrySet().removeIf(entry -> {
                boolean expired = now - entry.getValue().createTime >= expireAfterWriteMs;
                if (expired) {
                    size.decrementAndGet();
                }
                return expired;
            });
        }).start();
    }

    
    @Override
    public void put(K key, V value) {
        long now = System.currentTimeMillis();
        // Overwrites any existing entry with a fresh creation time, which restarts its expiry.
        if (cache.put(key, new CacheEntry<>(value, now)) == null) {
            size.incrementAndGet();
        }

        // 超过容量时异步清理
        if (size.get() > maxSize) {
            asyncCleanup();
        }
    }
    
    @Override
    public void invalidate(K key) {
        if (cache.remove(key) != null) {
            size.decrementAndGet();
        }
    }
    
    @Override
    public void invalidateAll() {
        cache.clear();
        size.set(0);
    }
    
    @Override
    public long size() {
        return cache.size();
    }
    
    private static class CacheEntry<V> {
        final V value;
        final long createTime;
        long accessTime; // 可选：记录最后访问时间
        
        CacheEntry(V value, long createTime) {
            this.value = value;
            this.createTime = createTime;
            this.accessTime = createTime;
        }
    }
    
}
