/*
 * Stores entity types whose references are not filled in a local memory cache of their own that is
 * not synchronized across the cluster, keyed per account, app group and entity number. A system
 * property picks this cache, which is the default, or delegates each get, put and clear to
 * EntityMetadataLocalCache. The property and the size and timeout limits are read again on every
 * call, so changes apply at the next access.
 */
package kd.bos.entity;

import kd.bos.cache.LocalMemoryCache;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.gray.AppGroupUtils;
import kd.bos.entity.meta.cache.LocalCacheConfigInfo;
import kd.bos.entity.meta.cache.LocalMemoryCacheFactory;
import kd.bos.sharemeta.ShareMetaUtil;

/**
 * 单独把noFill缓存拿出来
 *
 */
class RefEntityTypeNoFillCache {

	private static final String LOCALCACHE_NOFILLREF_MAXITEMSIZE = "meta.localcache.entity.nofillref.maxitemsize";
	private static final String LOCALCACHE_NOFILLREF_TIMEOUT = "meta.localcache.entity.nofillref.timeout";

	static RefEntityType getNoFillRefDataEntityType(String entitynumber) {
		// Appending ".nofillref" keeps these keys apart from those of filled entries for the same
		// number.
		String key = makeCacheKey(RuntimeMetaType.Entity, entitynumber + ".nofillref");
		if (nofillRefIndependentCache()) {
			return (RefEntityType) getNoSendNotifySyncLocalCache().get(key);
		} else {
			// 如果不使用独立缓存，从公共的noFill缓存中取
			return EntityMetadataLocalCache.getNoFillRefDataEntityType(entitynumber);
		}
	}

	static void putNoFillRefDataEntityType(RefEntityType dt) {
		String key = makeCacheKey(RuntimeMetaType.Entity, dt.getName() + ".nofillref");
		if (nofillRefIndependentCache()) {
			getNoSendNotifySyncLocalCache().put(key, dt);
		} else {
			EntityMetadataLocalCache.putNoFillRefDataEntityType(dt);
		}
	}

	static void clearNoFillRefDataEntityType(String entitynumber) {
		String key = makeCacheKey(RuntimeMetaType.Entity, entitynumber + ".nofillref");
		if (nofillRefIndependentCache()) {
			getNoSendNotifySyncLocalCache().remove(key);
		} else {
			// 如果不使用独立缓存，清除公共的noFill缓存
			EntityMetadataLocalCache.clearNoFillRefDataEntityType(entitynumber);
		}
	}

	private static boolean nofillRefIndependentCache() {
		// Read per call; entries written while one mode is on are not seen after switching to the
		// other.
		return Boolean.parseBoolean(System.getProperty("meta.localcache.entity.nofillref.independent", "true"));
	}

	private static LocalMemoryCache getNoSendNotifySyncLocalCache() {
		LocalCacheConfigInfo noSendNotifySyncInfo = getLocalCacheConfigInfo();
		return LocalMemoryCacheFactory.getLocalMetaCache("metadata", "EntityMetadata-nofillref", noSendNotifySyncInfo);
	}

	/**
	 * Defaults to 2000 items and 3600 seconds when a property is blank or unset; a non-numeric
	 * value makes Integer.parseInt throw NumberFormatException.
	 */
	private static LocalCacheConfigInfo getLocalCacheConfigInfo() {
		int maxItemSize;
		int timeout;
		int defMaxItemsize = 2000;// 默认最大元数据缓存数为2000
		int defTimeout = 3600;// 默认缓存超时时间为3600s

		// 本地缓存动态参数,修改时立刻生效
		String itemSizeStr = System.getProperty(LOCALCACHE_NOFILLREF_MAXITEMSIZE);
		if (StringUtils.isNotBlank(itemSizeStr)) {
			maxItemSize = Integer.parseInt(itemSizeStr);
		} else {
			maxItemSize = defMaxItemsize;
		}
		String timeoutStr = System.getProperty(LOCALCACHE_NOFILLREF_TIMEOUT);
		if (StringUtils.isNotBlank(timeoutStr)) {
			timeout = Integer.parseInt(timeoutStr);
		} else {
			timeout = defTimeout;
		}
		LocalCacheConfigInfo info = new LocalCacheConfigInfo();
		info.setSendNotifySync(false); // 不需要集群同步
		info.setTimeout(timeout);
		info.setMaxItemSize(maxItemSize);
		return info;
	}

	/**
	 * Joins the account region, the app group unless it is blank or "defaultGroup", and the number
	 * with the type code, all lowercased; for number "Abc" and Entity (11) the key ends in
	 * "abc.nofillref.11".
	 */
	private static String makeCacheKey(RuntimeMetaType type, String entitynumber) {
		String appGroup = AppGroupUtils.getCurrentAppGroup();

		String cacheKey =
				ShareMetaUtil.getLocalCacheRegion(CacheKeyUtil.getAcctId(), entitynumber) + ".";
		if (StringUtils.isNotBlank(appGroup) && !"defaultGroup".equals(appGroup)) {
			cacheKey += appGroup + ".";
		}
		cacheKey += entitynumber + "." + type.getValue();

		return cacheKey.toLowerCase();
	}
}
