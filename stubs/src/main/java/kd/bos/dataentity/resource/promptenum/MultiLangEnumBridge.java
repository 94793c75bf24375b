/*
 * Stand-in for the data-entity layer's MultiLangEnumBridge: the display text of an enum constant,
 * held as its default text, resource id and project, and loaded through ResManager.
 */
package kd.bos.dataentity.resource.promptenum;

import kd.bos.dataentity.resource.ResManager;

public class MultiLangEnumBridge {
    private final String description;
    private final String resourceID;
    private final String systemType;

    public MultiLangEnumBridge(String description, String resourceID, String systemType) {
        this.description = description;
        this.resourceID = resourceID;
        this.systemType = systemType;
    }

    public String getDescription() {
        return description;
    }

    public String getResourceID() {
        return resourceID;
    }

    public String getSystemType() {
        return systemType;
    }

    public String loadKDString() {
        return ResManager.loadKDString(description, resourceID, systemType);
    }
}
