/*
 * Holds translated resource text in two in-process levels: cacheL1 maps one (isv, baseName,
 * locale, resourceId) key to its final string, and cacheL2 maps (isv, baseName, locale) to the
 * GZIP-compressed JSON of every id-to-text pair in that group. Callers fill L2 with putL2 or
 * putIsvL2. Later, get reads L1 first and, on a miss, decodes the L2 blob and copies the single
 * value into L1. putIsvL1 also records each L1 key under its baseName so clearCache can drop a
 * whole baseName at once. execDetector reports the raw state of both levels for one key without
 * changing either level.
 */
package kd.bos.entity.meta.resource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.AbstractSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import kd.bos.cache.ehcache.valueholder.SoftValueHolder;
import kd.bos.cache.ehcache.valueholder.ValueHolder;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;

/**
 * 多语文本缓存类，两级缓存，第一级为单个resourceKey的value值(String),第二级为同一个baseName 模板下某一语种所有键的 value(byte[],GZIP 压缩特征串列表)
 */
class ResourceCache implements IDetector {
    /**
     * Only putIsvL2 uses this logger, to report a failed compress; read and decompress errors
     * surface to the caller instead.
     */
    private static final Log log = LogFactory.getLog(ResourceCache.class);
    private static final String RESOURCE_CACHE_MAXSIZE = "kd.meta_multi_lang.resource_cache_maxsize";
    private static final String DEFAULT_ISV = "kingdee";
    /**
     * The single shared instance; the cache maps are static, so all state lives at class level no
     * matter which reference is used.
     */
    private static final ResourceCache instance = new ResourceCache();
    /**
     * 单个 resourceKey 值
     */
    private static Map<ResourceCacheKey, String> cacheL1 = new ConcurrentHashMap<>(16);
    /**
     * baseName 模板下，n 个resource对应的 GZip 压缩byte[] 信息
     */
    private static Map<ResourceCacheL2Key, byte[]> cacheL2 = new ConcurrentHashMap<>(16);
    /**
     * The eviction strategy reads this deque from its tail. When it is empty, no key is chosen and
     * nothing is evicted.
     */
    private final ConcurrentLinkedDeque<ResourceCacheKey> accessQueue = new ConcurrentLinkedDeque<>();
    /**
     * 按baseName记录的一级缓存key列表，主要用于缓存清理，目前的清理策略为"按baseName清理"
     */
    private static Map<String, ConcurrentHashSet<ResourceCacheKey>> baseNameResCacheKeyMap = new ConcurrentHashMap<>(16);

    private final EvictionStrategy strategy = new LRUEvictionStrategy();

    static ResourceCache getInstance() {
        return instance;
    }

    /**
     * Private so that getInstance is the only way to obtain the cache.
     */
    private ResourceCache() {

    }

    private int getMaxCapacity() {
        // The system property is read again on every L1 write, so a changed property takes effect
        // at once; without it the limit is 1000 * 10000 = 10,000,000 entries.
        return Integer.getInteger(RESOURCE_CACHE_MAXSIZE, 1000 * 10000);
    }

    void putL2(String baseName, String locale, String resourceJson) {
        // The isv-less overloads always use DEFAULT_ISV, which differs from the "kd" fallback the
        // key classes apply to an empty isv.
        putIsvL2(DEFAULT_ISV, baseName, locale, resourceJson);
    }

    /**
     * 将 baseName 模板下某一语种的资源json压缩后放入二级缓存，失败时记录日志
     *
     * @param isv          isv标识
     * @param baseName     模板
     * @param locale       语种
     * @param resourceJson 资源json
     */
    void putIsvL2(String isv, String baseName, String locale, String resourceJson) {
        // Any failure, including a null resourceJson, is only logged. The previous L2 blob for the
        // same key, if any, is left in place.
        try {
            byte[] resBytes = gZip(resourceJson.getBytes(StandardCharsets.UTF_8));
            ResourceCacheL2Key cacheL2Key = new ResourceCacheL2Key(isv, baseName, locale);
            // A later put for the same isv, baseName and locale replaces the whole blob; entries
            // already copied into L1 keep their old text until removed.
            cacheL2.put(cacheL2Key, resBytes);
        } catch (Exception e) {
            log.error(e);
        }
    }

    /**
     * 一级缓存get操作，
     * 如果没有，从二级缓存get该key值(String[Id, value]),
     * 若没有，返回空值
     * 若有，作为k,v put进一级缓存
     *
     * @param baseName   模板
     * @param localeId   语种
     * @param resourceId 资源Id
     * @return 返回该资源对应的翻译信息
     */
    String get(String baseName, String localeId, String resourceId) {
        // Delegates with DEFAULT_ISV, so it reaches only entries stored through the isv-less put
        // methods or stored explicitly under that isv.
        return get(DEFAULT_ISV, baseName, localeId, resourceId);
    }

    /**
     * 一级缓存get操作，
     * 1 若有，直接返回该values;
     * 2 若没有，从二级缓存get该key值(String[Id, value]);
     * 2.1：若有，作为k,v put进一级缓存;
     * 2.2：若没有，返回空值;
     *
     * @param isv        isv标识
     * @param baseName   模板
     * @param localeId   语种
     * @param resourceId 资源Id
     * @return 返回该资源对应的翻译信息
     */
    String get(String isv, String baseName, String localeId, String resourceId) {
        // The keys are built per call; they match stored entries because equality and hashing
        // cover every field.
        ResourceCacheKey resourceKey = new ResourceCacheKey(isv, baseName, localeId, resourceId);
        String value = cacheL1.get(resourceKey);
        // A null result means an L1 miss, since L1 never stores null: both get and the L2 path
        // write "" instead.
        if (value == null) {
            ResourceCacheL2Key cacheL2Key = new ResourceCacheL2Key(isv, baseName, localeId);
            byte[] resBytes = cacheL2.get(cacheL2Key);
            // With no L2 blob for the group, the method returns null, not "", so callers can tell
            // "group not loaded" from "id not present".
            if (resBytes != null) {
                Map<String, String> resMap;
                String json = new String(gUnZip(resBytes), StandardCharsets.UTF_8);
                // An empty decoded JSON returns "" at once and caches nothing in L1, so every
                // later call decompresses again.
                if (!StringUtils.isNotEmpty(json)) {
                    resMap = new HashMap<>();
                    return "";
                }
                // The whole group map is parsed on each L1 miss. For example, a blob of
                // {"a":"x","b":"y"} asked for "b" yields "y", and asked for "c" yields "".
                resMap = SerializationUtils.fromJsonString(json, Map.class);
                value = resMap.get(resourceId);
                if (value == null) {
                    // A missing id is cached as "" so repeated lookups of an absent id are served
                    // from L1 without decompressing.
                    value = "";
                }
                // This write goes through putIsvL1, so it is registered in
                // baseNameResCacheKeyMap and runs the capacity check.
                putIsvL1(isv, baseName, localeId, resourceId, value);
            }
        }
        return value;
    }

    /**
     * 在一级缓存put k,v值，
     * 如果容量超出，一级缓存get离队列尾端最近的Key，从一级缓存移除
     *
     * @param baseName   模板
     * @param localeId   语种
     * @param resourceId 资源id
     * @param value      语种值
     */
    void putL1(String baseName, String localeId, String resourceId, String value) {
        putIsvL1(DEFAULT_ISV, baseName, localeId, resourceId, value);
    }

    /**
     * 在一级缓存put k,v值，
     * 如果容量超出，一级缓存get离队列尾端最近的Key，从一级缓存移除
     *
     * @param isv        isv标识
     * @param baseName   模板
     * @param localeId   语种
     * @param resourceId 资源id
     * @param value      语种值
     */
    void putIsvL1(String isv, String baseName, String localeId, String resourceId, String value) {
        ResourceCacheKey resourceKey = new ResourceCacheKey(isv, baseName, localeId, resourceId);
        // The value is stored before the size check, so L1 can briefly hold one entry over the
        // limit until the eviction below removes a key.
        if (cacheL1.put(resourceKey, value) == null) {
            accessQueue.addFirst(resourceKey);
        }

        // The lookup and the creation of the set are one atomic step, so all first writers for one
        // baseName share the same set.
        ConcurrentHashSet<ResourceCacheKey> resourceCacheKeySet = baseNameResCacheKeyMap.computeIfAbsent(baseName, k -> new ConcurrentHashSet<ResourceCacheKey>());

        resourceCacheKeySet.add(resourceKey);

        // 写入一级缓存时检测容量，超出则按删除策略移除一个key
        if (cacheL1.size() > getMaxCapacity()) {

            ResourceCacheKey evictKey = strategy.findEvictKey(cacheL1, accessQueue);
            if (evictKey != null) {
                cacheL1.remove(evictKey);
            }
        }
    }

    /**
     * 按 baseName 清理一级缓存及对应的二级缓存
     */
    void clearCache(String baseName) {
        // Only keys registered through putIsvL1 are reached, so L2 blobs whose isv and locale
        // never appeared in such a key stay cached.
        Set<ResourceCacheKey> resourceCacheKeySet = baseNameResCacheKeyMap.get(baseName);
        if (resourceCacheKeySet == null) {
            return;
        }
        // The key set is kept after clearing. Later puts add to it, and a second clear walks the
        // old keys again, which is harmless because removing absent keys does nothing.
        for (ResourceCacheKey resourceCacheKey : resourceCacheKeySet) {
            if (cacheL1.remove(resourceCacheKey) != null) {
                accessQueue.remove(resourceCacheKey);
            }
            // Each L1 key also names its L2 group, so the loop removes a blob once per key sharing
            // that isv and locale; the repeat removals do nothing.
            ResourceCacheL2Key cacheL2Key = new ResourceCacheL2Key(resourceCacheKey.getIsv(), resourceCacheKey.getBaseName(), resourceCacheKey.getLocaleId());
            cacheL2.remove(cacheL2Key);

        }
    }


    /**
     * 软引用方式持有缓存数据
     */
    private ValueHolder getValueHolder() {
        return new SoftValueHolder();
    }

    public static byte[] gZip(byte[] data) {
        byte[] b = null;
        try {
            try (ByteArrayOutputStream bos = new ByteArrayOutputStream();
                 GZIPOutputStream oos = new GZIPOutputStream(bos)) {
                // finish() writes the GZIP trailer before the bytes are read out; reading earlier
                // would give a stream that decompression rejects.
                oos.write(data);
                oos.finish();
                b = bos.toByteArray();
            }
        } catch (Exception e) {
            // Checked I/O errors become unchecked, so putIsvL2's catch is the only place they are
            // contained.
            throw new RuntimeException(e);
        }
        return b;
    }

    public static byte[] gUnZip(byte[] data) {
        byte[] b = null;
        try {
            try (ByteArrayInputStream bis = new ByteArrayInputStream(data);
                 GZIPInputStream bzis = new GZIPInputStream(bis);
                 // 临时数组
                 ByteArrayOutputStream byteOut = new ByteArrayOutputStream()) {
                // 缓冲区
                byte[] buffer = new byte[1024];
                int len;

                // Copies in 1024-byte chunks until read returns -1; a corrupt or non-GZIP blob
                // throws and reaches get or execDetector as a RuntimeException.
                while ((len = bzis.read(buffer)) != -1) {
                    byteOut.write(buffer, 0, len);
                }

                b = byteOut.toByteArray();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return b;
    }

    @Override
    public Map<String, Object> execDetector(DetectorParams detectorParams) {
        // Expects isvId, baseName, localeId and resourceId as Strings; a missing isvId becomes the
        // "kd" fallback inside the key constructors.
        Map<String, Object> params = detectorParams.getCustomParams();
        Map<String, Object> retMap = new HashMap<>(10);
        String isvId = (String) params.get("isvId");
        String baseName = (String) params.get("baseName");
        String localeId = (String) params.get("localeId");
        String resourceId = (String) params.get("resourceId");

        // 一级缓存查询
        ResourceCacheKey resourceKey = new ResourceCacheKey(isvId, baseName, localeId, resourceId);
        // This is a plain read: unlike get, it never copies from L2 into L1, so the report shows
        // the cache as it is.
        String value = cacheL1.get(resourceKey);
        retMap.put("cacheL1", value);

        // 二级缓存查询
        ResourceCacheL2Key cacheL2Key = new ResourceCacheL2Key(isvId, baseName, localeId);
        byte[] resBytes = cacheL2.get(cacheL2Key);
        // The "cacheL2" entry is absent when no blob exists for the group, and it holds an empty
        // map's size when the JSON is empty.
        if (resBytes != null) {
            Map<String, String> resMap;
            String json = new String(gUnZip(resBytes), StandardCharsets.UTF_8);
            if (StringUtils.isNotEmpty(json)) {
                resMap = SerializationUtils.fromJsonString(json, Map.class);
            } else {
                resMap = new HashMap<>(1);
            }
            Map<String, String> cache2Val = new HashMap<>(2);
            // count is the number of ids in the whole group, while value is null when the
            // requested id is missing, not "" as in get.
            cache2Val.put("count", String.valueOf(resMap.size()));
            cache2Val.put("resId", resourceId);
            cache2Val.put("value", resMap.get(resourceId));
            retMap.put("cacheL2", cache2Val);
        }


        return retMap;
    }

    /**
     * 最大容量超出时，删除的策略
     */
    interface EvictionStrategy {
        /**
         * Returns the key to remove from cache, or null to remove nothing. The deque is passed by
         * the caller and is shared with it.
         */
        ResourceCacheKey findEvictKey(Map<ResourceCacheKey, String> cache, ConcurrentLinkedDeque<ResourceCacheKey> accessQueue);
    }

    /**
     * 简单LRU删除策略：取访问队列尾端的key
     */
    static class LRUEvictionStrategy implements EvictionStrategy {
        @Override
        public ResourceCacheKey findEvictKey(Map<ResourceCacheKey, String> cache, ConcurrentLinkedDeque<ResourceCacheKey> accessQueue) {
            ResourceCacheKey evictKey = null;
            // Keys are added at the head when first stored, so the tail is the oldest one; it
            // leaves the deque with the cache entry. The cache map argument is not consulted.
            Iterator<ResourceCacheKey> iterator = accessQueue.descendingIterator();
            if (iterator.hasNext()) {
                evictKey = iterator.next();
                iterator.remove();
            }
            return evictKey;
        }
    }

    /**
     * Key 资源缓存key:isv + "." + baseName(模板) + "." + localeId（语种）+ "." + resourceKey(资源id)
     */
    static class ResourceCacheKey {
        /**
         * An empty or null isv keeps this "kd" default, so keys built with "" and with "kd" are
         * equal.
         */
        private String isv = "kd";
        private String baseName;
        private String localeId;
        private String resourceId;

        public ResourceCacheKey(String isv, String baseName, String localeId, String resourceId) {
            if (StringUtils.isNotEmpty(isv)) {
                this.isv = isv;
            }
            this.baseName = baseName;
            this.localeId = localeId;
            this.resourceId = resourceId;
        }

        public String getIsv() {
            return isv;
        }

        public String getBaseName() {
            return baseName;
        }

        public String getLocaleId() {
            return localeId;
        }

        public String getResourceId() {
            return resourceId;
        }

        @Override
        public String toString() {
            return isv + "." + baseName + "." + localeId + "." + resourceId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null) {
                return false;
            }
            if (o instanceof ResourceCacheKey) {
                ResourceCacheKey obj = (ResourceCacheKey) o;
                // All four fields take part in equality and hashing. Two keys match only if isv,
                // baseName, locale and id are all the same.
                return obj.isv.equals(isv) && obj.baseName.equals(baseName) && obj.localeId.equals(localeId) && obj.resourceId.equals(resourceId);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Objects.hash(isv, baseName, localeId, resourceId);
        }

    }

    /**
     * baseName 语种层级缓存的 Key : isv + "." + baseName + "." + localeId
     */
    static class ResourceCacheL2Key {
        /**
         * Uses the same "kd" fallback as ResourceCacheKey, so the L2 key that clearCache derives
         * from an L1 key names the same group.
         */
        private String isv = "kd";
        private String baseName;
        private String localeId;

        public ResourceCacheL2Key(String isv, String baseName, String localeId) {
            if (StringUtils.isNotEmpty(isv)) {
                this.isv = isv;
            }
            this.baseName = baseName;
            this.localeId = localeId;
        }

        public String getBaseName() {
            return baseName;
        }

        public String getLocaleId() {
            return localeId;
        }

        @Override
        public String toString() {
            return isv + "." + baseName + "." + localeId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null) {
                return false;
            }
            if (o instanceof ResourceCacheL2Key) {
                ResourceCacheL2Key obj = (ResourceCacheL2Key) o;
                return obj.isv.equals(isv) && obj.baseName.equals(baseName) && obj.localeId.equals(localeId);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Objects.hash(isv, baseName, localeId);
        }
    }

    /**
     * A set view over the keys of a ConcurrentHashMap. It is used for the per-baseName key sets,
     * so adds and iteration in clearCache can run at the same time.
     */
    class ConcurrentHashSet<E> extends AbstractSet<E> implements Set<E> {
        private final ConcurrentHashMap<E, Object> map = new ConcurrentHashMap<>();

        public ConcurrentHashSet() {
        }

        @Override
        public Iterator<E> iterator() {
            return map.keySet().iterator();
        }

        @Override
        public int size() {
            return map.size();
        }

        @Override
        public boolean isEmpty() {
            return map.isEmpty();
        }

        @Override
        public boolean contains(Object o) {
            return map.containsKey(o);
        }

        @Override
        public boolean add(E e) {
            // The value is only a marker. add returns true only when the key was not already
            // present.
            return map.put(e, Boolean.TRUE) == null;
        }

        @Override
        public boolean remove(Object o) {
            return map.remove(o) != null;
        }

        @Override
        public void clear() {
            map.clear();
        }

    }
}
