/*
 * Raised before the model sets a base data field from a number: the field and the row.
 */
package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class BeforeSetItemValueEventArgs {

    private final IDataEntityProperty property;
    private final int rowIndex;

    public BeforeSetItemValueEventArgs(IDataEntityProperty property, int rowIndex) {
        this.property = property;
        this.rowIndex = rowIndex;
    }

    public IDataEntityProperty getProperty() {
        return property;
    }

    public int getRowIndex() {
        return rowIndex;
    }
}
