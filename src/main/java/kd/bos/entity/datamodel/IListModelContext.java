/*
 * The context side of a list model (IListModel extends it). List models are handed in by the list
 * runtime, and nothing in this module calls a member through this type, so it declares none.
 */
package kd.bos.entity.datamodel;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface IListModelContext {
}
