/*
 * Stand-in for the data-entity layer's IMetadataResourceProvider: looks up the translated text of
 * a metadata resource by resource bundle name and resource id. The cache-clearing calls that a
 * provider without such caches has nothing to do for default to doing nothing.
 */
package kd.bos.dataentity.entity;

import java.util.Locale;

public interface IMetadataResourceProvider {
    String getString(String baseName, String resourceId);

    String getString(String baseName, String resourceId, Locale locale);

    void clearResourceCache(String baseName, Locale locale);

    void clearResBundleCache(String baseName, Locale locale);

    default void clearResDBCache(String baseName) {
    }

    default void clearResDBCache(String baseName, Locale locale) {
    }

    default void clearFormCache(String appNumber, String formId) {
    }
}
