/*
 * Defines the base data service contract: org-scoped filters and queries, assigning data to use
 * orgs, control strategies, lifecycle handlers (add new, submit, audit, enable, disable, delete,
 * modify) and cache or upgrade helpers. Only queryBaseData, refreshBaseDataUseRange and the
 * single-object handlers are abstract. Every other method has a default that returns null, false,
 * true, an empty collection or a new empty object. An implementation therefore overrides only what
 * it supports. Callers must expect these placeholder results, and they differ from method to
 * method.
 */
package kd.bos.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.basedata.AssignQueryResponse;
import kd.bos.entity.basedata.BaseDataResponse;
import kd.bos.entity.basedata.CancelAssignResult;
import kd.bos.mulimport.extplugin.MulImportCtrlBaseDataResult;
import kd.bos.orm.query.QFilter;
import kd.bos.service.upgrade.UpgradeResult;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface IBaseDataService {

	/**
	 * The default returns null rather than an empty filter, as do the other filter methods here,
	 * so a caller combining filters has to check for null first.
	 */
	default QFilter getBaseDataFilter(String entityID, Long orgID) {
		return null;
	}

	default QFilter getBaseDataFilterNoAudit(String entityID, Long orgID) {
		return null;
	}

	default QFilter getBaseDataFilter(String entityID, List<Long> orgID, boolean isRemoveDup) {
		return null;
	}

	default QFilter getLookUpListFilter(String entityId, Long orgId, QFilter customFilter) {

		return null;
	}

	/**
	 * The default returns a new empty DynamicObject, never null, so a lookup under the default
	 * holds no data but still dereferences.
	 */
	@Deprecated
	default DynamicObject getBaseData(String entityID, Long orgID, String number, String selectFields) {
		return new DynamicObject();
	}

	/**
	 * Abstract, so every implementation must supply its own query.
	 */
	public DynamicObjectCollection queryBaseData(String entityID, Long useorgID, QFilter filter, String selectProerty);

	public default String getVerifyOrgPropertyName(String entityType, String operationKey) {
		return null;
	}

	public void refreshBaseDataUseRange(String baseDataName, List<Long> orgIds);

	default QFilter getBaseDataIdInFilter(String entityID, Long orgID) {
		return null;
	}

	default QFilter getBaseDataProFilter(String entityID, Long orgID, String property) {

		return null;
	}

	default DynamicObjectCollection getAllUseOrg(String entityType) {
		return new DynamicObjectCollection();
	}

	/**
	 * The default is a new empty map; neither overload assigns anything unless overridden.
	 */
	default Map<Long, Map<Long, String>> batchAssign(String entityID, List<Long> dataIDs, List<Long> orgIDs) {
		return new HashMap<>();
	}

	default Map<Long, Map<Long, String>> batchAssign(String entityID, Long assignOrgID, List<Long> dataIDs,
			List<Long> orgIDs) {
		return new HashMap<>();
	}

	
	/**
	 * No default, so each implementation must define disable handling.
	 */
	void handleDisable(String number, DynamicObject[] dataobj);

	/**
	 * Returns false unless overridden.
	 */
	public default boolean handleEnable(String entityID, DynamicObject[] objs) {
		return false;
	}

	default List<Long> getAssignUseOrgSet(DynamicObject dataInfo, Long orgID, Long createorgId) {
		return new ArrayList<>();
	}

	void baseDataAssignHandler(DynamicObject baseDataobj, Long orgId, Long createOrgId);

	void baseDataAddnewHandler(DynamicObject baseDataobj, Long orgId);

	void baseDataAddnewHandler(DynamicObject[] baseDataobjs);

	void baseDataOrgChangeHandler(DynamicObject baseDataobj);

	void baseDataSubmitHandler(DynamicObject baseDataobj, Long orgId);

	/**
	 * The batch default is a no-op and does not delegate to the single-object overload. An
	 * implementation that overrides only the single version does nothing for arrays.
	 */
	default void baseDataSubmitHandler(DynamicObject[] datas) {

	}

	void baseDataAuditHandler(DynamicObject baseDataobj, Long orgId);

	/**
	 * Empty like the batch submit default; it does not call the single-object audit handler.
	 */
	default void baseDataAuditHandler(DynamicObject[] datas) {
	}

	void baseDataCtrlChangeHandler(DynamicObject dataobj);

	void baseDataCtrlChangeHandler(List<DynamicObject> dataobjs);

	void clearCache(DynamicObject baseDataobj);

	/**
	 * Does not loop over the single-object clearCache, so batch clearing needs its own override.
	 */
	default void clearCache(DynamicObject[] datas) {

	}

	default DynamicObject getDefaultCtrlStrtgy(String entityID) {
		return new DynamicObject();
	}

	default DynamicObject getCtrlview(String entityID) {
		return new DynamicObject();
	}

	void baseDataDeleteHandler(DynamicObject[] baseDataObjs);

	void baseDataDeleteHandler(DynamicObject baseDataObjs, Long createorgId);

	void orgAddnewHandler(Long id);

	void orgAddnewHandler(Long id, List<Long> parentorgIds);

	void handleManageOrg(DynamicObject dataobj);

	default DynamicObject getCtrlStrtgy(DynamicObject dataObj) {
		return new DynamicObject();
	}

	default boolean handleModify(DynamicObject dataInfo) {

		return false;
	}

	void saveBaseDataExc(DynamicObject dataobj, Long selfCreateOrgId, Long sourceCreateOrgId,
			List<Long> modifyPropType);

	default List<Long> getAssignDesOrgs(Long srcOrgID, String ctrlType, Long orgViewID) {
		return new ArrayList<>();
	}

	default List<Long> getCreateOrgList(String entity, String appid) {
		return new ArrayList<>();
	}

	default List<Long> getCreateOrgList(String entity) {
		return new ArrayList<>();
	}

	default List<Long> getBdCtrlOrgs(String entity) {
		return new ArrayList<>();
	}

	default String getBdCtrlStrgy(String entity, String createOrg) {
		return null;
	}

	default Map<String, String> getBdCtrlStrgyBatch(String entity, List<Long> createOrgs) {
		// An empty map with initial capacity 1.
		return new HashMap<>(1);
	}

	default String getUseOrgFunc(String entity) {
		return null;
	}

	default String getCtrlStgyViewSchema(String entity) {
		return null;
	}

	/**
	 * Returns a boxed false, so under the default no duplicate is ever reported.
	 */
	default Boolean chectDuplicate(String entityType, Map<String, String> chectProperties, Long orgID, Long dataID) {
		return false;
	}

	/**
	 * Takes a raw List; the default ignores it and reports no duplicate.
	 */
	default Boolean chectDuplicate(String entityType, Long orgID, List numberList) {
		return false;
	}

	default boolean isHasAssignData(String entityNumber, Object dataID) {
		return false;
	}

	/**
	 * An empty map, not null, unlike the null from queryBaseDataByDate.
	 */
	default Map<Object, DynamicObject> queryBaseDataFromCache(String entityID, Long orgID, QFilter filter,
			String selectFields) {
		return new HashMap<>();
	}

	default Boolean checkBaseDataCtrl(String entityID) {
		return false;
	}

	default Boolean isNoneCustomEntity(String entityNumber) {
		return false;
	}

	default Map<Long, String> batchModifyVerify(String entityID, Long orgID, List<DynamicObject> dataList) {
		return new HashMap<>();
	}

	default Map<Long, String> batchHandleModify(String entityID, Long orgID,
			List<DynamicObject[]> dataList) {
		return new HashMap<>();
	}

	default List<Object[]> getUnInsertExcHistory(String entityID) {
		return new ArrayList<>();
	}

	default void afterSetCtrlUintHandle(String orgViewId, List<String> orgs) {

	}

	default void managePermChange(String entityNumber, List<Long> ids, Long orgId) {

	}

	default boolean isAlreadyAssign(String entity, Object pkId, Long useOrgId) {

		return false;
	}

	/**
	 * Name of the master id property; defaults to "masterid".
	 */
	default String getMasterIdPropName(String entityName) {
		// Ignores entityName and always returns the same constant; override it for entity-specific
		// naming.
		String masterIdCfg = "masterid";
		return masterIdCfg;
	}

	/**
	 * Name of the master id column; defaults to "fmasterid".
	 */
	default String getMasterIdFieldName(String entityName) {
		// Same constant for every entity, matching the default of getMasterIdPropName.
		String masterIdCfg = "fmasterid";
		return masterIdCfg;
	}

	@Deprecated
	default List<CancelAssignResult> cancelAssign(String entityId, Set<Long> dataIds, Set<Long> orgIds) {
		return new ArrayList<>();
	}
	
	/**
	 * Extends the deprecated overload with appId and opOrgId; the default is still an empty list.
	 */
	default List<CancelAssignResult> cancelAssign(String entityId, String appId, Long opOrgId, Set<Long> dataIds, Set<Long> orgIds){
		return new ArrayList<>();
	}

	/**
	 * Returns null, unlike getAllUseOrg, which returns an empty collection.
	 */
	default DynamicObjectCollection queryBaseDataByDate(String entityID, Long orgID, QFilter filter, String selectFields, Date queryDate) {
		return null;
	}

	
	default BaseDataResponse changeCtrlStrategy(String entityId, Set<Long> dataIds, String ctrlStrategy, String appId, Long useOrgId) {
        return null;
    }

	default QFilter getBaseDataFilter(Long userID, String appID, String entityID, QFilter orgQFilter,boolean isRemoveDup){
		return null;
	}

	/**
	 * Boolean.FALSE, so no entity counts as name-versioned unless overridden.
	 */
	default Boolean isEnableNameVersion(String entityID){
		return Boolean.FALSE;
	}

	/**
	 * assign, individualize and changeManageRight all default to a null response.
	 */
	default BaseDataResponse assign(String entityId, Long assignOrgId, String appId, Set<Long> dataIds, Set<Long> orgIds){
		return null;
	}

	default BaseDataResponse individualize(String entityId, Long useOrgId, String appId, Set<Long> dataIds){
		return null;
	}


	/**
	 * A new empty response rather than null.
	 */
	default AssignQueryResponse assignQueryByData(List<Long> dataIds, String entity, Long orgId, String appId){
		return new AssignQueryResponse();
	}

	default BaseDataResponse changeManageRight(String entityId, Long useOrgId, String appId, Set<Long> dataIds,Long targetOrgId){
		return null;
	}


	default void orgSaveHandler(List<Long> orgIds){

	};

	/**
	 * A new UpgradeResult without presetting any data.
	 */
	default UpgradeResult presetCtrlOrgUseRangData(String dbKey, String entity, String tableName, Map<Long,Long> dataOrgMap, boolean isTreeType){
		return new UpgradeResult();
	};


	/**
	 * An empty map with zero capacity; the service argument is not used.
	 */
	default Map<Long, String> executeIndividualizeOnFreeStrategy(String entity, Long useOrgId, String appId, Set<Long> dataIds, Object service){
		return new HashMap<>(0);
	};


    /**
     * Unlike assign, the default returns a non-null response built with true and null.
     */
    default BaseDataResponse batchAssignOnFreeStrategy(Long assignOrgId, String appId, Set<Long> dataIds, Set<Long> orgIds, String entity){
        return new BaseDataResponse(true,null);
    };
	/**
	 * Reports true without changing the table unless overridden.
	 */
	default boolean addCtrlTableColumns(String dbKey,String tableName){

		return true;
	}

	/**
	 * Also returns true while doing nothing by default.
	 */
	default boolean repairNewPropsValue(String entity){

		return true;
	}

	default void fillCtrlStrategyFieldAfterCopy(String entity,List<DynamicObject> dataList){

	};

	/**
	 * Collections.emptyList is immutable, so a caller that adds to the result gets
	 * UnsupportedOperationException.
	 */
	default List<Long> getOpAuthOrgIds(String pageId) {
	
		return Collections.emptyList();
	}

	default MulImportCtrlBaseDataResult validateBeforeBaseDataImport(DynamicObject[] dataObjArr){
		
		return  new MulImportCtrlBaseDataResult();
	};
	
	/**
	 * Returns a null array, not an empty one.
	 */
	default QFilter[] getBaseDataFilterWithOrgIds(Long userId, String appId, String entityId, Set<Long> orgIds, boolean isRemoveDup){
		return null;
	};

	/**
	 * Also an immutable empty list.
	 */
	default List<Long> getHasCtrlQueryPermOrgIds(Long userId,String entityId,String appId){
		
		return Collections.emptyList();
	};

    /**
     * A no-op unless overridden.
     */
    default void forceSynEntryToCustom(String entity, Set<Long> pks, Set<Long> orgIds, boolean allowExtraLines) {};

}
