package org.torvaria.pxfoundation;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * LinkedList capped at _maxElements. Inserting at an index or at the front evicts the tail;
 * appending at capacity is refused.
 */
public class PXFixedDepthList extends LinkedList {

private static final Log LOG = LogFactory.getLog(PXFixedDepthList.class);

private int _maxElements;

public PXFixedDepthList(int maxElements) {
	if (maxElements < 0) {
		throw new IllegalArgumentException("");
	}
	_maxElements = maxElements;
}

public int getMaxElements() {
	return _maxElements;
}

/**
 * Move the element at the given index to the head of the list.
 *
 * @param index The index of the element to move to the head of the list.
 */
public void moveFirst(int index) {
	if (index > -1 && index < size()) {
		Object anElement = remove(index);
		super.addFirst(anElement);
	}
	else {
		throw new ArrayIndexOutOfBoundsException(index);
	}
}

/**
 * With a cap of 0 the inserted element is removed again at once.
 */
public void add(int index, Object element) {
	super.add(index, element);
	if (size() > _maxElements) {
		removeLast();
	}
}

public boolean add(Object element) {
	boolean add = false;
	// At capacity the element is dropped and false is answered.
	if (size() < _maxElements) {
		add = super.add(element);
	}
	return add;
}

public boolean addAll(Collection collection) {
	boolean addAll = false;
	if (size() < _maxElements && collection != null) {
		Iterator anElementIterator = collection.iterator();
		while (size() < _maxElements && anElementIterator.hasNext()) {
			if (super.add(anElementIterator.next())) {
				addAll = true;
			}
		}
	}
	return addAll;
}

public boolean addAll(int index, Collection collection) {
	boolean addAll = false;
	if (collection != null) {
		Iterator anElementIterator = collection.iterator();
		while (anElementIterator.hasNext()) {
			// Each element goes in after the one before, keeping the collection's order. Each
			// insert may evict the tail, and the index never passes the end.
			add(index, anElementIterator.next());
			index = Math.min(index + 1, size());
			addAll = true;
		}
	}
	return addAll;
}

public void addFirst(Object element) {
	super.addFirst(element);
	if (size() > _maxElements) {
		removeLast();
	}
}

/**
 * Routed through add so the append cap applies.
 */
public void addLast(Object element) {
	add(element);
}

public String toString() {
	StringBuffer aBuffer = new StringBuffer("PXFixedDepthList@");
	aBuffer.append(Integer.toHexString(this.hashCode()));
	aBuffer.append("[maxElements=");
	aBuffer.append(_maxElements);
	aBuffer.append(']');
	return aBuffer.toString();
}

}
