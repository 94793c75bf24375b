/*
 * Marks the object type of a sub-entry, reusing EntryType unchanged and adding only the
 * ISubEntryType interface.
 */
package kd.bos.entity;

import kd.bos.dataentity.metadata.ISubEntryType;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

/**
 * 
 * 子分录实体的动态对象类型。
 * 
 */

@KSObject
@SdkPublic
public class SubEntryType extends EntryType implements ISubEntryType {

	private static final long serialVersionUID = 5898288232813657675L;

}
