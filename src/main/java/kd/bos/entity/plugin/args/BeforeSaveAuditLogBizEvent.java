/*
 * Holds the context of one operation before its audit log is saved: cloud, app, entity, operation
 * key and the affected primary keys. A plugin writes back the fields and keys it wants monitored.
 */
package kd.bos.entity.plugin.args;

import java.util.List;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class BeforeSaveAuditLogBizEvent extends OperationArgs {

	/**
	 * The cloud, app, entity and primary key list are fixed at construction and have no setters.
	 */
	private final String cloudId;
	private final String appId;
	private final String entityNumber;
	/**
	 * The constructor stores the caller's list as given, so changes to it elsewhere show through
	 * getPkList.
	 */
	private final List<Object> pkList;
	/**
	 * Both monitor lists stay null until a plugin sets them, so readers must handle null as well
	 * as empty.
	 */
	private List<String> needMonitorFields;
	private List<Object> needMonitorPks;

	public BeforeSaveAuditLogBizEvent(String cloudId, String appId, String entityNumber, String operationKey, List<Object> pkList) {
		super(operationKey);
		this.cloudId = cloudId;
		this.appId = appId;
		this.entityNumber = entityNumber;
		this.pkList = pkList;
	}

	public String getCloudId() {
		return cloudId;
	}

	public String getAppId() {
		return appId;
	}

	public List<Object> getPkList() {
		return pkList;
	}

	public String getEntityNumber() {
		return entityNumber;
	}

	/**
	 * 获取监控字段
	 * 
	 * @return
	 */
	public List<String> getNeedMonitorFields() {
		return needMonitorFields;
	}

	/**
	 * 设置监控字段
	 * 
	 * @param needMonitorFields 监控字段
	 */
	public void setNeedMonitorFields(List<String> needMonitorFields) {
		this.needMonitorFields = needMonitorFields;
	}

	// 需要监控的数据的PK
	public List<Object> getNeedMonitorPks() {
		return needMonitorPks;
	}

	public void setNeedMonitorPks(List<Object> needMonitorPks) {
		this.needMonitorPks = needMonitorPks;
	}

}
