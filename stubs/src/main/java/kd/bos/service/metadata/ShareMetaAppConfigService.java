/*
 * Stand-in for the platform's shared-metadata app settings: the extension application (ISV) an
 * application belongs to.
 */
package kd.bos.service.metadata;

public interface ShareMetaAppConfigService {
    /** The ISV of the application; null when it has none. */
    String getExtAppId(String appId);
}
