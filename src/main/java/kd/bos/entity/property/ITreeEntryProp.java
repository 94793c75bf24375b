/*
 * Marks an entry property whose rows form a parent-child tree through their "pid" values.
 */
package kd.bos.entity.property;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface ITreeEntryProp {
}
