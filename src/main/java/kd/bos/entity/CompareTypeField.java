/*
 * A compare type that a field's compare-type configuration adds to its filter columns: an id and
 * a name, the condition-variable class that computes its value, and whether the user enters a
 * value (as a number when the input type is INTEGER).
 */
package kd.bos.entity;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.filter.CompareInputType;
import kd.bos.entity.filter.CompareType;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class CompareTypeField implements Serializable {

    private static final long serialVersionUID = -6395013519741209351L;

    private String id;
    private LocaleString name;
    private String className;
    private boolean needInput;
    private String inputType;

    @SimplePropertyAttribute
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @SimplePropertyAttribute
    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    @SimplePropertyAttribute
    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    @SimplePropertyAttribute
    public boolean isNeedInput() {
        return needInput;
    }

    public void setNeedInput(boolean needInput) {
        this.needInput = needInput;
    }

    @SimplePropertyAttribute
    public String getInputType() {
        return inputType;
    }

    public void setInputType(String inputType) {
        this.inputType = inputType;
    }

    public CompareType createCompareType() {
        CompareInputType type = CompareInputType.INTEGER.name().equalsIgnoreCase(inputType) ? CompareInputType.INTEGER : null;
        return CompareType.createContant(id, name, className, needInput, type);
    }
}
