/*
 * Resolves to the departments the current user is in charge of, expanded with all subordinates and
 * keeping disabled organizations. It overrides the inherited lookup with two steps, because only
 * the org service call takes the disable flag.
 */
package kd.bos.entity.filter.constants;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.org.api.IOrgService;
import kd.bos.permission.api.IUserService;
import kd.bos.service.ServiceFactory;

/**
 * 获取当前用户所属管理的部门，包含的禁用的公司和组织
 *  <li>{@link ConditionVariable#CURRENT_USER_INCHARGE_DEPTS_WITH_DISABLE}</li>
 */
public class CurrentUserInchargeDeptsWithDisableAnalysis extends AbstractCurrentUserDeptAnalysis{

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
        return getInchargeOrgs();
    }

    /**
     * The user service is asked only for directly managed departments (false), and the subordinate
     * and disabled expansion is left to the org service with both flags true.
     */
    @Override
    List<Long> getInchargeOrgs() {
        IUserService userService= ServiceFactory.getService(IUserService.class);
        List<Long> inchargeOrgs = userService.getInchargeOrgs(RequestContext.get().getCurrUserId(), false);
        IOrgService orgService= ServiceFactory.getService(IOrgService.class);

        return orgService.getAllSubordinateOrgs(1L,inchargeOrgs, isIncludeSubOrg(),isIncludeDisable());


    }
}
