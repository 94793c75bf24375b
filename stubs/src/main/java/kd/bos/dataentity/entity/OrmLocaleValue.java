/*
 * Stand-in for the data-entity layer's OrmLocaleValue: a multi-language text that reads and
 * writes one text property of an entity's per-language rows, so that it always shows the rows as
 * they are. The language-neutral "GLang" text is kept in the value itself.
 */
package kd.bos.dataentity.entity;

import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.lang.Lang;

public class OrmLocaleValue extends AbstractMap<String, String> implements ILocaleString {
    private final LocaleDynamicObjectCollection rows;
    private final DynamicSimpleProperty property;
    private String glang;

    OrmLocaleValue(LocaleDynamicObjectCollection rows, DynamicSimpleProperty property) {
        this.rows = rows;
        this.property = property;
    }

    @Override
    public String get(Object key) {
        return (String) getRawValue((String) key);
    }

    @Override
    public Object getRawValue(String lang) {
        return LocaleDynamicObjectCollection.GLANG.equals(lang) ? glang : rows.getValue(property, lang);
    }

    @Override
    public String put(String key, String value) {
        String old = get(key);
        if (LocaleDynamicObjectCollection.GLANG.equals(key)) {
            glang = value;
        } else {
            rows.setValue(property, key, value);
        }
        return old;
    }

    /** The languages that have a row, with this property's text in each. */
    @Override
    public Set<Map.Entry<String, String>> entrySet() {
        Map<String, String> texts = new LinkedHashMap<>();
        for (DynamicObject row : rows) {
            texts.put((String) row.get(LocaleDynamicObjectCollection.LOCALE_ID), (String) property.getValue(row));
        }
        return texts.entrySet();
    }

    @Override
    public String getItem(String lang) {
        return get(lang);
    }

    @Override
    public void setItem(String lang, String value) {
        put(lang, value);
    }

    @Override
    public String getLocaleValue() {
        String value = get(Lang.get().name());
        return value != null ? value : get(Lang.defaultLang().name());
    }

    @Override
    public void setLocaleValue(String value) {
        put(Lang.get().name(), value);
    }

    @Override
    public String getDefaultItem() {
        return getLocaleValue();
    }

    @Override
    public String toString() {
        String value = getLocaleValue();
        return value == null ? "" : value;
    }
}
