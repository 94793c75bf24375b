/*
 * Column bound to two properties: a source property used for privacy and formatting decisions, and
 * a field property read from rows. The first getValue call caches the row's entity type and
 * whether the field exists in it, and later rows reuse that cache. Desensitizing goes through
 * PrivacyCenterUtils, with operate type "EXPORT" for format type 2 and "LIST" otherwise.
 */
package kd.bos.entity.list.column;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.privacy.PrivacyCenterUtils;
import kd.bos.entity.property.TextProp;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class ColumnDesc extends AbstractColumnDesc {

    protected IDataEntityProperty srcFieldProp;

    protected IDataEntityProperty fieldProp;
    protected String mask;
    protected String displayFormatString;

    public IDataEntityProperty getSrcFieldProp() {
        return srcFieldProp;
    }

    public IDataEntityProperty getFieldProp() {
        return fieldProp;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public void setDisplayFormatString(String displayFormatString) {
        this.displayFormatString = displayFormatString;
    }

    public String getMask() {
        return mask;
    }

    public String getDisplayFormatString() {
        return displayFormatString;
    }

    public ColumnDesc(String key, IDataEntityProperty srcFieldProp, IDataEntityProperty fieldProp) {
        super(key);
        this.srcFieldProp = srcFieldProp;
        this.fieldProp = fieldProp;
    }

    /**
     * Filled on the first getValue call. Later rows reuse the first answer even if their entity
     * type differs, so all rows passed in must share one type.
     */
    private boolean isFieldExist = false;
    private IDataEntityType dataEntityType;

    IDataEntityType getDataEntityType() {
        return dataEntityType;
    }

    @Override
    public Object getValue(DynamicObject o) {
        // Without a field property, every row reads as null.
        if (fieldProp == null) {
            return null;
        }
        // 字段不存在时取值为 null
        if (dataEntityType == null) {
            dataEntityType = o.getDataEntityType();
            isFieldExist = (dataEntityType.getProperties().get(fieldProp.getName()) != null);
        }
        if (isFieldExist) {
            // Reached only when the cached check found the field in the entity type.
            return fieldProp.getValueFast(o);
        }
        return null;
    }

    @Override
    @Deprecated
    public Object getDesensitizeValue(String localeid, DynamicObject dynamicObject, Object value) {
        // 如果是密码框字段，不进行脱敏,直接返回原值
        if (this.getSrcFieldProp() instanceof TextProp && ((TextProp) this.getSrcFieldProp()).isPassword()) {
            return value;
        }
        String operateType = "LIST";
        if (getFormaType() == 2) {
            operateType = "EXPORT";
        }
        // Array values are masked element by element in place, so the caller's array is modified.
        if (value instanceof Object[]) {
            Object[] val = (Object[]) value;
            for (int i = 0; i < val.length; i++) {
                val[i] = PrivacyCenterUtils.getDesensitizeValue(this.getSrcFieldProp(), localeid, operateType, dynamicObject, val[i]);
            }
        } else {
            value = PrivacyCenterUtils.getDesensitizeValue(this.getSrcFieldProp(), localeid, operateType, dynamicObject, value);
        }
        return value;
    }

    @Deprecated
    boolean isDesensitizeField(String localeid, DynamicObject dynamicObject) {
        // Uses the same LIST/EXPORT mapping as getDesensitizeValue; ComboColumnDesc calls it to
        // decide whether to mask.
        String operateType = "LIST";
        if (getFormaType() == 2) {
            operateType = "EXPORT";
        }
        return PrivacyCenterUtils.isDesensitizeField(this.getSrcFieldProp(), localeid, operateType, dynamicObject);
    }
}
