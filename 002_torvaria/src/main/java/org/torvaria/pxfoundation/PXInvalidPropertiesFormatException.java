/*
 * IOException for malformed properties input, created from either a message or an underlying
 * cause.
 */
package org.torvaria.pxfoundation;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PXInvalidPropertiesFormatException extends IOException {

private static final Log LOG = LogFactory.getLog(PXInvalidPropertiesFormatException.class);

public PXInvalidPropertiesFormatException(String message_) {
	super(message_);
}

public PXInvalidPropertiesFormatException(Throwable cause_) {
	// Only the cause is set here; the message stays null.
	super.initCause(cause_);
}

}
