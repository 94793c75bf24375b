/*
 * Stand-in for the platform's ORM QFilter: a condition "property compare value", to which further
 * filters are chained with and/or, evaluated left to right; a null part leaves it as it is. Its
 * string form reads like the condition; toParameterizedSql gives the SQL for the ORM, with the
 * values as parameters.
 * Compare types: = != <> > >= < <= like, not like, in, not in (value a collection or array),
 * is null, is not null.
 */
package kd.bos.orm.query;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

public class QFilter implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp == null ? "=" : cp.trim();
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }

    public QFilter and(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[] {"AND", filter});
        }
        return this;
    }

    public QFilter or(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[] {"OR", filter});
        }
        return this;
    }

    private String compare() {
        return cp.toLowerCase(Locale.ENGLISH).replaceAll("\\s+", " ");
    }

    private static List<Object> values(Object value) {
        List<Object> list = new ArrayList<>();
        if (value instanceof Collection) {
            list.addAll((Collection<?>) value);
        } else if (value != null && value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(Array.get(value, i));
            }
        } else {
            list.add(value);
        }
        return list;
    }

    /**
     * The condition as SQL, with each value as a "?" whose value is appended to params. columnOf
     * maps a property name to its column.
     */
    public String toParameterizedSql(Function<String, String> columnOf, List<Object> params) {
        String column = columnOf.apply(property);
        String compare = compare();
        String sql;
        if (compare.equals("is null") || compare.equals("is not null")) {
            sql = column + " " + compare.toUpperCase(Locale.ENGLISH);
        } else if (compare.equals("in") || compare.equals("not in")) {
            List<Object> list = values(value);
            if (list.isEmpty()) {
                sql = compare.equals("in") ? "1 = 0" : "1 = 1";
            } else {
                StringBuilder marks = new StringBuilder();
                for (Object item : list) {
                    marks.append(marks.length() == 0 ? "?" : ",?");
                    params.add(item);
                }
                sql = column + " " + compare.toUpperCase(Locale.ENGLISH) + " (" + marks + ")";
            }
        } else {
            params.add(value);
            sql = column + " " + compare.toUpperCase(Locale.ENGLISH) + " ?";
        }
        for (Object[] nest : nests) {
            sql = "(" + sql + ") " + nest[0] + " (" + ((QFilter) nest[1]).toParameterizedSql(columnOf, params) + ")";
        }
        return sql;
    }

    private static String text(Object value) {
        if (value instanceof String) {
            return "'" + value + "'";
        }
        if (value instanceof Collection || (value != null && value.getClass().isArray())) {
            StringBuilder sb = new StringBuilder("(");
            for (Object item : values(value)) {
                sb.append(sb.length() == 1 ? "" : ",").append(text(item));
            }
            return sb.append(')').toString();
        }
        return String.valueOf(value);
    }

    @Override
    public String toString() {
        String compare = compare();
        String text = property + " " + cp
                + (compare.equals("is null") || compare.equals("is not null") ? "" : " " + text(value));
        for (Object[] nest : nests) {
            text = "(" + text + ") " + nest[0] + " (" + nest[1] + ")";
        }
        return text;
    }
}
