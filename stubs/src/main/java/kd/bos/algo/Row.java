/*
 * Stand-in for the platform's algo Row: one row of a DataSet, read by column index or name.
 */
package kd.bos.algo;

public interface Row {
    Object get(int index);

    Object get(String field);

    /** The column as a Long; null when the value is null. */
    Long getLong(String field);
}
