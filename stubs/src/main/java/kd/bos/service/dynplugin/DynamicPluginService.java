/*
 * Stand-in for the platform's dynamic plugin service: keeps the built plugin map of an entity and
 * operation as runtime metadata, drops it, and finds the entity/operation pairs that plugins or
 * their bindings touch. Served by DynamicPluginServiceImpl.
 */
package kd.bos.service.dynplugin;

import java.util.List;
import java.util.Map;

public interface DynamicPluginService {

    void writeEntityRuntimeMeta(String entityNumber, String operationkey, String data);

    void clearEntityRuntimeMetaCache(String entityNumber, String operationkey);

    /** One map per entity and operation bound to the plugins: "formNumber" and "operationkey". */
    List<Map<String, String>> getClearCacheInfosByDynPluginIds(List<Object> dynPluginIds);

    /** One map per entity and operation of the bindings: "formNumber" and "operationkey". */
    List<Map<String, String>> getClearCacheInfosByDynPluginBindIds(List<Object> dynPluginBindIds);
}
