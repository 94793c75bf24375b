/*
 * Stand-in for the data-entity layer's StringUtils: the common string helpers, handed on to
 * commons-lang3, with blank tests that also take any object by its text.
 */
package kd.bos.dataentity.utils;

public class StringUtils extends org.apache.commons.lang3.StringUtils {

    public static boolean isBlank(Object value) {
        return value == null || isBlank(value.toString());
    }

    public static boolean isNotBlank(Object value) {
        return !isBlank(value);
    }
}
