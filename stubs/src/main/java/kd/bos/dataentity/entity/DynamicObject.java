/*
 * Stand-in for the data-entity layer's DynamicObject: a data entity of a DynamicObjectType. Its
 * values are kept in an array storage indexed by the properties' ordinals; reads and writes go
 * through the properties, so a property can shape its value.
 */
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.util.Arrays;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DynamicObject implements Serializable {
    private static final long serialVersionUID = 1L;

    private final DynamicObjectType type;
    private IDataStorage storage;
    private Object parent;

    /** An entity of no type, which holds no values. */
    public DynamicObject() {
        this.type = null;
        this.storage = new ArrayStorage(0);
    }

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        this.storage = new ArrayStorage(type.getProperties().size());
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public IDataStorage getDataStorage() {
        return storage;
    }

    public void setDataStorage(IDataStorage storage) {
        this.storage = storage;
    }

    /** The entity or collection that holds this one as a row, or null. */
    public Object getParent() {
        return parent;
    }

    void setParent(Object parent) {
        this.parent = parent;
    }

    private IDataEntityProperty property(String name) {
        DynamicProperty property = type == null ? null : type.getProperty(name);
        if (property == null) {
            throw new IllegalArgumentException((type == null ? "" : type.getName()) + " has no property " + name);
        }
        return property;
    }

    public boolean containsProperty(String name) {
        return type != null && type.getProperty(name) != null;
    }

    public Object get(String name) {
        return property(name).getValue(this);
    }

    public Object get(IDataEntityProperty property) {
        return property.getValue(this);
    }



    public void set(String name, Object value) {
        property(name).setValue(this, value);
    }


    /** The primary key's value, or null when the type has no primary key. */
    public Object getPkValue() {
        return type == null || type.getPrimaryKey() == null ? null : type.getPrimaryKey().getValue(this);
    }

    public String getString(String name) {
        Object value = get(name);
        if (value instanceof ILocaleValue) {
            return ((ILocaleValue) value).getLocaleValue();
        }
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || value.toString().isEmpty() ? 0L : Long.parseLong(value.toString().trim());
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && ("1".equals(value.toString()) || Boolean.parseBoolean(value.toString()));
    }



    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObject getDynamicObject(IDataEntityProperty property) {
        return (DynamicObject) property.getValue(this);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }


    @Override
    public String toString() {
        return (type == null ? "" : type.getName()) + "#" + getPkValue();
    }

    /** Values in an array at the properties' ordinals; grows when the type gains properties. */
    private static final class ArrayStorage implements IDataStorage, Serializable {
        private static final long serialVersionUID = 1L;
        private Object[] values;

        ArrayStorage(int size) {
            values = new Object[size];
        }

        @Override
        public Object getLocalValue(IDataEntityProperty property) {
            int i = property.getOrdinal();
            return i < values.length ? values[i] : null;
        }

        @Override
        public void setLocalValue(IDataEntityProperty property, Object value) {
            int i = property.getOrdinal();
            if (i < 0) {
                throw new IllegalArgumentException(property.getName() + " belongs to no type");
            }
            if (i >= values.length) {
                values = Arrays.copyOf(values, i + 1);
            }
            values[i] = value;
        }

        @Override
        public IDataStorage memberClone() {
            ArrayStorage copy = new ArrayStorage(0);
            copy.values = values.clone();
            return copy;
        }
    }
}
