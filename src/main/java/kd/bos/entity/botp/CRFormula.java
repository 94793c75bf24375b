/*
 * Holds a formula expression, a localized translation of it and a localized description, and
 * checks the expression against an entity type. Each localized getter and setter first clears the
 * resource id and resource name on the LocaleString it touches, so only the per-language text
 * remains. getExprDesc chooses the text to show in a fixed order: the description if it is not
 * blank, then the translation if it is not blank, then the raw expression. check pulls the
 * variables out of the expression and records an error for each one the entity type does not
 * define.
 */
package kd.bos.entity.botp;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.formula.FormulaEngine;
import kd.bos.lang.Lang;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
@KSObject
@ScriptDeprecated
public class CRFormula {
    private String expression;
    private LocaleString exprTran;
    /**
     * Starts with a zh_CN entry holding an empty string, so it is non-null until a setter assigns
     * null.
     */
    private LocaleString description = new LocaleString("zh_CN", "");

    public CRFormula() {
        this.exprTran = new LocaleString("zh_CN", "");
    }

    @KSMethod
    @SimplePropertyAttribute(isPrimaryKey = true)
    public String getExpression() {
        return this.expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    @KSMethod
    public String getExprTran() {
        this.setResNull(this.exprTran);
        return this.exprTran.toString();
    }

    public void setExprTran(String exprTran) {
        // Adds or replaces only the entry for the current language, so entries for other languages
        // stay.
        this.exprTran.put(Lang.get().toString(), exprTran);
    }

    public void setLocaleExprTran(LocaleString exprTran) {
        this.setResNull(exprTran);
        this.exprTran = exprTran;
    }

    @KSMethod
    @SimplePropertyAttribute(name = "ExprTran")
    public LocaleString getLocaleExprTran() {
        this.setResNull(this.exprTran);
        return this.exprTran;
    }

    @KSMethod
    @SimplePropertyAttribute
    public LocaleString getDescription() {
        this.setResNull(this.description);
        return this.description;
    }

    public void setDescription(LocaleString description) {
        // Clears the resource data of the old description, not of the one being assigned.
        this.setResNull(this.description);
        this.description = description;
    }

    @KSMethod
    public String getExprDesc() {
        this.setResNull(this.description);
        this.setResNull(this.exprTran);
        String handDesc = this.description.toString();
        if (StringUtils.isNotBlank(handDesc)) {
            return handDesc;
        } else {
            // Example: with a blank description and a blank translation, the raw expression is
            // returned, and that may be null.
            return this.exprTran != null && StringUtils.isNotBlank(this.exprTran.toString()) ? this.exprTran.toString() : this.expression;
        }
    }

    @SdkInternal
    public void check(MainEntityType mainType, CheckPoint checkPoint, CheckResult checkResult) {
        String exp = this.getExpression();
        // A null or blank expression adds no messages.
        if (!StringUtils.isBlank(exp)) {
            String[] vars = FormulaEngine.extractVariables(exp);

            for (String var : vars) {
                // Every unresolved variable adds its own error, built from both the expression and
                // the variable name, and the loop does not stop at the first one.
                if (RowDataModel.findProperty(mainType, var) == null) {
                    String errMessage = String.format(ResManager.loadKDString("表达式%1$s，包含了未知变量%2$s", "CRFormula_0", "bos-entity-metadata", new Object[0]), exp, var);
                    checkResult.addErrorMessage(checkPoint, errMessage);
                }
            }

        }
    }

    /**
     * Accepts null and does nothing in that case, so callers can pass fields that were set to
     * null.
     */
    private void setResNull(LocaleString ls) {
        if (ls != null) {
            ls.setResourceId(null);
            ls.setResName(null);
        }

    }
}
