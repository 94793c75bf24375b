/*
 * An assistant-data field: base data of one shared entity narrowed to the records of one
 * assistant type, whose id is compared with the records' "group" column.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class AssistantProp extends BasedataProp {

    private static final long serialVersionUID = 7412209357624470613L;

    private Object asstTypeId;

    @SimplePropertyAttribute
    public Object getAsstTypeId() {
        return asstTypeId;
    }

    public void setAsstTypeId(Object asstTypeId) {
        this.asstTypeId = asstTypeId;
    }
}
