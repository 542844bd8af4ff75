package org.torvaria.pxfoundation;

import java.lang.reflect.InvocationTargetException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Method name and arguments, resolved by name against whatever target is passed at validation or
 * invocation time.
 */
public class PXInvocation {

private static final Log LOG = LogFactory.getLog(PXInvocation.class);

private String _methodName;
private Object[] _args;

/**
 * Construct a new PXInvocation.
 *
 * @param methodName
 * @param args
 */
public PXInvocation(String methodName, Object[] args) {
	if (methodName != null) {
		_methodName = methodName;
		// The array is kept as given, not copied, and may be null; later changes to it show
		// through.
		_args = args;
	}
	else {
		String aMessage = "PXInvocation does not accept null methodname";
		throw new IllegalArgumentException(aMessage);
	}
}

/**
 * Answer the name of the method to invoke.
 *
 * @return _methodName
 */
public String getMethodName() {
	return _methodName;
}

/**
 * Answer an array of objects representing the arguments to pass
 * to the method.
 *
 * @return _args
 */
public Object[] getArgs() {
	return _args;
}

/**
 * @return a String $className[$_methodName,$_args]
 */
public String toString() {
	StringBuffer toStringBuffer = new StringBuffer();
	toStringBuffer.append(PXObjectUtility.getUnqualifiedClassName(this));
	toStringBuffer.append("[");
	toStringBuffer.append(_methodName + ",");
	// Concatenating the array prints its identity string, not its elements.
	toStringBuffer.append(_args + "]");
	return toStringBuffer.toString();
}

/**
 * Check that the method described by this invocation can be computed
 * against the given target.
 *
 * @param target   The object to tentatively compute the method against;  must be
 *                  non-null.
 * @exception NoSuchMethodException if the described method cannot be invoked on the given target.
 */
public void validateMethod(Object target) throws NoSuchMethodException {
	// Lookup is by name and the given arguments; a null answer means no match on this target.
	if (PXObjectUtility.getMethod(_methodName, _args, target) == null) {
		String aMessage = "No method named '" + _methodName + "' with arg: " + _args
			+ " on target: " + target;
		throw new NoSuchMethodException(aMessage);
	}
}

/**
 * Answer the result of invoking the described method on the given target.
 *
 * @param target   The object to invoke the method on;  must be non-null.
 * @return The result of the computation.
 * @exception NoSuchMethodException If the described method is not available
 *                                  on the given target.
 * @exception InvocationTargetException If the underlying method throws an exception.
 */
public Object invoke(Object target) throws NoSuchMethodException, InvocationTargetException {
	// Resolved again here, independent of validateMethod, so validating first is not required.
	return PXObjectUtility.invokeTargetMethod(_methodName, _args, target);
}

}
