/*
 * Writes the conditions of the date condition variables: one bound ("field op date") or a range
 * from an inclusive start to an exclusive finish, as SQL text and as a QFilter. With parameters on,
 * the SQL text holds a "?" where the date goes (the caller adds the SqlParameters); otherwise it
 * holds the date as 'yyyy-MM-dd HH:mm:ss'. A negated operator (<> or NOT ...) gives the dates
 * outside the range.
 */
package kd.bos.entity.filter.constants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kd.bos.orm.query.QFilter;

class DateTimeAnalysisUtils {

    private final boolean isParam;

    DateTimeAnalysisUtils(boolean isParam) {
        this.isParam = isParam;
    }

    String getUnaryString(String fieldName, String compareType, Date date) {
        return String.format("%s %s %s", fieldName, compareType, valueText(date));
    }

    QFilter getUnaryQFilter(String fieldName, String compareType, Date date) {
        return new QFilter(fieldName, compareType, date);
    }

    String getCompareDateTimeString(String fieldName, String operate, Date startDate, Date finishDate) {
        if (isNegative(operate)) {
            return String.format("(%s < %s OR %s >= %s)", fieldName, valueText(startDate), fieldName, valueText(finishDate));
        }
        return String.format("(%s >= %s AND %s < %s)", fieldName, valueText(startDate), fieldName, valueText(finishDate));
    }

    QFilter getCompareDateTimeQFilter(String fieldName, String operate, Date startDate, Date finishDate) {
        if (isNegative(operate)) {
            return new QFilter(fieldName, "<", startDate).or(new QFilter(fieldName, ">=", finishDate));
        }
        return new QFilter(fieldName, ">=", startDate).and(new QFilter(fieldName, "<", finishDate));
    }

    private static boolean isNegative(String operate) {
        String op = operate == null ? "" : operate.trim().toUpperCase(Locale.ENGLISH);
        return "<>".equals(op) || "!=".equals(op) || op.startsWith("NOT");
    }

    private String valueText(Date date) {
        return isParam ? "?" : "'" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date) + "'";
    }
}
