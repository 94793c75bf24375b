/*
 * Turns the rows of a FilterObject into a filter script: the same conditions as FilterSqlBuilder
 * (its RowCondition of each row), with the values written into the text (texts quoted, numbers
 * plain, dates as DATE('...')), rows joined by their brackets and lower-case and/or. A row with a
 * condition variable gets the script of its IConditionVariableAnalysis. The result holds the script
 * and the readable description.
 */
package kd.bos.entity.filter;

import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kd.bos.dataentity.TypesContainer;
import kd.bos.service.IUserService;
import kd.sdk.annotation.SdkInternal;

@SdkInternal
public class FilterScriptBuilder {

    /**
     * Handed to FilterSqlBuilder for both condition-variable contexts and plain row conditions. It
     * stays null unless setUserService is called before buildFilterScript.
     */
    private IUserService userService;

    public void setUserService(IUserService userService) {
        this.userService = userService;
    }

    /** True for the SQL types whose values are written without quotes. */
    public static boolean isNumberField(int fieldType) {
        // Only these nine java.sql.Types codes count as numeric. Every other code, for example
        // VARCHAR or DATE, makes toLiteral quote the value.
        switch (fieldType) {
            case Types.BIGINT:
            case Types.INTEGER:
            case Types.SMALLINT:
            case Types.TINYINT:
            case Types.DECIMAL:
            case Types.NUMERIC:
            case Types.DOUBLE:
            case Types.FLOAT:
            case Types.REAL:
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns a two-element array: element 0 is the script and element 1 is the description. An
     * empty row list yields two empty strings. Example: rows A with logic OR, then B, give "A or
     * B".
     */
    public String[] buildFilterScript(FilterObject filterObject) {
        StringBuilder script = new StringBuilder();
        StringBuilder desc = new StringBuilder();
        List<FilterRow> rows = filterObject.getFilterRows();
        for (int i = 0; i < rows.size(); i++) {
            FilterRow row = rows.get(i);
            if (i > 0) {
                // A row's logic joins it to the next row, so the operator placed before row i
                // comes from row i-1. The last row's logic is never used.
                String logic = rows.get(i - 1).getLogic().name().toLowerCase(Locale.ENGLISH);
                script.append(' ').append(logic).append(' ');
                desc.append(' ').append(logic).append(' ');
            }
            String rowScript;
            String rowDesc;
            String analysis = FilterSqlBuilder.getAnalysisClass(row.getCompareType());
            if (analysis != null) {
                ConditionVariableContext ctx = FilterSqlBuilder.createVariableContext(filterObject, row, userService);
                ((IConditionVariableAnalysis) TypesContainer.createInstance(analysis)).getScriptFilter(ctx);
                rowScript = ctx.getScript();
                rowDesc = ctx.getFilterDesc();
            } else {
                rowScript = toScript(FilterSqlBuilder.toCondition(filterObject, row, filterObject.isCheckInput(), userService),
                    filterObject.isConvertValueWithTimeZone());
                rowDesc = FilterSqlBuilder.describe(row);
            }
            // A row whose condition has no parts gets "true", so its brackets and the surrounding
            // and/or still form a valid expression.
            script.append(row.getLeftBracket()).append(rowScript == null ? "true" : rowScript).append(row.getRightBracket());
            desc.append(row.getLeftBracket()).append(rowDesc).append(row.getRightBracket());
        }
        return new String[] {script.toString(), desc.toString()};
    }

    private static String toScript(FilterSqlBuilder.RowCondition condition, boolean withTime) {
        List<String> parts = new ArrayList<>();
        for (FilterSqlBuilder.Atom atom : condition.atoms) {
            if (atom.value == null) {
                parts.add(atom.name + " " + atom.op);
            } else if (atom.value instanceof List) {
                List<String> literals = new ArrayList<>();
                for (Object value : (List<?>) atom.value) {
                    literals.add(toLiteral(value, atom.type, withTime));
                }
                parts.add(atom.name + " " + atom.op + " (" + String.join(",", literals) + ")");
            } else {
                parts.add(atom.name + " " + atom.op + " " + toLiteral(atom.value, atom.type, withTime));
            }
        }
        if (parts.isEmpty()) {
            return null;
        }
        // A condition with several parts is wrapped in parentheses and joined by its own
        // lower-case operator, for example "(a = 1 or b = 2)". A single part stays unwrapped.
        String join = " " + condition.join.name().toLowerCase(Locale.ENGLISH) + " ";
        return parts.size() == 1 ? parts.get(0) : "(" + String.join(join, parts) + ")";
    }

    /**
     * Dates become DATE('yyyy-MM-dd'), with HH:mm:ss added when time-zone conversion is on, and
     * are formatted in the JVM default time zone. A Number is written plain only for a numeric
     * field type, so 5 on a VARCHAR field gives '5'. Any other value is quoted with its single
     * quotes doubled, so O'Neil becomes 'O''Neil'.
     */
    private static String toLiteral(Object value, int fieldType, boolean withTime) {
        if (value instanceof Date) {
            return "DATE('" + new SimpleDateFormat(withTime ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").format((Date) value) + "')";
        }
        return value instanceof Number && isNumberField(fieldType) ? String.valueOf(value)
            : "'" + String.valueOf(value).replace("'", "''") + "'";
    }
}
