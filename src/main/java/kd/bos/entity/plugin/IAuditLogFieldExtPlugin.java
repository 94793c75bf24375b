/*
 * Deprecated plugin contract for choosing which app IDs and which fields an audit log should
 * monitor.
 */
package kd.bos.entity.plugin;

import kd.bos.entity.plugin.args.BeforeSaveAuditLogEvent;
import kd.bos.entity.plugin.args.GetMonitorAppIdArgs;
import kd.sdk.annotation.SdkPublic;

@Deprecated
@SdkPublic
public interface IAuditLogFieldExtPlugin {

    /**
     * The default body does nothing, so implementers must override it if they want to fill the app
     * ID set.
     */
    default void getMonitorAppIds(GetMonitorAppIdArgs arg) {};

	void getMonitorFields(BeforeSaveAuditLogEvent arg);
	
}
