/*
 * Tests ResKeyMetaResourceCache with a config of 100 entries, a memory limit of 0, no async
 * cleanup and no soft references, so eviction and expiry happen during put and get. It checks that
 * loading into a full cache drops the least recently used entries and that an entry expires once
 * it has gone unread for the expiry time.
 */
package kd.bos.entity.meta.resource.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

import kd.bos.entity.meta.resource.MetaResCacheConfig;

class ResKeyMetaResourceCacheTest {

    private static ResKeyMetaResourceCache<String, String> cache() {
        return new ResKeyMetaResourceCache<>(new MetaResCacheConfig.Builder().maxEntries(100).maxMemoryMB(0)
                .enableAsyncCleanup(false).enableSoftReference(false).build());
    }

    @Test
    void aFullCacheDropsTheLeastRecentlyUsed() {
        ResKeyMetaResourceCache<String, String> cache = cache();
        // Keys go in from k99 down to k0, so k0 is newest; the read of k99 then makes it the most
        // recently used.
        for (int i = 99; i >= 0; i--) {
            cache.put("k" + i, "v" + i);
        }
        cache.get("k99");
        // Loading one more into the full cache drops 100 - 80 + 10 entries, the least recently used.
        assertEquals("new", cache.get("k100", k -> "new"));
        assertEquals(71, cache.size());
        for (int i = 0; i < 100; i++) {
            // The 30 dropped keys are k98 down to k69, the oldest after k99's read; 100 + 1 - 30
            // leaves 71.
            assertEquals(i >= 69 && i <= 98 ? null : "v" + i, cache.get("k" + i), "k" + i);
        }
    }

    @Test
    void anEntryExpiresWhenUnreadForTheExpiryTime() throws Exception {
        ResKeyMetaResourceCache<String, String> cache = cache();
        // The expiry is set in minutes; the test shortens it to one second.
        Field expiry = ResKeyMetaResourceCache.class.getDeclaredField("expireAfterWriteMs");
        expiry.setAccessible(true);
        expiry.setLong(cache, 1000);
        cache.put("read", "1");
        cache.put("unread", "2");
        Thread.sleep(600);
        // Reading "read" at 600 ms restarts its clock, so at about 1200 ms it is 600 ms old, while
        // "unread" is past 1000 ms.
        cache.get("read");
        Thread.sleep(600);
        assertEquals("1", cache.get("read"));
        assertNull(cache.get("unread"));
        assertEquals(1, cache.size());
    }
}
