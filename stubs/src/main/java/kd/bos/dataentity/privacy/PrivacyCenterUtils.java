/*
 * Stand-in for the platform's privacy centre: which fields are masked (desensitized) or encrypted.
 * Its rules are settings, as system properties keyed by the field's entity (the root type) and
 * name: "privacy.desensitize.<entity>.<field>" gives the field's masking strategy (for example
 * MASK, CLICKVIEW, PLAINTEXT), "privacy.encrypt.<entity>.<field>=true" marks it encrypted. A masked
 * value shows each character as '*'; the PLAINTEXT strategy shows the value as it is.
 */
package kd.bos.dataentity.privacy;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.StringUtils;

public final class PrivacyCenterUtils {
    private PrivacyCenterUtils() {
    }

    public static String getDesensitizeStrategy(IDataEntityProperty prop, String operateType, DynamicObject dataEntity) {
        return prop == null ? null : System.getProperty("privacy.desensitize." + fieldKey(prop));
    }

    public static boolean isDesensitizeField(IDataEntityProperty prop, String localeId, String operateType,
            DynamicObject dataEntity) {
        return StringUtils.isNotBlank(getDesensitizeStrategy(prop, operateType, dataEntity));
    }

    public static Object getDesensitizeValue(IDataEntityProperty prop, String localeId, String operateType,
            DynamicObject dataEntity, Object value) {
        String strategy = getDesensitizeStrategy(prop, operateType, dataEntity);
        if (value == null || StringUtils.isBlank(strategy) || "PLAINTEXT".equals(strategy)) {
            return value;
        }
        return "*".repeat(value.toString().length());
    }

    public static boolean isEncryptField(IDataEntityProperty prop) {
        return prop != null && Boolean.getBoolean("privacy.encrypt." + fieldKey(prop));
    }

    private static String fieldKey(IDataEntityProperty prop) {
        IDataEntityType root = prop.getParent();
        while (root != null && root.getParent() != null) {
            root = root.getParent();
        }
        return (root == null ? "" : root.getName()) + "." + prop.getName();
    }
}
