/*
 * A node of the entity field tree that designers show to pick fields: the node's key and caption,
 * whether it stands for an entry or a base-data reference, and, under a base-data node, which
 * entry fields may be added as reference fields. Field properties build their own nodes beneath
 * it through createEntityTreeNodes.
 */
package kd.bos.entity.property;

import java.util.HashSet;
import java.util.Set;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class EntityTreeNode {

    private String treeNodeKey;
    private String treeNodeName;
    private boolean entry;
    private boolean baseData;
    private boolean needAddEntryRefField;
    private Set<String> entryRefFields = new HashSet<>();
    private boolean entityRefField;

    public EntityTreeNode(String treeNodeKey, String treeNodeName) {
        this.treeNodeKey = treeNodeKey;
        this.treeNodeName = treeNodeName;
    }

    public String getTreeNodeKey() {
        return treeNodeKey;
    }

    public String getTreeNodeName() {
        return treeNodeName;
    }

    public boolean isEntry() {
        return entry;
    }

    public void setEntry(boolean entry) {
        this.entry = entry;
    }

    public boolean isBaseData() {
        return baseData;
    }

    public void setBaseData(boolean baseData) {
        this.baseData = baseData;
    }

    public boolean isNeedAddEntryRefField() {
        return needAddEntryRefField;
    }

    public void setNeedAddEntryRefField(boolean needAddEntryRefField) {
        this.needAddEntryRefField = needAddEntryRefField;
    }

    public Set<String> getEntryRefFields() {
        return entryRefFields;
    }

    /** Whether the field being added is an entry field taken in as a reference field. */
    public boolean isEntityRefField() {
        return entityRefField;
    }

    public void setEntityRefField(boolean entityRefField) {
        this.entityRefField = entityRefField;
    }
}
