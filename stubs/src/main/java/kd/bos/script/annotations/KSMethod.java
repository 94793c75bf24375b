/*
 * Stand-in for the script engine's KSMethod annotation: marks what scripts may reach.
 */
package kd.bos.script.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface KSMethod {
}
