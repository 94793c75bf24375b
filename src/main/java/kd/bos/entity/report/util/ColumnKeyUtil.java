/*
 * Derives the key of a report grid column from a field key: the grid names a column without the
 * dots of a nested field key, so "entry.qty" is the column "entry_qty".
 */
package kd.bos.entity.report.util;

public final class ColumnKeyUtil {
    private ColumnKeyUtil() {
    }

    public static String getColumnKey(String fieldKey) {
        return fieldKey == null ? null : fieldKey.replace('.', '_');
    }
}
