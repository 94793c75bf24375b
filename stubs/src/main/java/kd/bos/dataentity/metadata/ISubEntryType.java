/*
 * Stand-in for the data-entity layer's ISubEntryType: marks the type of an entry nested in an
 * entry.
 */
package kd.bos.dataentity.metadata;

public interface ISubEntryType extends IDataEntityType {
}
