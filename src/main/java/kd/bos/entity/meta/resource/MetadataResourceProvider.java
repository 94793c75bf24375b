/*
 * Resolves localized metadata resource strings, by default from local ResourceBundles. When the
 * system property kd.meta_multi_lang.get_bundle.v1 is "true", they come instead from the remote
 * bos-res MetaResourceService and are kept in ResourceCache. Resource file streams, file metadata
 * and the service load time always come from bos-res through DispatchService. The load time is
 * shared across the cluster in a distributed cache. clearFileResCache clears the bundle control
 * cache, the ResourceCache entries for the base name and the bundle caches together.
 */
package kd.bos.entity.meta.resource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDException;
import kd.bos.instance.Instance;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.MServiceErrorCode;
import kd.bos.service.DispatchService;
import kd.bos.service.lookup.ServiceLookup;
import kd.bos.trace.util.TraceIdUtil;
import kd.bos.util.StringUtils;

/**
 * 资源元数据服务
 */
class MetadataResourceProvider extends AbstractMetadataResourceProvider {

    private static Log log = LogFactory.getLog(MetadataResourceProvider.class);
    private final static String METADATA_RESOURCE_SERVICE_NAME = "kd.bos.metadata.resource.service.MetaResourceService";
    private static final ResourceCache cache = ResourceCache.getInstance();
    /**
     * Maps "isv_baseName_locale" to the time a remote lookup for that key first returned no map;
     * getStringV1 uses it to stay silent for 10 minutes.
     */
    private static Map<String, Long> retryCountMap = new ConcurrentHashMap<>(16);

    private boolean resourceIdNotExistOutLog = false;

    public void setResourceIdNotExistOutLog(boolean resourceIdNotExistOutLog) {
        this.resourceIdNotExistOutLog = resourceIdNotExistOutLog;
    }

    @Override
    protected String getResourceString(String isvId, String baseName, String resourceId, Locale locale) {

        // A trace id is assigned when missing so that later remote calls and logs from this
        // request carry one.
        RequestContext rc = RequestContext.getOrCreate();
        if (rc.getTraceId() == null) {
            String traceId = TraceIdUtil.createTraceIdString();
            rc.setTraceId(traceId);
        }

        String bundleV1 = System.getProperty("kd.meta_multi_lang.get_bundle.v1");
        if (bundleV1 != null && bundleV1.equals("true")) {
            return getStringV1(isvId, baseName, resourceId, locale);
        } else {
            return getStringV2(isvId, baseName, resourceId, locale);
        }
    }

    /**
     * 本地直联，无二级缓存
     *
     * @param isvId      isvId
     * @param baseName   资源文件名
     * @param resourceId 资源id
     * @param locale     区域标记
     */
    private String getStringV2(String isvId, String baseName, String resourceId, Locale locale) {

        // For example ISV "abc" with base name "form" loads bundle "abc_form"; unlike
        // MetadataResourceLocalProvider, the shape of the locale plays no role here.
        String isvBaseName = baseName;
        // 如果不是苍穹，它的资源文件是标记ISV前缀的
        if (!"kingdee".equals(isvId)) {
            isvBaseName = isvId + "_" + baseName;
        }

        try {
            ResourceBundle bundle = getBundle(isvBaseName, locale);
            return bundle.getString(resourceId);
        } catch (MissingResourceException e) {
            // Both catch paths return null; missing keys are logged only when
            // resourceIdNotExistOutLog is set.
            if (isResourceIdNotExistOutLog()) {
                log.error(String.format("getBundle MissingResourceException. isv=%s, basename=%s, locale=%s, resourceId=%s.", isvId, baseName, locale.toString(), resourceId));
            }
        } catch (Exception e) {
            log.error(String.format("getBundle error. isv=%s, basename=%s, locale=%s, resourceId=%s.", isvId, baseName, locale.toString(), resourceId), e);
        }

        return null;
    }

    /**
     * 通过bos-res服务获取资源，结果写入本地缓存
     */
    private String getStringV1(String isvId, String baseName, String resourceId, Locale locale) {
        // An empty cached string marks a key already known to be absent and becomes null without a
        // remote call; a null result is treated as not cached.
        String value = cache.get(isvId, baseName, locale.toString(), resourceId);
        if (value != null) {
            if (value.isEmpty()) {
                return null;
            }
            return value;
        }
        // 获取服务ID
        String serviceAppId = ServiceLookup.getServiceAppId("bos-res");
        // 通过AppID查询分发服务
        DispatchService service = ServiceLookup.lookup(DispatchService.class, serviceAppId);
        List<String> isvIds = new ArrayList<>();
        isvIds.add(isvId);
        // The remote answer maps ISV id to a map of resource id to text; only the caller's ISV is
        // requested.
        Object[] params = new Object[]{baseName, locale, isvIds};
        Map<String, Map<String, String>> localeMap = null;
        try {
            localeMap = (Map<String, Map<String, String>>) service.invoke(METADATA_RESOURCE_SERVICE_NAME,
                    "MetaResourceService", "getResource",
                    params);
        } catch (Exception e) {
            log.error("AppIdName(bos-res) service not found or network access to service is abnormal.", e);
        }
        if (localeMap == null) {
            // The first failure time per ISV, base name and locale is recorded; for 10 minutes
            // after it failures return null with no log and nothing cached, so each call retries.
            // E.g. a first failure at T returns null, while one at T plus 11 minutes logs the
            // error, continues, and caches an empty marker for the resource id below.
            String key = isvId + "_" + baseName + "_" + locale.toString();
            Long retryCount = retryCountMap.get(key);
            long now = System.currentTimeMillis();
            if (retryCount == null) {
                retryCount = now;
                retryCountMap.put(key, retryCount);
            }
            // 无法取值，但小于10分钟都不打日志
            if (now - retryCount < (10 * 60 * 1000)) {
                return null;
            }
            log.error("AppIdName(bos-res) service access failed, and after retrying for 10 minutes, it still cannot be accessed. Please check the service configuration.");
        } else {
            retryCountMap.remove(isvId + "_" + baseName + "_" + locale.toString());
        }
        if (localeMap != null && !localeMap.isEmpty()) {
            Map<String, String> isvMap = localeMap.get(isvId);
            if (isvMap == null) {
                isvMap = new HashMap<String, String>(0);
                log.info("getResourceString localeMap.({}) size is empty.", isvId);
            }

            // The whole ISV map goes into the second-level cache as JSON and each entry into the
            // first-level cache, so one remote call fills every key of the bundle, and the
            // requested value is picked out in the same pass.
            cache.putIsvL2(isvId, baseName, locale.toString(), SerializationUtils.toJsonString(isvMap));
            for (Map.Entry<String, String> entry : isvMap.entrySet()) {
                cache.putIsvL1(isvId, baseName, locale.toString(), entry.getKey(), entry.getValue());
                if (entry.getKey().equals(resourceId)) {
                    value = entry.getValue();
                }
            }

            log.info("getResourceString cache({}_{}_{}) size:{}", isvId, baseName, locale, isvMap.size());
        } else {
            log.info("getResourceString localeMap size is empty.");
        }

        // A null or empty result is cached as "", which the check above turns into null on later
        // lookups without a remote call.
        if (StringUtils.isEmpty(value)) {
            cache.putIsvL1(isvId, baseName, locale.toString(), resourceId, "");
        }
        return value;
    }

    private ResourceBundle getBundle(String baseName, Locale locale) {
        ResourceBundleControl resourceBundleControl = this.getResourceBundleControl();
        if (resourceBundleControl == null) {
            return ResourceBundle.getBundle(baseName, locale);
        } else {
            return ResourceBundle.getBundle(baseName, locale, resourceBundleControl);
        }
    }

    @Override
    protected ResourceFileStream getResourceFileStream(String baseName, Locale locale) {
        // 获取服务ID
        String serviceAppId = ServiceLookup.getServiceAppId("bos-res");

        // 通过AppID查询分发服务
        DispatchService service = ServiceLookup.lookup(DispatchService.class, serviceAppId);
        Object[] params = new Object[]{baseName, locale};
        try {
            // Any failure, including a service lookup problem, is logged and rethrown as
            // KDException serviceInvokeError; getResourceFileMeta below does the same.
            return (ResourceFileStream) service.invoke(METADATA_RESOURCE_SERVICE_NAME,
                    "MetaResourceService", "getResourceFileStream", params);
        } catch (Exception e) {
            // 各种异常均记录日志并抛出服务调用异常
            log.error("AppIdName(bos-res) service not found or network access to service is abnormal.", e);
            throw new KDException(MServiceErrorCode.serviceInvokeError, e);
        }
    }

    @Override
    protected ResourceFileMeta getResourceFileMeta(String baseName, Locale locale) {
        // 获取服务ID
        String serviceAppId = ServiceLookup.getServiceAppId("bos-res");

        // 通过AppID查询分发服务
        DispatchService service = ServiceLookup.lookup(DispatchService.class, serviceAppId);
        Object[] params = new Object[]{baseName, locale};
        try {
            return (ResourceFileMeta) service.invoke(METADATA_RESOURCE_SERVICE_NAME,
                    "MetaResourceService", "getResourceFileMeta", params);
        } catch (Exception e) {
            // 各种异常均记录日志并抛出服务调用异常
            log.error("AppIdName(bos-res) service not found or network access to service is abnormal.", e);
            throw new KDException(MServiceErrorCode.serviceInvokeError, e);
        }
    }

    /**
     * 服务加载时间维护在分布式缓存中，缓存中没有时从服务获取
     */
    @Override
    public long getServiceLoadTime() {
        long serviceLoadTime = 0;
        try {
            // A missing entry makes Long.parseLong fail; that is logged and leaves 0, which
            // triggers the remote fetch below that also refills the cache.
            String time = (String) getMetaResourceServiceCache().get(Instance.getClusterName() + ".serviceLoadTime");
            serviceLoadTime = Long.parseLong(time);
        } catch (Exception e) {
            log.error("getServiceLoadTime redis error.", e);
        }
        if (serviceLoadTime == 0) {
            serviceLoadTime = loadServiceUpdateTime();
        }

        return serviceLoadTime;
    }

    @Override
    protected long loadServiceUpdateTime() {
        long serviceLoadTime = 0;
        // 获取服务ID
        String serviceAppId = ServiceLookup.getServiceAppId("bos-res");

        // 通过AppID查询分发服务
        DispatchService service = ServiceLookup.lookup(DispatchService.class, serviceAppId);
        try {
            // On failure the value stays 0 and the cache is not written, so the next
            // getServiceLoadTime call asks the service again; the put carries no expiry argument.
            serviceLoadTime = (Long) service.invoke(METADATA_RESOURCE_SERVICE_NAME,
                    "MetaResourceService", "getServiceLoadTime", null);
            getMetaResourceServiceCache().put(Instance.getClusterName() + ".serviceLoadTime", String.valueOf(serviceLoadTime));
        } catch (Exception e) {
            // 各种异常均记录日志并返回0
            log.error("AppIdName(bos-res) service not found or network access to service is abnormal.", e);
        }

        return serviceLoadTime;
    }

    @Override
    protected void clearFileResCache(String baseName, Locale locale) {
        // All local caches for the base name are cleared before the base class clear runs.
        this.getResourceBundleControl().clearCache(baseName, locale);
        cache.clearCache(baseName);
        clearBundleCache(baseName, locale);
        super.clearFileResCache(baseName, locale);
    }

    private static DistributeSessionlessCache getMetaResourceServiceCache() {
        return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("KD_MetaResource", new DistributeCacheHAPolicy());
    }

    private boolean isResourceIdNotExistOutLog() {
        return resourceIdNotExistOutLog;
    }

}
