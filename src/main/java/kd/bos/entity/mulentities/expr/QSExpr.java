/*
 * An expression of a multi-entity query, kept by its id. Expressions of the same kind are equal
 * here; a subclass adds what it holds to the comparison.
 */
package kd.bos.entity.mulentities.expr;

import java.io.Serializable;

public abstract class QSExpr implements Serializable {
    private static final long serialVersionUID = 1L;

    public abstract String getId();

    public abstract void setId(String id);

    @Override
    public boolean equals(Object o) {
        return o != null && getClass() == o.getClass();
    }

    @Override
    public int hashCode() {
        return getClass().getName().hashCode();
    }
}
