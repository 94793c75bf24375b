/*
 * The number format settings of one report column: the field, its key, the field whose record
 * (currency or unit) sets the precision, and the column's own scale (-1 when it has none).
 */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class FmtField {

    private final IDataEntityProperty fieldProp;
    private final String fieldKey;
    private final String controlField;
    private int scale = -1;

    public FmtField(IDataEntityProperty fieldProp, String fieldKey, String controlField) {
        this.fieldProp = fieldProp;
        this.fieldKey = fieldKey;
        this.controlField = controlField;
    }

    public IDataEntityProperty getFieldProp() {
        return fieldProp;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public String getControlField() {
        return controlField;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }
}
