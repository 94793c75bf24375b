/*
 * Stand-in for the platform cache's EhcacheStoreType: where a local cache keeps its items. The
 * caches of CacheFactory keep every store type on the heap of this process.
 */
package kd.bos.cache;

public enum EhcacheStoreType {
    Heap, Disk
}
