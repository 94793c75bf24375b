/*
 * A field whose referenced entity varies by row: the sibling type field named by typePropName
 * holds the base entity id of the row's record, and the record's key is kept in the reference id.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterField;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class ItemClassProp extends BasedataProp {

    private static final long serialVersionUID = -3104781329962101743L;

    private String typePropName;

    @SimplePropertyAttribute
    public String getTypePropName() {
        return typePropName;
    }

    public void setTypePropName(String typePropName) {
        this.typePropName = typePropName;
    }

    /** The type of the records of that base entity, or null for a blank id. */
    public IDataEntityType getComplexType(String baseEntityId) {
        return StringUtils.isBlank(baseEntityId) ? null : EntityMetadataCache.getDataEntityType(baseEntityId);
    }

    /** The filter field of a path through this field, taken in the records of that base entity. */
    public FilterField createFilterField(MainEntityType mainType, String fieldName, String baseEntityId) {
        return createRefFilterField(mainType, fieldName, getComplexType(baseEntityId), baseEntityId);
    }
}
