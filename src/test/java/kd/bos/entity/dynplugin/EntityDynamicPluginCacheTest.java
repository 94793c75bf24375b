/*
 * Checks how EntityDynamicPluginCache reads dynamic plugins from T_META_DYNPLUGIN and
 * T_META_DYNPLUGINBIND. Plugins of an entity, operation and event method come back ordered by
 * their binding's sequence value. They stay cached despite database changes until cleared by
 * binding id or plugin id. A caller blocked on the build lock receives the map that another caller
 * built. The account id is set on the request context first, and the lock name includes it.
 */
package kd.bos.entity.dynplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.dlock.DLock;
import kd.bos.service.dynplugin.DynPlugin;

class EntityDynamicPluginCacheTest {

    /**
     * Every lookup is for entity dynbill and operation save; only the event method varies.
     */
    private static List<String> classes(String eventmethod) {
        return EntityDynamicPluginCache.getDynamicPlugins("dynbill", eventmethod, "save").stream()
                .map(DynPlugin::getClassName).collect(Collectors.toList());
    }

    private static void execute(String sql) throws SQLException {
        try (Connection con = DB.connect(); Statement st = con.createStatement()) {
            st.execute(sql);
        }
    }

    @Test
    void pluginsOfAnEventAreKeptUntilTheirPluginOrBindingIsCleared() throws SQLException {
        RequestContext.getOrCreate().setAccountId("dynacct");
        execute("insert into T_META_DYNPLUGIN values ('P1', 'a.Check'), ('P2', 'a.Log')");
        // For afterExecute, B2 with sequence 1 (P2, a.Log) sorts ahead of B3 with sequence 3 (P1,
        // a.Check).
        execute("insert into T_META_DYNPLUGINBIND values ('B1', 'P1', 'dynbill', 'save', 'beforeExecute', 2),"
                + " ('B2', 'P2', 'dynbill', 'save', 'afterExecute', 1), ('B3', 'P1', 'dynbill', 'save', 'afterExecute', 3)");
        assertEquals(List.of("a.Log", "a.Check"), classes("afterExecute"));
        // An event method with no binding gives an empty list, not null.
        assertEquals(List.of(), classes("validate"));

        execute("delete from T_META_DYNPLUGINBIND where FID = 'B3'");
        // B3 is gone from the table but the cached list still has a.Check, because nothing was
        // cleared yet.
        assertEquals(List.of("a.Log", "a.Check"), classes("afterExecute"));
        EntityDynamicPluginCache.clearCacheByDynPluginBindIds(List.of("B2"));
        // Clearing by binding id B2 forces a reload, which now finds only B2.
        assertEquals(List.of("a.Log"), classes("afterExecute"));

        execute("update T_META_DYNPLUGINBIND set FEVENTMETHOD = 'validate' where FID = 'B1'");
        // B1 now binds P1 to validate; after clearing by plugin P1, the validate lookup finds
        // a.Check.
        EntityDynamicPluginCache.clearCacheByDynPluginIds(List.of("P1"));
        assertEquals(List.of("a.Check"), classes("validate"));
    }

    @Test
    void aCallerThatWaitedForAnotherBuildGetsTheBuiltPlugins() throws Exception {
        RequestContext.getOrCreate().setAccountId("dynacct");
        execute("insert into T_META_DYNPLUGIN values ('P9', 'a.Wait')");
        execute("insert into T_META_DYNPLUGINBIND values ('B9', 'P9', 'dynwait', 'save', 'afterExecute', 1)");
        // The lock name is built from account dynacct, entity dynwait and operation save; holding
        // it makes the other thread's build wait.
        DLock lock = DLock.create("EntityDynamicPluginReader_getDynamicPlugin_dynacct_dynwait-save");
        lock.lock();
        AtomicReference<Map<String, List<DynPlugin>>> waited = new AtomicReference<>();
        Thread caller = new Thread(() -> {
            RequestContext.getOrCreate().setAccountId("dynacct");
            waited.set(new EntityDynamicPluginReader().getDynamicPluginMap("dynwait", "save"));
        });
        caller.start();
        // Polls the caller thread's stack until it is inside DLock.lock, so the caller is surely
        // blocked before this thread builds.
        while (caller.isAlive() && Arrays.stream(caller.getStackTrace())
                .noneMatch(f -> f.getClassName().equals(DLock.class.getName()) && f.getMethodName().equals("lock"))) {
            Thread.sleep(5);
        }
        // Built here while this thread still holds the lock.
        Map<String, List<DynPlugin>> built = new EntityDynamicPluginReader().getDynamicPluginMap("dynwait", "save");
        lock.unlock();
        caller.join();
        assertEquals(Set.of("afterExecute"), built.keySet());
        // After the lock is released, the waiting caller gets the same event methods that were
        // built.
        assertEquals(built.keySet(), waited.get().keySet());
    }
}
