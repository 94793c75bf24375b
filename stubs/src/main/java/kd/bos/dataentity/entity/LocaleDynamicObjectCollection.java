/*
 * Stand-in for the data-entity layer's LocaleDynamicObjectCollection: the per-language rows of an
 * entity's multi-language texts. A row holds a locale id and one column per text property; a text
 * is written into the row of its language, which is added when missing. The language-neutral
 * "GLang" text is no language, so it never gets a row.
 */
package kd.bos.dataentity.entity;

import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.lang.Lang;

public class LocaleDynamicObjectCollection extends DynamicObjectCollection {
    private static final long serialVersionUID = 1L;
    static final String LOCALE_ID = "localeid";
    static final String GLANG = "GLang";

    public LocaleDynamicObjectCollection(DynamicObjectType type, Object parent) {
        super(type, parent);
    }

    /** A live view of one text property over these rows. */
    public static Object createLocaleValue(LocaleDynamicObjectCollection col, DynamicSimpleProperty property) {
        return new OrmLocaleValue(col, property);
    }

    DynamicObject getRow(String lang) {
        for (DynamicObject row : this) {
            if (lang.equals(row.get(LOCALE_ID))) {
                return row;
            }
        }
        return null;
    }

    public Object getValue(DynamicSimpleProperty property, String lang) {
        DynamicObject row = getRow(lang);
        return row == null ? null : property.getValue(row);
    }

    public void setValue(DynamicSimpleProperty property, String lang, Object value) {
        if (GLANG.equals(lang)) {
            return;
        }
        DynamicObject row = getRow(lang);
        if (row == null) {
            row = addNew();
            row.set(LOCALE_ID, lang);
        }
        property.setValue(row, value);
    }

    public void setValue(DynamicSimpleProperty property, ILocaleString values) {
        for (Map.Entry<String, String> entry : values.entrySet()) {
            setValue(property, entry.getKey(), entry.getValue());
        }
    }

    public void setCurrentLocaleValue(DynamicSimpleProperty property, Object value) {
        setValue(property, Lang.get().name(), value);
    }

    /** Empties the property's column in every row. */
    public void clearValue(DynamicSimpleProperty property) {
        for (DynamicObject row : this) {
            property.setValue(row, null);
        }
    }
}
