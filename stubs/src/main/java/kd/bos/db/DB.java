/*
 * Stand-in for the platform's database access: runs SQL through JDBC on the database named by the
 * system property db.url, an in-memory H2 database by default. Every route uses that database.
 * The first connection runs the classpath script schema.sql. A statement runs in the current
 * thread's transaction (kd.bos.db.tx.TX) when there is one, else on a connection of its own.
 */
package kd.bos.db;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.db.tx.TX;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

public final class DB {
    private static final String DEFAULT_URL = "jdbc:h2:mem:bos;MODE=PostgreSQL;DB_CLOSE_DELAY=-1";
    private static final AtomicLong LAST_ID = new AtomicLong(System.currentTimeMillis() << 12);
    private static boolean schemaDone;

    private DB() {
    }

    public static <T> T query(DBRoute route, String sql, ResultSetHandler<T> handler) {
        return query(route, sql, new Object[0], handler);
    }

    public static <T> T query(DBRoute route, SqlBuilder sql, ResultSetHandler<T> handler) {
        return query(route, sql.sql.toString(), sql.params.toArray(), handler);
    }

    /** The values are bound to the "?" marks in order; a SqlParameter binds its value with its type. */
    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        Connection tx = TX.connection();
        try (Connection own = tx == null ? connect() : null;
                PreparedStatement ps = (tx == null ? own : tx).prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                if (params[i] instanceof kd.bos.dataentity.SqlParameter) {
                    kd.bos.dataentity.SqlParameter param = (kd.bos.dataentity.SqlParameter) params[i];
                    ps.setObject(i + 1, param.getValue(), param.getDbType());
                } else {
                    ps.setObject(i + 1, params[i]);
                }
            }
            try (ResultSet rs = ps.executeQuery()) {
                return handler.handle(rs);
            }
        } catch (SQLException e) {
            throw new KDException(e, BosErrorCode.sQL, e.getMessage());
        }
    }

    /** A new id, larger than every id this process gave before. */
    public static long genGlobalLongId() {
        return LAST_ID.incrementAndGet();
    }

    /** A new connection to the database; the first one runs schema.sql. */
    public static synchronized Connection connect() throws SQLException {
        Connection con = DriverManager.getConnection(System.getProperty("db.url", DEFAULT_URL));
        if (!schemaDone) {
            try (InputStream in = DB.class.getResourceAsStream("/schema.sql"); Statement st = con.createStatement()) {
                for (String statement : new String(in.readAllBytes(), StandardCharsets.UTF_8).split(";")) {
                    if (!statement.isBlank()) {
                        st.execute(statement);
                    }
                }
            } catch (IOException e) {
                throw new SQLException(e);
            }
            schemaDone = true;
        }
        return con;
    }
}
