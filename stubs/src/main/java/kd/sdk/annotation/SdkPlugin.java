/*
 * Stand-in for the platform SDK's SdkPlugin annotation: marks a plug-in interface with its name.
 */
package kd.sdk.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface SdkPlugin {
    String name() default "";
}
