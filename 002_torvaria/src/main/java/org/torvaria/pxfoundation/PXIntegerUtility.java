package org.torvaria.pxfoundation;

public class PXIntegerUtility {

private PXIntegerUtility() {
}

/**
 * Answer a Integer representing the <code>target</code> incremented by the
 * given <code>summand</code>, or <code>null</code> if the target is
 * <code>null</code>.
 *
 * @param target    The value to increment.
 * @param summand   The delta.
 * @return Integer
 */
public static Integer add(Integer target, int summand) {
	Integer add = null;
	if (target != null) {
		// The int sum wraps on overflow, e.g. Integer.MAX_VALUE + 1 gives Integer.MIN_VALUE.
		add = new Integer(target.intValue() + summand);
	}
	return add;
}

}
