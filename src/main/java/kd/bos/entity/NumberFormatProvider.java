/*
 * Gives the precision and sign a number cell is shown with. A field's own scale wins; otherwise,
 * when the field has a control field whose value on the row is a currency or a unit, that value's
 * precision applies (a currency's price or amount precision, a unit's precision) with the
 * currency's sign.
 */
package kd.bos.entity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.FmtField;
import kd.bos.entity.datamodel.NumberPrecision;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.PriceProp;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class NumberFormatProvider {

    private final Map<String, FmtField> fmtFields = new HashMap<>();

    public NumberFormatProvider(List<FmtField> fmtFields, DynamicObjectCollection dataEntities) {
        for (FmtField fmtField : fmtFields) {
            this.fmtFields.put(fmtField.getFieldKey(), fmtField);
        }
    }

    /**
     * The precision (-1 when none applies) and sign for the field's cell on the row.
     */
    public NumberPrecision getFormatPrecision(String fieldKey, DynamicObject rowData) {
        FmtField fmtField = fmtFields.get(fieldKey);
        int precision = fmtField == null ? -1 : fmtField.getScale();
        String sign = null;
        String controlField = fmtField == null ? null : fmtField.getControlField();
        Object control = controlField == null || rowData == null || !rowData.containsProperty(controlField) ? null
                : rowData.get(controlField);
        if (control instanceof DynamicObject) {
            DynamicObject controlObject = (DynamicObject) control;
            String precisionProp = fmtField.getFieldProp() instanceof PriceProp ? "priceprecision"
                    : fmtField.getFieldProp() instanceof AmountProp ? "amtprecision" : "precision";
            if (precision < 0 && controlObject.containsProperty(precisionProp)) {
                precision = controlObject.getInt(precisionProp);
            }
            if (controlObject.containsProperty("sign")) {
                sign = controlObject.getString("sign");
            }
        }
        return new NumberPrecision(precision, sign, sign != null, null);
    }
}
