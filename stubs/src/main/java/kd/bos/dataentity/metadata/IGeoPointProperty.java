/*
 * Stand-in for the data-entity layer's IGeoPointProperty: a geographic point kept in three
 * companion properties.
 */
package kd.bos.dataentity.metadata;

public interface IGeoPointProperty extends IDataEntityProperty {
    IDataEntityProperty getLongitudeProperty();

    IDataEntityProperty getLatitudeProperty();

    IDataEntityProperty getAddressProperty();
}
