/*
 * A data entity (a bill or an entry row) with its row index and, for a sub-entry row, the index of
 * the entry row it belongs to (-1 otherwise), as data-model events and rules pass rows around.
 */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class RowDataEntity {

    private final int parentRowIndex;
    private final int rowIndex;
    private DynamicObject dataEntity;

    public RowDataEntity(int rowIndex, DynamicObject dataEntity) {
        this(-1, rowIndex, dataEntity);
    }

    public RowDataEntity(int parentRowIndex, int rowIndex, DynamicObject dataEntity) {
        this.parentRowIndex = parentRowIndex;
        this.rowIndex = rowIndex;
        this.dataEntity = dataEntity;
    }

    public int getParentRowIndex() {
        return parentRowIndex;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }
}
