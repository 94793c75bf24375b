/*
 * Resolves to the departments the current user is in charge of, asking the user service without
 * subordinates; the disable flag is not read on this path.
 */
package kd.bos.entity.filter.constants;

import java.util.List;

/**
 *获取当前用户管理的部门
 * <li>{@link ConditionVariable#CURRENT_USER_INCHARGE_DEPT}</li>
 */
public class CurrentUserInchargeDeptAnalysis extends AbstractCurrentUserDeptAnalysis{

    @Override
    boolean isIncludeSubOrg() {
        return false;
    }

    @Override
    boolean isIncludeDisable() {
        return false;
    }

    @Override
    List<Long> getDeptList() {
        return getInchargeOrgs();
    }
}
