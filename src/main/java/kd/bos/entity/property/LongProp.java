/*
 * A Long property stored as BIGINT, used for keys and for the reference ids kept beside base-data
 * and bill references. A reference id is a system field: it is no field of its own in field lists.
 */
package kd.bos.entity.property;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class LongProp extends FieldProp {

    private static final long serialVersionUID = -2690512883154937006L;

    public LongProp() {
        _defaultValue = 0L;
    }

    public LongProp(boolean refId) {
        this();
        setSysField(refId);
    }

    @Override
    public Class<?> getPropertyType() {
        return Long.class;
    }
}
