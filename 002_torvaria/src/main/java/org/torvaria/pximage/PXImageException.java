package org.torvaria.pximage;

/**
 * Failure to read, make or measure an image.
 */
public class PXImageException extends Exception
{
	public PXImageException(String message_)
	{
		super(message_);
	}

	public PXImageException(Throwable cause_)
	{
		super(cause_);
	}
}
