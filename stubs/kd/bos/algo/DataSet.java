package kd.bos.algo;

import java.util.Iterator;

/**
 * Stand-in for the platform's DataSet: the rows of a query, read once.
 */
public class DataSet implements AutoCloseable {

    private final Iterator<Row> rows;

    public DataSet(Iterator<Row> rows) {
        this.rows = rows;
    }

    public boolean hasNext() {
        return rows.hasNext();
    }

    public Row next() {
        return rows.next();
    }

    @Override
    public void close() {
        // the rows are already read; nothing stays open
    }
}
