package org.torvaria.pxfoundation;

import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * An iterator on the set of integers within a given interval.
 */
public class PXIntegerIterator implements Iterator {

private static final Log LOG = LogFactory.getLog(PXIntegerIterator.class);

private int _lastValue;
private int _currentIndex = 0;

/**
 * Construct a new iterator on the given number of values [0, numValues).
 *
 * @param numValues_   The number of values.
 */
public PXIntegerIterator(int numValues_) {
	// Zero is allowed and yields an empty iterator; only negatives are rejected.
	if (numValues_ >= 0) {
		_lastValue = numValues_ - 1;
	}
	else {
		String aMessage = "numValues must be > 0";
		throw new IllegalArgumentException(aMessage);
	}
}

/**
 * Answer whether or not the iterator has another element.
 *
 * @return boolean    Whether or not the iterator has another element.
 */
public boolean hasNext() {
	return _currentIndex <= _lastValue;
}

/**
 * @return Object
 */
public Object next() {
	// No end check: calling past the end keeps counting instead of throwing
	// NoSuchElementException.
	return new Integer(_currentIndex++);
}

/**
 * Not implemented.
 * @exception UnsupportedOperationException
 */
public void remove() {
	throw new UnsupportedOperationException();
}

}
