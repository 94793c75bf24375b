/*
 * A field that has a fixed position among the fields of its kind.
 */
package kd.bos.entity.property;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface IFieldSeq {

    int getFieldSeq();
}
