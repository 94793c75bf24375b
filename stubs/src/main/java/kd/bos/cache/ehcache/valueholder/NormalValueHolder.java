/*
 * Stand-in for the platform cache's NormalValueHolder: the value is held as it is.
 */
package kd.bos.cache.ehcache.valueholder;

public class NormalValueHolder implements ValueHolder {
    @Override
    public Object holdValue(Object value) {
        return value;
    }
}
