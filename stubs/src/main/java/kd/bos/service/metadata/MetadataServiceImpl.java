/*
 * Stand-in for the platform's metadata service, over the meta database (schema.sql):
 * T_META_ENTITYRUNTIME holds each entity's runtime dcxml document with its id, ISV and version;
 * T_META_RUNTIMEDATA the other kinds of runtime metadata of a number (by RuntimeMetaType code and
 * key); T_META_CLOUD the clouds as JSON. Runtime metadata is stored already built, so rebuilding a
 * form's runtime metadata from its design, a subsystem of the designer, leaves it as it is.
 */
package kd.bos.service.metadata;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;

public class MetadataServiceImpl implements MetadataService {
    private static final short ENTITY = 11;
    private static final short TERM_VALUE = 60;

    @Override
    public String loadEntityRuntimeMeta(String number, short metaType, String key) {
        if (metaType == ENTITY) {
            return queryString("SELECT FDATA FROM T_META_ENTITYRUNTIME WHERE FNUMBER = ?", number);
        }
        return queryString("SELECT FDATA FROM T_META_RUNTIMEDATA WHERE FNUMBER = ? AND FTYPE = ? AND COALESCE(FKEY, '') = ?",
                number, metaType, key == null ? "" : key);
    }

    @Override
    public Map<String, String> batchLoadRuntimeMetadataVersion(Collection<String> numbers) {
        if (numbers.isEmpty()) {
            return new HashMap<>(0);
        }
        SqlBuilder sql = new SqlBuilder().append("SELECT FNUMBER, FVERSION FROM T_META_ENTITYRUNTIME WHERE")
                .appendIn("FNUMBER", numbers.toArray());
        return DB.query(DBRoute.meta, sql, rs -> {
            Map<String, String> versions = new HashMap<>(numbers.size());
            while (rs.next()) {
                versions.put(rs.getString(1), rs.getString(2));
            }
            return versions;
        });
    }

    @Override
    public void rebuildFormRuntimeMeta(String number) {
    }

    @Override
    public String getFormNumberById(String id) {
        return queryString("SELECT FNUMBER FROM T_META_ENTITYRUNTIME WHERE FID = ?", id);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Map<String, String> loadFormRuntimeTermValueFromCache(String formNumber, String resourceId) {
        String json = loadEntityRuntimeMeta(formNumber, TERM_VALUE, resourceId);
        return json == null ? null : (Map<String, String>) SerializationUtils.fromJsonString(json, Map.class);
    }

    @Override
    public Map<String, String> loadAllCloudInfo() {
        return DB.query(DBRoute.meta, "SELECT FID, FDATA FROM T_META_CLOUD ORDER BY FID", rs -> {
            Map<String, String> clouds = new LinkedHashMap<>();
            while (rs.next()) {
                clouds.put(rs.getString(1), rs.getString(2));
            }
            return clouds;
        });
    }

    private static String queryString(String sql, Object... params) {
        return DB.query(DBRoute.meta, sql, params, rs -> rs.next() ? rs.getString(1) : null);
    }
}
