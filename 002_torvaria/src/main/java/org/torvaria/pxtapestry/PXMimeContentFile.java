/*
 * Wraps a File for sending, with its name, length, stream and content type.
 */
package org.torvaria.pxtapestry;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.torvaria.pxfoundation.PXFileUtility;
import org.torvaria.pxnet.PXMIMEUtility;

/**
 * A file to send as it is, with its MIME type.
 */
public class PXMimeContentFile
{
	private static final String ZIP_MIME_TYPE = "application/zip";
	private static final String DEFAULT_MIME_TYPE = "application/octet-stream";

	private File _file;

	public PXMimeContentFile(File file_)
	{
		_file = file_;
	}

	public String getName()
	{
		return _file.getName();
	}

	public String getMimeType()
	{
		// zip is answered directly; other extensions go to PXMIMEUtility, and an unknown one falls
		// back to application/octet-stream.
		String anExtension = PXFileUtility.getExtension(_file);
		if ("zip".equalsIgnoreCase(anExtension))
		{
			return ZIP_MIME_TYPE;
		}
		String aMimeType = PXMIMEUtility.getMIMETypeForFormat(anExtension);
		return (aMimeType == null) ? DEFAULT_MIME_TYPE : aMimeType;
	}

	public long getLength()
	{
		return _file.length();
	}

	public InputStream getInputStream() throws IOException
	{
		// Each call opens a new stream, which the caller must close.
		return new FileInputStream(_file);
	}
}
