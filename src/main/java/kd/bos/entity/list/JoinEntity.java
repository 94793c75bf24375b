/*
 * Defines list columns drawn from another entity. It holds the entity name, the property and
 * foreign-key property that link to it, an alias marked as the serialization primary key, a
 * multi-language display name, and whether entry fields are included and which ones. Getters
 * marked SimplePropertyAttribute are the members exposed for metadata serialization.
 */
package kd.bos.entity.list;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * 从其它实体提取数据的列表字段定义
 * 
 */
@SdkPublic
public class JoinEntity implements Serializable {

	private static final long serialVersionUID = -8666732351913860822L;
	private String entityName;
	private String property;
	private String fkProperty;
	private String alias;
	private boolean multiRow;
	/**
	 * Starts as an empty LocaleString, so getDisplayName has an object to read unless
	 * setLocaleDisplayName is given null.
	 */
	private LocaleString displayName = new LocaleString();
	private boolean includeEntry = false;//是否包含分录字段
	/**
	 * Read together with includeEntry; null means no entry field names are listed.
	 */
	private String includeFieldNames = null;//包含的分录字段名称
	
	@SimplePropertyAttribute
	public String getIncludeFieldNames() {
		return includeFieldNames;
	}
	
	@ScriptDeprecated
	public void setIncludeFieldNames(String includeFieldNames) {
		this.includeFieldNames = includeFieldNames;
	}
	@SimplePropertyAttribute
	public boolean isIncludeEntry() {
		return includeEntry;
	}
	
	@ScriptDeprecated
	public void setIncludeEntry(boolean includeEntry) {
		this.includeEntry = includeEntry;
	}

	@SimplePropertyAttribute
	public String getDisplayName() {
		String value = displayName.toString();
		// A null text is mapped to an empty string, so callers always get a non-null name.
		return ((value == null) ? "" : value);
	}

	public void setDisplayName(String displayName) {
		// Replaces the whole LocaleString object with a new one built from the string, rather than
		// editing the existing one.
		this.displayName = new LocaleString(displayName);
	}

	/**
	 * Exposes the full LocaleString under the serialized name "DisplayName"; getDisplayName
	 * returns only its string form.
	 */
	@SimplePropertyAttribute(name = "DisplayName")
	public LocaleString getLocaleDisplayName() {
		return this.displayName;
	}

	
	@ScriptDeprecated
	public void setLocaleDisplayName(LocaleString displayName) {
		this.displayName = displayName;
	}

	/**
	 * The alias is the key this entity is identified by in serialized metadata.
	 */
	@SimplePropertyAttribute(isPrimaryKey = true)
	public String getAlias() {
		return alias;
	}

	
	@ScriptDeprecated
	public void setAlias(String alias) {
		this.alias = alias;
	}

	@SimplePropertyAttribute
	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	@SimplePropertyAttribute
	public String getProperty() {
		return property;
	}

	
	@ScriptDeprecated
	public void setProperty(String property) {
		this.property = property;
	}

	@SimplePropertyAttribute
	public String getFKProperty() {
		return fkProperty;
	}

	
	@ScriptDeprecated
	public void setFKProperty(String fkProperty) {
		this.fkProperty = fkProperty;
	}

	
	@ScriptDeprecated
	@SimplePropertyAttribute
	public boolean isMultiRow() {
		return multiRow;
	}

	
	@ScriptDeprecated
	public void setMultiRow(boolean multiRow) {
		this.multiRow = multiRow;
	}


}
