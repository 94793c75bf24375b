/*
 * Resolves to the current user's own departments plus all subordinates, with disabled
 * organizations kept by the org service expansion, via getCurrentUserDepts.
 */
package kd.bos.entity.filter.constants;

import java.util.List;

/**
 *当前用户所属部门包含子级，包含禁用的公司和组织
 * 	<li>{@link ConditionVariable#CURRENT_USER_DEPTS_WITH_DISABLE}</li>
 */

public class CurrentUserDeptsWithDisableAnalysis extends AbstractCurrentUserDeptAnalysis{

    @Override
    boolean isIncludeSubOrg() {
        return true;
    }

    @Override
    boolean isIncludeDisable() {
        return true;
    }

    @Override
    List<Long> getDeptList() {
        return getCurrentUserDepts();
    }


}
