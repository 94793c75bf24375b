/*
 * Declares the operations a data model offers on entry rows, each addressed by entry key and row
 * index. These cover the current row, counting and paging rows, and creating, inserting,
 * appending, copying, deleting, moving and pinning rows. Creation methods return an int or int[]
 * result. Several operations have defaults that do nothing or return a failure value, so they take
 * effect only where an implementation overrides them.
 */
package kd.bos.entity.datamodel;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.EntryInfo;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.events.DragRowGridToGridEventArgs;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface IEntryOperate {
    int getEntryCurrentRowIndex(String entryKey);

    /**
     * True by default, so callers assume a current row index is set even if none was ever
     * assigned.
     */
    default boolean isEntryCurrentRowIndexSet(String entryKey) {
        return true;
    }

    void setEntryCurrentRowIndex(String entryKey, int rowIndex);

    int getEntryRowCount(String entryKey);

    DynamicObject[] getEntryEntity(String entryKey, int startRowIndex, int endRowIndex);

    int createNewEntryRow(String entryKey, DynamicObject data);

    int createNewEntryRow(String entryKey);

    int createNewEntryRow(String entryKey, int rowIndex, DynamicObject data);

    int[] batchCreateNewEntryRow(String entryKey, int rowCount);

    int[] batchCreateNewEntryRow(String entryKey, DynamicObject data, int rowCount);

    void deleteEntryData(String entryKey);

    int insertEntryRow(String entryKey, int rowIndex);

    int[] appendEntryRow(String entryKey, int rowCount, int orderIndex);

    int getEntryNextRowCount(String entryKey, int orderIndex);

    int[] getEntryNextRows(String entryKey, int rowCount, boolean isNext);

    void copyEntryRow(String entryKey, int[] row, boolean isCopyLinkEntry);

    /**
     * The nextPos overload does nothing by default, so copying through it has no effect unless
     * overridden.
     */
    default void copyEntryRow(String entryKey, int[] row, boolean isCopyLinkEntry, boolean nextPos) {
    }

    void deleteEntryRow(String entryKey, int rowIndex);

    void deleteEntryRows(String entryKey, int[] row);

    int moveEntryRowUp(String entryKey, int rowIndex);

    void moveEntryRowsUp(String entryKey, int[] row);

    int moveEntryRowDown(String entryKey, int rowIndex);

    void moveEntryRowsDown(String entryKey, int[] row);

    DynamicObject getEntryRowEntity(String entryKey, int rowIndex);

    /**
     * Defaults to null, like the other parent-row lookups in this model.
     */
    default DynamicObject getEntryRowEntity(String entryKey, int rowIndex, int parentRowIndex) {
        return null;
    }

    DynamicObjectCollection getEntryEntity(String entryKey);

    EntryInfo getEntryPageInfo(String entryKey);

    @SdkInternal
    void updateEntryCache(DynamicObjectCollection rows);

    void setEntryRowTop(String entryKey, int[] rowIndex);

    void setEntryRowBottom(String entryKey, int[] rowIndex);

    /**
     * Defaults to -1 and leaves the values untouched.
     */
    default int batchFillEntry(String entryKey, int currentRow, List<IDataEntityProperty> selProps, Object[] values, boolean batchFillNull) {
        return -1;
    }

    default void totalEntriesByCondition(String fieldKey, List<Tuple<BigDecimal, BigDecimal>> valueList) {
    }

    /**
     * Both together-move defaults return false and move nothing. The direct overload does not fall
     * back to the three-argument one.
     */
    default boolean togetherMoveEntryRow(String entryKey, int[] formIndexs, int toIndex) {
        return false;
    }

    default boolean togetherMoveEntryRow(String entryKey, int[] formIndexs, int toIndex, String direct) {
        return false;
    }

    /**
     * The default ignores the drag and leaves both grids unchanged.
     */
    default void dragRowGridToGrid(DragRowGridToGridEventArgs.FromDragRowInfo fromDragRowInfo, DragRowGridToGridEventArgs.ToDragRowInfo toDragRowInfo, String direct) {
    }
}
