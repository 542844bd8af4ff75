/*
 * Keeps the album page's name and its service parameters, then reopens that page through
 * PXAlbumPageService when the callback runs, showing the same album and page again.
 */
package org.torvaria.pxapplication.components;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.callback.ICallback;

/**
 * Opens an album page again, as its service did, after a login.
 */
public class PXAlbumPageCallback implements ICallback
{
	private static final Log LOG = LogFactory.getLog(PXAlbumPageCallback.class);

	private String _pageName;
	private Object[] _parameters;

	public PXAlbumPageCallback(PXAlbumPage page_, Object[] parameters_)
	{
		// Only the name is kept, so a fresh page is fetched from the later request cycle.
		_pageName = page_.getPageName();
		_parameters = parameters_;
	}

	public void performCallback(IRequestCycle cycle_)
	{
		PXAlbumPageService.activateAlbumPage(cycle_, _pageName, _parameters);
	}

	public String toString()
	{
		return "PXAlbumPageCallback[" + _pageName + "]";
	}
}
