/*
 * Checks that notifySync applies a cache change to the local meta cache of account "d7" and type
 * "entity", as a receiver would. It covers removing fields inside a cached map, removing keys, and
 * clearing everything. The system property switches the map cache type on and is removed in
 * finally.
 */
package kd.bos.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.cache.LocalMemoryCache;
import kd.bos.entity.meta.cache.LocalCacheConfigInfo;
import kd.bos.entity.meta.cache.LocalMemoryCacheFactory;

class MapLocalCacheClusterNotifyTest {

    @Test
    void receiversApplyTheBroadcastChange() {
        System.setProperty("meta.localcache.type.map", "true");
        try {
            LocalCacheConfigInfo info = new LocalCacheConfigInfo();
            info.setMaxItemSize(10);
            LocalMemoryCache cache = LocalMemoryCacheFactory.getLocalMetaCache("d7", "entity", info);
            cache.put("m", new HashMap<>(Map.of("f", 1, "g", 2)));
            cache.put("k", 1);
            // Only field "f" goes, so the map under "m" keeps "g".
            MapLocalCacheClusterNotify.notifySync("removeMapFields", "d7", "entity", info, "m", new String[] {"f"});
            assertEquals(Map.of("g", 2), cache.get("m"));
            MapLocalCacheClusterNotify.notifySync("remove", "d7", "entity", info, List.of("k"));
            assertNull(cache.get("k"));
            MapLocalCacheClusterNotify.notifySync("clear", "d7", "entity", info);
            assertNull(cache.get("m"));
        } finally {
            System.clearProperty("meta.localcache.type.map");
        }
    }
}
