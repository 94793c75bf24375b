/*
 * Deprecated predecessor of the business event: it carries the cloud, app, entity and operation
 * key, and lets a plugin set only the monitored field list, with no primary key lists.
 */
package kd.bos.entity.plugin.args;

import java.util.List;

import kd.sdk.annotation.SdkPublic;

/**
 * 
 * 保存操作日志前触发的事件参数，参数中提供了当前操作的信息，如云编号、应用编号、实体编号等。
 * 
 */
@Deprecated
@SdkPublic
public class BeforeSaveAuditLogEvent extends OperationArgs {

	/**
	 * These three values are set once in the constructor and never change.
	 */
	private final String cloudId;
	private final String appId;
	private final String entityNumber;
	/**
	 * This field stays null until setNeedMonitorFields is called; there is no default empty list.
	 */
	private List<String> needMonitorFields;

	/**
	 * 操作参数构造器
	 * 
	 * @param operationKey 操作标识
	 */
	public BeforeSaveAuditLogEvent(String cloudId, String appId, String entityNumber, String operationKey) {
		super(operationKey);
		this.cloudId = cloudId;
		this.appId = appId;
		this.entityNumber = entityNumber;
	}

	public String getCloudId() {
		return cloudId;
	}

	public String getAppId() {
		return appId;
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

}
