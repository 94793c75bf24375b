/*
 * Holds the options for building a list of filter fields from one entity type. The type is fixed
 * by the constructor, and every other option is a boolean flag changed through its setter. All
 * flags start false except isNeedFieldCompareType and isNeedFlexField, which start true. Custom
 * compare types for each field are gathered into a map by the two addCustomCompareTypes overloads
 * and read back through a package-level getter, so callers set all options and custom types before
 * the object is handed on.
 */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.filter.CompareType;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * 获取过滤字段的参数，基于实体类型IDataEntityType构造，再通过各个setter设置筛选字段的各项设置.
 *
 */
@SuppressWarnings("deprecation")
@ScriptDeprecated
@SdkPublic
public class GetFilterFieldsParameter {
    /**
     * 是否兼容要货跟生单类型的生成方案处理模式，默认为False
     */
    private boolean bCompatibleProductMode;
    /**
     * 对应实体/实体属性类型
     */
    private IDataEntityType dataEntityType;

    /**
     * 是否只处理mainType跟lineType
     */
    private boolean isOnlyMainEntityField;

    /**
     * 是否将字段的Key跟字段Name设置相同的数据
     */
    private boolean isNeedAliasEmptyFieldProp;

    /**
     * 是否需要包含对应的字段ClientType TYPE
     */
    private boolean isNeedClientType;
    /**
     * 是否需要字段允许的比较类型
     */
    private boolean isNeedFieldCompareType = true;

    /**
     * 对于flex这种特殊类型，是否要展开对应子字段的数据
     */
    private boolean isNeedFlexField = true;

    /**
     * flex字段是否需要展开
     */
    private boolean isFlexFieldNeedExpand = false;

    /**
     * 基础资料类型的字段，是否需要包含对应的id字段的qfe，也就是cxxx.id形式的
     */
    private boolean isNeedBasedataIdField;

    /**
     * 含有多值的字段，是否需要对应字段的qfe；就是cxxx_e是否需要显示
     */
    private boolean isNeedMulBasedataField;
    /**
     * 基础资料类型的字段，是否需要包含基础资料筛选的比较类型
     */
    private boolean isNeedBasedataCompareType;
    /**
      * 基础资料分录类型的字段，是否不需要显示
      */
  private boolean isNotShowBaseDataEntryField;

    /**
     * Flex字段是否包含基础资料，是否不需要显示基础资料了
     */
    private boolean isNotShowBaseDataFlexField;
    /**
     * flex字段是否需要给予对应的number跟name，而非直接显示原始的字段key
     */
    private boolean isFlexNeedNumberName;

    /**
     * Defaults to false, like every flag here that has no initializer.
     */
    private boolean isNeedLookUp;

    public void setNeedLookUp(boolean needLookUp) {
      isNeedLookUp = needLookUp;
    }

    public boolean isNeedLookUp() {
      return isNeedLookUp;
    }

    public boolean isNotShowBaseDataEntryField() {
      return isNotShowBaseDataEntryField;
    }

    public void setNotShowBaseDataEntryField(boolean notShowBaseDataEntryField) {
      isNotShowBaseDataEntryField = notShowBaseDataEntryField;
    }

    public boolean isNotShowBaseDataFlexField() {
      return isNotShowBaseDataFlexField;
    }

    public void setNotShowBaseDataFlexField(final boolean notShowBaseDataFlexField) {
      isNotShowBaseDataFlexField = notShowBaseDataFlexField;
    }

    public void setFlexNeedNumberName(final boolean flexNeedNumberName) {
      isFlexNeedNumberName = flexNeedNumberName;
    }

    public boolean isFlexNeedNumberName() {
      return isFlexNeedNumberName;
    }

    public boolean isNeedBasedataIdField() {
        return isNeedBasedataIdField;
    }

    public void setNeedBasedataIdField(boolean needBasedataIdField) {
        isNeedBasedataIdField = needBasedataIdField;
    }

    public boolean isNeedMulBasedataField() {
        return isNeedMulBasedataField;
    }

    public void setNeedMulBasedataField(boolean needMulBasedataField) {
        isNeedMulBasedataField = needMulBasedataField;
    }

    public boolean isbCompatibleProductMode() {
        return bCompatibleProductMode;
    }

    public IDataEntityType getDataEntityType() {
        return dataEntityType;
    }

    public boolean isOnlyMainEntityField() {
        return isOnlyMainEntityField;
    }

    public boolean isNeedAliasEmptyFieldProp() {
        return isNeedAliasEmptyFieldProp;
    }

    /**
     * Defaults to true from its initializer, so it must be cleared explicitly to leave compare
     * types out.
     */
    public boolean isNeedFieldCompareType() {
        return isNeedFieldCompareType;
    }

    public void setbCompatibleProductMode(boolean bCompatibleProductMode) {
        this.bCompatibleProductMode = bCompatibleProductMode;
    }

    public void setOnlyMainEntityField(boolean isOnlyMainEntityField) {
        this.isOnlyMainEntityField = isOnlyMainEntityField;
    }

    public void setNeedAliasEmptyFieldProp(boolean isNeedAliasEmptyFieldProp) {
        this.isNeedAliasEmptyFieldProp = isNeedAliasEmptyFieldProp;
    }

    public void setNeedFieldCompareType(boolean isNeedFieldCompareType) {
        this.isNeedFieldCompareType = isNeedFieldCompareType;
    }

    /**
     * Also true by default, so flex fields are included unless this is turned off.
     */
    public boolean isNeedFlexField() {
        return isNeedFlexField;
    }

    public void setNeedFlexField(boolean needFlexField) {
        isNeedFlexField = needFlexField;
    }

    /**
     * Starts false, so included flex fields are not expanded unless this is set as well.
     */
    public boolean isFlexFieldNeedExpand() {
        return isFlexFieldNeedExpand;
    }

    public void setFlexFieldNeedExpand(boolean flexFieldNeedExpand) {
        isFlexFieldNeedExpand = flexFieldNeedExpand;
    }

    public boolean isNeedBasedataCompareType() {
        return isNeedBasedataCompareType;
    }

    public void setNeedBasedataCompareType(boolean needBasedataCompareType) {
        isNeedBasedataCompareType = needBasedataCompareType;
    }

    /**
     * The entity type has no setter, so it stays as given here for the object's whole life; a null
     * is stored without any check.
     */
    public GetFilterFieldsParameter(IDataEntityType dataEntityType)
    {
        this.dataEntityType = dataEntityType;
    }

    // 字段对应的自定义比较类型
    private Map<String, List<CompareType>> fieldCompareTypeMap = new HashMap<>(16);

    /**
     * Returns the live map rather than a copy, so code in this package that reads it sees later
     * additions and can change it.
     */
    Map<String, List<CompareType>> getFieldCompareTypeMap() {
        return fieldCompareTypeMap;
    }


    /**
     * 为某个字段追加自定义的比较类型
     *
     * @param fieldName    字段名称
     * @param compareType 追加的比较类型
     */
    public void addCustomCompareTypes(String fieldName, CompareType compareType) {
        // Wraps the one compare type in a single-element list and passes it to the list overload,
        // so both overloads share the same merge rules.
        addCustomCompareTypes(fieldName, Collections.singletonList(compareType));
    }

    /**
     * 为某个字段追加自定义的比较类型
     *
     * @param fieldName    字段名称
     * @param compareTypes 追加的比较类型
     */
    public void addCustomCompareTypes(String fieldName, List<CompareType> compareTypes) {
        // Appends rather than replaces: adding [x] and then [y, x] for the same field leaves [x,
        // y, x], since duplicates are never removed.
        List<CompareType> currentTypes = fieldCompareTypeMap.get(fieldName);
        if (currentTypes == null) {
            // A field seen for the first time gets its own growable list; the capacity of 10 is
            // only a sizing hint.
            currentTypes = new ArrayList<>(10);
        }
        currentTypes.addAll(compareTypes);
        // For an existing field this puts back the same list; for a new field it registers the
        // list just created.
        fieldCompareTypeMap.put(fieldName, currentTypes);
    }

  public boolean isNeedClientType() {
    return isNeedClientType;
  }

  public void setNeedClientType(boolean needClientType) {
    isNeedClientType = needClientType;
  }

}
