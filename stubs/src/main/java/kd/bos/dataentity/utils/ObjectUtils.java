/*
 * Stand-in for the data-entity layer's ObjectUtils: emptiness of any value (null, blank text,
 * empty array, collection or map).
 */
package kd.bos.dataentity.utils;

public class ObjectUtils {
    public static boolean isEmpty(Object value) {
        if (value instanceof CharSequence) {
            return org.apache.commons.lang3.StringUtils.isBlank((CharSequence) value);
        }
        return org.apache.commons.lang3.ObjectUtils.isEmpty(value);
    }
}
