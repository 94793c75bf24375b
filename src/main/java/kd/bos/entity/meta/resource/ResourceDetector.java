/*
 * Builds a diagnostic report for one resource text by asking two sources and keeping both answers
 * side by side. One answer comes from the remote resource service, fetched through a dispatch
 * lookup; the other comes from the local ResourceCache singleton. Each source catches its own
 * exceptions and turns them into text, so one failing source never hides the other's result.
 */
package kd.bos.entity.meta.resource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.service.DispatchService;
import kd.bos.service.lookup.ServiceLookup;

/**
 * 多语言文本模板资源信息查询
 */
public class ResourceDetector {
    private static final String METADATA_RESOURCE_SERVICE_NAME = "kd.bos.metadata.resource.service.MetaResourceService";

    /**
     * 多语言文本模板资源信息查询
     *
     * @param baseName   模板名称
     * @param resourceId 资源id
     * @param isvId      isv标识
     * @param locale     语种
     * @return 各缓存的查询结果
     */
    public Map<String, Object> resourceDetector(String baseName, String resourceId, String isvId, Locale locale) {
        Map<String, Object> retMap = new HashMap<>();

        // MetaResourceService 服务查询
        retMap.put("MetaResourceService_getResource", getResource_MetaResourceService(baseName, resourceId, isvId, locale));

        // 微服务本地缓存，依赖于 ResourceCache 缓存对象
        retMap.put("MicroService_ResourceCache_get", get_MicroServiceResourceCache(baseName, resourceId, isvId, locale));

        return retMap;
    }

    // 缓存可用情况 测试
    private String getResource_MetaResourceService(String baseName, String resourceId, String isvId, Locale locale) {
        try {
            // The service is found through the app id registered for "bos-res"; a failed lookup
            // lands in the catch below as text.
            String serviceAppId = ServiceLookup.getServiceAppId("bos-res");
            DispatchService service = ServiceLookup.lookup(DispatchService.class, serviceAppId);
            List<String> isvIds = new ArrayList<>();
            isvIds.add(isvId);
            // The service takes a list of isvs, but only the one requested isv is sent.
            Object args[] = new Object[]{baseName, locale, isvIds};

            String value = "";
            // The result is read as isv → (resourceId → text). A missing isv or id leaves value as
            // "".
            Map<String, Map<String, String>> localeMap = (Map) service.invoke(METADATA_RESOURCE_SERVICE_NAME, "MetaResourceService", "getResource", args);
            if (!localeMap.isEmpty()) {
                Map<String, String> isvMap = localeMap.get(isvId);
                if (isvMap == null) {
                    isvMap = new HashMap<>(0);
                }
                // Scans every entry of the isv's map for the id; the result equals a direct get
                // because map keys are unique.
                for (Map.Entry<String, String> entry : isvMap.entrySet()) {
                    if (entry.getKey().equals(resourceId)) {
                        value = entry.getValue();
                    }
                }
            }
            return value;
        } catch (Exception e) {
            return String.format("Exception:%s,Message:%s", e.getClass().getName(), e.getMessage());
        }
    }

    // 缓存可用情况 测试
    private Map<String, Object> get_MicroServiceResourceCache(String baseName, String resourceId, String isvId, Locale locale) {
        Map<String, Object> retMap = new HashMap<>(6);
        try {
            Map<String, Object> params = new HashMap<>(5);
            // Locale.toString gives forms such as "zh_CN", which must match the localeId used when
            // the cache was filled; a null locale is reported under "error".
            String localeId = locale.toString();
            ResourceCache resourceCache = ResourceCache.getInstance();
            // get can copy a value from L2 into L1 as a side effect, so the detail report made
            // next may show an L1 value this call just loaded.
            retMap.put("cache value", resourceCache.get(isvId, baseName, localeId, resourceId));

            params.put("isvId", isvId);
            params.put("baseName", baseName);
            params.put("localeId", localeId);
            params.put("resourceId", resourceId);

            DetectorParams detectorParams = new DetectorParams();
            detectorParams.setCustomParams(params);
            retMap.put("cache detail value", resourceCache.execDetector(detectorParams));

        } catch (Exception e) {
            retMap.put("error", String.format("Exception:%s,Message:%s", e.getClass().getName(), e.getMessage()));
        }

        return retMap;
    }


}
