/*
 * A check box field, held as Boolean (false by default) and stored as BOOLEAN.
 */
package kd.bos.entity.property;

import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class BooleanProp extends FieldProp {

    private static final long serialVersionUID = -6398620436924151113L;

    public BooleanProp() {
        _defaultValue = Boolean.FALSE;
        filterControlType = "checkbox";
    }

    @Override
    public Class<?> getPropertyType() {
        return Boolean.class;
    }

    @Override
    public String getClientType() {
        return "checkbox";
    }
}
