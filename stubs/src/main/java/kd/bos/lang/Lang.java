/*
 * Stand-in for the platform's Lang: the languages a tenant can use. Lang.get() is the language of
 * the current request, zh_CN when the request names none.
 */
package kd.bos.lang;

import java.util.Locale;

import kd.bos.context.RequestContext;

public enum Lang {
    zh_CN(Locale.SIMPLIFIED_CHINESE), zh_TW(Locale.TRADITIONAL_CHINESE), en_US(Locale.US), en(Locale.ENGLISH);

    private final Locale locale;

    Lang(Locale locale) {
        this.locale = locale;
    }

    public Locale getLocale() {
        return locale;
    }

    public static Lang get() {
        RequestContext context = RequestContext.get();
        return context == null ? defaultLang() : context.getLang();
    }

    public static Lang defaultLang() {
        return zh_CN;
    }

    /** The language named "zh_CN" or "zh-CN"; the default one for a name that is not known. */
    public static Lang from(String name) {
        if (name != null) {
            String normal = name.replace('-', '_');
            for (Lang lang : values()) {
                if (lang.name().equalsIgnoreCase(normal)) {
                    return lang;
                }
            }
        }
        return defaultLang();
    }

    public static Lang from(Locale locale) {
        return locale == null ? defaultLang() : from(locale.toString());
    }
}
