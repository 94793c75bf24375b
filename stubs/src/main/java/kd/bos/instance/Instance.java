/*
 * Stand-in for the platform's Instance: the identity of this running node, read from the JVM
 * system properties clusterName, appName and appIds (comma-separated).
 */
package kd.bos.instance;

public final class Instance {
    private Instance() {
    }

    public static String getClusterName() {
        return System.getProperty("clusterName", "cluster");
    }

    public static String getAppName() {
        return System.getProperty("appName", "bos");
    }

    public static String[] getAppIds() {
        String appIds = System.getProperty("appIds");
        return appIds == null || appIds.isBlank() ? null : appIds.split(",");
    }
}
