/*
 * Stand-in for the core permission service: whether an entity's view binds a function
 * permission, and the data-rule filters of a user on an entity. CorePermissionServiceImpl is the
 * plain stand-in of a system without permission control.
 */
package kd.bos.permission.api;

import java.util.Map;

import kd.bos.orm.query.QFilter;

public interface ICorePermissionService {

    boolean isBindingViewPerm(String entityNum);

    QFilter getOperationRuleFilter(String appId, String entityNum, String operateKey, Long orgId, StringBuilder errorInfo);

    QFilter getDataPermission(long userId, String appId, String entityNum);

    QFilter getDataPermWithOrg(long userId, String appId, String entityNum, Map<String, Object> customParams);
}
