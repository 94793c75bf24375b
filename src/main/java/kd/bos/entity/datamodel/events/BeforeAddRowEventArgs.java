/*
 * Raised before rows are added to an entry: the entry and the rows to add.
 */
package kd.bos.entity.datamodel.events;

import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.property.EntryProp;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class BeforeAddRowEventArgs {

    private final EntryProp entryProp;
    private final RowDataEntity[] rowDataEntitys;

    public BeforeAddRowEventArgs(EntryProp entryProp, RowDataEntity[] rowDataEntitys) {
        this.entryProp = entryProp;
        this.rowDataEntitys = rowDataEntitys;
    }

    public EntryProp getEntryProp() {
        return entryProp;
    }

    public RowDataEntity[] getRowDataEntitys() {
        return rowDataEntitys;
    }
}
