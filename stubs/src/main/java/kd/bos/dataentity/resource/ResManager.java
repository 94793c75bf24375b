/*
 * Stand-in for the platform's multi-language text manager: a text is looked up by key and project
 * in the platform's resource store; here the text given in the code is returned, formatted with
 * the arguments when there are any; a multi-language text holds that text in every language.
 */
package kd.bos.dataentity.resource;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.lang.Lang;

public final class ResManager {
    private ResManager() {
    }

    public static String loadKDString(String text, String resourceKey, String project, Object... args) {
        if (text == null || args == null || args.length == 0) {
            return text;
        }
        return String.format(text, args);
    }

    /** A text asked for by key alone: with no resource store, the key stands for the text. */
    public static String getKDString(String resourceKey, String project, Object... args) {
        return loadKDString(resourceKey, resourceKey, project, args);
    }

    public static LocaleString getLocaleString(String text, String resourceKey, String project) {
        LocaleString localeString = new LocaleString();
        for (Lang lang : Lang.values()) {
            localeString.setItem(lang.name(), text);
        }
        return localeString;
    }
}
