/*
 * Contract for form field properties: setting and defaulting values, describing list columns,
 * filter fields and analysis fields, and exposing the compare operators offered in filter panels.
 * afterCreateFilterColumn ties the operator lists to filter columns, narrowing operators and
 * flagging them for search on base-data and referenced-bill fields. Feature flags are packed into
 * one int from getFeatures and read by bitmask tests against FeatureOption values. The static
 * default-value helpers resolve a default in priority order: calculated FieldDefValue, then the
 * plain default, then the property's own default.
 */
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.FeatureOption;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.DefaultValueCalculator;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.filter.ColumnParam;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.CompareTypeDto;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.qing.AnalysisField;
import kd.sdk.annotation.SdkPublic;

/**
 * 属性处理接口
 */
@SdkPublic
public interface IFieldHandle {

    boolean isSysField();

    /**
     * 设置单个字段的值
     *
     * @param model 当前对象数据模型对象
     * @param dataEntity 数据包
     * @param value 字段值
     */
    public void setFieldValue(IDataModel model, Object dataEntity, Object value);

    public LocaleString getDisplayName();

    /**
     * 设置单个字段的值 (用于WebApi)
     *
     * @param model 当前对象数据模型对象
     * @param dataEntity 数据包
     * @param value 字段值
     */
    @Deprecated
    default void setFieldValueForWebApi(IDataModel model, Object dataEntity, Object value) {
        // Keeps the older three-argument entry point working by always requesting import-rule
        // checks.
        setFieldValueForWebApi(model, dataEntity, value, true);
    }

    /**
     * 设置单个字段的值 (用于WebApi: 保存与导入)
     * 默认行为: 直接设置字段值
     *
     * @param checkImportable 是否校验导入规则
     */
    default void setFieldValueForWebApi(IDataModel model, Object dataEntity, Object value, boolean checkImportable) {
        // The default ignores checkImportable and writes the value exactly as setFieldValue would.
        setFieldValue(model, dataEntity, value);
    }

    /**
     * 应用默认值
     *
     * @param model
     * @param dataEntity
     * @param rowIndex
     */
    public void applyDefaultValue(IDataModel model, DynamicObject dataEntity, int rowIndex);

    /**
     * 返回主键字段对应的过滤操作符
     *
     * @return
     */
    default List<String> getPkPropCompareTypeIds() {
        // The first four ids (equal, not equal, in, not in) must stay in this order, because
        // afterCreateFilterColumn marks them select-only by index; the rest are null checks and
        // field-to-field comparisons.
        return Stream.of(
                CompareTypeEnum.EQUAL.getId(),
                CompareTypeEnum.NOTEQUAL.getId(),
                CompareTypeEnum.IN.getId(),
                CompareTypeEnum.NOTIN.getId(),
                CompareTypeEnum.ISNULL.getId(),
                CompareTypeEnum.ISNOTNULL.getId(),
                CompareTypeEnum.FIELDEQUAL.getId(),
                CompareTypeEnum.FIELDNOTEQUAL.getId(),
                CompareTypeEnum.FIELDGREATEROREQUAL.getId(),
                CompareTypeEnum.FIELDGREATER.getId(),
                CompareTypeEnum.FIELDSMALLEROREQUAL.getId(),
                CompareTypeEnum.FIELDSMALLER.getId()
        )

                .collect(Collectors.toList());
    }

    /**
     * 获取搜索属性对应的过滤操作符
     *
     * @return
     */
    default List<String> getSearchCompareTypeIds() {
        // These are the operators that afterCreateFilterColumn flags as needing search on name,
        // number and id columns.
        return Stream.of(
                CompareTypeEnum.EQUAL.getId(),
                CompareTypeEnum.NOTEQUAL.getId(),
                CompareTypeEnum.IN.getId(),
                CompareTypeEnum.NOTIN.getId()
        )

                .collect(Collectors.toList());
    }

    /**
     * 在创建完过滤列后执行
     * 用于修改过滤的结果，可以在此处用来添加过滤条件或者搜索
     *
     * @param column
     * @param param
     */
    default void afterCreateFilterColumn(Map<String, Object> column, ColumnParam param) {
        List<CompareTypeDto> compareTypeDtos = param.getCompareTypeDtos();

        // Nothing is changed when the column has no filter field or no operator list.
        if (param.getFilterField() == null || compareTypeDtos == null) {
            return;
        }

        // The decision uses the parent property of the filtered field, so the operator lists come
        // from the base-data or bill reference field that owns it, not from this handle.
        IDataEntityProperty dataEntityProperty = param.getFilterField().getLatestParent();

        if (dataEntityProperty instanceof IBasedataField) {
            IDataEntityType complexType = ((IBasedataField) dataEntityProperty).getComplexType();

            // Only base-data complex types get operator tuning and the compareTypes entry.
            if (complexType instanceof BasedataEntityType) {
                // id属性增加过滤方式
                if ("id".equals(param.getFilterField().getFieldProp().getName())) {
                    List<String> ids = ((IFieldHandle) dataEntityProperty).getPkPropCompareTypeIds();

                    // 移除不需要的过滤类型
                    compareTypeDtos.removeIf(type -> !ids.contains(type.getId()));
                    for (CompareTypeDto c : compareTypeDtos) {
                        // 设置仅显示于下拉列表的条件标识
                        if (ids.get(0).equals(c.getId())
                                || ids.get(1).equals(c.getId())
                                || ids.get(2).equals(c.getId())
                                || ids.get(3).equals(c.getId()))
                            c.setOnlySelect(true);
                    }
                }

                // 基础资料的名称或者编码才增加搜索按钮
                BasedataEntityType basedataEntityType = (BasedataEntityType) complexType;

                String numberProperty = basedataEntityType.getNumberProperty();

                String nameProperty = basedataEntityType.getNameProperty();

                // Search is enabled only on the entity's number, name or id column.
                if (param.getFilterField().getFieldProp().getName().equals(numberProperty)
                        ||
                        param.getFilterField().getFieldProp().getName().equals(nameProperty)
                        ||
                        "id".equals(param.getFilterField().getFieldProp().getName())
                ) {
                    List<String> searchCommonTypes = ((IFieldHandle) dataEntityProperty).getSearchCompareTypeIds();

                    for (CompareTypeDto c : compareTypeDtos) {
                        // 仅挑选的走搜索过滤
                        if (searchCommonTypes.contains(c.getId())) {
                            c.setNeedSearch(true);
                        }
                    }
                }

                // Writes the possibly narrowed list back so the column exposes the updated
                // operators.
                column.put("compareTypes", compareTypeDtos);
            }
        } else if (dataEntityProperty instanceof IRefBillField) {
            // Referenced-bill fields get search flags on every column, but no operator narrowing
            // and no compareTypes entry.
            List<String> searchCommonTypes = ((IFieldHandle) dataEntityProperty).getSearchCompareTypeIds();

            for (CompareTypeDto c : compareTypeDtos) {
                // 仅挑选的走搜索过滤
                if (searchCommonTypes.contains(c.getId())) {
                    c.setNeedSearch(true);
                }
            }
        }
    }

    public AbstractColumnDesc getListColumnDesc(ListField col);

    /**
     * Null means there is no plain default, so getFieldDefaultValue2 falls through to the
     * property's own default.
     */
    default Object getDefValue() {
        return null;
    }

    /**
     * When set, this takes priority over getDefValue in getFieldDefaultValue2.
     */
    default FieldDefValue getDefValue2() {
        return null;
    }

    public String getCompareGroupID();

    public void setCompareGroupID(String compareGroupID);

    public String getDefaultCompareTypeId();

    public void setDefaultCompareTypeId(String defaultCompareTypeId);

    public String getDefaultMultiCompareTypeId();

    public void setDefaultMultiCompareTypeId(String defaultMultiCompareTypeId);

    public List<CompareType> getCompareTypes();

    default List<FilterField> createFilterFields(MainEntityType mainType) {
        return new ArrayList<>();
    }

    public FilterField createFilterField(MainEntityType mainType, String fieldName);

    default List<AnalysisField> createAnalysisFields(MainEntityType mainType) {
        return new ArrayList<>();
    }

    public AnalysisField createAnalysisField(MainEntityType mainType, String fieldName);

    public int getDbType();

    @Deprecated
    public List<Map<String, Object>> createEntityTreeNodes(EntityTreeNode currentNode);

    public List<Map<String, Object>> createEntityTreeNodes(EntityTreeNode currentNode, boolean needLoadEntityFields);

    void setFilterControlType(String filterControlType);

    String getFilterControlType();

    /**
     * 获取客户端类型，用于支持客户端控件渲染
     *
     * @return 客户端key
     */
    default String getClientType() {
        // Empty by default; IBasedataField overrides it.
        return "";
    }

    public static Object getFieldDefaultValue(DefaultValueCalculator defaultValueCalculator, DynamicProperty property) {
        // Convenience form without model or row data; these nulls are forwarded to the calculator
        // built when none is supplied.
        return getFieldDefaultValue2(null, null, defaultValueCalculator, property);
    }

    public static Object getFieldDefaultValue2(IDataModel model, DynamicObject data, DefaultValueCalculator defaultValueCalculator, DynamicProperty property) {
        if (property == null) {
            return null;
        }
        // Properties that are not field handles skip the calculator entirely.
        if (!(property instanceof IFieldHandle)) {
            return property.getDefaultValue();
        }
        Object defvalue = ((IFieldHandle) property).getDefValue();
        FieldDefValue defValue2 = ((IFieldHandle) property).getDefValue2();

        // A calculator for row 0 is created only when the caller passes none.
        DefaultValueCalculator calculator = defaultValueCalculator != null
                ? defaultValueCalculator
                : new DefaultValueCalculator(model, data, 0); // 计算默认值的类

        // FieldDefValue wins over the plain default, and if neither is set, the property's own
        // default is returned.
        if (defValue2 != null) {
            return calculator.getValue2(model, data, property, defValue2);
        }
        if (defvalue != null) {
            return calculator.getValue(property, defvalue);
        }
        return property.getDefaultValue();
    }

    default Object getBasePropDisplayValue(Object basedataObj) {
        return "";
    }

    default boolean isAnalysisField() {
        return true;
    }

    default int getFeatures() {
        return 0;
    }

    /**
     * The default discards the value, so getFeatures keeps returning 0 unless both methods are
     * overridden.
     */
    default void setFeatures(int features){

    }

    default boolean isF7BatchFill() {
        // Each flag tests its own bit against getFeatures, so with the default features of 0 every
        // such flag is false.
        return (getFeatures() & FeatureOption.F7BatchFill.getValue()) != 0;
    }

    default boolean isCopyable() {
        return (getFeatures() & FeatureOption.Copyable.getValue()) != 0;
    }

    default boolean isMultiFillable() {
        return (getFeatures() & FeatureOption.MultiFillable.getValue()) != 0;
    }

    default boolean isImportable() {
        return (getFeatures() & FeatureOption.Importable.getValue()) != 0;
    }

    default boolean isExportable() {
        return (getFeatures() & FeatureOption.Exportable.getValue()) != 0;
    }

    default boolean isSeriesNewTote() {
        return (getFeatures() & FeatureOption.SeriesNewTote.getValue()) != 0;
    }
    
    default boolean isBulkEditable() {
        return (getFeatures() & FeatureOption.BulkEditable.getValue()) != 0;
    }

    /**
     * 是否可以发起被关联单据
     *
     * @return
     */
    default boolean isConvertTote() {
        return (getFeatures() & FeatureOption.ConvertTote.getValue()) != 0;
    }

    /**
     * 是否使用凭证
     *
     * @return
     */
    default boolean isAllowvoucher() {
        return (getFeatures() & FeatureOption.Allowvoucher.getValue()) != 0;
    }

    /**
     * 此字段是否允许工作流修改
     *
     * @return
     */
    default boolean isWorkflowModifiable() {
        // The test is inverted: the bit marks the field as unmodifiable, so the default of 0 lets
        // workflow modify every field.
        return (getFeatures() & FeatureOption.WorkflowUnmodifiable.getValue()) == 0;
    }

    default void setGroupControl(boolean groupControl){

    }


    /**
     * No-op by default, so isSupportQingAnalysis keeps returning true.
     */
    default void  setSupportQingAnalysis(boolean supportQingAnalysis){

    }

    default boolean isSupportQingAnalysis(){
        return true;
    }

}
