/*
 * The default of a rate limit, given the value the bundled RateLimiterDefValue.properties file
 * holds for its key. The default implementation keeps the file's value.
 */
package kd.bos.config;

public interface RateLimiterDefValue {

	static RateLimiterDefValue get() {
		return RateLimiterDefValueFactory.getDefValue();
	}

	default int getDefValue(String key, int def) {
		return def;
	}
}
