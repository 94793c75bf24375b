/*
 * Color picker field property, stored as VARCHAR and typed as String, with an empty string as its
 * default.
 */
package kd.bos.entity.property;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class ColorPickerProp extends FieldProp {
    private static final long serialVersionUID = 6760248746275171624L;

    public ColorPickerProp() {

        // The default value is an empty string rather than null.
        this._defaultValue = "";
    }

    @Override
    public int getDbType() {

        return java.sql.Types.VARCHAR;
    }

    @Override
    public Class<?> getPropertyType() {

        return String.class;
    }
}
