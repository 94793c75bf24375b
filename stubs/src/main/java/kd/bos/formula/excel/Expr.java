/*
 * Stand-in for the formula engine's Expr: a parsed expression of the Excel-like formula language
 * of ExprParser, evaluated against the variable values of a MapExecuteContext. Numbers are
 * BigDecimal (a quotient has 10 decimals), texts String, truth values Boolean; a missing value
 * counts as 0 in arithmetic and as "" in text.
 */
package kd.bos.formula.excel;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public abstract class Expr {

    public abstract Object execute(MapExecuteContext context);

    /** Visits this node, then its sub-expressions from left to right. */
    public void accept(Visitor visitor) {
        visitor.visit(this);
        for (Expr child : children()) {
            child.accept(visitor);
        }
    }

    List<Expr> children() {
        return List.of();
    }

    static BigDecimal toNumber(Object value) {
        if (value == null) {
            return BigDecimal.ZERO;
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        String text = value.toString().trim();
        return text.isEmpty() ? BigDecimal.ZERO : new BigDecimal(text);
    }

    static boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String && ("true".equalsIgnoreCase((String) value) || "false".equalsIgnoreCase((String) value))) {
            return Boolean.parseBoolean((String) value);
        }
        return toNumber(value).signum() != 0;
    }

    static String toText(Object value) {
        if (value == null) {
            return "";
        }
        return value instanceof BigDecimal ? ((BigDecimal) value).stripTrailingZeros().toPlainString() : value.toString();
    }

    /** Numbers (or missing values) by value, two values of one comparable type by it, else as texts. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        if ((a == null || a instanceof Number) && (b == null || b instanceof Number)) {
            return toNumber(a).compareTo(toNumber(b));
        }
        if (a instanceof Comparable && b != null && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return toText(a).compareTo(toText(b));
    }

    /** A number, text or truth value written in the formula. */
    static final class Literal extends Expr {
        private final Object value;

        Literal(Object value) {
            this.value = value;
        }

        @Override
        public Object execute(MapExecuteContext context) {
            return value;
        }
    }

    /** A variable; its name may hold dots, as in entryentity.qty. */
    public static final class Var extends Expr {
        private final String name;

        Var(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        @Override
        public Object execute(MapExecuteContext context) {
            return context.getValue(name);
        }
    }

    /** An operator on two operands, or a minus sign before one (right is then null). */
    static final class Operation extends Expr {
        private final String operator;
        private final Expr left;
        private final Expr right;

        Operation(String operator, Expr left, Expr right) {
            this.operator = operator;
            this.left = left;
            this.right = right;
        }

        @Override
        List<Expr> children() {
            return right == null ? List.of(left) : List.of(left, right);
        }

        @Override
        public Object execute(MapExecuteContext context) {
            Object a = left.execute(context);
            if (right == null) {
                return toNumber(a).negate();
            }
            Object b = right.execute(context);
            return switch (operator) {
                case "+" -> toNumber(a).add(toNumber(b));
                case "-" -> toNumber(a).subtract(toNumber(b));
                case "*" -> toNumber(a).multiply(toNumber(b));
                case "/" -> toNumber(a).divide(toNumber(b), 10, RoundingMode.HALF_UP);
                case "&" -> toText(a) + toText(b);
                case "=", "==" -> compare(a, b) == 0;
                case "<>", "!=" -> compare(a, b) != 0;
                case "<" -> compare(a, b) < 0;
                case "<=" -> compare(a, b) <= 0;
                case ">" -> compare(a, b) > 0;
                default -> compare(a, b) >= 0;
            };
        }
    }
}
