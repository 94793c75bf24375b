/*
 * Checks the factory behind the local metadata caches: a map-backed cache that keeps at most its
 * configured size, and the cache region and key chosen for an entity under merged-region and share
 * modes. Share mode reads each entity's or app's developer from the runtime tables, so rows are
 * inserted before it is turned on. Settings are system properties, and the share switch needs
 * reloadConfig both after it is set and after it is cleared.
 */
package kd.bos.entity.meta.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Connection;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.cache.LocalMemoryCache;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.entity.RuntimeMetaType;
import kd.bos.instance.Instance;
import kd.bos.sharemeta.ShareMetaUtil;

class LocalMemoryCacheFactoryTest {

    @Test
    void mapCacheDropsTheOldestPutPastItsSize() {
        // This property makes the factory return the map-backed cache instead of its default kind.
        System.setProperty("meta.localcache.type.map", "true");
        try {
            LocalCacheConfigInfo info = new LocalCacheConfigInfo();
            info.setMaxItemSize(2);
            LocalMemoryCache cache = LocalMemoryCacheFactory.getLocalMetaCache("d8", "entity", info);
            assertInstanceOf(LocalMapCache.class, cache);
            cache.put("a", 1);
            cache.put("b", 2);
            // Putting "a" again counts as a newer put, so when "c" exceeds the size of 2, "b" is
            // the oldest and is dropped.
            cache.put("a", 3);
            cache.put("c", 4);
            assertNull(cache.get("b"));
            assertEquals(3, cache.get("a"));
            assertEquals(4, cache.get("c"));

            cache.remove("a");
            assertNull(cache.get("a"));
            Map<String, Object> map = new HashMap<>(Map.of("f", 1, "g", 2));
            cache.put("m", map);
            // removeMapFields removes one field from a map stored under a key and keeps the rest.
            cache.removeMapFields("m", "f");
            assertEquals(Map.of("g", 2), cache.get("m"));
        } finally {
            System.clearProperty("meta.localcache.type.map");
        }
    }

    @Test
    void regionsAndKeysFollowTheShareMode() throws Exception {
        RequestContext context = RequestContext.getOrCreate();
        context.setAccountId("dacct");
        context.setTenantId("dten");
        LocalMemoryCacheFactory factory = new LocalMemoryCacheFactory("d.max", 10, "d.timeout", 10, null, "D");
        // By default regions are merged, so any entity maps to the shared "metadata" region
        // instead of the account's.
        assertEquals("metadata", LocalMemoryCacheFactory.getLocalCacheRegion("acc", "d_x"));
        // In the merged region the key is cluster, account, lowercased number, the type part (11
        // for Entity) and the extra key part, so entries of different accounts cannot collide.
        assertEquals(Instance.getClusterName() + ".dacct.d_x.11.k", factory.getCacheKey(RuntimeMetaType.Entity, "D_X", "K"));
        assertEquals("acc", ShareMetaUtil.getLocalCacheRegion("acc", "d_x"));
        // This tenant-prefixed switch turns merging off for tenant dten only: the account region
        // is used and the key drops the cluster and account prefix.
        System.setProperty("dten_meta.localcache.mergeregion", "false");
        try {
            assertEquals("acc", LocalMemoryCacheFactory.getLocalCacheRegion("acc", "d_x"));
            assertEquals("d_x.11", factory.getCacheKey(RuntimeMetaType.Entity, "D_X"));
        } finally {
            System.clearProperty("dten_meta.localcache.mergeregion");
        }

        try (Connection con = DB.connect(); Statement st = con.createStatement()) {
            // d5_isv has a developer and d5_std has none; the app row's JSON names the developer
            // for D5_APP.
            st.execute("insert into T_META_ENTITYRUNTIME (FNUMBER, FISV) values ('d5_isv', 'd_isv'), ('d5_std', null)");
            st.execute("insert into T_META_RUNTIMEDATA values ('D5_APP', 23, null, '{\"isv\":\"d_isv\"}')");
        }
        System.setProperty("enablesharemeta", "true");
        // The share switch is read at reload, so setting the property alone would not change the
        // regions.
        LocalMemoryCacheFactory.reloadConfig();
        try {
            assertEquals("d_isv", ShareMetaUtil.getLocalCacheRegion("acc", "d5_isv"));
            // An entity with no developer falls into the "kingdee" region, and an entity with no
            // row stays in the account's region.
            assertEquals("kingdee", ShareMetaUtil.getLocalCacheRegion("acc", "d5_std"));
            assertEquals("acc", ShareMetaUtil.getLocalCacheRegion("acc", "d5_own"));
            assertEquals("d_isv", ShareMetaUtil.getAppLocalCacheRegion("acc", "D5_APP"));
            // An app with no runtime row goes to "kingdee", unlike an entity with no row.
            assertEquals("kingdee", ShareMetaUtil.getAppLocalCacheRegion("acc", "D5_NOAPP"));
            assertEquals("d_isv", LocalMemoryCacheFactory.getLocalCacheRegion("acc", "d5_isv"));
            // In share mode the key is the short form without cluster and account.
            assertEquals("d_x.11", factory.getCacheKey(RuntimeMetaType.Entity, "D_X"));
        } finally {
            System.clearProperty("enablesharemeta");
            // Reloading again after clearing the property returns later tests to the non-shared
            // regions.
            LocalMemoryCacheFactory.reloadConfig();
        }
    }
}
