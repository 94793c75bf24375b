/*
 * Resolves to the departments the current user is in charge of, with the user service asked to
 * include their subordinates; the disable flag is unused here.
 */
package kd.bos.entity.filter.constants;

import java.util.List;

/**
 *获取当前用户管理的部门及其包含的下级部门
 * <li>{@link ConditionVariable#CURRENT_USER_INCHARGE_DEPTS}</li>
 */
public class CurrentUserInchargeDeptsAnalysis extends AbstractCurrentUserDeptAnalysis{

    @Override
    boolean isIncludeSubOrg() {
        return true;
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
