/*
 * A date field: a date-time field without the time of day, shown in a date list column.
 */
package kd.bos.entity.property;

import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.entity.list.column.DateColumnDesc;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class DateProp extends DateTimeProp {

    private static final long serialVersionUID = 5563413694566394282L;

    @Override
    protected ColumnDesc createColumnDesc(ListField col) {
        return new DateColumnDesc(col.getKey(), this, col.getFieldProp());
    }

    @Override
    public String getClientType() {
        return "date";
    }
}
