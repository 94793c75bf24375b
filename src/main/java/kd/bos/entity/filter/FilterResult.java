/*
 * What FilterSqlBuilder returns for a FilterObject: the combined QFilter (null when no row applies),
 * the filter group (element 0 the SQL text over the fields' full names, with "?" for each value of
 * the object's parameter list, element 1 the readable description) and the QFilters to apply, which
 * hold the combined QFilter when there is one.
 */
package kd.bos.entity.filter;

import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class FilterResult {

    private final QFilter qFilter;
    private final String[] filterGroup;
    private final List<QFilter> qFilters;

    public FilterResult(QFilter qFilter, String[] filterGroup, List<QFilter> qFilters) {
        this.qFilter = qFilter;
        this.filterGroup = filterGroup;
        this.qFilters = qFilters;
    }

    public QFilter getQFilter() {
        return qFilter;
    }

    public String[] getFilterGroup() {
        return filterGroup;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }
}
