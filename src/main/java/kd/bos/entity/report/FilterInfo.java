/*
 * Holds the filter state of a report and turns parts of it into QFilter objects. Plain filter
 * items are kept twice: in insertion order in filterItems and grouped by property name in
 * filterItemMap, and addFilterItem keeps the two in step. The typed getters read the first item
 * stored for a property and convert its value through ObjectConverter. Common filters are built
 * from a FilterCondition by FilterBuilder and stored per entity id, while table-head items become
 * QFilters only when getHeadFilters is called. The rest of the state (fast filter, per-list second
 * filters, base-data right filters, custom info) is simply carried, and most setters store the
 * caller's object as given.
 */
package kd.bos.entity.report;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ObjectConverter;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.report.parser.IParser;
import kd.bos.entity.report.parser.QFilterParserFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.script.annotations.KSMethod;
import kd.bos.service.ITimeService;
import kd.bos.service.IUserService;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class FilterInfo implements Serializable {

    private static final long serialVersionUID = -1669407329080270964L;
    // 过滤项列表
    private List<FilterItemInfo> filterItems = new ArrayList<FilterItemInfo>();
    // 灵活字段查询
    private List<FilterItemInfo> flexFilterItems = new ArrayList<FilterItemInfo>();
    // 以属性名为键的过滤项Map
    private Map<String, List<FilterItemInfo>> filterItemMap = new HashMap<String, List<FilterItemInfo>>();
    // 通用过滤控件的过滤项以实体编码为键的Map
    private Map<String, QFilter> commFilters = new HashMap<String, QFilter>();
    // 快速过滤条件
    private FastFilter fastFilter;
    // 表头过滤
    private List<FilterItemInfo> tableHeadFilterItems = new ArrayList<>();

    // 字段二次过滤
    private Map<String, Col2ndFilterOption> col2ndFilterOptions = new HashMap<>(1);

    /**
     * Free-form extra data for the report; setCustomInfo replaces the whole map rather than
     * merging into it.
     */
    private Map<String, Object> customInfo = new HashMap<>(16);

    /**
     * Builds a new list on every call, one QFilter per table-head item in the same order. Each
     * item gets a parser chosen by its own compare type, so items with different operators can be
     * mixed.
     */
    public List<QFilter> getHeadFilters() {
        List<QFilter> headFilters = new ArrayList<>();
        for (FilterItemInfo item : tableHeadFilterItems) {
            IParser parser = QFilterParserFactory.createQFilterProcessor(item.getCompareType());
            QFilter qfilter = parser.buildQFilterByFilterItem(item);
            headFilters.add(qfilter);
        }
        return headFilters;
    }

    public List<FilterItemInfo> getTableHeadFilterItems() {
        return tableHeadFilterItems;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes the caller makes to it show up
     * in getHeadFilters.
     */
    public void setTableHeadFilterItems(List<FilterItemInfo> tableHeadFilterItems) {
        this.tableHeadFilterItems = tableHeadFilterItems;
    }

    /**
     * A blank key gives null without a lookup, which is the same answer a missing key gives.
     */
    public Col2ndFilterOption getCol2ndFilterOption(String reportListKey) {
        if (StringUtils.isBlank(reportListKey)) {
            return null;
        }
        return this.col2ndFilterOptions.get(reportListKey);
    }

    /**
     * Copies only the map. Later put or remove calls on either FilterInfo do not affect the other,
     * but both maps hold the same option objects.
     */
    public void copyCol2ndFilterOption(FilterInfo src) {
        this.col2ndFilterOptions = new HashMap<>(src.col2ndFilterOptions);
    }

    /**
     * Passing null removes the entry, so getCol2ndFilterOption returns null for that key
     * afterwards. A blank key is ignored in both cases.
     */
    public void setCol2ndFilterOption(String reportListKey, Col2ndFilterOption col2ndFilterOption) {
        if (StringUtils.isBlank(reportListKey)) {
            return;
        }
        if (col2ndFilterOption == null) {
            this.col2ndFilterOptions.remove(reportListKey);
        } else {
            this.col2ndFilterOptions.put(reportListKey, col2ndFilterOption);
        }
    }

    public void setFastFilter(FastFilter fastFilter) {
        this.fastFilter = fastFilter;
    }

    public FastFilter getFastFilter() {
        return fastFilter;
    }

    /**
     * Kept apart from filterItems and ignored by Jackson through the annotations on its accessors.
     */
    private List<QFilter> qFilters = new ArrayList<>();

    @JsonIgnore
    @KSMethod
    public void setQFilters(List<QFilter> qFilters) {
        // Clears and refills the same list instance, so a list obtained earlier from getQFilters
        // sees the new content. Null elements are dropped, and a null argument just leaves the
        // list empty.
        this.qFilters.clear();
        if (qFilters != null) {
            for (QFilter qFilter : qFilters) {
                if (qFilter != null) {
                    this.qFilters.add(qFilter);
                }
            }
        }
    }

    @JsonIgnore
    public List<QFilter> getQFilters() {
        return qFilters;
	}


	// ============basic property==========

	/**
	 * 添加过滤项
	 *
     * @param propName
     *            属性名，可用点号引用子属性（基础资料或者枚举）
     * @param value
     *            值
     */
    public void addFilterItem(String propName, Object value) {
        // Uses "=" as the compare type.
        addFilterItem(propName, value, "=");
    }

    /**
     * Every map must have "FieldName", "Compare" and "Value" lists, and only the first element of
     * each is used. For example, {FieldName:[org], Compare:[=], Value:[100, 200]} adds org = 100
     * and drops 200. A missing key gives a NullPointerException, and an empty list gives an
     * IndexOutOfBoundsException.
     */
    public void addDefaultFilters(List<Map<String, List<Object>>> defaultFilterList) {
        for (Map<String, List<Object>> defaultFilter : defaultFilterList) {
            String fieldName = (String) defaultFilter.get("FieldName").get(0);
            String compare = (String) defaultFilter.get("Compare").get(0);
            List<Object> value = defaultFilter.get("Value");
            addFilterItem(fieldName, value.get(0), compare);
        }
    }

    public void addDateEnumFilterItem(String propName, DateEnum dateEnum) {
        // Stores the enum's getValue() result, not the enum itself, with "=".
        addFilterItem(propName, dateEnum.getValue(), "=");
    }

    /**
     * 添加过滤项
     *
     * @param propName
     *            属性名，可用点号引用子属性（基础资料或者枚举）
     * @param value
     *            值
     * @param compareType
     *            比较符号，参见QCP中的值
     */
    public void addFilterItem(String propName, Object value, String compareType) {
        // The same item object goes into both collections, and duplicates are kept. For example,
        // add("org", 1) then add("org", 2, ">") gives two entries in filterItems and
        // filterItemMap["org"] = [1, 2], and getValue("org") returns 1 because only the first item
        // is read.
        FilterItemInfo filterItem = new FilterItemInfo(propName, value, compareType);
        filterItems.add(filterItem);
        List<FilterItemInfo> items = filterItemMap.get(propName);
        if (items == null) {
            items = new ArrayList<FilterItemInfo>();
            filterItemMap.put(propName, items);
        }
        items.add(filterItem);
    }

    /**
     * 添加通用过滤条件
     *
     * @param filter
     *            通用过滤控件的过滤条件
     */
    public void addCommFilter(String entityId, FilterCondition filter, ITimeService timeService,
        IUserService userService) {
        // The services are set on the builder before buildFilter so the built filter can use them.
        // The result replaces any filter stored earlier for the same entity id.
        MainEntityType entity = EntityMetadataCache.getDataEntityType(entityId);
        FilterBuilder builder = new FilterBuilder(entity, filter);
        builder.setTimeService(timeService);
        builder.setUserService(userService);
        builder.buildFilter();
        commFilters.put(entityId, builder.getQFilter());
    }

    public QFilter getCommFilter(String entityId) {
        return commFilters.get(entityId);
    }

    @Deprecated
    public Map<String, List<QFilter>> getCommFilters() {
        // Wraps each filter in a one-element list inside a new map, so changing the result does
        // not change commFilters.
        Map<String, List<QFilter>> filterMap = new HashMap<>(32);
        for (Map.Entry<String, QFilter> entry : commFilters.entrySet()) {
            QFilter filter = entry.getValue();
            List<QFilter> filters = new ArrayList<>(1);
            filters.add(filter);
            filterMap.put(entry.getKey(), filters);
        }
        return filterMap;
    }

    /**
     * Returns the live map; changes made to it change this object's common filters.
     */
    public Map<String, QFilter> getCommFilter() {
        return commFilters;
    }

    /**
	 * 通用过滤条件
	 *
	 * @param commFilters
	 */
    public void setCommFilter(Map<String, QFilter> commFilters) {
		this.commFilters = commFilters;
	}

    /**
     * 获取过滤项列表
     * 
     * @return
     */
    public List<FilterItemInfo> getFilterItems() {
        return filterItems;
    }

    /**
     * Checks only the map key, so it is true once any item has been added for the name.
     */
    public boolean containProp(String propName) {
        return filterItemMap.containsKey(propName);
    }

    /**
     * 获取绑定灵活字段的过滤项列表
     *
     * @return
     */
    public List<FilterItemInfo> getFlexFilterItems() {
        return flexFilterItems;
    }

    public void setFlexFilterItems(List<FilterItemInfo> flexFilterItems) {
        this.flexFilterItems = flexFilterItems;
    }

    /**
     * 获取过滤的值
     */
    public Object getValue(String propName) {
        // Returns null both when no item exists and when the first item's value is null; the two
        // cases cannot be told apart here.
        FilterItemInfo item = getFilterItem(propName);
        if (item == null) {
            return null;
        }
        return item.getValue();
    }

    // region--强类型值
    /**
     * 获取字符串类型过滤值
     *
     * @param propertyName
     *            属性名
     * @return
     */
    public String getString(String propertyName) {
        return get(propertyName, String.class);
    }

    /**
     * 获取int类型值
     * 
     * @param propertyName
     *            属性名
     * @return
     */
    public int getInt(String propertyName) {
        // The converted Integer is unboxed, so a null result from the conversion throws
        // NullPointerException instead of returning 0.
        return get(propertyName, Integer.class);
    }

    public long getLong(String propertyName) {
        Object val = getValue(propertyName);

        // A base-data value gives its primary key, cast to Long, so a key of another type throws
        // ClassCastException. Any other value goes through ObjectConverter.
        if (val instanceof DynamicObject) {
            return (Long)((DynamicObject)val).getPkValue();
        }
        return get(propertyName, Long.class);
    }

    public boolean getBoolean(String propertyName) {
        return get(propertyName, Boolean.class);
    }

    public BigDecimal getBigDecimal(String propertyName) {
        return get(propertyName, BigDecimal.class);
    }

    public Date getDate(String propertyName) {
        return get(propertyName, Date.class);
    }

    public DynamicObject getDynamicObject(String propertyName) {
        return get(propertyName, DynamicObject.class);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String propertyName) {
        return get(propertyName, DynamicObjectCollection.class);
    }

    private <T> T get(String propertyName, Class<T> cls) {
        // Every typed getter ends here. The cast is unchecked, so a mismatched conversion result
        // fails only at the caller's use site.
        return (T) ObjectConverter.convert(getValue(propertyName), cls);
    }
    // endregion

    /**
     * 获取指定属性的过滤项
     * 
     * @param propName
     *            属性名
     */
    public List<FilterItemInfo> getFilterItems(String propName) {
        // Returns the live list, or null when nothing was added for the name.
        return filterItemMap.get(propName);
    }

    /**
     * 获取指定属性的一个过滤项
     *
     * @param propName
     *            属性名
     */
    public FilterItemInfo getFilterItem(String propName) {
        // Null and an empty list are both treated as having no item; otherwise the earliest added
        // item wins.
        List<FilterItemInfo> propFilterItems = filterItemMap.get(propName);
        if (propFilterItems == null || propFilterItems.isEmpty()) {
            return null;
        }
        return propFilterItems.get(0);
    }

    @Override
    public FilterInfo clone() {
        // Copies only the plain filter items, re-adding them through addFilterItem so the property
        // map is rebuilt too. Flex items, common filters, the fast filter, QFilters, second
        // filters and custom info are not carried over, and the item values are shared, not
        // copied.
        FilterInfo filter = new FilterInfo();
        for (FilterItemInfo item : filterItems) {
            filter.addFilterItem(item.getPropName(), item.getValue(), item.getCompareType());
        }
        return filter;
    }

    /**
     * @Description 输出类似OQL字符串，目前只适用于输出开发者可读字符串
     * @return
     */
    @Override
    public String toString() {
        // Joins the items in insertion order with " AND ", each one written by
        // FilterItemInfo.toString. For example, two items give "a AND b", and no items give an
        // empty string.
        StringBuilder oql = new StringBuilder();
        for (FilterItemInfo item : filterItems) {
            if (oql.length() > 0) {
                oql.append(" AND ");
            }
            oql.append(item);
        }
        return oql.toString();
    }

    // region--分录字段过滤相关代码放这里
    private Map<String, List<Object>> otherEntryFilter = new HashMap<>();

    /**
     * Returns the live map, and the setter below stores the caller's map without copying it.
     */
    public Map<String, List<Object>> getOtherEntryFilter() {
        return otherEntryFilter;
    }

    public void setOtherEntryFilter(Map<String, List<Object>> otherEntryFilter) {
        this.otherEntryFilter = otherEntryFilter;
    }
    // endregion

    // region--二次过滤
    public Map<String, Col2ndFilterOption> getCol2ndFilterOptions() {
        return col2ndFilterOptions;
    }

    public List<ReportBaseDataFilterInfo> getBdRightQFilters() {
        return bdRightQFilters;
    }

    public void addBdRightQFilters(ReportBaseDataFilterInfo info) {
        // Ignores null input, a blank field key and an empty QFilter list. The list is created
        // only on the first accepted add, so getBdRightQFilters returns null until then.
        if (info == null || StringUtils.isBlank(info.getFieldKey()) || CollectionUtils.isEmpty(info.getQFilters())) {
            return;
        }
        if (this.bdRightQFilters == null) {
            this.bdRightQFilters = new ArrayList<>(10);
        }
        this.bdRightQFilters.add(info);
    }

    private List<ReportBaseDataFilterInfo> bdRightQFilters;
    // endregion

    private ReportFilterConfig reportFilterConfig;

    /**
     * Stored and returned as given, with no default.
     */
    public ReportFilterConfig getReportFilterConfig() {
        return reportFilterConfig;
    }

    public void setReportFilterConfig(ReportFilterConfig reportFilterConfig) {
        this.reportFilterConfig = reportFilterConfig;
    }

    public Map<String, Object> getCustomInfo() {
        return customInfo;
    }

    public void setCustomInfo(Map<String, Object> customInfo) {
        this.customInfo = customInfo;
    }
}
