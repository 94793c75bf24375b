/*
 * Stand-in for the data-entity layer's ILocaleString: a multi-language text, a map from language
 * (such as "zh_CN") to text.
 */
package kd.bos.dataentity.entity;

import java.util.Map;

public interface ILocaleString extends Map<String, String>, ILocaleValue {
    /** The text of the language, resolved through the text's resource when it has one. */
    String getItem(String lang);

    void setItem(String lang, String value);

    /** The text stored for the language, without resource lookup. */
    Object getRawValue(String lang);

    /** The text of the current language, or of the default language when it has none. */
    String getDefaultItem();

    void setLocaleValue(String value);
}
