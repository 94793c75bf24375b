/*
 * Collects filter conditions, each a map of single-element lists keyed FieldName, Compare, Left,
 * Right, Value and Logic, and turns them into FilterRow objects on a FilterObject, which then
 * yields a QFilter, a filter string and its description. With a FilterBuilderParameter, the
 * constructor reads SimpleFilterRows from the FilterCondition, takes their values from an
 * IFilterValueSetter, normalises them through buildFieldRow into fieldList, and parses that list
 * at once with setSchemeSetting. Rows added later through addFilterField go to fieldList or
 * addedFieldList, depending on hasSetSchemeSetting, and buildFilter parses them before delegating.
 * Parsing also sets the main-org, bill-status and used-status flags read by callers. The result
 * getters return null until buildFilter has run.
 */
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.format.CurrencyFormatObject;
import kd.bos.entity.format.DateFormatObject;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.format.NumberFormatObject;
import kd.bos.entity.format.TimeFormatObject;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BillStatusProp;
import kd.bos.entity.property.CreateExtendFilterFieldsResult;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.inte.api.IInteService;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ITimeService;
import kd.bos.service.IUserService;
import kd.bos.service.ServiceFactory;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * 过滤条件组装器。把页面传入的过滤条件解析后组装到 {@link FilterObject} 中，生成 QFilter 与过滤字符串。<br>
 * 每个过滤条件以 map 描述，键为：
 * <pre>
 *  FieldName、Compare、Left、Right、Value、Logic
 * </pre>
 * 1、构造参数统一通过 {@link FilterBuilderParameter} 传递<br>
 * 2、过滤值的取值逻辑由 {@link IFilterValueSetter} 提供<br>
 * 3、使用 model 构造时，通过 {@link ModelTypeFilterValueSetter} 从 model 取值<br>
 */
@SdkPublic
public class FilterBuilder {

    /**
     * Resource project name passed to ResManager.loadKDString when the localized "field does not
     * exist" message is built.
     */
    private static final String BOS_ENTITY_METADATA = "bos-entity-metadata";

    /**
     * Map key whose first element is the left bracket text of a row; a missing key or null element
     * becomes an empty string in appendFilterRow.
     */
    private static final String LEFT = "Left";

    private static final String RIGHT = "Right";

    /**
     * Map key whose first element is the logic joining this row to the next, given as AND/OR text
     * or 0/1; getFiledLogic turns it into a LogicOperate.
     */
    private static final String LOGIC = "Logic";

    /**
     * Main entity type of the filter. It drives the main-org and data-dimension checks, the flex
     * property lookup and the bill-status lookup, and it is the fallback type when a field has no
     * entity number.
     */
    MainEntityType dataType;

    /**
     * Entity types keyed by name. Each constructor seeds it with dataType, and buildFieldRow loads
     * other entity numbers through EntityMetadataCache only once and reuses them afterwards.
     */
    Map<String, MainEntityType> cachedDataTypes = new HashMap<>();

    /**
     * fieldList holds rows built before the first setSchemeSetting. addedFieldList holds rows
     * added after hasSetSchemeSetting became true, and buildFilter parses it after fieldList.
     */
    List<Map<String, List<Object>>> fieldList = new ArrayList<Map<String, List<Object>>>();
    List<Map<String, List<Object>>> addedFieldList = new ArrayList<Map<String, List<Object>>>();

    FilterObject filterObject;

    /**
     * Source of the SimpleFilterRows that initFilterField reads. It is only set by the
     * FilterBuilderParameter constructor, so builders made from a bare MainEntityType never reach
     * initFilterField.
     */
    FilterCondition filterCondition;

    ITimeService timeService;

    /**
     * Starts as the default instance and is replaced by the model's service or by setUserService.
     * It is handed to filterObject right before every build, so a replacement made after
     * construction still takes effect.
     */
    IUserService userService = IUserService.getDefInstance();

    /**
     * Supplies the raw values, or base-data ids, for each SimpleFilterRow. When it is a
     * DefaultFilterValueSetter, buildFieldRow also passes true to EntityTypeUtil.setCompareTypes.
     */
    IFilterValueSetter filterValueSetter;

    /**
     * Passed to FlexProp.createExtendFilterFields when flex fields are expanded, and fixed for the
     * life of the builder because initFlexField runs only once.
     */
    private boolean isFlexNeedNumberName;

    /**
     * Copied from filterObject's result by buildFilter; null before that unless setQFilter was
     * called.
     */
    QFilter qFilter;

    List<QFilter> qFilters= new ArrayList<>();

    /**
     * Element 0 of the result's filter group; filterStringDesc below is element 1.
     */
    String filterString;

    String filterStringDesc;

    /**
     * Set to true by buildFieldRow or parseMainOrgFilter when a row filters on the main business
     * org or the data-dimension field. Nothing in this class resets it, so it stays true across
     * later rebuilds.
     */
    boolean isContainMainOrg;

    /**
     * True when a main-org row carries no valid value, or when a list view contains any main-org
     * row; callers read it as "do not restrict the org range".
     */
    boolean isMainOrgNoLimit;

    boolean isContainBillStatus;

    boolean isContainUsedStatus;

    /**
     * 字段名称与自定义比较类型的映射
     */
    private Map<String, List<CompareType>> fieldCompareTypeMap = new HashMap<String, List<CompareType>>(16);

    /**
     * Becomes true at the end of the FilterBuilderParameter constructor. From then on
     * addFilterField writes to addedFieldList instead of fieldList, and buildFilter parses that
     * list after fieldList when it is not empty.
     */
    private boolean hasSetSchemeSetting = false;

    /**
     * 客户端选中的弹性域字段
     */
    private Set<String> flexFields = new HashSet<>(16);


    /**
     * 弹性域字段经过FlexProp.createExtendFilterFields()后生成的扩展过滤字段结果
     */
    private Map<String, CreateExtendFilterFieldsResult> flexPropExtendResultMap = new HashMap<>(16);

    /**
     * 转换为id字段后的字段名与原字段名的映射
     */
    private Map<String, String> convertFieldsMap = new HashMap<>(16);

    /**
     * 是否来自列表头过滤，或者标题头过滤引起重新加载
     */
    private boolean isFromHeader = false;

    /**
     * Column descriptions handed to BaseCompareTypeConverter.create for every parsed row; empty
     * unless setColumnDescMap replaces it.
     */
    private Map<String, AbstractColumnDesc> columnDescMap = new HashMap<>(0);

    public void setColumnDescMap(Map<String, AbstractColumnDesc> columnDescMap) {
        this.columnDescMap = columnDescMap;
    }

    /**
     * The flag is forwarded to BaseCompareTypeConverter.create, so it must be set before rows are
     * parsed by setSchemeSetting or buildFilter.
     */
    public void setFromHeader(boolean fromHeader) {
        isFromHeader = fromHeader;
    }

    /**
     * Filled by parseSchemeSettingRow when a field is converted to its id field; the key is the id
     * field name and the value is the name it replaced.
     */
    public Map<String, String> getConvertFieldsMap() {
        return convertFieldsMap;
    }

    /**
     * Filled by initFlexField, one entry per flex field name that resolved to a FlexProp.
     */
    public Map<String, CreateExtendFilterFieldsResult> getFlexPropExtendResultMap() {
        return flexPropExtendResultMap;
    }

    /**
     * Has effect only before initFlexField has run, because expansion happens once. The
     * FilterBuilderParameter constructor replaces this set with the parameter's set.
     */
    public void addFlexField(String flexField) {
        this.flexFields.add(flexField);
    }

    /**
     * Delegates to filterObject; the list reflects whatever rows and fields the FilterObject
     * currently holds.
     */
    public List<String> getUsedFilterFields() {
        return this.filterObject.getSelectFields();
    }

    public List<String> getUsedFilterFieldsWithNotCompare() {
        return this.filterObject.getSelectFieldsWithNotCompare();
    }
    
    /**
     * 获取字段的自定义比较类型
     *
     * @return 字段名称与自定义比较类型的映射
     */
    @SdkInternal
    public Map<String, List<CompareType>> getFieldCompareTypeMap() {
        return fieldCompareTypeMap;
    }

    /**
     * 设置字段的自定义比较类型
     *
     * @param fieldCompareTypeMap 字段名称与自定义比较类型的映射
     */
    @SdkInternal
    public void setFieldCompareTypeMap(Map<String, List<CompareType>> fieldCompareTypeMap) {
        this.fieldCompareTypeMap = fieldCompareTypeMap;
    }

    /**
     * 新增字段的自定义比较类型
     *
     * @param fieldName 字段名称
     * @param compareTypes 比较类型
     */
    public void addCustomCompareTypes(String fieldName, List<CompareType> compareTypes) {
        // Appends to any list already registered for the field, changing it in place, and keeps
        // duplicates. Adding the same type twice leaves two entries.
        List<CompareType> compareTypes1 = fieldCompareTypeMap.get(fieldName);
        if (compareTypes1 == null) {
            compareTypes1 = new ArrayList<>(10);
        }
        compareTypes1.addAll(compareTypes);
        fieldCompareTypeMap.put(fieldName, compareTypes1);
    }

    /**
     * 判断组装完成的filter，是否包含mainOrg 。
     *
     * @return <br>
     *         true 过滤条件包含了主业务组织 <br>
     *         false 过滤条件未包含主业务组织
     */
    public boolean isContainMainOrg() {
        return isContainMainOrg;
    }

    public boolean isMainOrgNoLimit() {
        return isMainOrgNoLimit;
    }

    /**
     * 判断组装完成的filter，是否包含单据状态
     *
     * @return <br>
     *         true 过滤条件包含了单据状态 <br>
     *         false 过滤条件未包单据状态
     */
    public boolean isContainBillStatus() {
        return isContainBillStatus;
    }

    /**
     * 标记过滤数据包含了单据状态，请自己判断正不正确
     *
     * @param isContainBillStatus isContainBillStatus
     */
    @SdkInternal
    @Deprecated
    public void setContainBillStatus(boolean isContainBillStatus) {
        this.isContainBillStatus = isContainBillStatus;
    }

    /**
     * 判断组装完成的filter，是否包含可使用状态
     *
     * @return <br>
     *         true 过滤条件包含了可使用状态 <br>
     *         false 过滤条件未包含可使用状态
     */
    public boolean isContainUsedStatus() {
        return isContainUsedStatus;
    }

    /**
     * 标记过滤数据包含了可使用状态，请自己判断正不正确
     *
     * @param isContainUsedStatus isContainUsedStatus
     */
    @SdkInternal
    @Deprecated
    public void setContainUsedStatus(boolean isContainUsedStatus) {
        this.isContainUsedStatus = isContainUsedStatus;
    }

    /**
     * 获得组装后的qFilter 。
     *
     * @return 组装后的qFilter对象
     */
    public QFilter getQFilter() {
        return qFilter;
    }

    /**
     * 设置qFilter
     *
     * @param qFilter qFilter
     */
    @SdkInternal
    public void setQFilter(QFilter qFilter) {
        this.qFilter = qFilter;
    }


    /**
     * 获得组装后的返回值
     *
     * @return 组装后的filterString
     */
    public String getFilterString() {
        return filterString;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }


    public String getFilterStringDesc() {
        return filterStringDesc;
    }

    /**
     * 设置ITimeService
     *
     * @param timeService timeService
     */
    @Deprecated
    @SdkInternal
    public void setTimeService(ITimeService timeService) {
        this.timeService = timeService;
    }

    /**
     * 设置用户服务
     *
     * @param userService userService
     */
    public void setUserService(IUserService userService) {
        this.userService = userService;
    }

    /**
     * 获取当前的filterobject对象。
     *
     * @return FilterObject 具体可以自己进行设置
     */
    public FilterObject getFilterObject() {
        return filterObject;
    }

    /**
     * 设置当前的filterobject对象。
     *
     * @param filterObject filterObject
     */
    public void setFilterObject(FilterObject filterObject) {
        this.filterObject = filterObject;
    }

    /**
     * 使用主业务类型进行构建，这个不会进行 filterValueSetter的分析。 如果使用需要自己设置FilterCondtion
     *
     * @param dataType 主业务类型
     */
    public FilterBuilder(MainEntityType dataType) {
        // Same as the two-argument form with input checking switched on.
        this(dataType, true);
    }

    /**
     * 使用主业务类型进行构建，这个不会进行 filterValueSetter的分析。 如果使用需要自己设置FilterCondtion
     *
     * @param dataType     主业务类型
     * @param filterObject filterobj
     */
    public FilterBuilder(MainEntityType dataType, FilterObject filterObject) {
        // The delegated constructor builds a FilterObject, which is then replaced by the given
        // one. The given object gets input checking forced on, but FilterMetadata is not set on it
        // here.
        this(dataType, true);
        this.filterObject = filterObject;
        this.filterObject.setCheckInput(true);
    }

    /**
     * 使用主业务类型进行构建，这个不会进行 filterValueSetter的分析。 如果使用需要自己设置FilterCondtion
     *
     * @param dataType     主业务类型
     * @param isCheckInput 检测输入
     */
    public FilterBuilder(MainEntityType dataType, boolean isCheckInput) {
        // No FilterCondition is stored here, so conditions must come from addFilterField or
        // setSchemeSetting before buildFilter is called.
        this.filterObject = new FilterObject(dataType, isCheckInput);
        this.filterObject.setFilterMetaData(FilterMetadata.get());
        this.filterObject.setCheckInput(isCheckInput);
        this.dataType = dataType;
        cachedDataTypes.put(dataType.getName(), dataType);
    }

    /**
     * 根据 filterCondition对象生成的filterBuilder
     *
     * @param dataType        元数据
     * @param filterCondition 过滤条件对象
     */
    public FilterBuilder(MainEntityType dataType, FilterCondition filterCondition) {
        // Delegates with input checking on and no predefined filter fields.
        this(dataType, filterCondition, true, null);
    }

    /**
     * 根据 filterCondition对象生成的filterBuilder
     *
     * @param dataType        元数据
     * @param filterCondition 过滤条件对象
     * @param isCheckInput    是否检测用户输入
     */
    public FilterBuilder(MainEntityType dataType, FilterCondition filterCondition, boolean isCheckInput) {
        this(new FilterBuilderParameter(dataType, filterCondition).setCheckInput(isCheckInput));
    }

    /**
     * 根据 filterCondition对象生成的filterBuilder
     *
     * @param dataType        元数据
     * @param filterCondition 过滤条件对象
     * @param isCheckInput    是否检测用户输入
     * @param filterFields    需要过滤的字段信息
     */
    public FilterBuilder(MainEntityType dataType, FilterCondition filterCondition, boolean isCheckInput,
            List<FilterField> filterFields) {
        this(new FilterBuilderParameter(dataType, filterCondition).setCheckInput(isCheckInput).
            setFilterFields(filterFields));
    }


    /**
     * 根据model生成 filterbuilder，过滤值从model中获取。
     *
     * @param dataType        主实体类型
     * @param filterCondition 过滤条件
     * @param model           数据模型
     */
    public FilterBuilder(MainEntityType dataType, FilterCondition filterCondition, IDataModel model) {
        // Values are read from the model through ModelTypeFilterValueSetter.
        this(new FilterBuilderParameter(dataType, filterCondition).
            setFilterValueSetter(new ModelTypeFilterValueSetter(model)));
        // The model's services are assigned after the delegated constructor has already parsed the
        // rows. They are still used, because buildFilter hands userService to filterObject only at
        // build time.
        this.timeService = model.getService(ITimeService.class);
        this.userService = model.getService(IUserService.class);
    }


    /**
     * 根据过滤值设置对象生成 filterbuilder。
     *
     * @param dataType          主实体类型
     * @param filterCondition   过滤条件
     * @param filterValueSetter 过滤值设置对象
     * @param isCheckInput      是否检测用户输入
     * @param filterFields      需要过滤的字段信息
     */
    public FilterBuilder(MainEntityType dataType, FilterCondition filterCondition, IFilterValueSetter filterValueSetter,
            boolean isCheckInput, List<FilterField> filterFields) {
        this(new FilterBuilderParameter(dataType, filterCondition).
            setFilterValueSetter(filterValueSetter).
            setCheckInput(isCheckInput).
            setFilterFields(filterFields));
    }

    /**
     * Copied onto every FilterRow created by appendFilterRow. Only the FilterBuilderParameter
     * constructor changes it.
     */
    private boolean isNeedParse = true;


    /**
     * Returns null for a blank name, and also for a name not registered in the FilterObject's
     * field map. It never creates a field, unlike the overload that takes a MainEntityType.
     */
    public static FilterField getFilterField(FilterObject filterObject, String fieldName) {
        if (StringUtils.isBlank(fieldName)) {
            return null;
        }
        return filterObject.getAllFilterFields().get(fieldName);
    }


    /**
     * 使用FilterBuilderParameter
     *
     * @param filterBuilderParameter 构造初参数
     */
    public FilterBuilder(FilterBuilderParameter filterBuilderParameter) {
        // The order matters. Predefined fields are added before initFilterField so its lookups
        // find them, and flexFields is taken from the parameter before initFlexField expands it.
        // The rows are then parsed right away as a non-list filter, and the flag is set so that
        // later additions go to addedFieldList.
        this.filterCondition = filterBuilderParameter.getFilterCondition();
        this.filterValueSetter = filterBuilderParameter.getFilterValueSetter();
        this.filterObject = new FilterObject(filterBuilderParameter.getDataType(), filterBuilderParameter.isCheckInput());
        this.filterObject.setFilterMetaData(FilterMetadata.get());
        this.filterObject.setCheckInput(filterBuilderParameter.isCheckInput());
        this.dataType = filterBuilderParameter.getDataType();
        cachedDataTypes.put(filterBuilderParameter.getDataType().getName(), filterBuilderParameter.getDataType());

        this.isNeedParse = filterBuilderParameter.isNeedParse();
        this.flexFields = filterBuilderParameter.getFlexFields();
        if (filterBuilderParameter.getFilterFields() != null) {
            this.filterObject.addFields(filterBuilderParameter.getFilterFields());
        }
        this.isFlexNeedNumberName = filterBuilderParameter.isFlexNeedNumberName();
        initFilterField(filterBuilderParameter);
        setSchemeSetting(fieldList, false);
        hasSetSchemeSetting = true;
    }

    /**
     * 把逻辑值（AND/OR 或 0/1）转换为逻辑运算符。
     *
     * @param value 逻辑值
     * @return 获得对应的逻辑值，无法识别时为AND
     */
    @SdkInternal
    public static LogicOperate getFiledLogic(Object value) {
        // Examples: null gives AND; "OR" gives OR and "1" gives OR; "0", "2" and "or" all give
        // AND. The text match uses equals against the enum's string form, so it is case-sensitive.
        LogicOperate logicOperate;
        if (value == null) {
            return LogicOperate.AND;
        }
        if (!StringUtils.isNumeric(value.toString())) {
            // 按AND/OR文本解析
            if (value.equals(LogicOperate.AND.toString())) {
                logicOperate = LogicOperate.AND;
            } else if (value.equals(LogicOperate.OR.toString())) {
                logicOperate = LogicOperate.OR;
            } else {
                logicOperate = LogicOperate.AND;
            }
        } else {
            // 按0/1解析
            int index = Integer.parseInt(value.toString());
            if (index == 0) {
                logicOperate = LogicOperate.AND;
            } else if (index == 1) {
                logicOperate = LogicOperate.OR;
            } else {
                // 默认为And 比较合适
                logicOperate = LogicOperate.AND;
            }
        }
        return logicOperate;

    }

    /**
     * 根据前台的字段名称和对比值。查出 可行的CompareTyoe
     *
     * @param fieldName        获得字段名称。
     * @param filterField      过滤字段
     * @param compare          比较符
     * @param fieldCompareTypeMap 自定义比较类型
     * @return 获得最终运算符
     */
    @SdkInternal
    public static CompareType getCompareType(String fieldName, FilterField filterField, String compare, Map<String,
            List<CompareType>> fieldCompareTypeMap) {
        // Resolution, including lookup of custom compare types in fieldCompareTypeMap, is left
        // entirely to BaseCompareTypeConverter.
        return BaseCompareTypeConverter.getCompareType(fieldName, filterField, compare, fieldCompareTypeMap);
    }

    /**
     * 追加过滤条件
     * @param dct map
     * @param filterField 过滤条件
     * @param newValueList 过滤值
     * @param compareType 比较操作符
     * @return 返回过滤条件 {@link FilterRow}
     */
    private FilterRow appendFilterRow(Map<String, List<Object>> dct, FilterField filterField,
        List<String> newValueList, CompareType compareType) {

        // Only the first element of each list is read. A missing Left or Right becomes an empty
        // string, and a missing Logic becomes "0", which getFiledLogic maps to AND.
        String left =
                dct.get(LEFT) == null ? ""
                        : (dct.get(LEFT).get(0) == null ? "" : dct.get(LEFT).get(0).toString());
        String right =
                dct.get(RIGHT) == null ? ""
                        : (dct.get(RIGHT).get(0) == null ? "" : dct.get(RIGHT).get(0).toString());
        final String logic =
                dct.get(LOGIC) == null ? "0"
                        : (dct.get(LOGIC).get(0) == null ? "0" : dct.get(LOGIC).get(0).toString());
        // The row is added to filterObject and also returned, so setSchemeSetting can adjust its
        // brackets and logic afterwards.
        FilterRow filterRow =
                new FilterRow(filterField.getMainType(), filterObject, filterField, left, compareType, newValueList, right,
                        getFiledLogic(logic));
        filterRow.setNeedParse(isNeedParse);
        filterObject.getFilterRows().add(filterRow);
        return filterRow;
    }

    /**
     * 用户选定的主业务组织id
     */
    List<Long> selectedMainOrgIds = new ArrayList<>();

    @SdkInternal
    public List<Long> getSelectedMainOrgIds() {
        return selectedMainOrgIds;
    }

    @Deprecated
    @SdkInternal
    public void setSelectedMainOrgIds(List<Long> selectedMainOrgIds) {
        this.selectedMainOrgIds = selectedMainOrgIds;
    }

    /**
     * 解析一条过滤条件，并追加到filterObject中
     *
     * @param dct  map
     * @param mainOrgProp 主要的业务组织属性
     * @param billStatusProp 单据状态属性
     * @param isList 是否为列表
     * @param userFormat 用户格式
     * @return 追加的过滤条件，无效时返回null
     */
    private FilterRow parseSchemeSettingRow(Map<String, List<Object>> dct, MainOrgProp mainOrgProp,
        BillStatusProp billStatusProp, boolean isList, FormatObject userFormat) {

        // FieldName must be present with a first element, because it is read without a null check.
        // An unregistered name makes the row be skipped.
        final String fieldName = dct.get("FieldName").get(0).toString();

        FilterField filterField = getFilterField(filterObject, fieldName);
        if (filterField == null) {
            return null;
        }
        // 实时刷新过来的有可能是Query_Compare
        if (dct.get("Compare") == null || dct.get("Compare").isEmpty()) {
            // The default EQUAL id is written back into the caller's map, so the map is changed in
            // place.
            dct.put("Compare", Collections.singletonList(CompareTypeEnum.EQUAL.getId()));
        }
        String compare = dct.get("Compare").get(0).toString();
        // A non-null first Query_Compare element takes precedence over Compare.
        final List<Object> queryCompare = dct.get("Query_Compare");
        if (queryCompare != null && queryCompare.size() > 0 && queryCompare.get(0) != null) {
            compare = queryCompare.get(0).toString();
        }
        CompareType compareType = getCompareType(fieldName, filterField, compare, this.fieldCompareTypeMap);

        List<Object> valueList = dct.get("Value");
        // Ids come from "Id", then "id". A "Query_Id" key overrides both whenever it is present,
        // even when its value is null.
        List<Object> idList = dct.get("Id");
        if (idList == null) {
            idList = dct.get("id");
        }
        if (dct.containsKey("Query_Id")) {
            idList = dct.get("Query_Id");
        }

        // The row switches to the field's id column in two cases. In the first, ids were supplied
        // and the operator is =, <>, IN or NOT IN. In the second, a list view has no ids and
        // filters the number or name of a base-data field with ISNULL or ISNOTNULL. In either case
        // the ids, possibly null, become the values.
        if (idList != null &&
            ("=".equals(compareType.getOperate()) ||
             "<>".equals(compareType.getOperate()) ||
             "IN".equals(compareType.getOperate()) ||
             "Not IN".equals(compareType.getOperate()) ||
             "NOT IN".equals(compareType.getOperate())) || (idList == null && isList
            && filterField.getSrcFieldProp() instanceof IBasedataField
            && ("number".equals(filterField.getFieldProp().getName()) || "name"
                .equals(filterField.getFieldProp().getName()))
            && ("ISNULL".equals(compareType.getValue()) || "ISNOTNULL".equals(compareType.getValue())))) {
            String preFieldName = filterField.getFieldName();
            filterField = filterField.convertToId();
            convertFieldsMap.put(filterField.getFieldName(), preFieldName);
            valueList = idList;
        }

        // Valid values are extracted after the id swap, so they come from the ids when a
        // conversion happened.
        List<String> newValueList = FilterUtil.getValidValues(valueList);

        // Flags are evaluated before the empty-value check below. A main-org row without values
        // therefore still marks isContainMainOrg and isMainOrgNoLimit even though the row is
        // dropped.
        boolean isContainMainOrg = parseMainOrgFilter(mainOrgProp, filterField, newValueList);
        // 如果为列表，包含主业务组织过滤时不限制组织范围
        if (isContainMainOrg && isList) {
            isMainOrgNoLimit = true;
        }

        // Bill status is recognised by comparing the source property name with the bill entity's
        // configured status property.
        if (billStatusProp != null && StringUtils.isNotBlank(filterField.getSrcFieldProp()) &&
            filterField.getSrcFieldProp().getName().equals(billStatusProp.getName())) {
            isContainBillStatus = true;
        }

        // 如果是单据类型并且使用了可使用的属性
        if (dataType instanceof BillEntityType && StringUtils.isNotBlank(filterField.getSrcFieldProp()) &&
            "enable".equalsIgnoreCase(filterField.getSrcFieldProp().getName())) {
            isContainUsedStatus = true;
        }

        // A comparison that needs input but has no valid values yields no row.
        if (compareType.isNeedInput()) {
            if (newValueList.isEmpty()) {
                return null;
            }
        }
        // A ClientCompare entry overrides the compare text given to the converter; otherwise the
        // Compare or Query_Compare text is used.
        List<Object> clientCompareList = dct.get("ClientCompare");
        String clientCompare = compare;
        if (clientCompareList != null) {
            clientCompare = clientCompareList.get(0).toString();

        }
        // The converter can rewrite the compare type using the user format, the header flag and
        // the column descriptions. A null result drops the row.
        BaseCompareTypeConverter baseCompareTypeConverter = BaseCompareTypeConverter
            .create(compareType, fieldName, filterField, clientCompare, fieldCompareTypeMap, isFromHeader,
                columnDescMap, userFormat);
        compareType = baseCompareTypeConverter.convert(newValueList, valueList);
        if (compareType == null) {
            return null;
        }

        return appendFilterRow(dct, filterField, newValueList, compareType);
    }

    /**
     * 判断过滤字段是否为主业务组织（或数据维度字段）。
     * 
     * @param mainOrgProp 主业务组织属性，可能为null
     * @param valueList 用户选中的组织ids
     * @param filterField 对应的字段
     * @return 是否为主业务组织过滤
     */
    private boolean parseMainOrgFilter(MainOrgProp mainOrgProp, final FilterField filterField,
        List<String> valueList) {
        // The data-dimension field replaces the main-org property only when function control is on
        // and the key is non-blank and not the literal text "null".
        String dimFldKey = dataType.getPermissionControlType().getDataDimensionField();
        boolean isControlFuction = dataType.getPermissionControlType().isControlFunction();
        boolean isUseDimField = isControlFuction && StringUtils.isNotBlank(dimFldKey) && !"null".equals(dimFldKey);
        // 普通的组织关联业务属性
        if (!isUseDimField) {
            if (mainOrgProp != null && filterField.getSrcFieldProp().getName().equals(mainOrgProp.getName())) {
                isContainMainOrg = true;
                // An empty selection means the user filtered on the org without choosing one,
                // which is treated as no org limit.
                if (valueList.isEmpty()) {
                    isMainOrgNoLimit = true;
                }
                return true;
            }
        } else {
            // 如果有维度字段，那么改为按维度字段判断
            if (filterField.getSrcFieldProp().getName().equals(dimFldKey)) {
                isContainMainOrg = true;
                if (valueList.isEmpty()) {
                    isMainOrgNoLimit = true;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * FilterBuilderParameter 的构建统一在这里解析
     *
     * @param filterBuilderParameter 构造参数
     */
    private void initFilterField(FilterBuilderParameter filterBuilderParameter) {
        // Assumes filterCondition is set, so only the FilterBuilderParameter constructor calls
        // this.
        final List<SimpleFilterRow> filterRows = this.filterCondition.getFilterRow();

        // Flex fields are expanded first so that flexExpandKeys is filled before the per-row
        // checks below.
        if (!filterRows.isEmpty()) {
            initFlexField(filterBuilderParameter.isFlexNeedNumberName());
        }

        for (SimpleFilterRow simpleFilterRow : filterRows) {
            FilterField filterField = filterObject.getAllFilterFields().get(simpleFilterRow.getFieldName());
            // A field missing from filterObject is created from the entity type but not registered
            // here; buildFieldRow registers it when it resolves the name again.
            if (filterField == null) {
                filterField = FilterField.create(filterBuilderParameter.getDataType(), simpleFilterRow.getFieldName());
            }
            List<Object> fieldValue = filterValueSetter.getFieldValue(simpleFilterRow);
            // Base-data ids replace the ordinary values only when the resolved field is the
            // primary key under a base-data parent, and either the parameter asks for ids or the
            // field came from flex expansion.
            if (filterField != null && (filterBuilderParameter.isNeedParseBaseDataIds()
                // 弹性域展开字段强制取基础资料id
                || flexExpandKeys.contains(filterField.getFieldName())) && filterField.getLatestParent()
                instanceof IBasedataField && filterField.getFieldProp() instanceof PKFieldProp) {
                fieldValue = filterValueSetter.getBaseDataFieldIds(simpleFilterRow);
            }
            Map<String, List<Object>> fMap = buildFieldRow(simpleFilterRow.getFieldName(),
                String.valueOf(simpleFilterRow.getCompareType()),
                simpleFilterRow.getLeftBracket(),
                simpleFilterRow.getRightBracket(),
                fieldValue,
                simpleFilterRow.getLogic(),
                simpleFilterRow.getEntityNumber());
            // Rows with a blank name or compare, or with a compare that needs input but has no
            // valid value, come back null and are skipped.
            if (fMap != null) {
                fieldList.add(fMap);
            }
        }
    }


    /**
     * 对浏览视图中的filter列表进行设置。这个你只需要取出filterContainer中的数据，再根据fieldName取到相应的字段值
     * 调用这个函数就可以了。
     *
     * @param filterList 浏览视图中的filter列表
     * @param isList     是否为列表,不是列表才需要初始化flex
     */
    @SdkInternal
    public final void setSchemeSetting(List<Map<String, List<Object>>> filterList, boolean isList) {
        // Delegates with no additional AND list.
        setSchemeSetting(filterList, isList, null);
    }

    // 获取用户信息系统服务-获取用户定义的格式
    private FormatObject getUserFormat(Long userID) {
        Map<String, Object> userFormat = new HashMap<String, Object>();
        IInteService inteService = (IInteService)ServiceFactory.getService(IInteService.class);
        userFormat = inteService.getUserFormat(userID);
        DynamicObject userTimeArea = inteService.getUserTimezone(userID);

        if (userTimeArea == null) {
            userTimeArea = inteService.getSysTimezone();
        }
        String timeArea = userTimeArea == null ? null : userTimeArea.getString("number");
        FormatObject userFormatObject = packFormatObject(userFormat, timeArea);
        return userFormatObject;
    }

    // 封装用户格式信息对象
    private static FormatObject packFormatObject(Map<String, Object> format, String timeArea) {
        // Each non-empty sub-format map becomes its typed object through a JSON round trip. The
        // three sub-format maps are read without null checks, so the service result must contain
        // them.
        FormatObject result = new FormatObject();
        Map<String, Object> numberFormat = (Map<String, Object>)format.get("numberFormat");
        Map<String, Object> timeFormat = (Map<String, Object>)format.get("timeFormat");
        Map<String, Object> currencyFormat = (Map<String, Object>)format.get("currencyFormat");

        if (!numberFormat.isEmpty()) {
            String fmt = SerializationUtils.toJsonString(numberFormat);
            result.setNumberFormat(SerializationUtils.fromJsonString(fmt, NumberFormatObject.class));
        }
        if (!timeFormat.isEmpty()) {
            String fmt = SerializationUtils.toJsonString(timeFormat);
            result.setTimeFormat(SerializationUtils.fromJsonString(fmt, TimeFormatObject.class));
            result.getTimeFormat().setTimeArea(timeArea);
            result.getTimeFormat().setLocaleStr((String)format.get("locale"));
        }

        if (!currencyFormat.isEmpty()) {
            String fmt = SerializationUtils.toJsonString(currencyFormat);
            result.setCurrencyFormat(SerializationUtils.fromJsonString(fmt, CurrencyFormatObject.class));
        }

        // The date format is built only from a non-empty pattern, and it gets the same time area
        // and locale as the time format.
        String dateFormat = (String)format.get("dateFormat");
        if (StringUtils.isNotEmpty(dateFormat)) {
            DateFormatObject dateFormatObject = new DateFormatObject(dateFormat);
            dateFormatObject.setTimeArea(timeArea);
            dateFormatObject.setLocaleStr((String)format.get("locale"));
            result.setDateFormat(dateFormatObject);
        }

        return result;
    }

    @SdkInternal
    public final void setSchemeSetting(List<Map<String, List<Object>>> filterList, boolean isList,
        List<Map<String, List<Object>>> andFilterList) {
        // Existing rows are always cleared first. After this call filterObject holds only the rows
        // parsed from the lists passed now, and it is left empty when both lists are empty.
        this.filterObject.getFilterRows().clear();
        if ((filterList == null || filterList.isEmpty()) && (andFilterList == null || andFilterList.isEmpty())) {
            return;
        }
        // Flex fields are expanded only for non-list callers; for lists they must already be
        // registered.
        if (!isList) {
            initFlexField(isFlexNeedNumberName);
        }
        // Main-org and bill-status properties exist only for bill entities; for other types both
        // stay null and those checks are skipped.
        MainOrgProp mainOrgProp = null;
        BillStatusProp billStatusProp = null;
        if (this.dataType instanceof BillEntityType) {
            BillEntityType billEntityType = (BillEntityType)this.dataType;
            mainOrgProp = billEntityType.getMainOrgProperty();
            if (StringUtils.isNotBlank(billEntityType.getBillStatus())) {
                billStatusProp =
                    (BillStatusProp)billEntityType.findProperty(billEntityType.getBillStatus());
            }
        }
        // The current request user's format is loaded on every call, before any row is parsed.
        FormatObject userFormat = getUserFormat((RequestContext.get().getCurrUserId()));
        List<FilterRow> filterRows;
        if (filterList == null || filterList.isEmpty()) {
            filterRows = new ArrayList<>(0);
        } else {
            // Rows from both lists are already added to filterObject by appendFilterRow; these
            // local lists only track them so brackets and logic can be adjusted.
            filterRows = new ArrayList<>(filterList.size());
            for (Map<String, List<Object>> dct : filterList) {
                FilterRow filterRow = parseSchemeSettingRow(dct, mainOrgProp, billStatusProp, isList, userFormat);
                if (filterRow != null) {
                    filterRows.add(filterRow);
                }
            }
        }
        List<FilterRow> secondFilterRows;
        if (andFilterList == null || andFilterList.isEmpty()) {
            secondFilterRows = new ArrayList<>(0);
        } else {
            secondFilterRows = new ArrayList<>(andFilterList.size());
            for (Map<String, List<Object>> dct : andFilterList) {
                FilterRow filterRow = parseSchemeSettingRow(dct, mainOrgProp, billStatusProp, isList, userFormat);
                if (filterRow != null) {
                    secondFilterRows.add(filterRow);
                }
            }
        }
        // 存在附加条件时，把原条件整体加括号后以AND连接
        int size = filterRows.size();
        if (size > 1 && !secondFilterRows.isEmpty()) {
            for (int i = 0; i < size; i++) {
                FilterRow filterRow = filterRows.get(i);
                if (filterRow != null) {
                    if (i == 0) {
                        filterRow.setLeftBracket('(' + filterRow.getLeftBracket());
                    } else if (i == size - 1) {
                        filterRow.setRightBracket(filterRow.getRightBracket() + ')');
                        filterRow.setLogic(LogicOperate.AND);
                    }
                }
            }
        } else {
            // With one original row no brackets are needed; its logic is set to AND so that the
            // extra rows are ANDed to it.
            if (size == 1 && !secondFilterRows.isEmpty()) {
                FilterRow filterRow = filterRows.get(0);
                if (filterRow != null) {
                    filterRow.setLogic(LogicOperate.AND);
                }
            }
        }
    }

    /**
     * 把基础资料字段的 ISNULL 过滤行，转化为对应字段 = 0 的过滤行
     * 
     * @param filterRow FilterRow
     * @param filterObject filterObject
     * @param filterField filterField
     * @return List<FilterRow>
     */
    @SdkInternal
    public static List<FilterRow> convertIsNullFilterRow(FilterRow filterRow, FilterObject filterObject,
        FilterField filterField) {
        // Returns an empty list unless the row is a no-input ISNULL on a BasedataProp field and
        // the field offers an "=" compare type that is not itself ISNULL. In that case it returns
        // one row with the same brackets and logic that compares the source property with "0".
        List<FilterRow> filterRows = new ArrayList<>();
        if (!filterRow.getCompareType().isNeedInput() && "ISNULL".equalsIgnoreCase(filterRow.getCompareType().getValue())
            && filterField.getSrcFieldProp() instanceof BasedataProp) {
            CompareType equalCompareType = null;
            for (CompareType compareType : filterField.getCompareTypes()) {
                if ("=".equals(compareType.getOperate()) && !"ISNULL".equals(compareType.getValue())) {
                    equalCompareType = compareType;
                    break;
                }
            }
            if (equalCompareType == null) {
                return filterRows;
            }
            List<String> valueList = new ArrayList<>();
            valueList.add("0");
            // The new field is built from the source property alone, so the comparison targets the
            // base-data reference column rather than a sub-field such as its name.
            FilterField filterField2 = new FilterField(filterField.getMainType(), filterField.getSrcFieldProp(), null, null, null);
            filterRows.add(new FilterRow(filterField2.getMainType(), filterObject, filterField2,
                filterRow.getLeftBracket(), equalCompareType, valueList, filterRow.getRightBracket(),
                filterRow.getLogic()));
            return filterRows;
        }
        return filterRows;
    }

    /**
     * 根据dataType获取对应的filterField
     *
     * @param dataType  元数据类型
     * @param fieldName 字段名称
     * @return 获取对应的字段
     */
    public static FilterField getFilterField(MainEntityType dataType, String fieldName) {
        // Creates the field from metadata without registering it in any FilterObject.
        return FilterField.create(dataType, fieldName);
    }

    /**
     * 添加一个过滤条件。根据传入的字段配置信息，新建一个字段过滤器。左逻辑的命名是左括号，
     * 右逻辑的命名是右括号，逻辑名是右侧跟进的逻辑值。
     *
     * @param fieldName 需要组装过滤字段的
     * @param compare   fieldName 使用的compare操作符为参数名
     * @param left      左侧括号
     * @param right     右侧括号
     * @param value     过滤value值
     * @param logic     逻辑<br>
     *                  提供了手动添加过滤字段的方式。
     */
    public void addFilterField(String fieldName, String compare, String left, String right, List<Object> value,
        String logic) {
        // No entity number is given, so an unregistered field is resolved on dataType.
        addFilterField(fieldName, compare, left, right, value, logic, null);
    }

    /**
     * 添加一个过滤条件。根据传入的字段配置信息，新建一个字段过滤器。左逻辑的命名是左括号，
     * 右逻辑的命名是右括号，逻辑名是右侧跟进的逻辑值。
     *
     * @param fieldName 需要组装过滤字段的
     * @param compare 比较操作符
     * @param left      左侧括号
     * @param right     右侧括号
     * @param value     过滤value值
     * @param logic     逻辑
     * @param entityNumber entityNumber
     */
    public void addFilterField(String fieldName, String compare, String left, String right, List<Object> value,
        String logic, String entityNumber) {
        // A null map means the row is ignored, because the name or compare is blank or required
        // input is missing.
        Map<String, List<Object>> fMap = buildFieldRow(fieldName, compare, left, right, value, logic, entityNumber);
        if (fMap == null) {
            return;
        }
        if (hasSetSchemeSetting) {
            addedFieldList.add(fMap);
        } else {
            fieldList.add(fMap);
        }
    }

    private MainOrgProp getMainOrgProp() {
        MainOrgProp mainOrgProp = null;
        if (this.dataType instanceof BillEntityType) {
            BillEntityType billEntityType = (BillEntityType)this.dataType;
            mainOrgProp = billEntityType.getMainOrgProperty();
        }
        return mainOrgProp;
    }

    /**
     * Registered fields are used as they are. Otherwise the name is resolved on the entity type of
     * entityNumber, loaded once through cachedDataTypes, or on dataType when no number is given.
     * An unknown field is traced with all inputs and then thrown as KDBizException.
     */
    private Map<String, List<Object>> buildFieldRow(String fieldName, String compare, String left, String right,
        List<Object> value, String logic, String entityNumber) {
        Map<String, List<Object>> fMap = new HashMap<String, List<Object>>();
        List<Object> fieldNameList = new ArrayList<Object>();

        List<Object> leftList = new ArrayList<Object>();
        List<Object> rightList = new ArrayList<Object>();
        List<Object> logicList = new ArrayList<Object>();
        List<Object> compareList = new ArrayList<Object>();
        if (StringUtils.isBlank(fieldName) || StringUtils.isBlank(compare)) {
            return null;
        }
        List<Object> newValueList = null;
        FilterField filterField = getFilterField(filterObject, fieldName);
        if (filterField == null) {
            MainEntityType fieldEntityType = this.dataType;
            if (StringUtils.isNotEmpty(entityNumber)) {
                // 查询缓存
                if (cachedDataTypes.get(entityNumber) == null) {
                    fieldEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
                    cachedDataTypes.put(entityNumber, fieldEntityType);
                } else {
                    fieldEntityType = cachedDataTypes.get(entityNumber);
                }
            }

            filterField = getFilterField(fieldEntityType, fieldName);
            if (filterField == null) {
                KDBizException e = new KDBizException(BosErrorCode.fieldNotExist,  new Object[]{
                    this.dataType.getName(),
                    String.format(ResManager.loadKDString("%1$s，错误代码: %2$s", "FilterBuilder_1",
                        BOS_ENTITY_METADATA, new Object[0]), fieldName,
                        "FIELDNOTEXISTS000001"),});

                Map<String, Object> tags = new HashMap<>(8);
                tags.put("left", left);
                tags.put("entityNumber", entityNumber);
                tags.put("fieldName", fieldName);
                tags.put("compare", compare);
                tags.put("right", right);
                tags.put("value", value);
                tags.put("logic", logic);
                tags.put("mainEntityType", fieldEntityType);
                EntityTracer.throwException(getClass().getSimpleName(), "buildFieldRow", null, e, tags);
                throw e;
            }
            this.filterObject.addField(filterField);
            // A newly registered field's compare types are replaced in place by the result of
            // EntityTypeUtil.setCompareTypes, so later getCompareType lookups see the adjusted
            // list.
            List<CompareType> compareTypes =
                EntityTypeUtil.setCompareTypes(filterField.getCompareTypes(), filterValueSetter instanceof DefaultFilterValueSetter);
            filterField.getCompareTypes().clear();
            filterField.getCompareTypes().addAll(compareTypes);
        }
        newValueList = FilterUtil.getValidValues(value);

        // An unknown compare text yields null here, and then the row is kept regardless of its
        // values.
        CompareType compareType = filterField.getCompareType(compare);
        // A compare that needs input but has no valid values drops the row. The main-org checks
        // below still run and treat the dropped row as no org limit.
        if (compareType != null && compareType.isNeedInput() && newValueList.isEmpty()) {
            fMap = null;
        }
        MainOrgProp mainOrgProp = getMainOrgProp();
        String dimFldKey = dataType.getPermissionControlType().getDataDimensionField();
        boolean isControlFuction = dataType.getPermissionControlType().isControlFunction();
        boolean isUseDimField = isControlFuction && StringUtils.isNotBlank(dimFldKey) && !"null".equals(dimFldKey);
        // 普通的组织关联业务属性
        if (!isUseDimField) {
            // The match here uses the field's source key, whereas parseMainOrgFilter compares the
            // source property name.
            if (mainOrgProp != null && filterField.getSrcFieldKey().equals(mainOrgProp.getName())) {
                isContainMainOrg = true;
                if (fMap == null) {
                    isMainOrgNoLimit = true;
                }
            }
        } else {
            // 如果有维度字段，那么改为按维度字段判断
            if (filterField.getSrcFieldProp().getName().equals(dimFldKey)) {
                isContainMainOrg = true;
                if (fMap == null) {
                    isMainOrgNoLimit = true;
                }
            }
        }

        // Every key holds a single-element list except Value, which holds the filtered values.
        if (fMap != null) {
            fieldNameList.add(fieldName);
            leftList.add(left);
            rightList.add(right);
            logicList.add(logic);
            compareList.add(compare);
            fMap.put("FieldName", fieldNameList);
            fMap.put("Value", newValueList);
            fMap.put("Compare", compareList);
            fMap.put("Left", leftList);
            fMap.put("Right", rightList);
            fMap.put("Logic", logicList);
        }
        return fMap;

    }

    /**
     * 对添加的filter字段组装。
     */
    public void buildFilter() {
        // Builds with SQL output requested.
        buildFilter(true);
    }

    /**
     * 对添加的filter字段组装。
     *
     * @param returnSql 是否需要返回sql
     */
    public void buildFilter(boolean returnSql) {
        EntityTraceSpan span = null;
        try {
            span = EntityTracer.create("FilterBuilder", "buildFilter");
            // Before any scheme setting has run, all of fieldList is parsed, and again on every
            // call, since this path leaves hasSetSchemeSetting false. After the
            // FilterBuilderParameter constructor, when added rows exist, fieldList and
            // addedFieldList are parsed together, so the rows parsed in the constructor are kept.
            if (!fieldList.isEmpty() && !hasSetSchemeSetting) {
                setSchemeSetting(fieldList, false);
            }
            if (!addedFieldList.isEmpty() && hasSetSchemeSetting) {
                List<Map<String, List<Object>>> allFieldList = new ArrayList<Map<String, List<Object>>>(fieldList);
                allFieldList.addAll(addedFieldList);
                setSchemeSetting(allFieldList, false);
            }
            this.filterObject.setUserService(userService);
            this.filterObject.buildFilter(returnSql);
            this.qFilter = this.filterObject.getFilterResult().getQFilter();
            // Element 0 of the filter group is the filter string and element 1 its description.
            this.filterString = this.filterObject.getFilterResult().getFilterGroup()[0];
            this.filterStringDesc = this.filterObject.getFilterResult().getFilterGroup()[1];
            this.qFilters = this.filterObject.getFilterResult().getQFilters();
        } catch (RuntimeException e) {
            if (span != null) {
                span.addLocaleTag("filterRows", this.filterObject.getFilterRows());
                span.addLocaleTag("mainEntityType", this.dataType);
                span.throwException(e);
            }
            throw e;
        } finally {
            if (span != null) {
                span.close();
            }
        }
    }

    /**
     * 弹性域展开生成的过滤字段名，这些字段的过滤值取基础资料id
     */
    private List<String> flexExpandKeys = new ArrayList<>(10);

    private boolean hasInitFlexField;

    /**
     * Runs once per builder; flex fields added after the first run are not expanded. Names that do
     * not resolve to a FlexProp are skipped.
     */
    private void initFlexField(boolean isFlexNeedNumberName) {
        if (hasInitFlexField) {
            return;
        }
        for (String flexField : flexFields) {
            IDataEntityProperty property = dataType.findProperty(flexField);
            if (property instanceof FlexProp) {
                CreateExtendFilterFieldsResult createExtendFilterFieldsResult =
                    ((FlexProp)property).createExtendFilterFields(dataType, isFlexNeedNumberName);
                // Each expansion result is kept for callers, and its generated fields are
                // registered so later name lookups find them.
                flexPropExtendResultMap.put(flexField, createExtendFilterFieldsResult);
                this.filterObject.addFields(createExtendFilterFieldsResult.getFilterFields());

                for (FilterField filterField : createExtendFilterFieldsResult.getFilterFields()) {
                    flexExpandKeys.add(filterField.getFieldName());
                }
            }
        }
        hasInitFlexField = true;
    }

    /**
     * 生成当前filter设置的过滤脚本
     *
     * @return 过滤脚本
     */
    public String[] buildFilterScript() {
        // Uses the rows currently on filterObject as they are; fieldList and addedFieldList are
        // not parsed here, so pending addFilterField rows are not included.
        EntityTraceSpan span = null;
        try {
            span = EntityTracer.create("FilterBuilder", "buildFilterScript");
            this.filterObject.setUserService(userService);
            return this.filterObject.buildFilterScript();
        } catch (RuntimeException e) {
            if (span != null) {
                span.addLocaleTag("filterRows", this.filterObject.getFilterRows());
                span.addLocaleTag("mainEntityType", this.dataType);
                span.throwException(e);
            }
            throw e;
        } finally {
            if (span != null) {
                span.close();
            }
        }
    }

    /**
     * 处理自定义比较类型的情况，使用字段+ compare匹配值来获取自定义比较类型
     *
     * @param fieldName           字段名称
     * @param compareType         比较类型
     * @param compare             比较值
     * @param fieldProp           字段属性
     * @param fieldCompareTypeMap 自定义比较类型
     * @return 获取自定义运算符
     */
    @SdkInternal
    @Deprecated
    public static CompareType getCustomCompareType(String fieldName, CompareType compareType, String compare,
                                                   IDataEntityProperty fieldProp, Map<String, List<CompareType>> fieldCompareTypeMap) {
        // Applies only to FieldProp properties. The first custom type whose id equals the compare
        // text wins; otherwise the given compareType is returned unchanged, even when it is null.
        if (fieldProp instanceof FieldProp) {
            List<CompareType> compareTypes = fieldCompareTypeMap.get(fieldName);
            if (compareTypes != null) {
                for (CompareType compareType2 : compareTypes) {
                    if (compareType2.getId().equals(compare)) {
                        return compareType2;
                    }
                }
            }
        }
        return compareType;
    }
}
