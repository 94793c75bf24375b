/*
 * Stand-in for the permission module's user service, over t_sec_userposition (the user's
 * departments, with an in-charge flag) and, for the departments below, the org service's
 * administrative view.
 */
package kd.bos.permission.api;

import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.org.api.IOrgService;
import kd.bos.service.ServiceFactory;

public class UserServiceImpl implements IUserService {

    @Override
    public List<Long> getInchargeOrgs(long userId, boolean includeSub) {
        List<Long> depts = DB.query(DBRoute.basedata, "SELECT fdptid FROM t_sec_userposition WHERE fid = ?"
            + " AND fisincharge = '1' ORDER BY fdptid", new Object[] {userId}, rs -> {
                List<Long> list = new ArrayList<>();
                while (rs.next()) {
                    list.add(rs.getLong(1));
                }
                return list;
            });
        return includeSub ? ServiceFactory.getService(IOrgService.class).getAllSubordinateOrgs(1L, depts, true, false) : depts;
    }
}
