/*
 * Priority of a validator; validators run by priority, then by their sequence number.
 */
package kd.bos.entity.validate;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public enum ValidatePriority {
    Normal
}
