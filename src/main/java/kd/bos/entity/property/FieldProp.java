/*
 * Base of the simple field properties of an entity: a scalar property that also is a field
 * handle. It keeps the settings read from the runtime metadata (must-input flag and condition,
 * plain and typed defaults, feature bits, filter compare group and control type) and supplies the
 * default behaviour the concrete fields refine: values are written straight into the data entity,
 * defaults come from IFieldHandle.getFieldDefaultValue2, list columns are plain ColumnDescs, filter
 * fields and analysis fields describe this field alone, and a must-input field gets a
 * RequiredValidator.
 */
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.DefaultValueCalculator;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterMetadata;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.entity.qing.AnalysisField;
import kd.bos.entity.rule.AbstractRule;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.IValueComparator;
import kd.bos.entity.validate.RequiredValidator;
import kd.sdk.annotation.SdkPublic;

/**
 * Concrete fields mostly refine this class in their constructors, by replacing _defaultValue,
 * filterControlType and compareGroupID. BooleanProp sets the control type to "checkbox" and
 * DecimalProp sets the compare group to "0,2,3,4". They also override getPropertyType,
 * getClientType and createColumnDesc.
 */
@SdkPublic
public class FieldProp extends DynamicSimpleProperty implements IFieldHandle, IFieldRuleHandle {

    private static final long serialVersionUID = 3154716224813452766L;

    protected String filterControlType = "text";
    /**
     * A comma-separated list of compare group ids, which getCompareTypes hands to FilterMetadata
     * to look up the allowed compare types.
     */
    protected String compareGroupID = "0,1,2,3";
    /**
     * Both default ids are kept as strings and returned unchanged; nothing here ties them to the
     * groups in compareGroupID.
     */
    protected String defaultCompareTypeId = "67";
    protected String defaultMultiCompareTypeId = "17";

    /**
     * Only this flag decides whether getValidators adds a RequiredValidator; mustInputCondition is
     * stored but not read by this class.
     */
    private boolean mustInput;
    private String mustInputCondition;
    private boolean sysField;
    private int features;
    private Object defValue;
    /**
     * The typed default, which getDefValue2 exposes as a complex attribute, unlike the plain
     * defValue beside it.
     */
    private FieldDefValue defValue2;

    @SimplePropertyAttribute
    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    @Override
    @SimplePropertyAttribute
    public String getMustInputCondition() {
        return mustInputCondition;
    }

    @Override
    public void setMustInputCondition(String mustInputCondition) {
        this.mustInputCondition = mustInputCondition;
    }

    @Override
    @SimplePropertyAttribute
    public boolean isSysField() {
        return sysField;
    }

    public void setSysField(boolean sysField) {
        this.sysField = sysField;
    }

    @Override
    @SimplePropertyAttribute
    public int getFeatures() {
        return features;
    }

    @Override
    public void setFeatures(int features) {
        this.features = features;
    }

    @Override
    @SimplePropertyAttribute
    public Object getDefValue() {
        return defValue;
    }

    public void setDefValue(Object defValue) {
        this.defValue = defValue;
    }

    @Override
    @ComplexPropertyAttribute
    public FieldDefValue getDefValue2() {
        return defValue2;
    }

    public void setDefValue2(FieldDefValue defValue2) {
        this.defValue2 = defValue2;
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
        // Looked up on every call from the current compareGroupID, so a setCompareGroupID after
        // construction changes what is returned.
        return FilterMetadata.get().getCompareTypes(getCompareGroupID());
    }

    @Override
    public void setFieldValue(IDataModel model, Object dataEntity, Object value) {
        // The model is not used here; the value is written directly into the data entity with no
        // change events of its own.
        setValueFast(dataEntity, value);
    }

    /**
     * Writes the field's default for the row: the typed default first, then the plain one, then
     * the property's own default value. A null default leaves the row as it is.
     */
    @Override
    public void applyDefaultValue(IDataModel model, DynamicObject dataEntity, int rowIndex) {
        // A new DefaultValueCalculator is built for each call with the row index, so defaults are
        // evaluated against that particular row.
        Object value = IFieldHandle.getFieldDefaultValue2(model, dataEntity,
                new DefaultValueCalculator(model, dataEntity, rowIndex), this);
        if (value != null) {
            // Goes through setFieldValue rather than setValueFast, so a subclass that overrides
            // setFieldValue also controls how defaults are written.
            setFieldValue(model, dataEntity, value);
        }
    }

    @Override
    public Object getBasePropDisplayValue(Object baseObj) {
        // Reads this property's raw value from the base-data object, with no formatting; baseObj
        // must be an entity that carries this property.
        return getValueFast(baseObj);
    }

    /** A value counts as empty for the required check when it is null. */
    public IValueComparator getValueComparator() {
        // A new comparator is made on each call; DecimalProp overrides this method so that zero
        // also counts as empty.
        return new IValueComparator() {
            @Override
            public boolean compareValue(Object value) {
                return value == null;
            }
        };
    }

    public List<AbstractValidator> getValidators() {
        // A fresh list is returned on every call, empty unless the field is must-input, so callers
        // may add their own validators to it.
        List<AbstractValidator> validators = new ArrayList<>(2);
        if (isMustInput()) {
            // The label falls back to the property name when there is no display name, so a field
            // "qty" without a caption is reported as "qty".
            validators.add(new RequiredValidator(this, getName(), getDisplayName() == null ? getName() : getDisplayName().toString(), getValueComparator()));
        }
        return validators;
    }

    @Override
    public List<AbstractRule> getFieldRules(FieldRuleArgs fieldRuleArgs) {
        // Simple fields contribute no rules; a new empty list is returned so callers can append to
        // it.
        return new ArrayList<>(0);
    }

    @Override
    public AbstractColumnDesc getListColumnDesc(ListField col) {
        // The hook lets subclasses pick the column type: DecimalProp returns a DecimalColumnDesc
        // and DateProp a DateColumnDesc. The list field's mask and display format are applied
        // afterwards, so every subclass's column gets them.
        ColumnDesc desc = createColumnDesc(col);
        desc.setMask(col.getMask());
        desc.setDisplayFormatString(col.getDisplayFormatString());
        return desc;
    }

    protected ColumnDesc createColumnDesc(ListField col) {
        return new ColumnDesc(col.getKey(), this, col.getFieldProp());
    }

    @Override
    public List<FilterField> createFilterFields(MainEntityType mainType) {
        // At most one element; if an overriding createFilterField returns null, the result is an
        // empty list rather than one holding null.
        List<FilterField> fields = new ArrayList<>(1);
        FilterField field = createFilterField(mainType, getName());
        if (field != null) {
            fields.add(field);
        }
        return fields;
    }

    /** A simple field is its own filter field, whatever path it was reached by. */
    @Override
    public FilterField createFilterField(MainEntityType mainType, String fieldName) {
        // fieldName is ignored, so the same filter field is built whichever path reached this
        // property.
        return new FilterField(mainType, this, null, null, null);
    }

    @Override
    public List<AnalysisField> createAnalysisFields(MainEntityType mainType) {
        List<AnalysisField> fields = new ArrayList<>(1);
        AnalysisField field = createAnalysisField(mainType, getName());
        if (field != null) {
            fields.add(field);
        }
        return fields;
    }

    @Override
    public AnalysisField createAnalysisField(MainEntityType mainType, String fieldName) {
        // Null when the field is not an analysis field, which leaves createAnalysisFields with an
        // empty list.
        return isAnalysisField() ? new AnalysisField(mainType, this) : null;
    }

    @Override
    @Deprecated
    public List<Map<String, Object>> createEntityTreeNodes(EntityTreeNode currentNode) {
        // The deprecated overload behaves as if entity fields are to be loaded.
        return createEntityTreeNodes(currentNode, true);
    }

    @Override
    public List<Map<String, Object>> createEntityTreeNodes(EntityTreeNode currentNode, boolean needLoadEntityFields) {
        // A simple field always yields exactly one node, and needLoadEntityFields makes no
        // difference here.
        List<Map<String, Object>> cols = new ArrayList<>(1);
        cols.add(createEntityTreeNode(currentNode));
        return cols;
    }

    public Map<String, Object> createEntityTreeNode(EntityTreeNode parentEntityTreeNode) {
        // This property is passed as the field handle, so the node's compare group, data type and
        // client type all come from it.
        return createTreeNode(this, getName(), getDisplayName(), parentEntityTreeNode);
    }

    /**
     * The node of a field under the given parent node: its key and caption are the parent's
     * followed by the field's name and display name, joined with a dot; subclasses change the
     * layout types.
     */
    static Map<String, Object> createTreeNode(IFieldHandle field, String name, LocaleString displayName, EntityTreeNode parent) {
        Map<String, Object> col = new HashMap<>(32);
        // Keys and captions build up level by level through join; a node under a parent with a
        // blank key keeps its own name alone.
        col.put("Id", join(parent.getTreeNodeKey(), name));
        col.put("Type", "ListColumnAp");
        // A missing display name falls back to the name, so the caption is still a readable path.
        col.put("Name", join(parent.getTreeNodeName(), displayName == null ? name : displayName.toString()));
        col.put("CreateType", 1);
        col.put("compareGroupId", field.getCompareGroupID());
        col.put("IsMulti", true);
        col.put("Custom", false);
        col.put("SeqType", "NotSeq");
        // The EntryEntity and IsBaseData values describe the parent node, not the field, so the
        // same field gets different values under different parents.
        col.put("EntryEntity", parent.isEntry());
        col.put("IsBaseData", parent.isBaseData());
        // The filter control type, such as "checkbox" for BooleanProp or "decimal" for
        // DecimalProp.
        col.put("DataType", field.getFilterControlType());
        col.put("ClientType", field.getClientType());
        col.put("FilterApType", "FilterColumnAp");
        col.put("CommonFilterApType", "CommonFilterColumnAp");
        col.put("SchemeFilterApType", "SchemeFilterColumnAp");
        col.put("MobCommonFilterApType", "MobCommonFilterColumnAp");
        return col;
    }

    static String join(String parent, String child) {
        // For example, join("entryentity", "qty") gives "entryentity.qty", while join("", "qty")
        // gives "qty".
        return StringUtils.isBlank(parent) ? child : parent + "." + child;
    }
}
