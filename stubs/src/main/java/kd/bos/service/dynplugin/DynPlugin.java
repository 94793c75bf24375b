/*
 * Stand-in for the platform's dynamic plugin description: the plugin class bound to an entity's
 * operation, and the event method it is bound to. Kept as JSON in the runtime metadata, so it has
 * a bean's getters and setters.
 */
package kd.bos.service.dynplugin;

public class DynPlugin {
    private String className;
    private String eventmethod;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getEventmethod() {
        return eventmethod;
    }

    public void setEventmethod(String eventmethod) {
        this.eventmethod = eventmethod;
    }
}
