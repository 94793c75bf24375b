/*
 * Column for a base-data reference. The inherited getValue reads the referenced DynamicObject from
 * the row, and a nested column descriptor then reads the displayed property from that object. On
 * each read, the format type, user format and list option are copied to the nested descriptor so
 * it formats the same way. getIds follows chains of nested base-data columns to collect referenced
 * ids, and desensitizing delegates to the nested descriptor.
 */
package kd.bos.entity.list.column;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.privacy.PrivacyCenterUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class BaseDataColumnDesc extends ColumnDesc {

    /**
     * When set, getIds uses this name in place of the source property's name.
     */
    private String fullSrcPropName;
    AbstractColumnDesc columnDesc;

    public BaseDataColumnDesc(String key, IDataEntityProperty srcfieldProp, IDataEntityProperty fieldProp,
            AbstractColumnDesc columnDesc) {
        super(key, srcfieldProp, fieldProp);
        this.columnDesc = columnDesc;
    }

    @ScriptDeprecated
    public void setFullSrcPropName(String fullSrcPropName) {
        this.fullSrcPropName = fullSrcPropName;
    }

    @Override
    public Object getValue(DynamicObject dr) {
        DynamicObject value = (DynamicObject) super.getValue(dr);
        if (value == null) {
            return null;
        }
        // Settings are copied before every read because the nested descriptor keeps its own
        // fields.
        columnDesc.setFormaType(this.getFormaType());
        columnDesc.setUserFormat(this.getUserFormatObject());
        columnDesc.setListUserOption(this.getListUserOption());
        return columnDesc.getValue(value);
    }

    @ScriptDeprecated
    public List<Object> getIds(DynamicObject dr) {
        IDataEntityType dataEntityType = dr.getDataEntityType();
        String propName = StringUtils.isNotBlank(fullSrcPropName) ? fullSrcPropName : srcFieldProp.getName();
        boolean isFieldExist = (dataEntityType.getProperties().get(propName) != null);
        // A property that is missing from the row's type yields an empty list.
        if (!isFieldExist) {
            return new ArrayList<>(0);
        }
        // A nested base-data column recurses into the referenced object, so a chain of references
        // returns the innermost id. Otherwise the id is read from "<name>_id".
        if (columnDesc instanceof BaseDataColumnDesc) {
            DynamicObject value = (DynamicObject) dr.get(propName);
            if (value == null) {
                return new ArrayList<>(0);
            }
            return ((BaseDataColumnDesc) columnDesc).getIds(value);
        } else {
            return getPkObjects(dr);
        }
    }

    List<Object> getPkObjects(DynamicObject dr) {
        List<Object> pkObjects = new ArrayList<>(1);
        // 取引用字段的 id
        pkObjects.add(dr.get(srcFieldProp.getName() + "_id"));
        return pkObjects;
    }

    public AbstractColumnDesc getColumnDesc() {
        return columnDesc;
    }

    @Override
    public Object getDesensitizeValue(String localeid, DynamicObject dynamicObject, Object value) {
        String operateType = "LIST";
        // Format type 2 means export; anything else means list.
        if (getFormaType() == 2) {
            operateType = "EXPORT";
        }
        if (this.getColumnDesc() != null) {
            this.getColumnDesc().setFormaType(this.getFormaType());
        }
        if (this.getColumnDesc() instanceof ColumnDesc) {
            IDataEntityProperty srcFieldProp = ((ColumnDesc) (this.getColumnDesc())).getSrcFieldProp();
            // Only nested id, number or name fields are checked against this column's own source
            // property; if that property is desensitized, ColumnDesc masking is applied with it.
            if (srcFieldProp != null && (("id".equals(srcFieldProp.getName())
                || "number".equals(srcFieldProp.getName())
                || "name".equals(srcFieldProp.getName())))) {
                boolean isDesen = PrivacyCenterUtils.isDesensitizeField(this.getSrcFieldProp(), localeid, operateType, dynamicObject);
                if (isDesen) {
                    return super.getDesensitizeValue(localeid, dynamicObject, value);
                }
            }
        }
        // In every other case the nested descriptor decides, so getColumnDesc must be non-null
        // here.
        Object val = this.getColumnDesc().getDesensitizeValue(localeid, dynamicObject, value);
        return val;
    }
}
