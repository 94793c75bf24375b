/*
 * Stand-in for the data-entity layer's DynamicLocaleProperty: the collection of per-language rows
 * of a type's multi-language texts. Each row holds a locale id and one column per text property.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleDynamicObjectCollection;

public class DynamicLocaleProperty extends DynamicCollectionProperty {
    private static final long serialVersionUID = 1L;

    public DynamicLocaleProperty() {
    }

    public DynamicLocaleProperty(String name, DynamicObjectType itemType) {
        super(name, itemType);
    }

    @Override
    protected DynamicObjectCollection createCollection(DynamicObject parent) {
        return new LocaleDynamicObjectCollection(getDynamicCollectionItemPropertyType(), parent);
    }
}
