/*
 * Stand-in for the platform's gray-release strategy. The group of an app is the JVM system
 * property gray.app.<appId>; the groups of a user are gray.user.<accountId>.<userId>, a
 * comma-separated list of appId=group pairs.
 */
package kd.bos.framework.gray;

import java.util.LinkedHashMap;
import java.util.Map;

public final class GrayStrategy {
    private GrayStrategy() {
    }

    public static String getAppGroup(String appId) {
        return System.getProperty("gray.app." + appId);
    }

    public static Map<String, String> getUserAppGroup(String userId, String accountId) {
        Map<String, String> groups = new LinkedHashMap<>();
        String value = System.getProperty("gray.user." + accountId + "." + userId, "");
        for (String pair : value.split(",")) {
            int at = pair.indexOf('=');
            if (at > 0) {
                groups.put(pair.substring(0, at).trim(), pair.substring(at + 1).trim());
            }
        }
        return groups;
    }
}
