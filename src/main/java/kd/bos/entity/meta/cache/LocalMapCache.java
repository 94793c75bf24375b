/*
 * Keeps cache entries in a concurrent map and tracks key order in a deque, bounded by the
 * configured maximum item count. Each put moves its key to the head of the deque, and once the
 * size exceeds the limit the key the strategy picks from the tail is evicted. Reads do not touch
 * the deque, so the order reflects puts only. Remove, removeMapFields and clear act locally and
 * then broadcast the same operation to other nodes through MapLocalCacheClusterNotify, unless the
 * config turns that off.
 */
package kd.bos.entity.meta.cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

import kd.bos.cache.LocalCacheMonitorInfo;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.cache.ehcache.valueholder.NormalValueHolder;
import kd.bos.cache.ehcache.valueholder.SoftValueHolder;
import kd.bos.cache.ehcache.valueholder.ValueHolder;
import kd.bos.entity.MapLocalCacheClusterNotify;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.ehcache.sizeof.SizeOf;
import org.ehcache.sizeof.impl.UnsafeSizeOf;

class LocalMapCache implements LocalMemoryCache {

    private static Log log = LogFactory.getLog(LocalMapCache.class);

    private final Map<String, CacheItem<Object>> cache;
    /**
     * Holds each key at most once, with the most recently put key at the head; put, remove and
     * eviction keep it in step with the map.
     */
    private final ConcurrentLinkedDeque<String> accessQueue;
    private final ReentrantLock lock = new ReentrantLock();
    private final int maxCapacity;
    private final EvictionStrategy strategy;
    private String region = "";
    private String type = "";
    private final LocalCacheConfigInfo cacheConfig;
    private SizeOf sizeof;

    private EvictionStrategy getStrategy() {
        return new LRUEvictionStrategy();
    }

    private ValueHolder getValueHolder() {
        if (cacheConfig != null && !cacheConfig.isSendNotifySync()) {
            //只缓存在本机，不需考虑序列化失败
            return new SoftValueHolder();
        }
        //默认使用这个，避免序列化问题
        return new NormalValueHolder();
    }

    /**
     * info must be non-null, since its max item size is read here and its sendNotifySync flag on
     * every remove and clear.
     */
    public LocalMapCache(String region, String type, LocalCacheConfigInfo info) {
        this.cache = new ConcurrentHashMap<>();
        this.accessQueue = new ConcurrentLinkedDeque<>();
        this.maxCapacity = info.getMaxItemSize();
        this.strategy = getStrategy();
        this.region = region;
        this.type = type;
        this.cacheConfig = info;
        this.sizeof = new UnsafeSizeOf();
    }

    @Override
    public void put(String key, Object value) {
        lock.lock();
        try {
            // Drops the key's old position first, so a key that is put again is not listed twice
            // in the deque.
            if (cache.containsKey(key)) {
                accessQueue.remove(key);
            }
            // 将新元素插入到链表头部
            accessQueue.addFirst(key);
            cache.put(key, new CacheItem<Object>(getValueHolder().holdValue(value)));
            // Eviction runs only after the new item is stored, so the size can briefly be one
            // above the limit. For example, with a limit of 2, putting a, b and c leaves b and c,
            // because a sits at the tail.
            if (cache.size() > maxCapacity) {
                String evictKey = strategy.findEvictKey(cache, accessQueue);
                if (evictKey != null) {
                    cache.remove(evictKey);
                    accessQueue.remove(evictKey);
                }
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public Object get(String key) {
        CacheItem<Object> item = cache.get(key);
        if (item == null) {
            return null;
        }
        return item.getValue();
    }

    public Map<String, Object> get(String... keys) {
        if (keys == null || keys.length == 0) {
            // A null or empty key array gives an immutable empty map.
            return Collections.EMPTY_MAP;
        }
        Map<String, Object> m = new HashMap<>(1);
        for (String key : keys) {
            CacheItem<Object> item = cache.get(key);
            if (item == null) {
                // Missing keys still appear in the result with a null value, so every requested
                // key has an entry.
                m.put(key, null);
            } else {
                m.put(key, item.getValue());
            }
        }
        return m;
    }

    @Override
    public void remove(String... keys) {
        if (keys == null || keys.length == 0) {
            return;
        }
        //通知其他机器删除本地缓存
        List<String> notifyKeys = new ArrayList<>(2);
        for (String key : keys) {
            cache.remove(key);
            notifyKeys.add(key);
            accessQueue.remove(key);
        }
        if (cacheConfig.isSendNotifySync()) {
            //通知其他机器删除本地缓存
            MapLocalCacheClusterNotify.notifySync("remove", region, type, cacheConfig, notifyKeys);
        }
    }

    @Override
    public void removeMapFields(String key, String... fields) {
        CacheItem<Object> item = cache.get(key);
        if (item == null) {
            // The notification is sent even without a local entry, so other nodes that hold the
            // key still drop the fields.
            if (cacheConfig.isSendNotifySync()) {
                //通知其他机器删除本地缓存
                MapLocalCacheClusterNotify.notifySync("removeMapFields", region, type, cacheConfig, key, fields);
            }
            return;
        }
        Object v = item.getValue();
        // Fields are removed only when the stored value is a Map; any other value is left as it
        // is, but the notification still goes out.
        if (v instanceof Map) {
            Map m = (Map) v;
            for (String field : fields) {
                m.remove(field);
            }
        }
        if (cacheConfig.isSendNotifySync()) {
            //通知其他机器删除本地缓存
            MapLocalCacheClusterNotify.notifySync("removeMapFields", region, type, cacheConfig, key, fields);
        }
    }

    public boolean contains(String key) {
        return cache.containsKey(key);
    }

    @Override
    public void clear() {
        cache.clear();
        accessQueue.clear();
        if (cacheConfig.isSendNotifySync()) {
            //通知其他机器删除本地缓存
            MapLocalCacheClusterNotify.notifySync("clear", region, type, cacheConfig);
        }
    }

    /**
     * Walks every entry, counting it and adding the deep size of its key and of its CacheItem
     * wrapper, then writes the count, key size and value size to the monitor; the log line leaves
     * out the key size.
     */
    public void setStatics(LocalCacheMonitorInfo cmonitor) {
        AtomicInteger counts = new AtomicInteger(0);
        AtomicLong keySize = new AtomicLong(0);
        AtomicLong valueSize = new AtomicLong(0);
        for (Iterator<Map.Entry<String, CacheItem<Object>>> i = cache.entrySet().iterator(); i.hasNext(); ) {
            counts.incrementAndGet();
            Map.Entry<String, CacheItem<Object>> entry = i.next();
            keySize.addAndGet(sizeof.deepSizeOf(entry.getKey()));
            valueSize.addAndGet(sizeof.deepSizeOf(entry.getValue()));
        }
        log.info("Ehcache region:{},type:{},count:{},valuesize:{}.", region, type, counts.get(), valueSize.get());
        cmonitor.setCounts(counts.get());
        cmonitor.setKeysize(keySize.get());
        cmonitor.setValuesize(valueSize.get());

    }

}
