/*
 * List column of a text field; a password field shows non-blank values as six asterisks.
 */
package kd.bos.entity.list.column;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.TextProp;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class TextColumnDesc extends ColumnDesc {

    private final TextProp textProp;

    public TextColumnDesc(String key, TextProp textProp, IDataEntityProperty fieldProp) {
        super(key, textProp, fieldProp);
        this.textProp = textProp;
    }

    @Override
    public Object getValue(DynamicObject dr) {
        Object value = super.getValue(dr);
        return textProp.isPassword() && StringUtils.isNotBlank(value) ? "******" : value;
    }
}
