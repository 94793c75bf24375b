/*
 * A decimal number field, held as BigDecimal and stored as DECIMAL with the field's precision and
 * scale. Its list column formats the number; for quantities the scale can be taken from the unit
 * named by the control property.
 */
package kd.bos.entity.property;

import java.math.BigDecimal;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.entity.list.column.DecimalColumnDesc;
import kd.bos.entity.validate.IValueComparator;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class DecimalProp extends FieldProp {

    private static final long serialVersionUID = -1706016330413364528L;

    private int precision = 23;
    private int scale = 10;
    private String controlPropName;

    public DecimalProp() {
        _defaultValue = BigDecimal.ZERO;
        filterControlType = "decimal";
        compareGroupID = "0,2,3,4";
    }

    @Override
    public Class<?> getPropertyType() {
        return BigDecimal.class;
    }

    @SimplePropertyAttribute
    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    @SimplePropertyAttribute
    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    /** The field, such as a currency or a unit, whose record sets this number's scale. */
    @SimplePropertyAttribute
    public String getControlPropName() {
        return controlPropName;
    }

    public void setControlPropName(String controlPropName) {
        this.controlPropName = controlPropName;
    }

    /** A number counts as empty for the required check when it is null or zero. */
    @Override
    public IValueComparator getValueComparator() {
        return new IValueComparator() {
            @Override
            public boolean compareValue(Object value) {
                return value == null || value instanceof BigDecimal && ((BigDecimal) value).signum() == 0;
            }
        };
    }

    @Override
    protected ColumnDesc createColumnDesc(ListField col) {
        return new DecimalColumnDesc(col.getKey(), this, col.getFieldProp());
    }

    @Override
    public String getClientType() {
        return "decimal";
    }
}
