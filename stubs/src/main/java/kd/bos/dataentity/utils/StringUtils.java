/*
 * Stand-in for the data-entity layer's StringUtils: the common string helpers, handed on to
 * commons-lang3.
 */
package kd.bos.dataentity.utils;

public class StringUtils extends org.apache.commons.lang3.StringUtils {
}
