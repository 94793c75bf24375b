/*
 * Contract for a cache that holds a form's data entity: the root object, plus entry rows addressed
 * by entry name and row index, with row edits such as append, insert, delete, swap and block
 * moves. Whole-object storage, change tracking, expiry and release are declared here, and their
 * behavior is left to implementations.
 */
package kd.bos.entity.cache;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IEntryFilter;
import kd.bos.entity.property.EntryProp;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
@ScriptDeprecated
public interface IModelCache extends IEntryFilter {
    DynamicObject getRootDataEntity();

    DynamicObject getEntryRowDataEntity(String entryName, int rowIndex);

    List<DynamicObject> getEntryRowDataEntities(String entryName, int startIndex, int count);

    DynamicObjectCollection getEntryRowDataEntities(EntryProp entryProp);

    void appendEntryRows(String entryName, DynamicObject[] rows);

    void insertEntryRows(String entryName, int rowIndex, DynamicObject[] rows);

    /**
     * Despite its name, this overload with a row index does not append but delegates to
     * insertEntryRows at rowIndex.
     */
    default void appendEntryRows(String entryEntityKey, int rowIndex, DynamicObject[] dataEntity) {
        this.insertEntryRows(entryEntityKey, rowIndex, dataEntity);
    }

    void delEntryRow(String entryName, int rowIndex);

    void delEntryRows(String entryName, int[] rowIndexes);

    void swapEntryRow(String entryName, int rowIndex, int otherRowIndex);

    /**
     * The block-move defaults do nothing, so an implementation that does not override them ignores
     * moves without any error.
     */
    default void moveEntryBlockRows(String entryName, int startIndex, int len, int toIndex) {
    }

    default void moveEntryBlockRows(String entryName, int[] formIndexs, int toIndex) {
    }

    default void moveEntryBlockRows(String entryName, int[] formIndexs, int toIndex, String direct) {
    }

    void storeAll(DynamicObject dataEntity);

    void storeChanged();

    DynamicObject getAll();

    int getEntryRowCount(String entryName);

    void deleteEntryData(String entryName);

    void release();

    boolean isChanged();

    void expireAfter(int timeout);

    /**
     * Uses the Boolean wrapper, so the flag can be null as well as true or false.
     */
    Boolean getRemovedItemFlag();

    void setRemovedItemFlag(Boolean removedItemFlag);

    void storeEntry(DynamicObjectCollection entryRows);

    default boolean isExistDataEntity() {
        // Returns true by default, and implementations override it to report that no data entity
        // exists.
        return true;
    }
}
