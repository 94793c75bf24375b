/*
 * Chooses which key to drop from a full cache, returning null if there is none.
 */
package kd.bos.entity.meta.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentLinkedDeque;

interface EvictionStrategy {
    String findEvictKey(Map<String, CacheItem<Object>> cache, ConcurrentLinkedDeque<String> accessQueue);
}
