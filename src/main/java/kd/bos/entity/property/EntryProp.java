/*
 * The property of an entity that holds the rows of an entry. Its item type is the entry type; a
 * row's link to its parent is the column named by the foreign-key field, which trimmed entity
 * types keep. A must-input entry carries the condition under which it must have rows.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class EntryProp extends DynamicCollectionProperty {

    private static final long serialVersionUID = -7520937880712102365L;

    private String fkFieldName;
    private String mustInputCondition;

    public EntryProp() {
    }

    public EntryProp(String name, DynamicObjectType dynamicItemPropertyType) {
        super(name, dynamicItemPropertyType);
    }

    @SimplePropertyAttribute
    public String getFkFieldName() {
        return fkFieldName;
    }

    public void setFkFieldName(String fkFieldName) {
        this.fkFieldName = fkFieldName;
    }

    @SimplePropertyAttribute
    public String getMustInputCondition() {
        return mustInputCondition;
    }

    public void setMustInputCondition(String mustInputCondition) {
        this.mustInputCondition = mustInputCondition;
    }
}
