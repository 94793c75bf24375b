/*
 * A time-of-day field, held as the Integer number of seconds since midnight. Like a date-time
 * field it names the time zone its values are shown in, and the end field of a time range knows
 * its start field, whose must-input condition it takes over.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.entity.list.column.TimeColumnDesc;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class TimeProp extends FieldProp {

    private static final long serialVersionUID = -8013963540838811305L;

    private int timeZoneTransType;
    private boolean startTimeRange;
    private String relateTimeRange;

    public TimeProp() {
        filterControlType = "time";
    }

    @Override
    public Class<?> getPropertyType() {
        return Integer.class;
    }

    @SimplePropertyAttribute
    @DefaultValueAttribute("0")
    public int getTimeZoneTransType() {
        return timeZoneTransType;
    }

    public void setTimeZoneTransType(int timeZoneTransType) {
        this.timeZoneTransType = timeZoneTransType;
    }

    @SimplePropertyAttribute(name = "StartTimeRange")
    @DefaultValueAttribute("false")
    public boolean isStartTimeRange() {
        return startTimeRange;
    }

    public void setStartTimeRange(boolean startTimeRange) {
        this.startTimeRange = startTimeRange;
    }

    @SimplePropertyAttribute(name = "RelateTimeRange")
    public String getRelateTimeRange() {
        return relateTimeRange;
    }

    public void setRelateTimeRange(String relateTimeRange) {
        this.relateTimeRange = relateTimeRange;
    }

    @Override
    protected ColumnDesc createColumnDesc(ListField col) {
        return new TimeColumnDesc(col.getKey(), this, col.getFieldProp());
    }

    @Override
    public String getClientType() {
        return "time";
    }
}
