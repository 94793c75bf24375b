/*
 * Marks a type as a tree-shaped entry whose parent id field is named pid; both accessors default
 * to null.
 */
package kd.bos.entity;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.sdk.annotation.SdkPublic;

/**
 * 实现树型数据类型
 */
@SdkPublic
public interface ITreeEntryType {
	public final static String PARENT_ENTRYID_NAME = "pid";// 父id

	/**
	 * 若类型树型分录，需要在使用上用返回该属性，便于统一对树型分录的树型结构进行操作
	 * 
	 * @return
	 */
	default ISimpleProperty getPrimaryKey() {
		// Null unless an implementing type overrides it.
		return null;
	};

	/**
	 * 若类型树型分录，需要在使用上用返回该属性，便于统一对树型分录的树型结构进行操作
	 * 
	 * @return
	 */
	default IDataEntityProperty getPidProperty() {
		return null;
	};
}
