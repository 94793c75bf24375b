/*
 * One condition of a report filter: a property name, a compare type and a value. FilterInfo keeps
 * them for its plain, flex and table-head filters, Col2ndFilterOption for a column's second
 * filter; the table-head ones become QFilters through the parser of their compare type.
 */
package kd.bos.entity.report;

import java.io.Serializable;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class FilterItemInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String propName;
    private Object value;
    private String compareType;

    public FilterItemInfo(String propName, Object value, String compareType) {
        this.propName = propName;
        this.value = value;
        this.compareType = compareType;
    }

    public String getPropName() {
        return propName;
    }

    public Object getValue() {
        return value;
    }

    public String getCompareType() {
        return compareType;
    }

    /**
     * The condition as a developer reads it, e.g. "org = 100".
     */
    @Override
    public String toString() {
        return propName + " " + compareType + " " + value;
    }
}
