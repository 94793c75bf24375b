/*
 * Stand-in for the platform's default user service, over the user tables of schema.sql: t_sec_user
 * (the users), t_sec_userposition (a user's departments: entry rows under the user's id, with an
 * in-charge flag) and t_sec_usersetting (per-user settings), with the org tables for the
 * departments below and the company. The singular department methods give the departments
 * themselves, the plural ones also every department below them in the administrative view.
 * Property lists name columns as "f" + name.
 */
package kd.bos.service;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.org.api.IOrgService;
import kd.bos.org.api.OrgServiceImpl;
import kd.bos.orm.query.QFilter;

public class DefaultUserService implements IUserService {

    private static List<Long> depts(long userId, boolean inCharge) {
        return DB.query(DBRoute.basedata, "SELECT fdptid FROM t_sec_userposition WHERE fid = ?"
            + (inCharge ? " AND fisincharge = '1'" : "") + " ORDER BY fdptid", new Object[] {userId}, rs -> {
                List<Long> list = new ArrayList<>();
                while (rs.next()) {
                    list.add(rs.getLong(1));
                }
                return list;
            });
    }

    private static List<Long> withSubordinates(List<Long> depts) {
        return ServiceFactory.getService(IOrgService.class).getAllSubordinateOrgs(1L, depts, true, false);
    }

    private static DynamicObjectCollection orgs(List<Long> ids, String propertyList) {
        return OrgServiceImpl.query("bos_org", "t_org_org o", "o", propertyList, "1 = 1", new ArrayList<>(),
            new QFilter("id", "in", ids), "id", 0, -1);
    }

    @Override
    public List<Long> getCurrentUserInchargeDept(long userId) {
        return depts(userId, true);
    }

    @Override
    public List<Long> getCurrentUserInchargeDepts(long userId) {
        return withSubordinates(depts(userId, true));
    }

    @Override
    public List<Long> getCurrentUserDept(long userId) {
        return depts(userId, false);
    }

    @Override
    public List<Long> getCurrentUserDepts(long userId) {
        return withSubordinates(depts(userId, false));
    }

    @Override
    public void setSetting(long userId, String key, String value) {
        try (Connection con = DB.connect();
                PreparedStatement delete = con.prepareStatement("DELETE FROM t_sec_usersetting WHERE fuserid = ? AND fkey = ?");
                PreparedStatement insert = con.prepareStatement("INSERT INTO t_sec_usersetting (fuserid, fkey, fvalue) VALUES (?, ?, ?)")) {
            delete.setLong(1, userId);
            delete.setString(2, key);
            delete.executeUpdate();
            insert.setLong(1, userId);
            insert.setString(2, key);
            insert.setString(3, value);
            insert.executeUpdate();
        } catch (SQLException e) {
            throw new KDException(e, BosErrorCode.sQL, e.getMessage());
        }
    }

    @Override
    public DynamicObject getCurrentUser(String propertyList) {
        List<Object> params = new ArrayList<>();
        params.add(getCurrentUserId());
        DynamicObjectCollection users = OrgServiceImpl.query("bos_user", "t_sec_user u", "u", propertyList,
            "u.fid = ?", params, null, null, 0, 1);
        return users.isEmpty() ? null : users.get(0);
    }

    @Override
    public DynamicObjectCollection getCurrentUserInchargeDeptCollection(String propertyList) {
        return orgs(getCurrentUserInchargeDept(getCurrentUserId()), propertyList);
    }

    @Override
    public DynamicObjectCollection getCurrentUserInchargeDeptsCollection(String propertyList) {
        return orgs(getCurrentUserInchargeDepts(getCurrentUserId()), propertyList);
    }

    @Override
    public DynamicObjectCollection getCurrentUserDeptCollection(String propertyList) {
        return orgs(getCurrentUserDept(getCurrentUserId()), propertyList);
    }

    @Override
    public DynamicObjectCollection getCurrentUserDeptsCollection(String propertyList) {
        return orgs(getCurrentUserDepts(getCurrentUserId()), propertyList);
    }

    /**
     * The company of the user's first department: that department or the nearest one above it in
     * the administrative view that is a company, as id, number and name; empty when there is none.
     */
    @Override
    public Map<String, Object> getCurrentUserCompany() {
        Map<String, Object> company = new HashMap<>();
        List<Long> depts = depts(getCurrentUserId(), false);
        Long orgId = depts.isEmpty() ? null : depts.get(0);
        for (int depth = 0; orgId != null && depth < 100; depth++) {
            Long current = orgId;
            orgId = DB.query(DBRoute.basedata, "SELECT o.fnumber, o.fname, o.fiscompany, s.fparentid FROM t_org_org o"
                + " LEFT JOIN t_org_structure s ON s.forgid = o.fid AND s.fviewid = 1 WHERE o.fid = ?",
                new Object[] {current}, rs -> {
                    if (!rs.next()) {
                        return null;
                    }
                    if ("1".equals(rs.getString(3))) {
                        company.put("id", current);
                        company.put("number", rs.getString(1));
                        company.put("name", rs.getString(2));
                        return null;
                    }
                    long parent = rs.getLong(4);
                    return parent == 0 ? null : parent;
                });
        }
        return company;
    }

    @Override
    public long getCurrentUserId() {
        return RequestContext.get().getCurrUserId();
    }
}
