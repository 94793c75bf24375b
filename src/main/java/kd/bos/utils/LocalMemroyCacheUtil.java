/*
 * A local memory cache of this process for the current account: values put under a key stay until
 * they are cleared.
 */
package kd.bos.utils;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.entity.cache.CacheKeyUtil;

public final class LocalMemroyCacheUtil {

	private static final CacheConfigInfo CONFIG = new CacheConfigInfo();

	private LocalMemroyCacheUtil() {
	}

	public static Object get(String key) {
		return getCache().get(key);
	}

	public static void put(String key, Object value) {
		getCache().put(key, value);
	}

	public static void clear(String key) {
		getCache().remove(key);
	}

	private static LocalMemoryCache getCache() {
		return CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache(CacheKeyUtil.getAcctId(),
				"LocalMemroyCacheUtil", CONFIG);
	}
}
