/*
 * Stand-in for the data-entity layer's DynamicSimpleProperty: a scalar property of a dynamic
 * type. An unset value reads as the default value.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.ISimpleProperty;

public class DynamicSimpleProperty extends DynamicProperty implements ISimpleProperty {
    private static final long serialVersionUID = 1L;

    protected Object _defaultValue;
    /** Whether a default was declared, so that a null default can be told from none. */
    protected boolean _hasDefaultValue;
    private boolean primaryKey;
    private boolean encrypt;
    private int dbType;

    public DynamicSimpleProperty() {
    }

    public DynamicSimpleProperty(String name, Class<?> propertyType, Object defaultValue) {
        super(name, propertyType);
        this._defaultValue = defaultValue;
        this._hasDefaultValue = true;
    }

    @Override
    @SimplePropertyAttribute
    public boolean isPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(boolean primaryKey) {
        this.primaryKey = primaryKey;
    }

    @Override
    @SimplePropertyAttribute
    public boolean isEncrypt() {
        return encrypt;
    }

    public void setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
    }

    @Override
    public Object getDefaultValue() {
        return _defaultValue;
    }

    @Override
    public Object getDTValueFast(DynamicObject dataEntity) {
        Object value = super.getDTValueFast(dataEntity);
        return value == null ? _defaultValue : value;
    }

    public void setDbType(int dbType) {
        this.dbType = dbType;
    }

    /** The java.sql.Types code set, or else the one that fits the property type. */
    @Override
    public int getDbType() {
        if (dbType != 0) {
            return dbType;
        }
        Class<?> type = getPropertyType();
        if (type == String.class) {
            return Types.VARCHAR;
        } else if (type == Long.class || type == long.class) {
            return Types.BIGINT;
        } else if (type == Integer.class || type == int.class) {
            return Types.INTEGER;
        } else if (type == BigDecimal.class) {
            return Types.DECIMAL;
        } else if (type == Boolean.class || type == boolean.class) {
            return Types.BOOLEAN;
        } else if (Date.class.isAssignableFrom(type)) {
            return Types.TIMESTAMP;
        }
        return Types.OTHER;
    }
}
