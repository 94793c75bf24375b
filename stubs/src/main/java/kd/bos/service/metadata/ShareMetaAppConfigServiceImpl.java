/*
 * Stand-in for the platform's shared-metadata app settings: the ISV of an application is the "isv"
 * of its runtime metadata (kind App, 23) in the meta database.
 */
package kd.bos.service.metadata;

import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.service.ServiceFactory;

public class ShareMetaAppConfigServiceImpl implements ShareMetaAppConfigService {
    private static final short APP = 23;

    @Override
    public String getExtAppId(String appId) {
        String json = ServiceFactory.getService(MetadataService.class).loadEntityRuntimeMeta(appId, APP, null);
        return json == null ? null : (String) ((Map<?, ?>) SerializationUtils.fromJsonString(json, Map.class)).get("isv");
    }
}
