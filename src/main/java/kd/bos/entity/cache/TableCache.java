/*
 * The table cache side of a data model (IDataModel extends it). Nothing in this module calls a
 * member through this type, so it declares none.
 */
package kd.bos.entity.cache;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface TableCache {
}
