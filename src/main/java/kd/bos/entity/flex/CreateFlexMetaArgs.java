/*
 * What the metadata of a flex field is built from: the entity and the field path (entry-qualified)
 * it belongs to, its flex type and the ids of the flex properties to include.
 */
package kd.bos.entity.flex;

import java.util.List;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class CreateFlexMetaArgs {

    private final String entityName;
    private final String fieldName;
    private final int flexTypeId;
    private final List<Long> propertyIds;

    public CreateFlexMetaArgs(String entityName, String fieldName, int flexTypeId, List<Long> propertyIds) {
        this.entityName = entityName;
        this.fieldName = fieldName;
        this.flexTypeId = flexTypeId;
        this.propertyIds = propertyIds;
    }

    public String getEntityName() {
        return entityName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public int getFlexTypeId() {
        return flexTypeId;
    }

    public List<Long> getPropertyIds() {
        return propertyIds;
    }
}
