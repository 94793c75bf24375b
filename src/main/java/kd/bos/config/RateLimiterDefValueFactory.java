/*
 * Supplies the rate-limit configuration and the default values it starts from: the
 * DefaultRateLimiterConfiguration, read from the bundled file and the tenant settings.
 */
package kd.bos.config;

public final class RateLimiterDefValueFactory {
	private static final RateLimiterConfiguration config = new DefaultRateLimiterConfiguration();
	private static final RateLimiterDefValue defValue = new RateLimiterDefValue() {
	};

	private RateLimiterDefValueFactory() {
	}

	static RateLimiterConfiguration getConfig() {
		return config;
	}

	static RateLimiterDefValue getDefValue() {
		return defValue;
	}
}
