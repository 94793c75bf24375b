/*
 * Stand-in for the permission service: the orgs a user has a permission item in, per dimension of
 * an entity. PermissionServiceImpl is the plain stand-in of a system without permission control.
 */
package kd.bos.permission.api;

public interface PermissionService {

    DimensionPermOrgResult getAllPermDimObj(long userId, String appId, String entityNum, String permItemId);
}
