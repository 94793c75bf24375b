/*
 * List column of an administrative division field: shows the division's display path, as the
 * row's field builds it.
 */
package kd.bos.entity.list.column;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.AdminDivisionProp;
import kd.sdk.annotation.SdkDeprecated;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class AdminDivisionColumnDesc extends ColumnDesc {

    public AdminDivisionColumnDesc(String key, AdminDivisionProp adminDivisionProp, IDataEntityProperty fieldProp) {
        super(key, adminDivisionProp, fieldProp);
    }

    @Override
    public Object getValue(DynamicObject dr) {
        // The row's own field reads the value, as ColumnDesc does.
        return super.getValue(dr) == null ? null : ((AdminDivisionProp) fieldProp).getBasePropDisplayValue(dr);
    }

    // 已废弃，不做处理
    @Deprecated
    @SdkDeprecated
    public void setShowStyle(int showStyle) {
    }
}
