/*
 * Resolves the metadata of entities that other entities reference, and fills each one with the
 * object types of the entities it references in turn. A lookup checks the filled local cache,
 * whose entries are re-checked against the runtime metadata version after an interval, then the
 * noFill cache, then the metadata provider. fillRefTypes and tryGetInnerRefEntityType call each
 * other, passing a level that limits how far master references are carried. The server batch path
 * loadRefDT first preloads unfilled types into the noFill cache. The public entry points then
 * clear those noFill entries once the filled types are built.
 */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.script.annotations.KSMethod;
import kd.bos.sharemeta.ShareMetaUtil;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class RefEntityTypeCache {

	private static final Log logger = LogFactory.getLog(RefEntityTypeCache.class);
	private static final Object lock = new Object();

	/**
	 * Deepest level loadRefDT recurses to: starting at 0 it makes passes at levels 0, 1, 2, 3 and
	 * 4.
	 */
	private static final int REF_LEVEL = 4;
	/**
	 * Below this level fillRefTypes carries a referenced entity's master references on with their
	 * props; at this level or deeper it passes only their ids.
	 */
	private static final int MAX_MASTER_LEVEL = 3;

	/**
	 * Overwritten on every getProvider call, so it always holds the provider chosen by the most
	 * recent call.
	 */
	private static IEntityMetaDataProvider provider;

	private static IEntityMetaDataProvider getProvider() {
		// The shared-meta switch is read on each call, and a new EntityMetadataProvider is built
		// each time it is off.
		synchronized (lock) {
			if (ShareMetaUtil.enableShareMeta()) {
				provider = ShareMetaUtil.getEntityMetaDataProvider();
			} else {
				provider = new EntityMetadataProvider();
			}
		}
		return provider;
	}

	@KSMethod
	public static RefEntityType getRefEntityType(String number, boolean fillRef) {
		// Top-level lookups start at level 1, which lets master references be carried down two
		// more levels before MAX_MASTER_LEVEL cuts them off.
		RefEntityType refEntityType = tryGetInnerRefEntityType(number, fillRef, 1);

		// 清除noFill缓存引用实体对象
		EntityMetadataLocalCache.clearNoFillRefDataEntityType(number);

		return refEntityType;
	}

	private static RefEntityType tryGetInnerRefEntityType(String number, boolean fillRef, int level) {
		// on failure, clear the cache and try again
		try {
			// A single retry: the first RuntimeException evicts the number from the local cache so
			// the second attempt reloads from the provider; a second failure propagates to the
			// caller.
			return getInnerRefEntityType(number, fillRef, level);

		} catch (RuntimeException exp) {
			// 清除缓存
			EntityMetadataLocalCache.remove(number);

			return getInnerRefEntityType(number, fillRef, level);
		}
	}

	private static RefEntityType getInnerRefEntityType(String number, boolean fillRef, int level) {
		// 先看本地缓存中是否存在，有则使用缓存数据，无则从元数据提供者取最新数据
		RefEntityType dt = getRefEntityTypeFromLocalCache(number);
		// Tracks whether dt came from the filled cache, so a filled result is stored only when it
		// did not.
		boolean fromLocalCache = true;

		if (dt == null) {
			// 不填充引用实体时，从该缓存取
			dt = EntityMetadataLocalCache.getNoFillRefDataEntityType(number);
			fromLocalCache = false;
		}

		// The Empty sentinel counts as a miss, so a cached empty result is always fetched again.
		if (dt == null || dt == RefEntityType.Empty) {
			dt = getProvider().getRefEntityType(number);
			// Stamps the load time that getRefEntityTypeFromLocalCache measures its version-check
			// interval from.
			dt.setCheckVersionTimeMillis(System.currentTimeMillis());
			fromLocalCache = false;
			logger.debug("引用实体缓存批量未取到。traceid:{}, number:{}", RequestContext.get().getTraceId(), number);
		}

		if (fillRef) {
			// The instance may be shared through the cache, so filling is serialized on it to keep
			// two threads from filling the same type at once.
			synchronized (dt) {
				fillRefTypes(dt, level);
			}
			// Only filled types are cached here; with fillRef false a provider result is returned
			// without being stored by this method.
			if (!fromLocalCache) {
				putRefEntityTypeToLocalCache(dt);
			}
		}

		return dt;
	}

	/**
	 * Builds a map from referenced entity number to the sub-type holding only that reference's
	 * property set, then hands the whole map to dt.fillRefEntityTypes.
	 */
	private static void fillRefTypes(RefEntityType dt, int level) {
		List<RefPropType> refPropTypes = dt.getRefPropTypes();
		if (refPropTypes != null && refPropTypes.isEmpty() == false) {
			Map<String, DynamicObjectType> types = new HashMap<>(16);

			// Iterates over a snapshot, so changes to dt's list while filling cannot disturb the
			// loop.
			Iterator<RefPropType> refIt = new ArrayList<>(refPropTypes).iterator();

			while (refIt.hasNext()) {
				RefPropType refPropType = refIt.next();
				RefEntityType refDT = null;

				try {
					// A self-reference reuses dt, which stops the recursion from loading the same
					// entity again.
					if (dt.getName().equals(refPropType.getId())) {
						refDT = dt;

					} else {
						// A referenced entity is itself filled only when the reference is marked
						// master, one level deeper.
						refDT = tryGetInnerRefEntityType(refPropType.getId(), refPropType.isMaster(), level + 1);

						if (refDT.refPropTypes != null && refDT.refPropTypes.isEmpty() == false) {
							// 关联的实体也要检查是否有对主实体的引用
							List<RefPropType> refMasterTypes2 = new ArrayList<>(1);

							Iterator<RefPropType> it = new ArrayList<>(refDT.refPropTypes).iterator();

							while (it.hasNext()) {
								RefPropType refPropType2 = it.next();
								if (refPropType2.isMaster()) {
									RefPropType refMasterPropType2 = new RefPropType();
									refMasterPropType2.setId(refPropType2.getId());

									// Example: at level 1 or 2 the copy keeps props and the master
									// flag, so the next level fills further; at level 3 it holds
									// just the id and the chain stops.
									if (level < MAX_MASTER_LEVEL) {
										// 继续带出关联关系
										refMasterPropType2.setProps(refPropType2.getProps());
										refMasterPropType2.setMaster(true);
									}

									refMasterTypes2.add(refMasterPropType2);
								}
							}

							if (refMasterTypes2.size() > 0) {
								// A fresh copy from the provider is filled with the master
								// references, rather than the instance returned by the cache
								// lookup above.
								refDT = getProvider().getRefEntityType(refPropType.getId());
								Map<String, DynamicObjectType> refTypes2 = getInnerRefTypes(refMasterTypes2,
										level < MAX_MASTER_LEVEL, level + 1);
								refDT.fillRefType(refDT, refTypes2);
							}
						}
					}

					// Only the properties in the reference's prop set are built into the sub-type
					// that is stored.
					types.put(refPropType.getId(), refDT.getSubEntityType(refPropType.getPropSet()));
				} catch (RuntimeException exp) {
					// 清除缓存
					EntityMetadataLocalCache.remove(refPropType.getId());
					throw exp;
				}
			}

			dt.fillRefEntityTypes(types);
		}
	}

	@SdkInternal
	public static Map<String, DynamicObjectType> getRefTypes(List<RefPropType> refPropTypes) {
		return getRefTypes(refPropTypes, true);
	}

	/**
	 * 
	 * [For Server] 通过该方法完成引用实体的获取和构建动态对象类型， 当前方法会查询主实体动态对象类型下直接引用属性对应的实体，
	 * 为了避免引用的实体中仍有引用的情况，该方法会向下预加载多级引用。
	 * 
	 * @param met
	 *            主实体动态对象类型
	 * @return 引用实体已填充的动态对象类型 Map: 实体编号 - 动态对象类型。
	 */
	@SdkInternal
	public static Map<String, DynamicObjectType> getRefTypes(MainEntityType met) {
		// Preloads the whole reference tree in batches first, so the per-reference lookups below
		// mostly hit the noFill cache.
		Set<MainEntityType> list = new HashSet<MainEntityType>(1);
		list.add(met);

		loadRefDT(list, 0);

		Map<String, DynamicObjectType> types = new HashMap<>(16);
		for (RefPropType refPropType : met.getRefPropTypes()) {
			// Each lookup also clears that number's noFill entry.
			RefEntityType refDT = getRefEntityType(refPropType.getId(), true);
			types.put(refPropType.getId(), refDT.getSubEntityType(refPropType.getPropSet()));
		}

		return types;
	}

	/**
	 * 
	 * 加载当前实体类型集合中的引用实体对象Type，并逐层向下扩散
	 * 
	 * @param entityTypes 实体类型集合
	 * @param level 当前层数
	 * 
	 */
	private static void loadRefDT(Set<MainEntityType> entityTypes, int level) {
		// child entityTypes
		Map<String, Set<String>> noCacheRefMap = new HashMap<>(16);
		// Collects the types referenced by this level, whether already cached or just loaded, as
		// the input for the next level.
		Set<MainEntityType> subEntityTypes = new HashSet<>(10);

		Iterator<MainEntityType> iterators = entityTypes.iterator();
		while (iterators.hasNext()) {
			MainEntityType rt = iterators.next();
			if (rt.getRefPropTypes() != null && rt.getRefPropTypes().size() > 0) {
				// When two entities reference the same number, the prop set of the last one read
				// wins.
				noCacheRefMap.putAll(getNoCacheRef(rt.getRefPropTypes(), subEntityTypes));
			}
		}
		if (noCacheRefMap.size() > 0) {
			loadRedisRefTypes(noCacheRefMap, subEntityTypes);
		}

		// Recursion also runs when nothing new was loaded; an empty set makes the remaining levels
		// do nothing.
		if (level < REF_LEVEL) {
			loadRefDT(subEntityTypes, level + 1);
		}
	}

	private static void loadRedisRefTypes(Map<String, Set<String>> noCacheRefMap, Set<MainEntityType> types) {
		// One batch provider call for all uncached numbers at this level; each result goes only
		// into the noFill cache, unfilled.
		Map<String, RefEntityType> refPropTypeMap = getProvider().getRefEntityTypes(noCacheRefMap.keySet());

		RefEntityType dt = null;
		for (Map.Entry<String, Set<String>> entry : noCacheRefMap.entrySet()) {
			String key = entry.getKey();

			dt = refPropTypeMap.get(key);
			dt.setCheckVersionTimeMillis(System.currentTimeMillis());

			// 放入noFill实体缓存（此处不填充引用实体）
			EntityMetadataLocalCache.putNoFillRefDataEntityType(dt);

			types.add(dt);
		}
	}

	/**
	 * 
	 * [For Server]
	 * 根据给定的引用属性，获取关联的主实体动态对象类型，并填充本地的主实体所有属性对应的动态对象类型
	 * 
	 * @param refPropTypes 引用属性集合
	 * @param fillRef 关联实体是否填充
	 * @return 引用实体配置信息, key: 引用实体编号, Value: 引用实体动态对象类型
	 * 
	 */
	@SdkInternal
	public static Map<String, DynamicObjectType> getRefTypes(List<RefPropType> refPropTypes, boolean fillRef) {
		Map<String, DynamicObjectType> map = getInnerRefTypes(refPropTypes, fillRef, 1);

		// 清除noFill缓存引用实体对象
		for (RefPropType refPropType : refPropTypes) {
			// Clears each referenced number's noFill entry after filling, as getRefEntityType does
			// for a single number.
			EntityMetadataLocalCache.clearNoFillRefDataEntityType(refPropType.getId());
		}

		return map;
	}

	/**
	 * 
	 * @param refPropTypes 引用属性集合
	 * @param fillRef 填充该实体的引用或该实体之下的引用
	 * @param level 当前层数
	 * @return 引用实体编号 - 动态对象类型
	 */
	private static Map<String, DynamicObjectType> getInnerRefTypes(List<RefPropType> refPropTypes, boolean fillRef,
			int level) {
		Map<String, DynamicObjectType> types = new HashMap<>(16);
		for (RefPropType refPropType : refPropTypes) {
			// Every reference is resolved at the same level with the same fillRef flag.
			RefEntityType refDT = tryGetInnerRefEntityType(refPropType.getId(), fillRef, level);

			// 填充实体对象，只激活当前使用到的属性类型
			types.put(refPropType.getId(), refDT.getSubEntityType(refPropType.getPropSet()));
		}

		return types;
	}

	private static Map<String, Set<String>> getNoCacheRef(List<RefPropType> refPropTypes, Set<MainEntityType> types) {
		Map<String, Set<String>> noCacheRefMap = new HashMap<>(10);
		// 引用实体取本地缓存，无则统计到列表里
		RefEntityType dt = null;
		// Iterates a copy of the caller's list.
		List<RefPropType> copyList = new ArrayList<>(refPropTypes);
		for (RefPropType refPropType : copyList) {
			// 先去本地缓存获取
			dt = getRefEntityTypeFromLocalCache(refPropType.getId());

			if (dt == null) {
				// 不填充引用实体时，从缓存中取
				dt = EntityMetadataLocalCache.getNoFillRefDataEntityType(refPropType.getId());
			}

			// A hit in either cache is passed on for the next level; a miss or the Empty sentinel
			// is queued for the batch load with its prop set.
			if (dt != null && dt != RefEntityType.Empty) { // 缓存空对象特殊对待，重新查
				types.add(dt);
			} else {
				noCacheRefMap.put(refPropType.getId(), refPropType.getPropSet());
			}
		}

		return noCacheRefMap;
	}

	private static RefEntityType getRefEntityTypeFromLocalCache(String number) {
		// 从缓存中直接获取引用类型
		RefEntityType dt = EntityMetadataLocalCache.getRefDataEntityType(number);

		String version = null;

		// 是否到版本检查间隔
		if (dt != null) {
			// After 9000000 ms (150 minutes) since the last check, the runtime version is
			// compared; a match restarts the interval, and a mismatch returns null so the caller
			// reloads, also dropping the stale noFill entry.
			if ((System.currentTimeMillis() - dt.getCheckVersionTimeMillis()) > 9000000L) {
				// 判断版本号是否一致，一致的延长检查时间，不一致的丢弃缓存
				version = EntityMetadataCache.getRuntimeMetadataVersion(number);
				if (version.equals(dt.getVersion())) {
					dt.setCheckVersionTimeMillis(System.currentTimeMillis());
				} else {
					dt = null;

					// 清除noFill缓存引用实体
					EntityMetadataLocalCache.clearNoFillRefDataEntityType(number);
				}
			}
		}
		return dt;
	}

	private static void putRefEntityTypeToLocalCache(RefEntityType dt) {
		EntityMetadataLocalCache.putRefDataEntityType(dt);
	}

	private static void putNoFillRefEntityTypeToLocalCache(RefEntityType dt) {
		EntityMetadataLocalCache.putNoFillRefDataEntityType(dt);
	}
}
