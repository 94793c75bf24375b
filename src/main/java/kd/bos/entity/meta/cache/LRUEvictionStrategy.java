/*
 * Evicts the key at the tail of the access queue. LocalMapCache adds each key it puts at the head,
 * so the tail holds the key whose latest put is oldest. An empty queue yields null.
 */
package kd.bos.entity.meta.cache;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedDeque;

class LRUEvictionStrategy implements EvictionStrategy {
    @Override
    public String findEvictKey(Map<String, CacheItem<Object>> cache,
            ConcurrentLinkedDeque<String> accessQueue) {
        String evictKey = null;
        Iterator<String> iterator = accessQueue.descendingIterator();
        if (iterator.hasNext()) {
            evictKey = iterator.next();
        }
        return evictKey;
    }
}
