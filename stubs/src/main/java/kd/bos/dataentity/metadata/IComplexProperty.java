/*
 * Stand-in for the data-entity layer's IComplexProperty: a property holding one nested data
 * entity of the complex type.
 */
package kd.bos.dataentity.metadata;

public interface IComplexProperty extends IDataEntityProperty {
    IDataEntityType getComplexType();
}
