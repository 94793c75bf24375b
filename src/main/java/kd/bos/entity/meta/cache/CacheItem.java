/*
 * Pairs a cached value with the wall-clock time in milliseconds at which the item was created,
 * which stays fixed afterwards.
 */
package kd.bos.entity.meta.cache;

class CacheItem<V> {
    private final V value;
    private long createTime;

    public CacheItem(V value) {
        this.value = value;
        createTime = System.currentTimeMillis();
    }

    public V getValue() {
        return this.value;
    }

    public long getCreateTime() {
        return createTime;
    }
}
