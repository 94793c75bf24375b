/*
 * Holds a filter definition for one main entity: the selectable fields, compare fields, the filter
 * rows set by a user, and the metadata and services used to turn them into SQL or script.
 * buildFilter passes this object to FilterSqlBuilder and keeps the returned FilterResult, its
 * QFilter and its first SQL string. It then recomputes which fields the rows select.
 * buildFilterScript passes the object to FilterScriptBuilder instead. Both fetch the integration
 * service first, and only code in this package can read it through getInteService. Fields and rows
 * must be in place before either build.
 */
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.inte.api.IInteService;
import kd.bos.orm.query.QFilter;
import kd.bos.service.IUserService;
import kd.bos.service.ServiceFactory;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * 过滤条件设置实例
 * 
 */
@SdkPublic
public class FilterObject {

    /** The filter meta data. */
    private FilterMetadata        filterMetaData;
    /** The data type. */
    protected MainEntityType      dataType;
    /** 可选字段，是当前选择实体的字段. */
    protected Map<String, FilterField> filterFields    = new HashMap<String, FilterField>();
    /** 包括当前实体，和其子实体的字段. */
    protected Map<String, FilterField> allFilterFields = new HashMap<String, FilterField>();
    /** 比较字段. */
    protected Map<String, FilterField> compareFilterFields = new HashMap<>();
    /** 过滤行. */
    private List<FilterRow>            filterRows      = new ArrayList<FilterRow>();
    
    /** 高级设置. */
    private String                     advancedSetting;
    /** 用户服务. */
    private IUserService userService;
    /** 运行时生成的过滤. */
    private QFilter qFilter;
    /**
     * 用于Sql的过滤条件.
     */
    private String     filter;
    /** 过滤参数. */
    private List<SqlParameter> param           = new ArrayList<SqlParameter>();
    /** 是否校验输入条件. */
    private boolean isCheckInput;
    /** 过滤器返回结果*/
    private FilterResult           filterResult;
    /** 协同服务*/
    private IInteService           inteService;
    /** 时间转字符串是否需要考虑时区问题*/
    private boolean convertValueWithTimeZone = false;

    /**
     * Null until buildFilter runs; each later build replaces it.
     */
    public FilterResult getFilterResult() {
        return filterResult;
    }

    /**
     * Gets the compare filter fields.
     *
     * @return the compare filter fields
     */
    public Map<String, FilterField> getCompareFilterFields() {
        return compareFilterFields;
    }

    @SdkInternal
    public void setCompareFilterFields(Map<String, FilterField> compareFilterFields) {
        // Replaces the map itself, so later addCompareFiled calls write into the map passed in
        // here.
        this.compareFilterFields = compareFilterFields;
    }

    /**
     * Gets the checks if is check input.
     *
     * @return the checks if is check input
     */
    public boolean isCheckInput() {
        return isCheckInput;
    }
    
    @SdkInternal
    public void setCheckInput(boolean isCheckInput) {
        this.isCheckInput = isCheckInput;
    }

    /**
     * Gets the data type.
     *
     * @return the data type
     */
    public MainEntityType getDataType() {
        return dataType;
    }

    /**
     * Sets the data type.
     *
     * @param mainEntityType
     *            the new data type
     */
    public void setDataType(MainEntityType mainEntityType) {
        this.dataType = mainEntityType;
    }

    /**
     * 获取 {@link kd.bos.entity.filter.FilterObject#filter}.
     *
     * @return the {@link kd.bos.entity.filter.FilterObject#filter}
     */
    public String getFilter() {
        return filter;
    }

    /**
     * set {@link kd.bos.entity.filter.FilterObject#filter}.
     *
     * @param filter
     *            the {@link kd.bos.entity.filter.FilterObject#filter} to set
     */
    public void setFilter(String filter) {
        this.filter = filter;
    }

    /**
     * 获取运行时过滤
     */
    public QFilter getQFilter() {
        return qFilter;
    }

    /**
     * 设置运行时过滤
     */
    public void setQFilter(QFilter qFilter) {
        this.qFilter = qFilter;
    }

    /**
     * Gets the user service.
     *
     * @return the user service
     */
    @SdkInternal
    public IUserService getUserService() {
        return userService;
    }

    /**
     * Sets the user service.
     *
     * @param userService
     *            the new user service
     */
    @SdkInternal
    public void setUserService(IUserService userService) {
        this.userService = userService;
    }

    IInteService getInteService() {
        return inteService;
    }

    /**
     * Gets the param.
     *
     * @return the param
     */
    @SdkInternal
    public List<SqlParameter> getParam() {
        return param;
    }

    /**
     * Sets the param.
     *
     * @param param
     *            the new param
     */
    @SdkInternal
    public void setParam(List<SqlParameter> param) {
        this.param = param;
    }

    /**
     * Gets the filter meta data.
     *
     * @return the filter meta data
     */
    @SdkInternal
    public FilterMetadata getFilterMetaData() {
        return filterMetaData;
    }

    /**
     * Sets the filter meta data.
     *
     * @param filterMetaData
     *            the new filter meta data
     */
    @SdkInternal
    public void setFilterMetaData(FilterMetadata filterMetaData) {
        this.filterMetaData = filterMetaData;
    }

    /**
     * Gets the filter rows.
     *
     * @return the filter rows
     */
    public List<FilterRow> getFilterRows() {
        return filterRows;
    }

    /**
     * Sets the filter rows.
     *
     * @param filterRows
     *            the new filter rows
     */
    public void setFilterRows(List<FilterRow> filterRows) {
        this.filterRows = filterRows;
    }
    
    /**
     * Gets the filter fields.
     *
     * @return the filter fields
     */
    public Map<String, FilterField> getFilterFields() {
        return filterFields;
    }
    
    /**
     * Sets the filter fields.
     */
    @SdkInternal
    public void setFilterFields(Map<String, FilterField> filterFields) {
        // setSelectEntity later clears and refills whichever map is set here.
        this.filterFields = filterFields;
    }

    /**
     * Gets the all filter fields.
     *
     * @return the all filter fields
     */
    public Map<String, FilterField> getAllFilterFields() {
        return allFilterFields;
    }
    

    /**
     * Sets the all filter fields.
     */
    @SdkInternal
    public void setAllFilterFields(Map<String, FilterField> allFilterFields) {
        this.allFilterFields = allFilterFields;
    }

    /**
     * Adds the field.
     *
     * @param field the field
     */
    @SdkInternal
    public void addField(FilterField field){
        // Keyed by field name, so a second field with the same name replaces the first. Only
        // allFilterFields grows here; filterFields is filled from it by setSelectEntity.
        allFilterFields.put(field.getFieldName(), field);
    }

    /**
     * Adds the fields.
     *
     * @param fields the fields
     */
    @SdkInternal
    public void addFields(List<FilterField> fields){
        for (FilterField filterField : fields) {
            addField(filterField);
        }
    }

    /**
     * Adds the compare filed.
     *
     * @param field the field
     */
    @SdkInternal
    public void addCompareFiled(FilterField field){
        // Keyed by field name as well, so a duplicate name overwrites the earlier field.
        compareFilterFields.put(field.getFieldName(), field);
    }

    /**
     * Adds the compare fileds.
     *
     * @param compareFields the compare fields
     */
    @SdkInternal
    public void addCompareFileds(List<FilterField> compareFields){
        for (FilterField filterField : compareFields) {
            addCompareFiled(filterField);
        }
    }
    
    /**
     * Gets the advanced setting.
     *
     * @return the advanced setting
     */
    @Deprecated
    @SdkInternal
    public String getAdvancedSetting() {
        return advancedSetting;
    }

    /**
     * Sets the advanced setting.
     *
     * @param advancedSetting
     *            the new advanced setting
     */
    @Deprecated
    @SdkInternal
    public void setAdvancedSetting(String advancedSetting) {
        this.advancedSetting = advancedSetting;
    }
    
    @Deprecated
    @SdkInternal
    public void clearFilterRow() {
        // Assigns a new list rather than clearing the old one, so a list obtained earlier through
        // getFilterRows keeps its rows.
        this.filterRows = new ArrayList<FilterRow>();
    }
    
    // select的字段名 
    private List<String> selectFields = new ArrayList<String>(10);
    // select的字段名 
    public List<String> getSelectFields(){
        // Only buildFilter fills this list; it is empty before the first build.
        return selectFields;
    }
    
    // 使用否定比较符的select字段名 
    private List<String> selectFieldsWithNotCompare = new ArrayList<String>(10);
    // 使用否定比较符的select字段名 
    public List<String> getSelectFieldsWithNotCompare(){
        return selectFieldsWithNotCompare;
    }

    /**
     * Sets the convertValueWithTimeZone.
     *
     * @param convertValueWithTimeZone 若为true，则时间转字符串时，会考虑时区问题
     */
    public void setConvertValueWithTimeZone(boolean convertValueWithTimeZone) {
        this.convertValueWithTimeZone = convertValueWithTimeZone;
    }

    public boolean isConvertValueWithTimeZone() {
        return convertValueWithTimeZone;
    }

    /**
     * Instantiates a new filter object.
     */
    public FilterObject() {

    }

    /**
     * Instantiates a new filter object.
     *
     * @param mainEntityType
     *            the main entity type
     */
    public FilterObject(MainEntityType mainEntityType) {
        // Input checking is off with this constructor.
        this(mainEntityType, false);
    }

    /**
     * Instantiates a new filter object.
     *
     * @param mainEntityType
     *            the main entity type
     */
    public FilterObject(MainEntityType mainEntityType, boolean isCheckInput) {
        // The field maps and row list start empty; only the entity type and the check flag are set
        // here.
        this.dataType = mainEntityType;
        this.isCheckInput = isCheckInput;
    }

    
    /**
     * 构建{@link kd.bos.entity.filter.FilterObject#filter}.
     */
    public void buildFilter(){
        // Same as buildFilter(true).
        buildFilter(true);
    }

    /**
     * 构建{@link kd.bos.entity.filter.FilterObject#filter}.
     */
    public void buildFilter(boolean returnSql){
        // A new builder is made per call and given this object's userService, which is null if
        // setUserService was never called.
        FilterSqlBuilder filterSqlBuilder = new FilterSqlBuilder();
        filterSqlBuilder.setUserService(userService);
        // Assigned before the build call, so getInteService returns the current service while the
        // builder works with this object.
        inteService = (IInteService)ServiceFactory.getService(IInteService.class);
        filterResult = filterSqlBuilder.buildFilter(this, returnSql, false);
        qFilter = filterResult.getQFilter();
        // Only the first SQL string of the filter group is stored in filter; filterResult still
        // holds the whole group.
        filter = filterResult.getFilterGroup()[0];
        
        // Both lists are cleared before refilling, so repeated builds do not pile up names.
        selectFields.clear();
        selectFieldsWithNotCompare.clear();
        // One entry per row, in row order and with duplicates kept: two rows on field fqty add
        // fqty twice.
        for (FilterRow filterRow : getFilterRows()) {
            String fieldName =  filterRow.getFilterField().getFieldName();
            selectFields.add(fieldName);
            String operate = filterRow.getCompareType().getOperate();
            // 需要输入值的这三个否定操作符要多返回字段值
            if (filterRow.getCompareType().isNeedInput() &&  ("NOT IN".equalsIgnoreCase(operate) ||
                    "<>".equalsIgnoreCase(operate) || "NOT LIKE".equalsIgnoreCase(operate))) {
                selectFieldsWithNotCompare.add(fieldName);
            }
         }
    }

    /**
     * 
     * 构建Filter执行脚本.
     */
    public String[] buildFilterScript(){
        // Returns the script directly; unlike buildFilter, it leaves filter, qFilter, filterResult
        // and the select-field lists as they were.
        FilterScriptBuilder  scriptBuilder=new FilterScriptBuilder();
        scriptBuilder.setUserService(userService);
        inteService = (IInteService)ServiceFactory.getService(IInteService.class);
        return scriptBuilder.buildFilterScript(this);
    }

    /**
     * Sets the select entity.
     *
     * @param entityKey
     *            the new select entity
     */
    @SdkInternal
    @Deprecated
    public void setSelectEntity(String entityKey) {
        // Rebuilds filterFields from allFilterFields, so fields added through addField after this
        // call stay out of filterFields until it runs again.
        filterFields.clear();
        if (StringUtils.isEmpty(entityKey)) {
            for (FilterField field : allFilterFields.values()) {
                filterFields.put(field.getFieldName(), field);
            }
        }
        else {
            for (FilterField field : allFilterFields.values()) {
                // Each field's entity key is wrapped in commas, so entityKey must already carry
                // them: ",entry," matches fields whose entity key is entry, while "entry" matches
                // none.
                String key = String.format(",%s,", field.getEntityKey());
                if (entityKey.toLowerCase().contains(key.toLowerCase())) {
                    filterFields.put(field.getFieldName(), field);
                }
            }
        }
    }

}
