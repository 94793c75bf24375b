/*
 * Combo column whose stored values are item names. Blank values read as null, and export mode
 * (format type 2) converts the name through getItemByName. Desensitizing converts the value the
 * same way before masking, but only when the field is flagged for desensitizing.
 */
package kd.bos.entity.list.column;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.ComboProp;
import kd.sdk.annotation.SdkDeprecated;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class ComboColumnDesc extends ColumnDesc {

    private ComboProp comboProp;

    public ComboProp getComboProp() {
        return comboProp;
    }

    public ComboColumnDesc(String key, ComboProp comboProp, IDataEntityProperty fieldProp) {
        super(key, comboProp, fieldProp);
        this.comboProp = comboProp;
    }

    @Override
    public Object getValue(DynamicObject dr) {
        Object value = super.getValue(dr);
        // Whitespace-only values such as "  " also count as empty and give null.
        if (value == null || StringUtils.isBlank(value.toString())) {
            return null;
        }
        if(this.getFormaType() == 2) {
            value = comboProp.getItemByName(value.toString());
        }
        return value;
    }

    // 已废弃，不做处理
    @Deprecated
    @SdkDeprecated
    public void setShowStyle(int showStyle) {
    }
    
    @Override
    public Object getDesensitizeValue(String localeid, DynamicObject dynamicObject, Object value) {
        Object ret = value;
        // When the field is not flagged, the raw value is returned with no item conversion, even
        // in export mode.
        if (this.isDesensitizeField(localeid, dynamicObject)) {
            // 按名称取下拉项后再脱敏
            if (value != null) {
                value = this.comboProp.getItemByName(value.toString());
            }
            ret = super.getDesensitizeValue(localeid, dynamicObject, value);
        }
        return ret;
    }
}
