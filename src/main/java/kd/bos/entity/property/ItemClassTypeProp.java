/*
 * The type field of an item-class field: a combo whose option values are the base entity ids the
 * item-class field may refer to. MainEntityType hands it the referenced type of those ids.
 */
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.ValueMapItem;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class ItemClassTypeProp extends ComboProp {

    private static final long serialVersionUID = 2719006893380611958L;

    private transient DynamicObjectType itemType;

    public List<String> getBaseEntityIds() {
        List<String> ids = new ArrayList<>(getComboItems().size());
        for (ValueMapItem item : getComboItems()) {
            ids.add(item.getValue());
        }
        return ids;
    }

    public DynamicObjectType getItemType() {
        return itemType;
    }

    public void setItemType(DynamicObjectType itemType) {
        this.itemType = itemType;
    }
}
