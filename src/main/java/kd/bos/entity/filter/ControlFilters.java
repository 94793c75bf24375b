/*
 * Collects the filter values a control submits, keyed by field name, into three maps. Fast filters
 * hold plain value lists, advanced filters hold one merged ControlFilter per field, and a third
 * map holds a per-field list of ControlFilter entries. The two-argument constructor reads each
 * FilterKeyValueCollection by its "FieldName", "Value", "Id"/"id" and "Compare" keys, merges
 * repeats of a field, and records the last advanced filter it touched as the current one. The
 * one-argument constructor copies every key straight into fast filters. Search text and the
 * and-filter list are set separately and only stored.
 */
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * 动态属性控制结果.
 */
@SdkPublic
public class ControlFilters {

    /**
     * 快速过滤.
     */
    private Map<String, List<Object>> fastFilters = new HashMap<String, List<Object>>(16);

    /**
     * 高级过滤过滤.
     */
    private Map<String, ControlFilter> filters = new HashMap<String, ControlFilter>(16);

    /**
     * 树过滤
     */
    private Map<String, List<ControlFilter>> filtersListMap = new HashMap<String, List<ControlFilter>>(16);

    private List<Map<String, List<Object>>> andFilter;

    public List<Map<String, List<Object>>> getAndFilter() {
        return andFilter;
    }

    public void setAndFilter(List<Map<String, List<Object>>> andFilter) {
        this.andFilter = andFilter;
    }

    /**
     * 全文检索文本
     */
    private String searchText;

    private ControlFilter currentControlFilter;

    public String getSearchText() {
        return searchText;
    }

    @SdkInternal
    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    /**
     * 获取高级过滤
     *
     * @return 字段名到过滤条件的映射
     */
    @Deprecated
    public Map<String, ControlFilter> getFilters() {
        return filters;
    }

    public Map<String, List<ControlFilter>> getFiltersListMap() {
        return filtersListMap;
    }

    public ControlFilter getCurrentControlFilter() {
        return this.currentControlFilter;
    }

    /**
     * 获取对应的FilterKeyValue的value
     *
     * @param filterKeyValueCollection filterKeyValueCollection
     * @param key                      key
     * @return filterKeyValue的value
     */
    private List<Object> getFilterKeyValueByKey(FilterKeyValueCollection filterKeyValueCollection, String key) {
        // Returns the value of the first pair whose key matches exactly, or a new empty list when
        // none matches. A collection that lacks a key therefore adds nothing to the constructor's
        // loops.
        for (FilterKeyValue filterKeyValue : filterKeyValueCollection.getFilterKeyValues()) {
            if (key.equals(filterKeyValue.getKey())) {
                return filterKeyValue.getValue();
            }
        }
        return new ArrayList<>();
    }

    private List<Object> getFilerId(FilterKeyValueCollection filterKeyValueCollection) {
        for (FilterKeyValue filterKeyValue : filterKeyValueCollection.getFilterKeyValues()) {
            // Accepts either capitalization of the id key and returns the first match.
            if ("Id".equals(filterKeyValue.getKey()) || "id".equals(filterKeyValue.getKey())) {
                return filterKeyValue.getValue();
            }
        }
        return new ArrayList<>(0);
    }

    private List<Object> getFilerValue(FilterKeyValueCollection filterKeyValueCollection) {
        return getFilterKeyValueByKey(filterKeyValueCollection, "Value");
    }

    private List<Object> getFilerName(FilterKeyValueCollection filterKeyValueCollection) {
        return getFilterKeyValueByKey(filterKeyValueCollection, "FieldName");
    }

    private List<Object> getCompare(FilterKeyValueCollection filterKeyValueCollection) {
        return getFilterKeyValueByKey(filterKeyValueCollection, "Compare");
    }

    /**
     * Constructs by fastFilterValues collection.
     *
     * @see ControlFilter
     */
    @SdkInternal
    public ControlFilters(FilterKeyValueCollections fastFilterValues, FilterKeyValueCollections otherFilterValues) {
        // 立即执行事件可控属性
        // 快速过滤
        for (FilterKeyValueCollection filterKeyValueCollection : fastFilterValues.getFilterValueCollection()) {
            // 标准的fastFilterValue格式，value存放在fastFilters
            List<Object> fieldNames = getFilerName(filterKeyValueCollection);
            // Every field name in a collection receives the same Value list. When a later
            // collection names the same field, its values are appended to the existing list, so
            // fast filters build up across collections instead of being overwritten.
            List<Object> value = getFilerValue(filterKeyValueCollection);
            for (Object fieldName : fieldNames) {
                if (fastFilters.containsKey(fieldName.toString())) {
                    List<Object> fastFilter = fastFilters.get(fieldName.toString());
                    fastFilter.addAll(value);
                    fastFilters.put(fieldName.toString(), fastFilter);
                } else {
                    // The first entry for a field gets its own copy of the list, so later appends
                    // never change the list held by the key-value pair.
                    fastFilters.put(fieldName.toString(), new ArrayList<Object>(value));
                }
            }
        }
        for (FilterKeyValueCollection filterKeyValueCollection : otherFilterValues.getFilterValueCollection()) {
            // 普通的filterValue，树过滤按住shift多选item的时候也放在这里，value放在filters
            List<Object> fieldNames = getFilerName(filterKeyValueCollection);
            List<Object> ids = getFilerId(filterKeyValueCollection);
            List<Object> value = getFilerValue(filterKeyValueCollection);
            List<Object> compare = getCompare(filterKeyValueCollection);//高级过滤里面因为多行 所以用List
            if (!fieldNames.isEmpty()) {
                // Only the first field name is used; any other names in the same collection are
                // ignored.
                String fieldName = fieldNames.get(0).toString();
                ControlFilter controlFilter = filters.get(fieldName);
                List<ControlFilter> controlFilterList = filtersListMap.get(fieldName);

                /*
                 * 综合了树过滤的多选 高级过滤的in
                 */
                if (controlFilter != null) {
                    // Merging chooses Id values by the same dotted-path test as
                    // createControlFilter, falling back to Value when Id is empty. The Compare
                    // entry of a repeat is ignored.
                    String[] split = fieldName.split("\\.");
                    if (split.length > 1 && "id".equals(split[split.length - 1]) && !ids.isEmpty()) {
                        controlFilter.getValue().addAll(ids);
                    } else {
                        controlFilter.getValue().addAll(value);
                    }
                    filters.put(fieldName, controlFilter);
                } else {
                    controlFilter = createControlFilter(ids, value, compare, fieldName);
                    filters.put(fieldName, controlFilter);
                }
                if (controlFilterList == null) {
                    controlFilterList = new ArrayList<>(10);
                }
                // The merged ControlFilter instance is appended once for each contributing
                // collection, so a field's list can hold the same object several times.
                controlFilterList.add(controlFilter);
                filtersListMap.put(fieldName, controlFilterList);

                // After the loop, this holds the filter from the last collection that had a field
                // name.
                this.currentControlFilter = controlFilter;
            }
        }
    }


    private static ControlFilter createControlFilter(List<Object> ids, List<Object> value, List<Object> compare, String fieldName) {
        // 字段路径以 .id 结尾时优先取 Id 列表，为空再取 Value
        String[] split = fieldName.split("\\.");
        // For example, "org.id" splits into org and id, so isId is true and the Id list is used,
        // falling back to Value when Id is empty. A plain "id" splits into one part, so Value is
        // used.
        boolean isId = split.length > 1 && "id".equals(split[split.length - 1]);
        ControlFilter controlFilter = new ControlFilter(fieldName, new ArrayList<>(isId ? ids.isEmpty() ? value : ids : value));
        // Only the first Compare entry is applied. When there is none, the ControlFilter keeps the
        // compare type it was created with.
        if (!compare.isEmpty()) {
            controlFilter.setCompareType(compare.get(0).toString());
        }
        return controlFilter;
    }

    /**
     * Constructs by fastFilterValues collection.
     *
     * @see ControlFilter
     */
    @SdkInternal
    public ControlFilters(FilterKeyValueCollections fastFilterValues) {
        // 立即执行事件可控属性
        for (FilterKeyValueCollection filterKeyValueCollection : fastFilterValues.getFilterValueCollection()) {
            // A key seen again overwrites the earlier entry, and the pair's value list is stored
            // without being copied here.
            for (FilterKeyValue filterKeyValue : filterKeyValueCollection.getFilterKeyValues()) {
                // 普通的filterValue，树过滤按住shift多选item的时候也放在这里
                fastFilters.put(filterKeyValue.getKey(), filterKeyValue.getValue());
            }
        }
    }

    /**
     * 获取过滤值.
     *
     * @param fieldName 字段名
     * @return fastFilters
     */
    public List<Object> getFastFilter(String fieldName) {
        // Returns null for an unknown field, whereas getFilter returns an empty list.
        return fastFilters.get(fieldName);
    }

    /**
     * 获取过滤值.
     *
     * @param fieldName 字段名
     * @return filters
     */
    @Deprecated
    public List<Object> getFilter(String fieldName) {
        ControlFilter controlFilter = filters.get(fieldName);
        if (controlFilter != null) {
            return controlFilter.getValue();
        }
        return new ArrayList<>();
    }

    @Override
    public String toString() {
        // The output leaves out filtersListMap, andFilter and currentControlFilter.
        return "ControlFilters [fastFilters=" + fastFilters + ", filters=" + filters + ", searchText=" + searchText
                + "]";
    }
}
