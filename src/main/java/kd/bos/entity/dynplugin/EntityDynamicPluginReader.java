/*
 * Builds the map from event method to dynamic plugins for an entity and operation key, and stores
 * it as runtime metadata, so later reads are a JSON load rather than a rebuild.
 * getDynamicPluginMap first reads the stored metadata. On a miss it takes a distributed lock
 * scoped to account, entity and operation and reads again. Only then does it group the design-time
 * plugins by event method and write the JSON back. The remaining methods hand cache-clearing
 * lookups and invalidation straight to DynamicPluginService.
 */
package kd.bos.entity.dynplugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dlock.DLock;
import kd.bos.entity.RuntimeMetaType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.ServiceFactory;
import kd.bos.service.dynplugin.DynPlugin;
import kd.bos.service.dynplugin.DynamicPluginService;
import kd.bos.service.metadata.MetadataService;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class EntityDynamicPluginReader {
	private static final Log log = LogFactory
			.getLog(EntityDynamicPluginReader.class);
	private EntityDynamicPluginDesignReader entityDynamicPluginDesignReader;
	private DynamicPluginService dynamicPluginService;
	private MetadataService metadataService;

	public EntityDynamicPluginReader() {
		this.entityDynamicPluginDesignReader = new EntityDynamicPluginDesignReader();
		this.dynamicPluginService = ServiceFactory
				.getService(DynamicPluginService.class);
		this.metadataService = ServiceFactory
				.getService(MetadataService.class);
	}

	private static final String TYPE_NAME = "FormDynamicPluginCache";

	public Map<String, List<DynPlugin>> getDynamicPluginMap(String entityNumber,
			String operationkey) {

		try (EntityTraceSpan span = EntityTracer.create(TYPE_NAME, "getDynamicPluginMap")) {

			if (span.isRealtime()) {
				span.addTag("entityNumber", entityNumber);
				span.addTag("operationkey", operationkey);
			}

			// This first read takes no lock, and any non-null result is returned directly,
			// including the empty map that a stored "{}" yields.
			Map<String, List<DynPlugin>> firstReadDynamicPluginMap = this.getDynamicPluginMapByRuntimeMeta(
					entityNumber, operationkey);
			if (firstReadDynamicPluginMap != null) {
				if (span.isRealtime()) {
					span.addLocaleTag("firstReadDynamicPluginMap", firstReadDynamicPluginMap);
				}
				return firstReadDynamicPluginMap;
			}

			String key = getKey(entityNumber, operationkey);
			Map<String, List<DynPlugin>> dynamicPluginMap = new ConcurrentHashMap<>(10);
			// The lock name holds the account id and the entity-operation key, so only callers
			// building the same map for the same account contend.
			DLock lock = DLock
					.create("EntityDynamicPluginReader_getDynamicPlugin_"
							+ RequestContext.get().getAccountId() + "_" + key)
					.fastMode();
			try {
				if (lock.tryLock()) {
					// Another caller may have written the metadata between the first read and
					// tryLock; reading again avoids rebuilding and rewriting it.
					Map<String, List<DynPlugin>> twoReadDynamicPluginMap = this
							.getDynamicPluginMapByRuntimeMeta(entityNumber,
									operationkey);
					if (twoReadDynamicPluginMap != null) {
						if (span.isRealtime()) {
							span.addLocaleTag("twoReadDynamicPluginMap", twoReadDynamicPluginMap);
						}
						return twoReadDynamicPluginMap;
					}

					List<DynPlugin> dynamicPlugins = this.entityDynamicPluginDesignReader
							.getDynamicPlugins(entityNumber, "", operationkey);
					if (CollectionUtils.isEmpty(dynamicPlugins)) {
						// An empty result is still stored as the JSON of a plain Object ("{}").
						// Later reads then hit it and return an empty map instead of rebuilding
						// every time.
						this.dynamicPluginService.writeEntityRuntimeMeta(
								entityNumber, operationkey,
								JSON.toJSONString(new Object()));

						if (span.isRealtime()) {
							span.addTag("result", "{}");
						}
						return new ConcurrentHashMap<>(0);
					}

					// Each group keeps the design reader's order; e.g. plugins p1 (save), p2
					// (audit), p3 (save) give {save:[p1,p3], audit:[p2]}.
					for (DynPlugin dynPlugin : dynamicPlugins) {
						String eventmethod = dynPlugin.getEventmethod();
						List<DynPlugin> dynPlugins = dynamicPluginMap
								.get(eventmethod);
						if (dynPlugins == null) {
							dynPlugins = new ArrayList<>();
							dynamicPluginMap.put(eventmethod, dynPlugins);
						}
						dynPlugins.add(dynPlugin);
					}

					if (span.isRealtime()) {
						span.addLocaleTag("result", dynamicPluginMap);
					}

					this.dynamicPluginService.writeEntityRuntimeMeta(
							entityNumber, operationkey,
							JSON.toJSONString(dynamicPluginMap));
				} else {
					lock.lock();
					return this.getDynamicPluginMapByRuntimeMeta(entityNumber, operationkey);
				}
			} finally {
				// The finally block releases the lock on every path, including the early returns
				// inside the tryLock branch.
				lock.unlock();
			}
			return dynamicPluginMap;
		}
	}

	private Map<String, List<DynPlugin>> getDynamicPluginMapByRuntimeMeta(
			String entityNumber, String operationkey) {
		String dataJson = this.metadataService.loadEntityRuntimeMeta(
				entityNumber, RuntimeMetaType.DynPlugin.getValue(),
				operationkey);
		// Blank or null text returns null, which getDynamicPluginMap treats as not yet built; an
		// exact "{}" skips parsing and gives an empty map.
		if (StringUtils.isNotBlank(dataJson)) {
			if (dataJson.equals("{}")) {
				return new ConcurrentHashMap<>(0);
			}

			// The TypeReference keeps DynPlugin as the list element type, so the values come back
			// as DynPlugin lists in a ConcurrentHashMap.
			return (Map<String, List<DynPlugin>>) JSON.parseObject(dataJson,
					new TypeReference<ConcurrentHashMap<String, List<DynPlugin>>>() {
					}, new Feature[0]);
		}

		return null;
	}

	public List<Map<String, String>> getClearCacheInfosByDynPluginIds(List<Object> dynPluginIds) {
		return this.dynamicPluginService.getClearCacheInfosByDynPluginIds(dynPluginIds);
	}

	public List<Map<String, String>> getClearCacheInfosByDynPluginBindIds(List<Object> dynPluginBindIds) {
		return this.dynamicPluginService.getClearCacheInfosByDynPluginBindIds(dynPluginBindIds);
	}

	public void clearCache(String entityNumber, String operationkey) {
		this.dynamicPluginService.clearEntityRuntimeMetaCache(entityNumber, operationkey);
	}

	private String getKey(String entityNumber, String operationkey) {
		return entityNumber + "-" + operationkey;
	}
}
