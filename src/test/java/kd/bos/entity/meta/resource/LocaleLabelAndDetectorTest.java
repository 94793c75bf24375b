/*
 * Checks the resource detector's report and the size limit of the first-level resource cache, then
 * the two label types that append a detail text to the text their resource provider gives. The
 * detector and cache read their file path and size from system properties, and the cache is a
 * shared instance, so the eviction test allows for texts other tests left in it.
 */
package kd.bos.entity.meta.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.bos.dataentity.entity.IMetadataResourceProvider;
import kd.bos.dataentity.serialization.SerializationUtils;

class LocaleLabelAndDetectorTest {

    @Test
    void detectorReportsTheServiceTextAndTheLocalCache(@TempDir Path files) throws Exception {
        // Resource files are read from this directory and named by developer, app and locale, as
        // isv1_ldapp_en_US.properties.
        System.setProperty("kd.meta_multi_lang.resource_path", files.toString());
        Files.writeString(files.resolve("isv1_ldapp_en_US.properties"), "ldF1.name=File name\n");
        Map<String, Object> report = new ResourceDetector().resourceDetector("ldapp", "ldF1.name", "isv1", Locale.US);
        assertEquals("File name", report.get("MetaResourceService_getResource"));
        // The report's cache detail shows cacheL1 mapped to null, so the first-level cache held no
        // text for this key.
        assertEquals(Collections.singletonMap("cacheL1", null),
                ((Map<?, ?>) report.get("MicroService_ResourceCache_get")).get("cache detail value"));
        report = new ResourceDetector().resourceDetector("ldapp", "ldF1.name", "isv2", Locale.US);
        // Developer isv2 has no file for the app, so the service gives empty text rather than
        // null.
        assertEquals("", report.get("MetaResourceService_getResource"));
    }

    @Test
    void theFirstLevelCacheDropsItsOldestTextWhenFull() {
        ResourceCache cache = ResourceCache.getInstance();
        // The size limit of 2 is a system property, cleared before the asserts so later tests keep
        // the default.
        System.setProperty("kd.meta_multi_lang.resource_cache_maxsize", "2");
        // Texts other tests left in the cache are older still, so they go first: put until the
        // first of ours goes, and the one put after it must still be there.
        cache.putIsvL1("isv1", "ldapp", "en_US", "ldF2.a", "ldF2.a");
        cache.putIsvL1("isv1", "ldapp", "en_US", "ldF2.b", "ldF2.b");
        // The loop is capped at 100000 puts so it cannot run forever if eviction never reaches
        // "ldF2.a".
        for (int i = 0; i < 100000 && cache.get("isv1", "ldapp", "en_US", "ldF2.a") != null; i++) {
            cache.putIsvL1("isv1", "ldapp", "en_US", "ldF2.c" + i, "ldF2.c");
        }
        System.clearProperty("kd.meta_multi_lang.resource_cache_maxsize");
        assertNull(cache.get("isv1", "ldapp", "en_US", "ldF2.a"));
        assertEquals("ldF2.b", cache.get("isv1", "ldapp", "en_US", "ldF2.b"));
    }

    @Test
    void labelTypesAddTheirDetailToTheResourceText() {
        // The provider answers only the locale-aware lookup, with "base:id", so each label's text
        // shows which resource name and id it used.
        IMetadataResourceProvider provider = new IMetadataResourceProvider() {
            @Override
            public String getString(String baseName, String resourceId) {
                return null;
            }

            @Override
            public String getString(String baseName, String resourceId, Locale locale) {
                return baseName + ":" + resourceId;
            }

            @Override
            public void clearResourceCache(String baseName, Locale locale) {
            }

            @Override
            public void clearResBundleCache(String baseName, Locale locale) {
            }
        };
        LargeTextLocaleString large = new LargeTextLocaleString();
        large.put("zh_CN", "Remark");
        large.setResName("app");
        large.setResourceId("f.remark");
        large.setResourceProvider(provider);
        // The large-text label appends "_详情" to the provider's text in place of its own "Remark".
        assertEquals("app:f.remark_详情", large.get("zh_CN"));
        // The JSON joins resource name and id with a dot into resId and writes the resolved text,
        // not the stored one.
        assertEquals("{\"resId\":\"app.f.remark\",\"zh_CN\":\"app:f.remark_详情\"}", SerializationUtils.toJsonString(large));

        CombineLocaleString combined = new CombineLocaleString();
        combined.put("zh_CN", "Name");
        combined.setResKDStr("bos", "detail.name");
        // Before a resource name, id and provider are set, the combined label returns its stored
        // text even though a detail key is set.
        assertEquals("Name", combined.get("zh_CN"));
        combined.setResName("app");
        combined.setResourceId("f.name");
        combined.setResourceProvider(provider);
        // The detail text is ResManager's default text, " ".
        assertEquals("app:f.name ", combined.get("zh_CN"));
        // The combined label's JSON also writes resKDStr, its detail key joined with a dot.
        assertEquals("{\"resId\":\"app.f.name\",\"resKDStr\":\"bos.detail.name\",\"zh_CN\":\"app:f.name \"}",
                SerializationUtils.toJsonString(combined));
    }
}
