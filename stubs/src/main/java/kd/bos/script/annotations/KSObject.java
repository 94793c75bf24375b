/*
 * Stand-in for the script engine's KSObject annotation: marks what scripts may reach.
 */
package kd.bos.script.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface KSObject {
}
