/*
 * A column that is itself a group holding child columns of type T.
 */
package kd.bos.entity;

import java.util.List;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface IColumnGroup<T extends IBaseColumn> extends IBaseColumn {

	List<T> getChildren();
}
