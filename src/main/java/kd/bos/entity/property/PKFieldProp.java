/*
 * The primary-key field of an entity: a Long key that is a system field, so it is no field of its
 * own in field lists; filters on a base data's key use it.
 */
package kd.bos.entity.property;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class PKFieldProp extends LongProp {

    private static final long serialVersionUID = -1147836208372542106L;

    public PKFieldProp() {
        super(true);
        setPrimaryKey(true);
    }
}
