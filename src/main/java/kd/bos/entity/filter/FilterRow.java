/*
 * One resolved condition of a FilterObject: the filter field, the compare type, the entered values
 * as text, the brackets around it and the logic joining it to the next row. FilterSqlBuilder and
 * FilterScriptBuilder read the rows in order; condition-variable routines may replace the field
 * (for example with its id field). When needParse is off, the values go into the filter as entered
 * instead of being converted to the field's type.
 */
package kd.bos.entity.filter;

import java.util.List;

import kd.bos.entity.MainEntityType;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class FilterRow {

    private final MainEntityType dataType;
    private final FilterObject filterObject;
    private FilterField filterField;
    private String leftBracket;
    private final CompareType compareType;
    private final List<String> value;
    private String rightBracket;
    private LogicOperate logic;
    private boolean needParse = true;

    public FilterRow(MainEntityType dataType, FilterObject filterObject, FilterField filterField, String leftBracket,
            CompareType compareType, List<String> value, String rightBracket, LogicOperate logic) {
        this.dataType = dataType;
        this.filterObject = filterObject;
        this.filterField = filterField;
        this.leftBracket = leftBracket == null ? "" : leftBracket;
        this.compareType = compareType;
        this.value = value;
        this.rightBracket = rightBracket == null ? "" : rightBracket;
        this.logic = logic == null ? LogicOperate.AND : logic;
    }

    public MainEntityType getDataType() {
        return dataType;
    }

    public FilterObject getFilterObject() {
        return filterObject;
    }

    public FilterField getFilterField() {
        return filterField;
    }

    public void setFilterField(FilterField filterField) {
        this.filterField = filterField;
    }

    public String getLeftBracket() {
        return leftBracket;
    }

    public void setLeftBracket(String leftBracket) {
        this.leftBracket = leftBracket;
    }

    public CompareType getCompareType() {
        return compareType;
    }

    public List<String> getValue() {
        return value;
    }

    public String getRightBracket() {
        return rightBracket;
    }

    public void setRightBracket(String rightBracket) {
        this.rightBracket = rightBracket;
    }

    public LogicOperate getLogic() {
        return logic;
    }

    public void setLogic(LogicOperate logic) {
        this.logic = logic;
    }

    public boolean isNeedParse() {
        return needParse;
    }

    public void setNeedParse(boolean needParse) {
        this.needParse = needParse;
    }

    @Override
    public String toString() {
        return leftBracket + filterField + " " + compareType.getOperate() + " " + value + rightBracket + " " + logic;
    }
}
