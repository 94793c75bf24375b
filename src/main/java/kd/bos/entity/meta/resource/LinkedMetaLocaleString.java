/*
 * Insertion-ordered String map that also carries a resource id and name. Reads go first through a
 * temporary LocaleString built from those fields and the resource provider, and fall back to the
 * stored entries. put intercepts the keys "resourceId" and "resName" into fields, so loading from
 * a map or from JSON can set them without creating entries. entrySet overlays the resolved
 * current-language value, and the nested Jackson serializer writes resId followed by those
 * entries.
 */
package kd.bos.entity.meta.resource;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.ILocaleResValue;
import kd.bos.dataentity.entity.IMetadataResourceProvider;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.lang.Lang;

@JsonSerialize(using = LinkedMetaLocaleString.MetaMapSerializer.class)
public class LinkedMetaLocaleString extends LinkedHashMap<String, String> implements ILocaleResValue {

    /**
     * Reserved keys: put stores their values in fields and never as map entries.
     */
    static final String KEY_RESOURCEID = "resourceId";
    static final String KEY_RESNAME = "resName";
    private String resourceId;
    private String resName;
    /**
     * Transient, so it is not carried by Java serialization; getResourceProvider fetches it again
     * on demand.
     */
    private transient IMetadataResourceProvider resourceProvider;
    public LinkedMetaLocaleString() {

    }
    /**
     * A null source gives an empty map with no resource id, name or provider.
     */
    public LinkedMetaLocaleString(LocaleString localeString) {
        if(localeString != null) {
            this.putAll(localeString);
            this.resName = localeString.getResName();
            this.resourceId = localeString.getResourceId();
            this.resourceProvider = localeString.getResourceProvider();
        }
    }

    @Override
    public String get(Object key) {
        // A fresh LocaleString is built on every call. A provider value always wins, and the
        // stored entry is used only when the provider gives null.
        LocaleString localeString = new LocaleString();
        localeString.setResourceId(this.resourceId);
        localeString.setResName(this.resName);
        localeString.setResourceProvider(getResourceProvider());
        String value = (String) localeString.get(key);
        if(value != null) {
            return value;
        } else {
            return super.get(key);
        }
    }

    @Override
    public Set<Map.Entry<String, String>> entrySet() {
        LocaleString localeString = new LocaleString();
        localeString.setResourceId(this.resourceId);
        localeString.setResName(this.resName);
        localeString.setResourceProvider(getResourceProvider());

        // Only the current language is resolved. The copy keeps the stored map unchanged, and
        // changes to the returned set do not write back. With stored zh_CN=A and provider value B,
        // the result has zh_CN=B; a missing language is added at the end.
        String v = (String) localeString.get(Lang.get().name());
        if (v != null) {

            Set<Map.Entry<String, String>> set = super.entrySet();

            LinkedHashMap copy = new LinkedHashMap<>();
            for (Map.Entry<String, String> it : set) {
                copy.put(it.getKey(), it.getValue());
            }

            copy.put(Lang.get().name(), v);
            return copy.entrySet();


        } else {
            return super.entrySet();
        }
    }

    @Override
    public String getOrDefault(Object key, String defaultValue) {
        // Goes through get so the provider value is used; a missing key and a stored null both
        // yield defaultValue.
        String val = this.get(key);
        if (val == null) {
            val = defaultValue;
        }

        return val;
    }

    public IMetadataResourceProvider getResourceProvider() {
        // Fetched once from MetadataResourceFactory and reused afterwards.
        if(this.resourceProvider == null) {
            this.resourceProvider = MetadataResourceFactory.getResourceProvider();
        }
        return this.resourceProvider;
    }

    @Override
    public String put(String key, String value) {
        // Returns null instead of the previous value, and the map size does not change.
        if (KEY_RESOURCEID.equals(key)) {
            this.resourceId = value;
            return null;
        } else if (KEY_RESNAME.equals(key)) {
         this.resName = value;
         return null;
        } else {
            return super.put(key, value);
        }
    }

    @Override
    public String getResourceId() {
        return resourceId;
    }
    @Override
    public String getResName(){
        return this.resName;
    }

    static class MetaMapSerializer extends JsonSerializer<LinkedMetaLocaleString> {

        @Override
        public void serialize(LinkedMetaLocaleString value, JsonGenerator gen, SerializerProvider serializers) throws IOException {

            gen.writeStartObject();
            // entrySet here already carries the resolved current-language value; resId is written
            // as "resName.resourceId" when resName is set.
            if (value.entrySet().size() > 0 && value.getResourceId() != null) {
                if (value.getResName() == null) {
                    gen.writeStringField("resId", value.getResourceId());
                } else {
                    gen.writeStringField("resId", value.getResName() + "." + value.getResourceId());
                }
            }

            // Writes the values from the overlaid entrySet, so the current language shows the
            // provider value when one exists.
            for (Map.Entry<String, String> entry : value.entrySet()) {
                gen.writeObjectField(entry.getKey(), entry.getValue());
            }
            gen.writeEndObject();
        }

    }
}
