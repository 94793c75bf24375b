/*
 * Serves ResourceBundle lookups from a remote resource provider, acting as the
 * ResourceBundle.Control that getBundle consults. All state sits in three caches keyed by
 * "baseName.locale": loaded bundles, file metadata with last-modified times, and failure records.
 * On a JDK cache miss, newBundle loads through the bundle cache. When getTimeToLive expires,
 * needsReload compares the remote last-modified time, read through the meta cache, with the load
 * time. Failure records throttle remote calls with a growing back-off, and clearCache drops all
 * three entries for one key.
 */
package kd.bos.entity.meta.resource;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.concurrent.TimeUnit;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.MServiceErrorCode;
import kd.bos.session.SystemPropertyUtils;
import kd.bos.util.ConfigurationUtil;

/**
 * 每次get时候，都读缓存，缓存过期后获取远程服务的资源文件元数据，对比最后修改时间，如果远程有更新，那么更新缓存
 * 这样不需要框架层感知到更新，并且保证拿到的资源文件是最新。
 * 缓存的清除需要远程服务 对资源文件的更新，显示调用清除缓存。
 */
class ResourceBundleControl extends ResourceBundle.Control {

    private static final Log log = LogFactory.getLog(ResourceBundleControl.class);

    /**
     * Single remote source for both file content (newBundle) and metadata (needsReload).
     */
    private final AbstractMetadataResourceProvider resourceProvider;

    /**
     * Holds loaded bundles, including EmptyResourceBundle and ErrorResourceBundle placeholders;
     * defaults are 1000 entries and 8 hours.
     */
    private final IMetadataResourceCache<String, ResourceBundle> bundleCache;

    /**
     * Keeps last-modified metadata so that each needsReload check does not reach the provider;
     * defaults are 2000 entries and 30 minutes.
     */
    private final IMetadataResourceCache<String, ResourceFileMeta> metaCache;

    /**
     * Per-key failure counts driving back-off; defaults are 1000 entries and 2 hours, and expiry
     * of a record resets its count.
     */
    private final IMetadataResourceCache<String, FailureRecord> failureBundleCache;

    /**
     * Tenant-level property keys for cache sizes; the expiry keys below are read as hours, minutes
     * and hours, matching the units passed in the constructor.
     */
    private static final String RESOURCE_BUNDLE_MAXSIZE = "kd.meta_lang.resbundle.bundle_maxsize";
    private static final String RESOURCE_META_MAXSIZE = "kd.meta_lang.resbundle.meta_maxsize";
    private static final String RESOURCE_FAILURE_SIZE = "kd.meta_lang.resbundle.failure_maxsize";


    private static final String RESOURCE_BUNDLE_EXPIRE = "kd.meta_lang.resbundle.bundle_timeout_h";
    private static final String RESOURCE_META_EXPIRE = "kd.meta_lang.resbundle.meta_timeout_min";
    private static final String RESOURCE_FAILURE_EXPIRE = "kd.meta_lang.resbundle.failure_timout_h";

    public ResourceBundleControl(AbstractMetadataResourceProvider resourceProvider) {
        this.resourceProvider = resourceProvider;
        // Sizes and expiries come from the tenant of the current RequestContext at construction,
        // so they stay fixed for this instance.
        this.bundleCache = createBundleCache(getIntProperty(RESOURCE_BUNDLE_MAXSIZE,1000), getIntProperty(RESOURCE_BUNDLE_EXPIRE,8), TimeUnit.HOURS);
        this.metaCache = createBundleCache(getIntProperty(RESOURCE_META_MAXSIZE,2000), getIntProperty(RESOURCE_META_EXPIRE,30), TimeUnit.MINUTES);
        this.failureBundleCache = createBundleCache(getIntProperty(RESOURCE_FAILURE_SIZE,1000), getIntProperty(RESOURCE_FAILURE_EXPIRE,2), TimeUnit.HOURS);
    }


    /**
     * Returns defaultValue when the lookup throws, the value is blank, or it does not parse;
     * Integer.decode also accepts "0x10" as 16 and "010" as octal 8.
     */
    private int getIntProperty(String key, int defaultValue){
        String tenantId = RequestContext.get().getTenantId();
        String v = null;
        try {
            v = SystemPropertyUtils.getProptyByTenant(key,tenantId);
        } catch (Exception e) {
            log.error(e);
        }
        if (StringUtils.isNotBlank(v)) {
            try {
                return Integer.decode(v);
            }catch (Exception e){
                log.error(e);
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * Only the configured type "default" selects DefaultCustomCache; an absent or any other value
     * selects ResourceAsyncCleanCache with the same limits.
     */
    private static <K,V> IMetadataResourceCache<K,V> createBundleCache(int maxSize, long expireAfterWrite, TimeUnit timeUnit) {
        String type = ConfigurationUtil.getString("kd.meta_multi_lang.resource_cache.type");
        if (type != null && type.equals("default")) {
            return new DefaultCustomCache<>(maxSize, expireAfterWrite, timeUnit);
        } else {
            return new ResourceAsyncCleanCache<>(maxSize, expireAfterWrite, timeUnit);
        }
    }

    /**
     * Clearing all three entries makes the next needsReload fetch fresh metadata and the next
     * newBundle reach the provider, with no back-off left from earlier failures.
     */
    public void clearCache(String baseName, Locale locale) {
        String cacheKey = generateCacheKey(baseName, locale);
        bundleCache.invalidate(cacheKey);
        metaCache.invalidate(cacheKey);
        failureBundleCache.invalidate(cacheKey);
    }

    @Override
    public ResourceBundle newBundle(String baseName, Locale locale, String format,
                                    ClassLoader loader, boolean reload) {
        // For example, baseName "msg" with zh_CN gives "msg.zh_CN".
        String cacheKey = generateCacheKey(baseName, locale);

        FailureRecord failureRecord = failureBundleCache.get(cacheKey, null);
        // While the back-off window is open, the call returns a bundle already held in the
        // bundle cache, or else fails at once without contacting the provider.
        if (failureRecord != null && ! failureRecord.shouldRetry()) {
            ResourceBundle cachedBundle = bundleCache.get(cacheKey, null);
            if (cachedBundle != null) {
                return cachedBundle;
            }
            throw new KDException(MServiceErrorCode.serviceInvokeError, "Failed to load resource bundle from remote, cacheKey:" + cacheKey);
        }

        // The loader runs only on a miss, and whatever it returns, placeholders included, is
        // served until the bundle entry expires.
        return bundleCache.get(cacheKey, key -> {
            try {
                ResourceFileStream fileStream = resourceProvider.getResourceFileStream(baseName, locale);

                // A null or non-existent file becomes an empty bundle, which acts as a negative
                // cache so the provider is not asked again on every lookup.
                if (fileStream == null) {
                    log.info("loaded ResourceFileStream is null : {}_{}", baseName, locale);
                    return handleMissingResource(baseName, locale);
                }

                if(!fileStream.isExists()){
                    log.info("loaded ResourceFileStream is not exists : {}_{}", baseName, locale);
                    return handleMissingResource(baseName, locale);
                }

                ResourceBundle bundle = createBundleFromStream(fileStream, loader);
                log.info("Successfully loaded bundle: {}_{}", baseName, locale);

                // A success after earlier failures removes the record, so getTimeToLive and
                // needsReload return to their normal paths.
                if (failureRecord != null) {
                    failureBundleCache.invalidate(cacheKey);
                }

                return bundle;
            } catch (KDException e) {
                // Only KDException counts toward back-off and propagates to the caller.
                recordFailure(cacheKey);
                log.error("Failed to load resource bundle from remote: {}_{}", baseName, locale, e);
                throw e;

            } catch (Exception e) {
                // Any other error, including a parse failure wrapped by createBundleFromStream,
                // yields a key-less placeholder and records no failure.
                log.error("Failed to load resource bundle from remote: {}_{}", baseName, locale, e);
                return new ErrorResourceBundle(); // 返回错误占位符
            }
        });
    }

    /**
     * A first failure creates a record whose count becomes 1; the updated record is then written
     * back under the same key.
     */
    private void recordFailure(String cacheKey) {
        FailureRecord failureRecord = failureBundleCache.get(cacheKey, key -> {
            FailureRecord record = new FailureRecord();
            return record;
        });

        failureRecord.recordFailure();
        failureBundleCache.put(cacheKey, failureRecord);  // 更新失败记录
    }


    private String generateCacheKey(String baseName, Locale locale) {
        return String.format("%s.%s", baseName, locale);
    }

    /**
     * Null means no default-locale fallback, and together with the single candidate below, zh_CN
     * never falls back to zh or to the root bundle.
     */
    @Override
    public Locale getFallbackLocale(String baseName, Locale locale) {
        return null;
    }

    @Override
    public List<Locale> getCandidateLocales(String baseName, Locale locale) {
        return Collections.singletonList(locale);
    }

    /**
     * For baseName "msg": zh_CN gives "msg_zh_CN", and zh with script Hans and country CN gives
     * "msg_zh_Hans_CN".
     */
    @Override
    public String toBundleName(String baseName, Locale locale) {
        // Compares by identity, so other locales with empty fields are caught by the next check
        // instead.
        if (locale == Locale.ROOT) {
            return baseName;
        }

        String language = locale.getLanguage();
        String script = locale.getScript();
        String country = locale.getCountry();
        String variant = locale.getVariant();

        if ("".equals(language) && "".equals(country) && "".equals(variant)) {
            return baseName;
        }

        // 处理旧版语言代码
        if ("in".equals(language)) {
            language = "id";
        }

        StringBuilder sb = new StringBuilder(baseName);
        sb.append('_');
        if (!"".equals(script)) {
            if (!"".equals(variant)) {
                sb.append(language).append('_').append(script).append('_').append(country).append('_').append(variant);
            } else if (!"".equals(country)) {
                sb.append(language).append('_').append(script).append('_').append(country);
            } else {
                sb.append(language).append('_').append(script);
            }
        } else {
            if (!"".equals(variant)) {
                sb.append(language).append('_').append(country).append('_').append(variant);
            } else if (!"".equals(country)) {
                sb.append(language).append('_').append(country);
            } else {
                sb.append(language);
            }
        }
        return sb.toString();
    }

    /**
     * Returned in milliseconds: with a failure record the check interval is 30000 + count × 10000,
     * so 3 failures give 60000 ms.
     */
    @Override
    public long getTimeToLive(String baseName, Locale locale) {
        String metaKey = generateCacheKey(baseName, locale);
        FailureRecord failureRecord = failureBundleCache.get(metaKey, null);
        if(failureRecord != null){
            // 动态retry间隔时间
            return 30000 + (failureRecord.getFailureCount() * 10000);
        }

        // Without failures, the configured value applies, defaulting to one hour.
        return getTimeToLiveConfig();
    }

    @Override
    public boolean needsReload(String baseName, Locale locale, String format,
                               ClassLoader loader, ResourceBundle bundle, long loadTime) {
        String metaKey = generateCacheKey(baseName, locale);

        FailureRecord failureRecord = failureBundleCache.get(metaKey, null);
        // With a failure record present, the decision is simply whether its back-off window has
        // passed.
        if (failureRecord != null) {
            if (! failureRecord.shouldRetry()) {
                return false;  // 不重试
            }else {
                return true;   // 需要重试加载
            }
        }

        try {
            ResourceFileMeta currentMeta = getResourceFileMeta(baseName, locale);

            // With no usable timestamp, the decision rests on a content check of the current
            // bundle instead of on time.
            if (currentMeta == null || currentMeta.getLastModified() == 0) {
                return !bundle.containsKey("");
            }

            // Reloads when the remote file is newer than the load time, or when the current bundle
            // is the negative-cache placeholder. A reload goes through newBundle and returns the
            // bundleCache entry while that entry is present, so new content appears only once the
            // entry expires or clearCache removes it.
            return currentMeta.getLastModified() > loadTime
                    || bundle instanceof EmptyResourceBundle;

        } catch (Exception e) {
            // Errors here, including the back-off KDException from getResourceFileMeta, keep the
            // current bundle.
            log.warn("Failed to check reload for {}_{}", baseName, locale, e);
            return false;
        }
    }

    private ResourceFileMeta getResourceFileMeta(String baseName, Locale locale) {
        String metaKey = generateCacheKey(baseName, locale);

        FailureRecord failureRecord = failureBundleCache.get(metaKey, null);
        if (failureRecord != null) {
            if (! failureRecord.shouldRetry()) {
                // The throw is caught by needsReload, which then keeps the existing bundle.
                throw new KDException(MServiceErrorCode.serviceInvokeError,"Failed to load resource bundle from remote, cacheKey:" + metaKey);
            }else{
                // 先清理失败记录，再重试
                failureBundleCache.invalidate(metaKey);
            }
        }

        return metaCache.get(metaKey, key -> {
            try {
                return resourceProvider.getResourceFileMeta(baseName, locale);
            }catch (KDException e) {
                // KDException is recorded and rethrown, so it is not stored as metadata.
                recordFailure(metaKey);
                log.error("Failed to load resource bundle from remote: {}_{}", baseName, locale, e);

                throw e;

            } catch (Exception e) {
                log.debug("Failed to get resource meta for {}_{}", baseName, locale, e);
                // Other errors are cached as an empty ResourceFileMeta until the meta entry
                // expires.
                return new ResourceFileMeta();
            }
        });
    }


    /**
     * Only the "properties" format is accepted, decoded as UTF-8. Every error, including an
     * unsupported format, is rethrown as RuntimeException for newBundle to handle.
     */
    private ResourceBundle createBundleFromStream(ResourceFileStream fileStream, ClassLoader loader) {
        try {
            byte[] content = fileStream.getFileContent();

            if ("properties".equals(fileStream.getFormat())) {
                try (InputStream input = new ByteArrayInputStream(content);
                     Reader reader = new InputStreamReader(input, StandardCharsets.UTF_8)) {

                    String type = ConfigurationUtil.getString("kd.meta_multi_lang.resource_bundle.type");
                    // The JDK PropertyResourceBundle is used only when configured by name;
                    // otherwise MetaLangPropertyResourceBundle gets a fresh ResKeyMap.
                    if ("PropertyResourceBundle".equals(type)) {
                        return new PropertyResourceBundle(reader);
                    }
                    return new MetaLangPropertyResourceBundle(reader, new ResKeyMap());
                }
            }else{
                throw new IllegalArgumentException("Unsupported format: " + fileStream.getFormat() );
            }
        } catch (Exception e) {
            throw new RuntimeException("Failed to create bundle from stream", e);
        }
    }

    /**
     * 多语资源中数据不存在时，返回这个空资源文件（负缓存），转义时为空。
     */
    private ResourceBundle handleMissingResource(String baseName, Locale locale) {
        // The arguments are not used; each call returns a new key-less bundle.
        return new EmptyResourceBundle();
    }

    private long getTimeToLiveConfig(){
        // The value is read in milliseconds and returned as-is, so the ResourceBundle.Control
        // constants -1 (do not cache) and -2 (no expiration control) keep their meaning.
        String ttl = ConfigurationUtil.getString("kd.meta_multi_lang.resource_cache.time_to_live");
        if (ttl != null) {
            try {
                return Long.parseLong(ttl);
            }catch (NumberFormatException e) {
                log.warn("Invalid time_to_live value: {}", ttl);
                return 3600000;
            }
        }

        return 3600000;
    }

    // ========== 内部辅助类 ==========

    private static class EmptyResourceBundle extends ResourceBundle {
        /**
         * Every key resolves to null, and with no parent set, lookups through it end in
         * MissingResourceException.
         */
        @Override
        protected Object handleGetObject(String key) { return null; }
        @Override
        public Enumeration<String> getKeys() { return Collections.emptyEnumeration(); }
    }

    /**
     * This is kept as a separate type from EmptyResourceBundle so that the instanceof check in
     * needsReload does not force a reload for it.
     */
    private static class ErrorResourceBundle extends ResourceBundle {
        @Override
        protected Object handleGetObject(String key) { return null; }

        @Override
        public Enumeration<String> getKeys() {
            return Collections.emptyEnumeration();
        }
    }

    /**
     * The count and last failure time decide how long remote calls for one key are skipped.
     */
    private static class FailureRecord {
        private int failureCount = 0;
        private long lastFailureTime = 0;

        private static final int MAX_RETRIES = 100;
        private static final long RETRY_INTERVAL = 30000;

        void recordFailure() {
            this.failureCount++;
            this.lastFailureTime = System.currentTimeMillis();
        }

        /**
         * Below 5 failures the wait is more than 30 s; from 5 to 99 it is 30 s × count, so 10
         * failures give 300 s; from 100 upward it is 300 s × count, so 100 failures give 30000 s.
         */
        boolean shouldRetry() {
            if(failureCount >= MAX_RETRIES) {
                return System.currentTimeMillis() - lastFailureTime > RETRY_INTERVAL * failureCount * 10;
            }
            if (failureCount >= 5) {
                return System.currentTimeMillis() - lastFailureTime > RETRY_INTERVAL * failureCount;
            }
            return System.currentTimeMillis() - lastFailureTime > RETRY_INTERVAL;
        }

        int getFailureCount() {
            return failureCount;
        }
    }

    /**
     * The three sizes are appended without separators, giving a result such as "bundleCache:
     * 3metaCache: 2failureBundleCache: 0".
     */
    public String getCacheStats(boolean totalMemory) {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("bundleCache: ").append(bundleCache.size());
        stringBuilder.append("metaCache: ").append(metaCache.size());
        stringBuilder.append("failureBundleCache: ").append(failureBundleCache.size());

        return stringBuilder.toString();
    }

}
