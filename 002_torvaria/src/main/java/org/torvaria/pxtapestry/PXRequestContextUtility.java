/*
 * Lets Tapestry code ask the servlet-level LAN check by passing on the context's servlet request.
 */
package org.torvaria.pxtapestry;

import org.apache.tapestry.request.RequestContext;
import org.torvaria.pxnet.PXServletUtility;

/**
 * Static helpers on a Tapestry request context.
 */
public class PXRequestContextUtility
{
	/**
	 * Private, so the class is used only through its static method.
	 */
	private PXRequestContextUtility()
	{
	}

	public static boolean isRequestFromLan(RequestContext context_)
	{
		return PXServletUtility.isRequestFromLan(context_.getRequest());
	}
}
