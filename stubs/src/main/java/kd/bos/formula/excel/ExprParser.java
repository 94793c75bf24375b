/*
 * Stand-in for the formula engine's ExprParser: parses the Excel-like formula language into an
 * Expr. From the loosest binding: comparisons (= == <> != < <= > >=), text joining (&), + and -,
 * * and /, a sign before an operand; operands are numbers, texts in double or single quotes (a
 * doubled quote stands for one), TRUE and FALSE, function calls name(arg, ...), variables (letters,
 * digits, _ and dots, starting with a letter or _) and parenthesised expressions. A formula that
 * does not fit throws IllegalArgumentException.
 */
package kd.bos.formula.excel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public final class ExprParser {
    private static final String[][] OPERATORS = {
        {"<=", ">=", "<>", "!=", "==", "=", "<", ">"}, {"&"}, {"+", "-"}, {"*", "/"}};

    private final String text;
    private int pos;

    private ExprParser(String text) {
        this.text = text;
    }

    public static Expr parse(String text) {
        ExprParser parser = new ExprParser(text);
        Expr expr = parser.binary(0);
        parser.skipSpaces();
        if (parser.pos < text.length()) {
            throw parser.error("Unexpected '" + text.charAt(parser.pos) + "'");
        }
        return expr;
    }

    private Expr binary(int level) {
        if (level == OPERATORS.length) {
            return unary();
        }
        Expr left = binary(level + 1);
        String operator;
        while ((operator = operator(OPERATORS[level])) != null) {
            left = new Expr.Operation(operator, left, binary(level + 1));
        }
        return left;
    }

    private Expr unary() {
        String sign = operator("-", "+");
        if (sign == null) {
            return primary();
        }
        Expr operand = unary();
        return sign.equals("-") ? new Expr.Operation("-", operand, null) : operand;
    }

    private Expr primary() {
        skipSpaces();
        if (pos >= text.length()) {
            throw error("Unexpected end");
        }
        char c = text.charAt(pos);
        int start = pos;
        if (c == '(') {
            pos++;
            Expr expr = binary(0);
            expect(")");
            return expr;
        }
        if (c == '"' || c == '\'') {
            return text(c);
        }
        if (Character.isDigit(c) || c == '.') {
            while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
                pos++;
            }
            return new Expr.Literal(new BigDecimal(text.substring(start, pos)));
        }
        if (!Character.isLetter(c) && c != '_') {
            throw error("Unexpected '" + c + "'");
        }
        while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_' || text.charAt(pos) == '.')) {
            pos++;
        }
        String name = text.substring(start, pos);
        if (operator("(") != null) {
            List<Expr> args = new ArrayList<>();
            if (operator(")") == null) {
                do {
                    args.add(binary(0));
                } while (operator(",") != null);
                expect(")");
            }
            return new FunCall(name, args);
        }
        if (name.equalsIgnoreCase("true") || name.equalsIgnoreCase("false")) {
            return new Expr.Literal(Boolean.valueOf(name));
        }
        return new Expr.Var(name);
    }

    private Expr text(char quote) {
        StringBuilder value = new StringBuilder();
        pos++;
        while (pos < text.length()) {
            char c = text.charAt(pos++);
            if (c != quote) {
                value.append(c);
            } else if (pos < text.length() && text.charAt(pos) == quote) {
                value.append(quote);
                pos++;
            } else {
                return new Expr.Literal(value.toString());
            }
        }
        throw error("Unclosed text");
    }

    /** Takes the first of the operators that comes next, after any spaces; null when none does. */
    private String operator(String... operators) {
        skipSpaces();
        for (String operator : operators) {
            if (text.startsWith(operator, pos)) {
                pos += operator.length();
                return operator;
            }
        }
        return null;
    }

    private void expect(String token) {
        if (operator(token) == null) {
            throw error("Expected '" + token + "'");
        }
    }

    private void skipSpaces() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private IllegalArgumentException error(String message) {
        return new IllegalArgumentException(message + " at " + pos + " in formula: " + text);
    }
}
