/*
 * Stand-in for the host platform's data set: rows read once, in order.
 */
package kd.bos.algo;

public interface DataSet extends AutoCloseable {

    @Override
    void close();
}
