/*
 * Stand-in for the platform's named SQL parameter: a value bound with its java.sql.Types type.
 */
package kd.bos.db;

public class SqlParameter {
    final String name;
    final int dbType;
    final Object value;

    public SqlParameter(String name, int dbType, Object value) {
        this.name = name;
        this.dbType = dbType;
        this.value = value;
    }
}
