/*
 * Stand-in for the platform SDK's SdkInternal marker annotation: it only marks the API surface.
 */
package kd.sdk.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface SdkInternal {
}
