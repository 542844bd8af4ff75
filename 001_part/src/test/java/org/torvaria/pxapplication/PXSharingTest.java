/*
 * Checks album sharing and mailed invitations by driving the running program through HtmlUnit.
 * Setup starts a GreenMail SMTP server and launches the program already configured. It gives
 * contacts Fay and Gus viewer accounts and puts one photo in each of the folders garden, secret
 * and shop. Each test reaches an album's Sharing or Invitation page as the owner and changes it.
 * It then checks the result from the owner's, a viewer's or an anonymous browser.
 */
package org.torvaria.pxapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.htmlunit.html.HtmlPage;
import org.htmlunit.html.HtmlSelect;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.torvaria.pxfoundation.PXConfiguration;
import org.torvaria.pximage.PXTestImages;
import org.torvaria.pxmodel.PXObjectStore;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;

/**
 * Who may see an album, and inviting them by mail.
 */
public class PXSharingTest extends PXWebTestSupport
{
	/**
	 * Static, so one server on loopback port 25 collects the mail of every test; tests therefore
	 * read the last received message and wait for a running total of messages.
	 */
	private static GreenMail _mail = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
	private static String _fayPassword;

	@BeforeClass
	public static void startWithContactsAndAlbums() throws Exception
	{
		_mail.start();
		startProgram(true);
		_fayPassword = addViewer("fay@example.org", "Fay");
		addViewer("gus@example.org", "Gus");
		for (String aName : new String[] {"garden", "secret", "shop"})
		{
			new File(_imageRoot, aName).mkdirs();
			PXTestImages.jpegWithExif(new File(_imageRoot, aName + "/a.jpg"), 320, 240);
		}
	}

	@AfterClass
	public static void stopMail()
	{
		_mail.stop();
	}

	/**
	 * Logs in as the owner in the current browser, opens the album by clicking its name, then
	 * picks the label, such as "Sharing", in the page selector.
	 */
	private HtmlPage albumPage(String album, String pageLabel) throws Exception
	{
		return selectPage(click(login(USERNAME, PASSWORD), album), pageLabel);
	}

	/**
	 * Selecting the option returns the page shown after the change; the method is an option's
	 * visible text, such as "with public" or "with no one".
	 */
	private static HtmlPage shareBy(HtmlPage sharingEditor, String method) throws Exception
	{
		HtmlSelect aSelect = sharingEditor.getElementByName("shareMethod");
		return (HtmlPage)aSelect.setSelectedAttribute(aSelect.getOptionByText(method), true);
	}

	@Test
	public void listedContactsShareAnAlbumAndTheViewersFollow() throws Exception
	{
		HtmlPage aPage = shareBy(albumPage("garden", "Sharing"), "with listed contacts");
		assertTrue(text(aPage), text(aPage).contains("Choose the contacts"));
		aPage = PXContactsTest.chooseContacts(aPage, "Choose the contacts", "Fay");
		assertTrue(text(aPage), text(aPage).contains("Fay") && !text(aPage).contains("Gus"));
		assertEquals("Shared albums", click(aPage, "Fay").getTitleText());

		HtmlPage aSharing = click(aPage, "Sharing");
		assertEquals("Sharing", aSharing.getTitleText());
		assertTrue(text(aSharing), text(aSharing).contains("garden") && text(aSharing).contains("Fay"));
		assertEquals("Shared albums", click(aSharing, "Fay").getTitleText());

		// A new WebClient has no session cookie, so Fay logs in fresh, and the anonymous browser
		// opened after her is not logged in as anyone.
		_browser = newBrowser();
		HtmlPage aHome = login("fay@example.org", _fayPassword);
		assertTrue(text(aHome), text(aHome).contains("garden"));
		_browser = newBrowser();
		HtmlPage anAnonymousHome = open(null);
		assertFalse(text(anAnonymousHome), text(anAnonymousHome).contains("garden"));

		_browser = newBrowser();
		shareBy(albumPage("garden", "Sharing"), "with public");
		_browser = newBrowser();
		assertTrue(text(open(null)).contains("garden"));
	}

	@Test
	public void invitationsAreMailedRecordedAndOpenTheAlbum() throws Exception
	{
		// With no smtpHost and the sender's configuration cleared, the Invitation page shows that
		// mail is not set up.
		PXConfiguration.remove("smtpHost", null, "torvaria");
		org.torvaria.pxnet.PXMailSender.clearConfiguration();
		HtmlPage aPage = albumPage("shop", "Invitation");
		assertTrue(text(aPage), text(aPage).contains("Mail is not set up"));

		PXConfiguration.putString("smtpHost", "127.0.0.1", null, "torvaria");
		org.torvaria.pxnet.PXMailSender.clearConfiguration();
		shareBy(albumPage("shop", "Sharing"), "with listed contacts");
		aPage = albumPage("shop", "Invitation");
		// One recipient that is not an address makes the page name it; reopening the page shows an
		// empty recipients area, so that text is not carried over.
		aPage = submit(aPage, "send", "recipientsString", "Gus,not an address");
		assertTrue(text(aPage), text(aPage).contains("not an address"));
		aPage = albumPage("shop", "Invitation");
		assertEquals("", ((org.htmlunit.html.HtmlTextArea)aPage.getElementByName("recipientsString")).getText());

		// Gus is named by contact name; the mail must carry the message, his username and links to
		// the album index and an image, and exactly one PXInvitation is stored.
		aPage = submit(aPage, "send", "recipientsString", "Gus", "subjectString", "Our shop", "senderMessage", "Come and see!");
		assertTrue(text(aPage), text(aPage).contains("The invitation was sent to Gus."));
		assertTrue(_mail.waitForIncomingEmail(5000, 1));
		MimeMessage aMessage = _mail.getReceivedMessages()[_mail.getReceivedMessages().length - 1];
		assertEquals("Our shop", aMessage.getSubject());
		String aBody = GreenMailUtil.getBody(aMessage);
		assertTrue(aBody, aBody.contains("Come and see!") && aBody.contains("username: gus@example.org")
			&& aBody.contains("service=albumpage/AlbumIndex") && aBody.contains("service=pximage"));
		assertEquals(Integer.valueOf(1), inStore(() -> PXObjectStore.getInstance().getThreadSession().find("from PXInvitation").size()));

		String anAlbumUrl = aBody.substring(aBody.indexOf("http://"), aBody.indexOf("\n", aBody.indexOf("http://"))).trim();
		String aPassword = aBody.substring(aBody.indexOf("password: ") + 10).trim().split("\\s")[0];
		_browser = newBrowser();
		aPage = _browser.getPage(anAlbumUrl);
		aPage = submit(click(aPage, "Log in"), "login", "username", "gus@example.org", "password", aPassword);
		assertEquals("shop", aPage.getTitleText());

		// With a WAN host name and a masked port, the next invitation's link uses that host with
		// no port; the wait is for 2 messages, the running total on the shared server.
		PXConfiguration.putString("wanHostname", "photos.example.org", null, "torvaria");
		PXConfiguration.putBoolean("maskWanPort", true, null, "torvaria");
		_browser = newBrowser();
		submit(albumPage("shop", "Invitation"), "send", "recipientsString", "Gus");
		assertTrue(_mail.waitForIncomingEmail(5000, 2));
		aBody = GreenMailUtil.getBody(_mail.getReceivedMessages()[_mail.getReceivedMessages().length - 1]);
		assertTrue(aBody, aBody.contains("http://photos.example.org/torvaria/pxapplication?service=albumpage/AlbumIndex"));
	}

	@Test
	public void aPrivateAlbumWarnsOnceOnTheInvitationPage() throws Exception
	{
		PXConfiguration.putString("smtpHost", "127.0.0.1", null, "torvaria");
		shareBy(albumPage("secret", "Sharing"), "with no one");
		HtmlPage aPage = albumPage("secret", "Invitation");
		String aWarning = "This album is private";
		assertTrue(text(aPage), text(aPage).contains(aWarning));
		((org.htmlunit.html.HtmlElement)aPage.getElementByName("pageSelection")).fireEvent("change");
		aPage = (HtmlPage)aPage.getEnclosingWindow().getEnclosedPage();
		assertEquals("Invitation", aPage.getTitleText());
		assertEquals(text(aPage).indexOf(aWarning), text(aPage).lastIndexOf(aWarning));
	}
}
