/*
 * The filter a list control sets on one field: the field name, its values and the compare type id,
 * IN unless the control names another.
 */
package kd.bos.entity.filter;

import java.util.List;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class ControlFilter {

    private final String fieldName;
    private final List<Object> value;
    private String compareType = CompareTypeEnum.IN.getId();

    public ControlFilter(String fieldName, List<Object> value) {
        this.fieldName = fieldName;
        this.value = value;
    }

    public String getFieldName() {
        return fieldName;
    }

    public List<Object> getValue() {
        return value;
    }

    public String getCompareType() {
        return compareType;
    }

    public void setCompareType(String compareType) {
        this.compareType = compareType;
    }

    @Override
    public String toString() {
        return fieldName + " " + compareType + " " + value;
    }
}
