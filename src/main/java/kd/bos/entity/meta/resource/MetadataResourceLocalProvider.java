/*
 * Resolves localized metadata resource strings inside the current process. Each call picks one of
 * three sources: a shared memory-mapped binary store, plain ResourceBundle loading, or a
 * reflectively loaded MetaResourceService class. Resource file streams and file metadata also come
 * through that reflective service. getServiceLoadTime derives a version number kept in a
 * distributed cache under a per-day key. clearResDBCache raises versionChanged so that the next
 * version query re-syncs with that cache, and clearFileResCache drops the binary store or asks the
 * service to clear before clearing the bundle caches.
 */
package kd.bos.entity.meta.resource;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicReference;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.meta.resource.db.DBMetaResourceCacheManager;
import kd.bos.exception.KDException;
import kd.bos.i18n.core.multilang.binarysearch.BinarySearchMMapFormBinaryI18nManager;
import kd.bos.instance.Instance;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.MServiceErrorCode;
import kd.bos.util.ConfigurationUtil;

/**
 * 本地直联资源元数据服务
 * 与AbstractMetaResourceService差别：
 * 在本地处理
 */
class MetadataResourceLocalProvider extends AbstractMetadataResourceProvider {

    private static final Log log = LogFactory.getLog(MetadataResourceLocalProvider.class);
    private final static String METADATA_RESOURCE_SERVICE_NAME = "kd.bos.metadata.resource.service.MetaResourceService";

    private static final String SHARE_RESOURCE_JAR_PATH = "kd.meta_multi_lang.resource_path";
    // 元数据资源服务实例
    private static Class<?> resourceService = null;

    // 共享资源文件管理器
    private static volatile BinarySearchMMapFormBinaryI18nManager resourceManager;

    /**
     * When true, a MissingResourceException during lookup is logged with ISV, base name, locale
     * and resource id; when false such misses return null silently, while other exceptions are
     * logged either way.
     */
    private boolean resourceIdNotExistOutLog = false;

    public void setResourceIdNotExistOutLog(boolean resourceIdNotExistOutLog) {
        this.resourceIdNotExistOutLog = resourceIdNotExistOutLog;
    }

    /**
     * 资源路径取配置`kd.meta_multi_lang.resource_path`，
     * 仅当`kd.meta_multi_lang.resource_disk_impl`配置为BinarySearchMMapFormBinaryI18nManager时启用
     */
    private BinarySearchMMapFormBinaryI18nManager getResourceManager() {
        // Both settings are read on every call; the store is used only when this property is
        // exactly "BinarySearchMMapFormBinaryI18nManager" and a resource path is set, otherwise
        // null sends callers to the bundle or service path.
        String resourceImpl = ConfigurationUtil.getString("kd.meta_multi_lang.resource_disk_impl");
        if (!"BinarySearchMMapFormBinaryI18nManager".equals(resourceImpl)) {
            return null;
        }
        String shareResourceJarPath = ConfigurationUtil.getString(SHARE_RESOURCE_JAR_PATH);
        if (shareResourceJarPath == null) {
            return null;
        }
        // The class lock and second null check keep two threads that both saw null from each
        // building a manager; the static instance serves every provider of this class until
        // clearFileResCache sets it back to null, and the configured path is passed as both
        // constructor arguments.
        if (resourceManager == null) {
            synchronized (MetadataResourceLocalProvider.class) {
                if (resourceManager == null) {
                    resourceManager = new BinarySearchMMapFormBinaryI18nManager(shareResourceJarPath, shareResourceJarPath);
                    log.info("BinarySearchMMapFormBinaryI18nManager share resources:" + shareResourceJarPath);
                }
            }
        }
        return resourceManager;
    }
    /**
     * 获取元数据服务
     *
     * @return 元数据服务
     */
    private Class<?> getServiceClass() {
        // 已经存在直接返回
        if (resourceService != null) {
            return resourceService;
        }

        // The Class object is cached statically after the first successful lookup, but each
        // reflective call still creates a fresh service instance with newInstance; a missing class
        // is logged and rethrown as a RuntimeException naming this application, so callers fail
        // rather than get null.
        try {
            // 获取服务实例
            resourceService = Class.forName(METADATA_RESOURCE_SERVICE_NAME);
        } catch (ClassNotFoundException e) {
            outErrorLog(METADATA_RESOURCE_SERVICE_NAME + " instance error.", e);
            throw new RuntimeException(String.format("%s: %s not find.", Instance.getAppName(), METADATA_RESOURCE_SERVICE_NAME), e);
        }

        return resourceService;
    }

    @Override
    protected String getResourceString(String isvId, String baseName, String resourceId, Locale locale) {
        // The mapped name feeds both the binary store and ResourceBundle loading, while the
        // reflective service path below receives the unmapped baseName together with the ISV id.
        String isvBaseName = getDBBaseName(baseName, locale, isvId);

        // 优先使用共享二进制文件
        BinarySearchMMapFormBinaryI18nManager resourceManager = getResourceManager();

        if (resourceManager != null) {
            // The form id is the text before the first '.', e.g. "bd_material.name" gives
            // "bd_material"; the store's answer, null included, is returned as is and never falls
            // through to the bundle or service paths.
            String formId = resourceId.substring(0, resourceId.indexOf('.'));
            String value = resourceManager.getTranslation(isvBaseName, formId, getLocaleId(locale), resourceId);
            return value;
        }

        try {
            // 使用默认资源加载方式
            String resourceStream = ConfigurationUtil.getString("kd.meta_multi_lang.default_bundle_impl");
            // Without a default_bundle_impl setting strings come from ResourceBundle; any
            // configured value, whatever its content, switches to the reflective service.
            if (resourceStream == null) {
                ResourceBundle bundle = getBundle(isvBaseName, locale);
                String value = bundle.getString(resourceId);
                return value;
            } else {
                // 使用服务端加载方式，反射调用接口
                Class<?> serviceClass = getServiceClass();
                List<String> isvIds = new ArrayList<>();
                isvIds.add(isvId);
                // The service answers with JSON for a map keyed by ISV id; only one id is sent, so
                // the result is read from that id's entry and an absent entry yields null.
                String resData = (String) serviceClass.getMethod("getResource", String.class, String.class, Locale.class, List.class)
                        .invoke(serviceClass.newInstance(), baseName, resourceId, locale, isvIds);
                @SuppressWarnings("unchecked")
                Map<String, String> localeMap = SerializationUtils.fromJsonString(resData, Map.class);
                return localeMap.get(isvId);
            }
        } catch (MissingResourceException e) {
            // Both catch paths fall through to return null, so callers cannot tell a missing key
            // from a failed lookup.
            if (isResourceIdNotExistOutLog()) {
                log.error(String.format("getBundle MissingResourceException. isv=%s, basename=%s, locale=%s, resourceId=%s.", isvId, baseName, locale.toString(), resourceId));
            }
        } catch (Exception e) {
            log.error(String.format("getBundle error. isv=%s, basename=%s, locale=%s, resourceId=%s.", isvId, baseName, locale.toString(), resourceId), e);
        }

        return null;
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
        // 获取服务实例
        Class<?> serviceClass = getServiceClass();

        // Any failure, including a missing method or an exception thrown inside it, is logged and
        // rethrown as a KDException with serviceInvokeError; getResourceFileMeta below follows the
        // same pattern.
        try {
            // 调用具体方法
            return (ResourceFileStream) serviceClass
                    .getMethod("getResourceFileStream", String.class, Locale.class).invoke(serviceClass.newInstance(), baseName, locale);

        } catch (Exception e) {
            log.error("getResourceFileStream error.", e);

            // 服务调用异常
            throw new KDException(MServiceErrorCode.serviceInvokeError, e);
        }
    }

    @Override
    protected ResourceFileMeta getResourceFileMeta(String baseName, Locale locale) {
        // 获取服务实例
        Class<?> serviceClass = getServiceClass();

        try {
            // 调用具体方法
            return (ResourceFileMeta) serviceClass
                    .getMethod("getResourceFileMeta", String.class, Locale.class).invoke(serviceClass.newInstance(), baseName, locale);

        } catch (Exception e) {
            log.error("getResourceFileMeta error.", e);

            // 服务调用异常
            throw new KDException(MServiceErrorCode.serviceInvokeError, e);
        }
    }


    /**
     * <pre>
     * 根据不同的ISV与单据的baseName，用于找到正确的BundleName:
     * 1.如果区域只有语言代码，取元数据本地化中转换后的baseName，不存在时使用原baseName;
     * 2.否则，非苍穹ISV的资源文件加上ISV前缀。
     * </pre>
     */
    private String getDBBaseName(String originBaseName, Locale locale, String isvId) {
        // 如果只有语言代码
        if (locale.toLanguageTag().length() == 2) {
            //元数据本地化中的baseName转换
            DBMetaResourceCacheManager manager = getDBMetaResourceCacheManager();
            // Reached only for language-only locales: tag "en" has length 2, while "en-US" has
            // length 5 and skips to the ISV rule; here the ISV prefix is never added, the mapped
            // name wins and the original name is the fallback.
            String path = manager.getCustomResourceBaseName(originBaseName, locale);
            if (path == null) {
                return originBaseName;
            }
            return path;
        }
        // 如果不是苍穹，它的资源文件是标记ISV前缀的
        if (!"kingdee".equals(isvId)) {
            // For example ISV id "abc" with base name "form" gives "abc_form"; the single ISV id
            // compared above keeps the base name unchanged.
            return isvId + "_" + originBaseName;
        }
        return originBaseName;
    }

    /**
     * 清除缓存
     */
    @Override
    protected void clearFileResCache(String baseName, Locale locale) {
        // When the binary store was in use, dropping the static reference makes the next
        // getResourceManager rebuild it from current configuration and the service is not asked to
        // clear; otherwise a clearCache failure is only logged so the bundle caches below are
        // still cleared.
        if (resourceManager != null) {
            // 置空共享资源管理器，下次使用时重新创建
            resourceManager = null;
        } else {
            try {
                // 获取服务实例
                Class<?> serviceClass = getServiceClass();
                serviceClass.getMethod("clearCache", String.class, String.class)
                        .invoke(serviceClass.newInstance(),
                                baseName,
                                getLocaleId(locale));
            } catch (Exception e) {
                outErrorLog("kd.bos.metadata.resource.service.MetaResourceService clearCache error.", e);
            }
        }
        this.getResourceBundleControl().clearCache(baseName, locale);
        clearBundleCache(baseName, locale);
        super.clearFileResCache(baseName, locale);
    }

    /**
     * ***************************************服务加载时间判断**************************************
     */

    private static final DateTimeFormatter formatter = DateTimeFormatter
            .ofPattern("yyyyMMdd")
            .withZone(ZoneOffset.UTC);

    /**
     * Keeps the day string and its start time as one pair so readers never mix values from two
     * days; the initial start of 0 forces creation on the first getToday call.
     */
    private static final AtomicReference<DateCache> dataLoadCache = new AtomicReference<>(
            new DateCache("", 0L));

    private static class DateCache {
        final String dateStr;
        final long dayStartMillis;

        DateCache(String dateStr, long dayStartMillis) {
            this.dateStr = dateStr;
            this.dayStartMillis = dayStartMillis;
        }
    }

    /**
     * The key ends with the yyyyMMdd day from getToday, so every cluster and account gets a fresh
     * version entry each day.
     */
    private String getCacheKey(RequestContext rc) {
        return Instance.getClusterName() + "." + rc.getAccountId() + ".MetaResLocalVersion." + getToday();
    }

    private static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;
    private transient long lastCheckTime = 0;

    /**
     * 0 means not yet read and forces a read in getServiceLoadTime; 1 marks a failed cache read.
     */
    private transient long lastDBVersion = 0;

    /**
     * Set by clearResDBCache and reset by the next getServiceLoadTime before it re-syncs.
     */
    private transient boolean versionChanged = false;

    /**
     * 获取资源版本号，版本号不一致时需要重新加载Provider
     *
     * @return 资源版本号，无上下文或中文时返回0
     */
    @Override
    public long getServiceLoadTime() {
        RequestContext rc = RequestContext.get();
        // With no request context, or for zh_CN, the version is always 0, so no language pack
        // reload is triggered.
        if (rc == null || rc.getLang() == Lang.zh_CN) {
            // 如果是中文，始终不需要加载里面的语言包
            return 0L;
        }
        String cacheKey = getCacheKey(rc);
        long currentDbVersion = lastDBVersion;

        // 桌面资源变更，判断当前环境资源是否也变更了
        if (versionChanged) {
            // After a local clear the shared value decides: if it equals this node's version, this
            // node publishes a new time, e.g. local 100 and cache 100 both become T; if it differs
            // another node already published, e.g. local 100 and cache 200 makes local 200; an
            // empty entry is seeded with T.
            versionChanged = false;
            long lastCheckTime_new = System.currentTimeMillis();
            try {
                String value = (String) getMetaResourceServiceCache().get(cacheKey);
                if (StringUtils.isNotBlank(value)) {
                    long cacheData = Long.parseLong(value);
                    if (currentDbVersion == cacheData) {
                        // 缓存版本号相同，更新版本号
                        getMetaResourceServiceCache().put(cacheKey, lastCheckTime_new + "", 24 * 60 * 60);
                        // 当前加载的是最新资源
                        lastDBVersion = lastCheckTime_new;
                    } else {
                        // 更新版本号为最新的
                        lastDBVersion = cacheData;
                    }
                } else {
                    // 无缓存，那么更新缓存版本号
                    getMetaResourceServiceCache().put(cacheKey, lastCheckTime_new + "", 24 * 60 * 60);
                    lastDBVersion = lastCheckTime_new;
                }
            } catch (Exception e) {
                // On any cache error the version becomes 1, which is non-zero, so the periodic
                // read below waits until 15 minutes have passed.
                log.error("getServiceLoadTime redis error.", e);
                // 如果查询redis异常，那么也不去查
                lastDBVersion = 1;
            }
            // Recording the time here also holds off the periodic read below for the next 15
            // minutes.
            lastCheckTime = lastCheckTime_new;
        }

        // 定时检测,15分钟更新一次
        if (lastDBVersion == 0 || (System.currentTimeMillis() - lastCheckTime) > 15 * 60 * 1000) {
            // On first use or after 15 minutes the version is reread; an empty entry is seeded
            // with the current time and an expiry argument of 24*60*60, so nodes reading
            // afterwards share that value; a non-numeric value ends in the catch with version 1.
            lastCheckTime = System.currentTimeMillis();
            String key = getCacheKey(rc);
            try {
                String value = (String) getMetaResourceServiceCache().get(key);
                if (StringUtils.isBlank(value)) {
                    value = System.currentTimeMillis() + "";
                    getMetaResourceServiceCache().put(key, value, 24 * 60 * 60);
                }
                lastDBVersion = Long.parseLong(value);
            } catch (Exception e) {
                log.error("getServiceLoadTime redis error.", e);
                // 如果查询redis异常，那么也不去查
                lastDBVersion = 1;
            }
        }
        return lastDBVersion;
    }

    @Override
    public void clearResDBCache(String baseName) {
        super.clearResDBCache(baseName);
        RequestContext rc = RequestContext.get();
        // Only the flag is set; the distributed version is touched on the next getServiceLoadTime,
        // and without a request context no resync is scheduled.
        if (rc != null) {
            // 修改本地标识后，为了保证缓存一致性，在后续调用时将redis版本号同步
            versionChanged = true;
        }
    }

    @Override
    public void clearResDBCache(String baseName, Locale locale) {
        super.clearResDBCache(baseName, locale);
        RequestContext rc = RequestContext.get();
        if (rc != null) {
            // 修改本地标识后，为了保证缓存一致性，在后续调用时将redis版本号同步
            versionChanged = true;
        }
    }

    private static DateCache createNewCache() {
        String dateStr = "";
        // Starts at the current time so that even on the fallback path the next refresh comes 24
        // hours later.
        long dayStartMillis = System.currentTimeMillis();
        try {
            // 获取当前UTC时间
            Instant now = Instant.now();
            // 获取当天0点时间（UTC）
            Instant dayStartInstant = now.truncatedTo(ChronoUnit.DAYS);
            // 转换为时间戳（毫秒）
            dayStartMillis = dayStartInstant.toEpochMilli();
            // The formatter carries the UTC zone, so the day string changes at UTC midnight, not
            // local midnight.
            dateStr = formatter.format(dayStartInstant);
        } catch (Exception e) {
            // 异常降级，使用本地时间
            log.error(e);
            // The fallback uses the local date while dayStartMillis stays at the current time
            // rather than a day boundary.
            dateStr = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        }
        return new DateCache(dateStr, dayStartMillis);
    }

    private static String getToday() {
        // Refreshes when no day is cached or 24 hours have passed since the cached start: with
        // start D, a call at D plus 23 hours reuses the string and one at D plus 24 hours builds a
        // new one; of racing threads only the compareAndSet winner installs its cache and the
        // others return what it stored.
        DateCache currentCache = dataLoadCache.get();
        long currentTime = System.currentTimeMillis();

        // 未初始化或已超过当天0点 + 24小时，重新生成
        if (currentCache.dayStartMillis == 0L ||
                currentTime - currentCache.dayStartMillis >= ONE_DAY_MILLIS) {

            // 生成新缓存
            DateCache newCache = createNewCache();

            // 原子更新（确保并发安全）
            if (dataLoadCache.compareAndSet(currentCache, newCache)) {
                return newCache.dateStr;
            }
            // 竞争失败时返回最新缓存日期
            return dataLoadCache.get().dateStr;
        }
        return currentCache.dateStr;
    }

    private static DistributeSessionlessCache getMetaResourceServiceCache() {
        // The region name differs from the "KD_MetaResource" region of MetadataResourceProvider,
        // so the two providers keep separate version entries.
        return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("KD_MetaResource_LocalProvider", new DistributeCacheHAPolicy());
    }

    private boolean isResourceIdNotExistOutLog() {
        return resourceIdNotExistOutLog;
    }

    private void outErrorLog(String s, Throwable e) {
        log.error(s, e);
    }


}
