/*
 * Stand-in for the platform's transaction scopes: requiresNew() starts a transaction of its own on
 * a new connection; DB runs the thread's statements in it until its handle is closed.
 */
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.Deque;

import kd.bos.db.DB;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

public final class TX {
    static final ThreadLocal<Deque<Connection>> OPEN = ThreadLocal.withInitial(ArrayDeque::new);

    private TX() {
    }

    public static TXHandle requiresNew() {
        try {
            Connection con = DB.connect();
            con.setAutoCommit(false);
            OPEN.get().push(con);
            return new TXHandle(con);
        } catch (SQLException e) {
            throw new KDException(e, BosErrorCode.sQL, e.getMessage());
        }
    }

    /** The connection of the thread's innermost open transaction, null when there is none. */
    public static Connection connection() {
        return OPEN.get().peek();
    }
}
