/*
 * Follows the composer through login, folder and album navigation, the about page, and the menus
 * shared by all areas. The program is started configured, with one album that holds a JPEG
 * carrying EXIF and a GIF. The album sits two folders deep, so the navigation has to pass through
 * a folder to reach it.
 */
package org.torvaria.pxapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.htmlunit.Page;
import org.htmlunit.html.HtmlAnchor;
import org.htmlunit.html.HtmlImage;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.html.HtmlSelect;
import org.junit.BeforeClass;
import org.junit.Test;
import org.torvaria.pximage.PXTestImages;

/**
 * The composer's way into the program: login, access, navigation, services and the background
 * thumbnails, on a configured program.
 */
public class PXComposerTest extends PXWebTestSupport
{
	/**
	 * The trips/beach album folder, shared by all tests of the class.
	 */
	private static File _album;

	@BeforeClass
	public static void configureWithAlbums() throws Exception
	{
		startProgram(true);
		_album = new File(_imageRoot, "trips/beach");
		_album.mkdirs();
		PXTestImages.jpegWithExif(new File(_album, "a.jpg"), 640, 480);
		PXTestImages.gif(new File(_album, "b.gif"), 200, 100);
	}

	@Test
	public void loginOpensThePhotoAreaAndRefusesWrongOrEmptyCredentials() throws Exception
	{
		// A wrong password and empty fields both keep the Log in page but give different messages,
		// and a composer page requested without a session also answers with Log in.
		HtmlPage aPage = login(USERNAME, "wrong");
		assertEquals("Log in", aPage.getTitleText());
		assertTrue(text(aPage).contains("The username or password is not correct."));
		aPage = login("", "");
		assertEquals("Log in", aPage.getTitleText());
		assertTrue(text(aPage), text(aPage).contains("You must enter a value"));
		assertEquals("Log in", open("service=page/Lightbox").getTitleText());

		// A correct login opens the Lightbox, which offers the FTP upload link.
		aPage = login(USERNAME, PASSWORD);
		assertEquals("Lightbox", aPage.getTitleText());
		assertTrue(text(aPage).contains("Upload by FTP"));
	}

	@Test
	public void theNavigationWalksIntoFoldersAndAlbums() throws Exception
	{
		HtmlPage aPage = login(USERNAME, PASSWORD);
		aPage = click(aPage, "trips");
		assertTrue(text(aPage), text(aPage).contains("beach"));
		aPage = click(aPage, "beach");
		assertEquals(2, aPage.getByXPath("//div[@class='album_cell']").size());
		HtmlImage aThumbnail = (HtmlImage)aPage.getByXPath("//div[@class='album_cell']//img").get(0);
		// Loads the first thumbnail's address with the same browser, so the session applies; it
		// comes back as JPEG, and more than 100 bytes shows there is image data.
		Page anImage = _browser.getPage(aPage.getFullyQualifiedUrl(aThumbnail.getSrcAttribute()));
		assertEquals("image/jpeg", anImage.getWebResponse().getContentType());
		assertTrue(anImage.getWebResponse().getContentLength() > 100);
	}

	@Test
	public void aboutShowsTheDistribution() throws Exception
	{
		String aText = text(open("service=page/AboutPanel"));
		assertTrue(aText, aText.contains("1.0.0") && aText.contains("owner@localhost"));
	}

	@Test
	public void theSharedNavigationReachesEveryAreaAndPage() throws Exception
	{
		HtmlPage aPage = login(USERNAME, PASSWORD);
		// Each pair gives a menu link text and the title of the page it opens; the loop can go on
		// after Logout because that page keeps the menu until the logout is confirmed.
		String[][] someAreas = {{"Contacts", "Individuals"}, {"Sharing", "Sharing"}, {"Configuration", "Basic configuration"}, {"Logout", "Logout"}};
		for (String[] anArea : someAreas)
		{
			aPage = click(aPage, anArea[0]);
			assertEquals(anArea[1], aPage.getTitleText());
		}
		aPage = selectPage(click(aPage, "Configuration"), "Advanced");
		assertEquals("Advanced configuration", aPage.getTitleText());
		aPage = selectPage(click(aPage, "Contacts"), "Groups");
		assertEquals("Groups", aPage.getTitleText());

		aPage = click(click(click(aPage, "Photos"), "trips"), "beach");
		// Pages of one album picked in turn from the page selector, each chosen from the page
		// reached just before it.
		String[][] somePages = {{"Album attributes", "Album attributes"}, {"Sharing", "Sharing"}, {"Invitation", "Invitation"}, {"Lightbox", "Lightbox"}};
		for (String[] aSelection : somePages)
		{
			aPage = selectPage(aPage, aSelection[0]);
			assertEquals(aSelection[1], aPage.getTitleText());
		}
		// The Photo info page shows the EXIF camera make, so the photo that text opens is the
		// JPEG.
		aPage = click(aPage, "text");
		assertEquals("Album page", aPage.getTitleText());
		aPage = selectPage(aPage, "Photo info");
		assertEquals("Photo info", aPage.getTitleText());
		assertTrue(text(aPage), text(aPage).contains(PXTestImages.MAKE));
	}
}
