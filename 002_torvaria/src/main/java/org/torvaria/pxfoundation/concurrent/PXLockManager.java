/*
 * Reentrant locks keyed by arbitrary objects, where each key maps to the owning thread and a hold
 * count in one shared map. tryLock grants a free key, or a key whose owner thread has died, to the
 * caller, and raises the count when the caller already holds it. lock polls tryLock at a fixed
 * interval until it succeeds or the timeout runs out. Every successful lock must be balanced by an
 * unlock from the same thread, and the key is freed only when the count returns to zero.
 */
package org.torvaria.pxfoundation.concurrent;

import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.torvaria.pxfoundation.PXObjectUtility;

public class PXLockManager {

    //
    // Inner Classes
    //

    private static final class LockEntry {

        //
        // Member Methods
        //

        protected LockEntry(Thread owner) {
            // An entry is created only when a lock is first granted, so it starts holding one
            // acquisition.
            _owner = owner;
            _count = 1;
        }

        //
        // String Methods
        //

        public String toString() {
            StringBuffer toStringBuffer = new StringBuffer();
            toStringBuffer.append(PXObjectUtility.getUnqualifiedClassName(this));
            toStringBuffer.append("[");
            toStringBuffer.append("thread=");
            toStringBuffer.append(_owner);
            toStringBuffer.append(", count=");
            toStringBuffer.append(_count);
            toStringBuffer.append("]");
            return toStringBuffer.toString();
        }

        //
        // Member Variables
        //

        protected Thread _owner;

        protected int _count;

        //
        // Class Logging
        //

        private static final Log LOG =
            LogFactory.getLog(LockEntry.class);
    }

    //
    // Member Methods
    //

    public PXLockManager() {
    }

    /**
     * A null key returns false at once; a non-positive milliseconds value, such as TIMEOUT_NONE,
     * polls with no limit.
     */
    public boolean lock(Object key,
                        long milliseconds) throws InterruptedException {
        long count = 0;
        boolean locked = false;

        if (key != null) {
            while (!(locked = tryLock(key))) {
                Thread.sleep(WAIT_SLEEP_TIME);

                if (milliseconds > 0) {
                    // Time is counted in whole sleep steps rather than by the clock, so 250 ms
                    // fails after the third sleep, once count reaches 300.
                    count += WAIT_SLEEP_TIME;

                    if (count >= milliseconds)
                        break;
                }
            }
        }

        return locked;
    }

    public synchronized boolean tryLock(Object key) {
        boolean locked = false;

        if (key != null) {
            LockEntry entry = (LockEntry)_lockMap.get(key);

            // A lock held by a thread that has ended is taken over, so an owner that dies without
            // unlocking does not block the key forever.
            if (entry == null || !entry._owner.isAlive()) {
                // if we're locking something new, or if the
                // previous owner is dead, put in a new entry
                _lockMap.put(key, new LockEntry(Thread.currentThread()));
                locked = true;

                if (entry != null && !entry._owner.isAlive()) {
                    LOG.info(new StringBuffer().
                             append("dead Thread detected: ").
                             append(entry._owner).
                             toString());
                }
            } else if (entry._owner == Thread.currentThread()) {
                // if the current Thread is the locker,
                // just increment the count
                entry._count ++;
                locked = true;
            }
        }

        return locked;
    }

    public synchronized boolean unlock(Object key)
        throws IllegalArgumentException {
        boolean unlocked = false;

        if (key != null) {
            LockEntry entry = (LockEntry)_lockMap.get(key);

            // A null key returns false, but a key that is unlocked or held by another thread
            // throws instead.
            if (entry != null && entry._owner == Thread.currentThread()) {
                entry._count --;

                // The entry stays until every nested lock has been matched, e.g. two locks then
                // one unlock leaves count 1 and the key still held.
                if (entry._count == 0)
                    _lockMap.remove(key);

                unlocked = true;
            } else {
                throw new IllegalArgumentException(
                    "attempt by Thread to unlock key it doesn't have locked");
            }
        }

        return unlocked;
    }

    //
    // String Method
    //

    public synchronized String toString() {
        StringBuffer toStringBuffer = new StringBuffer();
        toStringBuffer.append(PXObjectUtility.getUnqualifiedClassName(this));
        toStringBuffer.append("[");
        toStringBuffer.append(_lockMap.entrySet());
        toStringBuffer.append("]");
        return toStringBuffer.toString();
    }

    //
    // Constants
    //

    public static final long TIMEOUT_NONE = 0;

    //
    // Member Variables
    //

    private HashMap _lockMap = new HashMap();

    //
    // Class Constants
    //

    private static final int WAIT_SLEEP_TIME = 100;

    //
    // Class Logging
    //

    private static final Log LOG =
        LogFactory.getLog(PXLockManager.class);
}
