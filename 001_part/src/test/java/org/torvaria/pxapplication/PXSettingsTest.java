/*
 * Checks the Advanced configuration page, the album store rebuild, the mailing of viewer
 * credentials, and logout. A GreenMail SMTP server starts before the program and stops after the
 * class, so the mail test can read what is sent. One viewer account is added for the class, and
 * its password is kept to compare with the mailed one.
 */
package org.torvaria.pxapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.htmlunit.html.HtmlPage;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.torvaria.pxfoundation.PXConfiguration;
import org.torvaria.pximage.PXTestImages;
import org.torvaria.pxmodel.PXAlbumContent;
import org.torvaria.pxmodel.PXAlbumManager;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;

/**
 * Advanced configuration, the album store rebuild, mailed credentials and logout.
 */
public class PXSettingsTest extends PXWebTestSupport
{
	private static GreenMail _mail = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
	private static String _bobPassword;

	@BeforeClass
	public static void startWithMail() throws Exception
	{
		_mail.start();
		startProgram(true);
		_bobPassword = addViewer("bob@example.org", "Bob");
	}

	@AfterClass
	public static void stopMail()
	{
		_mail.stop();
	}

	/**
	 * Opens the page with whatever session the browser holds, so callers log in first where they
	 * need to.
	 */
	private HtmlPage advanced() throws Exception
	{
		return open("service=page/AdvancedConfiguration");
	}

	@Test
	public void advancedSettingsAreSavedShownAndFollowed() throws Exception
	{
		new File(_imageRoot, "raw").mkdirs();
		assertTrue(text(login(USERNAME, PASSWORD)).contains("raw"));
		// Port 81 is refused because only 80 or a port above 1024 is allowed.
		HtmlPage aPage = submit(advanced(), "save", "port", "81", "ftpPort", "2000");
		assertTrue(text(aPage), text(aPage).contains("port must be 80 or > 1024"));
		aPage = submit(aPage, "save", "port", "18099", "ftpPort", "2000", "wanHostname", "not a host!");
		assertTrue(text(aPage), text(aPage).contains("invalid host-specifier"));

		// A free port for the new FTP setting, so the saved value differs from the port in use.
		int aNewFtpPort = freePort();
		aPage = submit(aPage, "save", "port", "18099", "ftpPort", Integer.toString(aNewFtpPort), "wanHostname", "photos.example.org",
			"maskWanPort", "true", "allowComposerWanLogin", "true", "enableBackgroundThumbnailing", "false", "ignoreDirectories", "tmp,raw");
		assertTrue(text(aPage), text(aPage).contains("The configuration was saved."));
		aPage = advanced();
		assertEquals("photos.example.org", aPage.getElementByName("wanHostname").getAttribute("value"));
		assertEquals("tmp,raw", aPage.getElementByName("ignoreDirectories").getAttribute("value"));
		// Saved values come back in the form, and the port settings are read directly from the
		// stored configuration.
		assertEquals("checked", aPage.getElementByName("maskWanPort").getAttribute("checked"));
		assertEquals(18099, PXConfiguration.getInt("servletPort", null, "torvaria", 0));
		// Turning background thumbnailing off leaves no job under that name.
		assertNull(PXApplication.getApplication().getJob("backgroundThumbnailer"));
		assertEquals(aNewFtpPort, PXConfiguration.getInt("ftpPort", null, "torvaria", 0));
		aPage = click(aPage, "Photos");
		// raw is now ignored and no longer listed, while the FTP link still names the port the
		// server started on rather than the newly saved one.
		assertFalse(text(aPage).contains("raw"));
		assertTrue(aPage.getAnchorByText("Upload by FTP").getHrefAttribute().contains(":" + _ftpPort + "/"));
	}

	@Test
	public void theRebuildMakesTheFacesAgreeWithTheAlbumFolders() throws Exception
	{
		File anAlbum = new File(_imageRoot, "rebuilt");
		anAlbum.mkdirs();
		PXTestImages.gif(new File(anAlbum, "a.gif"), 60, 40);
		String anId = inStore(() -> {
			// Locking the folder's content once makes it a stored album with an id before its
			// folder is deleted.
			PXAlbumContent aContent = PXAlbumManager.getInstance().lockAlbumContentForPath(anAlbum);
			PXAlbumManager.getInstance().releaseAlbumContent(aContent);
			return aContent.getId();
		});
		org.apache.commons.io.FileUtils.deleteDirectory(anAlbum);

		login(USERNAME, PASSWORD);
		HtmlPage aPage = click(advanced(), "Rebuild the album store");
		// While the page says Rebuilding it carries a Refresh header with a URL; the test follows
		// its refresh link every 200 ms, for up to 50 rounds or about 10 seconds.
		for (int i = 0; (i < 50) && text(aPage).contains("Rebuilding"); i++)
		{
			assertTrue(aPage.getWebResponse().getResponseHeaderValue("Refresh").contains("URL="));
			Thread.sleep(200);
			aPage = click(aPage, "refresh");
		}
		assertTrue(text(aPage), text(aPage).contains("The album store was rebuilt."));
		// After the rebuild, the stored album whose folder is gone no longer exists.
		assertNull(inStore(() -> PXAlbumManager.getInstance().getStoredAlbumForId(anId)));
	}

	@Test
	public void credentialsAreMailedToContactsOnceMailIsSetUp() throws Exception
	{
		// Before an SMTP host is set, the forgot-credentials page says mail is not set up.
		HtmlPage aPage = click(open("service=page/Login"), "Forgot your username or password?");
		assertTrue(text(aPage), text(aPage).contains("Mail is not set up"));

		login(USERNAME, PASSWORD);
		submit(open("service=page/BasicConfiguration"), "save", "password", PASSWORD, "smtpHost", "127.0.0.2");
		aPage = submit(open("service=page/SendCredentials"), "send", "emailAddress", "bob@example.org");
		assertFalse(text(aPage), text(aPage).contains("were sent"));
		submit(open("service=page/BasicConfiguration"), "save", "password", PASSWORD, "smtpHost", "127.0.0.1");
		// A fresh browser sends the request without a session, as any visitor would.
		_browser = newBrowser();
		aPage = open("service=page/SendCredentials");
		aPage = submit(aPage, "send", "emailAddress", "stranger@example.org");
		// An address with no shared albums gets no mail, while the viewer's address gets one with
		// its username and the password addViewer returned, sent from the owner's address.
		assertTrue(text(aPage), text(aPage).contains("stranger@example.org has no albums shared with it."));
		aPage = submit(aPage, "send", "emailAddress", "bob@example.org");
		assertTrue(text(aPage), text(aPage).contains("were sent to bob@example.org"));
		assertTrue(_mail.waitForIncomingEmail(5000, 1));
		MimeMessage aMessage = _mail.getReceivedMessages()[0];
		String aBody = com.icegreen.greenmail.util.GreenMailUtil.getBody(aMessage);
		assertTrue(aBody, aBody.contains("username: bob@example.org") && aBody.contains("password: " + _bobPassword));
		assertEquals("owner@example.org", aMessage.getFrom()[0].toString());
	}

	@Test
	public void logoutEndsTheSessionAndCancelReturnsToThePhotos() throws Exception
	{
		// Logout asks first: cancel goes back to the Lightbox, while ok ends the session and shows
		// the public home page, after which composer pages ask for a login.
		HtmlPage aPage = click(login(USERNAME, PASSWORD), "Logout");
		assertEquals("Lightbox", submit(aPage, "cancel").getTitleText());
		aPage = submit(click(aPage, "Logout"), "ok");
		assertEquals("Public albums by Olive Owner", aPage.getTitleText());
		assertEquals("Log in", open("service=page/Lightbox").getTitleText());
		assertFalse(text(open(null)).contains("Log out"));
	}
}
