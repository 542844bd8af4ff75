package org.torvaria.pximage;

/**
 * An image manager that cannot serve its directories.
 */
public class PXImageManagerException extends Exception
{
	public PXImageManagerException(String message_)
	{
		super(message_);
	}
}
