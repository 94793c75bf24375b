/*
 * Stand-in for the data-entity layer's IFilterProperty: marks a property that every trimmed
 * (sub) type keeps, because the rows are filtered on it.
 */
package kd.bos.dataentity.metadata;

public interface IFilterProperty extends IDataEntityProperty {
}
