/*
 * Releases every distributed lock in the given list once the database transaction finishes,
 * whether it commits or rolls back, so the locks stay held for the whole transaction.
 */
package kd.fi.cas.listener;

import java.util.List;

import kd.bos.db.tx.CommitListener;
import kd.bos.dlock.DLock;

public class UnlockCommitListener implements CommitListener {
    /**
     * Kept by reference, not copied.
     */
    private final List<DLock> lockedList;

    public UnlockCommitListener(List<DLock> lockSuccessList){
        this.lockedList = lockSuccessList;
    }

    @Override
    public void onCommitted() {
        if(!lockedList.isEmpty()){
            for (DLock lock : lockedList) {
                lock.unlock();
            }
        }
    }

    @Override
    public void onRollbacked() {
        if(!lockedList.isEmpty()){
            for (DLock lock : lockedList) {
                lock.unlock();
            }
        }
    }
}
