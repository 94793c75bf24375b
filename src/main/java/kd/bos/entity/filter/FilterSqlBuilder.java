/*
 * Turns the rows of a FilterObject into one QFilter, a SQL condition over the fields' full names and
 * a readable description. Each row becomes a condition from its compare type: a compare type with a
 * class name hands the row to that IConditionVariableAnalysis; one without input compares with
 * null (text also with '', a base data reference also with 0); IN and NOT IN take all values, LIKE
 * and NOT LIKE put each value into the compare type's pattern ("%{0}%" when it has none), BETWEEN
 * takes the first two values, = and <> with several values become IN and NOT IN, and any other
 * operator compares with the first value. Values are converted to the field's SQL type; in the SQL
 * text each is a "?", and the SqlParameters are put in the FilterObject's parameter list in order.
 * Rows are joined by their brackets and logic, AND binding tighter than OR, in the QFilter as in
 * the text. With input checking, brackets that do not match and values that do not fit the field
 * raise a KDBizException; without it, missing brackets are closed, extra ones dropped and such
 * values kept as text.
 */
package kd.bos.entity.filter;

import java.math.BigDecimal;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.BasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.service.IUserService;
import kd.bos.service.KDDateUtils;
import kd.sdk.annotation.SdkInternal;

@SdkInternal
public class FilterSqlBuilder {

    private static final String BOS_ENTITY_METADATA = "bos-entity-metadata";

    private static final String[] DATE_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd",
        "yyyy-MM", "yyyy"};

    private IUserService userService;

    public void setUserService(IUserService userService) {
        this.userService = userService;
    }

    /**
     * @param returnSql false leaves the SQL text empty and adds no parameters
     * @param skipCheckInput true skips the input checks even when the filter object asks for them
     */
    public FilterResult buildFilter(FilterObject filterObject, boolean returnSql, boolean skipCheckInput) {
        boolean check = filterObject.isCheckInput() && !skipCheckInput;
        List<FilterRow> rows = filterObject.getFilterRows();
        List<Object> tokens = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        StringBuilder desc = new StringBuilder();
        List<SqlParameter> params = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            FilterRow row = rows.get(i);
            Part part = buildPart(filterObject, row, check);
            if (i > 0) {
                LogicOperate logic = rows.get(i - 1).getLogic();
                tokens.add(logic);
                sql.append(' ').append(logic.name()).append(' ');
                desc.append(' ').append(logic == LogicOperate.OR
                    ? ResManager.loadKDString("或者", "FilterSqlBuilder_0", BOS_ENTITY_METADATA)
                    : ResManager.loadKDString("并且", "FilterSqlBuilder_1", BOS_ENTITY_METADATA)).append(' ');
            }
            addBrackets(tokens, row.getLeftBracket(), '(');
            tokens.add(part);
            addBrackets(tokens, row.getRightBracket(), ')');
            sql.append(row.getLeftBracket()).append(part.sql == null ? "1 = 1" : part.sql)
                .append(row.getRightBracket());
            desc.append(row.getLeftBracket()).append(part.desc).append(row.getRightBracket());
            params.addAll(part.params);
        }
        QFilter qFilter = new TokenParser(balance(tokens, check)).parse();
        filterObject.getParam().clear();
        if (returnSql) {
            filterObject.getParam().addAll(params);
        }
        List<QFilter> qFilters = qFilter == null ? new ArrayList<>() : new ArrayList<>(Collections.singletonList(qFilter));
        return new FilterResult(qFilter, new String[] {returnSql ? sql.toString() : "", desc.toString()}, qFilters);
    }

    /** One row's condition; qFilter and sql are null when the row adds no condition. */
    private static class Part {
        QFilter qFilter;
        String sql;
        String desc;
        List<SqlParameter> params = new ArrayList<>();
    }

    private static void addBrackets(List<Object> tokens, String brackets, char bracket) {
        for (char c : brackets.toCharArray()) {
            if (c == bracket) {
                tokens.add(bracket);
            }
        }
    }

    private static List<Object> balance(List<Object> tokens, boolean check) {
        List<Object> result = new ArrayList<>(tokens.size());
        int depth = 0;
        for (Object token : tokens) {
            if (Character.valueOf(')').equals(token)) {
                if (depth == 0) {
                    if (check) {
                        throw bracketError();
                    }
                    continue;
                }
                depth--;
            } else if (Character.valueOf('(').equals(token)) {
                depth++;
            }
            result.add(token);
        }
        if (depth > 0 && check) {
            throw bracketError();
        }
        for (; depth > 0; depth--) {
            result.add(')');
        }
        return result;
    }

    private static KDBizException bracketError() {
        return new KDBizException(ResManager.loadKDString("过滤条件的括号不匹配。", "FilterSqlBuilder_2", BOS_ENTITY_METADATA));
    }

    /** expr := and (OR and)*; and := primary (AND primary)*; primary := ( expr ) | row. */
    private static class TokenParser {
        private final List<Object> tokens;
        private int pos;

        TokenParser(List<Object> tokens) {
            this.tokens = tokens;
        }

        QFilter parse() {
            return tokens.isEmpty() ? null : expr();
        }

        private QFilter expr() {
            QFilter left = and();
            while (pos < tokens.size() && tokens.get(pos) == LogicOperate.OR) {
                pos++;
                left = combine(left, and(), LogicOperate.OR);
            }
            return left;
        }

        private QFilter and() {
            QFilter left = primary();
            while (pos < tokens.size() && tokens.get(pos) == LogicOperate.AND) {
                pos++;
                left = combine(left, primary(), LogicOperate.AND);
            }
            return left;
        }

        private QFilter primary() {
            Object token = tokens.get(pos++);
            if (Character.valueOf('(').equals(token)) {
                QFilter inner = expr();
                pos++;
                return inner;
            }
            return ((Part) token).qFilter;
        }
    }

    static QFilter combine(QFilter left, QFilter right, LogicOperate logic) {
        if (left == null) {
            return right;
        }
        if (right == null) {
            return left;
        }
        return logic == LogicOperate.AND ? left.and(right) : left.or(right);
    }

    private Part buildPart(FilterObject filterObject, FilterRow row, boolean check) {
        CompareType compareType = row.getCompareType();
        FilterField field = row.getFilterField();
        if (StringUtils.isNotBlank(compareType.getClassName())) {
            return buildVariablePart(filterObject, row);
        }
        Part part = new Part();
        String name = field.getFullFieldName();
        String caption = field.getCaption() == null ? field.getFieldName() : field.getCaption().toString();
        String compareName = compareType.getName() == null ? compareType.getOperate() : compareType.getName().toString();
        if (!compareType.isNeedInput()) {
            part.desc = caption + " " + compareName;
            buildNullPart(filterObject, row, part, name);
            return part;
        }
        List<String> texts = row.getValue() == null ? new ArrayList<>() : row.getValue();
        part.desc = caption + " " + compareName + " " + String.join(",", texts);
        if (texts.isEmpty()) {
            return part;
        }
        List<Object> values = new ArrayList<>(texts.size());
        for (String text : texts) {
            values.add(row.isNeedParse() ? convertValue(field, text, check, filterObject.isConvertValueWithTimeZone()) : text);
        }
        int type = field.getFieldType();
        String op = normalizeOperate(compareType.getOperate());
        if (values.size() > 1 && ("=".equals(op) || "<>".equals(op))) {
            op = "=".equals(op) ? "IN" : "NOT IN";
        }
        if ("IN".equals(op) || "NOT IN".equals(op)) {
            part.qFilter = new QFilter(name, op, values);
            StringBuilder marks = new StringBuilder();
            for (Object value : values) {
                marks.append(marks.length() == 0 ? "?" : ",?");
                part.params.add(new SqlParameter(name, type, value));
            }
            part.sql = name + " " + op + " (" + marks + ")";
        } else if (op.endsWith("LIKE")) {
            String pattern = compareType.getValue() != null && compareType.getValue().contains("{0}")
                ? compareType.getValue() : "%{0}%";
            LogicOperate join = op.startsWith("NOT") ? LogicOperate.AND : LogicOperate.OR;
            List<String> sqls = new ArrayList<>();
            for (String text : texts) {
                String value = pattern.replace("{0}", text);
                part.qFilter = combine(part.qFilter, new QFilter(name, op, value), join);
                part.params.add(new SqlParameter(name, Types.VARCHAR, value));
                sqls.add(name + " " + op + " ?");
            }
            part.sql = sqls.size() == 1 ? sqls.get(0) : "(" + String.join(" " + join.name() + " ", sqls) + ")";
        } else if ("BETWEEN".equals(op) || compareType.isBetween()) {
            QFilter from = new QFilter(name, ">=", values.get(0));
            part.params.add(new SqlParameter(name, type, values.get(0)));
            if (values.size() > 1) {
                part.qFilter = from.and(new QFilter(name, "<=", values.get(1)));
                part.params.add(new SqlParameter(name, type, values.get(1)));
                part.sql = "(" + name + " >= ? AND " + name + " <= ?)";
            } else {
                part.qFilter = from;
                part.sql = name + " >= ?";
            }
        } else {
            part.qFilter = new QFilter(name, op, values.get(0));
            part.params.add(new SqlParameter(name, type, values.get(0)));
            part.sql = name + " " + op + " ?";
        }
        return part;
    }

    private static void buildNullPart(FilterObject filterObject, FilterRow row, Part part, String name) {
        String value = row.getCompareType().getValue();
        boolean isNull = "ISNULL".equalsIgnoreCase(value);
        if (!isNull && !"ISNOTNULL".equalsIgnoreCase(value) && !"NOTISNULL".equalsIgnoreCase(value)) {
            return;
        }
        FilterField field = row.getFilterField();
        part.qFilter = new QFilter(name, isNull ? "is null" : "is not null", null);
        part.sql = name + (isNull ? " IS NULL" : " IS NOT NULL");
        String emptyName = null;
        Object emptyValue = null;
        int emptyType = field.getFieldType();
        List<FilterRow> zeroRows = isNull && field.getSrcFieldProp() instanceof BasedataProp
            ? FilterBuilder.convertIsNullFilterRow(row, filterObject, field) : Collections.emptyList();
        if (!zeroRows.isEmpty()) {
            emptyName = zeroRows.get(0).getFilterField().getFullFieldName();
            emptyValue = 0L;
            emptyType = Types.BIGINT;
        } else if (isText(field.getFieldType())) {
            emptyName = name;
            emptyValue = "";
        }
        if (emptyName != null) {
            String op = isNull ? "=" : "<>";
            QFilter empty = new QFilter(emptyName, op, emptyValue);
            part.qFilter = isNull ? part.qFilter.or(empty) : part.qFilter.and(empty);
            part.sql = "(" + part.sql + (isNull ? " OR " : " AND ") + emptyName + " " + op + " ?)";
            part.params.add(new SqlParameter(emptyName, emptyType, emptyValue));
        }
    }

    private Part buildVariablePart(FilterObject filterObject, FilterRow row) {
        ConditionVariableContext ctx = createVariableContext(filterObject, row, userService);
        getAnalysis(row.getCompareType()).getVariableFilter(ctx);
        Part part = new Part();
        part.qFilter = ctx.getQFilter();
        part.sql = ctx.getFilter();
        part.desc = ctx.getFilterDesc();
        if (ctx.isParam() && ctx.getParam() != null) {
            part.params.addAll(ctx.getParam());
        }
        return part;
    }

    static ConditionVariableContext createVariableContext(FilterObject filterObject, FilterRow row,
            IUserService userService) {
        ConditionVariableContext ctx = new ConditionVariableContext(filterObject, row);
        ctx.setUserService(userService);
        ctx.setInteService(filterObject.getInteService());
        List<String> values = row.getValue();
        if (row.getCompareType().isNumber() && values != null && !values.isEmpty()) {
            try {
                ctx.setConstantValue(Integer.parseInt(values.get(0).trim()));
            } catch (NumberFormatException e) {
                throw new KDBizException(String.format(ResManager.loadKDString("“%1$s”的值“%2$s”不是整数。",
                    "FilterSqlBuilder_3", BOS_ENTITY_METADATA), row.getFilterField().getCaption(), values.get(0)));
            }
        }
        return ctx;
    }

    static IConditionVariableAnalysis getAnalysis(CompareType compareType) {
        return (IConditionVariableAnalysis) TypesContainer.createInstance(compareType.getClassName());
    }

    /** Upper case with single spaces, so "Not IN" reads as "NOT IN". */
    static String normalizeOperate(String operate) {
        return operate == null ? "=" : operate.trim().replaceAll("\\s+", " ").toUpperCase(Locale.ENGLISH);
    }

    static boolean isText(int fieldType) {
        return fieldType == Types.VARCHAR || fieldType == Types.NVARCHAR || fieldType == Types.CHAR
            || fieldType == Types.NCHAR || fieldType == Types.LONGVARCHAR || fieldType == Types.LONGNVARCHAR
            || fieldType == Types.CLOB || fieldType == Types.NCLOB;
    }

    static boolean isDate(int fieldType) {
        return fieldType == Types.DATE || fieldType == Types.TIME || fieldType == Types.TIMESTAMP
            || fieldType == Types.TIMESTAMP_WITH_TIMEZONE || fieldType == Types.TIME_WITH_TIMEZONE;
    }

    /**
     * The value as the field's SQL type expects it: Integer, Long or BigDecimal for numbers, Date for
     * dates and times (read in the user's time zone when withTimeZone), the text otherwise.
     */
    static Object convertValue(FilterField field, String text, boolean check, boolean withTimeZone) {
        String value = text.trim();
        try {
            switch (field.getFieldType()) {
                case Types.BIGINT:
                    return Long.valueOf(value);
                case Types.INTEGER:
                case Types.SMALLINT:
                case Types.TINYINT:
                    return Integer.valueOf(value);
                case Types.DECIMAL:
                case Types.NUMERIC:
                case Types.DOUBLE:
                case Types.FLOAT:
                case Types.REAL:
                    return new BigDecimal(value);
                default:
                    return isDate(field.getFieldType()) ? parseDate(value, withTimeZone) : text;
            }
        } catch (NumberFormatException | ParseException e) {
            if (check) {
                throw new KDBizException(String.format(ResManager.loadKDString("“%1$s”的值“%2$s”不符合字段类型。",
                    "FilterSqlBuilder_4", BOS_ENTITY_METADATA), field.getCaption(), text));
            }
            return text;
        }
    }

    private static Date parseDate(String value, boolean withTimeZone) throws ParseException {
        for (String pattern : DATE_PATTERNS) {
            if (pattern.length() == value.length()) {
                SimpleDateFormat format = new SimpleDateFormat(pattern);
                format.setLenient(false);
                if (withTimeZone) {
                    format.setTimeZone(KDDateUtils.getUserTimeZone());
                }
                return format.parse(value);
            }
        }
        throw new ParseException(value, 0);
    }
}
