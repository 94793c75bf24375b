/*
 * An expression that holds a single identifier text, with a lazily generated id as its primary
 * key. That text is what toString returns and what equality compares.
 */
package kd.bos.entity.mulentities.expr;

import java.util.Objects;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.sdk.annotation.ScriptDeprecated;

@ScriptDeprecated
public class QSIdentifierExpr extends QSExpr {

    private String id;

    private String expr = "";

    /**
     * The no-argument form leaves expr as an empty string, not null.
     */
    public QSIdentifierExpr() {
    }

    public QSIdentifierExpr(String expr) {
        this.expr = expr;
    }

    @Override
    @SimplePropertyAttribute(isPrimaryKey = true)
    public String getId() {
        if (StringUtils.isBlank(id)) {
            id = Long.toString(DB.genGlobalLongId());
        }
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @SimplePropertyAttribute
    public String getExpr() {
        return expr;
    }

    public void setExpr(String expr) {
        this.expr = expr;
    }

    /**
     * Returns the raw text, so an expr of a.b prints as a.b.
     */
    @Override
    public String toString() {
        return expr;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // Equal objects must also pass the superclass equality check before their texts are
        // compared.
        if (!super.equals(o)) {
            return false;
        }
        QSIdentifierExpr that = (QSIdentifierExpr) o;
        return expr.equals(that.expr);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), expr);
    }
}
