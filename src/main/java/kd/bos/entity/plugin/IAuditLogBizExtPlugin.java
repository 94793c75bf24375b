/*
 * Plugin contract invoked before an audit log is saved; the implementation may narrow the fields
 * and primary keys to monitor on the event it receives.
 */
package kd.bos.entity.plugin;

import kd.bos.entity.plugin.args.BeforeSaveAuditLogBizEvent;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface IAuditLogBizExtPlugin {

	void beforeSaveAuditLog(BeforeSaveAuditLogBizEvent beforeSaveAuditLogEvent);

}
