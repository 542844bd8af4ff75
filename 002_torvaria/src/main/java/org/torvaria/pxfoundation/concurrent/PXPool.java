/*
 * Bounded object pool whose semaphore permits cap how many items can be checked out at once.
 * Getters take permits first and then call doGet, which reuses the most recently returned item or
 * calls the subclass's createObject. Checked-out items sit in _busy; a return is accepted only for
 * an item found there, and only then is a permit released. Permits and the two collections
 * therefore stay in step, provided callers hand back exactly what they took.
 */
package org.torvaria.pxfoundation.concurrent;

import java.util.ArrayList;
import java.util.HashSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class PXPool {

    //
    // Member Methods
    //

    public PXPool(int maximumCount) {
        // maximumCount must be positive, because PXSemaphore rejects a count of zero or less.
        _available = new PXSemaphore(maximumCount);
    }

    public Object getItem()
        throws InterruptedException {
        Object anObject = null;

        _available.acquire(1);
        anObject = doGet();

        return anObject;
    }

    public Object getItem(long milliseconds)
        throws InterruptedException {
        Object anObject = null;

        // When no permit frees up within the timeout, no item is produced and null comes back.
        if (_available.attempt(1, milliseconds))
            anObject = doGet();

        return anObject;
    }

    public Object[] getItems(int anItemCount)
        throws InterruptedException {
        Object[] someObjects = null;

        if (anItemCount > 0 && anItemCount <= _available._totalPermits) {
            // All permits are taken together, so a batch never holds part of its items while it
            // waits. A count <= 0 or above the pool's maximum returns null.
            _available.acquire(anItemCount);
            someObjects = doGets(anItemCount);
        }

        return someObjects;
    }

    public Object[] getItems(int anItemCount, long milliseconds)
        throws InterruptedException {
        Object[] someObjects = null;

        // A count above the pool's maximum is refused inside attempt, which returns false, so null
        // comes back here too.
        if (anItemCount > 0 &&
            _available.attempt(anItemCount, milliseconds))
            someObjects = doGets(anItemCount);

        return someObjects;
    }

    public boolean returnItem(Object anObject) {
        boolean success = false;

        if (anObject != null) {
            // Returning an item that is not checked out, such as one returned twice, fails without
            // releasing a permit.
            if (doReturn(anObject)) {
                _available.release(1);
                success = true;
            }
        } else {
            LOG.warn("attempt to return null item");
        }

        return success;
    }

    public boolean returnItems(Object[] someObjects) {
        boolean success = false;

        if (someObjects != null && someObjects.length > 0) {
            success = true;

            for (int index = 0; index < someObjects.length; index ++) {
                // Each item is handled on its own, so valid items still free their permits even
                // when others in the batch fail and the overall result is false.
                if (doReturn(someObjects[index]))
                    _available.release(1);
                else
                    success = false;
            }
        } else {
            LOG.warn("attempt to return no items");
        }

        return success;
    }

    //
    // Protected Methods
    //

    protected synchronized Object doGet() {
        Object anObject = null;

        if (_items.size() > 0)
            anObject = _items.remove(_items.size() - 1);
        else
            anObject = createObject();

        // Recording the item as busy is what lets doReturn accept it later.
        _busy.add(anObject);

        return anObject;
    }

    protected synchronized Object[] doGets(int anItemCount) {
        Object[] someObjects = null;

        if (anItemCount > 0) {
            someObjects = new Object[anItemCount];

            for (int index = 0; index < anItemCount; index ++)
                someObjects[index] = doGet();
        }

        return someObjects;
    }

    protected synchronized boolean doReturn(Object anObject) {
        boolean success = false;

        if (_busy.remove(anObject)) {
            _items.add(anObject);
            success = true;
        }

        return success;
    }

    protected abstract Object createObject();

    //
    // Member Variables
    //

    protected final PXSemaphore _available;
    protected ArrayList _items = new ArrayList();
    protected HashSet _busy = new HashSet();

    //
    // Class Logging
    //

    private static final Log LOG =
        LogFactory.getLog(PXPool.class);
}
