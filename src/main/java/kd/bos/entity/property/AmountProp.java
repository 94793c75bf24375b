/*
 * An amount field: a decimal whose scale follows the currency named by its control property and
 * whose list column shows it in the currency format, by region when useRegion is set.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.list.column.AmountColumnDesc;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class AmountProp extends DecimalProp {

    private static final long serialVersionUID = 3935127101633384101L;

    private boolean useRegion = true;

    @SimplePropertyAttribute(name = "UseRegion")
    @DefaultValueAttribute("true")
    public boolean isUseRegion() {
        return useRegion;
    }

    public void setUseRegion(boolean useRegion) {
        this.useRegion = useRegion;
    }

    @Override
    protected ColumnDesc createColumnDesc(ListField col) {
        return new AmountColumnDesc(col.getKey(), this, col.getFieldProp());
    }

    @Override
    public String getClientType() {
        return "amount";
    }
}
