/*
 * Caches database-backed metadata resources in four per-instance caches: per-app maps from form
 * clear id to resource path, localized strings keyed by locale plus resource id, a per-form index
 * of which string keys were loaded for a form and locale, and per-app custom resource base names.
 * Lookups load from MetaDBResourceReader on a miss. String lookups use the index to tell a form
 * already loaded, answered from cache with "" for a missing key, from one not yet loaded, which is
 * read whole in one call. Evictions from the string cache drop matching index entries through
 * FormResCacheEvictionListener, so a partly evicted form is reloaded. Size limits come from tenant
 * properties, re-read at most every ten minutes by public calls.
 */
package kd.bos.entity.meta.resource.db;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.entity.meta.resource.MetaResCacheConfig;
import kd.bos.entity.meta.resource.MetaResourcePath;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.session.SystemPropertyUtils;

/**
 * 基于数据库的元数据资源缓存管理器
 * 支持租户级别的缓存大小配置和内存估算
 * 支持异步清理策略
 * 使用共享的 ResourceScheduler
 *
 */
public class DBMetaResourceCacheManager implements AutoCloseable {

	private static final Log log = LogFactory.getLog(DBMetaResourceCacheManager.class);

	// 租户级别的配置键
	private static final String RESOURCE_FORM_ITEM_SIZE = "kd.meta_lang.db_resource.form_max_entries";
	private static final String RESOURCE_APP_ITEM_SIZE = "kd.meta_lang.db_resource.app_max_entries";
	private static final String RESOURCE_FORM_MEMORY_SIZE = "kd.meta_lang.db_resource.form_max_memory";

	// 缓存条目大小估算配置
	private static final String RESOURCE_FORM_RES_ITEM_SIZE = "kd.meta_lang.db_resource.res_max_entries";
	/**
	 * Both are read per tenant through getIntegerPropertyByTenant; the memory value is passed to
	 * maxMemoryMB and defaults to DEFAULT_FORM_RES_MAX_MEMORY.
	 */
	private static final String RESOURCE_FORM_RES_MEMORY_SIZE = "kd.meta_lang.db_resource.res_max_memory";

	// 添加软引用配置开关
	private static final String RESOURCE_FORM_RES_SOFT_REFERENCE = "kd.meta_lang.db_resource.res_soft_ref_enabled";

	// 缓存实例
	private final ResKeyMetaResourceCache<String, Map<String, MetaResourcePath>> formCache;
	/**
	 * Keys have the form localeId.baseName.resourceId, the shape getDBResource builds for its
	 * lookups.
	 */
	private final ResKeyMetaResourceCache<String, String> formResCache;
	/**
	 * Keyed localeId.formId; the value is the set of formResCache keys loaded for that form, and
	 * its presence alone marks the form as loaded, so losing the entry makes the next
	 * getDBResource reload the form.
	 */
	private final ResKeyMetaResourceCache<String, Set<String>> formIdIndex;
	/**
	 * Keyed by language code plus app number, so zh_CN and zh_TW both use "zh.appNumber".
	 */
	private final ResKeyMetaResourceCache<String, String> customResPathCache;

	/**
	 * Volatile because shouldUpdateConfig reads it outside the lock; starting at 0 makes the first
	 * public call re-read the configuration.
	 */
	private volatile long lastConfigUpdateTime = 0; // 上次配置更新时间
	/**
	 * 600,000 ms.
	 */
	private static final long CONFIG_UPDATE_INTERVAL = 10 * 60 * 1000; // 10分钟更新一次配置

	// 默认配置值
	private static final int DEFAULT_FORM_EXPIRE_MINUTES = 60 * 24 * 2;
	private static final int DEFAULT_FORM_RES_MAX_ENTRIES = 1_000_000;
	private static final int DEFAULT_FORM_RES_MAX_MEMORY = 0;
	private static final int DEFAULT_FORM_MAX_ENTRIES = 500000;
	private static final int DEFAULT_APP_MAX_ENTRIES = 10000;
	private static final int DEFAULT_FORM_MAX_MEMORY = 25;

	// 用于同步 formIdIndex 相关操作的锁
	private final ConcurrentHashMap<String, Object> lockMap = new ConcurrentHashMap<>();

	/**
	 * Every limit is read from tenant properties here, so a RequestContext with a tenant is needed
	 * at construction.
	 */
	public DBMetaResourceCacheManager() {

		// 初始化各个缓存实例
		formCache = new ResKeyMetaResourceCache<>(new MetaResCacheConfig.Builder()
				.maxEntries(getFormIdsMaxEntries())
				.maxMemoryMB(getFormIdsMaxMemorySize())
				.expireAfterWriteMinutes(DEFAULT_FORM_EXPIRE_MINUTES)
				.enableAsyncCleanup(Boolean.TRUE)
				.build());

		// Built before formResCache because that cache's eviction listener holds it; its entry
		// limit is 20 times the form limit, e.g. 10,000,000 with the 500000 default.
		formIdIndex = new ResKeyMetaResourceCache<>(new MetaResCacheConfig.Builder()
				.maxEntries(getFormIdsMaxEntries() * 20)
				.expireAfterWriteMinutes(DEFAULT_FORM_EXPIRE_MINUTES)
				.build());

		formResCache = new ResKeyMetaResourceCache<>(new MetaResCacheConfig.Builder()
				.maxEntries(getFormResourceMaxEntries())
				.maxMemoryMB(getFormResourceMaxMemorySize())
				.expireAfterWriteMinutes(DEFAULT_FORM_EXPIRE_MINUTES)
				.enableAsyncCleanup(Boolean.TRUE)
				.enableSoftReference(getFormResourceSoftReference())
				.evictionListener(new FormResCacheEvictionListener(formIdIndex))
				.build());

		customResPathCache = new ResKeyMetaResourceCache<>(new MetaResCacheConfig.Builder()
				.maxEntries(getAppMaxEntries())
				.expireAfterWriteMinutes(DEFAULT_FORM_EXPIRE_MINUTES)
				.build());
	}

	public MetaResourcePath getResPath(String appNumber, String formClearId) {
		updateAllCacheConfigsIfNeeded();

		// On a miss the whole map the reader returns for the app is cached, so later forms of the
		// same app are answered without another read.
		Object ret = formCache.get(appNumber, key -> {
			MetaDBResourceReader resourceReader = new MetaDBResourceReader();
			return resourceReader.getResPathByApp(appNumber);
		});
		// The null-object marker means the app load yielded nothing; it is checked before the cast
		// to a map.
		if (ResKeyMetaResourceCache.isNullObject(ret))
			return null;

		Map<String, MetaResourcePath> metaResourcePathMap = (Map<String, MetaResourcePath>) ret;

		MetaResourcePath retMetaResourcePath = null;
		if (metaResourcePathMap != null) {
			retMetaResourcePath = metaResourcePathMap.get(formClearId);
		}
		return retMetaResourcePath;
	}


	public Collection<MetaResourcePath> getAllResPathByApp(String appNumber) {

		updateAllCacheConfigsIfNeeded();

		Object ret = formCache.get(appNumber, key -> {
			MetaDBResourceReader resourceReader = new MetaDBResourceReader();
			return resourceReader.getResPathByApp(appNumber);
		});
		if (ResKeyMetaResourceCache.isNullObject(ret))
			return Collections.EMPTY_LIST;

		// The returned collection is the map's live values view, not a copy.
		Map<String, MetaResourcePath> metaResourcePathMap = (Map<String, MetaResourcePath>) ret;

		return (metaResourcePathMap != null) ? metaResourcePathMap.values() : Collections.EMPTY_LIST;
	}

	/**
	 * True once getDBResource, loadDBResource or addFormResCache has indexed the form; it neither
	 * loads nor refreshes configuration.
	 */
	public boolean hasCache(String formId, String localeId) {
		return formIdIndex.get(getCacheKey(formId, localeId)) != null;
	}


	/**
	 * 获取自定义资源路径
	 */
	public String getCustomResourceBaseName(String appNumber, Locale locale) {
		updateAllCacheConfigsIfNeeded();

		String localeId = locale.getLanguage();
		String cacheKey = getCacheKey(appNumber, localeId);

		Object path = customResPathCache.get(cacheKey, key -> {
			MetaDBResourceReader resourceReader = new MetaDBResourceReader();
			Lang lang = Lang.from(locale);
			String filePath = resourceReader.loadCustomResourceBaseName(appNumber, lang);

			if (log.isInfoEnabled()) {
				log.info("getCustomResourceBaseName: appNumber={},locale={},cusfile={}",
						appNumber, localeId, filePath);
			}
			return filePath;
		});

		if (path == null || ResKeyMetaResourceCache.isNullObject(path))
			return null;

		// A cached value that is not a String also yields null.
		return (path instanceof String) ? (String) path : null;
	}

	/**
	 * 获取DB资源
	 */
	public String getDBResource(String baseName, String formId, String resourceId, String localeId) {
		updateAllCacheConfigsIfNeeded();

		// E.g. baseName "a", resourceId "b", localeId "en" give resKeyNode "en.a.b", and formId
		// "f" gives searchKey "en.f".
		String resId = baseName + "." + resourceId;

		String resKeyNode = getCacheKey(resId, localeId);
		String searchKey = getCacheKey(formId, localeId);

		// 第一步：通过formIdIndex快速判断是否需要加载缓存
		Set<String> rawNodeSet = formIdIndex.get(searchKey);
		// 如果formIdIndex中存在记录，说明该formId已经被缓存过
		if (rawNodeSet != null) {
			// The form is already loaded, so a key absent here is treated as not existing and
			// answered with "" without a database read.
			Object ret = formResCache.get(resKeyNode);
			if (ret == null || ResKeyMetaResourceCache.isNullObject(ret))
				return "";

			return (String) ret;
		}

		// 第二步：缓存未命中，需要从数据库加载
		Object ret = formResCache.get(resKeyNode, key -> {
			// Runs only on a miss for a form not yet indexed: reads every string of the form for
			// the locale, indexes and caches them all, then returns the requested one.
			MetaDBResourceReader resourceReader = new MetaDBResourceReader();
			Map<String, String> resMap = resourceReader.getResource(formId, localeId);

			// 批量构建传递给缓存的Map
			Set<String> resIndexSet = new HashSet<>(16);
			Map<String, String> resKeyNodeMap = new HashMap<>(16);

			for (Map.Entry<String, String> entry : resMap.entrySet()) {
				String resKey = getCacheKey(entry.getKey(), localeId);
				resKeyNodeMap.put(resKey, entry.getValue());
				resIndexSet.add(resKey);
			}

			// 批量更新缓存
			formIdIndex.put(searchKey, resIndexSet);
			formResCache.putAll(resKeyNodeMap);

			// 返回当前请求的资源值；不存在时也将其记入索引
			String val = resKeyNodeMap.get(resKeyNode);
			if (val == null) {
				// resIndexSet is the same object already stored in formIdIndex, so adding the
				// missing key lists it for clearFormResCache too.
				resIndexSet.add(resKeyNode);
			}
			return val;
		});

		// A missing value, cached as the null object, is reported as "" rather than null.
		if (ret == null || ResKeyMetaResourceCache.isNullObject(ret))
			return "";

		return (String) ret;
	}

	/**
	 * 加载多个formId的资源到缓存中
	 */
	public void loadDBResource(String[] formIds, String localeId) {
		// Preloads several forms with one reader call; any exception is logged and not thrown, so
		// forms written before the failure stay cached.
		try {
			updateAllCacheConfigsIfNeeded();
			List<String> noCacheFormIds = new ArrayList<>();

			// 批量检查哪些formId需要加载
			for (String formId : formIds) {
				String searchKey = getCacheKey(formId, localeId);
				// Forms already indexed are skipped; only the rest go to the reader.
				if (formIdIndex.get(searchKey) == null) {
					noCacheFormIds.add(formId);
				}
			}

			if (noCacheFormIds.isEmpty())
				return;

			// 批量从数据库获取资源
			MetaDBResourceReader resourceReader = new MetaDBResourceReader();
			Map<String, Map<String, String>> resMap = resourceReader.getResource(noCacheFormIds.toArray(new String[0]), localeId);

			// 批量更新缓存
			if (!resMap.isEmpty()) {
				for (Map.Entry<String, Map<String, String>> batchEntry : resMap.entrySet()) {
					String formId = batchEntry.getKey();
					String formIdIndexKey = getCacheKey(formId, localeId);

					Set<String> searchNodeSet = new HashSet<>(16);
					Map<String, String> resKeyNodeMap = new HashMap<>(16);

					for (Map.Entry<String, String> entry : batchEntry.getValue().entrySet()) {
						String tempResKeyNode = getCacheKey(entry.getKey(), localeId);
						resKeyNodeMap.put(tempResKeyNode, entry.getValue());
						searchNodeSet.add(tempResKeyNode);
					}

					// Unlike getDBResource, requested keys missing from the result are not added,
					// and forms absent from the reader's map get no index entry, so getDBResource
					// later loads them one by one.
					formIdIndex.put(formIdIndexKey, searchNodeSet);
					formResCache.putAll(resKeyNodeMap);
				}
			}
		} catch (Exception e) {
			log.warn("Partial failure in batch resource loading", e);
		}
	}

	/**
	 * 添加表单资源缓存
	 */
	public void addFormResCache(String formId, String localeId, Map<String, String> resMap) {
		// Null or empty input returns before any configuration refresh.
		if (resMap == null || resMap.isEmpty())
			return;

		updateAllCacheConfigsIfNeeded();

		String formIdIndexKey = getCacheKey(formId, localeId);

		// 按formId和localeId加锁
		String lockKey = formId + ":" + localeId;
		// Uses the same formId:localeId lock key as clearFormResCache, so adding and clearing one
		// form do not interleave while the lock object is shared.
		Object lock = acquireFormLock(lockKey);

		synchronized (lock) {
			try {
				Map<String, String> resKeyNodeMap = new HashMap<>(16);
				Set<String> newKeys = new HashSet<>(16);

				// 批量构建缓存项
				for (Map.Entry<String, String> entry : resMap.entrySet()) {
					String resKey = getCacheKey(entry.getKey(), localeId);
					resKeyNodeMap.put(resKey, entry.getValue());
					newKeys.add(resKey);
				}

				// 批量更新缓存
				formResCache.putAll(resKeyNodeMap);

				// 更新formIdIndex - 已存在时合并而非整体替换
				Set<String> existingSet = formIdIndex.get(formIdIndexKey);
				// Creating the entry also marks the form as loaded, so getDBResource will then
				// answer its other keys from cache, as "" if absent, instead of reading the
				// database.
				if (existingSet == null) {
					formIdIndex.put(formIdIndexKey, new HashSet<>(newKeys));
				} else {
					// Merges in place so keys indexed earlier remain listed for clearing.
					existingSet.addAll(newKeys);
				}
			} finally {
				// 清理锁以避免内存泄漏
				releaseFormLock(lockKey);
			}
		}
	}

	/**
	 * 清除资源路径缓存
	 */
	public void clearResPath(String appNumber) {
		// The next getResPath for this app reloads its whole path map.
		formCache.invalidate(appNumber);
	}

	/**
	 * 清除自定义资源基本名称缓存
	 */
	public void clearCustomResBaseName(String appNumber, Locale locale) {
		if (log.isInfoEnabled()) {
			log.info("clearCustomResBaseName: {}-{}", appNumber, locale);
		}
		// Uses only the language, matching the key built in getCustomResourceBaseName.
		String key = getCacheKey(appNumber, locale.getLanguage());
		customResPathCache.invalidate(key);
	}

	/**
	 * 清除自定义资源基本名称缓存
	 */
	public void clearCustomResBaseName(String appNumber) {
		if (log.isInfoEnabled()) {
			log.info("clearCustomResBaseName: {}", appNumber);
		}

		// One invalidation per Lang value, covering every language key of the app.
		for (Lang lang : Lang.values()) {
			clearCustomResBaseName(appNumber, lang.getLocale());
		}
	}

	/**
	 * 清除表单资源缓存
	 */
	public void clearFormResCache(String formId, String localeId) {
		String formIdIndexKey = getCacheKey(formId, localeId);

		String lockKey = formId + ":" + localeId;
		Object lock = acquireFormLock(lockKey);
		synchronized (lock) {
			try {
				Object result = formIdIndex.get(formIdIndexKey);
				// A null-object index entry lists no strings, so only the index entry itself is
				// removed.
				if (ResKeyMetaResourceCache.isNullObject(result)) {
					formIdIndex.invalidate(formIdIndexKey);
					return;
				}

				Set<String> resIndexSet = (Set<String>) result;

				// 清理相关缓存项
				if (resIndexSet != null) {
					// Each listed string is invalidated before the index entry, so the next
					// getDBResource for this form misses and reloads all of it.
					for (String resKeyNode : resIndexSet) {
						formResCache.invalidate(resKeyNode);
					}

					// 清理索引
					formIdIndex.invalidate(formIdIndexKey);
				}
			} finally {
				// 清理锁以避免内存泄漏
				releaseFormLock(lockKey);
			}
		}
	}

	/**
	 * 更新所有缓存配置（如果需要）
	 */
	private void updateAllCacheConfigsIfNeeded() {
		long currentTime = System.currentTimeMillis();
		if (shouldUpdateConfig(currentTime)) {
			performConfigUpdate(currentTime);
		}
	}

	/**
	 * 检查是否需要更新配置
	 */
	private boolean shouldUpdateConfig(long currentTime) {
		// Strictly greater: exactly 600,000 ms after the last update does not trigger a refresh.
		return (currentTime - lastConfigUpdateTime) > CONFIG_UPDATE_INTERVAL;
	}

	/**
	 * 执行配置更新
	 */
	private void performConfigUpdate(long currentTime) {
		// Several threads can pass the unsynchronized check at once; the second check under the
		// lock lets only one apply the update.
		synchronized (this) {
			// 双重检查，避免多线程重复更新
			if (shouldUpdateConfig(currentTime)) {
				try {
					updateFormCacheConfig();
					updateFormResCacheConfig();
					// Set only on success, so a failed update is retried by the next public call.
					lastConfigUpdateTime = currentTime;
				} catch (Exception e) {
					log.error("Failed to update cache configurations", e);
				}
			}
		}
	}

	/**
	 * 更新表单缓存配置
	 */
	private void updateFormCacheConfig() {
		// Only formCache and formResCache are refreshed; formIdIndex and customResPathCache keep
		// their constructor limits.
		formCache.setMaxEntries(getFormIdsMaxEntries());
		formCache.setMaxMemoryMB(getFormIdsMaxMemorySize());
	}

	/**
	 * 更新表单资源缓存配置
	 */
	private void updateFormResCacheConfig() {
		formResCache.setMaxEntries(getFormResourceMaxEntries());
		formResCache.setMaxMemoryMB(getFormResourceMaxMemorySize());
		formResCache.setEnableSoftReference(getFormResourceSoftReference());
	}

	// 获取各种配置值的方法...
	private int getFormResourceMaxEntries() {
		return getIntegerPropertyByTenant(RESOURCE_FORM_RES_ITEM_SIZE, DEFAULT_FORM_RES_MAX_ENTRIES);
	}

	private long getFormResourceMaxMemorySize() {
		// The int result is widened to long.
		return getIntegerPropertyByTenant(RESOURCE_FORM_RES_MEMORY_SIZE, DEFAULT_FORM_RES_MAX_MEMORY);
	}

	private boolean getFormResourceSoftReference() {
		// Only the value 1 enables it; text such as "true" fails to decode, gives 0 and so
		// disables it.
		return getIntegerPropertyByTenant(RESOURCE_FORM_RES_SOFT_REFERENCE, 0) == 1;
	}

	private int getFormIdsMaxEntries() {
		return getIntegerPropertyByTenant(RESOURCE_FORM_ITEM_SIZE, DEFAULT_FORM_MAX_ENTRIES);
	}

	private int getAppMaxEntries() {
		return getIntegerPropertyByTenant(RESOURCE_APP_ITEM_SIZE, DEFAULT_APP_MAX_ENTRIES);
	}

	private int getFormIdsMaxMemorySize() {
		return getIntegerPropertyByTenant(RESOURCE_FORM_MEMORY_SIZE, DEFAULT_FORM_MAX_MEMORY);
	}

	/**
	 * Integer.decode also accepts hex and octal, e.g. "0x10" gives 16 and "010" gives 8;
	 * unparsable text falls back to defaultValue.
	 */
	private int getIntegerPropertyByTenant(String key, int defaultValue) {
		String tenantId = RequestContext.get().getTenantId();
		String v = null;
		try {
			// IllegalArgumentException or NullPointerException from the lookup leaves v null,
			// giving the default.
			v = SystemPropertyUtils.getProptyByTenant(key, tenantId);
		} catch (IllegalArgumentException | NullPointerException ignored) {
			// 读取失败时使用默认值
		}
		if (v != null) {
			try {
				return Integer.decode(v);
			} catch (NumberFormatException ignored) {
				return defaultValue;
			}
		}

		return defaultValue;
	}

	private String getCacheKey(String key, String localeId) {
		// E.g. key "f1" and localeId "en" give "en.f1".
		return localeId + "." + key;
	}

	private Object acquireFormLock(String lockKey) {
		return lockMap.compute(lockKey, (k, v) -> {
			int[] holders = (v == null) ? new int[1] : (int[]) v;
			holders[0]++;
			return holders;
		});
	}

	private void releaseFormLock(String lockKey) {
		lockMap.computeIfPresent(lockKey, (k, v) -> --((int[]) v)[0] == 0 ? null : v);
	}

	/**
	 * 获取缓存状态值
	 */
	public String getCacheStateValue(String baseName, String formId, String resourceId, String localeId) {
		// Diagnostic read: it uses no loaders and no configuration refresh, so it only shows what
		// is cached now.
		String resId = baseName + "." + resourceId;
		String resKeyNode = getCacheKey(resId, localeId);

		StringBuilder stringBuilder = new StringBuilder();

		// 获取formResCache状态
		Object ret = formResCache.get(resKeyNode);
		stringBuilder.append("formResCache(").append(resKeyNode).append(") {");
		if (ResKeyMetaResourceCache.isNullObject(ret))
			stringBuilder.append("");
		else
			stringBuilder.append((String) ret);
		stringBuilder.append('}');

		// 获取formCache状态
		Map<String, MetaResourcePath> resourcePathMap = formCache.get(baseName);
		// formCache is looked up with baseName here, whereas getResPath keys it by app number.
		stringBuilder.append("formCache(").append(baseName).append(") {");
		if (resourcePathMap != null) {
			for (Map.Entry<String, MetaResourcePath> entry : resourcePathMap.entrySet()) {
				stringBuilder.append(entry.getKey()).append(" - ").append(entry.getValue().toString());
			}
		}
		stringBuilder.append('}');

		// 获取formIdIndex状态
		String searchKey = getCacheKey(formId, localeId);
		Set<String> resIndexSet = formIdIndex.get(searchKey);
		stringBuilder.append("formIdIndex(").append(searchKey).append(") {");
		if (resIndexSet != null) {
			for (String ind : resIndexSet) {
				// Each indexed key is printed with its current formResCache value, empty when the
				// value is the null object.
				stringBuilder.append(ind).append(" = ");

				// 安全地获取缓存值
				Object val = formResCache.get(ind);
				if (ResKeyMetaResourceCache.isNullObject(val)) {
					stringBuilder.append("");
				} else {
					stringBuilder.append((String) val);
				}
				stringBuilder.append(",");
			}
		}
		stringBuilder.append('}');

		return stringBuilder.toString();
	}

	/**
	 * 获取缓存统计信息
	 */
	public String getCacheStats() {
		// Sections are appended without separators, and customResPathCache is not included.
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("formCache: ").append(formCache.getStats().toString());
		stringBuilder.append("formResCache: ").append(formResCache.getStats().toString());
		stringBuilder.append("formIdIndex: ").append(formIdIndex.getStats().toString());

		return stringBuilder.toString();
	}

	/**
	 * 关闭所有共享资源 - 在应用程序关闭时调用
	 */
	public static void shutdownAllSharedResources() {
		// Static and shared by every instance, so call it only at application shutdown.
		log.info("Shutting down all shared cache resources...");
		ResKeyMetaResourceCache.shutdownSharedScheduler();
	}

	@Override
	public void close() {
		cleanup();
	}

	public void cleanup() {
		// 清理锁映射
		lockMap.clear();

		// 关闭各个缓存实例
		try {
			// Each shutdown has its own try so a failure in one still lets the others run.
			formResCache.shutdown();
		} catch (Exception e) {
			log.error("Error closing formResCache", e);
		}

		try {
			formIdIndex.shutdown();
		} catch (Exception e) {
			log.error("Error closing formIdIndex", e);
		}

		try {
			formCache.shutdown();
		} catch (Exception e) {
			log.error("Error closing formCache", e);
		}

		try {
			customResPathCache.shutdown();
		} catch (Exception e) {
			log.error("Error closing customResPathCache", e);
		}
	}
}
