/*
 * Raised when rows are dragged from one entry grid to another: where they come from, where they go
 * and the direction.
 */
package kd.bos.entity.datamodel.events;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class DragRowGridToGridEventArgs {

    private final FromDragRowInfo fromDragRowInfo;
    private final ToDragRowInfo toDragRowInfo;
    private final String direct;

    public DragRowGridToGridEventArgs(FromDragRowInfo fromDragRowInfo, ToDragRowInfo toDragRowInfo, String direct) {
        this.fromDragRowInfo = fromDragRowInfo;
        this.toDragRowInfo = toDragRowInfo;
        this.direct = direct;
    }

    public FromDragRowInfo getFromDragRowInfo() {
        return fromDragRowInfo;
    }

    public ToDragRowInfo getToDragRowInfo() {
        return toDragRowInfo;
    }

    public String getDirect() {
        return direct;
    }

    /** The entry the rows are dragged from and their indexes. */
    public static class FromDragRowInfo {
        private final String entryKey;
        private final int[] rowIndexs;

        public FromDragRowInfo(String entryKey, int[] rowIndexs) {
            this.entryKey = entryKey;
            this.rowIndexs = rowIndexs;
        }

        public String getEntryKey() {
            return entryKey;
        }

        public int[] getRowIndexs() {
            return rowIndexs;
        }
    }

    /** The entry the rows are dropped on and the row they are dropped at. */
    public static class ToDragRowInfo {
        private final String entryKey;
        private final int rowIndex;

        public ToDragRowInfo(String entryKey, int rowIndex) {
            this.entryKey = entryKey;
            this.rowIndex = rowIndex;
        }

        public String getEntryKey() {
            return entryKey;
        }

        public int getRowIndex() {
            return rowIndex;
        }
    }
}
