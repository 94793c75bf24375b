/*
 * A decimal field whose value is computed from a formula over the other fields of the row.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class FormulaProp extends DecimalProp {

    private static final long serialVersionUID = 6003431934806404542L;

    private String formula;

    @SimplePropertyAttribute
    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }
}
