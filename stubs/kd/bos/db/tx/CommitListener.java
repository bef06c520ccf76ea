/*
 * Stand-in for the host platform's transaction listener: told when a transaction commits or rolls back.
 */
package kd.bos.db.tx;

public interface CommitListener {

    void onCommitted();

    void onRollbacked();
}
