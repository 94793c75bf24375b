/*
 * Serves application information from the local metadata cache, loading it through the metadata
 * provider on a miss; an unknown application is not cached.
 */
package kd.bos.entity;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class AppMetadataCache {

    private AppMetadataCache() {
    }

    /**
     * The application with the id (or number); null when none is known.
     */
    public static AppInfo getAppInfo(String appId) {
        AppInfo appInfo = EntityMetadataLocalCache.getAppInfo(appId);
        if (appInfo == null) {
            appInfo = EntityMetadataCache.getProvider().getAppInfo(appId);
            if (appInfo != null) {
                EntityMetadataLocalCache.putAppInfo(appId, appInfo);
            }
        }
        return appInfo;
    }
}
