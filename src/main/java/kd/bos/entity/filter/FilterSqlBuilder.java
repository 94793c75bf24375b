/*
 * Turns the rows of a FilterObject into one QFilter, a SQL condition over the fields' full names and
 * a readable description. A compare type with a class name (or a week or current-user department
 * type without one) hands the row to that IConditionVariableAnalysis. Every other row becomes a
 * RowCondition, a few comparisons joined by one logic, from its compare type:
 *  - no input: ISNULL / ISNOTNULL values compare with null (text also with '', a base data
 *    reference also with 0); the relative date types (today, this month, last three months, before
 *    today, ...) give a range from the start of one day to the start of another in the user's time
 *    zone (the system's for plain dates); current user compares the id field with the user's id;
 *  - with input: N days before and last N days are relative ranges too; IN and NOT IN take all
 *    values, LIKE and NOT LIKE put each value into the compare type's pattern ("%{0}%" when it has
 *    none), a multi-select combo matches ",value,"; BETWEEN takes the first two values (a day
 *    given for a date field counts whole); = and <> with several values become IN and NOT IN; any
 *    other operator compares with the first value.
 * Values are converted to the field's SQL type; in the SQL text each is a "?", and the
 * SqlParameters are put in the FilterObject's parameter list in order. Rows are joined by their
 * brackets and logic, AND binding tighter than OR, in the QFilter as in the text. With input
 * checking, brackets that do not match and values that do not fit the field raise a
 * KDBizException; without it, missing brackets are closed, extra ones dropped and such values kept
 * as text.
 */
package kd.bos.entity.filter;

import java.math.BigDecimal;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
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

    /** The analysis of the condition variables that need no input, for compare types naming no class. */
    private static final Map<CompareTypeEnum, String> ANALYSES = new HashMap<>();

    static {
        String pkg = "kd.bos.entity.filter.constants.";
        ANALYSES.put(CompareTypeEnum.THISWEEK, pkg + "ThisWeekAnalysis");
        ANALYSES.put(CompareTypeEnum.LASTWEEK, pkg + "LastWeekAnalysis");
        ANALYSES.put(CompareTypeEnum.NEXTWEEK, pkg + "NextWeekAnalysis");
        ANALYSES.put(CompareTypeEnum.CURRENTUSERDEPT, pkg + "CurrentUserDeptAnalysis");
        ANALYSES.put(CompareTypeEnum.CURRENTUSERDEPTS, pkg + "CurrentUserDeptsAnalysis");
        ANALYSES.put(CompareTypeEnum.CURRENTUSERDEPTSWITHDISABLE, pkg + "CurrentUserDeptsWithDisableAnalysis");
        ANALYSES.put(CompareTypeEnum.CURRENTUSERINCHARGEDEPT, pkg + "CurrentUserInchargeDeptAnalysis");
        ANALYSES.put(CompareTypeEnum.CURRENTUSERINCHARGEDEPTS, pkg + "CurrentUserInchargeDeptsAnalysis");
        ANALYSES.put(CompareTypeEnum.CURRENTUSERINCHARGEDEPTSWITHDISABLE, pkg + "CurrentUserInchargeDeptsWithDisableAnalysis");
    }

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
        int sqlDepth = 0;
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
            sql.append(row.getLeftBracket()).append(part.sql == null ? "1 = 1" : part.sql);
            sqlDepth += row.getLeftBracket().length() - row.getLeftBracket().replace("(", "").length();
            for (char c : row.getRightBracket().toCharArray()) {
                if (c == ')') {
                    if (sqlDepth == 0) {
                        continue;
                    }
                    sqlDepth--;
                }
                sql.append(c);
            }
            desc.append(row.getLeftBracket()).append(part.desc).append(row.getRightBracket());
            params.addAll(part.params);
        }
        QFilter qFilter = new TokenParser(balance(tokens, check)).parse();
        for (; sqlDepth > 0; sqlDepth--) {
            sql.append(')');
        }
        filterObject.getParam().clear();
        if (returnSql) {
            filterObject.getParam().addAll(params);
        }
        List<QFilter> qFilters = qFilter == null ? new ArrayList<>() : new ArrayList<>(Collections.singletonList(qFilter));
        return new FilterResult(qFilter, new String[] {returnSql ? sql.toString() : "", desc.toString()}, qFilters);
    }

    /** One row's filter; qFilter and sql are null when the row adds no condition. */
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

    private static QFilter combine(QFilter left, QFilter right, LogicOperate logic) {
        if (left == null) {
            return right;
        }
        if (right == null) {
            return left;
        }
        return logic == LogicOperate.AND ? left.and(right) : left.or(right);
    }

    private Part buildPart(FilterObject filterObject, FilterRow row, boolean check) {
        Part part = new Part();
        String analysis = getAnalysisClass(row.getCompareType());
        if (analysis != null) {
            ConditionVariableContext ctx = createVariableContext(filterObject, row, userService);
            ((IConditionVariableAnalysis) TypesContainer.createInstance(analysis)).getVariableFilter(ctx);
            part.qFilter = ctx.getQFilter();
            part.sql = ctx.getFilter();
            part.desc = ctx.getFilterDesc();
            if (ctx.isParam() && ctx.getParam() != null) {
                part.params.addAll(ctx.getParam());
            }
            return part;
        }
        RowCondition condition = toCondition(filterObject, row, check, userService);
        part.desc = describe(row);
        List<String> sqls = new ArrayList<>();
        for (Atom atom : condition.atoms) {
            QFilter qFilter = new QFilter(atom.name, atom.op, atom.value);
            part.qFilter = combine(part.qFilter, qFilter, condition.join);
            if (atom.value == null) {
                sqls.add(atom.name + " " + atom.op);
            } else if (atom.value instanceof List) {
                StringBuilder marks = new StringBuilder();
                for (Object value : (List<?>) atom.value) {
                    marks.append(marks.length() == 0 ? "?" : ",?");
                    part.params.add(new SqlParameter(atom.name, atom.type, value));
                }
                sqls.add(atom.name + " " + atom.op + " (" + marks + ")");
            } else {
                part.params.add(new SqlParameter(atom.name, atom.type, atom.value));
                sqls.add(atom.name + " " + atom.op + " ?");
            }
        }
        if (!sqls.isEmpty()) {
            part.sql = sqls.size() == 1 ? sqls.get(0) : "(" + String.join(" " + condition.join.name() + " ", sqls) + ")";
        }
        return part;
    }

    static String describe(FilterRow row) {
        FilterField field = row.getFilterField();
        CompareType compareType = row.getCompareType();
        String caption = field.getCaption() == null ? field.getFieldName() : field.getCaption().toString();
        String compareName = compareType.getName() == null ? compareType.getOperate() : compareType.getName().toString();
        List<String> values = row.getValue();
        return caption + " " + compareName
            + (compareType.isNeedInput() && values != null ? " " + String.join(",", values) : "");
    }

    /** The class of the analysis that works out the row's condition variable, or null when it has none. */
    static String getAnalysisClass(CompareType compareType) {
        if (StringUtils.isNotBlank(compareType.getClassName())) {
            return compareType.getClassName();
        }
        return compareType.isNeedInput() ? null : ANALYSES.get(CompareTypeEnum.createCompareTypeEnum(compareType.getId()));
    }

    static ConditionVariableContext createVariableContext(FilterObject filterObject, FilterRow row,
            IUserService userService) {
        ConditionVariableContext ctx = new ConditionVariableContext(filterObject, row);
        ctx.setUserService(userService);
        ctx.setInteService(filterObject.getInteService());
        List<String> values = row.getValue();
        if (row.getCompareType().isNumber() && values != null && !values.isEmpty()) {
            ctx.setConstantValue(toInt(row, values.get(0)));
        }
        return ctx;
    }

    private static int toInt(FilterRow row, String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new KDBizException(String.format(ResManager.loadKDString("“%1$s”的值“%2$s”不是整数。",
                "FilterSqlBuilder_3", BOS_ENTITY_METADATA), row.getFilterField().getCaption(), value));
        }
    }

    /** One comparison: a field's full name, an operator and a value (a list for IN, null for IS NULL). */
    static final class Atom {
        final String name;
        final String op;
        final Object value;
        final int type;

        Atom(String name, String op, Object value, int type) {
            this.name = name;
            this.op = op;
            this.value = value;
            this.type = type;
        }
    }

    /** A row's condition: comparisons joined by one logic; none when the row adds no condition. */
    static final class RowCondition {
        final List<Atom> atoms = new ArrayList<>();
        LogicOperate join = LogicOperate.AND;

        RowCondition add(String name, String op, Object value, int type) {
            atoms.add(new Atom(name, op, value, type));
            return this;
        }
    }

    static RowCondition toCondition(FilterObject filterObject, FilterRow row, boolean check, IUserService userService) {
        RowCondition condition = new RowCondition();
        CompareType compareType = row.getCompareType();
        FilterField field = row.getFilterField();
        String name = field.getFullFieldName();
        int type = field.getFieldType();
        CompareTypeEnum kind = CompareTypeEnum.createCompareTypeEnum(compareType.getId());
        if (!compareType.isNeedInput()) {
            String value = compareType.getValue();
            if ("ISNULL".equalsIgnoreCase(value)) {
                List<FilterRow> zeroRows = field.getSrcFieldProp() instanceof BasedataProp
                    ? FilterBuilder.convertIsNullFilterRow(row, filterObject, field) : Collections.emptyList();
                condition.join = LogicOperate.OR;
                condition.add(name, "IS NULL", null, type);
                if (!zeroRows.isEmpty()) {
                    condition.add(zeroRows.get(0).getFilterField().getFullFieldName(), "=", 0L, Types.BIGINT);
                } else if (isText(type)) {
                    condition.add(name, "=", "", type);
                }
            } else if ("ISNOTNULL".equalsIgnoreCase(value) || "NOTISNULL".equalsIgnoreCase(value)) {
                condition.add(name, "IS NOT NULL", null, type);
                if (field.getSrcFieldProp() instanceof BasedataProp) {
                    FilterField refField = new FilterField(field.getMainType(), field.getSrcFieldProp(), null, null, null);
                    condition.add(refField.getFullFieldName(), "<>", 0L, Types.BIGINT);
                } else if (isText(type)) {
                    condition.add(name, "<>", "", type);
                }
            } else if (kind == CompareTypeEnum.CURRENTUSER || kind == CompareTypeEnum.NOTCURRENTUSER) {
                FilterField idField = field.convertToId();
                long userId = userService != null ? userService.getCurrentUserId() : RequestContext.get().getCurrUserId();
                condition.add(idField.getFullFieldName(), kind == CompareTypeEnum.CURRENTUSER ? "=" : "<>", userId,
                    idField.getFieldType());
            } else {
                addDateRange(condition, field, kind, 0);
            }
            return condition;
        }
        List<String> texts = row.getValue() == null ? new ArrayList<>() : row.getValue();
        if (texts.isEmpty()) {
            return condition;
        }
        if (kind == CompareTypeEnum.NDAYSBEFORE || kind == CompareTypeEnum.LASTNDAYS) {
            addDateRange(condition, field, kind, toInt(row, texts.get(0)));
            return condition;
        }
        String op = normalizeOperate(compareType.getOperate());
        if (kind == CompareTypeEnum.MULTICOMBOBOXLIKE) {
            condition.join = LogicOperate.OR;
            for (String text : texts) {
                condition.add(name, "LIKE", "%," + text + ",%", Types.VARCHAR);
            }
            return condition;
        }
        if (op.endsWith("LIKE")) {
            String pattern = compareType.getValue() != null && compareType.getValue().contains("{0}")
                ? compareType.getValue() : "%{0}%";
            condition.join = op.startsWith("NOT") ? LogicOperate.AND : LogicOperate.OR;
            for (String text : texts) {
                condition.add(name, op, pattern.replace("{0}", text), Types.VARCHAR);
            }
            return condition;
        }
        List<Object> values = new ArrayList<>(texts.size());
        for (String text : texts) {
            values.add(row.isNeedParse() ? convertValue(field, text, check, filterObject.isConvertValueWithTimeZone()) : text);
        }
        if (kind == CompareTypeEnum.BETWEEN || "BETWEEN".equals(op) || compareType.isBetween()) {
            condition.add(name, ">=", values.get(0), type);
            if (values.size() > 1) {
                Object to = values.get(1);
                boolean wholeDay = to instanceof Date && texts.get(1).trim().length() == 10;
                condition.add(name, wholeDay ? "<" : "<=", wholeDay ? plusDays((Date) to, 1, field) : to, type);
            }
            return condition;
        }
        if (kind == CompareTypeEnum.OPTIONVALUEFILTER) {
            op = "IN";
        }
        if (values.size() > 1 && ("=".equals(op) || "<>".equals(op))) {
            op = "=".equals(op) ? "IN" : "NOT IN";
        }
        return "IN".equals(op) || "NOT IN".equals(op) ? condition.add(name, op, values, type)
            : condition.add(name, op, values.get(0), type);
    }

    private static Date plusDays(Date date, int days, FilterField field) {
        ZoneId zone = zone(field);
        return Date.from(date.toInstant().atZone(zone).toLocalDate().plusDays(days).atStartOfDay(zone).toInstant());
    }

    /** Plain dates are read in the system time zone, other dates and times in the user's. */
    private static ZoneId zone(FilterField field) {
        IDataEntityProperty prop = field.getFieldProp();
        boolean shortDate = prop instanceof DateProp || prop instanceof DateTimeProp && ((DateTimeProp) prop).getRegionType() == 1;
        return (shortDate ? KDDateUtils.getSysTimeZone() : KDDateUtils.getUserTimeZone()).toZoneId();
    }

    /** Adds the range of a relative date type (n: the days of N days before and last N days); none for other types. */
    private static void addDateRange(RowCondition condition, FilterField field, CompareTypeEnum kind, int n) {
        if (kind == null) {
            return;
        }
        ZoneId zone = zone(field);
        LocalDate today = LocalDate.now(zone);
        LocalDate month = today.withDayOfMonth(1);
        LocalDate quarter = today.with(IsoFields.DAY_OF_QUARTER, 1);
        LocalDate year = today.withDayOfYear(1);
        LocalDate start = null;
        LocalDate end = null;
        switch (kind) {
            case TODAY: start = today; end = today.plusDays(1); break;
            case YESTERDAY: start = today.minusDays(1); end = today; break;
            case TOMORROW: start = today.plusDays(1); end = today.plusDays(2); break;
            case THISMONTH: start = month; end = month.plusMonths(1); break;
            case LASTMONTH: start = month.minusMonths(1); end = month; break;
            case NEXTMONTH: start = month.plusMonths(1); end = month.plusMonths(2); break;
            case LASTONEMONTH: start = today.minusMonths(1); end = today.plusDays(1); break;
            case LASTTHREEMONTH: start = today.minusMonths(3); end = today.plusDays(1); break;
            case FUTUREONEMONTH: start = today; end = today.plusMonths(1).plusDays(1); break;
            case FUTURETHREEMONTH: start = today; end = today.plusMonths(3).plusDays(1); break;
            case THISQUARTER: start = quarter; end = quarter.plusMonths(3); break;
            case LASTQUARTER: start = quarter.minusMonths(3); end = quarter; break;
            case NEXTQUARTER: start = quarter.plusMonths(3); end = quarter.plusMonths(6); break;
            case THISYEAR: start = year; end = year.plusYears(1); break;
            case LASTYEAR: start = year.minusYears(1); end = year; break;
            case NEXTYEAR: start = year.plusYears(1); end = year.plusYears(2); break;
            case TODAYBEFORE: case LESSTHANTODAY: end = today; break;
            case LESSTHANOREQUALTODAY: end = today.plusDays(1); break;
            case TODAYAFTER: case MORETHANTODAY: start = today.plusDays(1); break;
            case MORETHANOREQUALTODAY: start = today; break;
            case NDAYSBEFORE: end = today.minusDays(n - 1L); break;
            case LASTNDAYS: start = today.minusDays(n - 1L); end = today.plusDays(1); break;
            default: return;
        }
        int type = field.getFieldType();
        if (start != null) {
            condition.add(field.getFullFieldName(), ">=", Date.from(start.atStartOfDay(zone).toInstant()), type);
        }
        if (end != null) {
            condition.add(field.getFullFieldName(), "<", Date.from(end.atStartOfDay(zone).toInstant()), type);
        }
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
