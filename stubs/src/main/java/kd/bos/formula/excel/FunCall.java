/*
 * Stand-in for the formula engine's FunCall: a function call in a formula. The engine knows IF,
 * AND, OR, NOT, ABS, ROUND, SUM, MAX and MIN (any letter case); a call of another function parses,
 * so that a Visitor can find it, but cannot be executed.
 */
package kd.bos.formula.excel;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class FunCall extends Expr {
    private final String name;
    private final List<Expr> args;

    FunCall(String name, List<Expr> args) {
        this.name = name;
        this.args = args;
    }

    public String getName() {
        return name;
    }

    @Override
    List<Expr> children() {
        return args;
    }

    @Override
    public Object execute(MapExecuteContext context) {
        String function = name.toUpperCase(Locale.ROOT);
        if (function.equals("IF")) {
            if (toBoolean(args.get(0).execute(context))) {
                return args.get(1).execute(context);
            }
            return args.size() > 2 ? args.get(2).execute(context) : Boolean.FALSE;
        }
        List<Object> values = args.stream().map(arg -> arg.execute(context)).toList();
        return switch (function) {
            case "AND" -> values.stream().allMatch(Expr::toBoolean);
            case "OR" -> values.stream().anyMatch(Expr::toBoolean);
            case "NOT" -> !toBoolean(values.get(0));
            case "ABS" -> toNumber(values.get(0)).abs();
            case "ROUND" -> toNumber(values.get(0)).setScale(toNumber(values.get(1)).intValue(), RoundingMode.HALF_UP);
            case "SUM" -> values.stream().map(Expr::toNumber).reduce(BigDecimal.ZERO, BigDecimal::add);
            case "MAX" -> values.stream().map(Expr::toNumber).max(Comparator.naturalOrder()).orElse(BigDecimal.ZERO);
            case "MIN" -> values.stream().map(Expr::toNumber).min(Comparator.naturalOrder()).orElse(BigDecimal.ZERO);
            default -> throw new IllegalArgumentException("Unknown function: " + name);
        };
    }
}
