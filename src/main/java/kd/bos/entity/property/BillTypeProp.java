/*
 * Base data property for bill types. It builds list columns from a dotted field key, applies a
 * default bill type to new data, and limits F7 choices to the current form. applyDefaultValue uses
 * a bill type ID from the model's context variable when that variable holds a number, checking
 * through queryBillTypeEnable that the type is enabled and has status C. Otherwise it asks
 * queryDefaultBillType for the form's default. Both paths write through setFieldValue, which
 * clears the field on null.
 */
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.BaseDataColumnDesc;
import kd.bos.entity.list.column.BaseDataRefColumnDesc;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class BillTypeProp extends BasedataProp {
    private static final long serialVersionUID = 1555602902115059869L;

    @Override
    public AbstractColumnDesc getListColumnDesc(ListField col) {
        // The list field key is used when set; otherwise the column key.
        String fieldKey = col.getListFieldKey();
        if (StringUtils.isBlank(fieldKey)) {
            fieldKey = col.getKey();
        }
        // Example: billtype gives one part, billtype.name two, and billtype.org.number three;
        // parts beyond the third are ignored.
        String[] keys = fieldKey.split("\\.");
        BasedataProp basedataProp = (BasedataProp) col.getFieldProp();
        if (keys.length == 1) {
            // A plain key shows the bill type's id property through that property's own column.
            IDataEntityProperty prop = basedataProp.getComplexType().getProperties().get("id");
            ListField listField = new ListField(col);
            listField.setKey(prop.getName());
            listField.setFieldProp(prop);
            AbstractColumnDesc columnDesc = ((FieldProp) prop).getListColumnDesc(listField);
            return new BaseDataColumnDesc(col.getKey(), this, col.getFieldProp(), columnDesc);
        } else if (keys.length == 2) {
            // With two parts, the second names a property of the bill type; a missing one raises a
            // business exception naming the type and the field.
            IDataEntityProperty prop = basedataProp.getComplexType().getProperties().get(keys[1]);
            if (prop == null) {
                throw new KDBizException(BosErrorCode.fieldNotExist, basedataProp.getComplexType().getName(), keys[1]);
            }
            ListField listField = new ListField(col);
            listField.setKey(prop.getName());
            listField.setFieldProp(prop);
            AbstractColumnDesc columnDesc = ((FieldProp) prop).getListColumnDesc(listField);
            return new BaseDataColumnDesc(col.getKey(), this, col.getFieldProp(), columnDesc);
        } else {
            // With three or more parts, the second part must itself be base data, and the third
            // names a property of its type, shown through a reference column.
            IDataEntityProperty prop = basedataProp.getComplexType().getProperties().get(keys[1]);
            if (!(prop instanceof BasedataProp)) {
                throw new KDBizException(BosErrorCode.fieldNotExist, basedataProp.getComplexType().getName(), keys[1]);
            }
            IDataEntityProperty refProp = ((BasedataProp) prop).getComplexType().getProperties().get(keys[2]);
            if (refProp == null) {
                throw new KDException(BosErrorCode.fieldNotExist, ((BasedataProp) prop).getComplexType().getName(), keys[2]);
            }
            ListField listField = new ListField(col);
            listField.setKey(refProp.getName());
            listField.setFieldProp(refProp);
            AbstractColumnDesc columnDesc = ((FieldProp) refProp).getListColumnDesc(listField);
            return new BaseDataRefColumnDesc(col.getKey(), this, col.getFieldProp(), prop, columnDesc);
        }
    }

    /**
     * 	默认设置单据类型
     *
     *  @param model
     *  @param dataEntity
     */
    @Override
    public void applyDefaultValue(IDataModel model,DynamicObject dataEntity,int rowIndex){
        // Appending an empty string turns a null variable into the text null, which is not
        // numeric, so a missing variable falls back to the form's default.
        String configBillTypeId = model.getContextVariable("DEFAULT_BILLTYPE_ID") + "";
        if(StringUtils.isNotBlank(configBillTypeId) && StringUtils.isNumeric(configBillTypeId)){
            // A numeric string too large for a long makes parseLong throw.
            Long billTypeId = Long.parseLong(configBillTypeId);
            //校验配置的单据类型是否可用
            Boolean enable = queryBillTypeEnable(billTypeId);
            // If the configured type is not enabled, nothing is set and there is no fallback to
            // the form's default.
            if(enable){
                setFieldValue(model,dataEntity,billTypeId);
            }
        }else{
            // The entity type name is used as the form ID when looking up the default bill type.
            String billformId = model.getDataEntityType().getName();
            Long defaultBillTypeId = queryDefaultBillType(billformId);
            if(defaultBillTypeId != null){
                setFieldValue(model,dataEntity,defaultBillTypeId);
            }
        }

    }

    public boolean queryBillTypeEnable(Long billTypeId){
        // A bill type counts as usable only if it is enabled, has status C and has the given ID;
        // the result is true when such a row exists.
        QFilter[] filters = new QFilter[3];
        filters[0] = new QFilter("enable", "=", "1");
        filters[1] = new QFilter("status", "=", "C");
        filters[2] = new QFilter("id", "=", billTypeId);
        DynamicObject billTypeObj = ORM.create().queryOne("bos_billtype", "id", filters);
        return billTypeObj != null;
    }

    public Long queryDefaultBillType(String billformId){
        // Picks an enabled bill type with status C that is marked default for this form; null when
        // none is found.
        QFilter[] filters = new QFilter[4];
        filters[0] = new QFilter("billformid", "=", billformId);
        filters[1] = new QFilter("enable", "=", "1");
        filters[2] = new QFilter("status", "=", "C");
        filters[3] = new QFilter("isdefault", "=", Boolean.TRUE);
        DynamicObject billTypeObj = ORM.create().queryOne("bos_billtype", "id", filters);
        if(billTypeObj != null){
            // The primary key is cast to Long, so this assumes bill type IDs are stored as longs.
            return (Long) billTypeObj.getPkValue();
        }
        return null;
    }

    @Override
    public void setFieldValue(IDataModel model, Object dataEntity, Object value) {

        // A null value is written directly through setValueFast instead of the parent's
        // setFieldValue.
        if( value == null ) {
            setValueFast(dataEntity,null);
        }else {
            super.setFieldValue(model,dataEntity,value);
        }

    }

    @Override
    public List<QFilter> getF7InnerFilters(String formId, String entityId) {
        List<QFilter> qFilters = new ArrayList<>(10);
        // When an entity ID is given, it replaces the form ID in the billformid filter.
        if (entityId != null){
            formId = entityId;
        }
        qFilters.add(new QFilter("billformid", "=", formId));
        return qFilters;
    }

    @Override
    public String getEditSearchProp() {
        // Edit-time search uses the display property.
        return getDisplayProp();
    }
}
