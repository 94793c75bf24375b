/*
 * Supplies a list model's rows. Providers are handed in by the list runtime, and nothing in this
 * module calls a member through this type, so it declares none.
 */
package kd.bos.entity.list;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface IListDataProvider {
}
