/*
 * Implements a flex field property whose value refers to one row of its flex type's data table,
 * and keeps that row's id in the inherited reference-id property. Values come in as ids, loaded
 * objects or web-API maps through setFieldValue. They are read back by parsing the JSON in the
 * row's 'value' column into a map from field key to value. Each entry is then turned into display
 * arrays, aliases, report strings or analysis maps. extendFlexProperties looks up the property ids
 * of the flex type, builds the flex metadata and registers one dimension basedata property per
 * field on a detached MainEntityType, under an entry or subentry when this property lives in one.
 * createExtendFilterFields builds its filters from the callback those registrations fire, so
 * filter paths depend on the names registered there.
 */
package kd.bos.entity.property;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlParameter;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.FlexEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.RefEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.datamodel.FlexListField;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.IRegisterFlexPropertyListener;
import kd.bos.entity.datamodel.IRegisterPropertyListener;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.events.RegisterFlexPropertyArgs;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.flex.CreateFlexMetaArgs;
import kd.bos.entity.flex.FlexEntityMetaUtils;
import kd.bos.entity.flex.FlexProperty;
import kd.bos.entity.flex.FlexType;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.FlexColumnDesc;
import kd.bos.entity.nameversion.NameVersionService;
import kd.bos.entity.qing.AnalysisField;
import kd.bos.entity.qing.FlexAnalysisField;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.ksql.exception.NotSupportedException;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * 弹性属性
 */
@KSObject
@SdkPublic
public class FlexProp extends BasedataProp {

    /**
     * Resource project for most ResManager messages here; the number and name filter captions load
     * from a different project.
     */
    private static final String BOS_ENTITY_METADATA = "bos-entity-metadata";
    /**
     * Property name and column alias of the value column in every flex data type built below; the
     * JSON field map is stored there.
     */
    private static final String VALUE = "value";
    private static final String F_VALUE = "fvalue";
    /**
     * These keys are compared with getDisplayProp in getDisplayData and appendCusDisplayValue to
     * pick which slot of the display array is shown.
     */
    private static final String NUMBER = "number";
    private static final String LONG_NUMBER = "longNumber";
    private static final String FULL_NAME = "fullName";
    private static final String NUMBER_AND_FULLNAME = "number,fullName";
    private static final String SIMPLE_NAME = "simplename";
    /**
     * FORMAT renders 'caption:value' and CUSDISPLAY_FORMAT joins two parts with a comma, e.g.
     * number 'M01' and name 'Steel' give 'M01,Steel'.
     */
    private static final String FORMAT = "%s:%s";
    private static final String NAME = "name";
    private static final String CUSDISPLAY_FORMAT = "%s,%s";
    private static final long serialVersionUID = -7398694949706492532L;
    /**
     * 弹性属性-基础值
     */
    public static final String BASEVALUETYPE = "1";
    /**
     * 弹性属性-辅助属性值
     */
    public static final String ASSISTANTVALUETYPE = "2";
    /**
     * 弹性属性-数值
     */
    public static final String TEXTVALUETYPE = "3";

    /**
     * 弹性属性类型ID
     */
    private int flexTypeId;
    /**
     * 关联的基础属性Key
     */
    private String basePropertyKey;
    /**
     * 元数据属性
     */
    private List<IDataEntityProperty> flexProps = new ArrayList<>();

    /**
     * Replaces the inherited compare group and default compare types; the overrides below only
     * read and write these inherited fields.
     */
    public FlexProp() {
        super();
        compareGroupID = "0,1,2,3";
        defaultCompareTypeId = "0";
        defaultMultiCompareTypeId = "0";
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

    @KSMethod
    @SimplePropertyAttribute
    public int getFlexTypeId() {
        return flexTypeId;
    }

    public void setFlexTypeId(int flexType) {
        this.flexTypeId = flexType;
    }

    @KSMethod
    @SimplePropertyAttribute
    public String getBasePropertyKey() {
        return basePropertyKey;
    }

    public void setBasePropertyKey(String basePropertyKey) {
        this.basePropertyKey = basePropertyKey;
    }

    /**
     * Reads the CLR type from the complex type, so the complex type must be a DynamicObjectType or
     * the cast fails.
     */
    @Override
    public Class<?> getPropertyType() {
        return ((DynamicObjectType) this.getComplexType()).getClrType();
    }

    /**
     * Delegates to the parent; getPropertyType depends on this returning a DynamicObjectType.
     */
    @Override
    public IDataEntityType getComplexType() {
        return super.getComplexType();
    }

    @Override
    public void setFieldValue(IDataModel model, Object dataEntity, Object value) {

        // Rebuilds the flex data type on every call, which needs the flex type and its form
        // metadata; getFlexDataType throws when the form has no DB route key.
        DynamicObjectType dt = getFlexDataType();
        if (value != null) {
            DynamicObject dynamicObject = null;
            if (!(value instanceof DynamicObject)) {
                // A blank string against a long key becomes 0L so the batch load gets a numeric
                // key, e.g. value "" turns into 0L before the lookup.
                if (value instanceof String && StringUtils.isBlank((String) value) && dt.getPrimaryKey() instanceof LongProp) {
                    value = 0L;
                }
                // Loads the referenced row by id and reads it back with the same key; when no row
                // matches, dynamicObject stays null.
                Map<Object, DynamicObject> mapObjects = model.loadReferenceDataBatch(dt, new Object[] { value });
                dynamicObject = mapObjects.get(value);
            } else {
                dynamicObject = (DynamicObject) value;
            }
            // 业务对象ID
            if (dynamicObject != null) {
                // The reference id takes the loaded row's primary key, so the stored id and the
                // stored object describe the same row.
                getRefIdProp().setValueFast(dataEntity, dynamicObject.getPkValue());
            }
            setValueFast(dataEntity, dynamicObject);
        } else {
            // Null clears the object and then the id; the id's empty value follows the key type,
            // "" for a String key and 0 for any other.
            setValueFast(dataEntity, null);
            if (dt.getPrimaryKey().getPropertyType().equals(String.class)) {
                getRefIdProp().setValueFast(dataEntity, "");
            } else {
                getRefIdProp().setValueFast(dataEntity, 0);
            }
        }

    }

    @Override
    public void setFieldValueForWebApi(IDataModel model, Object dataEntity, Object value, boolean checkImportable) {
        // When importability is checked and the field is not importable, the call fails at once,
        // naming the field by display name or, if that is blank, by property name.
        if (checkImportable && !isImportable()) {
            LocaleString dispName = getDisplayName();
            throw new KDBizException(String.format(
                    ResManager.loadKDString("%s不允许导入", "FlexProp_6", BOS_ENTITY_METADATA, new Object[0]),
                    StringUtils.isNotBlank(dispName) ? dispName.toString() : getName()));
        }
        // Accepted inputs: null clears the field, a map with 'id' sets by id, and a map without it
        // sets by number; values of any other type change nothing.
        if (value == null) {
            setFieldValue(model, dataEntity, null);
        } else if (value instanceof Map) {
            Map<String, Object> objValue = (Map<String, Object>) value;
            Object id = objValue.get("id");
            if (id != null) {
                setFieldValue(model, dataEntity, id);
            } else {
                // The number is read under the key from getNumberProp. After setItemValueByNumber,
                // a non-blank number that still leaves the field null means no row matched, and a
                // KDBizException names the field and number.
                String number = (String) objValue.get(getNumberProp());
                DynamicObject dataObject = (DynamicObject) dataEntity;
                model.setItemValueByNumber(this, dataObject, number);
                if (StringUtils.isNotBlank(number) && model.getValue(this.getName()) == null) {
                    throw new KDBizException(String.format(ResManager
                                    .loadKDString("要设置的%1$s数据在系统中不存在或者已被删除：%2$s", "FlexProp_7", BOS_ENTITY_METADATA, new Object[0]),
                            getName(), number));
                }
            }
        }
    }

    @Override
    public AbstractColumnDesc getListColumnDesc(ListField col) {
        // The list column is built from the column key, this property, the column's field property
        // and the control field name.
        FlexColumnDesc desc = new FlexColumnDesc(col.getKey(), this, col.getFieldProp(), col.getControlField().getFieldName());
        // Base-property expansion is carried over only when the column is a FlexListField that
        // asks for it.
        if (col instanceof FlexListField && ((FlexListField) col).isExpandBaseProp()) {
            desc.setExpandBaseProp(true);
        }
        return desc;
    }

    /**
     * 取弹性域引用的业务对象DT
     *
     * @return 弹性域引用的业务对象DT
     */
    public DynamicObjectType getFlexDataType() {

        // Builds a new two-column reference type on each call: a long 'id' primary key on column
        // 'fid', and a text 'value' on 'fvalue' that holds the JSON read by getFlexValueMap.
        FlexType flexType = FlexEntityMetaUtils.getFlexType(this.flexTypeId);
        DynamicObjectType dt = new RefEntityType();

        LongProp pkProperty = new LongProp();
        pkProperty.setName("id");
        pkProperty.setDbType(4);
        pkProperty.setAlias("fid");
        pkProperty.setPrimaryKey(true);
        dt.addProperty(pkProperty);

        TextProp property = new TextProp();
        property.setName(VALUE);
        property.setAlias(F_VALUE);

        property.setDbType(-9);
        dt.addProperty(property);

        // The table alias comes from the flex type; the route key comes from the metadata of the
        // flex type's form.
        dt.setAlias(flexType.getFlexDataTable());
        // 弹性域的入口
        BasedataEntityType flexEntityType = (BasedataEntityType) EntityMetadataCache.getDataEntityType(flexType.getFormNumber());

        // The form must resolve to basedata metadata with a non-empty DB route key; otherwise a
        // KDException names the flex type id and form number.
        if (flexEntityType == null || StringUtils.isEmpty(flexEntityType.getDBRouteKey())) {
            throw new KDException(BosErrorCode.variableNotValid, new Object[] { String.format(ResManager
                            .loadKDString("弹性域类型%1$s定义的表单%2$s的DBRouteKey为空。", "FlexProp_8", BOS_ENTITY_METADATA, new Object[0]),
                    this.flexTypeId, flexType.getFormNumber()) });
        }
        String dbRouteKey = flexEntityType.getDBRouteKey();
        dt.setDBRouteKey(dbRouteKey);

        // The type takes the flex type number as its name.
        dt.setName(flexType.getNumber());
        return dt;
    }

    /**
     * Loads one flex data row through the model after rebuilding the type, and returns the entry
     * stored under pk, or null.
     */
    public DynamicObject getFlexDataDynamicObject(IDataModel model, Object pk) {
        DynamicObjectType dt = getFlexDataType();
        DynamicObject dynamicObject = null;
        Map<Object, DynamicObject> mapObjects = model.loadReferenceDataBatch(dt, new Object[] { pk });
        dynamicObject = mapObjects.get(pk);
        return dynamicObject;
    }

    @Override
    public boolean isSysField() {
        // Never reported as a system field, whatever the parent class decides.
        return false;
    }

    public List<IDataEntityProperty> getFlexProps() {
        return flexProps;
    }

    public void setFlexProps(List<IDataEntityProperty> flexProps) {
        this.flexProps = flexProps;
    }

    @Override
    public List<FilterField> createFilterFields(MainEntityType mainType) {
        // Produces a single filter for the whole property through createFilterField; per-dimension
        // filters come from createExtendFilterFields.
        List<FilterField> filterFields = new ArrayList<>();
        FilterField filterField = createFilterField(mainType, this.getName());
        filterFields.add(filterField);
        return filterFields;
    }

    public CreateExtendFilterFieldsResult createExtendFilterFields(MainEntityType mainType) {
        // Same as the two-argument form without number and name filters.
        return createExtendFilterFields(mainType, false);
    }

    public CreateExtendFilterFieldsResult createExtendFilterFields(MainEntityType mainType, boolean isNeedNumberName) {
        // Fills the list from the callback that extendFlexProperties fires once per registered
        // field; with isNeedNumberName, basedata fields also get number and name filters when
        // their type defines them.
        List<FilterField> filterFields = new ArrayList<>(10);

        List<IRegisterPropertyListener> registerPropertyListeners = extendFlexProperties(mainType.getName(), registerFlexPropertyArgs -> {

            // Captions get an entry prefix when the parent is an EntryType, e.g. entry 'Lines',
            // field 'Flex', dimension 'Material' give 'Lines.Flex.Material'.
            String parentDisplayName = "";
            if (this.getParent() instanceof kd.bos.entity.EntryType) {
                // 存放该分录名称
                parentDisplayName = this.getParent().getDisplayName() + ".";
            }

            // A non-null base prop marks a basedata field; a null one marks a text field, which
            // filters on its 'value' path instead.
            if (registerFlexPropertyArgs.getBaseProp() != null) {
                BasedataEntityType type = (BasedataEntityType) registerFlexPropertyArgs.getBaseProp().getComplexType();
                // 弹性域属性-主键
                String id = String.format("%s.%s.%s", registerFlexPropertyArgs.getDimensionProp().getName(), registerFlexPropertyArgs.getBaseProp(),
                        type.getPrimaryKey().getName());
                // The key path joins the dimension name, the base prop and the basedata key name
                // with dots, and is resolved against the registration's entity type.
                FilterField filterField = FilterField.create(registerFlexPropertyArgs.getEntityType(), id);
                filterField.setCaption(
                        new LocaleString(parentDisplayName + this.getDisplayName() + "." + registerFlexPropertyArgs.getDimensionProp().getDisplayName()));
                filterFields.add(filterField);

                //弹性域属性-编码名称
                if (isNeedNumberName) {
                    // 弹性域属性-编码
                    if (StringUtils.isNotEmpty(type.getNumberProperty())) {
                        // The number filter path ends in the type's number property, and its
                        // caption appends a localized number suffix after the entry prefix, field
                        // and dimension captions.
                        String number = String.format("%s.%s.%s", registerFlexPropertyArgs.getDimensionProp().getName(), registerFlexPropertyArgs.getBaseProp(),
                                type.getNumberProperty());

                        LocaleString displayName = new LocaleString(

                                String.format(ResManager.loadKDString("%1$s%2$s.%3$s.编码", "FlexProp_11", "bos-form-core", new Object[0]), parentDisplayName,
                                        this.getDisplayName(), registerFlexPropertyArgs.getDimensionProp().getDisplayName()));

                        filterField = FilterField.create(registerFlexPropertyArgs.getEntityType(), number);
                        filterField.setCaption(displayName);
                        filterFields.add(filterField);
                    }

                    // 弹性域属性-名称
                    if (StringUtils.isNotEmpty(type.getNameProperty())) {
                        // The name filter mirrors the number filter, ending in the type's name
                        // property with a localized name suffix.
                        String name = String.format("%s.%s.%s", registerFlexPropertyArgs.getDimensionProp().getName(), registerFlexPropertyArgs.getBaseProp(),
                                type.getNameProperty());
                        LocaleString displayName = new LocaleString(
                                String.format(ResManager.loadKDString("%1$s%2$s.%3$s.名称", "FlexProp_13", "bos-form-core", new Object[0]), parentDisplayName,
                                        this.getDisplayName(), registerFlexPropertyArgs.getDimensionProp().getDisplayName()));
                        filterField = FilterField.create(registerFlexPropertyArgs.getEntityType(), name);
                        filterField.setCaption(displayName);
                        filterFields.add(filterField);
                    }
                }
            } else {
                // 弹性域文本属性
                String name = String.format("%s.%s", registerFlexPropertyArgs.getDimensionProp().getName(), VALUE);
                // Text fields filter on 'dimension.value' and are flagged as flex text.
                FilterField filterField = FilterField.create(registerFlexPropertyArgs.getEntityType(), name);
                filterField.setCaption(
                        new LocaleString(parentDisplayName + this.getDisplayName() + "." + registerFlexPropertyArgs.getDimensionProp().getDisplayName()));
                filterField.setFlexText(true);
                filterFields.add(filterField);
            }

        });

        // Returns the filters together with the listeners, because the filter paths point at the
        // dimension properties those listeners register.
        return new CreateExtendFilterFieldsResult(filterFields, registerPropertyListeners);
    }

    @Override
    public FilterField createFilterField(MainEntityType mainType, String propName) {
        // Ignores propName and always builds one filter for the whole property.
        return new FilterField(mainType, this, null, null, null);
    }

    @Override
    public List<AnalysisField> createAnalysisFields(MainEntityType mainType) {
        List<AnalysisField> analysisFields = new ArrayList<>();
        AnalysisField analysisField = createAnalysisField(mainType, this.getName());
        if (analysisField != null) {
            analysisFields.add(analysisField);
        }
        return analysisFields;
    }

    @Override
    public AnalysisField createAnalysisField(MainEntityType mainType, String propName) {
        // The analysis field gets a freshly built flex data type plus the flex type id.
        DynamicObjectType dt = getFlexDataType();
        return new FlexAnalysisField(mainType, this, dt, getFlexTypeId());
    }

    @Override
    public int getDbType() {
        // The DB type is taken from the reference-id property, which must be a
        // DynamicSimpleProperty for the cast.
        return ((DynamicSimpleProperty) getRefIdProp()).getDbType();
    }

    @Override
    public String getFilterControlType() {
        // Filters always edit this field as text.
        return "text";
    }

    @Override
    public List<Map<String, Object>> createEntityTreeNodes(EntityTreeNode entityTreeNode, boolean isAllNode) {
        List<Map<String, Object>> cols = new ArrayList<>();
        // Produces exactly one node; isAllNode has no effect here.
        cols.add(createEntityTreeNode(entityTreeNode));
        return cols;
    }

    public Map<String, Object> createEntityTreeNode(EntityTreeNode entityTreeNode) {
        // Builds a fixed tree node: single-select, not custom, not sequenced, with this field's
        // compare group, client type and the filter, common filter and scheme filter control
        // types.
        Map<String, Object> nodeItem = new HashMap<>();
        nodeItem.put("Id", entityTreeNode.getTreeNodeKey());
        nodeItem.put("Type", "FlexListColumnAp");
        nodeItem.put("Name", entityTreeNode.getTreeNodeName());
        nodeItem.put("CreateType", 1);
        nodeItem.put("compareGroupId", getCompareGroupID());
        nodeItem.put("IsMulti", false);// 是否多选
        nodeItem.put("Custom", false);// 是否自定义
        nodeItem.put("SeqType", "NotSeq");// 序时簿类型
        nodeItem.put("EntryEntity", entityTreeNode.isEntry());
        nodeItem.put("IsBaseData", entityTreeNode.isBaseData());
        nodeItem.put("DataType", getFilterControlType());// 属性实际类型
        nodeItem.put("ClientType", getClientType());
        nodeItem.put("FilterApType", "FilterColumnAp");
        nodeItem.put("CommonFilterApType", "CommonFilterColumnAp");
        nodeItem.put("SchemeFilterApType", "FlexSchemeFilterColumnAp");

        return nodeItem;
    }

    @Override
    @SdkInternal
    public String getClientType() {
        // Derives the name from the class's simple name and cuts a trailing 'Prop'. For FlexProp,
        // 'FlexProp' has 8 characters, so the first 4 give 'Flex', lower-cased to 'flex'. The
        // suffix test is made on the full class name.
        int length = this.getClass().getSimpleName().length();
        if (getClass().getName().endsWith("Prop")) {
            return this.getClass().getSimpleName().substring(0, length - 4).toLowerCase();
        }
        return this.getClass().getSimpleName().toLowerCase();
    }

    @Override
    public String getClientType(String refPropKey) {
        // With a reference property key the client type is always 'flexfield'.
        return "flexfield";
    }

    /**
     * 取弹性属性引用的业务对象DT
     *
     * @param flexType           弹性域
     * @param name               弹性域属性的属性ID
     * @param dataEntityProperty 弹性域属性
     * @param dbRouteKey         表单中配置的dbRouteKey
     * @return 弹性属性引用的业务对象DT
     */
    private DynamicObjectType getFlexDataType(FlexType flexType, String name, IDataEntityProperty dataEntityProperty, String dbRouteKey) {

        // Each field gets its own table: text fields use the flex data table plus '_txt' and
        // basedata fields plus '_bd', e.g. 't_x' gives 't_x_txt' or 't_x_bd'; any other property
        // kind throws NotSupportedException.
        BasedataEntityType dt = new BasedataEntityType();
        String tableName;

        if (dataEntityProperty instanceof TextProp) {// 文本
            tableName = flexType.getFlexDataTable() + "_txt";
        } else if (dataEntityProperty instanceof BasedataProp) {// 基础资料
            tableName = flexType.getFlexDataTable() + "_bd";
        } else {
            throw new NotSupportedException(
                    String.format(ResManager.loadKDString("不支持的弹性域类型:%s", "FlexProp_3", BOS_ENTITY_METADATA, new Object[0]), dataEntityProperty.getClass()));
        }
        // Every per-field type has three columns: a long 'id' key on 'fid', 'propertyId' on
        // 'fflexfield', and 'value' on 'fvalue'.
        LongProp pkProperty = new LongProp();
        pkProperty.setName("id");
        pkProperty.setDbType(4);
        pkProperty.setAlias("fid");
        pkProperty.setPrimaryKey(true);
        dt.addProperty(pkProperty);

        TextProp propertyId = new TextProp();
        propertyId.setName("propertyId");
        propertyId.setAlias("fflexfield");
        propertyId.setDbType(-9);
        dt.addProperty(propertyId);

        TextProp propertyValue = new TextProp();
        propertyValue.setName(VALUE);
        propertyValue.setAlias(F_VALUE);
        propertyValue.setDbType(-9);
        dt.addProperty(propertyValue);

        // Named after the registered property name, so each flex field has a separately named
        // type; the caption comes from the field itself.
        dt.setAlias(tableName);
        dt.setName(name);
        dt.setDBRouteKey(dbRouteKey);
        dt.setDisplayName(dataEntityProperty.getDisplayName());
        return dt;
    }

    private BasedataProp registerBasedataProp(DynamicObjectType dt, String propName, DynamicObjectType entityType, String alias, boolean isEntry, LocaleString displayName, BasedataProp baseProp,
                                              Consumer<BasedataProp> consumer, boolean isDimension, IDataEntityType parentType) {

        // Pairs baseProp with a new long ref-id property named propName plus '_id', e.g. 'flex_k1'
        // and 'flex_k1_id'. baseProp is DB-ignored and points at dt through its complex type and
        // base entity id.
        DynamicSimpleProperty pRefId = new LongProp(true);
        pRefId.setPrimaryKey(false);
        pRefId.setName(propName + '_' + "id");
        baseProp.setName(propName);
        baseProp.setAlias(alias);
        baseProp.setDbIgnore(true);
        baseProp.setRefIdPropName(propName + "_id");
        baseProp.setRefIdProp(pRefId);
        baseProp.setComplexType(dt);
        baseProp.setBaseEntityId(dt.getName());
        baseProp.setDisplayName(displayName);
        // Only dimension properties take this property's table group, and only when that group is
        // non-blank.
        if (isDimension && StringUtils.isNotBlank(this.getTableGroup())) {
            baseProp.setTableGroup(this.getTableGroup());
        }

        // The consumer runs before the pair is attached, so subtype settings such as the assistant
        // type or org function are already set.
        if (consumer != null) {
            consumer.accept(baseProp);
        }
        // For entry fields the pair hangs under an entry of entityType named after this property's
        // entry, or after the subentry's parent entry when this property is in a subentry.
        if (isEntry) {
            // 维度字段的属性，需要挂到弹性域所在的分录下
            String entryName = this.getParent().getName();
            if (this.getParent() instanceof SubEntryType) {
                entryName = this.getParent().getParent().getName();
            }
            // entityType must be a MainEntityType here. The first registration for an entry
            // creates a placeholder EntryType with a string 'id' key and the parent's caption and
            // alias, and adds it as an EntryProp; later registrations reuse that entry type.
            EntryProp parentEntryProp = (EntryProp) ((MainEntityType) entityType).findProperty(entryName);
            EntryType entryType;
            if (parentEntryProp == null) {
                //创建自己的缓冲元数据
                entryType = new EntryType();
                entryType.setName(entryName);
                entryType.setDisplayName(parentType.getDisplayName());
                entryType.setAlias(parentType.getAlias());
                // 主键
                DynamicSimpleProperty pk = new VarcharProp();
                pk.setName("id");
                pk.setPrimaryKey(true);
                entryType.addProperty(pk);
                // 分录属性
                EntryProp entryProp = new EntryProp();
                entryProp.setName(entryType.getName());

                entryProp.setItemType(entryType);
                entityType.addProperty(entryProp);
            } else {
                //已注册过的分录元数据
                entryType = (EntryType) parentEntryProp.getItemType();
            }
            // 子分录属性
            SubEntryProp subEntryProp = new SubEntryProp();
            // 如果父节点是子分录，则需要特殊处理属性
            if (this.getParent() instanceof SubEntryType) {
                // In a subentry the pair goes into a new SubEntryType built for this call, with a
                // string 'id' key and the parent's caption and alias, which is then hung under the
                // entry type.
                String subentryName = this.getParent().getName();
                SubEntryType subEntryType = new SubEntryType();
                subEntryType.setName(subentryName);
                subEntryType.setDisplayName(parentType.getDisplayName());
                subEntryType.setAlias(parentType.getAlias());
                // 主键
                DynamicSimpleProperty pk = new VarcharProp();
                pk.setName("id");
                pk.setPrimaryKey(true);
                subEntryType.addProperty(pk);
                // 子分录属性
                subEntryProp.setName(subEntryType.getName());
                subEntryProp.setItemType(subEntryType);

                subEntryType.addProperty(pRefId);
                subEntryType.addProperty(baseProp);
            }

            //父节点是子分录，做特殊处理
            if (this.getParent() instanceof SubEntryType) {
                // Subentry fields reach the entry through the subentry property; plain entry
                // fields add the ref id and base prop to the entry directly.
                entryType.addProperty(subEntryProp);
            } else {
                //扩展的属性注册到分录中
                entryType.addProperty(pRefId);
                entryType.addProperty(baseProp);
            }
        } else {
            // Header fields register the ref id as a simple property and the base prop as a
            // complex one, directly on entityType.
            entityType.registerSimpleProperty(pRefId);
            entityType.registerComplexProperty(baseProp);
        }
        return baseProp;
    }

    /**
     * 注册属性
     */
    private RegisterFlexPropertyArgs registerProperty(DynamicObjectType dt, String propName, IDataEntityProperty dataEntityProperty, MainEntityType entityType) {

        // A name that is already registered is reused. The existing dimension prop is returned,
        // and for basedata fields the value prop is found inside its type by the basedata type's
        // name, so nothing is registered twice.
        if (entityType.getProperty(propName) != null) {
            BasedataProp dimensionProp = (BasedataProp) entityType.getProperty(propName);
            if (dataEntityProperty instanceof BasedataProp) {
                DynamicObjectType basedataEntityType = (DynamicObjectType) ((BasedataProp) dataEntityProperty).getComplexType();
                BasedataProp basedataProp = (BasedataProp) ((BasedataEntityType) dimensionProp.getComplexType()).getProperty(basedataEntityType.getName());
                return new RegisterFlexPropertyArgs(dataEntityProperty, dimensionProp, basedataProp, entityType);
            } else {
                return new RegisterFlexPropertyArgs(dataEntityProperty, dimensionProp, null, entityType);
            }

        } else {
            // 属性注册
            BasedataProp dimensionProp = registerBasedataProp(dt, propName, entityType, this.getAlias(), this.getParent() instanceof EntryType,
                    dataEntityProperty.getDisplayName(), new BasedataProp(), null, true, this.getParent());
            // A new dimension is registered on entityType under propName with this property's
            // alias, and goes under the entry when the parent is an EntryType.
            BasedataProp basedataProp = null;
            if (dataEntityProperty instanceof BasedataProp) {
                DynamicObjectType basedataEntityType = (DynamicObjectType) ((BasedataProp) dataEntityProperty).getComplexType();
                Consumer<BasedataProp> consumer = null;
                BasedataProp newBasedataProp;
                // The value prop keeps the field's subtype: assistant data copies its asst type id
                // and org copies its org function through the consumer, while other basedata get a
                // plain BasedataProp.
                if (dataEntityProperty instanceof AssistantProp) {// 辅助资料
                    newBasedataProp = new AssistantProp();
                    consumer = t -> {
                        AssistantProp assistantProp = (AssistantProp) t;
                        assistantProp.setAsstTypeId(((AssistantProp) dataEntityProperty).getAsstTypeId());
                    };
                } else if (dataEntityProperty instanceof OrgProp) {// 组织
                    newBasedataProp = new OrgProp();
                    consumer = t -> {
                        OrgProp orgProp = (OrgProp) t;
                        orgProp.setOrgFunc(((OrgProp) dataEntityProperty).getOrgFunc());
                    };
                } else {// 基础资料
                    newBasedataProp = new BasedataProp();
                }
                // The value prop is registered on the flex data type dt, named after the basedata
                // type and aliased to 'fvalue', and never as an entry field.
                basedataProp = registerBasedataProp(basedataEntityType, basedataEntityType.getName(), dt, F_VALUE, false, dataEntityProperty.getDisplayName(),
                        newBasedataProp, consumer, false, this.getParent());
            }
            // Text fields come back with a null base prop, which createExtendFilterFields uses to
            // tell text fields from basedata fields.
            return new RegisterFlexPropertyArgs(dataEntityProperty, dimensionProp, basedataProp, entityType);
        }
    }

    private DynamicObject getBaseDataObjectValue(BasedataProp flexObjectProp, Object value, BiFunction<DynamicObjectType, Object, DynamicObject> loadReferenceData) {
        Object baseValue = null;
        // Integer ids are widened to Long before loading, e.g. 5 becomes 5L; any other value
        // passes unchanged.
        if (value instanceof Integer) {
            baseValue = Long.valueOf((Integer) value);
        } else {
            baseValue = value;
        }
        return loadReferenceData.apply((DynamicObjectType) flexObjectProp.getComplexType(), baseValue);
    }

    private Object[] flexBasePropValue(DynamicObject dataEntity, BasedataProp flexObjectProp, Object value, BiFunction<DynamicObjectType, Object, DynamicObject> loadReferenceData, BiConsumer<DynamicObject, Object[]> editListener) {
        // Loads the referenced basedata and swaps in its name-version data for the document when
        // both are present; the prop then builds the display array from it.
        DynamicObject baseDataObjectValue = getBaseDataObjectValue(flexObjectProp, value, loadReferenceData);
        if (dataEntity != null && baseDataObjectValue != null) {
            baseDataObjectValue = NameVersionService.getInstance().getNameVersionData(baseDataObjectValue, dataEntity);
        }
        String displayProperty = flexObjectProp.getDisplayProp();
        // Org and admin-org bases get a fixed org function id written onto the prop before the
        // array is built, so this call changes flexObjectProp.
        if ("bos_org".equals(flexObjectProp.getBaseEntityId())) {
            flexObjectProp.setOrgFuncId("15");
        } else if ("bos_adminorg".equals(flexObjectProp.getBaseEntityId())) {
            flexObjectProp.setOrgFuncId("01");
        }
        Object[] bindingBasedataValue = (Object[]) flexObjectProp.getBindingBasedataValue(baseDataObjectValue, displayProperty);
        // The edit listener receives the loaded object and the array; the array it sees is the one
        // returned.
        if (editListener != null) {
            editListener.accept(baseDataObjectValue, bindingBasedataValue);
        }
        return bindingBasedataValue;
    }

    private Map<String, String> getFlexValueMap(DynamicObject dataEntity) {

        // Reads this property's referenced row and parses its 'value' JSON into a map from field
        // key to value; it returns null when the row or its value is missing, so callers must
        // check.
        DynamicObject flexObject = (DynamicObject) getValue(dataEntity);
        IDataEntityProperty p1 = getDynamicComplexPropertyType().getProperty(VALUE);
        Object flexValue = null;
        if (flexObject != null) {
            flexValue = p1.getValue(flexObject);
        }
        if (flexValue != null) {
            return SerializationUtils.fromJsonString(flexValue.toString(), Map.class);
        } else {
            return null;
        }

    }

    public Map<String, Object> getQingValue(MainEntityType flexEntityType, DynamicObject v, BiFunction<DynamicObjectType, Object, DynamicObject> loadReferenceData) {
        Map<String, String> valueMap = getFlexValueMap(v);
        Map<String, Object> flexValueMap = new HashMap<>();
        // Missing JSON gives an empty map, not null.
        if (valueMap == null) return flexValueMap;

        for (IDataEntityProperty flexObjectProp : flexEntityType.getProperties()) {
            // Only basedata, assistant and text properties are considered; in the loop only
            // basedata fields add an entry.
            if (!(flexObjectProp instanceof BasedataProp) && !(flexObjectProp instanceof AssistantProp)
                    && !(flexObjectProp instanceof TextProp)) {
                continue;
            }
            // 弹性域的字段
            String[] keys = flexObjectProp.getName().split("__");
            // Property names carry the field key after '__', e.g. 'a__k1' looks up 'k1', so each
            // name must contain '__'.
            Object value = valueMap.get(keys[1]);
            if (value == null) continue;

            if (flexObjectProp instanceof BasedataProp) {
                DynamicObject baseDataObjectValue = getBaseDataObjectValue((BasedataProp) flexObjectProp, value, loadReferenceData);
                // Each basedata field key maps to the id, number and name of its loaded row.
                flexValueMap.put(keys[1], ((BasedataProp) flexObjectProp).getPropertiesValueMap(baseDataObjectValue, "id", "number", "name"));
            }
        }
        return flexValueMap;
    }

    private String getFlexValueString(DynamicObject dataEntity, IDataEntityProperty flexObjectProp, Map<String, String> valueMap, BiFunction<DynamicObjectType, Object, DynamicObject> loadReferenceData) {
        // 弹性域的字段
        String[] keys = flexObjectProp.getName().split("__");
        // Basedata fields render as 'caption:display' through getDisplayData and text fields as
        // 'caption:value'; a key absent from the map gives "".
        Object value = valueMap.get(keys[1]);
        if (value != null) {
            if (flexObjectProp instanceof BasedataProp) {// 基础资料|辅助资料
                Object[] arrValue = flexBasePropValue(dataEntity, (BasedataProp) flexObjectProp, value, loadReferenceData, null);
                return getDisplayData(arrValue, (BasedataProp) flexObjectProp);

            } else if (flexObjectProp instanceof TextProp) {// 数值
                return String.format(FORMAT, ((FieldProp) flexObjectProp).getDisplayName(), value.toString());
            }
        }
        return "";
    }

    private String getReportClientValue(DynamicObject dataEntity, List<IDataEntityProperty> properties, Map<String, String> valueMap, BiFunction<DynamicObjectType, Object, DynamicObject> loadReferenceData) {

        // Joins each supported field's text with ';' and keeps empty strings for absent values,
        // e.g. 'Color:Red;;Size:5'.
        if (valueMap == null) return "";
        // 拼接value String
        List<String> valueList = new ArrayList<>();
        for (IDataEntityProperty flexObjectProp : properties) {
            if (!(flexObjectProp instanceof BasedataProp) && !(flexObjectProp instanceof AssistantProp)
                    && !(flexObjectProp instanceof TextProp)) {
                continue;
            }
            valueList.add(getFlexValueString(dataEntity, flexObjectProp, valueMap, loadReferenceData));
        }
        return String.join(";", valueList);
    }

    public Object getReportValue(DynamicObject dataEntity, BiFunction<DynamicObjectType, Object, DynamicObject> loadReferenceData) {

        Map<String, String> valueMap = getFlexValueMap(dataEntity);
        if (valueMap == null) return "";

        // Properties are built from the keys of the stored map rather than from metadata, so their
        // order follows the parsed map.
        List<IDataEntityProperty> properties = new ArrayList<>(20);
        for (Map.Entry<String, String> entry : valueMap.entrySet()) {
            String key = entry.getKey();
            FlexProperty fp = FlexEntityMetaUtils.getFlexProperty(key);
            // Every stored key must resolve to a flex property, or a KDBizException names this
            // field and the key.
            if (fp == null) {
                throw new KDBizException(String.format(ResManager.loadKDString("%1$s的属性%2$s不存在。",
                        "FlexProp_9", BOS_ENTITY_METADATA, new Object[0]), this.getDisplayName(), key));
            }
            IDataEntityProperty prop = FlexEntityMetaUtils.createProperty("", fp);
            properties.add(prop);
        }

        return getReportClientValue(dataEntity, properties, valueMap, loadReferenceData);
    }

    private Map<String, Object> getFlexValueMap(DynamicObject dataEntity, IDataEntityProperty flexObjectProp, Map<String, String> valueMap, BiFunction<DynamicObjectType, Object, DynamicObject> loadReferenceData,
                                                BiConsumer<DynamicObject, Object[]> editListener) {

        // Each result map holds 'k' as the property name, 'v' as the value and 'alias' as the
        // display text.
        final String keyShort = "k";
        final String valueShort = "v";
        final String aliasShort = "alias";

        Map<String, Object> flexValueMap = new HashMap<>();

        // Missing JSON, or a field key absent from it, yields empty 'v' and 'alias' with the
        // property name still under 'k'.
        if (valueMap == null) {
            flexValueMap.put(keyShort, flexObjectProp.getName());
            flexValueMap.put(valueShort, "");
            flexValueMap.put(aliasShort, "");
        } else {
            // 弹性域的字段
            String[] keys = flexObjectProp.getName().split("__");
            Object value = valueMap.get(keys[1]);
            if (value != null) {
                if (flexObjectProp instanceof BasedataProp) {
                    flexValueMap.put(keyShort, flexObjectProp.getName());
                    Object[] arrValue = flexBasePropValue(dataEntity, (BasedataProp) flexObjectProp, value, loadReferenceData, editListener);

                    // A basedata array whose entries are all null or blank is reported as ""
                    // instead of the array.
                    boolean valIsNull = true;
                    for (Object v : arrValue) {
                        if (!(v == null || StringUtils.isBlank(v.toString()))) {
                            valIsNull = false;
                            break;
                        }
                    }
                    if (valIsNull) {
                        flexValueMap.put(valueShort, "");
                    } else {
                        flexValueMap.put(valueShort, arrValue);
                    }

                    // The alias is taken before appendCusDisplayValue changes arrValue, so the
                    // custom part is added to it once, e.g. 'Material:Steel' and 'S1' give
                    // 'Material:Steel,S1'. The array already stored under 'v' is the same object
                    // and so also gains the custom part.
                    String alias = getDisplayData(arrValue, (BasedataProp) flexObjectProp);
                    String cusDisplayValue = getCusDisplayValue((BasedataProp) flexObjectProp, keys[1], value, dataEntity, loadReferenceData);
                    if (StringUtils.isNotEmpty(cusDisplayValue)) {
                        alias = String.format(CUSDISPLAY_FORMAT, alias, cusDisplayValue);
                        // 应用自定义显示后，需要把自定义字段拼接到相应的值中
                        appendCusDisplayValue(arrValue, (BasedataProp) flexObjectProp, cusDisplayValue);
                    }

                    flexValueMap.put(aliasShort, alias);
                    return flexValueMap;
                } else if (flexObjectProp instanceof TextProp) {// 数值

                    flexValueMap.put(keyShort, flexObjectProp.getName());
                    flexValueMap.put(valueShort, value);

                    String alias = "";
                    // Text fields get an alias only for non-blank text, e.g. caption 'Size' and
                    // value '5' give 'Size:5'.
                    if (StringUtils.isNotBlank(value.toString())) {
                        alias = String.format(FORMAT, ((TextProp) flexObjectProp).getDisplayName(), value);
                    }
                    flexValueMap.put(aliasShort, alias);
                }
            } else {
                flexValueMap.put(keyShort, flexObjectProp.getName());
                flexValueMap.put(valueShort, "");
                flexValueMap.put(aliasShort, "");
            }
        }
        return flexValueMap;
    }

    // 获取弹性属性自定义值
    private String getCusDisplayValue(BasedataProp flexObjectProp, String fieldKey, Object value, DynamicObject dataEntity, BiFunction<DynamicObjectType, Object, DynamicObject> loadReferenceData) {
        // 找不到父弹性域时直接返回空
        if (flexObjectProp == null || flexObjectProp.getParent() == null) {
            return "";
        }
        // The parent must be a FlexEntityType. The custom display property comes from the first
        // FlexProperty whose flex field equals fieldKey, and stays "" when none matches.
        List<FlexProperty> flexProperties = ((FlexEntityType) flexObjectProp.getParent()).getFlexProperties();
        String cusDisp = "";
        for (FlexProperty flexProperty : flexProperties) {
            if (flexProperty.getFlexField().equals(fieldKey)) {
                cusDisp = flexProperty.getDisplayStyle().getCusDisplayProperty();
                break;
            }
        }

        String cusDispValue = "";
        // The row is loaded and name-versioned as in flexBasePropValue only when a custom property
        // is set and the value is non-null.
        if (StringUtils.isNotEmpty(cusDisp) && value != null) {
            DynamicObject baseDataObjectValue = getBaseDataObjectValue(flexObjectProp, value, loadReferenceData);
            if (dataEntity != null && baseDataObjectValue != null) {
                baseDataObjectValue = NameVersionService.getInstance().getNameVersionData(baseDataObjectValue, dataEntity);
            }
            // A failed read of the custom property counts as unset and leaves the result "".
            try {
                if (baseDataObjectValue != null) {
                    cusDispValue = baseDataObjectValue.getString(cusDisp);
                }
            } catch (Exception e) {
                // 取不到自定义显示属性的值时，按未设置处理，返回空
            }
        }
        return cusDispValue;
    }

    private List<Object> getFlexValue(DynamicObject dataEntity, List<IDataEntityProperty> properties, Map<String, String> valueMap, BiFunction<DynamicObjectType, Object, DynamicObject> loadReferenceData,
                                      BiConsumer<DynamicObject, Object[]> editListener) {

        List<Object> arr = new ArrayList<>();
        // Adds one map per supported property in the given order; other property kinds are
        // skipped, so indexes follow only the supported ones.
        for (IDataEntityProperty flexObjectProp : properties) {
            if (!(flexObjectProp instanceof BasedataProp) && !(flexObjectProp instanceof AssistantProp)
                    && !(flexObjectProp instanceof TextProp)) {
                continue;
            }
            arr.add(getFlexValueMap(dataEntity, flexObjectProp, valueMap, loadReferenceData, editListener));
        }
        return arr;
    }

    private String getDisplayData(Object[] arrValue, BasedataProp prop) {
        String alias = "";
        // [编码, 名称, , 长编码, 全名]
        // 值全为空时返回空
        if ((arrValue[0] != null && StringUtils.isNotBlank(arrValue[0].toString())) || (arrValue[1] != null && StringUtils.isNotBlank(arrValue[1].toString()))
                || (arrValue[3] != null && StringUtils.isNotBlank(arrValue[3].toString())) || (arrValue[4] != null && StringUtils.isNotBlank(arrValue[4].toString()))) {
            Object displayVal;
            // The display prop picks the part to show. Display 'number' with 'M01' under caption
            // 'Material' gives 'Material:M01', while 'simplename' or any unlisted key gives
            // 'Material:M01,Steel'.
            switch (prop.getDisplayProp()) {
                case NUMBER:
                    displayVal = arrValue[0];
                    break;
                case NAME:
                    displayVal = arrValue[1];
                    break;
                case LONG_NUMBER:
                    displayVal = arrValue[3];
                    break;
                case FULL_NAME:
                    displayVal = arrValue[4];
                    break;
                case NUMBER_AND_FULLNAME:
                    displayVal = String.format(CUSDISPLAY_FORMAT, arrValue[0], arrValue[4]);
                    break;
                case SIMPLE_NAME:
                default:
                    displayVal = String.format(CUSDISPLAY_FORMAT, arrValue[0], arrValue[1]);
                    break;
            }
            alias = String.format(FORMAT, prop.getDisplayName(), displayVal);
        }
        return alias;
    }

    public Object getValue(MainEntityType flexEntityType, DynamicObject dataEntity, BiFunction<DynamicObjectType, Object, DynamicObject> loadReferenceData) {
        // Same as the four-argument form with no edit listener.
        return getValue(flexEntityType, dataEntity, loadReferenceData, null);
    }

    /**
     * 获取弹性域各属性的值
     *
     * @param flexEntityType 弹性域实体类型
     * @param dataEntity     数据
     * @param loadReference  加载引用数据
     * @param editListener   基础资料值的编辑监听
     * @return Object
     */
    public Object getValue(MainEntityType flexEntityType, DynamicObject dataEntity, BiFunction<DynamicObjectType, Object,
            DynamicObject> loadReference, BiConsumer<DynamicObject, Object[]> editListener) {
        List<IDataEntityProperty> orderProperties;
        // A FlexEntityType supplies its ordered properties so the list follows its configured
        // order; other types use their property list as it stands.
        if (flexEntityType instanceof FlexEntityType) {
            orderProperties = ((FlexEntityType) flexEntityType).getOrderProperties();
        } else {
            orderProperties = flexEntityType.getProperties();
        }
        // The JSON map is parsed once and shared by every property; a missing map still yields one
        // empty entry per supported property.
        return getFlexValue(dataEntity, orderProperties, getFlexValueMap(dataEntity), loadReference, editListener);
    }

    /**
     * 扩展弹性属性
     */
    public List<IRegisterPropertyListener> extendFlexProperties(String entityName, IRegisterFlexPropertyListener registerPropertyListener) {
        List<IRegisterPropertyListener> registerPropertyListeners = new ArrayList<>();

        // 获取弹性域类型下的属性ID
        String sql = "select fid, fentryid from t_bas_flex_property where fid = ? ";
        SqlParameter parameter = new SqlParameter(":fid", java.sql.Types.INTEGER, this.flexTypeId);
        // Collects column 2 (fentryid) of each row as a Long property id for this flex type.
        List<Long> properties = DB.query(DBRoute.basedata, sql, new SqlParameter[] { parameter }, new ResultSetHandler<List<Long>>() {
            @Override
            public List<Long> handle(ResultSet rs) throws SQLException {
                List<Long> properties = new ArrayList<>(10);
                while (rs.next()) {
                    Long propertyId = rs.getLong(2);
                    properties.add(propertyId);
                }

                return properties;
            }
        });

        FlexType flexType = FlexEntityMetaUtils.getFlexType(this.getFlexTypeId());
        // With no properties nothing is built and an empty list is returned; the flex type is
        // already fetched at this point.
        if (properties.isEmpty()) return registerPropertyListeners;

        // A detached MainEntityType named entityName, with a string 'id' key, collects the
        // dimension properties.
        MainEntityType entityType = new MainEntityType();
        entityType.setName(entityName);
        // 主键
        DynamicSimpleProperty pk = new VarcharProp();
        pk.setName("id");
        pk.setPrimaryKey(true);
        entityType.addProperty(pk);

        // The field path is qualified by entry for the metadata request, e.g. 'entry.flex' or
        // 'entry.subentry.flex'.
        String fieldName = this.getName();
        // 如果父类是分录，则需要添加分录名称
        if (this.getParent() instanceof SubEntryType) {
            fieldName = this.getParent().getParent().getName() + "." + this.getParent().getName() + "." + fieldName;
        } else if (this.getParent() instanceof EntryType) {
            fieldName = this.getParent().getName() + "." + fieldName;
        }
        CreateFlexMetaArgs args = new CreateFlexMetaArgs(entityType.getName(), fieldName, this.getFlexTypeId(), properties);

        // Null metadata means the flex entity type could not be built, which throws metaNotFound
        // naming this field.
        MainEntityType flexEntityType = FlexEntityMetaUtils.getBasedataPropFlexEntityType(args);
        if (flexEntityType == null) {
            throw new KDException(BosErrorCode.metaNotFound, new Object[] { String.format(ResManager
                            .loadKDString("%s的弹性域类型没有构造成功", "FlexProp_5", BOS_ENTITY_METADATA, new Object[0]),
                    this.getName()) });
        }

        // The route key defaults to the basedata route unless the flex metadata carries its own.
        String dbRouteKey = DBRoute.basedata.getRouteKey();
        if (StringUtils.isNotEmpty(flexEntityType.getDBRouteKey())) {
            dbRouteKey = flexEntityType.getDBRouteKey();
        }

        for (IDataEntityProperty dataEntityProperty : flexEntityType.getProperties()) {
            // Properties with no display name are skipped before their names are parsed.
            if (dataEntityProperty.getDisplayName() == null) {
                continue;
            }
            // After the first two characters are dropped, the part after '__' is the field key.
            // propName joins this property's name and that key with '_', e.g. 'flex' and 'k1' give
            // 'flex_k1'.
            String[] keys = dataEntityProperty.getName().substring(2).split("__");
            String propName = this.getName() + '_' + keys[1];
            // Only text and basedata fields get through this call; any other kind throws
            // NotSupportedException here.
            DynamicObjectType dt = getFlexDataType(flexType, propName, dataEntityProperty, dbRouteKey);

            if (!((dataEntityProperty instanceof TextProp) || (dataEntityProperty instanceof BasedataProp))) {
                continue;
            }
            RegisterFlexPropertyArgs registerPropertyArgs = registerProperty(dt, propName, dataEntityProperty, entityType);

            // Each registration is wrapped in a listener that keeps its args, and the callback
            // below reads them back out.
            registerPropertyListeners.add(new FlexPropRegisterPropertyListener(registerPropertyArgs));

        }

        // Property indexes are built once, after every registration, without caching.
        entityType.createPropIndexsNoCache();

        // The callback runs only after the type is complete, once per registration, in field
        // order.
        if (registerPropertyListener != null) {
            for (IRegisterPropertyListener rListener : registerPropertyListeners) {
                if (rListener instanceof FlexPropRegisterPropertyListener) {
                    registerPropertyListener.registerProperty(((FlexPropRegisterPropertyListener) rListener).getRegisterFlexPropertyArgs());
                }
            }
        }

        return registerPropertyListeners;
    }

    @Override
    void initListProp(BasedataProp baseProp, EntityType billType) {
        // The list copy takes the flex type id, base property key and display prop, so baseProp
        // must be a FlexProp for the casts.
        super.initListProp(baseProp, billType);
        ((FlexProp) baseProp).setFlexTypeId(this.getFlexTypeId());
        ((FlexProp) baseProp).setBasePropertyKey(this.getBasePropertyKey());
        baseProp.setDisplayProp(this.getDisplayProp());
    }

    private void appendCusDisplayValue(Object[] arrValue, BasedataProp prop, String cusDisplayValue) {
        // [编码, 名称, , 长编码, 全名]
        // 值全为空时不拼接
        if ((arrValue[0] == null || StringUtils.isBlank(arrValue[0].toString())) && (arrValue[1] == null || StringUtils.isBlank(arrValue[1].toString()))
                && (arrValue[3] == null || StringUtils.isBlank(arrValue[3].toString())) && (arrValue[4] == null || StringUtils.isBlank(arrValue[4].toString()))) {
            return;
        }
        // Appends ',custom' to the slot the display prop shows, e.g. display 'name' with 'Steel'
        // and custom 'S1' gives 'Steel,S1'. Full name and number-and-fullname both extend the full
        // name slot, and simplename or any unlisted key extends the name slot.
        switch (prop.getDisplayProp()) {
            case NUMBER:
                arrValue[0] = String.format(CUSDISPLAY_FORMAT, arrValue[0], cusDisplayValue);
                break;
            case NAME:
                arrValue[1] = String.format(CUSDISPLAY_FORMAT, arrValue[1], cusDisplayValue);
                break;
            case LONG_NUMBER:
                arrValue[3] = String.format(CUSDISPLAY_FORMAT, arrValue[3], cusDisplayValue);
                break;
            case FULL_NAME:
            case NUMBER_AND_FULLNAME:
                arrValue[4] = String.format(CUSDISPLAY_FORMAT, arrValue[4], cusDisplayValue);
                break;
            case SIMPLE_NAME:
            default:
                arrValue[1] = String.format(CUSDISPLAY_FORMAT, arrValue[1], cusDisplayValue);
        }
    }
}
