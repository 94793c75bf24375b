/*
 * Stand-in for the platform's other MultiLangEnumBridge; it is the data-entity layer's one.
 */
package kd.bos.multilang;

public class MultiLangEnumBridge extends kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge {
    public MultiLangEnumBridge(String description, String resourceID, String systemType) {
        super(description, resourceID, systemType);
    }
}
