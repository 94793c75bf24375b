/*
 * One value of a simple filter row. A plain value is used as it is; a value marked as a field names
 * a field of the form's data model, whose current value ModelTypeFilterValueSetter reads instead.
 */
package kd.bos.entity.filter;

import java.io.Serializable;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class FilterValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private Object value;

    private boolean field;

    @SimplePropertyAttribute
    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    @SimplePropertyAttribute
    public boolean isField() {
        return field;
    }

    public void setField(boolean field) {
        this.field = field;
    }
}
