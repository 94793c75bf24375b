/*
 * Stand-in for the data-entity layer's DynamicProperty: a property of a DynamicObjectType. Its
 * value lives in the data entity's storage at the property's ordinal. Custom properties carry
 * extra metadata read from a dcxml document that no getter declares.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public abstract class DynamicProperty implements IDataEntityProperty, Cloneable, Serializable {
    private static final long serialVersionUID = 1L;

    protected String _name;
    private String alias;
    private LocaleString displayName;
    private boolean dbIgnore;
    private boolean enableNull;
    private String tableGroup;
    private Class<?> propertyType = Object.class;
    private IDataEntityType parent;
    private int ordinal = -1;
    private Map<String, Object> customProperties;

    protected DynamicProperty() {
    }

    protected DynamicProperty(String name, Class<?> propertyType) {
        this._name = name;
        this.propertyType = propertyType;
    }

    @Override
    @SimplePropertyAttribute
    public String getName() {
        return _name;
    }

    public void setName(String name) {
        this._name = name;
    }

    @Override
    @SimplePropertyAttribute
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    /** The alias as set, which a subclass's getAlias may hide. */
    String rawAlias() {
        return alias;
    }

    @Override
    @SimplePropertyAttribute
    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    @Override
    @SimplePropertyAttribute
    public boolean isDbIgnore() {
        return dbIgnore;
    }

    public void setDbIgnore(boolean dbIgnore) {
        this.dbIgnore = dbIgnore;
    }

    @Override
    @SimplePropertyAttribute
    public boolean isEnableNull() {
        return enableNull;
    }

    public void setEnableNull(boolean enableNull) {
        this.enableNull = enableNull;
    }

    @SimplePropertyAttribute
    public String getTableGroup() {
        return tableGroup;
    }

    public void setTableGroup(String tableGroup) {
        this.tableGroup = tableGroup;
    }

    @Override
    public Class<?> getPropertyType() {
        return propertyType;
    }

    /** The value an unset property reads as; null unless a subclass keeps one. */
    public Object getDefaultValue() {
        return null;
    }

    @Override
    public IDataEntityType getParent() {
        return parent;
    }

    public void setParent(IDataEntityType parent) {
        this.parent = parent;
    }

    @Override
    public int getOrdinal() {
        return ordinal;
    }

    public void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }

    @Override
    public Object getValue(Object dataEntity) {
        return getValueFast(dataEntity);
    }

    @Override
    public Object getValueFast(Object dataEntity) {
        return getDTValueFast((DynamicObject) dataEntity);
    }

    public Object getDTValueFast(DynamicObject dataEntity) {
        return dataEntity.getDataStorage().getLocalValue(this);
    }

    @Override
    public void setValue(Object dataEntity, Object value) {
        setValuePrivate((DynamicObject) dataEntity, value);
    }

    public void setValueFast(Object dataEntity, Object value) {
        setValuePrivate((DynamicObject) dataEntity, value);
    }

    protected void setValuePrivate(DynamicObject dataEntity, Object value) {
        Object oldValue = dataEntity.getDataStorage().getLocalValue(this);
        dataEntity.getDataStorage().setLocalValue(this, value);
        onPropertyChanged(dataEntity, value, oldValue);
    }

    /** Called after a value is written; the layer keeps no listeners of its own. */
    protected void onPropertyChanged(DynamicObject dataEntity, Object newValue, Object oldValue) {
    }

    public void setCustomProperty(String key, Object value) {
        if (customProperties == null) {
            customProperties = new LinkedHashMap<>();
        }
        customProperties.put(key, value);
    }

    public Object getCustomProperty(String key) {
        return customProperties == null ? null : customProperties.get(key);
    }

    public Set<String> getCustomPropertyKeys() {
        return customProperties == null ? Set.of() : customProperties.keySet();
    }

    /** A copy of this property; the copy's parent is set by the type it is added to. */
    @Override
    public Object clone() {
        DynamicProperty copy = cloneRaw();
        copy.afterClone();
        return copy;
    }

    DynamicProperty cloneRaw() {
        try {
            DynamicProperty copy = (DynamicProperty) super.clone();
            if (customProperties != null) {
                copy.customProperties = new LinkedHashMap<>(customProperties);
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs on a copy once it and its type are complete. */
    protected void afterClone() {
    }

    public Map<String, Object> buildPlainStrMap() {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("class", getClass().getName());
        data.put("name", _name);
        data.put("alias", alias);
        data.put("ordinal", ordinal);
        data.put("parent", parent == null ? "null" : parent.getName());
        return data;
    }

    @Override
    public String toPlainString() {
        return buildPlainStrMap().toString();
    }

    @Override
    public String toString() {
        return _name;
    }
}
