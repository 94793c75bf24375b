package kd.bos.entity.filter;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Statement;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

/** Shared set-up of the filter tests: SQL on the test database and the test bill f_bill with its base data. */
public final class FTestSupport {
    public static final long USER = 7001L;

    private FTestSupport() {
    }

    public static void sql(String... sqls) {
        try (Connection con = DB.connect(); Statement st = con.createStatement()) {
            for (String sql : sqls) {
                st.execute(sql);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stores an entity's dcxml as runtime metadata, so that it is found by number. */
    public static void register(String number) {
        try {
            String xml = new String(FTestSupport.class.getResourceAsStream(number + ".xml").readAllBytes(), StandardCharsets.UTF_8);
            sql("MERGE INTO T_META_ENTITYRUNTIME KEY (FNUMBER) VALUES ('" + number + "', '" + number + "', null, '1', '"
                    + xml.replace("'", "''") + "')");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The request user USER works in departments 7101 (in charge) and 7104 of the administrative
     * view; 7102 and the disabled 7103 lie below 7101.
     */
    public static void userInDepartments() {
        sql("MERGE INTO t_org_org KEY (FID) VALUES (7101, 'F1', 'F1', '1', '0'), (7102, 'F2', 'F2', '1', '0'),"
                + " (7103, 'F3', 'F3', '0', '0'), (7104, 'F4', 'F4', '1', '0')",
            "DELETE FROM t_org_structure WHERE FORGID BETWEEN 7101 AND 7104",
            "INSERT INTO t_org_structure VALUES (1, 7101, 0), (1, 7102, 7101), (1, 7103, 7101), (1, 7104, 0)",
            "MERGE INTO t_sec_user KEY (FID) VALUES (7001, 'fuser', 'F user')",
            "DELETE FROM t_sec_userposition WHERE FID = 7001",
            "INSERT INTO t_sec_userposition VALUES (7001, 70011, 7101, '1'), (7001, 70012, 7104, '0')");
    }

    /** The bill f_bill (with base data f_material), the request user being USER. */
    public static MainEntityType bill() {
        RequestContext.getOrCreate().setUserId(String.valueOf(USER));
        register("f_material");
        return EntityMetadataCache.getDataEntityType(FTestSupport.class.getResource("f_bill.xml"));
    }
}
