/*
 * A whole-number field held as Long and stored as BIGINT.
 */
package kd.bos.entity.property;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class BigIntProp extends IntegerProp {

    private static final long serialVersionUID = -3525883838406719163L;

    public BigIntProp() {
        _defaultValue = 0L;
    }

    @Override
    public Class<?> getPropertyType() {
        return Long.class;
    }

    @Override
    public String getClientType() {
        return "bigint";
    }
}
