/*
 * The direction of a sort: ascending or descending.
 */
package kd.bos.entity.filter;

public enum SortType {
    ASC, DESC
}
