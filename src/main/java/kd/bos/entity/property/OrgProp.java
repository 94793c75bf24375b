/*
 * Defines an organization field bound to the "bos_org" base entity, adding organization behavior
 * on top of the base data field. The organization function drives filtering. getBizOrgFilter
 * builds a cached QFilter from it, which the core string filter and the F7 inner filters both
 * reuse. isContainsDeptCompareTypeIs also uses the function to decide whether department compare
 * types are hidden in filter columns and filter fields. applyDefaultValue chains several sources
 * for a default organization, narrows the result by view scheme, and hands it to setFieldValue,
 * which clears the field for empty or "0" values. getFieldRules attaches a rule that updates
 * delegate-related organization fields when an organization field changes.
 */
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dataentity.utils.Uuid16;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.FlexEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.IDefValueProvider;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.filter.ColumnParam;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.CompareTypeDto;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterMetadata;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.BaseDataColumnDesc;
import kd.bos.entity.list.column.OrgColumnDesc;
import kd.bos.entity.property.org.OrgRelationItem;
import kd.bos.entity.property.org.OrgViewSchemeProp;
import kd.bos.entity.rule.AbstractRule;
import kd.bos.entity.rule.BR;
import kd.bos.org.api.IOrgService;
import kd.bos.orm.query.QFilter;
import kd.bos.param.service.IParameterReaderService;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.ServiceFactory;
import kd.bos.service.ServiceSvcFactory;
import kd.sdk.annotation.SdkPublic;

/***
 * 组织字段类型，此类型为基础资料子类型
 * 
 * 主要用于配置组织字段相关信息
 * 
 *
 */
@KSObject
@SdkPublic
public class OrgProp extends BasedataProp implements IFieldSeq{
	// region 组织关系类型
	private static final String ORGRELATIONITEM_TYPE_ORGUNIT2ADMIN = "orgunit2admin";
	// endregion
	private static final String BOS_BILLPARAMETER_BOSCARRYADMINORG = "boscarryadminorg";

	/**
	 * Organization function code, read through getOrgFunc by the business filter, the view
	 * fallback in getDefaultValueByOrgView, the main organization comparison in applyDefaultValue
	 * and the department compare type check.
	 */
	private String orgFunc;
	private int f7Style;
	{
		// These compare groups match the ones resetOrgPropCompareId loads ("7" first, then "2,3"),
		// and the two default IDs are copied into every filter field it rewrites.
		compareGroupID = "2,3,7";
		filterControlType = "org";
		defaultCompareTypeId = "110"; // "="
		defaultMultiCompareTypeId = "111"; //"in"
	}

	/**
	 * Only the first item of this list is consulted, in applyDefaultValue, to decide whether a
	 * relation-derived default is taken.
	 */
	private List<OrgRelationItem> orgRelation = new ArrayList<>();
	private OrgViewSchemeProp orgViewScheme;

	private static final long serialVersionUID = 6885797733495127588L;

	@Override
	@KSMethod
	public String getBaseEntityId() {
		return "bos_org";
	}

    /***
     * 获取组织字段指定的组织功能
     * 
     * @return 组织功能
     */
	@Override
	@KSMethod
	@SimplePropertyAttribute
	public String getOrgFunc() {
		return orgFunc;
	}

	/**
	 * 
	 * 指定组织字段的组织功能
	 * 
	 * @param orgFunc
	 *            组织功能
	 * 
	 */
	@Override
	public void setOrgFunc(String orgFunc) {
		this.orgFunc = orgFunc;
	}

	/**
	 * 获取F7类型
     */
	@KSMethod
	@SimplePropertyAttribute
	public int getF7Style() {
		return f7Style;
	}

	/**
	 * 设置f7类型
     */

	public void setF7Style(int f7Style) {
		this.f7Style = f7Style;
	}

	/***
     * 获取组织关系配置
     * 
     * @return 组织关系配置
     */
	@KSMethod
	@CollectionPropertyAttribute(collectionItemPropertyType = OrgRelationItem.class)
	public List<OrgRelationItem> getOrgRelation() {
		return orgRelation;
	}

	/***
	 * 
	 * 设置组织关系配置
	 * 
	 * @param orgRelation 组织配置详情
	 */
	public void setOrgRelation(List<OrgRelationItem> orgRelation) {
		this.orgRelation = orgRelation;
	}

	@ComplexPropertyAttribute
	public OrgViewSchemeProp getOrgViewScheme() {
		return orgViewScheme;
	}

	public void setOrgViewScheme(OrgViewSchemeProp orgViewScheme) {
		this.orgViewScheme = orgViewScheme;
	}

	/**
	 * Lazily filled cache of the organization function filter; once set it is never rebuilt, so a
	 * later setOrgFunc does not change it.
	 */
	private QFilter bizOrgFilter = null;

	/**
	 * On the first call with a non-null organization function, asks the organization service for
	 * the filter and caches it; later calls return the cached instance. While the function is null
	 * it returns null and tries again on the next call.
	 */
	public QFilter getBizOrgFilter() {
		IOrgService orgService = (IOrgService) ServiceFactory.getService(IOrgService.class);
		if (this.bizOrgFilter == null) {
			if (getOrgFunc() != null) {
				this.bizOrgFilter = orgService.getBizOrgFilter(getOrgFunc());
			}
		}
		
		return this.bizOrgFilter;
	}

	@Override
	@KSMethod
	public List<QFilter> buildCoreFilterByString(IDataModel model) {
		List<QFilter> filters = super.buildCoreFilterByString(model);
        filters.add(getBizOrgFilter());
        return filters;
    }

	@Override
	public List<String> getPkPropCompareTypeIds() {
		// Primary key compare types are organization equal, not equal, in and not in plus the two
		// null checks; getSearchCompareTypeIds offers the same list without the null checks.
		return Stream.of(CompareTypeEnum.ORGEQUAL.getId(), CompareTypeEnum.ORGNOTEQUAL.getId(),
						CompareTypeEnum.ORGIN.getId(), CompareTypeEnum.ORGNOTIN.getId(),
				        CompareTypeEnum.ISNULL.getId(), CompareTypeEnum.ISNOTNULL.getId()).collect(Collectors.toList());
	}

	@Override
	public List<String> getSearchCompareTypeIds() {
		return Stream.of(CompareTypeEnum.ORGEQUAL.getId(), CompareTypeEnum.ORGNOTEQUAL.getId(),
						CompareTypeEnum.ORGIN.getId(), CompareTypeEnum.ORGNOTIN.getId()).collect(Collectors.toList());
	}

	@Override
	public void afterCreateFilterColumn(Map<String, Object> column, ColumnParam param) {
		// Without a filter field the base column setup is skipped too, not only the compare type
		// hiding.
		if (param.getFilterField() == null) {
			return;
		}
		super.afterCreateFilterColumn(column, param);
		List<CompareTypeDto> compareTypeDtos = param.getCompareTypeDtos();
		if (compareTypeDtos == null || compareTypeDtos.isEmpty()) {
			return;
		}
		// The DTOs are changed in place: department-related ones stay in the list but become
		// invisible, unless the organization function is "01".
		Set<String> deptCompareTypeIds = getDeptCompareTypeIds();
		for (CompareTypeDto dto : compareTypeDtos) {
			if (dto == null) {
				continue;
			}
			if (isContainsDeptCompareTypeIs(deptCompareTypeIds, dto.getId())) {
				// 隐藏部门相关的比较类型
				dto.setVisible(false);
			}
		}
	}

     @Override
     public List<FilterField> createFilterFields(MainEntityType mainType) {
          // Every filter field from the base implementation passes through resetOrgPropCompareId,
          // which changes only fields that point at an organization property.
          List<FilterField> fields = super.createFilterFields(mainType);
          for (FilterField filterField : fields) {
              resetOrgPropCompareId(filterField);
          }
          return fields;
     }

     private void resetOrgPropCompareId(FilterField field) {
		// A field qualifies when its first reference property is an organization field, or when it
		// has no second reference and its source field is one.
		if (field.getRefProp1() instanceof OrgProp
				|| (field.getRefProp2() == null && field.getSrcFieldProp() instanceof OrgProp)) {
			List<CompareType> compareTypes = FilterMetadata.get().getCompareTypes("7");
			List<CompareType> compareTypes1 = FilterMetadata.get().getCompareTypes("2,3");
			// Group "2,3" types are inserted after the fourth type of group "7". With six types in
			// group "7", the result is four of them, then all of group "2,3", then the last two.
			// With four or fewer, they are appended.
			if (compareTypes.size() > 4) {
				compareTypes.addAll(4, compareTypes1);
			} else {
				compareTypes.addAll(compareTypes1);
			}

			// Unless the field itself is text, compare type IDs 58, 59, 60 and 211 stay in the
			// list with visibility turned off.
			if (!(field.getFieldProp() instanceof TextProp)) {
				for (CompareType compareType : compareTypes) {
					if ("58".equals(compareType.getId())
							|| "59".equals(compareType.getId())
							|| "60".equals(compareType.getId())
							|| "211".equals(compareType.getId())) {
						//  非文本字段隐藏这些比较类型
						compareType.setVisible(false);
					}
				}
			}

			if (compareTypes != null && !compareTypes.isEmpty()) {
				Set<String> deptCompareTypeIds = getDeptCompareTypeIds();
				for (CompareType compareType : compareTypes) {
					if (compareType == null) {
						continue;
					}
					if (isContainsDeptCompareTypeIs(deptCompareTypeIds, compareType.getId())) {
						//  隐藏部门相关的比较类型
						compareType.setVisible(false);
					}
				}
			}
			// The merged list replaces the field's compare types, and the initializer defaults
			// become the field's single-value and multi-value defaults.
			field.setCompareTypes(compareTypes);
			// 设置组织字段默认比较类型（单值、集合）
			field.setDefaultCompareTypeId(defaultCompareTypeId);
			field.setDefaultMultiCompareTypeId(defaultMultiCompareTypeId);
		}
	}

	@Override
	public FilterField createFilterField(MainEntityType mainType, String refPropKey) {
		// Single-field counterpart of createFilterFields, applying the same organization compare
		// type rewrite.
		FilterField field = super.createFilterField(mainType, refPropKey);
		resetOrgPropCompareId(field);
		return field;
    }

	/**
	 * 赋默认值
	 */
	@Override
	@KSMethod
	public void applyDefaultValue(IDataModel model, DynamicObject dataEntity, int rowIndex) {
		// The base default is applied first. Later steps overwrite it only when they produce a
		// value, or with the root organization in the single-mode branch.
		super.applyDefaultValue(model,dataEntity, rowIndex);
		Object defOrgValue = null;
		// 配置了组织关系时，检查是否带出，再取自定义默认值解析器的值
		List<OrgRelationItem> lstRelation = this.getOrgRelation();
		// With relations configured, a false answer from isCarryOrgDefValue ends the method,
		// leaving whatever the base default set. Otherwise the model's default value provider, if
		// present, supplies a value for this row.
		if (lstRelation != null && lstRelation.size() > 0) {
			if (!isCarryOrgDefValue(lstRelation.get(0), model.getDataEntityType().getName()))
				return;
			IDefValueProvider defValueProvider = model.getService(IDefValueProvider.class);
			if (defValueProvider != null) {
				ChangeData change = new ChangeData(rowIndex, dataEntity, null, null);
				defOrgValue = defValueProvider.getOrgDefValue(model, this, change);
			}
		}
		// Fallback: when this field's function equals the main organization property's function
		// and is not "01" (ignoring case), the field copies the bill's current main organization
		// value. The main organization property is cast to OrgProp, so it must be one.
		if (defOrgValue == null) {
			// 组织功能与主组织相同时，跟随主组织
			String mainOrgKey = model.getDataEntityType().getMainOrg();
			if (StringUtils.isNotBlank(mainOrgKey)) {
				String currentOrgFunc = getOrgFunc();
				if (StringUtils.isNotBlank(currentOrgFunc)) {
					OrgProp mainProp = (OrgProp) (model.getDataEntityType().getProperty(mainOrgKey));
					String mainOrgFunc = mainProp.getOrgFunc();
					if (StringUtils.isNotBlank(mainOrgFunc) && StringUtils.isNotBlank(currentOrgFunc)
							&& mainOrgFunc.equals(currentOrgFunc)) {
						if (!currentOrgFunc.equalsIgnoreCase("01"))
							defOrgValue = model.getValue(mainOrgKey);// 当前单据的主组织
					}
				}
			}
		}

		// 默认值视图过滤，若默认值不在视图内，则不赋默认值
		defOrgValue = getDefaultValueByOrgView(defOrgValue);

		// A value that survived the view check and is not "0" is set. Otherwise, in XK single mode
		// for a must-input field, the root organization ID from the organization service is set
		// instead.
		if (defOrgValue != null && !"0".equals(defOrgValue.toString())) {
			setFieldValue(model, dataEntity, defOrgValue);
		} else {
			if (CoreLicenseServiceUtils.isXKSingleMode() && isMustInput()) {
				if (CoreLicenseServiceUtils.isXKStandardSingleMode() && model.getDataEntityType() instanceof BasedataEntityType
								&& !isMustInput()) {
					return;
				}
				IOrgService orgService = (IOrgService) ServiceFactory.getService(IOrgService.class);
				setFieldValue(model, dataEntity, orgService.getRootOrgId());
			}
		}
	}

	/**
	 * 根据组织视图返回符合条件的默认值
	 */
	private Object getDefaultValueByOrgView(Object defOrgValue) {
		// Null input returns null, and with neither a view scheme number nor an organization
		// function the value passes through unchanged.
		if (defOrgValue == null) {
			return null;
		}
		String viewNumber = null;
		OrgViewSchemeProp orgViewScheme = getOrgViewScheme();
		if (orgViewScheme != null) {
			viewNumber = orgViewScheme.getNumber();
		}
		// The view scheme number takes precedence; the organization function serves as the
		// fallback view number.
		if (StringUtils.isBlank(viewNumber)) {
			viewNumber = getOrgFunc();
		}
		if (StringUtils.isBlank(viewNumber)) {
			return defOrgValue;
		}
		List<Long> orgIds = new ArrayList<>(1);
		Long orgId;
		// Only Long, Integer and a DynamicObject's primary key become an ID; any other type is
		// returned without a view check. The DynamicObject key is cast to Long, so it must be a
		// Long.
		if (defOrgValue instanceof Long) {
			orgId = (Long) defOrgValue;
		} else if (defOrgValue instanceof DynamicObject) {
			orgId = (Long) ((DynamicObject) defOrgValue).getPkValue();
		} else if (defOrgValue instanceof Integer) {
			orgId = Long.valueOf(defOrgValue.toString());
		} else {
			return defOrgValue;
		}
		orgIds.add(orgId);
		IOrgService orgService = (IOrgService) ServiceFactory.getService(IOrgService.class);
		// The single ID is checked against the view. A null or empty result drops the default;
		// otherwise the original value, not the returned ID, is passed on.
		List<Long> defOrgIds = orgService.filterOrgDuty(orgIds, viewNumber);
		if (defOrgIds == null || defOrgIds.isEmpty()) {
			defOrgValue = null;
		}
		return defOrgValue;
	}

	/**
	 * 获取定制化的组织字段窗体参数
	 *
	 * @return 组织字段扩展功能所需要的扩展参数
	 */
	public Map<String, Object> getShowFormCustomParams() {
		// entityId is always "bos_org", orgFuncId may be null, and orgViewSchemeNumber is present
		// only when a view scheme is set.
		Map<String, Object> customParamMap = new HashMap<>(16);
		customParamMap.put("entityId", getBaseEntityId());
		customParamMap.put("orgFuncId", orgFunc);
		if (orgViewScheme != null) {
			customParamMap.put("orgViewSchemeNumber", orgViewScheme.getNumber());
		}
		return customParamMap;
	}

	@Override
	@KSMethod
	public void setFieldValue(IDataModel model, Object dataEntity, Object value) {
		// Null, an empty string and anything whose toString is "0", such as 0L, clear the field
		// through setValueFast. Other values go through the base setter.
		if (value == null || ((value instanceof String) && ((String) value).isEmpty())
					|| "0".equals(value.toString())) {
			setValueFast(dataEntity, null);
		} else {
			super.setFieldValue(model, dataEntity, value);
		}
	}

	@Override
	public int getFieldSeq() {
		return FieldPropSeq.OrgProp.getValue();
	}

	@Override
	public List<QFilter> getF7InnerFilters(String formId, String entityId) {
		// Returns an empty list while there is no organization function filter, so callers get no
		// extra restriction.
		List<QFilter> qFilters = new ArrayList<>(10);
		QFilter bizOrgFilter = getBizOrgFilter();
		if (bizOrgFilter != null) {
			qFilters.add(bizOrgFilter);
		}
		return qFilters;
	}

	@Override
	public List<AbstractRule> getFieldRules(FieldRuleArgs args) {
		// Base rules are always kept. The delegate rule is added only when the trigger property is
		// an organization field whose parent is not a FlexEntityType.
		List<AbstractRule> rules = new ArrayList<>(1);
		rules.addAll(super.getFieldRules(args));
		IDataEntityProperty triggerProperty = args.getTriggerProperty();
		if (!(triggerProperty instanceof OrgProp)) {
			return rules;
		}

		if (triggerProperty.getParent() instanceof FlexEntityType) {
			return rules;
		}

		AbstractRule updateOrgDelegateRule = new BR();
		updateOrgDelegateRule.setSource(args.getSource());
		updateOrgDelegateRule.setDescription(
						ResManager.loadKDString("更新有委托关联的组织字段", "OrgProp_0", "bos-entity-metadata", new Object[0]));
		updateOrgDelegateRule.setRET(0);
		updateOrgDelegateRule.setEnabled(true);
		updateOrgDelegateRule.setDescription(
						ResManager.loadKDString("组织更新委托关系业务规则", "OrgProp_1", "bos-entity-metadata", new Object[0]));
		updateOrgDelegateRule.setPreCondition("");
		updateOrgDelegateRule.setDepFldKeys(getName());
		// The single true action names class UpdateOrgDelegateAction and uses this field as both
		// orgField and its only dependency field, with a fresh Uuid16 as action ID.
		List<Map<String, Object>> updateOrgDelegateRuleActions = new ArrayList<>(10);
		Map<String, Object> orgDelegateAction = new LinkedHashMap<>(16);
		orgDelegateAction.put("ret", "253");
		orgDelegateAction.put("orgField", getName());

		Set<String> fieldSet = new HashSet<>(1);
		fieldSet.add(getName());
		orgDelegateAction.put("dependencyFields", fieldSet);
		orgDelegateAction.put("actionId", Uuid16.create().toString());
		orgDelegateAction.put("class", "kd.bos.entity.rule.UpdateOrgDelegateAction");
		orgDelegateAction.put("description",
						ResManager.loadKDString("更新有委托关联的组织字段", "OrgProp_0", "bos-entity-metadata", new Object[0]));
		updateOrgDelegateRuleActions.add(orgDelegateAction);
		updateOrgDelegateRule.setTrueActions(updateOrgDelegateRuleActions);
		rules.add(updateOrgDelegateRule);
		return rules;
	}

	//region 组织带出管理组织
	private boolean isCarryOrgDefValue(OrgRelationItem orgRelationItem, String formId) {
		// Only the orgunit2admin relation type consults the form's bill parameter, and the
		// boscarryadminorg boolean decides when that parameter defines it. In every other case the
		// default is carried.
		if ((orgRelationItem.getType() != null)
						&& (ORGRELATIONITEM_TYPE_ORGUNIT2ADMIN.equals(orgRelationItem.getType().getNumber()))) {
			IParameterReaderService parameterReader = (IParameterReaderService) ServiceSvcFactory
							.getService(IParameterReaderService.class);
			DynamicObject billParamObj = parameterReader.getBillParameter(formId);
			if ((billParamObj != null) && (billParamObj.getDataEntityType().getProperties().containsKey(BOS_BILLPARAMETER_BOSCARRYADMINORG))) {

				return billParamObj.getBoolean(BOS_BILLPARAMETER_BOSCARRYADMINORG);
			}

		}
		return true;
	}

	/**
	 * Builds a new set on each call holding the six current-user department compare type IDs:
	 * in-charge and membership variants, each with and without disabled.
	 */
	private Set<String> getDeptCompareTypeIds() {
		Set<String> deptCompareTypeIds = new HashSet<>(8);
		deptCompareTypeIds.add(CompareTypeEnum.CURRENTUSERINCHARGEDEPT.getId());
		deptCompareTypeIds.add(CompareTypeEnum.CURRENTUSERINCHARGEDEPTS.getId());
		deptCompareTypeIds.add(CompareTypeEnum.CURRENTUSERINCHARGEDEPTSWITHDISABLE.getId());
		deptCompareTypeIds.add(CompareTypeEnum.CURRENTUSERDEPT.getId());
		deptCompareTypeIds.add(CompareTypeEnum.CURRENTUSERDEPTS.getId());
		deptCompareTypeIds.add(CompareTypeEnum.CURRENTUSERDEPTSWITHDISABLE.getId());
		return deptCompareTypeIds;
	}

	@Override
	public BaseDataColumnDesc createColumnDesc(String key, IDataEntityProperty fieldProp, AbstractColumnDesc columnDesc) {
		return new OrgColumnDesc(key, this, fieldProp, columnDesc);
	}

	/**
	 * Returns false for an empty ID or an empty set, and when the organization function is "01",
	 * so nothing is hidden then. Otherwise returns true when the ID is a department compare type.
	 */
	private boolean isContainsDeptCompareTypeIs(Set<String> deptCompareTypeIds, String compareTypeId) {
		if (StringUtils.isEmpty(compareTypeId) || deptCompareTypeIds == null || deptCompareTypeIds.isEmpty()) {
			return false;
		}
		String orgFunc = getOrgFunc();
		if (!StringUtils.isEmpty(orgFunc) && "01".equals(orgFunc)) {
			// 组织功能为01时，不隐藏部门比较类型
			return false;
		}
		return deptCompareTypeIds.contains(compareTypeId);
	}

	//endregion
}
