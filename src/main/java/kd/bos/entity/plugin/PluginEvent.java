/*
 * One configured event of a plugin: the event method's id (its name, optionally followed by its
 * parameter types in brackets, as "propertyChanged(PropertyChangedArgs)"), what to do with the
 * plugin's handling of it (the name of an EventAction) and the condition on the event's variables
 * (a JSON object, such as {"entryProp.name":"entryentity"}) under which that applies.
 */
package kd.bos.entity.plugin;

import java.io.Serializable;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class PluginEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String action;
    private String paramCondition;

    @SimplePropertyAttribute(isPrimaryKey = true)
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @SimplePropertyAttribute
    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    @SimplePropertyAttribute
    public String getParamCondition() {
        return paramCondition;
    }

    public void setParamCondition(String paramCondition) {
        this.paramCondition = paramCondition;
    }
}
