/*
 * An integer field, held as Integer and stored as INTEGER, shown in an integer list column.
 */
package kd.bos.entity.property;

import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.entity.list.column.IntegerColumnDesc;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class IntegerProp extends FieldProp {

    private static final long serialVersionUID = 2466498316396383618L;

    public IntegerProp() {
        // New integer fields start at 0, not null.
        _defaultValue = 0;
        filterControlType = "integer";
        compareGroupID = "0,2,3,4";
    }

    @Override
    public Class<?> getPropertyType() {
        return Integer.class;
    }

    @Override
    protected ColumnDesc createColumnDesc(ListField col) {
        // The column keeps the list column's own key and field property; only the column class
        // here is specific to integers.
        return new IntegerColumnDesc(col.getKey(), this, col.getFieldProp());
    }

    @Override
    public String getClientType() {
        return "integer";
    }
}
