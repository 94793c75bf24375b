/*
 * Stand-in for the platform's distributed lock: a lock by name, held by one caller of the cluster
 * at a time. This process is the only node, so a lock is this process's reentrant lock of that
 * name.
 */
package kd.bos.dlock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public final class DLock {
    private static final Map<String, ReentrantLock> LOCKS = new ConcurrentHashMap<>();

    private final ReentrantLock lock;

    private DLock(ReentrantLock lock) {
        this.lock = lock;
    }

    public static DLock create(String name) {
        return new DLock(LOCKS.computeIfAbsent(name, k -> new ReentrantLock()));
    }

    /** The fast mode only changes how the cluster keeps the lock; one process has nothing to change. */
    public DLock fastMode() {
        return this;
    }

    public boolean tryLock() {
        return lock.tryLock();
    }

    public void lock() {
        lock.lock();
    }

    public void unlock() {
        lock.unlock();
    }
}
