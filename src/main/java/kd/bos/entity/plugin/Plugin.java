/*
 * A plugin registered on an entity or rule: its class name, whether it is enabled, and the events
 * of it that are configured, such as an event whose handling another plugin overrides.
 */
package kd.bos.entity.plugin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class Plugin implements Serializable {

    private static final long serialVersionUID = 1L;

    private String className;
    private boolean enabled;
    private List<PluginEvent> events = new ArrayList<>();

    @SimplePropertyAttribute
    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    @SimplePropertyAttribute
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @CollectionPropertyAttribute(collectionItemPropertyType = PluginEvent.class)
    public List<PluginEvent> getEvents() {
        return events;
    }
}
