/*
 * Stand-in for the data-entity layer's ILocaleProperty: marks a property whose value is kept per
 * language in the type's locale collection.
 */
package kd.bos.dataentity.metadata;

public interface ILocaleProperty extends IDataEntityProperty {
}
