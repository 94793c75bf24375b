/*
 * Extends LocaleString so a looked-up text gets a second resource's text, named by resKDStr as
 * "systemType.resourceId", appended to it. get resolves the base value through the resource
 * provider or the stored entries and then adds that detail text. The nested Jackson serializer
 * writes resId and resKDStr, followed by every entry, with the current language's entry replaced
 * by the combined result of get.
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
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.lang.Lang;

/**
 * 自定义LocalString，套壳LocalString,在resourceId无法查询到资源时，可转到resKDStr上查询
 **/
@JsonSerialize(using = CombineLocaleString.CustomMapSerializer.class)
public class CombineLocaleString extends LocaleString {

    /**
     * JSON field name under which the serializer writes resKDStr.
     */
    public static final String RES_KD_STR = "resKDStr";

    private String resKDStr = null;


    public CombineLocaleString() {
    }

    public CombineLocaleString(String value) {
        super(value);
    }

    public String getResKDStr() {
        return resKDStr;
    }

    public void setResKDStr(String resKDStr) {
        this.resKDStr = resKDStr;
    }

    public void setResKDStr(String systemType, String resourceID) {
        // get splits on the first dot only, so the resource id part may itself contain dots.
        setResKDStr(systemType + "." + resourceID);
    }

    @Override
    public String get(Object key) {
        // When there is no resKDStr, or it has no dot, lookup behaves exactly like the plain
        // LocaleString.
        if (StringUtils.isEmpty(resKDStr)) {
            return (String) super.get(key);
        }
        // The limit of 2 keeps the rest intact: "sys.a.b" splits into "sys" and "a.b".
        String[] split = resKDStr.split("\\.", 2);
        if (split.length != 2) {
            return (String) super.get(key);
        }
        String systemType = split[0];
        String resourceID = split[1];

        boolean isResObj = getResName() != null && getResourceId() != null;

        // The detail resource is fetched on every get call; " " is the default text passed to
        // ResManager.
        LocaleString localeString = ResManager.getLocaleString(" ", resourceID, systemType);
        String detailName = (String) localeString.get(key);
        String val = (String) getResource(key);
        if (val != null) {
            // The detail is appended with no separator; a null detail adds nothing.
            return val + (detailName == null ? "" : detailName);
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
                detailName = (String) localeString.get(defaultLangKey);
            }
        }
        // _values转成String
        return defaultVal == null ? detailName : String.valueOf(defaultVal);
    }

    static class CustomMapSerializer extends JsonSerializer<CombineLocaleString> {

        @Override
        public void serialize(CombineLocaleString value, JsonGenerator gen, SerializerProvider serializers) throws IOException {

            gen.writeStartObject();
            // resId is written only for a non-empty object with a resource id, as
            // "resName.resourceId" when resName is set.
            if (value.entrySet().size() > 0 && value.getResourceId() != null) {
                if (value.getResName() == null) {
                    gen.writeStringField("resId", value.getResourceId());
                } else {
                    gen.writeStringField("resId", value.getResName() + "." + value.getResourceId());
                }
            }
            // Written even when resKDStr is null.
            gen.writeStringField(RES_KD_STR, value.getResKDStr());

            for (Map.Entry<String, ?> entry : value.entrySet()) {
                Object val = entry.getValue();
                // Only the current language's entry is replaced by get, so only that value carries
                // the appended detail.
                if (Lang.get().name().equals(entry.getKey())) {
                    val = value.get(Lang.get().name());
                }
                gen.writeObjectField(entry.getKey(), val);
            }
            gen.writeEndObject();
        }

    }
}
