/*
 * Checks who may open which page and album, and what the Message page says when they may not. One
 * program start serves every test. It adds two viewer accounts and four one-photo albums whose
 * folder names equal their share methods, and shares only the list album with the first viewer's
 * contact name. The albumId and openAlbum helpers turn such a folder name into the album's stored
 * id and open its AlbumIndex page, so each test reaches an album by its method alone.
 */
package org.torvaria.pxapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.htmlunit.html.HtmlPage;
import org.junit.BeforeClass;
import org.junit.Test;
import org.torvaria.pximage.PXTestImages;
import org.torvaria.pxmodel.PXAlbumFace;
import org.torvaria.pxmodel.PXAlbumManager;

/**
 * Who may see which page and album, and what the Message page says otherwise.
 */
public class PXAccessTest extends PXWebTestSupport
{
	/**
	 * Password that addViewer returned for the viewer the list album is shared with, kept for the
	 * logins in the tests.
	 */
	private static String _bobPassword;
	private static String _evePassword;

	@BeforeClass
	public static void startWithViewersAndAlbums() throws Exception
	{
		startProgram(true);
		_bobPassword = addViewer("bob@example.org", "Bob");
		_evePassword = addViewer("eve@example.org", "Eve");
		// Each name serves as the folder, as the share method and, with " album" added, as the
		// display name that the album page shows as its title.
		String[] someMethods = {"public", "url", "list", "private"};
		for (String aMethod : someMethods)
		{
			File anAlbum = new File(_imageRoot, aMethod);
			anAlbum.mkdirs();
			PXTestImages.gif(new File(anAlbum, "a.gif"), 120, 80);
			changeAlbum(anAlbum, c -> { c.setDisplayName(aMethod + " album"); c.setShareMethod(aMethod); });
		}
		// The share is made inside inStore, with the admin person as the one who shares; it is
		// given by contact name, so it must match the name passed to addViewer.
		inStore(() -> {
			PXAlbumFace.getFaceForPath(new File(_imageRoot, "list").getPath()).setSharesFromContactNames(
				java.util.Set.of("Bob"), org.torvaria.pxmodel.PXUserAccount.getAdminAccount().getPerson());
			return null;
		});
	}

	private static String albumId(String method) throws Exception
	{
		// Looks up the face by the folder's path inside the store, so the folder must already be
		// an album, as the setup makes it.
		return inStore(() -> PXAlbumFace.getFaceForPath(new File(_imageRoot, method).getPath()).getId());
	}

	private HtmlPage openAlbum(String method) throws Exception
	{
		return open("service=albumpage/AlbumIndex&sp=S" + albumId(method));
	}

	@Test
	public void aViewerLandsOnHomeAndIsDeniedTheComposerPages() throws Exception
	{
		// A viewer's login lands on a home page listing the albums shared with them and the public
		// ones, while a composer page such as Lightbox answers with the Message page.
		HtmlPage aPage = login("bob@example.org", _bobPassword);
		assertEquals("Albums for you from Olive Owner", aPage.getTitleText());
		assertTrue(text(aPage), text(aPage).contains("list album") && text(aPage).contains("public album"));
		aPage = open("service=page/Lightbox");
		assertEquals("Message", aPage.getTitleText());
		assertTrue(text(aPage).contains("You may not see this page."));
	}

	@Test
	public void albumsOpenByTheirShareMethod() throws Exception
	{
		// With no one logged in, public and url albums open straight from their id, while private
		// and list albums ask for a login.
		assertEquals("public album", openAlbum("public").getTitleText());
		assertEquals("url album", openAlbum("url").getTitleText());
		assertTrue(text(openAlbum("private")).contains("Please log in to see this album."));

		HtmlPage aPage = openAlbum("list");
		assertTrue(text(aPage).contains("Please log in to see this album."));
		// Logging in from the album's own prompt leads back to that album rather than to the home
		// page.
		aPage = submit(click(aPage, "Log in"), "login", "username", "bob@example.org", "password", _bobPassword);
		assertEquals("list album", aPage.getTitleText());

		// A fresh browser drops the first viewer's session, so the second viewer is logged in
		// alone and is refused both the list album, which is not shared with them, and the private
		// one.
		_browser = newBrowser();
		login("eve@example.org", _evePassword);
		assertTrue(text(openAlbum("list")).contains("You may not see this album."));
		assertTrue(text(openAlbum("private")).contains("You may not see this album."));
	}

	@Test
	public void anAlbumWhoseFolderIsGoneCannotBeShown() throws Exception
	{
		File anAlbum = new File(_imageRoot, "gone");
		anAlbum.mkdirs();
		PXTestImages.gif(new File(anAlbum, "a.gif"), 120, 80);
		String anId = changeAlbum(anAlbum, c -> c.setShareMethod("public"));
		// The album is stored and made public first, and only then is its folder removed, so the
		// id still resolves while the files are gone.
		org.apache.commons.io.FileUtils.deleteDirectory(anAlbum);
		PXAlbumManager.getInstance().setAlbumRoot(_imageRoot);
		assertTrue(text(open("service=albumpage/AlbumIndex&sp=S" + anId)).contains("The album could not be shown."));
	}
}
