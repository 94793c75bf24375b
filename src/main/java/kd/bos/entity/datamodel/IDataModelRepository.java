/*
 * Declares the storage behind a data model. It reads, inserts, moves, swaps and deletes entry rows
 * by entry key and index, fetches the root entity, and keeps entry caches up to date. It inherits
 * the entry filter defaults. The block-move, multi-row insert and parent-row getEntryRow defaults
 * do nothing or return null unless overridden.
 */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;

public interface IDataModelRepository extends IEntryFilter {
    default void moveEntryBlockRows(EntryProp entryProp, int startRowIndex, int len, int toIndex) {
    }

    default void moveEntryBlockRows(EntryProp entryProp, int[] formIndexs, int toIndex) {
    }

    default void moveEntryBlockRows(EntryProp entryProp, int[] formIndexs, int toIndex, String direct) {
    }

    void swapEntryRow(String entryKey, int firstRow, int secondRow);

    void updateCache(String entryKey);

    void addNewRows(String entryKey, DynamicObject[] rows);

    DynamicObject getDataEntityByField(IDataEntityProperty prop, int rowIndex, int parentRowIndex);

    int getEntryRowCount(String entryKey);

    DynamicObject getAll();

    void deleteEntryRow(String entryKey, int rowIndex);

    void deleteEntryRows(String entryKey, int[] rowIndexes);

    void deleteEntryData(String entryKey);

    DynamicObject getEntryRow(String entryKey, int rowIndex);

    default DynamicObject getEntryRow(String entryKey, int rowIndex, int parentRowIndex) {
        return null;
    }

    DynamicObjectCollection getEntry(String entryKey);

    DynamicObject[] getEntry(String entryKey, int startRowIndex, int endRowIndex);

    DynamicObject getRootEntity();

    void setRemovedItemFlag(Boolean removedItemFlag);

    void release();

    void insertEntryRow(EntryProp entryProp, int rowIndex, DynamicObject row);

    default void insertEntryRow(String entryKey, int rowIndex, DynamicObject[] data) {
    }

    /**
     * Inserts each row at rowIndex + i, keeping the array order: rowIndex 3 with two rows puts
     * data[0] at 3 and data[1] at 4. An empty array inserts nothing, and a null array throws
     * NullPointerException on data.length.
     */
    default void appendEntryRows(EntryProp entryProp, int rowIndex, DynamicObject[] data) {
        for (int i = 0; i < data.length; i++) {
            insertEntryRow(entryProp, rowIndex + i, data[i]);
        }
    }

    void cacheExpireAfter(int timeout);

    void updateEntryCache(String entryKey, DynamicObjectCollection rows);

    /**
     * Defaults to true, so callers assume a data entity exists unless an implementation says
     * otherwise.
     */
    default boolean isExistDataEntity() {
        return true;
    }
}
