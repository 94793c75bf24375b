/*
 * Keeps each account's cloud configuration in a local memory cache and loads it from the metadata
 * service when the cache misses. getAllCloudInfo reads the "allcloud" entry of the account's
 * "cloudmeta" local region. When that entry is absent or empty, it fetches key-to-JSON pairs,
 * turns each into a CloudInfo and stores the map back. removeCache clears the local region for the
 * current account and also removes that account's entry from the distributed "cloudmeta" cache.
 */
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataService;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * 云列表缓存类
 */
@SdkPublic
public class CloudMetadataCache {
    /**
     * Settings shared by every account's local region: a timeout of 60*60*12 = 43200, which the
     * inline note reads as 12 hours, and at most 500 items.
     */
    private final static CacheConfigInfo info = new CacheConfigInfo();

    static {
        info.setTimeout(60 * 60 * 12);// 12小时
        info.setMaxItemSize(500);
    }

    /**
     * 获取所有云配置
     * 先从本地缓存取，没有则从数据库取，并写入本地缓存
     *
     * @return 云配置
     */
    public static Map<String, CloudInfo> getAllCloudInfo() {
        // 先从本地缓存取
        Map<String, CloudInfo> cloudInfoMap = getAllCloudInfoLocalCache();
        // An empty cached map counts as a miss, so it is reloaded instead of returned.
        if (cloudInfoMap == null || cloudInfoMap.isEmpty()) {
            // 从数据库中取
            MetadataService metadataService =
                    ServiceFactory.getService(MetadataService.class);
            Map<String, String> cloudInfos = metadataService.loadAllCloudInfo();
            // Nothing is cached on this path, so while the service has no configuration every call
            // queries it again.
            if (CollectionUtils.isEmpty(cloudInfos)) {
                return new LinkedHashMap<>(0);
            }

            // The LinkedHashMap keeps the order in which the service returned its entries.
            cloudInfoMap = new LinkedHashMap<>(cloudInfos.size());
            for (Map.Entry<String, String> entry : cloudInfos.entrySet()) {
                CloudInfo cloudInfo =
                        SerializationUtils.fromJsonString(entry.getValue(), CloudInfo.class);
                cloudInfoMap.put(entry.getKey(), cloudInfo);
            }
            putAllCloudInfoLocalCache(cloudInfoMap);
        }

        return cloudInfoMap;
    }

    /**
     * 清理缓存
     */
    @SdkInternal
    public static void removeCache() {
        CloudMetadataCache.getLocalCache().clear();
        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("cloudmeta",
                new DistributeCacheHAPolicy());
        String key = CacheKeyUtil.getAcctId() + "_cloud";
        cache.remove(key);
    }

    /**
     * 获取租户下所有云配置本地缓存
     */
    private static Map<String, CloudInfo> getAllCloudInfoLocalCache() {
        return (Map<String, CloudInfo>) getLocalCache().get("allcloud");
    }

    /**
     * 添加租户下所有云配置本地缓存
     */
    private static void putAllCloudInfoLocalCache(Map<String, CloudInfo> cloudInfoList) {
        getLocalCache().put("allcloud", cloudInfoList);
    }

    /**
     * 获取LocalMemoryCache缓存
     */
    private static LocalMemoryCache getLocalCache() {
        String region = "cloudmeta";
        // The region is obtained per account id from RequestContext, so each account has its own
        // "allcloud" entry.
        return CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache(region,
                RequestContext.get().getAccountId(), info);
    }
}
