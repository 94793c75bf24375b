/*
 * Identifies one selected list row by its bill primary key and optional entry and sub-entry keys,
 * together with display data such as number, name, bill number, status and org. Jackson serializes
 * it under short property names; class-level NON_DEFAULT inclusion leaves out default-valued
 * fields, and several getters are excluded outright. The key setters turn Integer values into Long
 * and raise the matching Long-type flag. equals and hashCode depend only on the key fields, so
 * rows that differ only in display data collide in maps. clearNonPKFields produces a trimmed copy
 * that keeps just the keys and their type flags.
 */
package kd.bos.entity.datamodel;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * 列表选中行数据信息
 *
 */
@KSObject
@SdkPublic
@JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
public class ListSelectedRow implements Serializable {
	
	private static final long serialVersionUID = 5926147071259628512L;
	
	/**
	 * The three type flags are raised only by the setters or copied by clearNonPKFields, and no
	 * setter lowers them. After setPrimaryKeyValue(5L) then setPrimaryKeyValue("A"), isPkLongType
	 * is still true.
	 */
	private boolean isPkLongType;
	private boolean isEntryPkLongType;
	private boolean isSubEntryPkLongType;
	private Map<String, Object> dataMap;
	private Object primaryKeyValue;
	private Object entryPrimaryKeyValue;
	private Object subEntryPrimaryKeyValue;
	private String entryEntityKey;
    private String subEntryEntityKey;
	private String number;
	private String name;
	private String billNo;
	private int rowKey;
	private boolean selected;
	private String displayMessage;
	private String formID;
	private String layoutID;
	private Long billTypeID;
	private long mainOrgId;
	private int pageIndex;
	private String billStatus;
	private Object queryEntityPrimayKeyValue;

	@JsonIgnore
	public boolean isPkLongType() {
		return isPkLongType;
	}

	public void setPkLongType(boolean isPkLongType) {
		this.isPkLongType = isPkLongType;
	}
	
	@JsonIgnore
	public boolean isEntryPkLongType() {
		return isEntryPkLongType;
	}
	
	public void setEntryPkLongType(boolean isEntryPkLongType) {
		this.isEntryPkLongType = isEntryPkLongType;
	}
	
	@JsonIgnore
	public boolean isSubEntryPkLongType() {
		return this.isSubEntryPkLongType;
	}
	
	public void setSubEntryPkLongType(boolean isSubEntryPkLongType) {
		this.isSubEntryPkLongType = isSubEntryPkLongType;
	}
	
	/**
	 * Deprecated map, kept out of JSON and out of equals, hashCode and clearNonPKFields.
	 */
	@SdkInternal
	@Deprecated
	@JsonIgnore
	public Map<String, Object> getDataMap() {
		return dataMap;
	}

	@SdkInternal
	@Deprecated
	public void setDataMap(Map<String, Object> dataMap) {
		this.dataMap = dataMap;
	}

	@SimplePropertyAttribute(name = "pkv")
	@JsonProperty(value = "pkv")
	public Object getPrimaryKeyValue() {
		return primaryKeyValue;
	}

	/**
	 * An Integer is widened through its string form, so 42 is stored as 42L and equals a key set
	 * as 42L; Long values raise isPkLongType, other types are stored unchanged.
	 */
	public void setPrimaryKeyValue(Object primaryKeyValue) {
		if(primaryKeyValue instanceof Integer){
			this.primaryKeyValue = Long.parseLong(primaryKeyValue.toString());
		}else{
			this.primaryKeyValue = primaryKeyValue;
		}
		if(this.primaryKeyValue instanceof Long){
			this.isPkLongType = true;
		}
	}

	@SimplePropertyAttribute(name = "epkv")
	@JsonProperty(value = "epkv")
	public Object getEntryPrimaryKeyValue() {
		return entryPrimaryKeyValue;
	}

	/**
	 * Same Integer-to-Long rule as the primary key, raising isEntryPkLongType for Long values.
	 */
	public void setEntryPrimaryKeyValue(Object entryPrimaryKeyValue) {
		if(entryPrimaryKeyValue instanceof Integer){
			this.entryPrimaryKeyValue = Long.parseLong(entryPrimaryKeyValue.toString());
		}else{
			this.entryPrimaryKeyValue = entryPrimaryKeyValue;
		}
		if(this.entryPrimaryKeyValue instanceof Long){
			this.isEntryPkLongType = true;
		}
	}

	@SimplePropertyAttribute(name = "sepkv")
	@JsonProperty(value = "sepkv")
	public Object getSubEntryPrimaryKeyValue() {
		return this.subEntryPrimaryKeyValue;
	}

	/**
	 * Same rule for the sub-entry key, raising isSubEntryPkLongType.
	 */
	public void setSubEntryPrimaryKeyValue(Object subEntryPrimaryKeyValue) {
		if(subEntryPrimaryKeyValue instanceof Integer){
			this.subEntryPrimaryKeyValue = Long.parseLong(subEntryPrimaryKeyValue.toString());
		}else{
			this.subEntryPrimaryKeyValue = subEntryPrimaryKeyValue;
		}
		if(this.subEntryPrimaryKeyValue instanceof Long){
			this.isSubEntryPkLongType = true;
		}
	}
	
	@SimplePropertyAttribute(name = "eek")
	@JsonProperty(value = "eek")
	public String getEntryEntityKey() {
		return this.entryEntityKey;
	}
	
	public void setEntryEntityKey(String entryEntityKey) {
		this.entryEntityKey = entryEntityKey;
	}

	@SimplePropertyAttribute(name = "seek")
	@JsonProperty(value = "seek")
	public String getSubEntryEntityKey() {
		return this.subEntryEntityKey;
	}

	public void setSubEntryEntityKey(String subEntryEntityKey) {
		this.subEntryEntityKey = subEntryEntityKey;
	}

	@SimplePropertyAttribute(name = "nu")
	@JsonProperty(value = "nu")
	public String getNumber() {
		return number;
	}
	
	@SdkInternal
	public void setNumber(String number) {
		this.number = number;
	}

	@SimplePropertyAttribute(name = "na")
	@JsonProperty(value = "na")
	public String getName() {
		return name;
	}

	@SdkInternal
	public void setName(String name) {
		this.name = name;
	}

	@SimplePropertyAttribute(name = "bn")
	@JsonProperty(value = "bn")
	public String getBillNo() {
		return billNo;
	}

	@SdkInternal
	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}

	/**
	 * The property-level CUSTOM rule overrides the class-level NON_DEFAULT rule, so
	 * CustomNumberFilter alone decides whether rk is written.
	 */
	@SimplePropertyAttribute(name = "rk")
	@JsonProperty(value = "rk")
	@JsonInclude(value = JsonInclude.Include.CUSTOM, valueFilter = CustomNumberFilter.class)
	public int getRowKey() {
		return rowKey;
	}

	@SdkInternal
	public void setRowKey(int rowKey) {
		this.rowKey = rowKey;
	}
	
	@JsonIgnore
	@SdkInternal
	public boolean isSelected() {
		return selected;
	}

	@SdkInternal
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@SdkInternal
	@JsonIgnore
	public String getDisplayMessage() {
		return displayMessage;
	}

	@SdkInternal
	public void setDisplayMessage(String displayMessage) {
		this.displayMessage = displayMessage;
	}

	@SdkInternal
	@JsonIgnore
	public String getFormID() {
		return formID;
	}

	@SdkInternal
	public void setFormID(String formID) {
		this.formID = formID;
	}

	@SdkInternal
	@JsonIgnore
	public String getLayoutID() {
		return layoutID;
	}

	@SdkInternal
	public void setLayoutID(String layoutID) {
		this.layoutID = layoutID;
	}


	@SdkInternal
	@SimplePropertyAttribute(name = "bt")
	@JsonProperty(value = "bt")
	public Long getBillTypeID() {
		return billTypeID;
	}
	
	@SdkInternal
	public void setBillTypeID(Long billTypeID) {
		this.billTypeID = billTypeID;
	}
	
	/**
	 * Like rk, inclusion of org is decided by CustomNumberFilter, not by the class-level rule.
	 */
	@SimplePropertyAttribute(name = "org")
	@JsonProperty(value = "org")
	@JsonInclude(value = JsonInclude.Include.CUSTOM, valueFilter = CustomNumberFilter.class)
	public long getMainOrgId() {
		return mainOrgId;
	}
	
	@SdkInternal
	public void setMainOrgId(long mainOrgId) {
		this.mainOrgId = mainOrgId;
	}

	@JsonIgnore
	public int getPageIndex() {
		return pageIndex;
	}

	@SdkInternal
	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public ListSelectedRow() {

	}

	/**
	 * 构造函数
	 * @param primaryKeyValue 主实体主键值
	 */
	public ListSelectedRow(Object primaryKeyValue) {
		// The field is assigned directly, bypassing the setter. new ListSelectedRow(42) keeps an
		// Integer and isPkLongType false, so it does not equal a row whose setter received 42,
		// because Integer 42 and Long 42 are not equal.
		this.primaryKeyValue = primaryKeyValue;
	}

	/**
	 * 构造函数
	 * @param primaryKeyValue 主实体主键值
	 * @param isPkLongType 主键是否为Long值
	 */
	public ListSelectedRow(Object primaryKeyValue, Boolean isPkLongType) {
		// The Boolean is unboxed, so passing null throws NullPointerException. The key is stored
		// as given, without Integer-to-Long conversion.
		this.isPkLongType=isPkLongType;
		this.primaryKeyValue = primaryKeyValue;
	}

	@Override
	@SdkInternal
	public boolean equals(Object obj) {
		if (obj instanceof ListSelectedRow) {
			ListSelectedRow state = (ListSelectedRow) obj;
			// Rows match on primary key, entry and sub-entry entity keys, entry and sub-entry
			// primary keys and the query-entity key. Number, name, row key, selection and the
			// other display fields are ignored.
			return Objects.equals(this.getPrimaryKeyValue(), state.getPrimaryKeyValue())
					&& Objects.equals(this.entryEntityKey, state.getEntryEntityKey())
					&& Objects.equals(this.subEntryEntityKey, state.getSubEntryEntityKey())
					&& Objects.equals(this.getEntryPrimaryKeyValue(), state.getEntryPrimaryKeyValue())
					&& Objects.equals(this.getSubEntryPrimaryKeyValue(), state.getSubEntryPrimaryKeyValue())
					&& Objects.equals(this.getQueryEntityPrimayKeyValue(), state.getQueryEntityPrimayKeyValue());
		}
		return super.equals(obj);
	}
	
	/*
	 * 重写equal，同时需重写hashcode，从而确保ListSelectedRow作为map的key时两个相等的row对象只映射同一个value。
	 */
	@Override
	@SdkInternal
	public int hashCode() {
		// Each of five key parts adds 31 times its hash, or a fixed prime when null. With all
		// parts null: 1 + 31*(5+7+11+13+17) = 1644. The query-entity key is left out, which keeps
		// equal rows hashing alike because equals also compares it.
		int hashcode = 1;
		hashcode += 31 * (this.getPrimaryKeyValue() == null ? 5 : this.getPrimaryKeyValue().hashCode());
		hashcode += 31 * (this.entryEntityKey == null ? 7 : this.entryEntityKey.hashCode());
		hashcode += 31 * (this.getEntryPrimaryKeyValue() == null ? 11 : this.getEntryPrimaryKeyValue().hashCode());
		hashcode += 31 * (this.subEntryEntityKey == null ? 13 : this.subEntryEntityKey.hashCode());
		hashcode += 31 * (this.getSubEntryPrimaryKeyValue() == null ? 17 : this.getSubEntryPrimaryKeyValue().hashCode());
		return hashcode;
	}
	
	@Override
	@SdkInternal
	public String toString() {
		// Requires a non-null primary key.
		return this.getPrimaryKeyValue().toString();
	}
	
	/**
	 * 主键、分录主键、子分录主键以下划线连接
	 */
	@SdkInternal
	public String keyString() {
		// Joins the present keys with underscores: keys 100, 200 and none give "100_200". Keys
		// 100, none and 300 give "100_300", the same shape, so the string alone does not tell an
		// entry key from a sub-entry key. The primary key must be non-null.
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append(this.getPrimaryKeyValue().toString());
		if(this.getEntryPrimaryKeyValue() != null) {
			sBuilder.append("_");
			sBuilder.append(this.getEntryPrimaryKeyValue());
		}
		if(this.getSubEntryPrimaryKeyValue() != null) {
			sBuilder.append("_");
			sBuilder.append(this.getSubEntryPrimaryKeyValue());
		}
		return sBuilder.toString();
	}

	@SimplePropertyAttribute(name = "bs")
	@JsonProperty(value = "bs")
	public String getBillStatus() {
		return this.billStatus;
	}

	@SdkInternal
	public void setBillStatus(String billStatus) {
		this.billStatus = billStatus;
	}

	@SimplePropertyAttribute(name = "qepkv")
	@JsonProperty(value = "qepkv")
	public Object getQueryEntityPrimayKeyValue() {
		return this.queryEntityPrimayKeyValue;
	}

	@SdkInternal
	public void setQueryEntityPrimayKeyValue(Object queryEntityPrimayKeyValue) {
		// Integers become Long as in the other key setters, but no type flag is kept for this key.
		if(queryEntityPrimayKeyValue instanceof Integer){
			this.queryEntityPrimayKeyValue = Long.parseLong(queryEntityPrimayKeyValue.toString());
		}else{
			this.queryEntityPrimayKeyValue = queryEntityPrimayKeyValue;
		}
	}

	/**
	 * The copy keeps the three primary keys and their type flags. entryEntityKey,
	 * subEntryEntityKey and queryEntityPrimayKeyValue end up null, as do the deprecated map,
	 * selection and page index. A copy of a row with entity keys or a query key set therefore does
	 * not equal its source.
	 */
	public ListSelectedRow clearNonPKFields() {
		ListSelectedRow listSelectedRow = new ListSelectedRow();
		listSelectedRow.primaryKeyValue = primaryKeyValue;
		listSelectedRow.isPkLongType =isPkLongType;

		listSelectedRow.entryPrimaryKeyValue = entryPrimaryKeyValue;
		listSelectedRow.isEntryPkLongType = isEntryPkLongType;

		listSelectedRow.subEntryPrimaryKeyValue = subEntryPrimaryKeyValue;
		listSelectedRow.isSubEntryPkLongType = isSubEntryPkLongType;

		listSelectedRow.number = null;
		listSelectedRow.name = null;
		listSelectedRow.billNo = null;
		listSelectedRow.billStatus = null;
		listSelectedRow.billTypeID = null;
		listSelectedRow.layoutID = null;
		listSelectedRow.formID = null;
		listSelectedRow.displayMessage = null;
		listSelectedRow.mainOrgId = 0L;
		listSelectedRow.rowKey = 0;
		listSelectedRow.entryEntityKey = null;
		return listSelectedRow;
	}
}
