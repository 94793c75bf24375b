/*
 * Stand-in for the coding rule service: whether a coding rule numbers the bills of an entity for
 * an org. CoreCodeRuleServiceImpl answers from t_cr_coderule.
 */
package kd.bos.coderule.api;

import kd.bos.dataentity.entity.DynamicObject;

public interface ICoreCodeRuleService {

    boolean isExist(String entityNum, DynamicObject dataEntity, String orgId);
}
