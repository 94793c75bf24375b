/*
 * Stand-in for the data-entity layer's IDataCacheControl: a type that says whether its loaded
 * data may be cached.
 */
package kd.bos.dataentity.entity;

public interface IDataCacheControl {
    boolean isCache();
}
