/*
 * Stand-in for the platform cache's SoftValueHolder, for values kept on this node only. The cache
 * hands the held object back as the value, so the stand-in holds the value as it is; letting the
 * garbage collector take it back under memory pressure is not modelled.
 */
package kd.bos.cache.ehcache.valueholder;

public class SoftValueHolder implements ValueHolder {
    @Override
    public Object holdValue(Object value) {
        return value;
    }
}
