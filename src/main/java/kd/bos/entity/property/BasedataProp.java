/*
 * A field that refers to one base-data record. The record itself is held as a complex value whose
 * type is the referenced entity type, filled in by MainEntityType.endInit from the base entity id;
 * its primary key is kept beside it in the reference-id property (by default "<name>_id").
 * setFieldValue takes a record or a key: a key is stored as the reference id and its record is
 * loaded through the model. Filter fields and list columns reach the referenced type's fields
 * through paths such as "material.number"; display arrays list the record's number, name, chosen
 * display value, long number and full name.
 */
package kd.bos.entity.property;

import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.CompareTypeConfig;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterMetadata;
import kd.bos.entity.qing.AnalysisField;
import kd.bos.entity.rule.AbstractRule;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class BasedataProp extends DynamicComplexProperty implements IBasedataField, IFieldRuleHandle, ICompareTypeConfig {

    private static final long serialVersionUID = -1402873446623935066L;

    protected String filterControlType = "basedata";
    protected String compareGroupID = "0,1,2,3";
    protected String defaultCompareTypeId = "67";
    protected String defaultMultiCompareTypeId = "17";

    private String baseEntityId;
    private String displayProp = "name";
    private String numberProp = "number";
    private String editSearchProp;
    private String orgProp;
    private String orgFunc;
    private String orgFuncId;
    private boolean mustInput;
    private String mustInputCondition;
    private int features;
    private Object defValue;
    private FieldDefValue defValue2;
    private CompareTypeConfig compareTypeConfig;

    private String refIdPropName;
    private transient DynamicProperty refIdProp;
    private final List<FlexProp> relationControlledProps = new ArrayList<>(1);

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
    public String getDisplayProp() {
        return displayProp;
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }

    @Override
    @SimplePropertyAttribute
    public String getNumberProp() {
        return numberProp;
    }

    public void setNumberProp(String numberProp) {
        this.numberProp = numberProp;
    }

    /** The property searched while typing into the field; the number property unless set. */
    @SimplePropertyAttribute
    public String getEditSearchProp() {
        return StringUtils.isBlank(editSearchProp) ? getNumberProp() : editSearchProp;
    }

    public void setEditSearchProp(String editSearchProp) {
        this.editSearchProp = editSearchProp;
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

    public void setOrgFuncId(String orgFuncId) {
        this.orgFuncId = orgFuncId;
    }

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
    public boolean isSysField() {
        return false;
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
    @ComplexPropertyAttribute
    public CompareTypeConfig getCompareTypeConfig() {
        return compareTypeConfig;
    }

    public void setCompareTypeConfig(CompareTypeConfig compareTypeConfig) {
        this.compareTypeConfig = compareTypeConfig;
    }

    public String getRefIdPropName() {
        return refIdPropName == null ? getName() + "_id" : refIdPropName;
    }

    public void setRefIdPropName(String refIdPropName) {
        this.refIdPropName = refIdPropName;
    }

    /** The property holding the record's key; looked up by name on the parent type when not set. */
    public DynamicProperty getRefIdProp() {
        if (refIdProp == null && getParent() instanceof DynamicObjectType && getRefIdPropName() != null) {
            refIdProp = ((DynamicObjectType) getParent()).getProperty(getRefIdPropName());
        }
        return refIdProp;
    }

    public void setRefIdProp(DynamicProperty refIdProp) {
        this.refIdProp = refIdProp;
    }

    /** A new reference-id property typed after the referenced type's primary key. */
    public DynamicSimpleProperty createRefIDProp() {
        IDataEntityType type = getComplexType();
        ISimpleProperty pk = type == null ? null : type.getPrimaryKey();
        if (pk != null && pk.getPropertyType() == String.class) {
            return new VarcharProp(true);
        }
        return new LongProp(true);
    }

    public void addRelationControlledProp(FlexProp prop) {
        relationControlledProps.add(prop);
    }

    @Override
    protected void afterClone() {
        super.afterClone();
        refIdProp = null;
    }

    @Override
    public int getDbType() {
        DynamicProperty idProp = getRefIdProp();
        return idProp instanceof DynamicSimpleProperty ? ((DynamicSimpleProperty) idProp).getDbType() : Types.BIGINT;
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
     * A record is stored with its key as the reference id; a key is stored as the reference id and
     * its record is loaded through the model; null clears both.
     */
    @Override
    public void setFieldValue(IDataModel model, Object dataEntity, Object value) {
        DynamicProperty idProp = getRefIdProp();
        if (value instanceof DynamicObject) {
            if (idProp != null) {
                idProp.setValueFast(dataEntity, ((DynamicObject) value).getPkValue());
            }
            setValueFast(dataEntity, value);
        } else if (value == null) {
            setValueFast(dataEntity, null);
            if (idProp != null) {
                idProp.setValueFast(dataEntity, null);
            }
        } else {
            if (idProp != null) {
                idProp.setValueFast(dataEntity, value);
            }
            DynamicObject record = null;
            if (model != null && getComplexType() instanceof DynamicObjectType) {
                record = model.loadReferenceDataBatch((DynamicObjectType) getComplexType(), new Object[] { value }).get(value);
            }
            setValueFast(dataEntity, record);
        }
    }

    @Override
    public void applyDefaultValue(IDataModel model, DynamicObject dataEntity, int rowIndex) {
        Object value = IFieldHandle.getFieldDefaultValue2(model, dataEntity,
                new kd.bos.entity.datamodel.DefaultValueCalculator(model, dataEntity, rowIndex), this);
        if (value != null) {
            setFieldValue(model, dataEntity, value);
        }
    }

    @Override
    public List<AbstractRule> getFieldRules(FieldRuleArgs fieldRuleArgs) {
        return new ArrayList<>(0);
    }

    /** The record's display value: the value of the display property. */
    @Override
    public Object getBasePropDisplayValue(Object basedataObj) {
        DynamicObject record = (DynamicObject) getValueFast(basedataObj);
        return record == null ? "" : valueOf(record, getDisplayProp());
    }

    /**
     * The record shown as [number, name, value of displayProperty, long number, full name]; a
     * missing record or property gives an empty slot.
     */
    public Object getBindingBasedataValue(DynamicObject record, String displayProperty) {
        Object[] value = new Object[5];
        if (record == null) {
            return value;
        }
        String numberName = getNumberProp();
        String nameName = "name";
        if (record.getDataEntityType() instanceof BasedataEntityType) {
            BasedataEntityType type = (BasedataEntityType) record.getDataEntityType();
            numberName = StringUtils.isBlank(type.getNumberProperty()) ? numberName : type.getNumberProperty();
            nameName = StringUtils.isBlank(type.getNameProperty()) ? nameName : type.getNameProperty();
        }
        value[0] = valueOf(record, numberName);
        value[1] = valueOf(record, nameName);
        value[2] = StringUtils.isBlank(displayProperty) ? null : valueOf(record, displayProperty);
        value[3] = valueOf(record, "longnumber");
        value[4] = valueOf(record, "fullname");
        return value;
    }

    /** The named properties of the record that its type has, by name; empty for no record. */
    public Map<String, Object> getPropertiesValueMap(DynamicObject record, String... propNames) {
        Map<String, Object> values = new LinkedHashMap<>(propNames.length);
        if (record != null) {
            for (String propName : propNames) {
                if (record.getDataEntityType().getProperties().containsKey(propName)) {
                    values.put(propName, record.get(propName));
                }
            }
        }
        return values;
    }

    /** The property's text (a multi-language text in the current language), or null. */
    private static String valueOf(DynamicObject record, String propName) {
        return record.getDataEntityType().getProperties().containsKey(propName) ? record.getString(propName) : null;
    }

    /** Copies the reference settings of this field to the field a list shows for it. */
    void initListProp(BasedataProp baseProp, EntityType billType) {
        baseProp.setName(getName());
        baseProp.setDisplayName(getDisplayName());
        baseProp.setAlias(getAlias());
        baseProp.setBaseEntityId(getBaseEntityId());
        baseProp.setComplexType(getComplexType());
        baseProp.setRefIdPropName(getRefIdPropName());
        baseProp.setRefIdProp(billType.getProperty(getRefIdPropName()));
    }

    /** All filter fields of the record's number and display properties. */
    @Override
    public List<FilterField> createFilterFields(MainEntityType mainType) {
        List<FilterField> fields = new ArrayList<>(2);
        IDataEntityType type = getComplexType();
        if (type == null) {
            return fields;
        }
        for (String refName : new String[] { getNumberProp(), getDisplayProp() }) {
            if (type.getProperties().containsKey(refName)) {
                FilterField field = createFilterField(mainType, getName() + "." + refName);
                if (field != null && !fields.contains(field)) {
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    /**
     * The filter field of a path through this field: "bd.name" filters on the record's name,
     * "bd.org.number" on the number of the record's organisation, and "bd" alone on its key.
     */
    @Override
    public FilterField createFilterField(MainEntityType mainType, String fieldName) {
        return createRefFilterField(mainType, fieldName, getComplexType(), getBaseEntityId());
    }

    FilterField createRefFilterField(MainEntityType mainType, String fieldName, IDataEntityType type, String refEntityId) {
        if (type == null) {
            return null;
        }
        String[] keys = StringUtils.split(fieldName, ".");
        IDataEntityProperty refProp1 = keys.length > 1 ? type.getProperties().get(keys[1]) : type.getPrimaryKey();
        if (refProp1 == null) {
            return null;
        }
        IDataEntityProperty refProp2 = null;
        if (keys.length > 2) {
            if (!(refProp1 instanceof IBasedataField) || ((IBasedataField) refProp1).getComplexType() == null) {
                return null;
            }
            refProp2 = ((IBasedataField) refProp1).getComplexType().getProperties().get(keys[2]);
            if (refProp2 == null) {
                return null;
            }
        }
        return new FilterField(mainType, this, refProp1, refProp2, refEntityId);
    }

    @Override
    public AnalysisField createAnalysisField(MainEntityType mainType, String fieldName) {
        return isAnalysisField() ? new AnalysisField(mainType, this) : null;
    }

    @Override
    @Deprecated
    public List<Map<String, Object>> createEntityTreeNodes(EntityTreeNode currentNode) {
        return createEntityTreeNodes(currentNode, true);
    }

    /**
     * This field's node, followed, when asked for, by the nodes of the referenced type's fields
     * under a base-data node of this field.
     */
    @Override
    public List<Map<String, Object>> createEntityTreeNodes(EntityTreeNode currentNode, boolean needLoadEntityFields) {
        List<Map<String, Object>> cols = new ArrayList<>();
        Map<String, Object> col = FieldProp.createTreeNode(this, getName(), getDisplayName(), currentNode);
        col.put("Type", "BaseDataListColumnAp");
        col.put("IsBaseData", true);
        cols.add(col);
        if (needLoadEntityFields && getComplexType() instanceof MainEntityType) {
            EntityTreeNode node = new EntityTreeNode((String) col.get("Id"), (String) col.get("Name"));
            node.setEntry(currentNode.isEntry());
            node.setBaseData(true);
            cols.addAll(((MainEntityType) getComplexType()).createEntityTreeNodes(node, false, false));
        }
        return cols;
    }
}
