/*
 * Stand-in for the platform's FormulaEngine: the variables of an Excel-like formula and its value
 * for given variable values, through the formula.excel stand-ins.
 */
package kd.bos.formula;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.formula.excel.Expr;
import kd.bos.formula.excel.ExprParser;
import kd.bos.formula.excel.MapExecuteContext;

public final class FormulaEngine {
    private FormulaEngine() {
    }

    /** The names of the formula's variables, each once, in the order they first appear. */
    public static String[] extractVariables(String formula) {
        Set<String> names = new LinkedHashSet<>();
        ExprParser.parse(formula).accept(expr -> {
            if (expr instanceof Expr.Var) {
                names.add(((Expr.Var) expr).getName());
            }
        });
        return names.toArray(new String[0]);
    }

    public static Object execExcelFormula(String formula, Map<String, Object> values) {
        MapExecuteContext context = new MapExecuteContext();
        values.forEach(context::putValue);
        return ExprParser.parse(formula).execute(context);
    }
}
