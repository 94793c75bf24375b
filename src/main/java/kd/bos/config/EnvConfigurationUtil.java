/*
 * Settings of the environment the platform runs in, read from system properties.
 */
package kd.bos.config;

public final class EnvConfigurationUtil {

	private EnvConfigurationUtil() {
	}

	/**
	 * Whether the platform runs alone, without business applications: the system property
	 * "env.pureplatform".
	 */
	public static boolean isPurePlatform() {
		return Boolean.getBoolean("env.pureplatform");
	}
}
