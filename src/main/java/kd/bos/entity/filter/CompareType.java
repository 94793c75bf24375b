/*
 * Describes one comparison a filter can apply to a field: its id, localized name, operator,
 * whether and how a value is entered, its group and several flags. Identity is the id alone, since
 * equals and hashCode look at nothing else, so lists and hashed sets treat two types with the same
 * id as one. createContant builds constant-style types, which carry a class name, an input control
 * of -1 and no operator.
 */
package kd.bos.entity.filter;

import java.io.Serializable;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class CompareType implements Serializable, Cloneable {
    /**
     * Fixed so that serialized instances stay readable while the field layout remains compatible.
     */
    private static final long serialVersionUID = -5621887636634043879L;

    private String id;
    private LocaleString name;
    private String operate;
    private boolean isNeedInput;
    /**
     * Defaults to an empty string rather than null.
     */
    private String value = "";
    private int groupId;
    private int inputCtlType;
    private String className;
    private boolean isMulti;
    private boolean isFieldCompare;
    private boolean isNumber;
    private boolean isBetween;
    private boolean isVisible;

    /**
     * markedWord and isAmongAt have no SimplePropertyAttribute on their accessors, unlike the
     * other properties, and the copy constructor leaves them unset.
     */
    private LocaleString markedWord;

    private boolean isAmongAt;

    public LocaleString getMarkedWord() {
        return markedWord;
    }

    /**
     * 设置标记词
     */
    public void setMarkedWord(LocaleString markedWord) {
        this.markedWord = markedWord;
    }

    public boolean isAmongAt() {
        return isAmongAt;
    }

    public void setAmongAt(boolean amongAt) {
        isAmongAt = amongAt;
    }

    /**
     * Sets isNeedInput and isVisible to true to match the DefaultValueAttribute on their getters.
     * Every other flag starts false.
     */
    public CompareType() {
        isNeedInput = true;
        isVisible = true;
    }

    /**
     * Copies only the fields from id through isVisible. isMulti, isNumber, isBetween, markedWord
     * and isAmongAt keep their defaults of false or null. name is copied as a reference, so both
     * objects share one LocaleString.
     */
    public CompareType(CompareType copy) {
        this.id                 = copy.getId();
        this.name               = copy.getName();
        this.operate            = copy.getOperate();
        this.isNeedInput        = copy.isNeedInput();
        this.value              = copy.getValue();
        this.groupId            = copy.getGroupId();
        this.inputCtlType       = copy.getInputCtlType();
        this.className          = copy.getClassName();
        this.isFieldCompare     = copy.isFieldCompare();
        this.isVisible			= copy.isVisible();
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
     * 输入控制类型使用的类class名称
     */
    @SimplePropertyAttribute
    public String getClassName() {
        return className;
    }

    /**
     * 输入控制类型使用的类class名称
     */
    public void setClassName(String className) {
        this.className = className;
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
     * 比较操作符
     */
    @SimplePropertyAttribute
    public String getOperate() {
        return operate;
    }

    /**
     * 比较操作符
     */
    public void setOperate(String operate) {
        this.operate = operate;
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
     * 按主键判断相等
     */
    @Override
    public boolean equals(Object obj) {
        // Two compare types are equal when their ids are equal, so the id must be non-null. Any
        // other object falls through to Object identity, which gives false because it cannot be
        // this instance.
        if (obj instanceof CompareType){
            CompareType compareType = (CompareType)obj;
            return compareType.id.equals(this.id);
        }
        return super.equals(obj);
    }
    
    /**
     * Hashes the id alone, consistent with equals; the id must be non-null here as well.
     */
    @Override
    public int hashCode() {

        return this.id.hashCode();
    }

	/**
	 * Shallow copy: name and markedWord stay shared with the original. CompareCategory.clone calls
	 * this for each entry.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	
	 /**
     * <p>创建比较类型常量</p>
     * @param contantClass 常量类型值
     */
    public static CompareType createContant(String compareId, LocaleString compareName, String contantClass, boolean isNeedInput, CompareInputType compareInputType) {
    	// Example: passing CompareInputType.INTEGER gives isNumber true, while any other value,
    	// including null, gives false. isVisible stays true from the no-arg constructor, and
    	// inputCtlType is always -1.
    	CompareType compareType = new CompareType();
    	compareType.setId(compareId);
    	compareType.setName(compareName);
    	compareType.setClassName(contantClass);
    	compareType.setInputCtlType(-1);
    	compareType.setNeedInput(isNeedInput);
    	compareType.setNumber(compareInputType == CompareInputType.INTEGER ? true:false);
    	return compareType;
    }
}
