/*
 * Stand-in for the data-entity layer's DataEntityPropertyCollection: the ordered properties of a
 * type. Adding a dynamic property makes the owner its parent and gives it its ordinal.
 */
package kd.bos.dataentity.metadata.clr;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DataEntityPropertyCollection extends ArrayList<IDataEntityProperty> {
    private static final long serialVersionUID = 1L;

    private final IDataEntityType owner;

    public DataEntityPropertyCollection(IDataEntityType owner) {
        this.owner = owner;
    }

    @Override
    public boolean add(IDataEntityProperty property) {
        if (property instanceof DynamicProperty) {
            ((DynamicProperty) property).setParent(owner);
            ((DynamicProperty) property).setOrdinal(size());
        }
        super.add(property);
        afterAdd(property);
        return true;
    }

    /** Called after a property is added; the owner's own list reacts here. */
    protected void afterAdd(IDataEntityProperty property) {
    }

    /** The property with this name, or null. */
    public IDataEntityProperty get(String name) {
        for (IDataEntityProperty property : this) {
            if (property.getName() != null && property.getName().equals(name)) {
                return property;
            }
        }
        return null;
    }

    public boolean containsKey(String name) {
        return get(name) != null;
    }
}
