/*
 * Stand-in for the platform's AppGroup: the gray-release group this node looks metadata up in,
 * read from the JVM system property appGroup; blank means the default group.
 */
package kd.bos.instance;

public final class AppGroup {
    private AppGroup() {
    }

    public static String getMetaLookupAppGroup() {
        return System.getProperty("appGroup");
    }
}
