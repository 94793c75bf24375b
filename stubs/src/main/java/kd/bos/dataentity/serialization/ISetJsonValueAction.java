/*
 * Stand-in for the data-entity layer's ISetJsonValueAction: how a value read from a document is
 * put into a simple property of an entity.
 */
package kd.bos.dataentity.serialization;

import kd.bos.dataentity.metadata.ISimpleProperty;

public interface ISetJsonValueAction {
    /** jValue is the element's text, or a map of its child elements. */
    void apply(ISimpleProperty sp, Object jValue, Object obj);
}
