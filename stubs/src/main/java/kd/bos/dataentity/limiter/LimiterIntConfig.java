/*
 * Stand-in for the script engine's integer limit setting: a key, its default, and the configured
 * value, which is the default when none is given.
 */
package kd.bos.dataentity.limiter;

public class LimiterIntConfig {
    private final String key;
    private final int defaultValue;
    private final int value;

    public LimiterIntConfig(String key, int defaultValue) {
        this(key, defaultValue, defaultValue);
    }

    public LimiterIntConfig(String key, int defaultValue, int value) {
        this.key = key;
        this.defaultValue = defaultValue;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public int getValue() {
        return value;
    }
}
