/*
 * Callback that receives, as one collection, the keys removed because they expired.
 */
package kd.bos.entity.meta.resource;

import java.util.Collection;

@FunctionalInterface
public interface EvictionListener<K> {
    /**
     * 当过期对象被移除时触发的回调
     *
     * @param windingKey 过期的key
     */
    void onEviction(Collection<K> windingKey);
}
