/*
 * Resolves the dynamic plugins for an entity, event method and operation key, caching per account
 * the whole event-method map for each entity/operation pair. On a miss, getDynamicPlugins asks the
 * shared EntityDynamicPluginReader for the map and stores it. Clearing first resolves the affected
 * entity/operation pairs from plugin or binding ids, then evicts both the reader's runtime
 * metadata and the local entry. All state sits in static fields set up in the static block.
 */
package kd.bos.entity.dynplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.service.dynplugin.DynPlugin;

public class EntityDynamicPluginCache {
	private static final CacheConfigInfo info;

	static {
		// Entries expire after the timeout of 300 with time-to-live on, and at most 200000 items
		// are held; these settings take effect when getLocalCache first creates the region.
		int maxItemSize = 200000;

		int timeout = 300;
		info = new CacheConfigInfo();
		info.setTimeout(timeout);
		info.setMaxItemSize(maxItemSize);
		info.setTimeToLive(true);
		// The singleton is built inside the static block, so it exists before any static method
		// reads _entityDynPluginCache.
		_entityDynPluginCache = new EntityDynamicPluginCache();
	}

	private static EntityDynamicPluginCache _entityDynPluginCache;
	private EntityDynamicPluginReader entityDynamicPluginReader = new EntityDynamicPluginReader();
	private static final String TYPE_NAME = "EntityDynamicPluginCache";

	private EntityDynamicPluginCache() {

	}

	public static List<DynPlugin> getDynamicPlugins(String entityNumber,
			String eventmethod, String operationkey) {

		try (EntityTraceSpan span = EntityTracer.create(TYPE_NAME, "getDynamicPlugins")) {

			if (span.isRealtime()) {
				span.addTag("entityNumber", entityNumber);
				span.addTag("eventmethod", eventmethod);
				span.addTag("operationkey", operationkey);
			}

			List<DynPlugin> dynamicPlugins = new ArrayList<>(0);

			// One entry holds the full event-method map for the entity and operation, so it serves
			// every event method; e.g. entity "a" with operation "save" is stored under "a-save".
			Map<String, List<DynPlugin>> dynamicPluginMap = (Map<String, List<DynPlugin>>) getLocalCache(entityNumber).get(
					getKey(entityNumber, operationkey));

			if (dynamicPluginMap != null) {

				dynamicPlugins = dynamicPluginMap.get(eventmethod) == null ? new ArrayList<>(0) : dynamicPluginMap.get(eventmethod);

				if (span.isRealtime()) {
					span.addLocaleTag("dynamicPlugins", dynamicPluginMap);
				}

				return dynamicPlugins;
			} else {

				dynamicPluginMap = _entityDynPluginCache.entityDynamicPluginReader
						.getDynamicPluginMap(entityNumber, operationkey);

				// A null map from the reader is not cached, and the empty list is returned, so the
				// next call asks the reader again.
				if (dynamicPluginMap != null) {

					getLocalCache(entityNumber).put(getKey(entityNumber, operationkey), dynamicPluginMap);

					dynamicPlugins = dynamicPluginMap.get(eventmethod) == null ? new ArrayList<>(0) : dynamicPluginMap.get(eventmethod);

					if (span.isRealtime()) {
						span.addLocaleTag("dynamicPlugins", dynamicPluginMap);
					}
				}

			}
			return dynamicPlugins;
		}
	}

	/**
	 * 清理动态插件定义(DynamicPlugin)缓存接口
	 * 
	 * @param dynPluginIds
	 */
	public static void clearCacheByDynPluginIds(List<Object> dynPluginIds) {
		List<Map<String, String>> infos = _entityDynPluginCache.entityDynamicPluginReader
				.getClearCacheInfosByDynPluginIds(dynPluginIds);
		batchClearCache(infos);
	}

	/**
	 * 清理动态插件生效关系缓存接口
	 * 
	 * @param dynPluginBindIds
	 */
	public static void clearCacheByDynPluginBindIds(List<Object> dynPluginBindIds) {
		List<Map<String, String>> infos = _entityDynPluginCache.entityDynamicPluginReader
				.getClearCacheInfosByDynPluginBindIds(dynPluginBindIds);
		batchClearCache(infos);
	}

	public static void batchClearCache(List<Map<String, String>> dynPluginInfos) {
		// Null or empty input does nothing; each info map gives the entity under "formNumber" and
		// the operation under "operationkey".
		if (dynPluginInfos != null && dynPluginInfos.size() > 0) {
			for (Map<String, String> dynPluginInfo : dynPluginInfos) {
				String entityNumber = dynPluginInfo.get("formNumber");
				String operationkey = dynPluginInfo.get("operationkey");

				clearCache(entityNumber, operationkey);
			}
		}
	}

	private static void clearCache(String entityNumber, String operationkey) {
		_entityDynPluginCache.entityDynamicPluginReader.clearCache(entityNumber, operationkey);
		// Removing only the local entry would let the next miss reload the same map from the
		// reader's stored runtime metadata, so both are cleared.
		getLocalCache(entityNumber).remove(new String[]{getKey(entityNumber, operationkey)});
	}

	private static LocalMemoryCache getLocalCache(String formNumber) {
		// The region is the current account id, so each account gets its own "EntityDynamicPlugin"
		// cache, created on first use with the shared config.
		String region = CacheKeyUtil.getAcctId();
		return CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache(
				region, "EntityDynamicPlugin", info);
	}

	private static String getKey(String entityNumber, String operationkey) {
		return entityNumber + "-" + operationkey;
	}
}
