/*
 * A whole-number field held as Long and stored as BIGINT.
 */
package kd.bos.entity.property;

import java.sql.Types;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class BigIntProp extends IntegerProp {

    private static final long serialVersionUID = -3525883838406719163L;

    public BigIntProp() {
        _defaultValue = 0L;
    }

    @Override
    public int getDbType() {
        return Types.BIGINT;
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
