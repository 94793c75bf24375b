/*
 * Stand-in for the permission service with no permission control: every user has every org on
 * both dimensions.
 */
package kd.bos.permission.api;

import java.util.ArrayList;

public class PermissionServiceImpl implements PermissionService {

    @Override
    public DimensionPermOrgResult getAllPermDimObj(long userId, String appId, String entityNum, String permItemId) {
        return new DimensionPermOrgResult(new HasPermOrgResult(true, new ArrayList<>()),
            new HasPermOrgResult(true, new ArrayList<>()));
    }
}
