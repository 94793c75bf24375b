/*
 * Pairs a field key with its value and an optional display description. Key and value are fixed at
 * construction; the description starts null and a handler may set it later, so the shown text can
 * differ from the stored value.
 */
package kd.bos.entity.list;

import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * 对字段数据的描述
 * fieldKey:字段key
 * fieldValue:字段值
 * fieldValueDesc:字段描述
 * 
 * 如果处理后的字段值与实际需要显示给用户的不同时，可对fieldValueDesc进行修改，如：
 * <pre>
 * public void handleDesc(List&lt;FormatFieldData&gt; data) {
 *     for (FormatFieldData tuple : data) {
 *     	tuple.setFieldValueDesc("您的描述");
 *     }
 * }
 * </pre>
 * 
 */
@SdkPublic
public class FormatFieldData {

	String fieldKey;
	Object fieldValue;
	/**
	 * Stays null until setFieldValueDesc is called, because the constructor does not copy
	 * fieldValue into it.
	 */
	Object fieldValueDesc;
	
	public FormatFieldData(String fieldKey, Object fieldValue) {
		this.fieldKey = fieldKey;
		this.fieldValue = fieldValue;
	}

	public String getFieldKey() {
		return fieldKey;
	}

	public Object getFieldValue() {
		return fieldValue;
	}

	public Object getFieldValueDesc() {
		return fieldValueDesc;
	}

	/**
	 * 设置字段的描述
	 * <pre>
	 * 比如 fieldValue:"001,ABC" fieldValueDesc:"ABC"
	 * </pre>
	 * @param fieldValueDesc 字段描述
	 * 
	 */
	@ScriptDeprecated
	public void setFieldValueDesc(Object fieldValueDesc) {
		this.fieldValueDesc = fieldValueDesc;
	} 
}
