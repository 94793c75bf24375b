/*
 * Stand-in for the data-entity layer's IDataStorage: where a data entity keeps its property
 * values.
 */
package kd.bos.dataentity.entity;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public interface IDataStorage {
    Object getLocalValue(IDataEntityProperty property);

    void setLocalValue(IDataEntityProperty property, Object value);

    /** A copy holding the same values. */
    IDataStorage memberClone();
}
