/*
 * Stand-in for the platform's multi-language text manager: a text is looked up by key and project
 * in the platform's resource store; here the text given in the code is returned, formatted with
 * the arguments when there are any.
 */
package kd.bos.dataentity.resource;

public final class ResManager {
    private ResManager() {
    }

    public static String loadKDString(String text, String resourceKey, String project, Object... args) {
        if (text == null || args == null || args.length == 0) {
            return text;
        }
        return String.format(text, args);
    }
}
