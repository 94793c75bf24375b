/*
 * The listener side of a list model (IListModel extends it). Nothing in this module calls a member
 * through this type, so it declares none.
 */
package kd.bos.entity.datamodel;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface IListModelListener {
}
