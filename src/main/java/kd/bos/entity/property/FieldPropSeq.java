/*
 * Fixed positions of the field kinds that implement IFieldSeq.
 */
package kd.bos.entity.property;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public enum FieldPropSeq {
    OrgProp(1);

    private final int value;

    FieldPropSeq(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
