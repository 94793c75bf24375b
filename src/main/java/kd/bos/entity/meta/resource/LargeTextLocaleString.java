/*
 * Extends LocaleString for large-text documents: get joins the resolved text and the
 * "LargeTextField_0" text from "bos-metadata" with an underscore. Without a provider value it
 * falls back to the stored entries or to that detail text alone. The nested Jackson serializer
 * writes resId and then every entry, with the current language's entry replaced by the result of
 * get.
 */
package kd.bos.entity.meta.resource;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.IOException;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.lang.Lang;

/**
 * 大文本单据使用的自定义LocalString，用于自定义资源获取
 **/
@JsonSerialize(using = LargeTextLocaleString.CustomMapSerializer.class)
public class LargeTextLocaleString extends LocaleString {

    @Override
    public String get(Object key) {
        boolean isResObj = getResName() != null && getResourceId() != null;
        // The detail resource is fetched on every call; the Chinese literal is only the default
        // text passed to ResManager.
        LocaleString largeTextField0 = ResManager.getLocaleString("详情", "LargeTextField_0", "bos-metadata");
        String detailName = (String) largeTextField0.get(key);
        String val = (String) getResource(key);
        if (val != null) {
            // A provider value "Remark" with detail "Detail" gives "Remark_Detail"; a null detail
            // gives "Remark_null".
            return String.format("%s_%s", val, detailName);
        }
        String defaultLangKey = Lang.defaultLang().toString();
        Object defaultVal = null;
        boolean found = false;
        // A stored entry for the key (or a null key slot) with a null value returns the detail
        // alone. For resource-backed objects, a default-language entry met before any entry for
        // the key supplies the fallback value and the detail language.
        for (int i = 0; i < size(); i++) {
            if (keys[i] == null || keys[i].equals(key)) {
                defaultVal = ((Object[]) _values)[i];
                found = true;
                if (defaultVal == null) {
                    return detailName; // 若该语种没有，则直接返回
                }
            }
            if (isResObj && !found && defaultLangKey.equals(keys[i])) {
                defaultVal = ((Object[]) _values)[i];
                detailName = (String) largeTextField0.get(defaultLangKey);
            }
        }
        // _values转成String
        return defaultVal == null ? detailName : String.valueOf(defaultVal);
    }

    /**
     * Typed on LocaleString and, unlike CombineLocaleString's serializer, writes no resKDStr
     * field.
     */
    static class CustomMapSerializer extends JsonSerializer<LocaleString> {

        @Override
        public void serialize(LocaleString value, JsonGenerator gen, SerializerProvider serializers) throws IOException {

            gen.writeStartObject();
            if (value.entrySet().size() > 0 && value.getResourceId() != null) {
                if (value.getResName() == null) {
                    gen.writeStringField("resId", value.getResourceId());
                } else {
                    gen.writeStringField("resId", value.getResName() + "." + value.getResourceId());
                }
            }

            for (Map.Entry<String, ?> entry : value.entrySet()) {
                Object val = entry.getValue();
                // Only the current language's entry is rewritten through get, which adds the
                // detail suffix.
                if (Lang.get().name().equals(entry.getKey())) {
                    val = value.get(Lang.get().name());
                }
                gen.writeObjectField(entry.getKey(), val);
            }
            gen.writeEndObject();
        }

    }

}
