/*
 * Stand-in for the platform's metadata resource service (application bos-res), which serves the
 * translated texts of metadata as resource bundles. Here the bundles are the properties files
 * (UTF-8) that the caller puts in the directory named by the system property
 * kd.meta_multi_lang.resource_path, named as ResourceBundle names them: base name "form" in
 * locale en_US is form_en_US.properties. An ISV's bundle carries the ISV's prefix ("abc_form"),
 * the platform's own ISV "kingdee" none. Files are read on each call, so the service keeps no
 * cache; its load time is the time this class was loaded.
 */
package kd.bos.metadata.resource.service;

import java.io.IOException;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.meta.resource.ResourceFileMeta;
import kd.bos.entity.meta.resource.ResourceFileStream;

public class MetaResourceService {
    private static final long LOAD_TIME = System.currentTimeMillis();

    /** The text of one resource id for each ISV that has it, as JSON of ISV to text. */
    public String getResource(String baseName, String resourceId, Locale locale, List<String> isvIds) {
        Map<String, String> texts = new HashMap<>();
        for (Map.Entry<String, Map<String, String>> isvTexts : getResource(baseName, locale, isvIds).entrySet()) {
            String text = isvTexts.getValue().get(resourceId);
            if (text != null) {
                texts.put(isvTexts.getKey(), text);
            }
        }
        return SerializationUtils.toJsonString(texts);
    }

    /** Every text of the bundle for each ISV that has the bundle: ISV to (resource id to text). */
    public Map<String, Map<String, String>> getResource(String baseName, Locale locale, List<String> isvIds) {
        Map<String, Map<String, String>> result = new HashMap<>();
        for (String isvId : isvIds) {
            ResourceFileStream file = getResourceFileStream("kingdee".equals(isvId) ? baseName : isvId + "_" + baseName, locale);
            if (file.isExists()) {
                Properties properties = new Properties();
                try {
                    properties.load(new StringReader(new String(file.getFileContent(), StandardCharsets.UTF_8)));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                Map<String, String> texts = new HashMap<>();
                properties.forEach((key, value) -> texts.put((String) key, (String) value));
                result.put(isvId, texts);
            }
        }
        return result;
    }

    public ResourceFileStream getResourceFileStream(String baseName, Locale locale) {
        Path file = find(baseName, locale);
        try {
            return file == null ? new ResourceFileStream(false, "properties", null)
                    : new ResourceFileStream(true, "properties", Files.readAllBytes(file));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public ResourceFileMeta getResourceFileMeta(String baseName, Locale locale) {
        Path file = find(baseName, locale);
        try {
            return file == null ? new ResourceFileMeta() : new ResourceFileMeta(Files.getLastModifiedTime(file).toMillis());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public long getServiceLoadTime() {
        return LOAD_TIME;
    }

    /** The service reads the files on each call and keeps nothing to clear. */
    public void clearCache(String baseName, String localeId) {
    }

    private static Path find(String baseName, Locale locale) {
        String directory = System.getProperty("kd.meta_multi_lang.resource_path");
        String name = ResourceBundle.Control.getControl(ResourceBundle.Control.FORMAT_PROPERTIES).toBundleName(baseName, locale);
        Path file = directory == null ? null : Paths.get(directory, name + ".properties");
        return file != null && Files.isRegularFile(file) ? file : null;
    }
}
