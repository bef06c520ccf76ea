/*
 * Stand-in for the host platform's distributed lock: a named lock held by one owner at a time
 * within this process.
 */
package kd.bos.dlock;

import java.util.concurrent.locks.ReentrantLock;

public class DLock {

    private final ReentrantLock lock = new ReentrantLock();
    private final String key;

    public DLock(String key) {
        this.key = key;
    }

    public boolean tryLock() {
        return lock.tryLock();
    }

    public boolean isLocked() {
        return lock.isLocked();
    }

    public void unlock() {
        if (lock.isHeldByCurrentThread()) {
            lock.unlock();
        }
    }
}
