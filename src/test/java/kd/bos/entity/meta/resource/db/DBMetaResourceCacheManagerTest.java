/*
 * Tests DBMetaResourceCacheManager and MetaDBResourceReader against rows inserted once before any
 * test: apps, form design rows with ISVs, parents and inherit paths, localized texts kept as JSON
 * or XML, and one custom-resource relation. One shared manager is built only after the rows exist
 * and the tenant is set, so its caches carry over from test to test. Tests that need empty caches
 * build their own manager. The checks cover text held until cleared, empty text for missing keys,
 * XML texts, cached resource paths, custom base names, statistics and the closed state, and ISV
 * filtering driven by tenant-prefixed system properties.
 */
package kd.bos.entity.meta.resource.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;

class DBMetaResourceCacheManagerTest {
    /**
     * Shared across all tests, so a text or path one test loads stays cached for the others.
     */
    private static DBMetaResourceCacheManager manager;

    @BeforeAll
    static void insertRows() throws SQLException {
        // RA2 ('resappx') names RA1 in its third column, which the path test relies on when it
        // counts resE1 under resapp; resF2+ names resP1 as its inherit path.
        execute("insert into T_META_BIZAPP values ('RA1','resapp',null,'1'), ('RA2','resappx','RA1','2'),"
                        + " ('RA0','resbase',null,'1')",
                "insert into T_META_FORMDESIGN (FID, FBIZAPPID, FISV, FPARENTID, FINHERITPATH, FTYPE) values"
                        + " ('resF1','RA1','isv1',null,null,'1'), ('resF3','RA1','isv1',null,null,'1'),"
                        + " ('resK1','RA1','kingdee',null,null,'1'), ('resF2+','RA1','isv1',null,'resP1','1'),"
                        + " ('resP1','RA0','isv0',null,null,'1'), ('resE1','RA2','isv1','resP1',null,'2'),"
                        + " ('resX1','RA0','isv0',null,null,'1')",
                "insert into T_META_FORMDESIGN_L values ('resF1','zh_CN','{\"resapp.resF1.name\":\"N\"}'),"
                        + " ('resK1','zh_CN','{\"resapp.resK1.name\":\"K\"}'),"
                        + " ('resX1','zh_CN','<form><name>X</name><f><name>F</name></f></form>')",
                "insert into T_META_ENTITYDESIGN_L values ('resF3','zh_CN','{\"resapp.resF3.title\":\"T\"}')",
                "insert into t_int_resource_rel values ('resapp','en','1','resapp_custom_en')");
        // The tenant id must be set before the manager is built; the property names in isvFilter
        // start with this same "restenant_" prefix.
        RequestContext.getOrCreate().setTenantId("restenant");
        manager = new DBMetaResourceCacheManager();
    }

    /**
     * Runs every statement on one connection and statement, both closed by try-with-resources even
     * if a statement fails.
     */
    private static void execute(String... sqls) throws SQLException {
        try (Connection con = DB.connect(); Statement st = con.createStatement()) {
            for (String sql : sqls) {
                st.execute(sql);
            }
        }
    }

    @Test
    void formTextIsReadOnceAndKeptUntilCleared() throws SQLException {
        // resF3's text comes from T_META_ENTITYDESIGN_L, and the stored key "resapp.resF3.title"
        // is found from app "resapp" plus key "resF3.title".
        assertEquals("T", manager.getDBResource("resapp", "resF3", "resF3.title", "zh_CN"));
        execute("update T_META_ENTITYDESIGN_L set FDATA = '{\"resapp.resF3.title\":\"T2\"}' where FID = 'resF3'");
        // The changed row is not seen, because the first read cached the form's texts.
        assertEquals("T", manager.getDBResource("resapp", "resF3", "resF3.title", "zh_CN"));
        manager.clearFormResCache("resF3", "zh_CN");
        assertFalse(manager.hasCache("resF3", "zh_CN"));
        // Reloads the form explicitly after the clear; the next read then returns the new value
        // "T2".
        manager.loadDBResource(new String[] {"resF3"}, "zh_CN");
        assertTrue(manager.hasCache("resF3", "zh_CN"));
        assertEquals("T2", manager.getDBResource("resapp", "resF3", "resF3.title", "zh_CN"));
    }

    @Test
    void aMissingKeyOrFormGivesEmptyText() {
        // Absent keys and forms give "" rather than null; resF1 holds only a name key, and resNone
        // has no row.
        assertEquals("", manager.getDBResource("resapp", "resF1", "resF1.none", "zh_CN"));
        assertEquals("", manager.getDBResource("resapp", "resF1", "resF1.other", "zh_CN"));
        assertEquals("", manager.getDBResource("resapp", "resNone", "resNone.name", "zh_CN"));
    }

    @Test
    void textsKeptAsXmlAreConverted() {
        // For XML texts the key "resX1.f.name" reaches the nested name "F", not the top-level "X".
        assertEquals("F", manager.getDBResource("resbase", "resX1", "resX1.f.name", "zh_CN"));
    }

    @Test
    void resourcePathsOfAnApp() throws SQLException {
        // A fresh manager, so the path cache starts empty and the counts below are not affected by
        // other tests.
        DBMetaResourceCacheManager paths = new DBMetaResourceCacheManager();
        assertEquals(6, paths.getAllResPathByApp("resapp").size());
        assertEquals("appNumber:resapp;formId:resF1;isv:isv1;[]", paths.getResPath("resapp", "resF1").toString());
        execute("insert into T_META_FORMDESIGN (FID, FBIZAPPID, FISV, FPARENTID, FINHERITPATH, FTYPE) values"
                + " ('resF4','RA1','isv1',null,null,'1')");
        // Still the cached count: the new form resF4 is not seen until the app's paths are
        // cleared.
        assertEquals(6, paths.getAllResPathByApp("resapp").size());
        paths.clearResPath("resapp");
        assertEquals(7, paths.getAllResPathByApp("resapp").size());
        // Removes resF4 again so the other tests see the original rows.
        execute("delete from T_META_FORMDESIGN where FID = 'resF4'");
    }

    /**
     * Asked with form id "resF2_1_", the path still shows the stored id "resF2+", then the
     * extension resE1 and the inherited resP1 with their apps.
     */
    @Test
    void theResourcePathListsExtensionsThenTheInheritedForm() {
        // resE1 extends resP1 from the extension app of resapp, so it counts as resapp's.
        assertEquals("appNumber:resapp;formId:resF2+;isv:isv1;[resapp:resE1;resbase:resP1;]",
                manager.getResPath("resapp", "resF2_1_").toString());
    }

    @Test
    void customResourceBaseName() {
        // The t_int_resource_rel row for 'en' gives "resapp_custom"; the Chinese locale has no
        // row, so the app number itself comes back.
        assertEquals("resapp_custom", manager.getCustomResourceBaseName("resapp", Locale.ENGLISH));
        assertEquals("resapp", manager.getCustomResourceBaseName("resapp", Locale.SIMPLIFIED_CHINESE));
    }

    @Test
    void statisticsStateAndClose() {
        DBMetaResourceCacheManager m = new DBMetaResourceCacheManager();
        m.getDBResource("resapp", "resF1", "resF1.name", "zh_CN");
        assertTrue(m.getCacheStats().contains("formResCache: CacheStats{actualSize=1,"));
        // The state dump joins the entries of formResCache, formCache and formIdIndex for the
        // given key.
        assertEquals("formResCache(zh_CN.resapp.resF1.name) {N}formCache(resapp) {}"
                + "formIdIndex(zh_CN.resF1) {zh_CN.resapp.resF1.name = N,}",
                m.getCacheStateValue("resapp", "resF1", "resF1.name", "zh_CN"));
        // After close, each public call tested here throws IllegalStateException.
        m.close();
        assertThrows(IllegalStateException.class, () -> m.getDBResource("resapp", "resF1", "resF1.name", "zh_CN"));
        assertThrows(IllegalStateException.class, () -> m.getCustomResourceBaseName("resapp", Locale.ENGLISH));
    }

    @Test
    void isvFilter() {
        // The reader goes to the database on every call, so system property changes take effect at
        // once.
        MetaDBResourceReader reader = new MetaDBResourceReader();
        // resK1 belongs to ISV "kingdee" and is refused by default; the "dev" environment type
        // lets it through.
        assertEquals(Map.of(), reader.getResource("resK1", "zh_CN"));
        try {
            System.setProperty("restenant_env.type", "dev");
            assertEquals(Map.of("resapp.resK1.name", "K"), reader.getResource("resK1", "zh_CN"));
            System.clearProperty("restenant_env.type");
            // A tenant's own list of refused ISVs replaces the rule for the platform's ISV.
            System.setProperty("restenant_kd.meta_lang.custom_resources.except_isv", "isv0,isv1");
            // resF1 belongs to isv1, which is now on the tenant's refused list, while kingdee is
            // no longer refused.
            assertEquals(Map.of(), reader.getResource("resF1", "zh_CN"));
            assertEquals(Map.of("resapp.resK1.name", "K"), reader.getResource("resK1", "zh_CN"));
        } finally {
            // Cleared in finally so a failed assertion cannot leave these properties set for later
            // tests.
            System.clearProperty("restenant_env.type");
            System.clearProperty("restenant_kd.meta_lang.custom_resources.except_isv");
        }
    }
}
