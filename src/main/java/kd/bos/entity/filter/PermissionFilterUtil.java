/*
 * Builds ORM query filters and organization id lists that limit what the current user may see,
 * driven by a main-organization field and the permission services. Organization-range methods
 * first ask ICorePermissionService whether the entity binds view permission. If it does, they
 * query the user's authorized business orgs through IOrgService; if not, they take every business
 * org of the field's org function. The resulting ids or filters feed the main-org, default-org and
 * list filters. getListPermissionFilters then stacks an org or base-data filter, the
 * data-permission filter and the row-level "view" filter, in that order, each built from the
 * current RequestContext user and org.
 */
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.PermissionControlType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BillStatusProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.org.OrgViewSchemeProp;
import kd.bos.org.api.IOrgService;
import kd.bos.org.model.BizViewQueryParam;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.DimensionPermOrgResult;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.api.ICorePermissionService;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.IBaseDataService;
import kd.bos.service.ITimeService;
import kd.bos.service.IUserService;
import kd.bos.service.ServiceFactory;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * Static-only utility; the private constructor below blocks instantiation, and every method reads
 * the caller's identity from RequestContext rather than from its parameters.
 */
@ScriptDeprecated
@SdkPublic
public class PermissionFilterUtil {

	private PermissionFilterUtil() {
	}

	/**
	 * Copies the authorized ids into a HashSet so repeated ids appear once in the resulting
	 * in-condition; an empty list gives an empty set.
	 */
	private static Set<Long> getOrgRangeCondition(List<Long> authOrgs) {
		Set<Long> idSet = new HashSet<Long>(16);
		for (Long org : authOrgs) {
			idSet.add(org);
		}
		return idSet;
	}

	/**
	 * Delegates with an empty appId, so no application scope is passed on to the org services.
	 */
	public static QFilter getPermOrgFilter(BasedataProp bdProp, String entityTypeId) {
		return getPermOrgFilter(bdProp, entityTypeId, "");
	}

	/**
	 * Narrows the permitted orgs to a single id chosen by getDefaultMainOrgId and matches the
	 * field to it; with no permitted orgs the value is 0L.
	 */
	public static QFilter getPermOrgFilter(BasedataProp bdProp, String entityTypeId, String appId) {
		List<Long> mainOrgIds = getMainOrgIds(bdProp, entityTypeId, appId);
		Long defaultOrg = getDefaultMainOrgId(mainOrgIds);
		return new QFilter(bdProp.getName(), "=", defaultOrg);
	}

	public static QFilter getOrgFilter(BasedataProp basedataProp) {
		return getOrgFilter(basedataProp, "");
	}

	/**
	 * Returns null unless the property is the main-org property; in that case its parent must be a
	 * BillEntityType, whose name is used as the entity id.
	 */
	public static QFilter getOrgFilter(BasedataProp basedataProp, String appId) {
		QFilter filter = null;
		boolean isMainOrg = EntityTypeUtil.isMainOrgProp(basedataProp);
		if (isMainOrg) {
			BillEntityType billEntityType = (BillEntityType) basedataProp.getParent();
			String entityId = billEntityType.getName();
			filter = getMainOrgFilter(basedataProp, entityId, appId);
		}
		return filter;
	}

	public static QFilter getAllPermOrgFilter(BasedataProp bdProp, String entityTypeId) {
		return getAllPermOrgFilter(bdProp, entityTypeId, "");
	}

	/**
	 * Resolves the allowed org range with getMainOrgFilter, runs it as a query and turns the
	 * matching primary keys into an explicit "in" list on the field.
	 */
	public static QFilter getAllPermOrgFilter(BasedataProp bdProp, String entityTypeId, String appId) {

		QFilter qFilter = getMainOrgFilter(bdProp, entityTypeId, appId);
		DynamicObjectCollection dynamicObjectCollection = null;
		// The query goes to the field's complex type and selects only its primary key; without a
		// complex type, only an OrgProp can be queried, through its base entity id.
		if (bdProp.getComplexType() != null) {
			dynamicObjectCollection = ORM.create().query(bdProp.getComplexType().getName(),
					bdProp.getComplexType().getPrimaryKey().getName(), new QFilter[] { qFilter });
		} else {
			if (bdProp instanceof OrgProp) {
				dynamicObjectCollection = ORM.create().query(bdProp.getBaseEntityId(), "id", new QFilter[] { qFilter });
			} else {
				// Any other property without a complex type gets no filter at all.
				return null;
			}
		}

		List<Long> permOrgs = new ArrayList<Long>();
		for (DynamicObject dynamicObject : dynamicObjectCollection) {
			// The cast requires primary keys to be Long values.
			Long orgId = (Long) dynamicObject.getPkValue();
			permOrgs.add(orgId);
		}

		// An empty query result gives an "in" condition with an empty list.
		return (new QFilter(bdProp.getName(), "in", permOrgs));
	}

	public static QFilter getMainOrgFilter(BasedataProp bdProp, String entityTypeId) {
		return getMainOrgFilter(bdProp, entityTypeId, "");
	}

	public static QFilter getMainOrgFilter(BasedataProp bdProp, String entityTypeId, String appId) {
		// Supplies defaults: no extra filter, no ordering, top -1 and the fixed permission item
		// string used throughout this class.
		return getMainOrgFilter(bdProp, entityTypeId, appId, null, "", -1, "47150e89000000ac");
	}

	public static QFilter getMainOrgFilter(BasedataProp bdProp, String entityTypeId, String appId, QFilter qFilter,
			String orderBy, int top, String permissionItem) {
		return getMainOrgFilter((IBasedataField) bdProp, entityTypeId, appId, qFilter, orderBy, top, permissionItem);
	}

	/**
	 * The property must be an OrgProp, because its org function selects which business orgs are
	 * considered; the filter returned targets the org entity's id, not the field name.
	 */
	public static QFilter getMainOrgFilter(IBasedataField bdProp, String entityTypeId, String appId, QFilter qFilter,
			String orderBy, int top, String permissionItem) {
		String bizAppId = null;
		if (StringUtils.isNotBlank(appId)) {
			AppInfo app = AppMetadataCache.getAppInfo(appId);
			if (app != null) {
				bizAppId = app.getId();
			}
		}

		ICorePermissionService permissionService = ServiceFactory.getService(ICorePermissionService.class);
		// This flag chooses between the user's authorized orgs and every business org of the
		// function.
		boolean isBinding = permissionService.isBindingViewPerm(entityTypeId);

		// The request user id must parse as a long, or parseLong throws NumberFormatException.
		long userId = Long.parseLong(RequestContext.get().getUserId());
		String orgFun = ((OrgProp) bdProp).getOrgFunc();
		QFilter orgFilter = null;
		IOrgService orgService = (IOrgService) ServiceFactory.getService(IOrgService.class);

		if (isBinding) {
			List<Long> authOrgs = orgService.getAuthorizedBizOrgIds(userId, orgFun, entityTypeId, permissionItem,
					bizAppId, qFilter, orderBy, top);
			// An empty "in" list is avoided; a null or empty authorized list becomes an id = -1
			// condition instead.
			if (authOrgs == null || authOrgs.isEmpty()) {
				orgFilter = new QFilter("id", "=", -1);
			} else {
				orgFilter = new QFilter("id", "in", getOrgRangeCondition(authOrgs));
			}
		} else {
			// Without view-permission binding, the org service builds the filter from the org
			// function alone, and qFilter, orderBy, top and permissionItem are not passed on.
			orgFilter = orgService.getBizOrgFilter(orgFun);
		}

		return orgFilter;
	}

	public static List<Long> getMainOrgIds(BasedataProp bdProp, String entityTypeId) {
		return getMainOrgIds(bdProp, entityTypeId, "");
	}

	public static List<Long> getMainOrgIds(BasedataProp bdProp, String entityTypeId, String appId) {
		// Same defaults as getMainOrgFilter: no extra filter, no ordering, top -1 and the fixed
		// permission item.
		return getMainOrgIds(bdProp, entityTypeId, appId, null, "", -1, "47150e89000000ac");
	}

	/**
	 * Takes the same branch as getMainOrgFilter but returns the ids themselves rather than a
	 * filter, so callers such as getPermOrgFilter can pick one.
	 */
	public static List<Long> getMainOrgIds(BasedataProp bdProp, String entityTypeId, String appId, QFilter qFilter,
			String orderBy, int top, String permissionItem) {

		String bizAppId = null;
		if (StringUtils.isNotBlank(appId)) {
			AppInfo app = AppMetadataCache.getAppInfo(appId);
			if (app != null) {
				bizAppId = app.getId();
			}
		}

		ICorePermissionService permissionService = ServiceFactory.getService(ICorePermissionService.class);
		boolean isBinding = permissionService.isBindingViewPerm(entityTypeId);

		long userId = Long.parseLong(RequestContext.get().getUserId());
		String orgFun = ((OrgProp) bdProp).getOrgFunc();
		IOrgService orgService = (IOrgService) ServiceFactory.getService(IOrgService.class);
		if (isBinding) {
			return orgService.getAuthorizedBizOrgIds(userId, orgFun, entityTypeId, permissionItem, bizAppId, qFilter,
					orderBy, top);
		}
		// The unbound branch passes the filter, ordering and top limit but not the user,
		// application or permission item.
		return orgService.getBizOrgIds(orgFun, qFilter, orderBy, top);
	}

	public static DynamicObjectCollection getMainOrgIds(BasedataProp bdProp, String entityTypeId, String appId,
			QFilter qFilter, String selectFields, String orderBy, int top) {

		// Packs the arguments into GetMainOrgIdsParameter with the fixed permission item; the
		// start value then comes from that class, and a start of 0 triggers the first-page merge
		// below.
		return getMainOrgIds(new GetMainOrgIdsParameter(bdProp, entityTypeId, appId, qFilter, selectFields, orderBy,
				top, "47150e89000000ac"));
	}

	public static DynamicObjectCollection getMainOrgIds(BasedataProp bdProp, String entityTypeId, String appId,
			QFilter qFilter, String selectFields, String orderBy, int top, String permissionItem) {

		return getMainOrgIds(new GetMainOrgIdsParameter(bdProp, entityTypeId, appId, qFilter, selectFields, orderBy,
				top, permissionItem));
	}

	/**
	 * 获取主组织字段对应的业务组织数据。
	 * <p>
	 * 若实体绑定了查看权限，则只返回当前用户有权的业务组织；查询第一页（start为0）时，当前组织若在范围内则保证包含在结果中。
	 *
	 * @param parameterObject 查询参数（组织字段、实体编码、应用、过滤条件、查询字段、排序、分页及权限项）
	 * @return 业务组织数据集合
	 */
	@Deprecated
	@SuppressWarnings("deprecation")
	public static DynamicObjectCollection getMainOrgIds(GetMainOrgIdsParameter parameterObject) {
		return getMainOrgIds0(parameterObject);
	}

	/**
	 * Returns org rows with the requested select fields rather than bare ids, and resolves the org
	 * function through the field's view scheme before querying.
	 */
	@Deprecated
	private static DynamicObjectCollection getMainOrgIds0(GetMainOrgIdsParameter parameterObject) {
		String bizAppId = null;
		if (StringUtils.isNotBlank(parameterObject.getAppId())) {
			AppInfo app = AppMetadataCache.getAppInfo(parameterObject.getAppId());
			if (app != null) {
				bizAppId = app.getId();
			}
		}
		ICorePermissionService permissionService = ServiceFactory.getService(ICorePermissionService.class);
		boolean isBinding = permissionService.isBindingViewPerm(parameterObject.getEntityTypeId());

		long userId = Long.parseLong(RequestContext.get().getUserId());
		OrgProp mainOrgProp = (OrgProp) parameterObject.getBdProp();
		// A configured view scheme number takes precedence over the field's org function.
		OrgViewSchemeProp orgViewScheme = mainOrgProp.getOrgViewScheme();
		String orgViewSchemeNum = null;
		if (orgViewScheme != null) {
			orgViewSchemeNum = orgViewScheme.getNumber();
		}

		String orgFun = "";
		// With no scheme, the org function is replaced by the number of the default view whose
		// treetype equals it, when the org service reports one; otherwise the raw function string
		// is kept.
		if (StringUtils.isEmpty(orgViewSchemeNum)) {
			orgFun = mainOrgProp.getOrgFunc();
			if (StringUtils.isNotEmpty(orgFun)) {
				BizViewQueryParam bizViewQueryParam = new BizViewQueryParam();
				bizViewQueryParam.setCustomFilter(new QFilter("treetype", "=", orgFun));
				bizViewQueryParam.setOnlyDefault(true);
				Map<Object, DynamicObject> viewObjMap = ((IOrgService) ServiceFactory.getService(IOrgService.class))
						.getView(bizViewQueryParam);
				if (viewObjMap != null && !viewObjMap.isEmpty()) {
					// Only the first map entry is read, since onlyDefault is expected to return
					// the default view.
					orgFun = viewObjMap.entrySet().iterator().next().getValue().getString("number");
				}
			}
		} else {
			orgFun = orgViewSchemeNum;
		}

		IOrgService orgService = (IOrgService) ServiceFactory.getService(IOrgService.class);

		if (isBinding) {
			//当前组织在有权范围内时，始终包含在结果中
			Long currentOrg = RequestContext.get().getOrgId();

			//只有第一页的时候，才需要附加当前组织
			if (parameterObject.getStart() == 0) {
				// ANDs the caller's filter onto the current-org condition, so the current org is
				// added only when it also passes that filter.
				QFilter currentOrgFilter = new QFilter("id", "=", currentOrg);
				currentOrgFilter = currentOrgFilter.and(parameterObject.getqFilter());

				DynamicObjectCollection currentOrgCollection = orgService.getAuthorizedBizOrgs(userId, orgFun,
						parameterObject.getEntityTypeId(), parameterObject.getPermissionItem(), bizAppId,
						currentOrgFilter, parameterObject.getSelectFields(), parameterObject.getOrderBy(),
						parameterObject.getTop());
				// The full query uses the same top limit, so the current org can fall outside it
				// and need appending.
				DynamicObjectCollection allOrgCollection = orgService.getAuthorizedBizOrgs(userId, orgFun,
						parameterObject.getEntityTypeId(), parameterObject.getPermissionItem(), bizAppId,
						parameterObject.getqFilter(), parameterObject.getSelectFields(), parameterObject.getOrderBy(),
						parameterObject.getTop());

				// After merging, the first page can hold one row more than top when the current
				// org was not already among the rows.
				return mergeCollection(currentOrgCollection, allOrgCollection);
			} else {
				// Later pages pass the start offset and get no merge, so the current org is not
				// appended again.
				return orgService.getAuthorizedBizOrgs(userId, orgFun, parameterObject.getEntityTypeId(),
						parameterObject.getPermissionItem(), bizAppId, parameterObject.getqFilter(),
						parameterObject.getSelectFields(), parameterObject.getOrderBy(), parameterObject.getStart(),
						parameterObject.getTop());
			}
		} else {

			if (parameterObject.getStart() == 0) {
				//当前组织在范围内时，始终包含在结果中
				Long currentOrg = RequestContext.get().getOrgId();
				QFilter currentOrgFilter = new QFilter("id", "=", currentOrg);

				currentOrgFilter = currentOrgFilter.and(parameterObject.getqFilter());

				DynamicObjectCollection currentOrgCollection = orgService.getBizOrgs(orgFun, currentOrgFilter,
						parameterObject.getSelectFields(), parameterObject.getOrderBy(), parameterObject.getTop());

				DynamicObjectCollection allOrgCollection = orgService.getBizOrgs(orgFun, parameterObject.getqFilter(),
						parameterObject.getSelectFields(), parameterObject.getOrderBy(), parameterObject.getTop());

				return mergeCollection(currentOrgCollection, allOrgCollection);
			} else {
				// Same paging rule as the bound branch, but without user, application or
				// permission item.
				return orgService.getBizOrgs(orgFun, parameterObject.getqFilter(), parameterObject.getSelectFields(),
						parameterObject.getOrderBy(), parameterObject.getStart(), parameterObject.getTop());
			}
		}
	}

	/**
	 * 拼接两个数据集合，并且保持currentOrgCollection在其中
	 *
	 * @param currentOrgCollection 当前组织数据
	 * @param allOrgCollection     包括其他组织数据集合
	 * @return 合并后的allOrgCollection
	 */
	private static DynamicObjectCollection mergeCollection(DynamicObjectCollection currentOrgCollection,
			DynamicObjectCollection allOrgCollection) {

		// If either collection is null or empty, allOrgCollection is returned unchanged, even when
		// the current-org query found a row.
		if (currentOrgCollection != null && !currentOrgCollection.isEmpty() && allOrgCollection != null
				&& !allOrgCollection.isEmpty()) {
			// Only the first row's id is compared, since the current-org query matched a single
			// id.
			Object currentOrgID = currentOrgCollection.get(0).get("id");
			boolean hasFound = false;
			for (DynamicObject org : allOrgCollection) {

				if (currentOrgID.equals(org.get("id"))) {
					hasFound = true;
					break;
				}
			}

			// The current org is appended at the end of the collection. For example, page rows
			// with ids 5 and 9 and current org 7 give ids 5, 9, 7, while current org 9 leaves 5,
			// 9.
			if (!hasFound) {
				allOrgCollection.addAll(currentOrgCollection);
			}
			return allOrgCollection;
		} else {
			return allOrgCollection;
		}
	}

	public static QFilter buildPermOrgFilter(MainEntityType dataType, boolean isContainMainOrg, boolean isNoLimit,
			String formId) {
		return buildPermOrgFilter(dataType, isContainMainOrg, isNoLimit, formId, "");

	}

	/**
	 * Returns null when the entity is not a bill with a main-org property.
	 */
	public static QFilter buildPermOrgFilter(MainEntityType dataType, boolean isContainMainOrg, boolean isNoLimit,
			String formId, String appId) {
		QFilter orgFilter = null;

		MainOrgProp mainOrgProp = getMainOrgProp(dataType);
		if (mainOrgProp != null) {
			// A single default org is used only when the main org is requested and limits apply;
			// every other flag combination gets the full permitted range.
			if (isContainMainOrg && !isNoLimit) {

				orgFilter = PermissionFilterUtil.getPermOrgFilter(mainOrgProp, formId, appId);
			} else {
				orgFilter = PermissionFilterUtil.getAllPermOrgFilter(mainOrgProp, formId, appId);
			}
		}
		return orgFilter;
	}

	public static List<Long> getMainOrgIds(MainEntityType dataType, String entityTypeId) {
		return getMainOrgIds(dataType, entityTypeId, "");
	}

	public static List<Long> getMainOrgIds(MainEntityType dataType, String entityTypeId, String appId) {
		return getMainOrgIds(dataType, entityTypeId, appId, null, "", -1);
	}

	/**
	 * An entity without a main-org property gives an empty mutable list, not null.
	 */
	public static List<Long> getMainOrgIds(MainEntityType dataType, String entityTypeId, String appId, QFilter qFilter,
			String orderBy, int top) {
		MainOrgProp mainOrgProp = getMainOrgProp(dataType);
		if (mainOrgProp != null) {
			return getMainOrgIds(mainOrgProp, entityTypeId, appId, qFilter, orderBy, top, "47150e89000000ac");
		} else {
			return new ArrayList<>();
		}
	}

	/**
	 * Only BillEntityType can supply a main-org property; other entity types always yield null.
	 */
	public static MainOrgProp getMainOrgProp(MainEntityType dataType) {
		if (dataType instanceof BillEntityType) {
			BillEntityType billEntityType = (BillEntityType) dataType;
			MainOrgProp mainOrgProp = billEntityType.getMainOrgProperty();
			if (mainOrgProp != null)
				return mainOrgProp;
		}
		return null;
	}

	/**
	 * Chooses the current request org if the list holds it, else the smallest id, else 0L; the
	 * list must not be null. Example: [30, 12, 45] with current org 45 gives 45; with current org
	 * 7 it gives 12; [] gives 0.
	 */
	public static Long getDefaultMainOrgId(List<Long> mainOrgIds) {
		Long curOrgId = RequestContext.get().getOrgId();
		Long minOrgId = null;
		boolean curOrgHasPerm = false;
		if (!mainOrgIds.isEmpty()) {
			minOrgId = mainOrgIds.get(0);
			for (Long mainOrgId : mainOrgIds) {
				// Long comparison with < unboxes both values, so the list must not contain nulls.
				if (mainOrgId < minOrgId) {
					minOrgId = mainOrgId;
				}
				// equals is used instead of == so boxed ids compare by value.
				if (mainOrgId.equals(curOrgId)) {
					curOrgHasPerm = true;
				}
			}
		}

		Long defaultOrg;
		if (curOrgHasPerm) {
			defaultOrg = curOrgId;
		} else if (minOrgId != null) {
			defaultOrg = minOrgId;
		} else {
			defaultOrg = 0L;
		}
		return defaultOrg;
	}

	/**
	 * Produces a filter only for base-data entity types whose bill-status field name is set,
	 * resolves to a property and is stored in the database; all other types get null.
	 */
	public static QFilter getApprovedFilter(EntityType type) {
		QFilter qFilter = null;
		if (type instanceof BasedataEntityType) {
			BasedataEntityType basedataEntityType = ((BasedataEntityType) type);
			if (StringUtils.isNotBlank(basedataEntityType.getBillStatus())) {
				IDataEntityProperty billStatusProp = basedataEntityType.findProperty(basedataEntityType.getBillStatus());

				if (billStatusProp != null && !billStatusProp.isDbIgnore()) {
					// The field is matched against the literal status value "C".
					qFilter = new QFilter(basedataEntityType.getBillStatus(), "=", "C");
				}
			}
		}
		return qFilter;
	}

	/**
	 * Applies only when the "enable" property is a BillStatusProp with a non-blank alias;
	 * otherwise it returns null and callers add no condition.
	 */
	public static QFilter getUsedFilter(EntityType type) {
		QFilter qFilter = null;
		IDataEntityProperty enableProp = type.findProperty("enable");
		if (enableProp instanceof BillStatusProp && StringUtils.isNotBlank(enableProp.getAlias())) {
			qFilter = new QFilter("enable", "=", "1");
		}
		return qFilter;
	}

	/**
	 * 获取实体的行级权限
	 *
	 * @param appId         应用ID
	 * @param entityNmber   实体编码
	 * @param operateKey    操作权限
	 * @param timeService   已过时保留参数
	 * @param userService   已过时保留参数
	 * @return 表示行级权限的一组过滤条件
	 */
	public static List<QFilter> getSpecialDataPermFilter(String appId, String entityNmber, String operateKey,
			ITimeService timeService, IUserService userService) {
		// A throwaway StringBuilder collects any error text, so callers of this overload cannot
		// see it.
		StringBuilder errorInfo = new StringBuilder();
		return getSpecialDataPermFilter(appId, entityNmber, operateKey, timeService, userService, errorInfo);
	}

	/**
	 * 获取实体的行级权限及错误信息
	 *
	 * @param appId         应用ID
	 * @param entityNmber   实体编码
	 * @param operateKey    操作权限
	 * @param timeService   已过时保留参数
	 * @param userService   已过时保留参数
	 * @param errorInfo     用于接收错误信息
	 * @return 表示行级权限的一组过滤条件
	 */
	public static List<QFilter> getSpecialDataPermFilter(String appId, String entityNmber, String operateKey, ITimeService timeService,
			IUserService userService, StringBuilder errorInfo) {
		// The single row-level filter goes into a list, which stays empty when the permission
		// service returns null.
		QFilter qFilter = getSpecialDataPermissionFilter(appId, entityNmber, operateKey, timeService, userService, errorInfo, null);
		List<QFilter> resultList = new ArrayList<>();
		if (qFilter != null) {
			resultList.add(qFilter);
		}
		return resultList;
	}


	/**
	 * 获取实体指定操作的行级权限过滤条件
	 *
	 * @param appId         应用编码
	 * @param entityNmber   实体编号
	 * @param operateKey    操作标识
	 * @param timeService   已过时保留参数
	 * @param userService   已过时保留参数
	 * @return 过滤条件
	 */
	@Deprecated
	public static QFilter getSpecialDataPermissionFilter(String appId, String entityNmber, String operateKey,
			ITimeService timeService, IUserService userService) {
		// timeService and userService are accepted but never passed beyond these overloads; the
		// org argument is null here.
		StringBuilder errorInfo = new StringBuilder();
		return getSpecialDataPermissionFilter(appId, entityNmber, operateKey, timeService, userService, errorInfo , null);
    }

	/**
	 * 获取实体指定操作的行级权限过滤条件
	 *
	 * @param appId         应用编码
	 * @param entityNmber   实体编号
	 * @param operateKey    操作标识
	 * @return 过滤条件
	 */
	public static QFilter getSpecialDataPermissionFilter(String appId, String entityNmber, String operateKey) {
		// Routes to the private variant with a fresh error buffer and no org.
		StringBuilder errorInfo = new StringBuilder();
		return getSpecialDataPermissionFilter(appId, entityNmber, operateKey, errorInfo, null);
    }

	/**
	 * 获取实体指定操作的行级权限过滤条件
	 *
	 * @param appId         应用编码
	 * @param entityNmber   实体编号
	 * @param operateKey    操作标识
	 * @param timeService   已过时保留参数
	 * @param userService   已过时保留参数
	 * @param errorInfo     异常信息
	 * @return 过滤条件
	 */
	public static QFilter getSpecialDataPermissionFilter(String appId, String entityNmber, String operateKey,
			ITimeService timeService, IUserService userService, StringBuilder errorInfo) {
		 return getSpecialDataPermissionFilter(appId, entityNmber, operateKey, timeService, userService, errorInfo , null);
    }

    /**
	 * 获取实体指定操作的行级权限过滤条件
	 *
	 * @param appId         应用编码
	 * @param entityNmber   实体编号
	 * @param operateKey    操作标识
	 * @param timeService   已过时保留参数
	 * @param userService   已过时保留参数
	 * @param errorInfo     异常信息
     * @param orgId		  组织
	 * @return 过滤条件
	 */
	@Deprecated
	public static QFilter getSpecialDataPermissionFilter(String appId, String entityNmber, String operateKey,
			ITimeService timeService, IUserService userService, StringBuilder errorInfo, Long orgId) {
		// The application id is passed on only when the app metadata cache knows appId; a blank or
		// unknown appId passes null.
		ICorePermissionService permissionService = ServiceFactory.getService(ICorePermissionService.class);
		String bizAppId = null;
		if (StringUtils.isNotBlank(appId)) {
			AppInfo app = AppMetadataCache.getAppInfo(appId);
			if (app != null) {
				bizAppId = app.getId();
			}
		}
		QFilter resultFilter = permissionService.getOperationRuleFilter(bizAppId, entityNmber, operateKey, orgId,
				errorInfo);


		return resultFilter;
	}

	/**
	 * Same lookup as the public seven-argument variant, without the unused service parameters.
	 */
	private static QFilter getSpecialDataPermissionFilter(String appId, String entityNmber, String operateKey,
													 StringBuilder errorInfo, Long orgId) {
		ICorePermissionService permissionService = ServiceFactory.getService(ICorePermissionService.class);

		String bizAppId = null;
		if (StringUtils.isNotBlank(appId)) {
			AppInfo app = AppMetadataCache.getAppInfo(appId);
			if (app != null) {
				bizAppId = app.getId();
			}
		}
		QFilter resultFilter = permissionService.getOperationRuleFilter(bizAppId, entityNmber, operateKey, orgId,
				errorInfo);
		return resultFilter;
	}

	/**
	 * 获取单据公共的过滤条件，包括权限过滤、基础资料过滤、功能权限过滤
	 *
	 *
	 * @param mainEntityType    实体类型(根据实体ID，通过函数
	 *                          EntityMetadataCache.getDataEntityType(formId)获取)
	 * @param isIsolationOrg    是否隔离组织
	 * @param appId             应用ID
	 * @param timeService       已过时保留参数
	 * @param userService       已过时保留参数
	 * @return 表示行级权限的一组过滤条件
	 */
	@Deprecated
	public static List<QFilter> getListPermissionFilters(MainEntityType mainEntityType,
			boolean isIsolationOrg, String appId, ITimeService timeService, IUserService userService) {
		// This legacy overload skips the base-data check and the assist-dimension check and passes
		// no org.
		return getListPermissionFilters(mainEntityType, isIsolationOrg, appId, false, false, null);

	}

	/**
	 * 获取单据公共的过滤条件，包括权限过滤、基础资料过滤、功能权限过滤
	 *
	 *
	 * @param mainEntityType    实体类型(根据实体ID，通过函数
	 *                          EntityMetadataCache.getDataEntityType(formId)获取)
	 * @param isIsolationOrg    是否隔离组织
	 * @param appId             应用ID
	 * @param timeService       已过时保留参数
	 * @param userService       已过时保留参数
	 * @param orgId             组织
	 * @return 表示行级权限的一组过滤条件
	 */
	@Deprecated
	public static List<QFilter> getListPermissionFilters(MainEntityType mainEntityType,
			boolean isIsolationOrg, String appId, ITimeService timeService, IUserService userService, Long orgId) {
		// Unlike the overload above, this one enables the base-data check, still without assist
		// dimensions.
		return getListPermissionFilters(mainEntityType, isIsolationOrg, appId, true, false, orgId);

	}

	/**
	 * 获取单据公共的过滤条件，包括权限过滤、基础资料过滤、功能权限过滤
	 *
	 *
	 * @param mainEntityType    实体类型(根据实体ID，通过函数
	 *                          EntityMetadataCache.getDataEntityType(formId)获取)
	 * @param isIsolationOrg    是否隔离组织
	 * @param appId             应用ID
	 * @param needBaseDataFilter    是否需要拼接基本数据控制
	 * @param needAssistDimFilter   是否需要拼接辅助维度（维度交叉控制参数）
	 * @param orgId             组织
	 * @return 表示行级权限的一组过滤条件
	 */
	public static List<QFilter> getListPermissionFilters(MainEntityType mainEntityType,
			boolean isIsolationOrg, String appId, boolean needBaseDataFilter, boolean needAssistDimFilter, Long orgId) {

		// Filters are appended in a fixed order, org or base data first, then data permission,
		// then row level; callers receive all of them in one list.
		List<QFilter> qFilters = new ArrayList<QFilter>();
		long userId = RequestContext.get().getCurrUserId();
		String entityNum = mainEntityType.getName();
		//基础资料过滤
		if(needBaseDataFilter) {
			IBaseDataService basedataServ = ServiceFactory.getService(IBaseDataService.class);
			Boolean checkBaseDataCtrl = ServiceFactory.getService(IBaseDataService.class)
					.checkBaseDataCtrl(entityNum);
			// When base-data control applies, the base-data filter replaces the
			// function-permission org filter rather than adding to it.
			if(Boolean.TRUE.equals(checkBaseDataCtrl)){
				// A null or zero org falls back to the request's current org.
				if (orgId == null || orgId == 0){
					orgId = RequestContext.get().getOrgId();
				}

				qFilters.add(basedataServ.getBaseDataFilter(entityNum, orgId));
			}else{
				addFilterFromFunPermDimFilter(mainEntityType, isIsolationOrg, appId, qFilters, needAssistDimFilter);
			}
        } else{
			//功能权限混合过滤
			addFilterFromFunPermDimFilter(mainEntityType, isIsolationOrg, appId, qFilters, needAssistDimFilter);
		}

		//数据级权限
		ICorePermissionService permissionService = ServiceFactory.getService(ICorePermissionService.class);
		// The app is added only when the metadata cache knows appId; otherwise the data-permission
		// call is made with a null app.
		if(StringUtils.isNotBlank(appId) && AppMetadataCache.getAppInfo(appId) != null){
			AppInfo app = AppMetadataCache.getAppInfo(appId);
			qFilters.add(permissionService.getDataPermission(userId, app.getId(), entityNum));
		}else{
			qFilters.add(permissionService.getDataPermission(userId, null, entityNum));
		}

		//行级权限
		qFilters.add(getSpecialDataPermissionFilter(appId, entityNum, "view", new StringBuilder(), null));
		// Row-level filtering always uses the "view" operation, an empty error buffer and no org.
		return qFilters;
	}

	/**
	 * 按功能权限的组织/维度范围追加过滤条件，仅在隔离组织时生效。
	 * <p>
	 * 需要辅助维度控制且实体按维度控制功能权限时，按主维度（或辅助维度）的有权范围过滤；
	 * 否则按主组织的有权范围过滤。
	 */
	private static void addFilterFromFunPermDimFilter(MainEntityType mainEntityType, boolean isIsolationOrg, String appId, List<QFilter> qFilters,boolean needAssistDimFilter) {

		// Without org isolation nothing is appended, so the list carries only the data and
		// row-level filters.
		if(!isIsolationOrg){
			//非多组织控制
			return;
		}

		String entityNum = mainEntityType.getName();

		if(needAssistDimFilter) {
			//获取维度的权限过滤条件
			PermissionControlType permCtrlType = mainEntityType.getPermissionControlType();
			boolean ctrlFuncFlag = permCtrlType.isControlFunction();
			String mainDimFieldKey = permCtrlType.getDataDimensionField();
			String assistDimFieldKey = permCtrlType.getDataAssistDimensionField();
			// The literal string "null" counts as an unset dimension field, just like a blank one.
			boolean isDim = ctrlFuncFlag && StringUtils.isNotBlank(mainDimFieldKey)
					&& !"null".equals(mainDimFieldKey);

			if (!isDim) {
				MainOrgProp mainOrgProp = getMainOrgProp(mainEntityType);
				if (mainOrgProp != null) {
					qFilters.add(getAllPermOrgFilter(mainOrgProp, entityNum, appId));
				}
			} else {
				//查询授权范围
				QFilter mainFilter = null;
				PermissionService permService = (PermissionService) ServiceFactory
						.getService(PermissionService.class);
				long userId = RequestContext.get().getCurrUserId();
				//获取有权限的维度对象结果
				DimensionPermOrgResult hasPermDimObjResult = permService.getAllPermDimObj(userId, appId, entityNum,
						"47150e89000000ac");
				// If the permission service returns no result or no main dimension, no org
				// condition is added at all.
				if (hasPermDimObjResult != null) {
					//主维度
					HasPermOrgResult mainDimResult = hasPermDimObjResult.getMainDimension();
					if (mainDimResult != null) {
						// Full rights on the main dimension end the method with no filter, so the
						// assist dimension is never checked.
						if (mainDimResult.hasAllOrgPerm()) {
							//主维有全部权限，不用加入过滤条件，直接返回
							return;
						}
						List<Long> hasPermOrgs = mainDimResult.getHasPermOrgs();
						// A null org list becomes an empty "in" list, so the condition still
						// applies and matches no listed org.
						if (hasPermOrgs == null) {
							hasPermOrgs = new ArrayList<>(0);
						}
						mainFilter = new QFilter(mainDimFieldKey, "in", hasPermOrgs);
						//辅助维度的有权范围与主维度取并集

						QFilter assistFilter = null;
						HasPermOrgResult assitDimResult = hasPermDimObjResult.getAssistDimension();
						if (StringUtils.isNotEmpty(assistDimFieldKey) && assitDimResult != null) {
							// Full rights on the assist dimension also end the method with no
							// filter, which drops the main-dimension condition built above.
							if (assitDimResult.hasAllOrgPerm()) {
								return;
							}
							List<Long> hasPermOrgs1 = assitDimResult.getHasPermOrgs();
							if (hasPermOrgs1 == null) {
								hasPermOrgs1 = new ArrayList<>(0);
							}
							assistFilter = new QFilter(assistDimFieldKey, "in", hasPermOrgs1);
							// Rows pass when either dimension field holds a permitted org. For
							// example, main orgs [1, 2] and assist orgs [3] match a main value of
							// 2 or an assist value of 3.
							mainFilter = mainFilter.or(assistFilter);
						}
						qFilters.add(mainFilter);
					}
				}
			}
		}else{ //非需要辅助维度控制走这个逻辑
			//只按主组织的有权范围过滤
			MainOrgProp mainOrgProp = getMainOrgProp(mainEntityType);
			// Same main-org range as the non-dimension case above, built with getAllPermOrgFilter.
			if (mainOrgProp != null) {
				qFilters.add(getAllPermOrgFilter(mainOrgProp, mainEntityType.getName(), appId));
			}
		}
	}
}
