/*
 * Stand-in for the metadata resource factory service of another application, to which
 * MetadataResourceFactory.resourceDetector routes detection through DispatchService. This process
 * serves every application, so the detection runs here, on this node's provider, as it does for a
 * detection that names no application.
 */
package kd.bos.metadata.resource;

import java.util.Map;

import kd.bos.entity.meta.resource.MetadataResourceFactory;

public class MetaResourceFactory {

    public Map<String, Object> execResourceDetector(String baseName, String resourceId, String localeId, String isvId) {
        return MetadataResourceFactory.resourceDetector(null, baseName, resourceId, localeId, isvId);
    }
}
