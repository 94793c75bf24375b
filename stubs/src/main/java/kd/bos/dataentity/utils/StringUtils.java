/*
 * Stand-in for the data-entity layer's StringUtils: the common string helpers, handed on to
 * commons-lang3. Any object counts as blank when it is null or its string form is blank.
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
