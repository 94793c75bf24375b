/*
 * Stand-in for the platform's CacheFactory. The common factory gives local memory caches of this
 * process, one per region and type, made on first use with the CacheConfigInfo given then and
 * honouring it (max items: the least recently used goes; timeout: from the put when timeToLive is
 * set, else from the last read). Every store type is kept on the heap. Its distributed caches are
 * regions of a map shared by the whole process, this process being the only node.
 */
package kd.bos.cache;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheFactory {
    private static final CacheFactory COMMON = new CacheFactory();

    private final Map<String, LocalMemoryCache> localCaches = new ConcurrentHashMap<>();
    private final Map<String, DistributeSessionlessCache> distributeCaches = new ConcurrentHashMap<>();

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    public LocalMemoryCache $getOrCreateLocalMemoryCache(String region, String type, CacheConfigInfo info) {
        return $getOrCreateLocalMemoryCache(region, type, info, EhcacheStoreType.Heap);
    }

    public LocalMemoryCache $getOrCreateLocalMemoryCache(String region, String type, CacheConfigInfo info,
            EhcacheStoreType storeType) {
        return localCaches.computeIfAbsent(region + '/' + type, k -> new HeapCache(info));
    }

    public DistributeSessionlessCache getDistributeSessionlessCache(String region, DistributeCacheHAPolicy policy) {
        return distributeCaches.computeIfAbsent(region, k -> new DistributeSessionlessCache());
    }

    /** Items are {value, time of the put or last read in ms}, in least recently used order. */
    private static final class HeapCache implements LocalMemoryCache {
        private final long timeoutMillis;
        private final boolean timeToLive;
        private final Map<String, Object[]> items;

        HeapCache(CacheConfigInfo info) {
            int maxItems = info.getMaxItemSize();
            timeoutMillis = info.getTimeout() * 1000L;
            timeToLive = info.isTimeToLive();
            items = new LinkedHashMap<>(16, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<String, Object[]> eldest) {
                    return maxItems > 0 && size() > maxItems;
                }
            };
        }

        @Override
        public synchronized void put(String key, Object value) {
            items.put(key, new Object[] {value, System.currentTimeMillis()});
        }

        @Override
        public synchronized Object get(String key) {
            Object[] item = items.get(key);
            if (item == null) {
                return null;
            }
            long now = System.currentTimeMillis();
            if (timeoutMillis > 0 && now - (Long) item[1] >= timeoutMillis) {
                items.remove(key);
                return null;
            }
            if (!timeToLive) {
                item[1] = now;
            }
            return item[0];
        }

        @Override
        public synchronized void remove(String... keys) {
            for (String key : keys) {
                items.remove(key);
            }
        }

        @Override
        public synchronized void removeMapFields(String key, String... fields) {
            Object[] item = items.get(key);
            if (item != null && item[0] instanceof Map) {
                for (String field : fields) {
                    ((Map<?, ?>) item[0]).remove(field);
                }
            }
        }

        @Override
        public synchronized void clear() {
            items.clear();
        }
    }
}
