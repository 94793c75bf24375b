/*
 * A condition or formula text of a validator, rule or default value, parsed once: its variables
 * (field paths such as qty or bd.name), or the parse error when the text does not parse. A blank
 * text is a valid expression without variables.
 */
package kd.bos.entity.formula;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.formula.FormulaEngine;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class BOSExpression {

    private final String expression;
    private final Set<String> vars = new LinkedHashSet<>();
    private String errMessage;

    public BOSExpression(String expression) {
        this.expression = expression;
        if (StringUtils.isNotBlank(expression)) {
            try {
                vars.addAll(Arrays.asList(FormulaEngine.extractVariables(expression)));
            } catch (RuntimeException e) {
                errMessage = e.getMessage();
            }
        }
    }

    public String getExpression() {
        return expression;
    }

    public Set<String> getVars() {
        return vars;
    }

    public boolean isError() {
        return errMessage != null;
    }

    public String getErrMessage() {
        return errMessage;
    }

    @Override
    public String toString() {
        return expression;
    }
}
