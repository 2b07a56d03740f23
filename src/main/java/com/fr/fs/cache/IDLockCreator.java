/*
 * Hands out one object per id and counts its holders, so the map entry is dropped when the last
 * holder releases it. Each getIDLock must be paired with a releaseIDLock on the same thread: the
 * thread-local records which id that thread took, and release takes no argument.
 */
package com.fr.fs.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * 按id分配锁对象：同一id的所有线程拿到同一个锁，无人持有时丢弃
 */
public class IDLockCreator {
    private final Map<Long, IDLock> locks = new HashMap<Long, IDLock>();
    private final ThreadLocal<Long> heldID = new ThreadLocal<Long>();

    public synchronized Object getIDLock(long id) {
        IDLock lock = locks.get(id);
        if (lock == null) {
            lock = new IDLock();
            locks.put(id, lock);
        }
        // holders counts get calls that have not yet been released. For example, two threads take
        // id 7, giving a count of 2; the first release leaves 1, and the second removes the entry.
        lock.holders++;
        heldID.set(id);
        return lock;
    }

    /**
     * 释放当前线程持有的锁
     */
    public synchronized void releaseIDLock() {
        Long id = heldID.get();
        // A thread that holds no id returns at once, so extra release calls do nothing.
        if (id == null) {
            return;
        }
        heldID.remove();
        IDLock lock = locks.get(id);
        // Removing the entry at zero keeps the map from growing with every id ever locked.
        if (--lock.holders == 0) {
            locks.remove(id);
        }
    }

    private static class IDLock {
        private int holders;
    }
}
