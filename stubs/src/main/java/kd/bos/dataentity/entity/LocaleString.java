/*
 * Stand-in for the data-entity layer's LocaleString: a multi-language text, kept as parallel
 * arrays of language keys and texts. When it names a resource (bundle name and resource id) and
 * has a resource provider, a language's text is looked up there first and the stored text is the
 * fallback. Its string form is the text of the current language.
 */
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import kd.bos.lang.Lang;

public class LocaleString extends AbstractMap<String, String> implements ILocaleString, ILocaleResValue, Serializable {
    private static final long serialVersionUID = 1L;

    protected String[] keys = new String[2];
    /** An Object[] parallel to keys. */
    protected Object _values = new Object[2];
    private int count;
    private String resourceId;
    private String resName;
    private boolean runtimeRes;
    private transient IMetadataResourceProvider resourceProvider;

    public LocaleString() {
    }

    /** A text in the current language. */
    public LocaleString(String value) {
        setLocaleValue(value);
    }

    public LocaleString(String lang, String value) {
        put(lang, value);
    }

    /** The entries of the map as texts; null gives an empty text. */
    public static LocaleString fromMap(Map<String, Object> map) {
        LocaleString localeString = new LocaleString();
        if (map != null) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                localeString.put(entry.getKey(), entry.getValue() == null ? null : entry.getValue().toString());
            }
        }
        return localeString;
    }

    private int indexOf(Object key) {
        for (int i = 0; i < count; i++) {
            if (key == null ? keys[i] == null : key.equals(keys[i])) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int size() {
        return count;
    }

    @Override
    public boolean containsKey(Object key) {
        return indexOf(key) >= 0;
    }

    @Override
    public String get(Object key) {
        String value = (String) getResource(key);
        return value != null ? value : (String) getRawValue(key == null ? null : key.toString());
    }

    /** The text of the language from the resource provider, or null. */
    protected Object getResource(Object key) {
        if (resourceProvider == null || resourceId == null || key == null) {
            return null;
        }
        String[] parts = key.toString().split("_", 2);
        Locale locale = parts.length == 2 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        return resourceProvider.getString(resName, resourceId, locale);
    }

    @Override
    public Object getRawValue(String lang) {
        int i = indexOf(lang);
        return i < 0 ? null : ((Object[]) _values)[i];
    }

    @Override
    public String put(String key, String value) {
        Object[] values = (Object[]) _values;
        int i = indexOf(key);
        if (i >= 0) {
            Object old = values[i];
            values[i] = value;
            return (String) old;
        }
        if (count == keys.length) {
            keys = Arrays.copyOf(keys, count * 2);
            values = Arrays.copyOf(values, count * 2);
            _values = values;
        }
        keys[count] = key;
        values[count] = value;
        count++;
        return null;
    }

    @Override
    public String remove(Object key) {
        int i = indexOf(key);
        if (i < 0) {
            return null;
        }
        Object[] values = (Object[]) _values;
        Object old = values[i];
        System.arraycopy(keys, i + 1, keys, i, count - i - 1);
        System.arraycopy(values, i + 1, values, i, count - i - 1);
        count--;
        keys[count] = null;
        values[count] = null;
        return (String) old;
    }

    @Override
    public Set<Map.Entry<String, String>> entrySet() {
        return new AbstractSet<Map.Entry<String, String>>() {
            @Override
            public Iterator<Map.Entry<String, String>> iterator() {
                return new Iterator<Map.Entry<String, String>>() {
                    private int next;

                    @Override
                    public boolean hasNext() {
                        return next < count;
                    }

                    @Override
                    public Map.Entry<String, String> next() {
                        if (next >= count) {
                            throw new NoSuchElementException();
                        }
                        final int i = next++;
                        return new AbstractMap.SimpleEntry<String, String>(keys[i], (String) ((Object[]) _values)[i]) {
                            private static final long serialVersionUID = 1L;

                            @Override
                            public String setValue(String value) {
                                ((Object[]) _values)[i] = value;
                                return super.setValue(value);
                            }
                        };
                    }

                    @Override
                    public void remove() {
                        LocaleString.this.remove(keys[--next]);
                    }
                };
            }

            @Override
            public int size() {
                return count;
            }
        };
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
    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    /** The resource id as it is written when the text is serialized. */
    public String getSerializeResId() {
        return resourceId;
    }

    @Override
    public String getResName() {
        return resName;
    }

    public void setResName(String resName) {
        this.resName = resName;
    }

    public boolean isRuntimeRes() {
        return runtimeRes;
    }

    public void setRuntimeRes(boolean runtimeRes) {
        this.runtimeRes = runtimeRes;
    }

    public IMetadataResourceProvider getResourceProvider() {
        return resourceProvider;
    }

    public void setResourceProvider(IMetadataResourceProvider resourceProvider) {
        this.resourceProvider = resourceProvider;
    }

    @Override
    public String toString() {
        String value = getLocaleValue();
        return value == null ? "" : value;
    }
}
