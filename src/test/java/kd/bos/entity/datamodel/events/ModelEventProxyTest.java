/*
 * Checks how ModelEventProxy dispatches events to listeners. Listeners fire in the order they were
 * added, except a DataModelChangeFinalListener, which runs after all the others. A property change
 * reaches a non-batch listener once per change row and a batch listener once with the whole change
 * set. A plugin manager can stop a listener whose class it overrides for an event. Every listener
 * records into the shared calls list, which each test clears before firing.
 */
package kd.bos.entity.datamodel.events;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.plugin.Plugin;
import kd.bos.entity.plugin.PluginEvent;
import kd.bos.entity.plugin.manager.PluginManager;
import kd.bos.mvc.form.DataModelChangeFinalListener;

class ModelEventProxyTest {

    /**
     * Shared by all listeners and both tests; it is cleared before each firing so that only that
     * event's calls are compared.
     */
    static final List<String> calls = new ArrayList<>();

    static class Listener implements IDataModelListener, IDataModelChangeListener {
        final String name;

        Listener(String name) {
            this.name = name;
        }

        @Override
        public void afterCreateNewData(EventObject e) {
            calls.add(name);
        }

        @Override
        public void propertyChanged(PropertyChangedArgs e) {
            // Records the listener name plus the size of the change set it received, so "A1" is
            // one call with one row.
            calls.add(name + e.getChangeSet().length);
        }
    }

    static class BatchListener extends Listener {
        BatchListener(String name) {
            super(name);
        }

        @Override
        public boolean isSupportBatchPropChanged() {
            return true;
        }
    }

    static class FinalListener extends Listener implements DataModelChangeFinalListener {
        FinalListener() {
            super("F");
        }
    }

    @Test
    void listenersRunInOrderWithTheFinalOneLast() {
        ModelEventProxy proxy = new ModelEventProxy();
        Listener a = new Listener("A");
        Listener b = new BatchListener("B");
        Listener f = new FinalListener();
        // F is added second but must still fire last.
        for (Listener l : new Listener[] { a, f, b }) {
            proxy.addDataModelListener(l);
            proxy.addDataModelChangeListener(l);
        }
        calls.clear();
        proxy.fireAfterCreateNewData(new EventObject(this));
        assertEquals(List.of("A", "B", "F"), calls);

        calls.clear();
        // Two change rows are sent, so per-row dispatch gives two calls and batch dispatch gives
        // one.
        ChangeData[] changes = { new ChangeData(0, null, null, 1), new ChangeData(1, null, null, 2) };
        proxy.firePopertyChanged(new PropertyChangedArgs(
                EntityMetadataCache.getDataEntityType(getClass().getResource("/entity/bill.xml")).findProperty("qty"), changes));
        // A and F each get one call per row ("A1", "A1", "F1", "F1"), while batch listener B gets
        // both rows at once ("B2"); F still comes after B.
        assertEquals(List.of("A1", "A1", "B2", "F1", "F1"), calls);
    }

    @Test
    void pluginManagerSkipsOverriddenListener() {
        ModelEventProxy proxy = new ModelEventProxy();
        proxy.addDataModelListener(new Listener("A"));
        proxy.addDataModelListener(new BatchListener("B"));
        Plugin plugin = new Plugin();
        // The plugin names BatchListener's class and overrides afterCreateNewData(EventObject).
        plugin.setClassName(BatchListener.class.getName());
        PluginEvent event = new PluginEvent();
        event.setId("afterCreateNewData(EventObject)");
        event.setAction("OVERRIDE");
        plugin.getEvents().add(event);
        PluginManager manager = new PluginManager();
        manager.init(List.of(plugin));
        proxy.addPluginManager(manager);
        calls.clear();
        proxy.fireAfterCreateNewData(new EventObject(this));
        // B, whose class the plugin overrides, is skipped; A, a plain Listener, still fires.
        assertEquals(List.of("A"), calls);
    }
}
