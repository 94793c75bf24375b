/*
 * Stand-in for the data-entity layer's ICollectionProperty: a property holding a list of data
 * entities of the item type.
 */
package kd.bos.dataentity.metadata;

public interface ICollectionProperty extends IDataEntityProperty {
    IDataEntityType getItemType();
}
