/*
 * Stand-in for the core permission service with no permission control: no view binds a function
 * permission (so every org of a function may be used) and no data rule restricts anything (the
 * filters are null).
 */
package kd.bos.permission.api;

import java.util.Map;

import kd.bos.orm.query.QFilter;

public class CorePermissionServiceImpl implements ICorePermissionService {

    @Override
    public boolean isBindingViewPerm(String entityNum) {
        return false;
    }

    @Override
    public QFilter getOperationRuleFilter(String appId, String entityNum, String operateKey, Long orgId,
            StringBuilder errorInfo) {
        return null;
    }

    @Override
    public QFilter getDataPermission(long userId, String appId, String entityNum) {
        return null;
    }

    @Override
    public QFilter getDataPermWithOrg(long userId, String appId, String entityNum, Map<String, Object> customParams) {
        return null;
    }
}
