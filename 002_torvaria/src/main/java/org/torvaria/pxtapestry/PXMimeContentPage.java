/*
 * Serves a file as a download rather than as rendered markup. getResponseWriter keeps the real
 * response stream and returns an HTML writer over a throwaway byte buffer, so any markup written
 * to it goes nowhere while the writer still carries the file's MIME type. renderPage then sets the
 * attachment and length headers and copies the file's bytes straight into the kept stream.
 * renderPage therefore depends on getResponseWriter having stored the stream earlier in the same
 * request.
 */
package org.torvaria.pxtapestry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.AbstractPage;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.html.HTMLWriter;
import org.torvaria.pxfoundation.PXStreamUtility;

/**
 * A page, made with new and activated by a listener, whose response is a file to download.
 */
public class PXMimeContentPage extends AbstractPage
{
	private static final Log LOG = LogFactory.getLog(PXMimeContentPage.class);

	/**
	 * Set once at construction; supplies the name, length, MIME type and bytes of the download.
	 */
	private PXMimeContentFile _file;
	/**
	 * Null until getResponseWriter runs; renderPage writes the file here.
	 */
	private OutputStream _output;

	public PXMimeContentPage(PXMimeContentFile file_)
	{
		_file = file_;
	}

	/**
	 * The markup writer only names the content type; the file goes to the response stream.
	 */
	public IMarkupWriter getResponseWriter(OutputStream output_)
	{
		_output = output_;
		return new HTMLWriter(_file.getMimeType(), new ByteArrayOutputStream());
	}

	public void renderPage(IMarkupWriter writer_, IRequestCycle cycle_)
	{
		HttpServletResponse aResponse = cycle_.getRequestContext().getResponse();
		// The file name is placed inside the quotes as it stands.
		aResponse.setHeader("Content-Disposition", "attachment; filename=\"" + _file.getName() + "\"");
		aResponse.setContentLength((int)_file.getLength());
		try
		{
			InputStream anInputStream = _file.getInputStream();
			try
			{
				PXStreamUtility.copy(anInputStream, _output);
			}
			finally
			{
				// Closed in the finally block, so the input is released even when the copy fails;
				// the response stream itself is left open.
				anInputStream.close();
			}
		}
		catch (IOException anException)
		{
			// renderPage declares no checked exceptions, so an I/O failure is rethrown unchecked.
			throw new ApplicationRuntimeException(anException);
		}
	}
}
