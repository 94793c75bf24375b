/*
 * Declares optional filtering and sorting of entry rows by entry key; every default behaves as if
 * no filter exists.
 */
package kd.bos.entity.datamodel;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.property.entryfilter.EntryQueryParam;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface IEntryFilter {
    default void filterEntry(String entryKey, EntryQueryParam queryParam) {
    }

    /**
     * The defaults report nothing filtered: zero rows, and null for row arrays and key lists, so
     * callers must handle null.
     */
    default int getFilterEntryRowCount(String entryKey) {
        return 0;
    }

    default DynamicObject[] getFilterEntryRows(String entryKey, int startRowIndex, int endRowIndex) {
        return null;
    }

    default List<Integer> getFilterEntryRowKeys(String entryKey, int startRowIndex, int endRowIndex) {
        return null;
    }

    /**
     * Both row-key methods return the given list instance unchanged, e.g. keys [2, 5] come back as
     * the same [2, 5] list.
     */
    default List<Integer> getFilterIndexByRowKeys(String entryKey, List<Integer> rowkeyList) {
        return rowkeyList;
    }

    default List<Integer> filterSortByRowKeys(String entryKey, List<Integer> rowkeyList) {
        return rowkeyList;
    }

    /**
     * False by default, so no entry counts as filtered and sorted.
     */
    default boolean isFilterAndSortModel(String entryKey) {
        return false;
    }

    default EntryQueryParam getEntryQueryParam(String entryKey) {
        return null;
    }

    default List<Object> searchEntryFieldData(String entryKey, EntryQueryParam queryParam, int startRowIndex, int endRowIndex) {
        return null;
    }

    default List<Object> getAlreadyDelEntryRows(String entryKey) {
        return null;
    }
}
