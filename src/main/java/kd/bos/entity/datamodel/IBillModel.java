/*
 * The data model of a bill form, as opposed to a plain form's; entry limits differ between the two.
 * It adds no member that this module calls.
 */
package kd.bos.entity.datamodel;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface IBillModel extends IDataModel {
}
