/*
 * Wraps a cached MainEntityType so a stale copy can be detected on read. Bill types get a feature
 * hash at construction. getCacheType recomputes it through ThreadCache, at most once per
 * thread-cache scope. On a mismatch it latches changed, so every later read of this wrapper
 * returns null and callers must reload.
 */
package kd.bos.entity;

import kd.bos.cache.CacheLoader;
import kd.bos.cache.ThreadCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

final class EntityMetadataLocalCacheValue {
	
	private static final Log log = LogFactory.getLog(EntityMetadataLocalCacheValue.class);
	
	private MainEntityType cacheType;
	
	private int featureHashCode;
	
	private int readCount;
	
	private boolean changed;

	public EntityMetadataLocalCacheValue(MainEntityType cacheType) {
		this(cacheType, (cacheType instanceof BillEntityType));
	}
	
	public EntityMetadataLocalCacheValue(MainEntityType cacheType, boolean check) {
		this.cacheType = cacheType;
		if (check) {
			EntityTypeHashCodeBuilder builder = new EntityTypeHashCodeBuilder();
			this.featureHashCode = builder.buildHashCode(cacheType);
		}
	}
	
	public MainEntityType getCacheType() {
		if (changed || cacheType == null) {
			return null;
		}
		// A zero hash, which is always the case when check was false, skips the comparison.
		if (this.featureHashCode == 0) {
			return cacheType;
		}
		final String key = "bos." + cacheType.getName() + ".LocalCache.isChanged";
		boolean changed = ThreadCache.get(key, new CacheLoader<Boolean>() {
			@Override
			public Boolean load() {
				return isChanged();
			}
		});
		if (changed) {
			this.changed = true;
			ThreadCache.remove(key);
			return null;
		}
		// Counts served reads and stops at Integer.MAX_VALUE, so the count never wraps negative.
		if (readCount < Integer.MAX_VALUE) {
			readCount++;
		}
		return cacheType;
	}
	
	private boolean isChanged() {
		EntityTypeHashCodeBuilder builder = new EntityTypeHashCodeBuilder();
		int currentHashCode = builder.buildHashCode(cacheType);
		boolean changed = currentHashCode != this.featureHashCode;
		if (changed) {
			log.info("cache is changed: " +cacheType.getName());
		}
		return changed;
	}
}
