/*
 * Stand-in for the data-entity layer's RowOperateType: what a save does with a row. No caller
 * names a value yet.
 */
package kd.bos.dataentity.metadata;

public enum RowOperateType {
}
