/*
 * Holds one row of a query condition: an optional left parenthesis, a left expression, a
 * comparison operator, a right expression, a right parenthesis and the logical operator that links
 * it to the next row. Each getter carries a property attribute so the row can be described as
 * metadata, with a lazily generated id as its primary key. QuerySourceJoinRelation gathers these
 * rows in its condition list.
 */
package kd.bos.entity.mulentities;

import java.io.Serializable;
import java.util.Objects;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.entity.mulentities.expr.QSExpr;
import kd.sdk.annotation.ScriptDeprecated;

@ScriptDeprecated
public class QSConditionRow implements Serializable {

    private static final long serialVersionUID = 2467809087559690307L;

    /**
     * id
     */
    private String id;

    /**
     * 左括号
     */
    private String leftParenthesis = "";

    /**
     * 左表达式
     */
    private QSExpr leftItem;

    /**
     * 比较操作
     */
    private String compareOp = "";

    /**
     * 右表达式
     */
    private QSExpr rightItem;

    /**
     * 右括号
     */
    private String rightParenthesis = "";

    /**
     * 逻辑操作
     */
    private String logicOp = "AND";

    /**
     * This getter is the primary-key property. When id is null, empty or whitespace, it draws a
     * global long id from DB and stores it, so later calls return the same value until setId
     * replaces it.
     */
    @SimplePropertyAttribute(isPrimaryKey = true)
    public String getId() {
        if (StringUtils.isBlank(id)) {
            id = Long.toString(DB.genGlobalLongId());
        }
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @SimplePropertyAttribute
    @DefaultValueAttribute("")
    public String getLeftParenthesis() {
        return leftParenthesis;
    }

    public void setLeftParenthesis(String leftParenthesis) {
        this.leftParenthesis = leftParenthesis;
    }

    @ComplexPropertyAttribute
    public QSExpr getLeftItem() {
        return leftItem;
    }

    public void setLeftItem(QSExpr leftItem) {
        this.leftItem = leftItem;
    }

    @SimplePropertyAttribute
    public String getCompareOp() {
        return compareOp;
    }

    public void setCompareOp(String compareOp) {
        this.compareOp = compareOp;
    }

    @ComplexPropertyAttribute
    public QSExpr getRightItem() {
        return rightItem;
    }

    public void setRightItem(QSExpr rightItem) {
        this.rightItem = rightItem;
    }

    @SimplePropertyAttribute
    @DefaultValueAttribute("")
    public String getRightParenthesis() {
        return rightParenthesis;
    }

    public void setRightParenthesis(String rightParenthesis) {
        this.rightParenthesis = rightParenthesis;
    }

    /**
     * This operator joins this row to the following row; the attribute declares AND as its default
     * value.
     */
    @SimplePropertyAttribute
    @DefaultValueAttribute("AND")
    public String getLogicOp() {
        return logicOp;
    }

    public void setLogicOp(String logicOp) {
        this.logicOp = logicOp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        QSConditionRow that = (QSConditionRow) o;
        // Equality uses only the two expressions and the two operators. The id and both
        // parentheses are ignored, so rows that differ only in grouping compare equal.
        return
            Objects.equals(leftItem, that.leftItem) &&
                Objects.equals(compareOp, that.compareOp) &&
                Objects.equals(rightItem, that.rightItem) &&
                Objects.equals(logicOp, that.logicOp);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, which keeps the hash consistent with
        // equals.
        return Objects.hash(leftItem, compareOp, rightItem, logicOp);
    }
}
