/*
 * Builds the URL of a page served by Tapestry's external service.
 */
package org.torvaria.pxtapestry;

import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;

/**
 * Links to external pages, which need no session.
 */
public class PXExternalPageUtility
{
	private PXExternalPageUtility()
	{
	}

	public static String getUrlForExternalPage(String pageName_, Object[] parameters_, IRequestCycle cycle_)
	{
		Object[] someParameters = (parameters_ == null) ? new Object[0] : parameters_;
		// The service parameters are the page name followed by the caller's parameters: page
		// "Album" with {5} becomes {"Album", 5}, and null parameters give {"Album"}.
		Object[] someServiceParameters = new Object[someParameters.length + 1];
		someServiceParameters[0] = pageName_;
		System.arraycopy(someParameters, 0, someServiceParameters, 1, someParameters.length);
		return cycle_.getEngine().getService(Tapestry.EXTERNAL_SERVICE).getLink(cycle_, null, someServiceParameters).getURL();
	}
}
