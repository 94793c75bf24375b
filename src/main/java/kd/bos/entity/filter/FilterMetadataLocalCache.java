/*
 * Keeps one FilterMetadata per account in a local in-memory cache. Each call resolves the region
 * from the current account id, and the metadata sits under the fixed key F. FilterMetadata reads,
 * fills and clears it through get, put and remove.
 */
package kd.bos.entity.filter;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.cache.CacheKeyUtil;

/**
 * FilterMetadata本地内存缓存 <br/>
 */
class FilterMetadataLocalCache {

    private static final CacheConfigInfo info;
    private static final String LOCALCACHE_MAXITEMSIZE = "meta.localcache.entity.maxitemsize";
    private static final String LOCALCACHE_TIMEOUT = "meta.localcache.entity.timeout";

    // 初始化配置信息
    static {
        // Defaults are at most 20 items and a timeout of 60*60*12 = 43200; the inline note calls
        // that 12 hours.
        int maxItemSize = 20;
        int timeout = 60 * 60 * 12/*12小时*/;

        // maxItemSize和timeout优先取系统属性配置，否则取默认配置
        String itemSizeStr = System.getProperty(LOCALCACHE_MAXITEMSIZE);
        if (StringUtils.isNotBlank(itemSizeStr)) {
            // A non-numeric property value throws here, which fails the class's static
            // initialization.
            maxItemSize = Integer.parseInt(itemSizeStr);
        }

        String timeoutStr = System.getProperty(LOCALCACHE_TIMEOUT);
        if (StringUtils.isNotBlank(timeoutStr)) {
            timeout = Integer.parseInt(timeoutStr);
        }

        // Reads true only when that system property is set to true; if the property is absent or
        // has any other value, it is false.
        boolean isTimeToLive = Boolean.getBoolean("meta.localcache.entity.istimetolive");

        info = new CacheConfigInfo();
        info.setTimeout(timeout);
        info.setMaxItemSize(maxItemSize);
        info.setTimeToLive(isTimeToLive);
    }

    private FilterMetadataLocalCache() {
    }

    private static LocalMemoryCache getLocalCache() {
        return getOrCreateLocalCache(CacheKeyUtil.getAcctId());
    }

    /**
     * The region is the account id, while the cache name FilterMetadata and the static config are
     * the same for every region.
     */
    private static LocalMemoryCache getOrCreateLocalCache(String cacheRegion) {
        return CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache(cacheRegion, "FilterMetadata", info);
    }

    static FilterMetadata get() {
    	return (FilterMetadata) getLocalCache().get("F");
    }

    static void put(FilterMetadata filterMetadata) {
        getLocalCache().put("F", filterMetadata);
    }

    /**
     * Empties the entire region for the current account, not just the entry under key F.
     */
    static void remove() {
    	LocalMemoryCache localCache = getLocalCache();
    	localCache.clear();
    }
}
