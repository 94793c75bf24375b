/*
 * Deprecated holder for the set of app IDs to monitor; the set is null until a plugin assigns one.
 */
package kd.bos.entity.plugin.args;

import java.util.Set;

import kd.sdk.annotation.SdkPublic;

/**
 * 
 * 获取需要监控的应用编号的参数。
 * 
 */
@SdkPublic
@Deprecated
public class GetMonitorAppIdArgs {

	private Set<String> needMonitorAppId;

	public Set<String> getNeedMonitorAppId() {
		return needMonitorAppId;
	}

	public void setNeedMonitorAppId(Set<String> needMonitorAppId) {
		this.needMonitorAppId = needMonitorAppId;
	}

}
