/*
 * Chooses and creates the local in-memory caches that hold entity metadata, and builds the string
 * keys used inside them. The static block and every observed config change re-read system
 * properties into one static region-sharing mode plus two flags; all static and instance methods
 * read that shared state. Each instance stores a CacheConfigInfo filled from system properties.
 * getOrCreateCache maps a metadata number to a region through the current mode, then fetches the
 * cache either from a private ConcurrentHashMap of LocalMapCache or from the common CacheFactory.
 * getCacheKey builds a lowercase dotted key, prefixed with the account id only when the shared
 * fixed region is in use.
 */
package kd.bos.entity.meta.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.EhcacheStoreType;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.RuntimeMetaType;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.gray.AppGroupUtils;
import kd.bos.sharemeta.ShareMetaUtil;
import kd.bos.util.ConfigurationUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LocalMemoryCacheFactory {

    /**
     * Three ways of splitting caches into regions: by ISV, one fixed shared region, or one region
     * per account; onSystemConfigChanged picks exactly one.
     */
    enum LocalCacheRegionShareMode {
        RegionByIsv_Stellar,
        FixedRegion_Galaxy,
        PrivateRegion_Constellation
    }

    private static final char DELIMITER = '.';
    /**
     * These three statics are rewritten as a group whenever any observed property changes, and
     * never by anything else.
     */
    private static boolean _isUsingPrivateMap;
    private static boolean _isShareBigString;
    private static LocalCacheRegionShareMode _regionShareMode;

    /**
     * Keyed by the inner region "region-type" and shared by every factory instance, so equal
     * region and type always return the same LocalMapCache.
     */
    private static final Map<String, LocalMemoryCache> localMemoryCacheInstances = new ConcurrentHashMap<>();
    private final CacheConfigInfo configInfo;

    /**
     * 获取元数据本地缓存，按 region 与 type 隔离
     *
     * @return LocalMemoryCache Instance
     */
    public static LocalMemoryCache getLocalMetaCache(String region, String type, LocalCacheConfigInfo info) {
        String innerRregion = makeInnerRegion(region, type);

        // Reads the system property on every call instead of the cached _isUsingPrivateMap flag.
        if (Boolean.getBoolean("meta.localcache.type.map")) {
            return localMemoryCacheInstances.computeIfAbsent(innerRregion, k -> new LocalMapCache(region, type, info));
        } else {
            // This branch does not pass the type argument, so every type shares the cache
            // registered under the fixed type name "EntityMetadata" for that region.
            return CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache(region, "EntityMetadata", info);
        }
    }


    /**
     * region内化命名(+"-"+type)，type为空时取 default
     */
    private static String makeInnerRegion(String region, String type) {
        // Blank and null types collapse to one key: region "metadata" with type null or "  " gives
        // "metadata-default".
        if (type == null || type.trim().isEmpty()) {
            type = "default";
        }
        return region + '-' + type;
    }

    static {
        // All four observers call the same handler, which ignores the changed key and value and
        // re-derives every flag from the current system properties.
        ConfigurationUtil.observeChange("meta.localcache.mergeregion", LocalMemoryCacheFactory::onSystemConfigChanged);
        ConfigurationUtil.observeChange("meta.localcache.type.map", LocalMemoryCacheFactory::onSystemConfigChanged);
        ConfigurationUtil.observeChange("meta.localcache.shareBigString", LocalMemoryCacheFactory::onSystemConfigChanged);
        ConfigurationUtil.observeChange("enablesharemeta", LocalMemoryCacheFactory::onSystemConfigChanged);
        // Must run before any switch on _regionShareMode, because a null enum in those switches
        // throws NullPointerException.
        reloadConfig();
    }

    static void reloadConfig() {
        onSystemConfigChanged(null, null);
    }

    private static void onSystemConfigChanged(final Object key, final Object newValue) {
        // enablesharemeta wins: when it is true, mergeregion and shareBigString are not consulted
        // and big strings are never shared.
        if (Boolean.getBoolean("enablesharemeta")) {
            _regionShareMode = LocalCacheRegionShareMode.RegionByIsv_Stellar;
        } else {
            boolean isMergeRegion = getBoolPropertyDefaultTrue("meta.localcache.mergeregion");
            _regionShareMode = isMergeRegion ? LocalCacheRegionShareMode.FixedRegion_Galaxy : LocalCacheRegionShareMode.PrivateRegion_Constellation;
        }
        _isUsingPrivateMap = Boolean.getBoolean("meta.localcache.type.map");
        // Big-string sharing needs both the Galaxy mode and its own property; in the other modes
        // it stays false whatever the property says.
        _isShareBigString = _regionShareMode == LocalCacheRegionShareMode.FixedRegion_Galaxy && Boolean.getBoolean("meta.localcache.shareBigString");
    }

    /**
     * Only the text "false" in any letter case yields false; an unset property, "0" or "no" all
     * give true.
     */
    private static boolean getBoolPropertyDefaultTrue(String propertyName) {
        String valueStr = System.getProperty(propertyName);
        boolean valueBool;
        if ("false".equalsIgnoreCase(valueStr)) {
            valueBool = Boolean.parseBoolean(valueStr);
        } else {
            valueBool = true;
        }
        return valueBool;
    }

    public static boolean isShareByIsv() {
        return _regionShareMode == LocalCacheRegionShareMode.RegionByIsv_Stellar;
    }

    /**
     * In Galaxy mode a tenant can opt out through "<tenantCode>_meta.localcache.mergeregion"; for
     * tenant "t1" the property "t1_meta.localcache.mergeregion=false" makes this false. With no
     * request context or an empty tenant code it is true.
     */
    static boolean isFixedRegion() {
        if (_regionShareMode == LocalCacheRegionShareMode.FixedRegion_Galaxy) {
            RequestContext ctx = RequestContext.get();
            if (ctx != null) {
                String tenantCode = ctx.getTenantCode();
                if (tenantCode != null && !tenantCode.isEmpty()) {
                    String propertyName = tenantCode + "_meta.localcache.mergeregion";
                    return getBoolPropertyDefaultTrue(propertyName);
                }
            }
            return true;
        } else {
            return false;
        }
    }

    public static boolean isShareBigString() {
        // Re-checks the per-tenant opt-out, so a tenant that left the fixed region also stops
        // sharing big strings.
        return _isShareBigString
                && isFixedRegion();
    }

    public static String getLocalCacheRegion(String metadataNumber) {
        return getLocalCacheRegion(CacheKeyUtil.getAcctId(), metadataNumber);
    }

    public static String getLocalCacheRegion(String acctId, String metadataNumber) {
        // Galaxy gives the shared region "metadata" unless the tenant opted out; the private mode
        // and any other value give the account id.
        switch (_regionShareMode) {
            case RegionByIsv_Stellar:
                return getLocalCacheRegionStellar(acctId, metadataNumber);
            case FixedRegion_Galaxy:
                return isFixedRegion() ? "metadata" : acctId;
            default:
                return acctId;
        }
    }

    /**
     * A private metadata number stays in the account's region, metadata without an ISV goes to
     * "kingdee", other metadata goes to its ISV id, and a blank number falls back to the account
     * id.
     */
    private static String getLocalCacheRegionStellar(String acctId, String number) {
        if (StringUtils.isNotBlank(number)) {
            if (ShareMetaUtil.isPrivateMeta(number)) {
                return acctId;
            }
            String extAppId = ShareMetaUtil.getMetaIsv(number);
            if (StringUtils.isBlank(extAppId)) {
                return "kingdee";
            } else {
                return extAppId;
            }
        } else {
            return acctId;
        }
    }


    /**
     * Instance-level opt-in; the private map is used only when this and the global
     * _isUsingPrivateMap flag are both true.
     */
    private boolean isSupportPrivateMap = false;
    private final String metadataType;
    private final EhcacheStoreType storeType;

    public LocalMemoryCacheFactory(@NotNull String maxItemSizeKey, int defaultMaxItemSize,
                                   @NotNull String timeoutKey, int defaultTimeout,
                                   String isTimeToLiveKey, String metadataType) {
        this(maxItemSizeKey, defaultMaxItemSize, timeoutKey, defaultTimeout,
                isTimeToLiveKey, metadataType,  EhcacheStoreType.Heap, new CacheConfigInfo());
    }

    public LocalMemoryCacheFactory(@NotNull String maxItemSizeKey, int defaultMaxItemSize,
                                   @NotNull String timeoutKey, int defaultTimeout,
                                   @Nullable String isTimeToLiveKey, String metadataType,
                                   @NotNull EhcacheStoreType storeType, @NotNull CacheConfigInfo info) {
        this.metadataType = metadataType;
        this.storeType = storeType;

        // Integer.getInteger falls back to the default when the property is missing or not a valid
        // integer.
        int configMaxItemSize = Integer.getInteger(maxItemSizeKey, defaultMaxItemSize);
        int configTimeout = Integer.getInteger(timeoutKey, defaultTimeout);

        // Fills the caller's info object in place and stores that same object, so the caller and
        // this factory share it.
        info.setMaxItemSize(configMaxItemSize);
        // 3 * 1024 * 1024 = 3145728 bytes.
        info.setMaxMemSize(3 * 1024 * 1024);// 默认最大元数据3M
        info.setTimeout(configTimeout);
        // Without a key, the time-to-live setting already in info is left as it was.
        if(StringUtils.isNotEmpty(isTimeToLiveKey)) {
            boolean configIsTimeToLive = Boolean.getBoolean(isTimeToLiveKey);
            info.setTimeToLive(configIsTimeToLive);
        }

        this.configInfo = info;
    }

    public LocalMemoryCache getOrCreateCache(String metadataNumber) {
        String region = getLocalCacheRegion(metadataNumber);
        return getOrCreateCacheByRegion(region);
    }

    public LocalMemoryCache getOrCreateCacheByRegion(String region) {
        if (isUsingPrivateMap()) {
            // On this branch the info given to the constructor has to be a LocalCacheConfigInfo
            // for the cast to succeed.
            return getLocalMetaCache(region, metadataType, (LocalCacheConfigInfo) configInfo);
        } else {
            return CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache(region, metadataType, configInfo, storeType);
        }
    }

    private boolean isUsingPrivateMap() {
        return isSupportPrivateMap && _isUsingPrivateMap;
    }

    /**
     * Returns this so the opt-in can be chained right after the constructor.
     */
    public LocalMemoryCacheFactory setSupportUsingPrivateMap() {
        this.isSupportPrivateMap = true;
        return this;
    }

    /**
     * 注意，metadataNumber找到必须唯一，如果找一个主键ID 映射缓存，则需要再加 .id 后缀
     */
    public String getCacheKey(RuntimeMetaType runtimeMetaType, String metadataNumber) {
        String appGroup = AppGroupUtils.getCurrentAppGroup();
        return getCacheKey(appGroup, metadataNumber, runtimeMetaType, null);
    }

    /**
     * 注意，metadataNumber找到必须唯一，如果找一个主键ID 映射缓存，则需要再加 .id 后缀
     */
    public String getCacheKey(RuntimeMetaType runtimeMetaType, String metadataNumber, String key) {
        String appGroup = AppGroupUtils.getCurrentAppGroup();
        return getCacheKey(appGroup, metadataNumber, runtimeMetaType, key);
    }

    /**
     * 注意，metadataNumber找到必须唯一，如果找一个主键ID 映射缓存，则需要再加 .id 后缀
     */
    public String getCacheKey(String appGroup, String metadataNumber, RuntimeMetaType runtimeMetaType, String key) {
        String localCacheRegion = getLocalCachePrefix();
        // A blank app group or "defaultGroup" adds no segment, so keys for the default group have
        // no group part.
        if (StringUtils.isBlank(appGroup) || "defaultGroup".equals(appGroup)) {
            appGroup = null;
        }
        // Capacity estimate: each non-null part counts its length plus one delimiter, then 2 more
        // are added; for "100", no group, "bd_x" and no key it is 4 + 5 + 2 = 11.
        int strSize = 0;
        strSize = addStringSize(strSize, localCacheRegion);
        strSize = addStringSize(strSize, appGroup);
        strSize = addStringSize(strSize, metadataNumber);
        strSize = addStringSize(strSize, key);
        strSize += 2; // 2个 .
        StringBuilder cacheKeyBuilder = new StringBuilder(strSize);
        if (localCacheRegion != null) {
            cacheKeyBuilder.append(localCacheRegion).append(DELIMITER);
        }
        if (appGroup != null) {
            cacheKeyBuilder.append(appGroup).append(DELIMITER);
        }
        // For prefix "100", no app group, number "BD_X", type value v and key "id" the result is
        // "100.bd_x.v.id".
        cacheKeyBuilder.append(metadataNumber).append(DELIMITER).append(runtimeMetaType.getValue());
        // A blank but non-null key was still counted in the capacity estimate; it only makes the
        // builder a little larger.
        if (StringUtils.isNotBlank(key)) {
            cacheKeyBuilder.append(DELIMITER).append(key);
        }
        // Lowercasing makes numbers that differ only in letter case map to the same key.
        return cacheKeyBuilder.toString().toLowerCase();
    }


    private static int addStringSize(int old, String str) {
        if (str != null) {
            return old + str.length() + 1;
        }
        return old;
    }

    /**
     * The account prefix is added only in the shared fixed region, where it keeps tenants apart
     * inside "metadata". In per-account regions the region already separates accounts, and ISV
     * regions get no prefix.
     */
    private static String getLocalCachePrefix() {
        switch (_regionShareMode) {
            case RegionByIsv_Stellar:
                return null;
            case FixedRegion_Galaxy:
                return isFixedRegion() ? CacheKeyUtil.getAcctId() : null;
            default:
                return null;
        }
    }
}
