/*
 * Resolves to the departments the current user directly belongs to, with no subordinate expansion
 * and no disabled organizations, via getCurrentUserDepts.
 */
package kd.bos.entity.filter.constants;

import java.util.List;

/**
 *获取当前用户所在部门参数处理逻辑
 * 	 <li>{@link ConditionVariable#CURRENT_USER_DEPT}</li>
 */
public class CurrentUserDeptAnalysis extends AbstractCurrentUserDeptAnalysis{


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
        return getCurrentUserDepts();
    }
}
