/*
 * Stand-in for the platform's dynamic plugin service, over the meta database: the runtime metadata
 * of type DynPlugin is the row of T_META_RUNTIMEDATA for the entity number and operation key
 * (the table MetadataService.loadEntityRuntimeMeta reads), and the bindings are the rows of
 * T_META_DYNPLUGINBIND.
 */
package kd.bos.service.dynplugin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.RuntimeMetaType;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

public class DynamicPluginServiceImpl implements DynamicPluginService {
    private static final String DELETE = "DELETE FROM T_META_RUNTIMEDATA WHERE FNUMBER = ? AND FTYPE = ? AND FKEY = ?";
    private static final String INSERT = "INSERT INTO T_META_RUNTIMEDATA (FNUMBER, FTYPE, FKEY, FDATA) VALUES (?, ?, ?, ?)";

    @Override
    public void writeEntityRuntimeMeta(String entityNumber, String operationkey, String data) {
        execute(entityNumber, operationkey, data);
    }

    @Override
    public void clearEntityRuntimeMetaCache(String entityNumber, String operationkey) {
        execute(entityNumber, operationkey, null);
    }

    /** Deletes the row, then inserts the data when there is some. */
    private static void execute(String entityNumber, String operationkey, String data) {
        short type = RuntimeMetaType.DynPlugin.getValue();
        try (Connection con = DB.connect(); PreparedStatement delete = con.prepareStatement(DELETE);
                PreparedStatement insert = con.prepareStatement(INSERT)) {
            delete.setString(1, entityNumber);
            delete.setShort(2, type);
            delete.setString(3, operationkey);
            delete.executeUpdate();
            if (data != null) {
                insert.setString(1, entityNumber);
                insert.setShort(2, type);
                insert.setString(3, operationkey);
                insert.setString(4, data);
                insert.executeUpdate();
            }
        } catch (SQLException e) {
            throw new KDException(e, BosErrorCode.sQL, e.getMessage());
        }
    }

    @Override
    public List<Map<String, String>> getClearCacheInfosByDynPluginIds(List<Object> dynPluginIds) {
        return getClearCacheInfos("FPLUGINID", dynPluginIds);
    }

    @Override
    public List<Map<String, String>> getClearCacheInfosByDynPluginBindIds(List<Object> dynPluginBindIds) {
        return getClearCacheInfos("FID", dynPluginBindIds);
    }

    private static List<Map<String, String>> getClearCacheInfos(String idColumn, List<Object> ids) {
        if (ids == null || ids.isEmpty()) {
            return new ArrayList<>();
        }
        String sql = "SELECT DISTINCT FFORMNUMBER, FOPERATIONKEY FROM T_META_DYNPLUGINBIND WHERE " + idColumn
                + " IN (" + String.join(",", Collections.nCopies(ids.size(), "?")) + ")";
        return DB.query(DBRoute.meta, sql, ids.toArray(), rs -> {
            List<Map<String, String>> infos = new ArrayList<>();
            while (rs.next()) {
                Map<String, String> info = new HashMap<>(2);
                info.put("formNumber", rs.getString("FFORMNUMBER"));
                info.put("operationkey", rs.getString("FOPERATIONKEY"));
                infos.add(info);
            }
            return infos;
        });
    }
}
