/*
 * Optional secondary store for entity metadata, switched on by a JVM system property. String
 * values go to a disk-backed cache from this class's own factory, keyed by RuntimeMetaType and
 * entity number. Entity type objects are held in ThreadCache through the thread-cache helpers.
 * get, put and remove do nothing when disabled, while the thread-cache helpers are not gated, so
 * EntityMetadataLocalCache checks getLocalDiskCacheEnabled before calling them.
 */
package kd.bos.entity;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.EhcacheStoreType;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.cache.ThreadCache;
import kd.bos.entity.meta.cache.LocalMemoryCacheFactory;

public class EntityMetadataLocalDiskCache {

	private static boolean enableLocalDiskCache;

	private static final String LOCALDISKCACHE_MAXMEMSIZE = "meta.localdiskcache.entity.maxmemsize";
	private static final String LOCALDISKCACHE_TIMEOUT = "meta.localdiskcache.entity.timeout";
	/**
	 * Defaults of 3072 and 43200 are handed to the factory for the max-mem-size and timeout
	 * property names.
	 */
	private static final int configDiskMaxMemSize = 3072;
	private static final int configDiskTimeout = 30*60*24;
	private static final LocalMemoryCacheFactory factory;
	static {
		// Read once at class initialization, and nothing in this class assigns it again, so the
		// setting is fixed for the life of the class.
		enableLocalDiskCache = Boolean.getBoolean("meta.localdiskcache.entity.enable");
		factory = new LocalMemoryCacheFactory(LOCALDISKCACHE_MAXMEMSIZE, configDiskMaxMemSize,
				LOCALDISKCACHE_TIMEOUT, configDiskTimeout, "meta.localcache.entity.istimetolive", "EntityMetadata", EhcacheStoreType.Disk, new CacheConfigInfo());
	}
	
	private static LocalMemoryCache getLocalDiskCache(String entitynumber) {
		return factory.getOrCreateCache(entitynumber);
	}
	
	public static boolean getLocalDiskCacheEnabled() {
		return enableLocalDiskCache;
	}
	
	static String get(RuntimeMetaType metaType, String number) {
		if(enableLocalDiskCache) {
			String key = makeCacheKey(metaType, number);
			return (String) EntityMetadataLocalDiskCache.getLocalDiskCache(number).get(key);
		}
		return null;
	}
	
	static void put(RuntimeMetaType metaType, String number, String val) {
		if(enableLocalDiskCache) {
			String key = makeCacheKey(metaType, number);
			EntityMetadataLocalDiskCache.getLocalDiskCache(number).put(key, val);
		}
	}
	
	private static String makeCacheKey(RuntimeMetaType type, String entitynumber) {
		return factory.getCacheKey(type, entitynumber);
	}
	
	/**
	 * Builds its keys with EntityMetadataLocalCache's app-group form, so it evicts the same
	 * per-type keys as the in-memory remove, plus the ".ref" variant.
	 */
	static void remove(String appGroup, String entitynumber) {
		if(!enableLocalDiskCache) return;
		
		LocalMemoryCache localCache = getLocalDiskCache(entitynumber);
		String[] keys = new String[RuntimeMetaType.values().length];
		int i = 0;
		for(RuntimeMetaType type : RuntimeMetaType.values()) {
			String key = EntityMetadataLocalCache.makeCacheKey(appGroup, type, entitynumber);
			keys[i] = key;
			i++;
		}
		localCache.remove(keys);
		String key = EntityMetadataLocalCache.makeCacheKey(appGroup, RuntimeMetaType.Entity, entitynumber + ".ref");
		localCache.remove(key);
	}
	
	/**
	 * These go to the per-thread cache rather than the disk cache, and serve as the fallback for
	 * entity and reference types in EntityMetadataLocalCache.
	 */
	static Object getThreadCache(final String key) {
		return ThreadCache.get(key);
	}
	
	static void putThreadCache(final String key, Object dt) {
		ThreadCache.put(key, dt);
	}
}
