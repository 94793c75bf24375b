/*
 * Holds the filter, default-filter and sort settings for querying entry rows, and turns the
 * filters into a FilterCondition. buildFilterCondition converts each EntryFilterItemInfo into one
 * or more SimpleFilterRow objects. List values and comma-separated values are spread into
 * FilterValue lists, and several display properties become a bracketed group. The default filter
 * rows are then appended unchanged. needFilterAndSort tells callers whether any of the three lists
 * has content, and the getters hand out the lists themselves, so callers can add to them in place.
 */
package kd.bos.entity.property.entryfilter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.FilterValue;
import kd.bos.entity.filter.LogicOperate;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class EntryQueryParam implements Serializable, Cloneable {

    private static final long serialVersionUID = 5615545619003921593L;

    private List<EntryFilterItemInfo> filterItems = new ArrayList<>(10);// 过滤条件

    private List<EntrySortItemInfo> sortItems = new ArrayList<>(1);// 排序条件

    /**
     * Prebuilt filter rows, appended after the rows built from filterItems.
     */
    private List<SimpleFilterRow> defaultFilterRows = new ArrayList<>(10);

    private EntryFilterItemInfo searchFieldItemInfo;// 搜索条件

    private int parentIndex = -1;// 父分录索引

    /**
     * 拼装弱类型的过滤条件
     */
    public FilterCondition buildFilterCondition() {
        // Rows built from filterItems are added before defaultFilterRows, each group in list
        // order.
        FilterCondition filterCondition = new FilterCondition();
        // 过滤项过滤
        buildFilterConditionByFilterItems(filterCondition, filterItems);
        // 默认过滤
        for (SimpleFilterRow filterRow : defaultFilterRows) {
            filterCondition.addFilterRow(filterRow);
        }
        return filterCondition;
    }

    private void buildFilterConditionByFilterItems(FilterCondition filterCondition,
            List<EntryFilterItemInfo> filterItems) {
        // An empty item list adds no rows.
        if (CollectionUtils.isEmpty(filterItems)) {
            return;
        }

        for (EntryFilterItemInfo item : filterItems) {
            List<FilterValue> value = new ArrayList<>(1);
            FilterValue filterValue = null;
            // A List value yields one FilterValue per element, whatever the compare type; an empty
            // List yields an empty value list.
            if (item.getValue() instanceof List) {
                List list = (List) item.getValue();
                for (Object obj : list) {
                    filterValue = new FilterValue();
                    filterValue.setValue(obj);
                    value.add(filterValue);
                }
            } else {
                // 包含类比较时,逗号分隔的值拆分为多个过滤值
                if (CompareTypeEnum.IN.getId().equals(item.getCompareType())
                        || CompareTypeEnum.ORGIN.getId().equals(item.getCompareType())
                        || CompareTypeEnum.NOTIN.getId().equals(item.getCompareType())
                        || CompareTypeEnum.ORGNOTIN.getId().equals(item.getCompareType())) {
                    // Here only a String value is read; null and other types are read as an empty string.
                    String valueStr = item.getValue() instanceof String ? (String) item.getValue() : "";
                    // Only values containing a comma are split, and empty pieces are dropped, so
                    // "a,,b" gives the values "a" and "b". A lone "," splits into no pieces, so,
                    // like a value without a comma, it falls through to the raw-value step below.
                    if (!StringUtils.isEmpty(valueStr) && valueStr.contains(",")) {
                        String[] values = valueStr.split(",");
                        for (String val : values) {
                            if (!StringUtils.isEmpty(val)) {
                                filterValue = new FilterValue();
                                filterValue.setValue(val);
                                value.add(filterValue);
                            }
                        }
                    }
                }
                // 未拆分出值时,按原值处理
                if (value.isEmpty()) {
                    // The raw value, possibly null, becomes the only FilterValue.
                    filterValue = new FilterValue();
                    filterValue.setValue(item.getValue());
                    value.add(filterValue);
                }
            }
            addSimpleFilterRow(filterCondition, item, value);
        }

    }

    /**
     * 判断是否需要过滤排序
     */
    public boolean needFilterAndSort() {
        // searchFieldItemInfo and parentIndex are not considered; any non-empty list among the
        // three means filtering or sorting is needed.
        if (CollectionUtils.isEmpty(filterItems) && CollectionUtils.isEmpty(defaultFilterRows)
                && CollectionUtils.isEmpty(sortItems)) {
            return false;
        }

        return true;
    }

    /**
     * 判断是否为否定类型的比较符,否定时多个属性之间用AND连接
     */
    private boolean isNotTypeCompareType(String compareType) {
        if (CompareTypeEnum.NOTIN.getId().equals(compareType)) {
            return true;
        }
        if (CompareTypeEnum.ORGNOTIN.getId().equals(compareType)) {
            return true;
        }
        if (CompareTypeEnum.NOTEQUAL.getId().equals(compareType)) {
            return true;
        }
        if (CompareTypeEnum.NOTLIKE.getId().equals(compareType)) {
            return true;
        }
        if (CompareTypeEnum.ORGNOTEQUAL.getId().equals(compareType)) {
            return true;
        }
        return false;
    }

    /**
     * 增加SimpleFilterRow到FilterCondition
     */
    private void addSimpleFilterRow(FilterCondition filterCondition, EntryFilterItemInfo item, List<FilterValue> value) {
        // The compare type is converted first, so an option-value filter counts as a positive IN
        // or ORGIN type in the checks below.
        String[] displayPropArr = item.getDisplayProps();
        String compareType = optionValueFilterConvertInCompareType(item.getCompareType(), item.isOrgProp());
        SimpleFilterRow simpleFilterRow = null;
        StringBuilder propNameBuilder = null;
        // With two or more display properties, the item becomes one row per display property, all
        // with the same compare type and values, inside one pair of brackets: the first row opens
        // "(" and the last closes ")". Rows before the last carry OR for positive types and AND
        // for negated ones, and the closing row always carries AND. Example: propName "p",
        // displayProps {"a","b","c"} and IN give "(p.a" OR, "p.b" OR, "p.c)" AND.
        if (displayPropArr != null && displayPropArr.length > 1) {
            for (int i = 0; i < displayPropArr.length; i++) {
                // realFieldName is ignored on this path; each row names propName.displayProp.
                propNameBuilder = new StringBuilder(item.getPropName());
                propNameBuilder.append(".").append(displayPropArr[i]);
                if (i == 0) {
                	if(isNotTypeCompareType(compareType)){
                		simpleFilterRow = new SimpleFilterRow("(", compareType, propNameBuilder.toString(), "",
                                LogicOperate.AND.name(), value);
                	}else {
                		simpleFilterRow = new SimpleFilterRow("(", compareType, propNameBuilder.toString(), "",
                                LogicOperate.OR.name(), value);
					}
                } else if (i == displayPropArr.length - 1) {
                    simpleFilterRow = new SimpleFilterRow("", compareType, propNameBuilder.toString(), ")",
                            LogicOperate.AND.name(), value);
                } else if(isNotTypeCompareType(compareType)){
                	simpleFilterRow = new SimpleFilterRow("", compareType, propNameBuilder.toString(), "",
                           LogicOperate.AND.name(), value);
                } else{
                 	simpleFilterRow = new SimpleFilterRow("", compareType, propNameBuilder.toString(), "",
                           LogicOperate.OR.name(), value);
                }
                filterCondition.addFilterRow(simpleFilterRow);
            }
        } else {
            // 查询属性
            if (!StringUtils.isEmpty(item.getRealFieldName())) {
                // Same path rule as EntryFilterItemInfo.getSearchFieldName: realFieldName first,
                // otherwise propName with the single display property appended.
                propNameBuilder = new StringBuilder(item.getRealFieldName());
            } else {
                propNameBuilder = new StringBuilder(item.getPropName());
                if (displayPropArr != null && displayPropArr.length == 1) {
                    propNameBuilder.append(".").append(displayPropArr[0]);
                }
            }
            // One row without brackets, carrying AND.
            simpleFilterRow = new SimpleFilterRow("", compareType, propNameBuilder.toString(), "",
                        LogicOperate.AND.name(), value);
            filterCondition.addFilterRow(simpleFilterRow);
        }
    }

    public List<EntryFilterItemInfo> getFilterItems() {
        return filterItems;
    }

    public void setFilterItems(List<EntryFilterItemInfo> filterItems) {
        this.filterItems = filterItems;
    }

    public List<SimpleFilterRow> getDefaultFilterRows() {
        return defaultFilterRows;
    }

    public void setDefaultFilterRows(List<SimpleFilterRow> defaultFilterRows) {
        this.defaultFilterRows = defaultFilterRows;
    }

    public List<EntrySortItemInfo> getSortItems() {
        return sortItems;
    }

    public void setSortItems(List<EntrySortItemInfo> sortItems) {
        this.sortItems = sortItems;
    }

    public int getParentIndex() {
        return parentIndex;
    }

    public void setParentIndex(int parentIndex) {
        this.parentIndex = parentIndex;
    }


    public EntryFilterItemInfo getSearchFieldItemInfo() {
        return searchFieldItemInfo;
    }

    public void setSearchFieldItemInfo(EntryFilterItemInfo searchFieldItemInfo) {
        this.searchFieldItemInfo = searchFieldItemInfo;
    }

    /**
     * Maps OPTIONVALUEFILTER to ORGIN for organization properties and to IN otherwise; any other
     * compare type, including null, is returned unchanged.
     */
    public String optionValueFilterConvertInCompareType(String compareType, boolean isorg) {
        if (CompareTypeEnum.OPTIONVALUEFILTER.getId().equals(compareType)) {
        	if(isorg) {
        		return CompareTypeEnum.ORGIN.getId();
        	}else {
        		return CompareTypeEnum.IN.getId();
        	}
        }
        return compareType;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone makes a shallow copy: the clone shares the same lists and search item, so a
        // change made to a list through either object shows in both.
        return super.clone();

    }

}
