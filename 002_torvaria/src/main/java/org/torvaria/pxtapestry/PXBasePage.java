package org.torvaria.pxtapestry;

import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.event.PageRenderListener;
import org.apache.tapestry.html.BasePage;

/**
 * Base page whose visit is asked of the engine on every call, so a visit replaced during the
 * request (a login) is seen at once.
 */
public class PXBasePage extends BasePage implements PageRenderListener
{
	public Object getVisit()
	{
		return getEngine().getVisit(getRequestCycle());
	}

	/**
	 * Nothing to clear: the visit is never held by the page.
	 */
	public void clearVisit()
	{
	}

	public void pageBeginRender(PageEvent event_)
	{
	}

	public void pageEndRender(PageEvent event_)
	{
	}
}
