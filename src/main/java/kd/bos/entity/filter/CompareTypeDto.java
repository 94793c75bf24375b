/*
 * Carries most of what a compare type describes: the id, name, value, group, input control and
 * flags. It has no operator, class name, marked word or among-at flag, and adds onlySelect and
 * isNeedSearch. It does not override equals or hashCode, so two DTOs with the same id are still
 * distinct objects in sets and lists. Only the no-arg constructor sets isNeedInput and isVisible
 * to true.
 */
package kd.bos.entity.filter;

import java.io.Serializable;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@ScriptDeprecated
@SdkPublic
public class CompareTypeDto implements Serializable {
    /**
     * Fixed so that serialized instances stay readable while the field layout remains compatible.
     */
    private static final long serialVersionUID = 6940519602408730925L;

    private String id;
    private LocaleString name;
    private boolean isNeedInput;
    /**
     * Empty by default, but both field-list constructors overwrite it with their argument, which
     * may be null.
     */
    private String value = "";
    private int groupId;
    private int inputCtlType;
    private boolean isMulti;
    private boolean isFieldCompare;
    private boolean isNumber;
    private boolean isBetween;
    /**
     * Has no initializer; only the no-arg constructor sets it to true.
     */
    private boolean isVisible;

    /**
     * 只能选择列表中的数据
     */
    private boolean onlySelect;

    /**
     * 是否需要搜索
     */
    private boolean isNeedSearch;

    /**
     * Matches the DefaultValueAttribute of true on isNeedInput and isVisible. Every other flag
     * starts false.
     */
    public CompareTypeDto() {
        isNeedInput = true;
        isVisible = true;
    }

    /**
     * isVisible is not set here, so a DTO built this way reports false until setVisible(true) is
     * called. isMulti, isFieldCompare, isNumber, isBetween, onlySelect and isNeedSearch also stay
     * false.
     */
    public CompareTypeDto(String id, LocaleString name, boolean isNeedInput, String value, int groupId, int inputCtlType) {
        this.id = id;
        this.name = name;
        this.isNeedInput = isNeedInput;
        this.value = value;
        this.groupId = groupId;
        this.inputCtlType = inputCtlType;
    }

    /**
     * Adds the four compare flags to the shorter constructor's six values. isVisible, onlySelect
     * and isNeedSearch still stay false.
     */
    public CompareTypeDto(String id, LocaleString name, boolean isNeedInput, String value, int groupId, int inputCtlType,
                          boolean isFieldCompare, boolean isMulti, boolean isNumber, boolean isBetween) {
        this.id = id;
        this.name = name;
        this.isNeedInput = isNeedInput;
        this.value = value;
        this.groupId = groupId;
        this.inputCtlType = inputCtlType;
        this.isFieldCompare = isFieldCompare;
        this.isMulti = isMulti;
        this.isNumber = isNumber;
        this.isBetween = isBetween;
    }

    /**
     * 是否是between类型
     */
    @SimplePropertyAttribute(name = "Between")
    public boolean isBetween() {
        return isBetween;
    }

    /**
     * 设置是否是between类型
     */
    public void setBetween(boolean isBetween) {
        this.isBetween = isBetween;
    }

    /**
     * 是否是数字类型
     */
    @SimplePropertyAttribute(name = "Number")
    public boolean isNumber() {
        return isNumber;
    }

    /**
     * 设置是否是数字类型
     */
    public void setNumber(boolean isNumber) {
        this.isNumber = isNumber;
    }

    /**
     * 是否是字段比较
     */
    @SimplePropertyAttribute(name = "FieldCompare")
    public boolean isFieldCompare() {
        return isFieldCompare;
    }

    /**
     * 设置是否是字段比较
     */
    public void setFieldCompare(boolean isFieldCompare) {
        this.isFieldCompare = isFieldCompare;
    }

    /**
     * 是否多选
     */
    @SimplePropertyAttribute(name = "Multi")
    public boolean isMulti() {
        return isMulti;
    }

    /**
     * 设置是否多选
     */
    public void setMulti(boolean isMulti) {
        this.isMulti = isMulti;
    }    

    /**
     * 输入控制Id
     */
    @SimplePropertyAttribute
    public int getInputCtlType() {
        return inputCtlType;
    }

    /**
     * 输入控制Id
     */
    public void setInputCtlType(int inputCtlType) {
        this.inputCtlType = inputCtlType;
    }

    /**
     * 分组Id
     */
    @SimplePropertyAttribute
    public int getGroupId() {
        return groupId;
    }

    /**
     * 分组Id
     */
    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    /**
     * 比较类型Id
     */
    @SimplePropertyAttribute(isPrimaryKey = true)
    public String getId() {
        return id;
    }

    /**
     * 比较类型Id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * 比较类型名称
     */
    @SimplePropertyAttribute
    public LocaleString getName() {
        return name;
    }

    /**
     * 比较类型名称
     */
    public void setName(LocaleString name) {
        this.name = name;
    }

    /**
     * 是否需要输入值
     */
    @SimplePropertyAttribute(name = "NeedInput")
    @DefaultValueAttribute("true")
    public boolean isNeedInput() {
        return isNeedInput;
    }

    /**
     * 是否需要输入值
     */
    public void setNeedInput(boolean isNeedInput) {
        this.isNeedInput = isNeedInput;
    }

    /**
     * 比较值
     */
    @SimplePropertyAttribute
    public String getValue() {
        return value;
    }

    /**
     * 比较值
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * 是否可见
     */
    @SimplePropertyAttribute(name = "Visible")
    @DefaultValueAttribute("true")
    public boolean isVisible(){
        return isVisible;
    }

    /**
     * 是否可见
     */
    public void setVisible(boolean isVisible) {
        this.isVisible = isVisible;
    }

    /**
     * 只能选择列表中的数据
     */
    @SimplePropertyAttribute(name = "OnlySelect")
    public boolean isOnlySelect() {
        return onlySelect;
    }

    /**
     * 只能选择列表中的数据
     */
    public void setOnlySelect(boolean onlySelect) {
        this.onlySelect = onlySelect;
    }

    /**
     * 是否需要搜索
     */
    @SimplePropertyAttribute(name = "NeedSearch")
    public boolean isNeedSearch() {
        return isNeedSearch;
    }

    /**
     * 是否需要搜索
     */
    public void setNeedSearch(boolean needSearch) {
        isNeedSearch = needSearch;
    }
}
