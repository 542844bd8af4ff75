/*
 * Unchecked exception that carries only a caller-supplied message.
 */
package org.torvaria.pxfoundation;

public class PXMethodNotImplementedException extends RuntimeException
{
    public PXMethodNotImplementedException(String aMessage_)
    {
    	super(aMessage_);
    }
}
