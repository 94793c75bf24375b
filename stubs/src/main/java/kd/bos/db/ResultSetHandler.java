/*
 * Stand-in for the platform's result handler: turns the rows of a query into the caller's value.
 */
package kd.bos.db;

import java.sql.ResultSet;
import java.sql.SQLException;

@FunctionalInterface
public interface ResultSetHandler<T> {
    T handle(ResultSet rs) throws SQLException;
}
