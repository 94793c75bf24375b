/*
 * Resolves a dotted member path (such as bd.group.name) on an entity type into the properties
 * along it: each name is looked up in the type reached so far, a base data or other complex
 * property leads into its referenced type and an entry (or other collection) into its row type.
 */
package kd.bos.entity.formula;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;

public class MemberVarParser {

    private MemberVarParser() {
    }

    /**
     * @return the properties, or null when a name is not found and throwIfMissing is false
     */
    public static List<DynamicProperty> findPropertys(MainEntityType type, String path, boolean throwIfMissing) {
        List<DynamicProperty> props = new ArrayList<>();
        IDataEntityType current = type;
        for (String name : path.split("\\.")) {
            Object found = current == null ? null
                : (current instanceof MainEntityType ? ((MainEntityType) current).findProperty(name)
                    : current.getProperties().get(name));
            if (!(found instanceof DynamicProperty)) {
                if (throwIfMissing) {
                    throw new KDBizException(BosErrorCode.bOS, String.format(ResManager.loadKDString("%1$s的属性%2$s不存在。",
                        "MemberVarParser_0", "bos-entity-metadata", new Object[0]), type.getName(), path));
                }
                return null;
            }
            DynamicProperty property = (DynamicProperty) found;
            props.add(property);
            if (property instanceof DynamicComplexProperty) {
                current = ((DynamicComplexProperty) property).getComplexType();
            } else if (property instanceof DynamicCollectionProperty) {
                current = ((DynamicCollectionProperty) property).getDynamicCollectionItemPropertyType();
            } else {
                current = null;
            }
        }
        return props;
    }
}
