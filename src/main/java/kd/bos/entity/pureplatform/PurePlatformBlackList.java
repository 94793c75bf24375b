/*
 * What a pure-platform environment (the platform without the business clouds) leaves out: the ids
 * of the operation types that need a business cloud, comma-separated in the setting
 * "pureplatform.blacklist.operationtype"; none when it is not set.
 */
package kd.bos.entity.pureplatform;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.util.ConfigurationUtil;

public class PurePlatformBlackList {

    public static Set<String> getOperationTypeBlackList() {
        Set<String> ids = new HashSet<>();
        String setting = ConfigurationUtil.getString("pureplatform.blacklist.operationtype");
        if (StringUtils.isNotBlank(setting)) {
            for (String id : setting.split(",")) {
                ids.add(id.trim());
            }
        }
        return ids;
    }
}
