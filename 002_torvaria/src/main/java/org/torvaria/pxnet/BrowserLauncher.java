package org.torvaria.pxnet;

import java.awt.Desktop;
import java.net.URI;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Opens a URL in the user's default browser, through the JDK's desktop integration.
 */
public class BrowserLauncher
{
	private static final Log LOG = LogFactory.getLog(BrowserLauncher.class);

	private BrowserLauncher()
	{
	}

	/**
	 * @throws Exception when the system has no desktop browser or refuses the URL
	 */
	public static void openURL(String url_) throws Exception
	{
		if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
		{
			throw new UnsupportedOperationException("no desktop browser to open " + url_);
		}
		Desktop.getDesktop().browse(new URI(url_));
	}
}
