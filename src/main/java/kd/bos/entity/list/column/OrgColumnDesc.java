/*
 * Builds an organization column on top of BaseDataColumnDesc. When the nested column is a
 * ColumnDesc keyed "fullname" or "longnumber", it is replaced by an OrgEntryPropColumnDesc with
 * the same key and field property.
 */
package kd.bos.entity.list.column;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class OrgColumnDesc extends BaseDataColumnDesc {

    public OrgColumnDesc(String key, IDataEntityProperty srcfieldProp, IDataEntityProperty fieldProp,
        AbstractColumnDesc columnDesc) {
        super(key, srcfieldProp, fieldProp, columnDesc instanceof ColumnDesc && ("fullname".equals(columnDesc.getKey())
                || "longnumber".equals(columnDesc.getKey())) ? new OrgEntryPropColumnDesc(columnDesc.getKey(),
                srcfieldProp, ((ColumnDesc)columnDesc).getFieldProp()) : columnDesc);
    }

    @Override
    public Object getValue(DynamicObject dr) {
        // Adds nothing of its own and delegates straight to BaseDataColumnDesc.
        return super.getValue(dr);
    }

}
