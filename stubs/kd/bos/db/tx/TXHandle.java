/*
 * Stand-in for the host platform's transaction handle: closing it commits the transaction.
 */
package kd.bos.db.tx;

import java.sql.Connection;

import kd.bos.stub.Database;

public class TXHandle implements AutoCloseable {

    private final Connection connection;

    TXHandle(Connection connection) {
        this.connection = connection;
    }

    @Override
    public void close() {
        Database.end(connection);
    }
}
