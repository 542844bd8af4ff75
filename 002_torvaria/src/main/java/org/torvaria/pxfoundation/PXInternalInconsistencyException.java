package org.torvaria.pxfoundation;

/**
 * The root of a family of exceptions relating to an internal inconsistency.
 */
public class PXInternalInconsistencyException extends RuntimeException {

/**
 * @param message The message associated with this exception.
 */
public PXInternalInconsistencyException(String message) {
	super(message);
}

}
