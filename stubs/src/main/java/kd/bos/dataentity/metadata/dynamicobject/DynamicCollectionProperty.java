/*
 * Stand-in for the data-entity layer's DynamicCollectionProperty: a property holding the rows of
 * an item type. The collection is created on first read. Copying the property copies its item
 * type, so that trimming a copied type leaves the original alone.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicCollectionProperty extends DynamicProperty implements ICollectionProperty {
    private static final long serialVersionUID = 1L;

    private IDataEntityType itemType;

    public DynamicCollectionProperty() {
    }

    public DynamicCollectionProperty(String name, DynamicObjectType itemType) {
        super(name, DynamicObjectCollection.class);
        setItemType(itemType);
    }

    @Override
    @ComplexPropertyAttribute
    public IDataEntityType getItemType() {
        return itemType;
    }

    public void setItemType(IDataEntityType itemType) {
        this.itemType = itemType;
        if (itemType instanceof DynamicObjectType && getParent() != null) {
            ((DynamicObjectType) itemType).setParent(getParent());
        }
    }

    public DynamicObjectType getDynamicCollectionItemPropertyType() {
        return (DynamicObjectType) itemType;
    }

    @Override
    public void setParent(IDataEntityType parent) {
        super.setParent(parent);
        if (itemType instanceof DynamicObjectType) {
            ((DynamicObjectType) itemType).setParent(parent);
        }
    }

    @Override
    public Object getDTValueFast(DynamicObject dataEntity) {
        Object value = super.getDTValueFast(dataEntity);
        if (value == null) {
            value = createCollection(dataEntity);
            dataEntity.getDataStorage().setLocalValue(this, value);
        }
        return value;
    }

    protected DynamicObjectCollection createCollection(DynamicObject parent) {
        return new DynamicObjectCollection(getDynamicCollectionItemPropertyType(), parent);
    }

    @Override
    DynamicProperty cloneRaw() {
        DynamicCollectionProperty copy = (DynamicCollectionProperty) super.cloneRaw();
        if (itemType instanceof DynamicObjectType) {
            try {
                copy.itemType = (IDataEntityType) ((DynamicObjectType) itemType).clone();
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
        }
        return copy;
    }
}
