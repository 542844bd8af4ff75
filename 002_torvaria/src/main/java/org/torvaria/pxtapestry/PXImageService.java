/*
 * Streams image bytes for a path carried as the request's first service parameter, and builds
 * those links for components. buildURL passes the image's path as the sole parameter. service
 * reads it back, decodes it if the static flag is set, answers 403 for paths outside the album
 * root, then opens a managed thumbnail when the path holds the thumbnail delimiter, or else a
 * plain file image, and copies it to the response.
 */
package org.torvaria.pxtapestry;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLDecoder;

import javax.servlet.ServletException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.IComponent;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.engine.AbstractService;
import org.apache.tapestry.engine.EngineServiceLink;
import org.apache.tapestry.engine.IEngineServiceView;
import org.apache.tapestry.engine.ILink;
import org.apache.tapestry.request.ResponseOutputStream;
import org.torvaria.pxfoundation.PXStreamUtility;
import org.torvaria.pximage.PXFileImage;
import org.torvaria.pximage.PXImage;
import org.torvaria.pximage.PXImageException;
import org.torvaria.pximage.PXManagedThumbnail;
import org.torvaria.pxmodel.PXAlbumManager;

/**
 * Service "pximage": streams an image named by its path, a photo or a thumbnail under the album
 * root, without a session.
 */
public class PXImageService extends AbstractService
{
	private static final Log LOG = LogFactory.getLog(PXImageService.class);

	public static final String SERVICE_NAME = "pximage";

	/** Some containers hand on the parameters still URL-encoded. */
	private static boolean _decodeParameters;

	/**
	 * The flag is static, so it applies to every instance of this service.
	 */
	public static void setDecodeParameters(boolean decodeParameters_)
	{
		_decodeParameters = decodeParameters_;
	}

	public String getName()
	{
		return SERVICE_NAME;
	}

	public ILink getLink(IRequestCycle cycle_, IComponent component_, Object[] parameters_)
	{
		return constructLink(cycle_, SERVICE_NAME, null, parameters_, false);
	}

	/**
	 * @return the image's link, relative, or absolute on the base URI when one is given
	 */
	public String buildURL(IRequestCycle cycle_, PXImage image_, URI baseUri_)
	{
		EngineServiceLink aLink = (EngineServiceLink)getLink(cycle_, null, new Object[] {image_.getPath()});
		if (baseUri_ == null)
		{
			return aLink.getURL();
		}
		// Only the scheme, host and port are taken from the base URI.
		return aLink.getAbsoluteURL(baseUri_.getScheme(), baseUri_.getHost(), baseUri_.getPort(), null, true);
	}

	public void service(IEngineServiceView engine_, IRequestCycle cycle_, ResponseOutputStream output_)
		throws ServletException, IOException
	{
		String aPath = (String)getParameters(cycle_)[0];
		if (_decodeParameters)
		{
			aPath = URLDecoder.decode(aPath, "UTF-8");
		}
		File anAlbumRoot = PXAlbumManager.getInstance().getAlbumRoot();
		// For a thumbnail path only the part before the delimiter names the file on disk, so that
		// part is what gets checked; the backslash escapes the delimiter for the regular
		// expression split.
		String aFilePath = aPath.split("\\" + PXManagedThumbnail.PATH_DELIMITER)[0];
		// The root is compared with a separator appended, so the file must lie beneath the root
		// and not merely share its prefix: with root /albums, a request for /albums2/x.jpg is
		// refused. When no root is set, every request is refused.
		if ((anAlbumRoot == null) || !new File(aFilePath).getCanonicalPath().startsWith(anAlbumRoot.getCanonicalPath() + File.separator))
		{
			cycle_.getRequestContext().getResponse().sendError(403);
			return;
		}
		PXImage anImage = null;
		try
		{
			anImage = (aPath.indexOf(PXManagedThumbnail.PATH_DELIMITER) >= 0) ? (PXImage)new PXManagedThumbnail(aPath) : new PXFileImage(new File(aPath));
			InputStream anInputStream = anImage.getInputStream();
			// A null stream counts as a missing image and is answered with 404.
			if (anInputStream == null)
			{
				cycle_.getRequestContext().getResponse().sendError(404);
				return;
			}
			output_.setContentType(anImage.getMIMEType());
			cycle_.getRequestContext().getResponse().setContentLength((int)anImage.getLength());
			PXStreamUtility.copy(anInputStream, output_);
		}
		catch (PXImageException anException)
		{
			LOG.warn(null, anException);
			cycle_.getRequestContext().getResponse().sendError(404);
		}
		finally
		{
			// Once created, the image is closed whether the copy succeeded, failed or returned
			// early.
			if (anImage != null)
			{
				anImage.close();
			}
		}
	}
}
