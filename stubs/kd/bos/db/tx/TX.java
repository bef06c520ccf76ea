/*
 * Stand-in for the host platform's transaction control: requiresNew opens a transaction of its
 * own on the stand-in's database, used by the thread's statements until its handle is closed.
 */
package kd.bos.db.tx;

import kd.bos.stub.Database;

public final class TX {

    private TX() {
    }

    public static TXHandle requiresNew() {
        return new TXHandle(Database.begin());
    }
}
