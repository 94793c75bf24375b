/*
 * Stand-in for the platform's privacy data centre: its permission service says whether masked
 * fields may be searched, the setting "privacy.search.enable".
 */
package kd.bos.db.privacy;

public final class PrivacyDataCenterManager {
    private static final PermissionService PERMISSION_SERVICE = new PermissionService();

    private PrivacyDataCenterManager() {
    }

    public static PermissionService getPermissionService() {
        return PERMISSION_SERVICE;
    }

    public static final class PermissionService {
        public boolean isSupportSearch() {
            return Boolean.getBoolean("privacy.search.enable");
        }
    }
}
