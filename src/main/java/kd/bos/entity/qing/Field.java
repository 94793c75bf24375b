/*
 * Describes one column that a Qing data provider offers: its key, localized name, numeric type
 * code, visibility, enum items, entity references, group and a free-form map of custom
 * information. The class is a mutable bean with no validation. ParentChildDimension writes the
 * group through setGroup when a field joins a dimension. QingMeta gathers these objects as its
 * columns.
 */
package kd.bos.entity.qing;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.LocaleString;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@ScriptDeprecated
@SdkPublic
public class Field implements Serializable{
	/**
	 * 来源标识
	 */
	private String key;

	@Deprecated
	private String ormKey;

	private LocaleString name;
	/**
	 * {@link QingFieldType}
	 */
	private int fieldType;
	// 是否隐藏字段 
	private boolean hide = false;
	// 枚举字段的项，[key,value]，key:标识，value:名称
	private Map<String, LocaleString> enumItems;

	//是否自定义字段
	private boolean isCustom_i = false;
	// true:支持ORM，默认为true
	private boolean supportOrm = true;
	// true:支持轻分析数据模型
	private boolean supportQingDataModel = true;

	//实体标识
	private String entity;
	//引用模型标识
	private String refEntity;
	
	//自定义信息
	private Map<String, Object> customInfos = new HashMap<>();
	//子组名称
	private String group;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getOrmKey() {
		return ormKey;
	}

	public void setOrmKey(String ormKey) {
		this.ormKey = ormKey;
	}

	public LocaleString getName() {
		return name;
	}

	public boolean isCustom() {
		return isCustom_i;
	}

	public void setCustom(boolean custom) {
		this.isCustom_i = custom;
	}

	public boolean isSupportOrm() {
		return supportOrm;
	}

	public void setSupportOrm(boolean supportOrm) {
		this.supportOrm = supportOrm;
	}

	public void setName(LocaleString name) {
		this.name = name;
	}

	public int getFieldType() {
		return fieldType;
	}

	public void setFieldType(int fieldType) {
		this.fieldType = fieldType;
	}

	public String getEntity() {
		return entity;
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}

	public String getRefEntity() {
		return refEntity;
	}

	public void setRefEntity(String refEntity) {
		this.refEntity = refEntity;
	}

	public boolean isHide() {
		return hide;
	}

	public void setHide(boolean hide) {
		this.hide = hide;
	}

	public void setEnumItems(Map<String, LocaleString> enumItems) {
		this.enumItems = enumItems;
	}

	public Map<String, LocaleString> getEnumItems() {
		return enumItems;
	}

	/**
	 * Throws NullPointerException when no name has been set, because getName then returns null.
	 */
	public String getAlias() {
		return getName().getLocaleValue();
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getGroup() {
		return group;
	}
	
	public Object getCustomInfo(String key) {
		return customInfos.get(key);
	}

	// 已存在的键不会被覆盖
	public void addCustomInfo(String key, Object value) {
		// Under the Map contract, a key that is currently mapped to null still counts as absent,
		// so its value is replaced.
		customInfos.putIfAbsent(key, value);
	}
	
	public boolean isSupportQingDataModel() {
		return supportQingDataModel;
	}

	public void setSupportQingDataModel(boolean supportQingDataModel) {
		this.supportQingDataModel = supportQingDataModel;
	}

	public Set<String> customInfoKeySet(){
		// Returns the map's live key view, not a copy, so removing a key through it also removes
		// that entry.
		return customInfos.keySet();
	}
}
