/*
 * Wraps one file as a PXImage. Path, date, length and MIME type come straight from the file, while
 * width and height come from an image reader made on first use. The input stream and the reader
 * are each made once and shared until close disposes the reader, closes both inputs and clears the
 * fields, so the next call opens fresh ones.
 */
package org.torvaria.pximage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.torvaria.pxfoundation.PXFileUtility;
import org.torvaria.pxnet.PXMIMEUtility;

/**
 * An image file. Its reader and stream are opened on demand and released by close; a later call
 * opens them again.
 */
public class PXFileImage implements PXImage
{
	private static final Log LOG = LogFactory.getLog(PXFileImage.class);

	private File _file;
	private ImageReader _imageReader;
	private InputStream _inputStream;

	public PXFileImage(File file_)
	{
		_file = file_;
	}

	public File getFile()
	{
		return _file;
	}

	public String getPath()
	{
		return _file.getAbsolutePath();
	}

	public Date getFileDate()
	{
		return new Date(_file.lastModified());
	}

	public Date getLastModified()
	{
		return getFileDate();
	}

	public long getLength()
	{
		return _file.length();
	}

	/**
	 * From the file's extension: "image/jpeg" for .jpg and .jpeg.
	 */
	public String getMIMEType()
	{
		return PXMIMEUtility.getMIMETypeForFormat(PXFileUtility.getExtension(_file));
	}

	public synchronized InputStream getInputStream() throws PXImageException
	{
		try
		{
			// Every caller gets this same stream until close, so reading it moves the position all
			// callers see.
			if (_inputStream == null)
			{
				_inputStream = new FileInputStream(_file);
			}
			return _inputStream;
		}
		catch (IOException anException)
		{
			throw new PXImageException(anException);
		}
	}

	public synchronized ImageReader getImageReader() throws PXImageException
	{
		if (_imageReader == null)
		{
			try
			{
				_imageReader = PXImageReaderUtility.getImageReader(_file);
			}
			catch (IOException anException)
			{
				throw new PXImageException(anException);
			}
			// A null reader becomes an exception, so getWidth and getHeight never dereference
			// null.
			if (_imageReader == null)
			{
				throw new PXImageException("no image reader for " + _file);
			}
		}
		return _imageReader;
	}

	public int getWidth() throws PXImageException
	{
		try
		{
			// Index 0 is the first image in the file.
			return getImageReader().getWidth(0);
		}
		catch (IOException anException)
		{
			throw new PXImageException(anException);
		}
	}

	public int getHeight() throws PXImageException
	{
		try
		{
			return getImageReader().getHeight(0);
		}
		catch (IOException anException)
		{
			throw new PXImageException(anException);
		}
	}

	public synchronized void close()
	{
		try
		{
			if (_imageReader != null)
			{
				// The input is taken before dispose so the stream the reader read from can still
				// be closed after it.
				Object anInput = _imageReader.getInput();
				_imageReader.dispose();
				if (anInput instanceof ImageInputStream)
				{
					((ImageInputStream)anInput).close();
				}
			}
			if (_inputStream != null)
			{
				_inputStream.close();
			}
		}
		catch (IOException anException)
		{
			// Failures are only logged, because close declares no exception.
			LOG.warn(null, anException);
		}
		// The fields are cleared even after a failed close, so a half-closed reader or stream is
		// never handed out again.
		_imageReader = null;
		_inputStream = null;
	}

	public String toString()
	{
		return "PXFileImage[" + _file + "]";
	}
}
