/*
 * Stand-in for the org service, over the org tables of schema.sql: t_org_org (the orgs),
 * t_org_viewschema (the views: number, org function as treetype, default flag) and t_org_structure
 * (which org sits under which in a view; a null or 0 parent is a root). The orgs of an org function
 * are the enabled orgs of the views numbered so, or of the default views of that treetype.
 * QFilters and order-by texts name org properties, each read from the column "f" + name. There is
 * no permission subsystem, so the authorized orgs are all orgs of the function.
 */
package kd.bos.org.api;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.org.model.BizViewQueryParam;
import kd.bos.orm.query.QFilter;

public class OrgServiceImpl implements IOrgService {

    /** The view that callers pass as 1L: the administrative structure. */
    private static final long ADMIN_VIEW_ID = 1L;

    private static final String FUNC_ORGS = "o.fenable = '1' AND o.fid IN (SELECT s.forgid FROM t_org_structure s"
        + " JOIN t_org_viewschema v ON v.fid = s.fviewid WHERE v.fnumber = ? OR (v.ftreetype = ? AND v.fisdefault = '1'))";

    @Override
    public List<Long> getBizOrgIds(String orgFunc, QFilter filter, String orderBy, int top) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject org : getBizOrgs(orgFunc, filter, "id", orderBy, 0, top)) {
            ids.add((Long) org.getPkValue());
        }
        return ids;
    }

    @Override
    public QFilter getBizOrgFilter(String orgFunc) {
        return new QFilter("id", "in", getBizOrgIds(orgFunc, null, null, -1));
    }

    @Override
    public DynamicObjectCollection getBizOrgs(String orgFunc, QFilter filter, String selectFields, String orderBy, int top) {
        return getBizOrgs(orgFunc, filter, selectFields, orderBy, 0, top);
    }

    @Override
    public DynamicObjectCollection getBizOrgs(String orgFunc, QFilter filter, String selectFields, String orderBy,
            int start, int top) {
        List<Object> params = new ArrayList<>(Arrays.asList(orgFunc, orgFunc));
        return query("bos_org", "t_org_org o", "o", selectFields, FUNC_ORGS, params, filter, orderBy, start, top);
    }

    /**
     * The userId, entityNum, permItem and appId arguments are ignored here and in both
     * getAuthorizedBizOrgs overloads. This stub has no permission check, so any user gets every
     * org of the function. The interface describes the authorized variants as giving only the orgs
     * the user may use.
     */
    @Override
    public List<Long> getAuthorizedBizOrgIds(long userId, String orgFunc, String entityNum, String permItem,
            String appId, QFilter filter, String orderBy, int top) {
        return getBizOrgIds(orgFunc, filter, orderBy, top);
    }

    @Override
    public DynamicObjectCollection getAuthorizedBizOrgs(long userId, String orgFunc, String entityNum,
            String permItem, String appId, QFilter filter, String selectFields, String orderBy, int top) {
        return getBizOrgs(orgFunc, filter, selectFields, orderBy, 0, top);
    }

    @Override
    public DynamicObjectCollection getAuthorizedBizOrgs(long userId, String orgFunc, String entityNum,
            String permItem, String appId, QFilter filter, String selectFields, String orderBy, int start, int top) {
        return getBizOrgs(orgFunc, filter, selectFields, orderBy, start, top);
    }

    @Override
    public List<Long> getAllSubordinateOrgs(long viewId, List<Long> orgIds, boolean includeSelf,
            boolean includeDisable) {
        Set<Long> result = new LinkedHashSet<>();
        Deque<Long> parents = new ArrayDeque<>();
        for (Long orgId : orgIds) {
            if (includeSelf) {
                result.add(orgId);
            }
            parents.add(orgId);
        }
        Set<Long> seen = new HashSet<>(orgIds);
        while (!parents.isEmpty()) {
            Long parent = parents.poll();
            List<Long> children = DB.query(DBRoute.basedata, "SELECT s.forgid, o.fenable FROM t_org_structure s"
                + " JOIN t_org_org o ON o.fid = s.forgid WHERE s.fviewid = ? AND s.fparentid = ? ORDER BY s.forgid",
                new Object[] {viewId, parent}, rs -> {
                    List<Long> list = new ArrayList<>();
                    while (rs.next()) {
                        if (includeDisable || "1".equals(rs.getString(2))) {
                            list.add(rs.getLong(1));
                        }
                    }
                    return list;
                });
            for (Long child : children) {
                if (seen.add(child)) {
                    result.add(child);
                    parents.add(child);
                }
            }
        }
        return new ArrayList<>(result);
    }

    @Override
    public Map<Object, DynamicObject> getView(BizViewQueryParam param) {
        DynamicObjectCollection views = query("bos_org_viewschema", "t_org_viewschema v", "v",
            "id,number,name,treetype,isdefault", param.isOnlyDefault() ? "v.fisdefault = '1'" : "1 = 1",
            new ArrayList<>(), param.getCustomFilter(), "number", 0, -1);
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        for (DynamicObject view : views) {
            result.put(view.getPkValue(), view);
        }
        return result;
    }

    @Override
    public long getRootOrgId() {
        return DB.query(DBRoute.basedata, "SELECT forgid FROM t_org_structure WHERE fviewid = ?"
            + " AND (fparentid IS NULL OR fparentid = 0) ORDER BY forgid", new Object[] {ADMIN_VIEW_ID},
            rs -> rs.next() ? rs.getLong(1) : 0L);
    }

    @Override
    public List<Long> filterOrgDuty(List<Long> orgIds, String viewNumber) {
        Set<Long> inView = DB.query(DBRoute.basedata, "SELECT s.forgid FROM t_org_structure s JOIN t_org_viewschema v"
            + " ON v.fid = s.fviewid WHERE v.fnumber = ?", new Object[] {viewNumber}, rs -> {
                Set<Long> set = new HashSet<>();
                while (rs.next()) {
                    set.add(rs.getLong(1));
                }
                return set;
            });
        List<Long> result = new ArrayList<>();
        for (Long orgId : orgIds) {
            if (inView.contains(orgId)) {
                result.add(orgId);
            }
        }
        return result;
    }

    /**
     * Rows of a table as data entities of a type named typeName holding the selected properties
     * (comma-separated, "id" when blank; id is the primary key), where the condition and the filter
     * hold, ordered and paged (top below 1: no limit).
     */
    public static DynamicObjectCollection query(String typeName, String table, String alias, String selectFields,
            String where, List<Object> params, QFilter filter, String orderBy, int start, int top) {
        List<String> fields = new ArrayList<>();
        for (String field : (selectFields == null || selectFields.isBlank() ? "id" : selectFields).split(",")) {
            fields.add(name(field));
        }
        StringBuilder sql = new StringBuilder("SELECT ");
        for (int i = 0; i < fields.size(); i++) {
            sql.append(i == 0 ? "" : ", ").append(alias).append(".f").append(fields.get(i));
        }
        sql.append(" FROM ").append(table).append(" WHERE ").append(where);
        if (filter != null) {
            sql.append(" AND (").append(filter.toParameterizedSql(p -> alias + ".f" + name(p), params)).append(')');
        }
        if (orderBy != null && !orderBy.isBlank()) {
            List<String> orders = new ArrayList<>();
            for (String order : orderBy.split(",")) {
                String[] parts = order.trim().split("\\s+");
                String dir = parts.length > 1 && "desc".equalsIgnoreCase(parts[1]) ? " DESC" : "";
                orders.add(alias + ".f" + name(parts[0]) + dir);
            }
            sql.append(" ORDER BY ").append(String.join(", ", orders));
        }
        if (top > 0) {
            sql.append(" LIMIT ").append(top);
        }
        if (start > 0) {
            sql.append(" OFFSET ").append(start);
        }
        DynamicObjectType type = new DynamicObjectType(typeName);
        for (String field : fields) {
            DynamicSimpleProperty property = new DynamicSimpleProperty(field, "id".equals(field) ? Long.class : Object.class, null);
            property.setPrimaryKey("id".equals(field));
            type.registerSimpleProperty(property);
        }
        return DB.query(DBRoute.basedata, sql.toString(), params.toArray(), rs -> read(rs, type));
    }

    private static DynamicObjectCollection read(ResultSet rs, DynamicObjectType type) throws java.sql.SQLException {
        DynamicObjectCollection rows = new DynamicObjectCollection(type, null);
        ResultSetMetaData meta = rs.getMetaData();
        while (rs.next()) {
            DynamicObject row = new DynamicObject(type);
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                Object value = rs.getObject(i);
                row.set(type.getProperties().get(i - 1).getName(), "id".equals(type.getProperties().get(i - 1).getName())
                    && value instanceof Number ? ((Number) value).longValue() : value);
            }
            rows.add(row);
        }
        return rows;
    }

    /** A property name, checked so that only plain names reach the SQL text. */
    private static String name(String property) {
        String name = property.trim().toLowerCase(Locale.ENGLISH);
        if (!name.matches("[a-z_][a-z0-9_]*")) {
            throw new IllegalArgumentException("Not a property name: " + property);
        }
        return name;
    }
}
