package org.torvaria.pximage;

import java.io.InputStream;
import java.util.Date;

/**
 * An image that can be streamed and measured. Its path is enough to make it again.
 */
public interface PXImage
{
	public String getPath();

	public InputStream getInputStream() throws PXImageException;

	public long getLength() throws PXImageException;

	public String getMIMEType() throws PXImageException;

	public int getWidth() throws PXImageException;

	public int getHeight() throws PXImageException;

	public Date getLastModified() throws PXImageException;

	public void close();
}
