/*
 * Checks that "Log out and shut down" on the Logout page answers with a Goodbye page and then
 * closes the web port, the FTP port and the object store.
 */
package org.torvaria.pxapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ConnectException;
import java.net.Socket;

import org.htmlunit.html.HtmlPage;
import org.htmlunit.html.HtmlSelect;
import org.junit.BeforeClass;
import org.junit.Test;
import org.torvaria.pxmodel.PXObjectStore;
import org.torvaria.pxmodel.PXObjectStoreException;

public class PXShutdownTest extends PXWebTestSupport
{
	@BeforeClass
	public static void start() throws Exception
	{
		startProgram(true);
	}

	@Test
	public void shutdownShowsGoodbyeThenStopsTheStoreFtpAndWebServer() throws Exception
	{
		HtmlPage aPage = click(login(USERNAME, PASSWORD), "Logout");
		HtmlSelect anAction = aPage.getElementByName("action");
		anAction.setSelectedAttribute(anAction.getOptionByText("Log out and shut down"), true);
		aPage = submit(aPage, "ok");
		assertEquals("Goodbye", aPage.getTitleText());

		assertTrue(isClosed(_port));
		assertTrue(isClosed(_ftpPort));
		try
		{
			// Once the store is closed this throws PXObjectStoreException; reaching the next line
			// fails the test.
			PXObjectStore.getInstance().getThreadSession();
			assertTrue("the store is still open", false);
		}
		catch (PXObjectStoreException anException)
		{
			// closed
		}
	}

	/**
	 * Tries up to 100 connections, 100 ms apart; a refused one means nothing listens and gives
	 * true, while 100 accepted ones give false.
	 */
	private static boolean isClosed(int port) throws Exception
	{
		for (int i = 0; i < 100; i++)
		{
			try (Socket aSocket = new Socket("127.0.0.1", port))
			{
				Thread.sleep(100);
			}
			catch (ConnectException anException)
			{
				return true;
			}
		}
		return false;
	}
}
