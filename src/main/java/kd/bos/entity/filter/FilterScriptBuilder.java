/*
 * Turns the rows of a FilterObject into a filter script: the same conditions as FilterSqlBuilder,
 * with the values written into the text (texts quoted, numbers plain, dates as DATE('...')), rows
 * joined by their brackets and lower-case and/or. A compare type with a class name hands the row to
 * that IConditionVariableAnalysis for its script. The result holds the script and the readable
 * description.
 */
package kd.bos.entity.filter;

import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.service.IUserService;
import kd.sdk.annotation.SdkInternal;

@SdkInternal
public class FilterScriptBuilder {

    private IUserService userService;

    public void setUserService(IUserService userService) {
        this.userService = userService;
    }

    /** True for the SQL types whose values are written without quotes. */
    public static boolean isNumberField(int fieldType) {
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

    public String[] buildFilterScript(FilterObject filterObject) {
        StringBuilder script = new StringBuilder();
        StringBuilder desc = new StringBuilder();
        List<FilterRow> rows = filterObject.getFilterRows();
        for (int i = 0; i < rows.size(); i++) {
            FilterRow row = rows.get(i);
            if (i > 0) {
                String logic = rows.get(i - 1).getLogic().name().toLowerCase();
                script.append(' ').append(logic).append(' ');
                desc.append(' ').append(logic).append(' ');
            }
            String rowScript;
            String rowDesc;
            if (StringUtils.isNotBlank(row.getCompareType().getClassName())) {
                ConditionVariableContext ctx = FilterSqlBuilder.createVariableContext(filterObject, row, userService);
                FilterSqlBuilder.getAnalysis(row.getCompareType()).getScriptFilter(ctx);
                rowScript = ctx.getScript();
                rowDesc = ctx.getFilterDesc();
            } else {
                rowScript = buildRowScript(filterObject, row);
                rowDesc = row.getFilterField().getCaption() + " "
                    + (row.getCompareType().getName() == null ? row.getCompareType().getOperate() : row.getCompareType().getName())
                    + (row.getCompareType().isNeedInput() ? " " + String.join(",", row.getValue()) : "");
            }
            script.append(row.getLeftBracket()).append(rowScript == null ? "true" : rowScript).append(row.getRightBracket());
            desc.append(row.getLeftBracket()).append(rowDesc).append(row.getRightBracket());
        }
        return new String[] {script.toString(), desc.toString()};
    }

    private static String buildRowScript(FilterObject filterObject, FilterRow row) {
        CompareType compareType = row.getCompareType();
        FilterField field = row.getFilterField();
        String name = field.getFullFieldName();
        if (!compareType.isNeedInput()) {
            String value = compareType.getValue();
            boolean isNull = "ISNULL".equalsIgnoreCase(value);
            if (!isNull && !"ISNOTNULL".equalsIgnoreCase(value) && !"NOTISNULL".equalsIgnoreCase(value)) {
                return null;
            }
            if (FilterSqlBuilder.isText(field.getFieldType())) {
                return isNull ? "(" + name + " IS NULL or " + name + " = '')" : "(" + name + " IS NOT NULL and " + name + " <> '')";
            }
            return name + (isNull ? " IS NULL" : " IS NOT NULL");
        }
        List<String> texts = row.getValue();
        if (texts == null || texts.isEmpty()) {
            return null;
        }
        List<String> literals = new ArrayList<>(texts.size());
        for (String text : texts) {
            Object value = FilterSqlBuilder.convertValue(field, text, filterObject.isCheckInput(),
                filterObject.isConvertValueWithTimeZone());
            literals.add(toLiteral(value, field.getFieldType(), filterObject.isConvertValueWithTimeZone()));
        }
        String op = FilterSqlBuilder.normalizeOperate(compareType.getOperate());
        if (literals.size() > 1 && ("=".equals(op) || "<>".equals(op))) {
            op = "=".equals(op) ? "IN" : "NOT IN";
        }
        if ("IN".equals(op) || "NOT IN".equals(op)) {
            return name + " " + op + " (" + String.join(",", literals) + ")";
        }
        if (op.endsWith("LIKE")) {
            String pattern = compareType.getValue() != null && compareType.getValue().contains("{0}")
                ? compareType.getValue() : "%{0}%";
            List<String> likes = new ArrayList<>();
            for (String text : texts) {
                likes.add(name + " " + op + " " + quote(pattern.replace("{0}", text)));
            }
            return likes.size() == 1 ? likes.get(0) : "(" + String.join(op.startsWith("NOT") ? " and " : " or ", likes) + ")";
        }
        if ("BETWEEN".equals(op) || compareType.isBetween()) {
            return literals.size() > 1 ? "(" + name + " >= " + literals.get(0) + " and " + name + " <= " + literals.get(1) + ")"
                : name + " >= " + literals.get(0);
        }
        return name + " " + op + " " + literals.get(0);
    }

    private static String toLiteral(Object value, int fieldType, boolean withTime) {
        if (value instanceof Date) {
            return "DATE('" + new SimpleDateFormat(withTime ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").format((Date) value) + "')";
        }
        return isNumberField(fieldType) && !(value instanceof String) ? String.valueOf(value) : quote(String.valueOf(value));
    }

    private static String quote(String text) {
        return "'" + text.replace("'", "''") + "'";
    }
}
