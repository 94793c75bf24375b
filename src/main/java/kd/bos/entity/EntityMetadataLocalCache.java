/*
 * Keeps in-process copies of runtime entity metadata: entity and reference types, table
 * definitions, operations, link sets, permission data, plugin lists and similar items. Each
 * entity's entries live in a cache that the shared factory hands out by entity number. Every
 * accessor builds its key from a RuntimeMetaType and that number, so remove can evict one entity's
 * entries together. Entity and reference types are wrapped in EntityMetadataLocalCacheValue, which
 * can refuse a stale bill type on read. When the disk cache is enabled, these types are also
 * mirrored into the thread cache as a fallback. Table definitions looked up by id live in a
 * separate per-account region.
 */
package kd.bos.entity;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.cache.EhcacheStoreType;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.entity.botp.runtime.TableDefine;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.meta.cache.LocalCacheConfigInfo;
import kd.bos.entity.meta.cache.LocalMemoryCacheFactory;
import kd.bos.entity.property.org.OrgRelationConfig;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * All members are static and the private constructor blocks instances, so the class is used only
 * through its static accessors.
 */
class EntityMetadataLocalCache {
	
	/**
	 * Shared monitor used only by the base-data field filter methods.
	 */
	private static final Object OBJECT = new Object();
	/**
	 * Property names, together with the two defaults below (10000 items and 1800), are passed to
	 * the factory as its size and timeout settings.
	 */
	private static final String LOCALCACHE_MAXITEMSIZE = "meta.localcache.entity.maxitemsize";

	private static final String LOCALCACHE_TIMEOUT = "meta.localcache.entity.timeout";
	private static final int DEFAULT_MAX_ITEM_SIZE = 10000;
	private static final int DEFAULT_TIMEOUT = 30*60;
	private static final Log logger = LogFactory.getLog(EntityMetadataLocalCache.class);


	/**
	 * A heap-store factory for the "EntityMetadata" region with the private-map option turned on;
	 * getOrCreateCache on it yields one cache per entity number.
	 */
	private static final LocalMemoryCacheFactory factory = new LocalMemoryCacheFactory(
			LOCALCACHE_MAXITEMSIZE, DEFAULT_MAX_ITEM_SIZE, LOCALCACHE_TIMEOUT, DEFAULT_TIMEOUT,
			"meta.localcache.entity.istimetolive", "EntityMetadata", EhcacheStoreType.Heap,new LocalCacheConfigInfo()).setSupportUsingPrivateMap();
	

	private EntityMetadataLocalCache() {
	}
	
	/**
	 * Every accessor goes through here, so all keys for one entity number share one cache; the
	 * empty string is used as a shared bucket by the app-info methods.
	 */
	static LocalMemoryCache getLocalCache(String entitynumber) {
		return factory.getOrCreateCache(entitynumber);
	}
	
	/**
	 * Reads the filter map for the form, or starts an empty one, and stores the value under the
	 * lower-cased key. A newly created map is registered under the shared monitor after a second
	 * read, so concurrent callers end up sharing one map.
	 */
	public static void cacheBaseDataFieldFilterMeta(String formId,String key,Object value){
		ConcurrentHashMap<String,Object> concurrentHashMap = (ConcurrentHashMap<String,Object>)getLocalCache(formId).get(getBaseDataFieldFilterRegionKey(formId));
		if(concurrentHashMap==null)
			synchronized (OBJECT) {	
				concurrentHashMap = (ConcurrentHashMap<String,Object>)getLocalCache(formId).get(getBaseDataFieldFilterRegionKey(formId));
				if(concurrentHashMap==null) {
					concurrentHashMap = new ConcurrentHashMap<String,Object>();
					getLocalCache(formId).put(getBaseDataFieldFilterRegionKey(formId), concurrentHashMap);
				}
			}
		concurrentHashMap.put(key.toLowerCase(),value);
		
	}
	
	@SuppressWarnings("unchecked")
	public static <T> T getBaseDataFieldFilterMeta(String formId, String key) {
		ConcurrentHashMap<String, Object> concurrentHashMap = (ConcurrentHashMap<String, Object>) getLocalCache(formId).get(
				getBaseDataFieldFilterRegionKey(formId));
		if (concurrentHashMap == null)
			synchronized (OBJECT) {
				concurrentHashMap = new ConcurrentHashMap<String, Object>();
			}
		return (T) concurrentHashMap.get(key.toLowerCase());
	}
	
	
	
	/**
	 * Checks the memory entry first; getCacheType returns null when a bill type's feature hash no
	 * longer matches. Only then, and only with the disk cache enabled, does it fall back to the
	 * thread cache under the same key.
	 */
	public static MainEntityType getDataEntityType(String entitynumber){
		String key = makeCacheKey(RuntimeMetaType.Entity,entitynumber);
		EntityMetadataLocalCacheValue cacheValue = (EntityMetadataLocalCacheValue) getLocalCache(entitynumber).get(key);
		MainEntityType dt = (cacheValue == null) ? null : cacheValue.getCacheType();
		if (dt == null && EntityMetadataLocalDiskCache.getLocalDiskCacheEnabled()) {
			return (MainEntityType) EntityMetadataLocalDiskCache.getThreadCache(key);
		}
		return dt;
	}
	
	/**
	 * For base-data types the reference-property hash is built before wrapping, so the cached
	 * object already carries it. The same instance is also placed in the thread cache under the
	 * same key when the disk cache is enabled.
	 */
	public static void putDataEntityType(MainEntityType dt){
		String key = makeCacheKey(RuntimeMetaType.Entity, dt.getName());
		if(dt instanceof BasedataEntityType)
		    ((BasedataEntityType)dt).createRefPropsHashValue(false);
		EntityMetadataLocalCacheValue cacheValue = new EntityMetadataLocalCacheValue(dt);
		getLocalCache(dt.getName()).put(key, cacheValue);
		if (EntityMetadataLocalDiskCache.getLocalDiskCacheEnabled()) {
			EntityMetadataLocalDiskCache.putThreadCache(key, dt);
		}
	}
	
	public static RefEntityType getRefDataEntityType(String entitynumber) {
		// The ".ref" suffix keeps the reference type apart from the main entity type in the same
		// entity cache.
		String key = makeCacheKey(RuntimeMetaType.Entity, entitynumber + ".ref");
		EntityMetadataLocalCacheValue cacheValue = (EntityMetadataLocalCacheValue) getLocalCache(entitynumber).get(key);
		RefEntityType dt = (cacheValue == null) ? null : (RefEntityType) cacheValue.getCacheType();
		if(dt == null && EntityMetadataLocalDiskCache.getLocalDiskCacheEnabled()) {
			return (RefEntityType) EntityMetadataLocalDiskCache.getThreadCache(key);
		}
		return dt;
	}
	
	public static void putRefDataEntityType(RefEntityType dt){
		String key = makeCacheKey(RuntimeMetaType.Entity, dt.getName() + ".ref");
		EntityMetadataLocalCacheValue cacheValue = new EntityMetadataLocalCacheValue(dt);
		getLocalCache(dt.getName()).put(key, cacheValue);
		if(EntityMetadataLocalDiskCache.getLocalDiskCacheEnabled()) {
			EntityMetadataLocalDiskCache.putThreadCache(key, dt);
		}
	}

	/**
	 * The no-fill reference type is stored unwrapped, so it gets no change check and no
	 * thread-cache fallback.
	 */
	static RefEntityType getNoFillRefDataEntityType(String entitynumber) {
		String key = makeCacheKey(RuntimeMetaType.Entity, entitynumber + ".nofillref");
		return (RefEntityType) getLocalCache(entitynumber).get(key);
	}
	
	static void putNoFillRefDataEntityType(RefEntityType dt) {
		String key = makeCacheKey(RuntimeMetaType.Entity, dt.getName() + ".nofillref");
		getLocalCache(dt.getName()).put(key, dt);
	}
	
	/**
	 * This overwrites the entry with RefEntityType.Empty rather than removing it, so a later
	 * getNoFillRefDataEntityType returns Empty instead of null.
	 */
	static void clearNoFillRefDataEntityType(String entitynumber) {
		String key = makeCacheKey(RuntimeMetaType.Entity, entitynumber + ".nofillref");
		getLocalCache(entitynumber).put(key, RefEntityType.Empty);
	}

	/**
	 * Evicts the entity with the empty app group, then clears the whole table-define-by-id region,
	 * not only this entity's entries.
	 */
	public static void remove(String entitynumber){
		remove("", entitynumber);
		getTableDefineCache().clear();
	}
	
	private static LocalMemoryCache getTableDefineCache() {
		// The region name is built from the account id, so each account has one table-define
		// region shared by all of its entities.
		String region = String.format("%s_bos.tabledefinebyid", CacheKeyUtil.getAcctId());
		return factory.getOrCreateCacheByRegion(LocalMemoryCacheFactory.getLocalCacheRegion(region, null));
	}
	
	/**
	 * The loop removes one key per RuntimeMetaType in a single batch. The ".ref" and ".nofillref"
	 * keys carry suffixes the loop does not produce, so they are removed separately. The filter
	 * map, keyed with the same app group, goes after them, and the disk cache is cleared last.
	 */
	static void remove(String appGroup, String entitynumber){
		LocalMemoryCache localCache = getLocalCache(entitynumber);
		String[] keys = new String[RuntimeMetaType.values().length];
		int i = 0;
		for(RuntimeMetaType type : RuntimeMetaType.values()) {
			String key = makeCacheKey(appGroup, type, entitynumber);
			keys[i] = key;
			i++;
		}
		localCache.remove(keys);
		String key = makeCacheKey(appGroup, RuntimeMetaType.Entity, entitynumber + ".ref");
		localCache.remove(key);
		key = makeCacheKey(appGroup, RuntimeMetaType.Entity, entitynumber + ".nofillref");
		localCache.remove(key);
		getLocalCache(entitynumber).remove(getBaseDataFieldFilterRegionKey(appGroup, entitynumber));
		StringBuilder sb = new StringBuilder();
		// The stack is logged only when the system property is set to true. Frame 0 is skipped and
		// output is capped at 49 frames, so a deep stack never floods the log.
		if(Boolean.getBoolean("entitymeta.localcache.remove.printstack")) {
			StackTraceElement[] stes = Thread.currentThread().getStackTrace();
			int size = stes.length > 50 ? 50 : stes.length;
			for(int j = 1; j < size; j++) {
				sb.append("\tat ").append(stes[j]);
			}
			logger.info("元数据{}被移除缓存。EntityMetaLocalCache remove stack:\n{}", entitynumber, sb);
		}
		EntityMetadataLocalDiskCache.remove(appGroup, entitynumber);
	}
	
	@SuppressWarnings("unchecked")
	public static TableDefine getTableDefine(String entityNumber,String entityKey){
		String key = makeCacheKey(RuntimeMetaType.TableDefine, entityNumber);
		Map<String, TableDefine> cache = (Map<String, TableDefine>) getLocalCache(entityNumber).get(key);
		if (cache == null) {
			return null;
		}
		return cache.get(entityKey == null ? "" : entityKey.toLowerCase());
	}
	
	@SuppressWarnings("unchecked")
	public static void putTableDefine(String entityNumber,String entityKey,TableDefine tableDefine){
		String key = makeCacheKey(RuntimeMetaType.TableDefine, entityNumber);
		Map<String, TableDefine> cache = (Map<String, TableDefine>)getLocalCache(entityNumber).get(key);
		if (cache == null) {
			cache = new ConcurrentHashMap<String, TableDefine>();
			getLocalCache(entityNumber).put(key, cache);
		}
		if (tableDefine != null)
			cache.put(entityKey == null ? "" : entityKey.toLowerCase(), tableDefine);
	}
	
	/**
	 * Keyed by String.valueOf(tableId) in the account region, so a null id is stored and looked up
	 * under "null".
	 */
	public static TableDefine getTableDefine(Long tableId) {
		String key = makeCacheKey(RuntimeMetaType.TableDefine, String.valueOf(tableId));
		return (TableDefine) getTableDefineCache().get(key);
	}
	
	public static void putTableDefine(Long tableId, TableDefine tableDefine) {
		String key = makeCacheKey(RuntimeMetaType.TableDefine, String.valueOf(tableId));
		getTableDefineCache().put(key, tableDefine);
	}
	
	public static LinkSetElement getLinkSet(String entityNumber){
		String key = makeCacheKey(RuntimeMetaType.LinkSet, entityNumber);
		return (LinkSetElement) getLocalCache(entityNumber).get(key);
	}
	
	public static CtLinkSetElement getCtLinkSet(String entityNumber){
		String key = makeCacheKey(RuntimeMetaType.CtLinkSet, entityNumber);
		return (CtLinkSetElement) getLocalCache(entityNumber).get(key);
	}
	
	public static void putLinkSet(String entityNumber,LinkSetElement linkSet){
		String key = makeCacheKey(RuntimeMetaType.LinkSet, entityNumber);
		getLocalCache(entityNumber).put(key, linkSet);
	}
	
	public static void putCtLinkSet(String entityNumber,CtLinkSetElement ctLinkSet){
		String key = makeCacheKey(RuntimeMetaType.CtLinkSet, entityNumber);
		getLocalCache(entityNumber).put(key, ctLinkSet);
	}
	
	@SuppressWarnings("unchecked")
	public static Map<String, Object> getDataEntityOperate(String entityNumber,String operKey){
		// operation keys are stored in lower case
		String key = makeCacheKey(RuntimeMetaType.Operate, entityNumber);
		Map<String, Map<String, Object>> cache = (Map<String, Map<String, Object>>) getLocalCache(entityNumber).get(key);
		if (cache == null) {
			return null;
		}
		return cache.get(operKey == null ? "" : operKey.toLowerCase());
	}
	
	@SuppressWarnings("unchecked")
	public static void putDataEntityOperate(String entityNumber,String operKey,Map<String, Object> operate){
		String key = makeCacheKey(RuntimeMetaType.Operate, entityNumber);
		Map<String, Map<String, Object>> cache = (Map<String, Map<String, Object>>) getLocalCache(entityNumber).get(key);
		if (cache == null) {
			cache = new ConcurrentHashMap<String, Map<String, Object>>();
			getLocalCache(entityNumber).put(key, cache);
		}
		if (operate != null)
			cache.put(operKey == null ? "" : operKey.toLowerCase(), operate);
	}
	
	// 缓存元数据所属应用
	public static AppInfo getAppInfo(String appId){
		// App info goes into the cache obtained with "" rather than a per-entity one, so all apps
		// share that cache.
		String key = makeCacheKey(RuntimeMetaType.App, appId);
		return (AppInfo) getLocalCache("").get(key);
	}
	
	public static void putAppInfo(String appId, AppInfo appInfo){
		String key = makeCacheKey(RuntimeMetaType.App, appId);
		getLocalCache("").put(key, appInfo);
	}
	
	public static PermissionControlType getPermissionControlType(String entityNumber){
		String key = makeCacheKey(RuntimeMetaType.PermissionControlType, entityNumber);
		return (PermissionControlType) getLocalCache(entityNumber).get(key);
	}
	
	public static void putPermissionControlType(String entityNumber,PermissionControlType permissionControlType){
		String key = makeCacheKey(RuntimeMetaType.PermissionControlType, entityNumber);
		getLocalCache(entityNumber).put(key, permissionControlType);
	}
	
	public static Set<String> getPermissionItems(String entityNumber){
		String key = makeCacheKey(RuntimeMetaType.PermissionItems, entityNumber);
		return (Set<String>) getLocalCache(entityNumber).get(key);
	}
	
	public static void putPermissionItems(String entityNumber,Set<String> permItems){
		String key = makeCacheKey(RuntimeMetaType.PermissionItems, entityNumber);
		getLocalCache(entityNumber).put(key, permItems);
	}

	public static Map<String, List<Map<String, Object>>> getNetCtrlOperate(String entityNumber){
		String key = makeCacheKey(RuntimeMetaType.NetCtrlOperate, entityNumber);
		return (Map<String, List<Map<String, Object>>>) getLocalCache(entityNumber).get(key);
	}

	public static void putNetCtrlOperate(String entityNumber, Map<String, List<Map<String, Object>>> netCtrls){
		String key = makeCacheKey(RuntimeMetaType.NetCtrlOperate, entityNumber);
		getLocalCache(entityNumber).put(key, netCtrls);
	}
	
	public static Map<String, OrgRelationConfig> getPrincipalRelation(String entityNumber){
		String key = makeCacheKey(RuntimeMetaType.PrincipalRelation, entityNumber);
		return (Map<String, OrgRelationConfig>) getLocalCache(entityNumber).get(key);
	}

	public static void putPrincipalRelation(String entityNumber, Map<String, OrgRelationConfig> principalRelation){
		String key = makeCacheKey(RuntimeMetaType.PrincipalRelation, entityNumber);
		getLocalCache(entityNumber).put(key, principalRelation);
	}
	
	public static String getBizAppNumber(String entityNumber){
		String key = makeCacheKey(RuntimeMetaType.BizAppNumber, entityNumber);
		return (String) getLocalCache(entityNumber).get(key);
	}
	
	public static void putBizAppNumber(String entityNumber, String bizAppNumber){
		String key = makeCacheKey(RuntimeMetaType.BizAppNumber, entityNumber);
		getLocalCache(entityNumber).put(key, bizAppNumber);
	}
	
	/**
	 * The single-argument form serves the filter accessors; the app-group overload below is used
	 * by remove so it builds keys in the same form as the other keys it evicts.
	 */
	private static String getBaseDataFieldFilterRegionKey(String formId) {
        return makeCacheKey(RuntimeMetaType.BaseDataFieldFilter, formId);
    }
	
	private static String getBaseDataFieldFilterRegionKey(String appGroup, String formId) {
		return makeCacheKey(appGroup, RuntimeMetaType.BaseDataFieldFilter, formId);
	}

	public static Map<String, List<String>> getLockFields(String formId){
		String key = makeCacheKey(RuntimeMetaType.lockFields, formId);
		return (Map<String, List<String>>) getLocalCache(formId).get(key);
	}

	public static void putLockFields(String formId, Map<String, List<String>> lockFields){
		String key = makeCacheKey(RuntimeMetaType.lockFields, formId);
		getLocalCache(formId).put(key, lockFields);
	}

	public static List<Map<String, Object>> getGenExtPlugins(String entityNumber) {
		String key = makeCacheKey(RuntimeMetaType.GenericExtPlugin, entityNumber);
		return (List<Map<String, Object>>) getLocalCache(entityNumber).get(key);
	}

	public static void putGenExtPlugins(String entityNumber, List<Map<String, Object>> plugins) {
		String key = makeCacheKey(RuntimeMetaType.GenericExtPlugin, entityNumber);
		getLocalCache(entityNumber).put(key, plugins);
	}

	/**
	 * Key form used by all get and put accessors in this class.
	 */
	private static String makeCacheKey(RuntimeMetaType type, String entitynumber){
		return factory.getCacheKey(type, entitynumber);
	}
	
	/**
	 * App-group key form, kept package-visible so EntityMetadataLocalDiskCache.remove builds the
	 * same keys as remove here.
	 */
	static String makeCacheKey(String appGroup, RuntimeMetaType type, String entitynumber){
		return factory.getCacheKey(appGroup, entitynumber, type, null);
	}
}
