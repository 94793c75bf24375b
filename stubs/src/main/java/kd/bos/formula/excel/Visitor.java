/*
 * Stand-in for the formula engine's Visitor: called with each node of a parsed expression, see
 * Expr.accept.
 */
package kd.bos.formula.excel;

public interface Visitor {
    void visit(Expr expr);
}
