/*
 * Stand-in for the platform's algo DataSet: the rows a query returns, read once in order; it is
 * closed when read.
 */
package kd.bos.algo;

import java.util.Iterator;

public interface DataSet extends Iterator<Row>, Iterable<Row>, AutoCloseable {
    @Override
    default Iterator<Row> iterator() {
        return this;
    }

    @Override
    void close();
}
