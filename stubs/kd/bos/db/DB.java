/*
 * Stand-in for the host platform's SQL access: runs the SQL as written on the stand-in's one
 * in-memory H2 database (kd.bos.stub.Database), whatever the route. Parameters are SqlParameter
 * or plain values, bound in order to the "?" marks.
 */
package kd.bos.db;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.stub.Database;

public class DB {

    private DB() {
    }

    public static <T> T query(DBRoute route, String sql, ResultSetHandler<T> handler) {
        return Database.query(sql, null, handler);
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        return Database.query(sql, params, handler);
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return Database.dataSet(algoKey, sql, null);
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        return Database.dataSet(algoKey, sql, params);
    }

    /** Runs one statement; gives the number of rows it changed. */
    public static int execute(DBRoute route, String sql, Object[] params) {
        return Database.run(sql, params, statement -> statement.executeUpdate());
    }

    /** Runs one statement once per parameter array; gives the rows changed by each. */
    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> params) {
        return Database.run(sql, null, statement -> {
            for (Object[] one : params) {
                Database.bind(statement, one);
                statement.addBatch();
            }
            return statement.executeBatch();
        });
    }
}
