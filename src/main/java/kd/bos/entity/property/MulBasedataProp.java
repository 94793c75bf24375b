/*
 * A multi-select base-data field. Its value is a collection of rows, each holding one chosen
 * record in the base-data property "fbasedataid" (with its key in "fbasedataid_id"); the
 * referenced type is that property's. The list column joins the records' display values.
 */
package kd.bos.entity.property;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterMetadata;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.BaseDataColumnDesc;
import kd.bos.entity.list.column.MulBaseDataColumnDesc;
import kd.bos.entity.qing.AnalysisField;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class MulBasedataProp extends DynamicCollectionProperty implements IBasedataField {

    private static final long serialVersionUID = 3190634781228095164L;

    /**
     * This row property holds each chosen record, and it is also the path segment that
     * createFilterField skips after the field name.
     */
    private static final String BASEDATA_PROP = "fbasedataid";

    private String baseEntityId;
    private String orgProp;
    private String orgFunc;
    /**
     * These filter defaults can each be replaced through the setters below; getCompareTypes reads
     * compareGroupID again on every call.
     */
    private String compareGroupID = "0,1,2,3";
    private String defaultCompareTypeId = "67";
    private String defaultMultiCompareTypeId = "17";
    private String filterControlType = "basedata";
    /**
     * applyDefaultValue hands this field to IFieldHandle.getFieldDefaultValue2, which is where
     * this default comes in.
     */
    private FieldDefValue defValue2;

    @Override
    @SimplePropertyAttribute
    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    @Override
    @SimplePropertyAttribute
    public String getOrgProp() {
        return orgProp;
    }

    public void setOrgProp(String orgProp) {
        this.orgProp = orgProp;
    }

    @SimplePropertyAttribute
    public String getOrgFunc() {
        return orgFunc;
    }

    public void setOrgFunc(String orgFunc) {
        this.orgFunc = orgFunc;
    }

    @Override
    @ComplexPropertyAttribute
    public FieldDefValue getDefValue2() {
        return defValue2;
    }

    public void setDefValue2(FieldDefValue defValue2) {
        this.defValue2 = defValue2;
    }

    /** The base-data property of the rows, which holds each chosen record. */
    public BasedataProp getRefBaseProp() {
        // Until the collection has a row type there is no row property, so this returns null, and
        // so do getComplexType and createFilterField.
        IDataEntityType itemType = getItemType();
        // A row type without a property under this name also gives null, because get finds nothing
        // to cast.
        return itemType == null ? null : (BasedataProp) itemType.getProperties().get(BASEDATA_PROP);
    }

    @Override
    public IDataEntityType getComplexType() {
        BasedataProp refBaseProp = getRefBaseProp();
        // The referenced entity type is the row property's own, so it follows whatever that
        // property refers to.
        return refBaseProp == null ? null : refBaseProp.getComplexType();
    }

    @Override
    public boolean isSysField() {
        // This reports itself as an ordinary field, never as a system field.
        return false;
    }

    @Override
    public int getDbType() {
        return Types.BIGINT;
    }

    /** Replaces the rows with one per record or key given (a collection or a single value). */
    @Override
    public void setFieldValue(IDataModel model, Object dataEntity, Object value) {
        DynamicObjectCollection rows = (DynamicObjectCollection) getValueFast(dataEntity);
        // Old rows are cleared first, so earlier choices never survive; a null value leaves the
        // field with no rows.
        rows.clear();
        if (value == null) {
            return;
        }
        // Anything that is not Iterable, such as a key 5 or a single record, counts as one value:
        // List.of(5) gives exactly one row.
        Iterable<?> values = value instanceof Iterable ? (Iterable<?>) value : List.of(value);
        BasedataProp refBaseProp = getRefBaseProp();
        for (Object item : values) {
            // Each value gets a new row from the collection's row type, and the row's base-data
            // property then stores the record or key in it.
            DynamicObject row = (DynamicObject) getDynamicCollectionItemPropertyType().createInstance();
            refBaseProp.setFieldValue(model, row, item);
            rows.add(row);
        }
    }

    @Override
    public void applyDefaultValue(IDataModel model, DynamicObject dataEntity, int rowIndex) {
        Object value = IFieldHandle.getFieldDefaultValue2(model, dataEntity,
                new kd.bos.entity.datamodel.DefaultValueCalculator(model, dataEntity, rowIndex), this);
        // A null default leaves the current rows as they are rather than clearing them.
        if (value != null) {
            setFieldValue(model, dataEntity, value);
        }
    }

    @Override
    public BaseDataColumnDesc createColumnDesc(String key, IDataEntityProperty fieldProp, AbstractColumnDesc columnDesc) {
        // The column built for the record's property, such as the one from ListColumnDescBuilder,
        // is wrapped so that it shows each chosen record's value.
        return new MulBaseDataColumnDesc(key, this, fieldProp, columnDesc);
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

    /**
     * The filter field of a path through the chosen records, such as "mul.fbasedataid.name"; the
     * rows' base-data property builds it.
     */
    @Override
    public FilterField createFilterField(MainEntityType mainType, String fieldName) {
        BasedataProp refBaseProp = getRefBaseProp();
        if (refBaseProp == null || refBaseProp.getComplexType() == null) {
            return null;
        }
        String[] keys = fieldName.split("\\.");
        // The row property's name after the field name is skipped: "mul.fbasedataid.name" and
        // "mul.name" both reach "name" (start 2 and start 1).
        int start = keys.length > 1 && BASEDATA_PROP.equals(keys[1]) ? 2 : 1;
        // When no segment is left, as with "mul" or "mul.fbasedataid", the filter is on the
        // record's primary key. An unknown name gives a null property, and so no filter field.
        IDataEntityProperty refProp = keys.length > start ? refBaseProp.getComplexType().getProperties().get(keys[start])
                : refBaseProp.getComplexType().getPrimaryKey();
        return refProp == null ? null : new FilterField(mainType, this, refBaseProp, refProp, getBaseEntityId());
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
        // The result is a single node for the field itself; needLoadEntityFields is not read, so
        // the chosen records' fields add no child nodes.
        List<Map<String, Object>> cols = new ArrayList<>(1);
        cols.add(FieldProp.createTreeNode(this, getName(), getDisplayName(), currentNode));
        return cols;
    }
}
