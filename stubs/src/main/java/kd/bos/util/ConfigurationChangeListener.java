/*
 * Stand-in for the platform's ConfigurationChangeListener: told when a setting changes.
 */
package kd.bos.util;

@FunctionalInterface
public interface ConfigurationChangeListener {
    void onChange(Object key, Object newValue);
}
