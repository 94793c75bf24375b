/*
 * The dynamic object type of an entry: the rows of a collection under a main entity type.
 */
package kd.bos.entity;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

/**
 * 分录实体的动态对象类型。
 */
@KSObject
@SdkPublic
public class EntryType extends EntityType {

    private static final long serialVersionUID = 1L;

    /**
     * Whether a field of the entry refers to a property of its parent entity, as an item-class
     * field whose type field lies on the main entity does.
     */
    private boolean refParentProperty;

    @SimplePropertyAttribute
    public boolean isRefParentProperty() {
        return refParentProperty;
    }

    public void setRefParentProperty(boolean refParentProperty) {
        this.refParentProperty = refParentProperty;
    }
}
