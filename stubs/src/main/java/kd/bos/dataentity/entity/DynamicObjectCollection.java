/*
 * Stand-in for the data-entity layer's DynamicObjectCollection: the rows of a collection
 * property, all of the item type.
 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private static final long serialVersionUID = 1L;

    private DynamicObjectType type;
    private Object parent;

    public DynamicObjectCollection() {
    }

    public DynamicObjectCollection(DynamicObjectType type, Object parent) {
        this.type = type;
        this.parent = parent;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    @Override
    public boolean add(DynamicObject row) {
        row.setParent(parent);
        return super.add(row);
    }

    /** Adds a new empty row of the item type and returns it. */
    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(type);
        add(row);
        return row;
    }
}
