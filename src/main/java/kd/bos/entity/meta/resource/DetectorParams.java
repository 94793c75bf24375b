/*
 * The input of a resource detector (IDetector): named values such as baseName, resourceId,
 * localeId and isvId, which the detector reads from its custom parameter map.
 */
package kd.bos.entity.meta.resource;

import java.util.Map;

class DetectorParams {
    private Map<String, Object> customParams;

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParams(Map<String, Object> customParams) {
        this.customParams = customParams;
    }
}
