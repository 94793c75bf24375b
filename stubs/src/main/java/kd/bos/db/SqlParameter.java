/*
 * Stand-in for the platform's named SQL parameter: a value bound with its java.sql.Types type.
 * It is the data-entity layer's SqlParameter under the database layer's name.
 */
package kd.bos.db;

public class SqlParameter extends kd.bos.dataentity.SqlParameter {
    private static final long serialVersionUID = 1L;

    public SqlParameter(String name, int dbType, Object value) {
        super(name, dbType, value);
    }
}
