/*
 * One condition row as stored in metadata or built by callers: brackets, compare type id, field
 * name, logic to the next row (AND/OR or 0/1) and the values, before any field is resolved.
 * FilterBuilder resolves it into a FilterRow; the entity number, when set, names the entity the
 * field belongs to.
 */
package kd.bos.entity.filter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class SimpleFilterRow implements Serializable {

    private static final long serialVersionUID = 1L;

    private String leftBracket = "";
    private String compareType;
    private String fieldName;
    private String rightBracket = "";
    private String logic;
    private String entityNumber;
    private List<FilterValue> value = new ArrayList<>();

    public SimpleFilterRow() {
    }

    public SimpleFilterRow(String leftBracket, String compareType, String fieldName, String rightBracket,
            String logic, List<FilterValue> value) {
        this.leftBracket = leftBracket;
        this.compareType = compareType;
        this.fieldName = fieldName;
        this.rightBracket = rightBracket;
        this.logic = logic;
        this.value = value;
    }

    @SimplePropertyAttribute
    public String getLeftBracket() {
        return leftBracket;
    }

    public void setLeftBracket(String leftBracket) {
        this.leftBracket = leftBracket;
    }

    @SimplePropertyAttribute
    public String getCompareType() {
        return compareType;
    }

    public void setCompareType(String compareType) {
        this.compareType = compareType;
    }

    @SimplePropertyAttribute
    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    @SimplePropertyAttribute
    public String getRightBracket() {
        return rightBracket;
    }

    public void setRightBracket(String rightBracket) {
        this.rightBracket = rightBracket;
    }

    @SimplePropertyAttribute
    public String getLogic() {
        return logic;
    }

    public void setLogic(String logic) {
        this.logic = logic;
    }

    @SimplePropertyAttribute
    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    @CollectionPropertyAttribute(collectionItemPropertyType = FilterValue.class)
    public List<FilterValue> getValue() {
        return value;
    }
}
