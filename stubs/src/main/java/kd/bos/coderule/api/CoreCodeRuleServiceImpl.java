/*
 * Stand-in for the coding rule service, over t_cr_coderule (entity number, org, enabled flag): a
 * rule exists for a bill when an enabled rule names its entity and either its org or no org (null
 * or 0, a rule for every org).
 */
package kd.bos.coderule.api;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class CoreCodeRuleServiceImpl implements ICoreCodeRuleService {

    @Override
    public boolean isExist(String entityNum, DynamicObject dataEntity, String orgId) {
        Long org = orgId == null || orgId.isBlank() ? 0L : Long.valueOf(orgId.trim());
        return DB.query(DBRoute.basedata, "SELECT 1 FROM t_cr_coderule WHERE fbizobjectid = ? AND fenable = '1'"
            + " AND (forgid IS NULL OR forgid = 0 OR forgid = ?)", new Object[] {entityNum, org}, rs -> rs.next());
    }
}
