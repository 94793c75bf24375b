/*
 * Stand-in for the platform's distributed cache (shared by every node, not bound to a session):
 * one region of a map shared by the whole process, this process being the only node. An item put
 * with a timeout expires that many seconds later.
 */
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DistributeSessionlessCache {
    private final Map<String, Object[]> items = new ConcurrentHashMap<>();

    DistributeSessionlessCache() {
    }

    public Object get(String key) {
        Object[] item = items.get(key);
        if (item == null) {
            return null;
        }
        if (item[1] != null && (Long) item[1] <= System.currentTimeMillis()) {
            items.remove(key, item);
            return null;
        }
        return item[0];
    }

    public void put(String key, Object value) {
        items.put(key, new Object[] {value, null});
    }

    public void put(String key, Object value, int timeoutSeconds) {
        items.put(key, new Object[] {value, System.currentTimeMillis() + timeoutSeconds * 1000L});
    }

    public void remove(String key) {
        items.remove(key);
    }
}
