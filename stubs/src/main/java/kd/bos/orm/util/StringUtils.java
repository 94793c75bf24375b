/*
 * Stand-in for the ORM layer's StringUtils, handed on to commons-lang3.
 */
package kd.bos.orm.util;

public class StringUtils extends org.apache.commons.lang3.StringUtils {
}
