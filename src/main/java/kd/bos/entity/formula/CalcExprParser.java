/*
 * Evaluates a parsed expression: each variable takes its value from the context (null when the
 * context has none), and the formula engine computes the result. A blank expression has no value.
 */
package kd.bos.entity.formula;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.function.FunctionManage;
import kd.bos.formula.FormulaEngine;

public class CalcExprParser {

    private CalcExprParser() {
    }

    public static Object getExpressionValue(BOSExpression expr, BOSExpressionContext context, FunctionManage funcLib) {
        if (StringUtils.isBlank(expr.getExpression())) {
            return null;
        }
        Map<String, Object> values = new HashMap<>();
        for (String var : expr.getVars()) {
            OutValue<Object> value = new OutValue<>();
            context.tryGetValue(var, value);
            values.put(var, value.get());
        }
        return FormulaEngine.execExcelFormula(expr.getExpression(), values);
    }
}
