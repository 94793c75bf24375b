/*
 * Stand-in for the data-entity layer's SqlParameter: one value bound to a "?" of a SQL text, with
 * its java.sql.Types code and, optionally, the name of the column it is compared with.
 */
package kd.bos.dataentity;

import java.io.Serializable;

public class SqlParameter implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final int dbType;
    private final Object value;

    public SqlParameter(int dbType, Object value) {
        this(null, dbType, value);
    }

    public SqlParameter(String name, int dbType, Object value) {
        this.name = name;
        this.dbType = dbType;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public int getDbType() {
        return dbType;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return (name == null ? "" : name + "=") + value;
    }
}
