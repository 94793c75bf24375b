/*
 * Resolves to the current user's own departments, expanded by the org service to all subordinates
 * with disabled organizations left out, via getCurrentUserDepts.
 */
package kd.bos.entity.filter.constants;

import java.util.List;

/**
 * 获取当前用户所在部门及子部门参数处理逻辑
 *   <li>{@link ConditionVariable#CURRENT_USER_DEPTS}</li>
 */
public class CurrentUserDeptsAnalysis extends AbstractCurrentUserDeptAnalysis  {


    @Override
    boolean isIncludeSubOrg()
    {
        return true;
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
