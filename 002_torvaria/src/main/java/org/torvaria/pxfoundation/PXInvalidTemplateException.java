/*
 * IOException for an invalid template, created from either a message or an underlying cause.
 */
package org.torvaria.pxfoundation;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PXInvalidTemplateException extends IOException {

private static final Log LOG = LogFactory.getLog(PXInvalidTemplateException.class);

public PXInvalidTemplateException(String message_) {
	super(message_);
}

public PXInvalidTemplateException(Throwable cause_) {
	// Attaches the cause alone, so getMessage answers null.
	super.initCause(cause_);
}

}
