/*
 * Marks a field that refers to a bill, so that filters reached through it search the bill's
 * columns like those of base data.
 */
package kd.bos.entity.property;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface IRefBillField {
}
