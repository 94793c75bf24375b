/*
 * Combo property for bill status, whose options are a list of StatusItemPro records. Each record
 * has a status key, a localized name, operator and date field keys, and a flag. Lookups go through
 * the list in order; getItemByName reads a name through the case-sensitive getStatusItem, while
 * isExistItem ignores case.
 */
package kd.bos.entity.property;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class BillStatusProp extends ComboProp {
	private static final long serialVersionUID = 480736271637402724L;

	/**
	 * One bill status option; its key getter is marked as the primary key, and the operator and
	 * date keys default to empty strings.
	 */
	@SdkPublic
	public static class StatusItemPro implements Serializable {
		private static final long serialVersionUID = -7359278498650569495L;
		/** 单据状态值 */
		private String statuskey;// status key
		/** 单据状态显示名 */
		private LocaleString statusname;// status name
		/** 操作人 */
		private String operatorer = "";// operator field key
		/** 操作日期 */
		private String operatordate = "";// operation date field key
		/** 清理操作人相关字段 */
		boolean clearoperatorfield;

		/** 构造函数 */
		public StatusItemPro() {
		}

		/**
		 * The status key is the item's primary key within the collection.
		 */
		@KSMethod
		@SimplePropertyAttribute(isPrimaryKey = true)
		public String getStatusKey() {
			return statuskey;
		}

		public void setStatusKey(String statusKey) {
			statuskey = statusKey;
		}

		@KSMethod
		@SimplePropertyAttribute()
		public LocaleString getStatusName() {
			return statusname;
		}

		public void setStatusName(LocaleString statusname) {
			this.statusname = statusname;
		}

		/**
		 * Both the field and the annotated default are an empty string, so an unset operator key
		 * is never null.
		 */
		@KSMethod
		@SimplePropertyAttribute()
		@DefaultValueAttribute("")
		public String getOperationerKey() {
			return operatorer;
		}

		public void setOperationerKey(String operatorer) {
			this.operatorer = operatorer;
		}

		@KSMethod
		@SimplePropertyAttribute()
		@DefaultValueAttribute("")
		public String getOperationDateKey() {
			return operatordate;
		}

		public void setOperationDateKey(String operatordate) {
			this.operatordate = operatordate;
		}

		@KSMethod
		@SimplePropertyAttribute()
		public boolean getClearOperationKey() {
			return clearoperatorfield;
		}

		public void setClearOperationKey(boolean clearoperatorfield) {
			this.clearoperatorfield = clearoperatorfield;
		}

	}

	/**
	 * Starts as an empty list, so isEmptyItems is true until items are added.
	 */
	private List<StatusItemPro> statusItems = new ArrayList<BillStatusProp.StatusItemPro>();

	/** 获取单据状态集合 */
	@CollectionPropertyAttribute(collectionItemPropertyType = StatusItemPro.class)
	@KSMethod
	public List<StatusItemPro> getStatusItems() {
		return statusItems;
	}

	/** 设置单据状态集合 */
	public void setStatusItems(List<StatusItemPro> statusItems) {
		this.statusItems = statusItems;
	}

	@KSMethod
	public StatusItemPro getStatusItem(String statusKey) {
		// Returns the first item whose key equals statusKey exactly, or null if none matches.
		for (StatusItemPro item : this.getStatusItems()) {
			if (item.statuskey.equals(statusKey))
				return item;
		}
		return null;
	}

	@KSMethod
	@Override
	public boolean isEmptyItems() {
		return this.getStatusItems().isEmpty();
	}

	@KSMethod
	@Override
	public boolean isExistItem(String value) {

		for (StatusItemPro s : this.getStatusItems()) {
			// Unlike getStatusItem, this compares ignoring case: with key A, isExistItem("a") is
			// true.
			if (StringUtils.equalsIgnoreCase(value, s.getStatusKey()))
				return true;
		}

		return false;
	}

	// 根据key返回name
	@KSMethod
	@Override
	public String getItemByName(String statusKey) {
		// For a key present only in another case, such as a for key A, this returns an empty
		// string.
		StatusItemPro item = this.getStatusItem(statusKey);
		if (item != null && item.getStatusName() != null) {
			// A missing item or missing name both give an empty string; otherwise the localized
			// name is turned into a string.
			return item.getStatusName().toString();
		}
		return "";
	}

	@Override
	public long getEstimatedLen() {
		// Reports an estimated length of 1.
		return 1;
	}
}
