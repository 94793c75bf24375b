/*
 * Holds a secondary column filter: a list of FilterItemInfo conditions, an order-by array, two
 * flags and a result mode that starts as TREE. The constructor and the setters turn null into an
 * empty list or array, so the getters never return null. addFilterItemInfo parses one client
 * filter map into a condition. removeFilterItemInfo deletes every condition on a given column.
 * isEmpty looks only at the conditions and the ordering, not at the flags or the mode.
 */
package kd.bos.entity.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Col2ndFilterOption implements Serializable {

    private static final String FIELDNAME = "FieldName";
    private static final String COMPARE = "Compare";
    private static final String VALUE = "Value";
    private boolean only2ndFilter;
    private boolean baseCol2FilterResult;
    private List<FilterItemInfo> filterItemInfos = new ArrayList<>(0);
    private String[] orderbys = new String[0];
    private TreeDataMode col2ndResultMode;

    /**
     * The given list and array are stored by reference. A null argument leaves the mutable empty
     * defaults in place.
     */
    public Col2ndFilterOption(List<FilterItemInfo> filterItemInfos, String[] orderbys) {
        this.col2ndResultMode = TreeDataMode.TREE;
        if (filterItemInfos != null) {
            this.filterItemInfos = filterItemInfos;
        }

        if (orderbys != null) {
            this.orderbys = orderbys;
        }

    }

    public boolean isOnly2ndFilter() {
        return this.only2ndFilter;
    }

    public void setOnly2ndFilter(boolean only2ndFilter) {
        this.only2ndFilter = only2ndFilter;
    }

    public boolean isBaseCol2FilterResult() {
        return this.baseCol2FilterResult;
    }

    public void setBaseCol2FilterResult(boolean baseCol2FilterResult) {
        this.baseCol2FilterResult = baseCol2FilterResult;
    }

    public List<FilterItemInfo> getFilterItemInfos() {
        return this.filterItemInfos;
    }

    public void setFilterItemInfos(List<FilterItemInfo> filterItemInfos) {
        // A null argument clears the current list in place instead of replacing it. If that list
        // came from a caller, the caller's list is emptied too.
        if (filterItemInfos == null) {
            this.filterItemInfos.clear();
        } else {
            this.filterItemInfos = filterItemInfos;
        }

    }

    /**
     * Expects the keys FieldName, Compare and Value, each with a non-empty list; a missing key or
     * an empty list throws. With Value [5] the value becomes the string "5". With Value [1,2] it
     * becomes the list itself, unconverted.
     */
    public FilterItemInfo addFilterItemInfo(Map<String, List<Object>> colFilter) {
        String fieldName = colFilter.get("FieldName").get(0).toString();
        String compareTypeId = colFilter.get("Compare").get(0).toString();
        Object value = colFilter.get("Value").get(0).toString();
        if (colFilter.get("Value").size() > 1) {
            value = colFilter.get("Value");
        }

        // The constructor arguments are in the order field name, value, compare id.
        FilterItemInfo filterItemInfo = new FilterItemInfo(fieldName, value, compareTypeId);
        this.filterItemInfos.add(filterItemInfo);
        return filterItemInfo;
    }

    public boolean removeFilterItemInfo(String colKey) {
        int itemSize = this.filterItemInfos.size();

        // Walking from the end means removing index i does not shift entries that are still to be
        // visited, so every match is removed. A null colKey throws as soon as the list has an
        // element.
        for(int i = itemSize - 1; i >= 0; --i) {
            FilterItemInfo itemInfo = this.filterItemInfos.get(i);
            String oldFieldName = itemInfo.getPropName();
            if (colKey.equals(oldFieldName)) {
                this.filterItemInfos.remove(i);
            }
        }

        // Returns true when at least one condition was removed.
        return itemSize > this.filterItemInfos.size();
    }

    public String[] getOrderbys() {
        return this.orderbys;
    }

    public void setOrderbys(String[] orderbys) {
        if (orderbys == null) {
            this.orderbys = new String[0];
        } else {
            this.orderbys = orderbys;
        }

    }

    public TreeDataMode getCol2ndResultMode() {
        return this.col2ndResultMode;
    }

    public void setCol2ndResultMode(TreeDataMode col2ndResultMode) {
        this.col2ndResultMode = col2ndResultMode;
    }

    public boolean isEmpty() {
        // Returns true only when there are no conditions and no order-bys; the flags and the mode
        // are ignored.
        return (this.filterItemInfos == null || this.filterItemInfos.isEmpty()) && (this.orderbys == null || this.orderbys.length == 0);
    }
}
