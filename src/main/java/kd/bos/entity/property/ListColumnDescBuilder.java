/*
 * Builds the list column of a base-data field. The column's list field key (or its key) is a path
 * through the field: "material" shows the record's display property, "material.number" its
 * number; a longer path such as "material.group.name" goes on through the nested base-data field,
 * whose own column shows the rest. The property's column is wrapped in the field's base-data column.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class ListColumnDescBuilder {

    private final IBasedataField field;

    public ListColumnDescBuilder(IBasedataField field) {
        this.field = field;
    }

    public AbstractColumnDesc createColumnDesc(ListField col) {
        String fieldKey = StringUtils.isBlank(col.getListFieldKey()) ? col.getKey() : col.getListFieldKey();
        String[] keys = fieldKey.split("\\.");
        String refName = keys.length > 1 ? keys[1] : field.getDisplayProp();
        IDataEntityType type = field.getComplexType();
        IDataEntityProperty prop = type.getProperties().get(refName);
        if (prop == null) {
            throw new KDBizException(BosErrorCode.fieldNotExist, type.getName(), refName);
        }
        ListField listField = new ListField(col);
        listField.setKey(prop.getName());
        listField.setFieldProp(prop);
        listField.setListFieldKey(keys.length > 2 ? fieldKey.substring(keys[0].length() + 1) : null);
        AbstractColumnDesc columnDesc = prop instanceof IFieldHandle ? ((IFieldHandle) prop).getListColumnDesc(listField)
                : new ColumnDesc(prop.getName(), prop, prop);
        return field.createColumnDesc(col.getKey(), col.getFieldProp(), columnDesc);
    }
}
