/*
 * Default behaviour shared by fields that point at base data. These fields resolve the target
 * entity id, build the F7 filters that limit which records can be picked, supply list column
 * descriptors and client types, and copy the field's complex type from the reference cache.
 * Filtering flows from getBaseEntityId(model) and getFilterCondition(model) into getFilterBuilder,
 * and buildFilter() must run on the returned builder before its QFilter is read. Use-organization
 * filtering reads either a context variable or the form's organization field, then delegates to
 * the IBaseDataService taken from the model. Most defaults return null or empty, so implementers
 * override only what they need.
 */
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.RefEntityType;
import kd.bos.entity.RefEntityTypeCache;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterBuilderParameter;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.ModelTypeFilterValueSetter;
import kd.bos.entity.filter.PermissionFilterUtil;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.BaseDataColumnDesc;
import kd.bos.orm.query.QFilter;
import kd.bos.script.annotations.KSMethod;
import kd.bos.service.IBaseDataService;
import kd.sdk.annotation.SdkPublic;

import org.jetbrains.annotations.NotNull;

/**
 * 基础资料属性处理基础接口
 */
@SdkPublic
public interface IBasedataField<T> extends IFieldHandle {
    /**
     * 界面标识
     *
     * @return
     */
    default String getName() {
        // Used as the field key in getFilterCondition, getF7InnerFilters and fixComplexType, so
        // implementers must override it for those lookups to find this field.
        return null;
    }

    /**
     * 所属组织字段
     *
     * @return
     */
    String getOrgProp();

    /**
     * 基础资料entityId
     *
     * @return
     */
    default String getBaseEntityId() {
        // With this null default, buildCoreFilter returns null and buildCoreFilterByString returns
        // an empty list, because both stop early on a blank entity id.
        return null;
    }

    /**
     * 基础资料名称字段，默认name
     */
    default String getDisplayProp() {
        return "name";
    }

    /**
     * 基础资料编号字段，默认number
     */
    default String getNumberProp() {
        return "number";
    }

    /**
     * 基础资料自定义显示字段名称
     */
    default IDataEntityProperty getDispProp() {
        return null;
    }

    /**
     * 基础资料entityId
     *
     * @return
     */
    default String getBaseEntityId(IDataModel model) {
        // Model-aware overload used by both core-filter builders; the default ignores the model,
        // so fields whose target entity depends on form data override this one.
        return getBaseEntityId();
    }

    /**
     * 获取复杂entityType。
     *
     * @return IDataEntityType 如果该属性不是复杂类型，反回 null
     */
    default IDataEntityType getComplexType() {
        return null;
    }

    /**
     * 获取列表列描述类
     *
     * @param col
     * @return
     */
    @Override
    default AbstractColumnDesc getListColumnDesc(ListField col) {
        // A new builder is created on every call, so the field keeps no column state between
        // calls.
        ListColumnDescBuilder listColumnDescBuilder = new ListColumnDescBuilder(this);
        return listColumnDescBuilder.createColumnDesc(col);
    }

    /**
     * 创建列表基础属性列列描述
     *
     * @param key
     * @param fieldProp
     * @param columnDesc
     * @return
     */
    default BaseDataColumnDesc createColumnDesc(String key, IDataEntityProperty fieldProp, AbstractColumnDesc columnDesc) {
        // Passes this field as the base-data property, so the cast requires the implementer to
        // also be an IDataEntityProperty, otherwise a ClassCastException is thrown.
        return new BaseDataColumnDesc(key, (IDataEntityProperty) this, fieldProp, columnDesc);
    }

    /**
     * 获取该属性F7过滤器
     *
     * @return
     */
    default FilterCondition getFilterCondition(IDataModel model) {
        // Filter metadata is keyed by the owning form's entity name plus getName(); model must be
        // non-null because its entity type is read first.
        return EntityMetadataCache.getBaseDataFieldFilterMeta(model.getDataEntityType().getName(), getName());
    }

    /**
     * 返回基础资料的核心过滤条件，即元数据配置的F7过滤条件
     *
     * @param model
     * @return 未配置过滤条件时返回 null
     */
    @KSMethod
    default FilterBuilder buildCoreFilter(IDataModel model) {
        // Returns null both when the target entity id is blank and when no F7 filter metadata is
        // configured, so callers must null-check before reading the QFilter.
        String baseEntityId = getBaseEntityId(model);
        if (StringUtils.isBlank(baseEntityId)) {
            return null;
        }

        MainEntityType dataType = EntityMetadataCache.getDataEntityType(baseEntityId);

        FilterBuilder filterBuilder = null;
        FilterCondition filterCondition = getFilterCondition(model);

        if (filterCondition != null) {
            // 基础资料的F7过滤值设置，使用类似于单据的方式来
            filterBuilder = getFilterBuilder(model, dataType, filterCondition);
            // The filter is built here before the builder is returned, because callers read the
            // result straight from getQFilter.
            filterBuilder.buildFilter();
        }
        return filterBuilder;
    }

    /**
     * @desc : [过滤方式] 核心过滤
     * @param model
     * @return : 核心过滤条件列表
     */
    @KSMethod
    default List<QFilter> buildCoreFilterByString(IDataModel model) {
        // Unlike buildCoreFilter this never returns null: the list is empty when the entity id is
        // blank, when no condition is configured or when the built QFilter is null, and otherwise
        // holds exactly one filter.
        List<QFilter> coreFilters = new ArrayList<>();

        String baseEntityId = getBaseEntityId(model);
        if (StringUtils.isBlank(baseEntityId)) {
            return coreFilters;
        }
        MainEntityType dataType = EntityMetadataCache.getDataEntityType(baseEntityId);

        FilterCondition filterCondition = getFilterCondition(model);

        if (filterCondition != null) {
            // 基础资料的F7过滤值设置，使用类似于单据的方式来
            FilterBuilder filterBuilder = getFilterBuilder(model, dataType, filterCondition);
            filterBuilder.buildFilter();
            if (filterBuilder.getQFilter() != null) {
                coreFilters.add(filterBuilder.getQFilter());
            }
        }

        // A trace span records the resulting filters; tags are added only when the span reports
        // realtime tracing, and try-with-resources closes the span even if tagging throws.
        try (EntityTraceSpan ignore = EntityTracer.create("kd.bos.entity.property.IBasedataField", "buildBaseDataPropertyQFiltersWithoutControlOrgFilter")) {
            if (ignore.isRealtime()) {
                ignore.addLocaleTag("coreFilters", coreFilters.toString());
                ignore.addLocaleTag("coreFilters", coreFilters.toString());
            }
        }

        return coreFilters;
    }

    @NotNull
    static FilterBuilder getFilterBuilder(IDataModel model, MainEntityType dataType, FilterCondition filterCondition) {
        // Condition values are resolved against the current model through
        // ModelTypeFilterValueSetter, and base-data id parsing is switched on; the returned
        // builder has not built its filter yet.
        FilterBuilderParameter filterBuilderParameter = new FilterBuilderParameter(dataType,
                filterCondition)
                .setFilterValueSetter(new ModelTypeFilterValueSetter(model))
                .setNeedParseBaseDataIds(true);
        FilterBuilder filterBuilder = new FilterBuilder(filterBuilderParameter);
        return filterBuilder;
    }

    /**
     * F7列表过滤显示停用、禁用数据，【即，showUsed】返回false时需要过滤【used】-false的数据。
     *
     * @return 默认值：为true
     */
    default boolean isShowUsed() {
        // The default true keeps disabled records in the F7 list; returning false asks for records
        // whose used flag is false to be filtered out.
        return true;
    }

    /**
     * 获取该属性对应的基础资料的控制组织过滤条件；
     * 如果存在控制过滤，可在此重写该方法；
     *
     * @param model       模型
     * @param entityId    实体标识
     * @return 权限过滤条件
     */
    default QFilter getBaseDataControlOrgQFilter(IDataModel model, String entityId) {
        // Delegates with no custom filter.
        return getBaseDataControlOrgQFilter(model, entityId, null);
    }

    /**
     * 处理基础资料属性的使用组织过滤条件
     * [注:getOrgProp()返回空时默认为主业务组织字段]
     * @desc : [过滤方式] 只处理使用组织过滤
     * @param model list绑定模型或者form模型
     * @param entityId 基础资料实体标识
     * @param qFilter 自定义过滤条件，可为空
     * @return : 使用组织过滤条件，无法确定组织时返回null
     */
    default QFilter getBaseDataControlOrgQFilter(IDataModel model, String entityId, QFilter qFilter) {
        // 上下文中已指定用户组织时，直接按这些组织过滤
        List<Long> userOrgIds = (List<Long>) model.getContextVariable("bos_plugin_userOrgIds");
        // The context variable takes precedence over the form's organization field: when it is
        // present, the org property is never consulted.
        if (userOrgIds != null) {
            IBaseDataService baseDataService = (IBaseDataService) model.getService(IBaseDataService.class);
            // One org id uses the lookup-list filter and passes on the caller's qFilter; several
            // ids use getBaseDataFilter and drop qFilter. Example: [100] gives
            // getLookUpListFilter(entityId, 100, qFilter), while [100, 200] gives
            // getBaseDataFilter(entityId, [100, 200], false).
            if (userOrgIds.size() == 1) {
                return baseDataService.getLookUpListFilter(entityId, userOrgIds.get(0), qFilter);
            } else {
                return baseDataService.getBaseDataFilter(entityId, userOrgIds, false);
            }
        } else {
            MainEntityType billEntityType = model.getDataEntityType();
            String controlOrgProp = getOrgProp();

            // 如果未设置，默认设置：主业务组织；(默认单组织的使用组织过滤处理方式)
            String mainOrgProp = billEntityType.getMainOrg();
            // Falls back to the bill's main organization when getOrgProp is blank; if both are
            // blank, the method returns null.
            if (StringUtils.isBlank(controlOrgProp)) {
                controlOrgProp = mainOrgProp;
            }
            if(StringUtils.isNotBlank(controlOrgProp)) {
                IDataEntityProperty useOrgProp = model.getProperty(controlOrgProp);
                IBaseDataService baseDataService = (IBaseDataService) model.getService(IBaseDataService.class);
                // Only base-data and multi-base-data org fields are handled; any other property
                // type falls through to null.
                if (useOrgProp instanceof BasedataProp) {
                    DynamicObject mainOrgObj = (DynamicObject) model.getValue(controlOrgProp);
                    // An empty org value yields null rather than a filter; the primary key is cast
                    // to long, so the org entity's key must be a Long.
                    if (mainOrgObj != null && mainOrgObj.getPkValue() != null) {
                        long orgID = (long) mainOrgObj.getPkValue();
                        return baseDataService.getLookUpListFilter(entityId, orgID, qFilter);
                    }
                } else if (useOrgProp instanceof MulBasedataProp) {
                    // Each row of the multi-select collection holds the selected org id under
                    // fbasedataid_id, and rows with id 0 are skipped, so ids 0, 5, 7 produce [5,
                    // 7]. A list that ends up empty is still passed on.
                    DynamicObjectCollection collection = (DynamicObjectCollection) model.getValue(controlOrgProp);
                    List<Long> useOrgIds = new ArrayList<>(10);
                    // 获取明细
                    for(DynamicObject obj : collection){
                        if(obj.getLong("fbasedataid_id") == 0L){
                            continue;
                        }
                        useOrgIds.add(obj.getLong("fbasedataid_id"));
                    }
                    // 明细使用组织过滤
                    return baseDataService.getBaseDataFilter(entityId, useOrgIds,false);
                }
            }
        }
        // Reached when the organization cannot be determined.
        return null;
    }

    /**
     * 获取基础资料对应客户端key
     *
     * @return 客户端key
     */
    default String getClientType(String refPropKey) {
        // 需要从根实体获取
        if (this instanceof IDataEntityProperty) {
            // Looks up refPropKey in the entity this field belongs to and reuses that field's
            // client type; the cast requires the parent to be an EntityType.
            FieldProp refProp = EntityTypeUtil.getFieldProp(refPropKey, (EntityType) ((IDataEntityProperty) this).getParent(), false);
            if (refProp != null) {
                return refProp.getClientType();
            }
        }
        // Falls back to plain text when this is not a data property or the referenced field is not
        // found.
        return "text";
    }

    /**
     * 获取基础资料对应客户端key
     *
     * @return 客户端key
     */
    @Override
    default String getClientType() {
        // Overrides the empty default in IFieldHandle so base-data fields render with the
        // base-data client control.
        return "basedata";
    }

    /**
     * 获取当前f7字段中内建的过滤条件
     *
     * @param formId 当前字段所处的表单标识
     * @param field  当前字段的标识
     * @return
     */
    default List<QFilter> getF7InnerFilters(String formId, String field) {
        // Hook for implementers; the four-argument overload adds whatever this returns after the
        // metadata and approval filters.
        return new ArrayList<>(0);
    }

    /**
     * 获取当前字段的基础资料字段引用关联的实体内建的过滤条件
     *
     * @param formId 当前字段所处的表单标识
     * @param field  当前字段的标识
     * @return
     */
    default List<QFilter> getF7InnerFilters(String appId, String formId, String field, boolean isList) {
        List<QFilter> filters = new ArrayList<>(10);

        // 元数据中的过滤条件
        getComplexType();
        QFilter filterMeta = null;
        // This lookup is keyed by the field argument rather than the model's entity name, and the
        // target type comes from getComplexType(), so a complex type must be set before calling.
        FilterCondition filterCondition = EntityMetadataCache.getBaseDataFieldFilterMeta(field, getName());
        MainEntityType dt = EntityMetadataCache.getDataEntityType(getComplexType().getName());

        // Metadata filters are applied only in list views, and only when the condition is flagged
        // for lists.
        if (isList) {
            // 只在列表界面才使用元数据中的过滤条件
            if (filterCondition != null && filterCondition.isForList()) {
                FilterBuilder filterBuilder = new FilterBuilder(dt, filterCondition);
                filterBuilder.buildFilter();
                QFilter qFilter = filterBuilder.getQFilter();
                if (qFilter != null) {
                    filterMeta = filterBuilder.getQFilter();
                }
            }
        }
        if (filterMeta != null) {
            // 加入元数据中定义的过滤条件
            filters.add(filterMeta);
        }

        // 增加数据审批过滤
        QFilter qFilter = PermissionFilterUtil.getApprovedFilter(dt);
        if (qFilter != null) {
            // 加入数据审批基础资料数据过滤
            filters.add(qFilter);
        }

        // 加入f7本身的过滤条件
        filters.addAll(getF7InnerFilters(formId, field));

        // 特殊数据类型权限过滤
        qFilter = PermissionFilterUtil.getSpecialDataPermissionFilter(appId, getBaseEntityId(), "view");
        if (qFilter != null) {
            filters.add(qFilter);
        }

        return filters;
    }

    /**
     * 修正当前属性的赋值类型
     */
    @Deprecated
    default void fixComplexType() {
        RefEntityType refEntityType = null;
        // Finds the main entity that owns this property, whether it sits on the header, an entry,
        // or a sub-entry two levels down, then copies the complex or item type from the same-named
        // property in the cached reference entity type.
        if (this instanceof DynamicProperty) {
            MainEntityType mainEntityType = null;
            DynamicProperty baseDataProperty = (DynamicProperty) this;
            IDataEntityType parent = baseDataProperty.getParent();
            if (parent instanceof MainEntityType) {
                mainEntityType = (MainEntityType) parent;
            } else if (parent instanceof EntryType && (!(parent instanceof SubEntryType))) {
                IDataEntityType parent1 = parent.getParent();
                if (parent1 instanceof MainEntityType) {
                    mainEntityType = (MainEntityType) parent1;
                }
            } else if (parent instanceof SubEntryType) {
                IDataEntityType parent1 = parent.getParent().getParent();
                if (parent1 instanceof MainEntityType) {
                    mainEntityType = (MainEntityType) parent1;
                }
            }
            if (mainEntityType != null) {
                refEntityType = RefEntityTypeCache.getRefEntityType(mainEntityType.getName(), true);
            }
        }
        // Nothing changes when no reference type is found or it has no property with this field's
        // name; the cast requires that property to be of the same kind as this one.
        if (refEntityType != null && this instanceof DynamicComplexProperty) {
            DynamicComplexProperty property = (DynamicComplexProperty) refEntityType.findProperty(getName());
            if (property != null) {
                ((DynamicComplexProperty) this).setComplexType(property.getComplexType());
            }
        } else if (refEntityType != null && this instanceof DynamicCollectionProperty) {
            DynamicCollectionProperty property = (DynamicCollectionProperty) refEntityType.findProperty(getName());
            if (property != null) {
                ((DynamicCollectionProperty) this).setItemType(property.getItemType());
            }
        }
    }
}
