/*
 * Stand-in for the platform's SqlBuilder: SQL text built in pieces, with the values of its "?"
 * marks kept in order. Pieces are joined with a space where neither side has one.
 */
package kd.bos.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SqlBuilder {
    final StringBuilder sql = new StringBuilder();
    final List<Object> params = new ArrayList<>();

    public SqlBuilder append(String text, Object... values) {
        if (sql.length() > 0 && !text.isEmpty() && !Character.isWhitespace(sql.charAt(sql.length() - 1))
                && !Character.isWhitespace(text.charAt(0))) {
            sql.append(' ');
        }
        sql.append(text);
        params.addAll(Arrays.asList(values));
        return this;
    }

    /** Appends "column IN (?, ...)" with one mark for each value. */
    public SqlBuilder appendIn(String column, Object[] values) {
        return append(" " + column + " IN (" + String.join(",", Collections.nCopies(values.length, "?")) + ") ", values);
    }

    public SqlBuilder appendSqlBuilder(SqlBuilder other) {
        return append(other.sql.toString(), other.params.toArray());
    }

    public boolean isEmpty() {
        return sql.length() == 0;
    }
}
