/*
 * A field that refers to a bill. Like a base-data field it holds the bill as a complex value of the
 * bill's type, filled in by MainEntityType.endInit from the bill entity id, and keeps the bill's
 * key beside it in the reference-id property. It shows the bill by its bill number.
 */
package kd.bos.entity.property;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterMetadata;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.entity.qing.AnalysisField;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class RefBillProp extends DynamicComplexProperty implements IFieldHandle, IRefBillField {

    private static final long serialVersionUID = 8049318290452273367L;

    /**
     * This id goes to every FilterField this property builds, as the entity the filter looks in.
     */
    private String billEntityId;
    private String refIdPropName;
    /**
     * The resolved reference-id property is transient, so after deserialization getRefIdProp looks
     * it up again by refIdPropName.
     */
    private transient DynamicProperty refIdProp;
    private String compareGroupID = "0,1,2,3";
    private String defaultCompareTypeId = "67";
    private String defaultMultiCompareTypeId = "17";
    private String filterControlType = "text";

    @SimplePropertyAttribute
    public String getBillEntityId() {
        return billEntityId;
    }

    public void setBillEntityId(String billEntityId) {
        this.billEntityId = billEntityId;
    }

    public String getRefIdPropName() {
        return refIdPropName;
    }

    public void setRefIdPropName(String refIdPropName) {
        this.refIdPropName = refIdPropName;
    }

    public DynamicProperty getRefIdProp() {
        // The lookup runs only once the property sits in a DynamicObjectType and has a name; until
        // then null is returned and the lookup is tried again on the next call.
        if (refIdProp == null && getParent() instanceof DynamicObjectType && refIdPropName != null) {
            refIdProp = ((DynamicObjectType) getParent()).getProperty(refIdPropName);
        }
        return refIdProp;
    }

    public void setRefIdProp(DynamicProperty refIdProp) {
        this.refIdProp = refIdProp;
    }

    public DynamicSimpleProperty createRefIDProp() {
        // The bill's key is kept in a Long system field, stored as BIGINT, the same type getDbType
        // reports for this field.
        return new LongProp(true);
    }

    @Override
    protected void afterClone() {
        super.afterClone();
        // Dropping the cached property makes the clone look up the reference-id property of its
        // own parent type instead of keeping the original's.
        refIdProp = null;
    }

    @Override
    public boolean isSysField() {
        // The bill field itself shows in field lists; only its reference-id property is a system
        // field.
        return false;
    }

    @Override
    public int getDbType() {
        return Types.BIGINT;
    }

    /** A bill is stored with its key as the reference id; a key alone is stored as the reference id. */
    @Override
    public void setFieldValue(IDataModel model, Object dataEntity, Object value) {
        DynamicProperty idProp = getRefIdProp();
        // Example: a bill with key 1001 stores 1001 as the reference id and keeps the bill. A
        // plain 1001 stores the id and leaves the bill null. Null clears both.
        Object key = value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
        // With no reference-id property resolved, the key is dropped and only a bill object is
        // kept.
        if (idProp != null) {
            idProp.setValueFast(dataEntity, key);
        }
        setValueFast(dataEntity, value instanceof DynamicObject ? value : null);
    }

    /** A bill reference has no default. */
    @Override
    public void applyDefaultValue(IDataModel model, DynamicObject dataEntity, int rowIndex) {
    }

    /** The referenced bill's number, or "" when there is none. */
    @Override
    public Object getBasePropDisplayValue(Object dataEntity) {
        DynamicObject bill = (DynamicObject) getValueFast(dataEntity);
        // The value is not a bill when it is null or when its type is not a BillEntityType, and
        // then the display value is an empty string.
        if (bill == null || !(bill.getDataEntityType() instanceof BillEntityType)) {
            return "";
        }
        String billNo = ((BillEntityType) bill.getDataEntityType()).getBillNo();
        // A type with no bill-number property, or a bill whose number is null, also shows "".
        Object number = billNo == null ? null : bill.get(billNo);
        return number == null ? "" : number;
    }

    @Override
    public AbstractColumnDesc getListColumnDesc(ListField col) {
        // This is a plain column on this property, with no base-data wrapper around it.
        return new ColumnDesc(col.getKey(), this, col.getFieldProp());
    }

    @Override
    public String getCompareGroupID() {
        return compareGroupID;
    }

    @Override
    public void setCompareGroupID(String compareGroupID) {
        this.compareGroupID = compareGroupID;
    }

    @Override
    public String getDefaultCompareTypeId() {
        return defaultCompareTypeId;
    }

    @Override
    public void setDefaultCompareTypeId(String defaultCompareTypeId) {
        this.defaultCompareTypeId = defaultCompareTypeId;
    }

    @Override
    public String getDefaultMultiCompareTypeId() {
        return defaultMultiCompareTypeId;
    }

    @Override
    public void setDefaultMultiCompareTypeId(String defaultMultiCompareTypeId) {
        this.defaultMultiCompareTypeId = defaultMultiCompareTypeId;
    }

    @Override
    public String getFilterControlType() {
        return filterControlType;
    }

    @Override
    public void setFilterControlType(String filterControlType) {
        this.filterControlType = filterControlType;
    }

    @Override
    public List<CompareType> getCompareTypes() {
        return FilterMetadata.get().getCompareTypes(getCompareGroupID());
    }

    /** "bill.billno" filters on the referenced bill's field; "bill" alone on its key. */
    @Override
    public FilterField createFilterField(MainEntityType mainType, String fieldName) {
        // The bill's type comes from endInit, so before that there is no filter field.
        if (getComplexType() == null) {
            return null;
        }
        String[] keys = fieldName.split("\\.");
        // Only the segment after the field name is used: "bill.customer.name" filters on the
        // bill's "customer" property, and an unknown name gives null.
        IDataEntityProperty refProp = keys.length > 1 ? getComplexType().getProperties().get(keys[1]) : getComplexType().getPrimaryKey();
        // Unlike MulBasedataProp, no intermediate property is passed; the bill property itself
        // leads to refProp.
        return refProp == null ? null : new FilterField(mainType, this, refProp, null, getBillEntityId());
    }

    @Override
    public AnalysisField createAnalysisField(MainEntityType mainType, String fieldName) {
        // The path is ignored, so analysis always covers the whole field.
        return new AnalysisField(mainType, this);
    }

    @Override
    @Deprecated
    public List<Map<String, Object>> createEntityTreeNodes(EntityTreeNode currentNode) {
        // The deprecated form loads entity fields, passing true.
        return createEntityTreeNodes(currentNode, true);
    }

    @Override
    public List<Map<String, Object>> createEntityTreeNodes(EntityTreeNode currentNode, boolean needLoadEntityFields) {
        // The result is a single node for the field; needLoadEntityFields is not read, so the
        // bill's own fields add no child nodes.
        List<Map<String, Object>> cols = new ArrayList<>(1);
        cols.add(FieldProp.createTreeNode(this, getName(), getDisplayName(), currentNode));
        return cols;
    }
}
