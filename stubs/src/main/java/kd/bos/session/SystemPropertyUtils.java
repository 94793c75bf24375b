/*
 * Stand-in for the platform's tenant settings: a tenant's value of a key is the JVM system
 * property <tenant>_<key>, and the plain property <key> when the tenant has none.
 */
package kd.bos.session;

public final class SystemPropertyUtils {
    private SystemPropertyUtils() {
    }

    public static String getProptyByTenant(String key, String tenant) {
        String value = tenant == null ? null : System.getProperty(tenant + "_" + key);
        return value != null ? value : System.getProperty(key);
    }

    public static boolean getBooleanExt(String tenant, String key, boolean defaultValue) {
        String value = getProptyByTenant(key, tenant);
        return value == null || value.isBlank() ? defaultValue : Boolean.parseBoolean(value.trim());
    }
}
