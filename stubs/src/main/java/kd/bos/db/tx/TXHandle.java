/*
 * Stand-in for the platform's transaction handle: closing it commits its transaction and ends it.
 */
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

public class TXHandle implements AutoCloseable {
    private final Connection con;

    TXHandle(Connection con) {
        this.con = con;
    }

    @Override
    public void close() {
        TX.OPEN.get().remove(con);
        try (Connection c = con) {
            c.commit();
        } catch (SQLException e) {
            throw new KDException(e, BosErrorCode.sQL, e.getMessage());
        }
    }
}
