package org.torvaria.pxapplication.components;

import java.io.IOException;
import java.net.URI;

import javax.servlet.ServletException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.AbstractComponent;
import org.apache.tapestry.IActionListener;
import org.apache.tapestry.IComponent;
import org.apache.tapestry.IPage;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.engine.AbstractService;
import org.apache.tapestry.engine.EngineServiceLink;
import org.apache.tapestry.engine.IEngineServiceView;
import org.apache.tapestry.engine.ILink;
import org.apache.tapestry.request.ResponseOutputStream;
import org.torvaria.pxapplication.PXApplicationConfiguration;
import org.torvaria.pxtapestry.PXRequestCycleUtility;

/**
 * Service "albumpage": opens a viewer album page for an album id and page number, without a
 * session, and optionally runs one of the page's listeners. Its context holds the page name and
 * the listener name; its parameters the album id and the page number.
 */
public class PXAlbumPageService extends AbstractService
{
	private static final Log LOG = LogFactory.getLog(PXAlbumPageService.class);

	public static final String SERVICE_NAME = "albumpage";

	/**
	 * @param baseUri_ unused
	 * @param listenerName_ a listener of the page to run once it is active, or null
	 * @param absolute_ an absolute link on the WAN host and port, for mail
	 */
	public static String constructUrl(IRequestCycle cycle_, Object baseUri_, String pageName_, String listenerName_,
		String albumId_, Integer pageNumber_, boolean absolute_)
	{
		String[] aContext = (listenerName_ == null) ? new String[] {pageName_} : new String[] {pageName_, listenerName_};
		Object[] someParameters = (pageNumber_ == null) ? new Object[] {albumId_} : new Object[] {albumId_, pageNumber_};
		PXAlbumPageService aService = (PXAlbumPageService)cycle_.getEngine().getService(SERVICE_NAME);
		EngineServiceLink aLink = (EngineServiceLink)aService.constructLink(cycle_, SERVICE_NAME, aContext, someParameters, false);
		if (!absolute_)
		{
			return aLink.getURL();
		}
		URI aBase = getWanBaseUri(cycle_);
		return aLink.getAbsoluteURL(aBase.getScheme(), aBase.getHost(), aBase.getPort(), null, true);
	}

	/**
	 * The configured WAN host, else the request's; the WAN port, else the scheme's default.
	 */
	private static URI getWanBaseUri(IRequestCycle cycle_)
	{
		PXApplicationConfiguration aConfiguration = PXApplicationConfiguration.getInstance();
		String aHost = aConfiguration.getWanHostname();
		Integer aPort = aConfiguration.getWanPort();
		String aScheme = PXRequestCycleUtility.getScheme(cycle_);
		try
		{
			// Tapestry leaves port 80 out of an http link.
			return new URI(aScheme, null,
				(aHost == null) ? PXRequestCycleUtility.getServerHost(cycle_) : aHost,
				(aPort == null) ? ("https".equals(aScheme) ? 443 : 80) : aPort.intValue(), null, null, null);
		}
		catch (Exception anException)
		{
			throw new IllegalArgumentException(anException.toString());
		}
	}

	/**
	 * Makes the page the cycle's page for the album id and page number of the parameters.
	 */
	static IPage activateAlbumPage(IRequestCycle cycle_, String pageName_, Object[] parameters_)
	{
		cycle_.setServiceParameters(parameters_);
		PXAlbumPage aPage = (PXAlbumPage)cycle_.getPage(pageName_);
		aPage.activateAlbumPage((String)parameters_[0], (parameters_.length > 1) ? (Integer)parameters_[1] : null, cycle_);
		cycle_.activate(aPage);
		return aPage;
	}

	public String getName()
	{
		return SERVICE_NAME;
	}

	public ILink getLink(IRequestCycle cycle_, IComponent component_, Object[] parameters_)
	{
		return constructLink(cycle_, SERVICE_NAME, new String[] {component_.getPage().getPageName()}, parameters_, false);
	}

	public void service(IEngineServiceView engine_, IRequestCycle cycle_, ResponseOutputStream output_)
		throws ServletException, IOException
	{
		String[] aContext = getServiceContext(cycle_.getRequestContext());
		IPage aPage = activateAlbumPage(cycle_, aContext[0], getParameters(cycle_));
		if (aContext.length > 1)
		{
			((IActionListener)((AbstractComponent)aPage).getListeners().getListener(aContext[1])).actionTriggered(aPage, cycle_);
		}
		engine_.renderResponse(cycle_, output_);
	}
}
