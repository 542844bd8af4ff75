/*
 * Counting semaphore built on the object's monitor: acquire blocks until enough permits are free,
 * attempt waits at most a given time, and release gives permits back and wakes the waiters. The
 * free count never goes below zero or above the total fixed at construction. Requests for zero
 * permits or more than the total are logged and not granted.
 */
package org.torvaria.pxfoundation.concurrent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PXSemaphore {

    //
    // Member Methods
    //

    public PXSemaphore(long permits) {
        if (permits > 0) {
            _totalPermits = permits;
            _currentPermits = _totalPermits;
        } else {
            String aMessage = "permits must be > 0";
            throw new IllegalArgumentException(aMessage);
        }
    }

    public synchronized void release(int releaseCount) {
        // Releases that would push the free count above the total are rejected, e.g. releasing 2
        // with total 5 and 4 free.
        if (releaseCount > 0 &&
            releaseCount + _currentPermits <= _totalPermits) {
            _currentPermits += releaseCount;
            // Wakes every waiter; each rechecks the count in its loop.
            notifyAll();
        } else {
            LOG.warn("attempt to release invalid number of permits");
        }
    }

    public void acquire(int acquisitionCount) throws InterruptedException {
        if (acquisitionCount > 0 &&
            acquisitionCount <= _totalPermits) {
            // Checking the interrupt flag before taking the monitor lets an already interrupted
            // thread fail fast without waiting.
            if (Thread.interrupted())
                throw new InterruptedException();

            synchronized (this) {
                try {
                    // The loop rechecks after each wakeup because notifyAll wakes every waiter
                    // while only some may find enough permits.
                    while (_currentPermits < acquisitionCount)
                        wait();

                    _currentPermits -= acquisitionCount;
                } catch (InterruptedException aCause) {
                    // An interrupted waiter may have consumed a wakeup, so it hands one on to
                    // another waiter before rethrowing.
                    notify();
                    throw aCause;
                }
            }
        } else {
            // An invalid count returns normally without taking any permits, so callers cannot tell
            // this case from success by the return alone.
            LOG.warn("attempt to acquire invalid number of permits");
        }
    }

    public boolean attempt(int acquisitionCount,
                           long milliseconds) throws InterruptedException {
        if (acquisitionCount > 0 &&
            acquisitionCount <= _totalPermits) {
            long now, start;

            if (Thread.interrupted())
                throw new InterruptedException();

            synchronized (this) {
                if (_currentPermits >= acquisitionCount) {
                    _currentPermits -= acquisitionCount;
                    return true;
                } else if (milliseconds <= 0) {
                    return false;
                } else {
                    try {
                        start = System.currentTimeMillis();

                        // waitTime is the time left before the deadline; with 500 ms starting at
                        // 1000, a wake at 1300 without enough permits waits 200 more.
                        for (long waitTime = milliseconds; ; waitTime = (start + milliseconds) - now) {
                            wait(waitTime);

                            if (_currentPermits >= acquisitionCount) {
                                _currentPermits -= acquisitionCount;
                                return true;
                            }

                            now = System.currentTimeMillis();

                            // The deadline check runs before the next wait, so wait is never
                            // called with zero, which would block without limit.
                            if ((start + milliseconds) - now <= 0)
                                return false;
                        }
                    } catch (InterruptedException aCause) {
                        notify();
                        throw aCause;
                    }
                }
            }
        } else {
            LOG.warn("attempt to acquire invalid number of permits");
            return false;
        }
    }

    //
    // Member Variables
    //

    protected long _totalPermits;

    protected long _currentPermits;

    //
    // Class Logging
    //

    private static final Log LOG =
        LogFactory.getLog(PXSemaphore.class);
}
