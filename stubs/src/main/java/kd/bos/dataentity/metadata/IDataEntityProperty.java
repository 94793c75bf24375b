/*
 * Stand-in for the data-entity layer's IDataEntityProperty: one property of a data-entity type,
 * reading and writing its value on a data entity.
 */
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty {
    String getName();

    String getAlias();

    LocaleString getDisplayName();

    IDataEntityType getParent();

    /** Position of the property in its type's property list. */
    int getOrdinal();

    Class<?> getPropertyType();

    boolean isDbIgnore();

    /** Whether an empty value stays null instead of taking the default. */
    boolean isEnableNull();

    Object getValue(Object dataEntity);

    Object getValueFast(Object dataEntity);

    void setValue(Object dataEntity, Object value);

    String toPlainString();
}
