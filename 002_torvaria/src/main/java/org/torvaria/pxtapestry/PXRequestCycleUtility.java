/*
 * Reaches through a request cycle in two ways: to the engine's page service to build a page link,
 * and to the servlet request for the scheme, host and port the request arrived on.
 */
package org.torvaria.pxtapestry;

import javax.servlet.http.HttpServletRequest;

import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;

/**
 * Static helpers on a request cycle: page links and the request's server.
 */
public class PXRequestCycleUtility
{
	private PXRequestCycleUtility()
	{
	}

	public static String getPageUrl(IRequestCycle cycle_, String pageName_)
	{
		// Asks the page service for a link with no component and the page name as its only
		// parameter, and returns that link's URL string.
		return cycle_.getEngine().getService(Tapestry.PAGE_SERVICE).getLink(cycle_, null, new Object[] {pageName_}).getURL();
	}

	public static String getServerHost(IRequestCycle cycle_)
	{
		return getRequest(cycle_).getServerName();
	}

	public static int getServerPort(IRequestCycle cycle_)
	{
		return getRequest(cycle_).getServerPort();
	}

	public static String getScheme(IRequestCycle cycle_)
	{
		return getRequest(cycle_).getScheme();
	}

	/**
	 * Host, port and scheme all read the servlet request by this one route.
	 */
	private static HttpServletRequest getRequest(IRequestCycle cycle_)
	{
		return cycle_.getRequestContext().getRequest();
	}
}
