/*
 * List column of a multi-language text field: shows the text of the current language.
 */
package kd.bos.entity.list.column;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.MuliLangTextProp;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class MuliLangTextColumnDesc extends ColumnDesc {

    public MuliLangTextColumnDesc(String key, MuliLangTextProp textProp, IDataEntityProperty fieldProp) {
        super(key, textProp, fieldProp);
    }

    @Override
    public Object getValue(DynamicObject dr) {
        // The parent column reads the raw field value from the row.
        Object value = super.getValue(dr);
        // Only a multi-language value is swapped for its text in the current language; any other
        // value, null included, passes through unchanged, so a plain string stored in the field
        // still shows.
        return value instanceof ILocaleValue ? ((ILocaleValue) value).getLocaleValue() : value;
    }
}
